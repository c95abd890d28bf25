/*
 * Bundles everything an input part is configured with: a general page, an output page, a unit
 * page, and the task allocation and split modes. It is an immutable value with field-based
 * equality. Every constructor path and restore go through the package-private ten-argument
 * constructor. That constructor rebuilds the three page objects, so their clamping and null
 * defaults apply to each config it makes. OutputConfig and UnitConfig derive from an InputConfig
 * by taking its general page plus one other page. Edits go through Builder, which flattens all
 * fields, lets callers change them, and rebuilds.
 */
package org.evbevex.core.part;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;
import org.evbevex.core.common.ProductExtractionParam;
import org.evbevex.core.constant.ProductExtractionConfigConstants;
import org.evbevex.core.constant.UnitConfigConstants;
import org.evbevex.core.dispatch.TaskAllocationMode;
import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.core.unit.RedstoneMode;
import org.evbevex.core.unit.RedstonePortParam;
import org.evbevex.core.unit.ReturnMode;

@Getter
@Accessors(fluent = true)
@EqualsAndHashCode
public class InputConfig {
    private final GeneralPageConfig general;
    private final OutputPageConfig output;
    private final UnitPageConfig unit;
    private final TaskAllocationMode taskAllocationMode;
    private final TaskSplitMode taskSplitMode;

    /**
     * Also the source of OutputConfig.DEFAULT and UnitConfig.DEFAULT. The arguments follow the
     * ten-argument order: unblocked return, extraction off, break pickup on, normal output port,
     * redstone ONCE with strength 15 and pulse width 1, default interval and quantity, round-robin
     * allocation, full split, blocking on, input precheck on.
     */
    public static final InputConfig DEFAULT = new InputConfig(
            ReturnMode.UNBLOCKED,
            false,
            true,
            OutputPortMode.NORMAL,
            RedstonePortParam.of(RedstoneMode.ONCE, (short) 15, (short) 1, UnitConfigConstants.REDSTONE_PULSE_PERIOD_DEFAULT),
            ProductExtractionParam.of(ProductExtractionConfigConstants.INTERVAL_DEFAULT, ProductExtractionConfigConstants.QUANTITY_DEFAULT),
            TaskAllocationMode.ROUND_ROBIN,
            TaskSplitMode.FULL,
            true,
            true
    );

    /**
     * Package-private, so outside code uses restore, the public constructors or Builder.
     * redstonePortParam and extractionParam must be non-null because the page constructors read
     * their getters. Null return and output port modes are defaulted inside those page
     * constructors.
     */
    InputConfig(ReturnMode returnMode,
                boolean productExtraction,
                boolean breakPickup,
                OutputPortMode outputPortMode,
                RedstonePortParam redstonePortParam,
                ProductExtractionParam extractionParam,
                TaskAllocationMode taskAllocationMode,
                TaskSplitMode taskSplitMode,
                boolean blocking,
                boolean inputPrecheck) {
        // The pages are built from the raw values rather than taken as given, so normalisation
        // runs on every construction, including copies.
        this.general = new GeneralPageConfig(returnMode, extractionParam, blocking, inputPrecheck);
        this.output = new OutputPageConfig(productExtraction);
        this.unit = new UnitPageConfig(breakPickup, outputPortMode, redstonePortParam);
        // The two task modes are defaulted here because no page object covers them.
        this.taskAllocationMode = taskAllocationMode == null ? TaskAllocationMode.ROUND_ROBIN : taskAllocationMode;
        this.taskSplitMode = taskSplitMode == null ? TaskSplitMode.FULL : taskSplitMode;
    }

    /**
     * Copies by unpacking each field of config and passing them back through the main constructor.
     */
    public InputConfig(InputConfig config) {
        this(config.general.returnMode(), config.output.productExtraction(),
                config.unit.breakPickup(), config.unit.outputPortMode(),
                config.unit.redstonePortParam(), config.general.extractionParam(),
                config.taskAllocationMode, config.taskSplitMode,
                config.general.blocking(), config.general.inputPrecheck());
    }

    /**
     * Reassembles a config from separately edited pages. The pages are unpacked and rebuilt, not
     * kept by reference.
     */
    public InputConfig(GeneralPageConfig general, OutputPageConfig output, UnitPageConfig unit,
                       TaskAllocationMode taskAllocationMode, TaskSplitMode taskSplitMode) {
        this(general.returnMode(), output.productExtraction(),
                unit.breakPickup(), unit.outputPortMode(),
                unit.redstonePortParam(), general.extractionParam(),
                taskAllocationMode, taskSplitMode,
                general.blocking(), general.inputPrecheck());
    }

    /**
     * Public factory that exposes the package-private constructor with the same ten arguments in
     * the same order, so the same defaults and clamping apply.
     */
    public static InputConfig restore(ReturnMode returnMode,
                                      boolean productExtraction,
                                      boolean breakPickup,
                                      OutputPortMode outputPortMode,
                                      RedstonePortParam redstonePortParam,
                                      ProductExtractionParam extractionParam,
                                      TaskAllocationMode taskAllocationMode,
                                      TaskSplitMode taskSplitMode,
                                      boolean blocking,
                                      boolean inputPrecheck) {
        return new InputConfig(returnMode, productExtraction, breakPickup, outputPortMode,
                redstonePortParam, extractionParam, taskAllocationMode, taskSplitMode, blocking, inputPrecheck);
    }

    /**
     * Starts a builder seeded with every value from config, so callers only set what changes.
     */
    public static Builder builder(InputConfig config) {
        return new Builder(config);
    }

