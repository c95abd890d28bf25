package org.evbevex.core.placer;

/**
 * An integer offset or size in blocks.
 */
public record Pos(int x, int y, int z) {
}
