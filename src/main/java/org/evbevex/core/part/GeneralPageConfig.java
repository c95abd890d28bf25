/*
 * Holds the general-page settings as an immutable value with field-based equals and hashCode:
 * return mode, extraction interval and quantity, and the blocking and input-precheck flags. The
 * two shorter constructors chain into the four-argument one and default both flags to true. That
 * constructor normalises every input. withBlocking and withInputPrecheck return new copies with
 * one flag changed, and those copies pass through the same normalisation.
 */
package org.evbevex.core.part;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;
import org.evbevex.common.Utils;
import org.evbevex.core.common.ProductExtractionParam;
import org.evbevex.core.constant.ProductExtractionConfigConstants;
import org.evbevex.core.unit.ReturnMode;

@Getter
@Accessors(fluent = true)
@EqualsAndHashCode
public class GeneralPageConfig {
    private final ReturnMode returnMode;
    private final ProductExtractionParam extractionParam;
    private final boolean blocking;
    private final boolean inputPrecheck;

    public GeneralPageConfig(ReturnMode returnMode, ProductExtractionParam extractionParam) {
        this(returnMode, extractionParam, true);
    }

    public GeneralPageConfig(ReturnMode returnMode, ProductExtractionParam extractionParam, boolean blocking) {
        this(returnMode, extractionParam, blocking, true);
    }

    public GeneralPageConfig(ReturnMode returnMode, ProductExtractionParam extractionParam, boolean blocking, boolean inputPrecheck) {
        this.blocking = blocking;
        this.inputPrecheck = inputPrecheck;
        // A null return mode is stored as UNBLOCKED.
        this.returnMode = Utils.null2default(returnMode, ReturnMode.UNBLOCKED);
        // Interval and quantity are clamped into the ProductExtractionConfigConstants ranges, and
        // a fresh parameter object is built from the results. extractionParam must not be null
        // because its getters are read here.
        this.extractionParam = ProductExtractionParam.of(
                (short) Utils.clamp(extractionParam.getInterval(), ProductExtractionConfigConstants.INTERVAL_MIN, ProductExtractionConfigConstants.INTERVAL_MAX),
                Utils.clamp(extractionParam.getQuantity(), ProductExtractionConfigConstants.QUANTITY_MIN, ProductExtractionConfigConstants.QUANTITY_MAX)
        );
    }

    public GeneralPageConfig withBlocking(boolean blocking) {
        return new GeneralPageConfig(this.returnMode, this.extractionParam, blocking, this.inputPrecheck);
    }

    public GeneralPageConfig withInputPrecheck(boolean inputPrecheck) {
        return new GeneralPageConfig(this.returnMode, this.extractionParam, this.blocking, inputPrecheck);
    }
}
