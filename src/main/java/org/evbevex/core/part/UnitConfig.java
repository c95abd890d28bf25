/*
 * Holds the settings for a unit, an immutable value with field-based equality. It carries the
 * general page and the unit page, which holds break pickup, the output port mode and the redstone
 * port parameters, but no output page or task modes. Every constructor passes through the
 * package-private seven-argument one. That constructor rebuilds both pages, so GeneralPageConfig
 * and UnitPageConfig normalise the values on every construction. It can be derived from an
 * InputConfig, assembled from two pages, or created from raw values through restore.
 */
package org.evbevex.core.part;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;
import org.evbevex.core.common.ProductExtractionParam;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.core.unit.RedstonePortParam;
import org.evbevex.core.unit.ReturnMode;

@Getter
@Accessors(fluent = true)
@EqualsAndHashCode
public class UnitConfig {
    private final GeneralPageConfig general;
    private final UnitPageConfig unit;

    /**
     * Taken from InputConfig.DEFAULT so units share the same general and unit defaults. Reading
     * that field initialises InputConfig first if needed.
     */
    public static final UnitConfig DEFAULT = new UnitConfig(InputConfig.DEFAULT);

    /**
     * redstonePortParam and extractionParam must not be null because the page constructors read
     * their getters.
     */
    UnitConfig(ReturnMode returnMode,
               boolean breakPickup,
               OutputPortMode outputPortMode,
               RedstonePortParam redstonePortParam,
               ProductExtractionParam extractionParam,
               boolean blocking,
               boolean inputPrecheck) {
        this.general = new GeneralPageConfig(returnMode, extractionParam, blocking, inputPrecheck);
        this.unit = new UnitPageConfig(breakPickup, outputPortMode, redstonePortParam);
    }

    /**
     * Keeps the input's general and unit values and discards its output page and task modes.
     */
    public UnitConfig(InputConfig config) {
        this(config.general().returnMode(),
                config.unit().breakPickup(),
                config.unit().outputPortMode(),
                config.unit().redstonePortParam(),
                config.general().extractionParam(),
                config.general().blocking(),
                config.general().inputPrecheck());
    }

    /**
     * Pages are unpacked and rebuilt, not stored by reference.
     */
    public UnitConfig(GeneralPageConfig general, UnitPageConfig unit) {
        this(general.returnMode(),
                unit.breakPickup(),
                unit.outputPortMode(),
                unit.redstonePortParam(),
                general.extractionParam(),
                general.blocking(),
                general.inputPrecheck());
    }

    /**
     * Public form of the seven-argument constructor with the same argument order.
     * productExtractionParam is passed as that constructor's extractionParam.
     */
    public static UnitConfig restore(ReturnMode returnMode,
                                     boolean breakPickup,
                                     OutputPortMode outputPortMode,
                                     RedstonePortParam redstonePortParam,
                                     ProductExtractionParam productExtractionParam,
                                     boolean blocking,
                                     boolean inputPrecheck) {
        return new UnitConfig(returnMode, breakPickup, outputPortMode, redstonePortParam,
                productExtractionParam, blocking, inputPrecheck);
    }
}
