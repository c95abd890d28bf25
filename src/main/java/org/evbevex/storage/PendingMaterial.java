/*
 * An immutable pairing of a generic stack with a material output mode and an int slot index.
 */
package org.evbevex.storage;

import appeng.api.stacks.GenericStack;

import org.evbevex.core.pattern.MaterialOutputMode;

public record PendingMaterial(GenericStack stack, MaterialOutputMode mode, int slot) {}
