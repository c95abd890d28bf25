/*
 * Reads the general page config and applies a function that returns its replacement.
 */
package org.evbevex.client.screen.page.access;

import java.util.function.UnaryOperator;

import org.evbevex.core.part.GeneralPageConfig;

public interface GeneralAttrAccess {
    GeneralPageConfig general();
    
    void updateGeneral(UnaryOperator<GeneralPageConfig> updater);
}
