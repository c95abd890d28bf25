// Stand-in for AE2's appeng.api.integrations.igtooltip.PartTooltips: registers per-part tooltip providers.
package appeng.api.integrations.igtooltip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import appeng.api.integrations.igtooltip.providers.BodyProvider;
import appeng.api.integrations.igtooltip.providers.ServerDataProvider;
import appeng.api.parts.IPart;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/** Providers run in ascending priority (default 1000) for parts of their class or a subclass. */
public final class PartTooltips {
    private static final int DEFAULT_PRIORITY = 1000;
    private static final List<Entry<ServerDataProvider<?>>> SERVER_DATA = new ArrayList<>();
    private static final List<Entry<BodyProvider<?>>> BODIES = new ArrayList<>();

    private record Entry<P>(Class<?> partClass, P provider, int priority) {
    }

    private PartTooltips() {
    }

    public static <T extends IPart> void addServerData(Class<T> partClass, ServerDataProvider<? super T> provider) {
        addServerData(partClass, provider, DEFAULT_PRIORITY);
    }

    public static synchronized <T extends IPart> void addServerData(Class<T> partClass,
            ServerDataProvider<? super T> provider, int priority) {
        SERVER_DATA.add(new Entry<>(partClass, provider, priority));
        SERVER_DATA.sort(Comparator.comparingInt(Entry::priority));
    }

    /** Bodies all take the default priority, so they run in the order they were added. */
    public static synchronized <T extends IPart> void addBody(Class<T> partClass, BodyProvider<? super T> provider) {
        BODIES.add(new Entry<>(partClass, provider, DEFAULT_PRIORITY));
    }

    /** What the tooltip integration runs on the server for the looked-at part. */
    @SuppressWarnings("unchecked")
    public static synchronized void provideServerData(Player player, IPart part, CompoundTag serverData) {
        for (var entry : SERVER_DATA) {
            if (entry.partClass().isInstance(part)) {
                ((ServerDataProvider<IPart>) entry.provider()).provideServerData(player, part, serverData);
            }
        }
    }

    /** What the tooltip integration runs on the client for the looked-at part. */
    @SuppressWarnings("unchecked")
    public static synchronized void buildTooltip(IPart part, TooltipContext context, TooltipBuilder tooltip) {
        for (var entry : BODIES) {
            if (entry.partClass().isInstance(part)) {
                ((BodyProvider<IPart>) entry.provider()).buildTooltip(part, context, tooltip);
            }
        }
    }
}
