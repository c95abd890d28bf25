/*
 * Declares a generic holder whose only operation is a no-argument push.
 */
package org.evbevex.core.part;

public interface ConfigCenter<T> {
    void push();
}
