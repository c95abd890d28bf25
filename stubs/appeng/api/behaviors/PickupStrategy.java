// Stand-in for AE2's appeng.api.behaviors.PickupStrategy: only the members this mod calls.
package appeng.api.behaviors;

import appeng.api.networking.energy.IEnergySource;
import net.minecraft.world.entity.Entity;

public interface PickupStrategy {
    void reset();

    boolean canPickUpEntity(Entity entity);

    boolean pickUpEntity(IEnergySource energySource, PickupSink sink, Entity entity);

    Result tryPickup(IEnergySource energySource, PickupSink sink);

    enum Result { CANT_PICKUP, CANT_STORE, PICKED_UP }
}
