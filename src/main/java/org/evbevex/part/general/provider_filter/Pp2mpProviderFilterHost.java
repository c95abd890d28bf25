package org.evbevex.part.general.provider_filter;

import appeng.parts.AEBasePart;

import java.util.function.Consumer;

import net.minecraft.world.inventory.MenuType;

import org.evbevex.core.screen.Route;
import org.evbevex.part.Pp2mpKey;
import org.evbevex.part.Pp2mpPart;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPart;
import org.jspecify.annotations.Nullable;

/**
 * Part that owns provider marker and limit data and can open the provider-filter menu.
 */
public interface Pp2mpProviderFilterHost {
    AEBasePart getProviderFilterPart();

    Pp2mpProviderFilterData getProviderFilter();

    /**
     * Frequency for tunnel parts, unit id for unit ports and managers, 0 for everything else. The
     * menu rejects limit edits whose binding no longer matches.
     */
    default int getProviderFilterBinding() {
        AEBasePart part = getProviderFilterPart();
        short frequency = part instanceof Pp2mpPart tunnel ? tunnel.getFrequency() : 0;
        short unitId = part instanceof Pp2mpUnitPortPart port ? port.getUnitId()
                : part instanceof Pp2mpUnitManagerPart manager ? manager.getUnitId() : 0;
        return Pp2mpKey.key(frequency, unitId);
    }

    /** Override when this in-world part redirects ITS provider filter to another part. */
    default Pp2mpProviderFilterData getEffectiveProviderFilter() {
        return getProviderFilter();
    }

    /**
     * Whether the provider filter is currently synchronized; the menu treats a
     * synchronized filter as read-only.
     */
    default boolean isProviderFilterSynced() {
        return false;
    }

    /**
     * Toggles synchronization of the provider filter. {@code null} hides the
     * sync switch in the menu.
     */
    default @Nullable Consumer<Boolean> getProviderFilterSyncSetter() {
        return null;
    }

    /**
     * A non-null parent gives the menu a back action and hides its sync switch.
     */
    default @Nullable MenuType<?> getProviderFilterParentMenu() {
        return null;
    }

    /**
     * Defaults to GENERAL even when there is no parent menu.
     */
    default @Nullable Route getProviderFilterParentRoute() {
        return Route.GENERAL;
    }
}
