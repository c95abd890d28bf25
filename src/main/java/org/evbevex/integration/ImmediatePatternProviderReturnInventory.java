/*
 * Declares a settable Runnable flush handler and a method that requests an immediate flush.
 */
package org.evbevex.integration;

public interface ImmediatePatternProviderReturnInventory {
    void ae2bc$setImmediateFlushHandler(Runnable handler);

    void ae2bc$requestImmediateFlush();
}
