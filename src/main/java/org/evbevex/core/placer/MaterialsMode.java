/*
 * A two-valued choice between NETWORK and LOCAL materials.
 */
package org.evbevex.core.placer;

public enum MaterialsMode {
    NETWORK,
    LOCAL
}
