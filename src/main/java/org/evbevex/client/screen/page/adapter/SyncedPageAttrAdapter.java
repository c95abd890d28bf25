/*
 * Base for menu adapters that have a sync switch. It stores three functions and delegates the sync
 * flag read, the sync flag write and the general config read to them. Those methods are final, so
 * subclasses supply only updateGeneral and their own section accessors. The class is
 * package-private, so only adapters in this package extend it.
 */
package org.evbevex.client.screen.page.adapter;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.evbevex.client.screen.page.access.GeneralAttrAccess;
import org.evbevex.client.screen.page.access.SyncAttrAccess;
import org.evbevex.core.part.GeneralPageConfig;

abstract class SyncedPageAttrAdapter implements SyncAttrAccess, GeneralAttrAccess {
    
    private final BooleanSupplier syncEnabled;
    private final Consumer<Boolean> setSyncEnabled;
    private final Supplier<GeneralPageConfig> general;
    
    protected SyncedPageAttrAdapter(BooleanSupplier syncEnabled, Consumer<Boolean> setSyncEnabled,
                                    Supplier<GeneralPageConfig> general) {
        this.syncEnabled = syncEnabled;
        this.setSyncEnabled = setSyncEnabled;
        this.general = general;
    }
    
    @Override
    public final boolean isSyncEnabled() {
        return this.syncEnabled.getAsBoolean();
    }
    
    @Override
    public final void setSyncEnabled(boolean enabled) {
        this.setSyncEnabled.accept(enabled);
    }
    
    @Override
    public final GeneralPageConfig general() {
        return this.general.get();
    }
}
