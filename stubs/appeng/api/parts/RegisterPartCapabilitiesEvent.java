// Stand-in for AE2's appeng.api.parts.RegisterPartCapabilitiesEvent: mods register which capabilities their parts
// expose; the cable bus answers those capabilities for the part on the asked side.
package appeng.api.parts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.Direction;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Post it with {@link #post}, from the RegisterCapabilitiesEvent, as AE2 does: it runs the mod listeners, then lets
 * the cable bus block entity type answer every capability that some part registered.
 */
public class RegisterPartCapabilitiesEvent extends Event {
    private static final Map<BlockCapability<?, Direction>, List<Registration<?>>> REGISTRATIONS = new HashMap<>();

    private record Registration<T>(Class<? extends IPart> partClass, ICapabilityProvider<IPart, Direction, T> provider) {
    }

    @SuppressWarnings("unchecked")
    public <T, P extends IPart> void register(BlockCapability<T, Direction> capability,
            ICapabilityProvider<P, Direction, T> provider, Class<P> partClass) {
        REGISTRATIONS.computeIfAbsent(capability, c -> new ArrayList<>())
                .add(new Registration<>(partClass, (ICapabilityProvider<IPart, Direction, T>) provider));
    }

    public static void post(IEventBus modBus, RegisterCapabilitiesEvent event) {
        modBus.post(new RegisterPartCapabilitiesEvent());
        for (var capability : List.copyOf(REGISTRATIONS.keySet())) {
            registerOnCableBus(event, capability);
        }
    }

    private static <T> void registerOnCableBus(RegisterCapabilitiesEvent event, BlockCapability<T, Direction> capability) {
        event.registerBlockEntity(capability, AEBlockEntities.CABLE_BUS,
                (CableBusBlockEntity host, Direction side) -> host.getPartCapability(capability, side));
    }

    /** The first non-null answer of the providers registered for this part's class (or a superclass). */
    @SuppressWarnings("unchecked")
    public static <T> @Nullable T getCapability(BlockCapability<T, Direction> capability, IPart part,
            Direction side) {
        for (var registration : REGISTRATIONS.getOrDefault(capability, List.of())) {
            if (registration.partClass().isInstance(part)) {
                T found = ((Registration<T>) registration).provider().getCapability(part, side);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
