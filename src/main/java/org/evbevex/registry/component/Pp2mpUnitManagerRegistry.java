/*
 * Defines a single short-valued data component and adds it to the shared register in
 * ComponentRegistry. The same short codec is used for saving and for network sync.
 */
package org.evbevex.registry.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;

public class Pp2mpUnitManagerRegistry {

    public static final DataComponentType<Short> EXPORTED_PP2MP_UNIT_ID =
            DataComponentType.<Short>builder()
                    .persistent(Codec.SHORT)
                    .networkSynchronized(ByteBufCodecs.SHORT)
                    .build();

    /**
     * Must be called before ComponentRegistry attaches its register to the event bus.
     * ComponentRegistry.register does this.
     */
    public static void register() {
        ComponentRegistry.COMPONENTS.register("exported_pp2mp_unit_id", () -> EXPORTED_PP2MP_UNIT_ID);
    }
}
