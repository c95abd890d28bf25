/*
 * String keys for pattern-encoding terms, held as implicitly static final interface constants.
 */
package org.evbevex.core.constant;

public interface Pp2mpEncodingTermKeys {
    String PATTERN_OUTPUT_ATTR = "PatternOutputAttr";

    String BATCH_COUNT = "BatchCount";
    String RESET_RECIPE_CONFIG = "ResetRecipeConfig";
}