    /**
     * A mutable, flattened copy of an InputConfig. The redstone and extraction parameter objects
     * are split into their component values so each can be changed on its own.
     */
    public static final class Builder {
        private TaskAllocationMode taskAllocationMode;
        private TaskSplitMode taskSplitMode;
        private ReturnMode returnMode;
        private boolean productExtraction;
        private boolean breakPickup;
        private boolean blocking;
        private boolean inputPrecheck;
        private OutputPortMode outputPortMode;
        private RedstoneMode redstonePortMode;
        private short redstonePortStrength;
        private short redstonePortPulseWidth;
        private short redstonePortPulsePeriod;
        private short productExtractionInterval;
        private int productExtractionQuantity;

        private Builder(InputConfig config) {
            this.taskAllocationMode = config.taskAllocationMode;
            this.taskSplitMode = config.taskSplitMode;
            this.returnMode = config.general().returnMode();
            this.blocking = config.general().blocking();
            this.inputPrecheck = config.general().inputPrecheck();
            this.productExtraction = config.output().productExtraction();
            this.breakPickup = config.unit().breakPickup();
            this.outputPortMode = config.unit().outputPortMode();

            // Redstone and extraction parameters are unpacked into plain fields here and repacked
            // in build.
            RedstonePortParam portParam = config.unit().redstonePortParam();
            this.redstonePortMode = portParam.getMode();
            this.redstonePortStrength = portParam.getStrength();
            this.redstonePortPulseWidth = portParam.getPulseWidth();
            this.redstonePortPulsePeriod = portParam.getPulsePeriod();

            ProductExtractionParam extractionParam = config.general().extractionParam();
            this.productExtractionInterval = extractionParam.getInterval();
            this.productExtractionQuantity = extractionParam.getQuantity();
        }

        /**
         * Repacks the redstone and extraction fields and passes everything through the main
         * constructor. Out-of-range values and null modes set on the builder are therefore
         * corrected here, not in the setters; for example, a strength above REDSTONE_STRENGTH_MAX
         * comes back as REDSTONE_STRENGTH_MAX. Each call creates a new InputConfig, so one builder
         * can be built more than once.
         */
        public InputConfig build() {
            return new InputConfig(
                    this.returnMode,
                    this.productExtraction,
                    this.breakPickup,
                    this.outputPortMode,
                    RedstonePortParam.of(this.redstonePortMode, this.redstonePortStrength,
                            this.redstonePortPulseWidth, this.redstonePortPulsePeriod),
                    ProductExtractionParam.of(this.productExtractionInterval, this.productExtractionQuantity),
                    this.taskAllocationMode,
                    this.taskSplitMode,
                    this.blocking,
                    this.inputPrecheck
            );
        }

        /**
         * Setters store values without checks and return this for chaining. A null allocation mode
         * becomes ROUND_ROBIN at build.
         */
        public Builder taskAllocationMode(TaskAllocationMode taskAllocationMode) {
            this.taskAllocationMode = taskAllocationMode;
            return this;
        }

        /**
         * A null split mode becomes FULL at build.
         */
        public Builder taskSplitMode(TaskSplitMode taskSplitMode) {
            this.taskSplitMode = taskSplitMode;
            return this;
        }

        /**
         * A null return mode becomes UNBLOCKED when GeneralPageConfig is built.
         */
        public Builder returnMode(ReturnMode returnMode) {
            this.returnMode = returnMode;
            return this;
        }

        public Builder productExtraction(boolean productExtraction) {
            this.productExtraction = productExtraction;
            return this;
        }

        public Builder breakPickup(boolean breakPickup) {
            this.breakPickup = breakPickup;
            return this;
        }

        public Builder blocking(boolean blocking) {
            this.blocking = blocking;
            return this;
        }

        public Builder inputPrecheck(boolean inputPrecheck) {
            this.inputPrecheck = inputPrecheck;
            return this;
        }

        /**
         * A null output port mode becomes NORMAL when UnitPageConfig is built.
         */
        public Builder outputPortMode(OutputPortMode outputPortMode) {
            this.outputPortMode = outputPortMode;
            return this;
        }

        /**
         * A null redstone mode becomes ONCE when UnitPageConfig is built.
         */
        public Builder redstonePortMode(RedstoneMode redstonePortMode) {
            this.redstonePortMode = redstonePortMode;
            return this;
        }

        /**
         * Clamped at build into REDSTONE_STRENGTH_MIN to REDSTONE_STRENGTH_MAX.
         */
        public Builder redstonePortStrength(short redstonePortStrength) {
            this.redstonePortStrength = redstonePortStrength;
            return this;
        }

        /**
         * Only raised to REDSTONE_PULSE_WIDTH_MIN at build; there is no upper bound.
         */
        public Builder redstonePortPulseWidth(short redstonePortPulseWidth) {
            this.redstonePortPulseWidth = redstonePortPulseWidth;
            return this;
        }

        /**
         * Clamped at build into the REDSTONE_PULSE_PERIOD range.
         */
        public Builder redstonePortPulsePeriod(short redstonePortPulsePeriod) {
            this.redstonePortPulsePeriod = redstonePortPulsePeriod;
            return this;
        }

        /**
         * Clamped at build into INTERVAL_MIN to INTERVAL_MAX.
         */
        public Builder productExtractionInterval(short productExtractionInterval) {
            this.productExtractionInterval = productExtractionInterval;
            return this;
        }

        /**
         * Clamped at build into QUANTITY_MIN to QUANTITY_MAX.
         */
        public Builder productExtractionQuantity(int productExtractionQuantity) {
            this.productExtractionQuantity = productExtractionQuantity;
            return this;
        }
    }
}
