/*
 * Reads the unit page config and replaces it through an update function.
 */
package org.evbevex.client.screen.page.access;

import java.util.function.UnaryOperator;

import org.evbevex.core.part.UnitPageConfig;

public interface UnitAttrAccess {
    UnitPageConfig unit();
    
    void updateUnit(UnaryOperator<UnitPageConfig> updater);
}
