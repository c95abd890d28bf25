/*
 * Holds the settings for an output part, an immutable value with field-based equality. It carries
 * only the general page and the output page, with no unit page or task modes. Every constructor
 * funnels into the package-private five-argument one, which rebuilds both pages so
 * GeneralPageConfig's defaults and clamping apply. A config can be derived from an InputConfig,
 * which drops that input's unit page and task modes, or assembled from two existing pages. restore
 * exposes the five-argument form publicly.
 */
package org.evbevex.core.part;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;
import org.evbevex.core.common.ProductExtractionParam;
import org.evbevex.core.unit.ReturnMode;

@Getter
@Accessors(fluent = true)
@EqualsAndHashCode
public class OutputConfig {
    private final GeneralPageConfig general;
    private final OutputPageConfig output;

    /**
     * Derived from InputConfig.DEFAULT, so outputs start with the same general and output values
     * as inputs. Reading that field initialises InputConfig first if needed.
     */
    public static final OutputConfig DEFAULT = new OutputConfig(InputConfig.DEFAULT);

    OutputConfig(ReturnMode returnMode,
                 boolean productExtraction,
                 ProductExtractionParam extractionParam,
                 boolean blocking,
                 boolean inputPrecheck) {
        this.general = new GeneralPageConfig(returnMode, extractionParam, blocking, inputPrecheck);
        this.output = new OutputPageConfig(productExtraction);
    }

    /**
     * Keeps the input's general and output values and discards its unit page and task modes.
     */
    public OutputConfig(InputConfig config) {
        this(config.general().returnMode(),
                config.output().productExtraction(),
                config.general().extractionParam(),
                config.general().blocking(),
                config.general().inputPrecheck());
    }

    /**
     * Pages are unpacked and rebuilt, not stored by reference.
     */
    public OutputConfig(GeneralPageConfig general, OutputPageConfig output) {
        this(general.returnMode(),
                output.productExtraction(),
                general.extractionParam(),
                general.blocking(),
                general.inputPrecheck());
    }

    public static OutputConfig restore(ReturnMode returnMode,
                                       boolean productExtraction,
                                       ProductExtractionParam extractionParam,
                                       boolean blocking,
                                       boolean inputPrecheck) {
        return new OutputConfig(returnMode, productExtraction, extractionParam, blocking, inputPrecheck);
    }
}
