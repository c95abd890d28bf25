/*
 * Reads the output page config and replaces it through an update function.
 */
package org.evbevex.client.screen.page.access;

import java.util.function.UnaryOperator;

import org.evbevex.core.part.OutputPageConfig;

public interface OutputAttrAccess {
    OutputPageConfig output();
    
    void updateOutput(UnaryOperator<OutputPageConfig> updater);
}
