/*
 * Reads and sets the flag that says whether sync is switched on.
 */
package org.evbevex.client.screen.page.access;

public interface SyncAttrAccess {
    boolean isSyncEnabled();
    
    void setSyncEnabled(boolean enabled);
}
