/*
 * Immutable holder for the output page's single product-extraction flag, compared by value through
 * the generated equals and hashCode.
 */
package org.evbevex.core.part;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@EqualsAndHashCode
public class OutputPageConfig {
    private final boolean productExtraction;

    public OutputPageConfig(boolean productExtraction) {
        this.productExtraction = productExtraction;
    }
}
