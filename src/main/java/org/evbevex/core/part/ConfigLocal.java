/*
 * Declares a callback that receives one config entry through apply.
 */
package org.evbevex.core.part;

public interface ConfigLocal<T> {
    void apply(T entry);
}
