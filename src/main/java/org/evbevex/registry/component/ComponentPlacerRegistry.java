/*
 * Declares nine item data component types for the component placer and queues them on the shared
 * deferred register owned by ComponentRegistry. Each type has a persistent codec, used when the
 * stack is saved, and a stream codec, used when the component is synced to clients. The payloads
 * are two placer records (selection and pose), shorts, a boolean, AE2 generic stacks, and vanilla
 * container contents. register() only adds entries to ComponentRegistry.COMPONENTS.
 * ComponentRegistry.register calls it before that register is attached to the event bus.
 */
package org.evbevex.registry.component;

import appeng.api.stacks.GenericStack;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.component.ItemContainerContents;

import org.evbevex.placer.ComponentPlacerPose;
import org.evbevex.placer.ComponentPlacerSelection;

public class ComponentPlacerRegistry {

    /**
     * Uses the record's own codec pair. Changing either codec changes both the saved form and the
     * network form of every stack that carries this component.
     */
    public static final DataComponentType<ComponentPlacerSelection> SELECTION =
            DataComponentType.<ComponentPlacerSelection>builder()
                    .persistent(ComponentPlacerSelection.CODEC)
                    .networkSynchronized(ComponentPlacerSelection.STREAM_CODEC)
                    .build();

    public static final DataComponentType<ComponentPlacerPose> POSE =
            DataComponentType.<ComponentPlacerPose>builder()
                    .persistent(ComponentPlacerPose.CODEC)
                    .networkSynchronized(ComponentPlacerPose.STREAM_CODEC)
                    .build();

    /**
     * Stores a bare short both on disk and over the network. LEGACY_UNIT_ID below uses the same
     * codec pair.
     */
    public static final DataComponentType<Short> LEGACY_FREQUENCY =
            DataComponentType.<Short>builder()
                    .persistent(Codec.SHORT)
                    .networkSynchronized(ByteBufCodecs.SHORT)
                    .build();

    public static final DataComponentType<Short> LEGACY_UNIT_ID =
            DataComponentType.<Short>builder()
                    .persistent(Codec.SHORT)
                    .networkSynchronized(ByteBufCodecs.SHORT)
                    .build();

    public static final DataComponentType<Boolean> FREQUENCY_MODE =
            DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
                    .build();

    /**
     * Holds a single generic stack. PART uses the same codecs.
     */
    public static final DataComponentType<GenericStack> CABLE =
            DataComponentType.<GenericStack>builder()
                    .persistent(GenericStack.CODEC)
                    .networkSynchronized(GenericStack.STREAM_CODEC)
                    .build();

    public static final DataComponentType<GenericStack> PART =
            DataComponentType.<GenericStack>builder()
                    .persistent(GenericStack.CODEC)
                    .networkSynchronized(GenericStack.STREAM_CODEC)
                    .build();

    /**
     * Holds vanilla container contents rather than a generic stack. LEGACY_PART uses the same
     * codecs.
     */
    public static final DataComponentType<ItemContainerContents> LEGACY_CABLE =
            DataComponentType.<ItemContainerContents>builder()
                    .persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC)
                    .build();

    public static final DataComponentType<ItemContainerContents> LEGACY_PART =
            DataComponentType.<ItemContainerContents>builder()
                    .persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC)
                    .build();

    /**
     * The string ids become the component keys in saved item data. Renaming one stops existing
     * stacks from loading that value. Two ids do not follow the field names: CABLE is registered
     * as "component_placer_cable_key", while "component_placer_cable" belongs to LEGACY_CABLE.
     */
    public static void register() {
        ComponentRegistry.COMPONENTS.register("component_placer_selection", () -> SELECTION);
        ComponentRegistry.COMPONENTS.register("component_placer_pose", () -> POSE);
        ComponentRegistry.COMPONENTS.register("component_placer_frequency",() -> LEGACY_FREQUENCY);
        ComponentRegistry.COMPONENTS.register("component_placer_unit_id", () -> LEGACY_UNIT_ID);
        ComponentRegistry.COMPONENTS.register("component_placer_frequency_mode",  () -> FREQUENCY_MODE);
        ComponentRegistry.COMPONENTS.register("component_placer_cable_key",  () -> CABLE);
        ComponentRegistry.COMPONENTS.register("component_placer_part_key", () -> PART);
        ComponentRegistry.COMPONENTS.register("component_placer_cable", () -> LEGACY_CABLE);
        ComponentRegistry.COMPONENTS.register("component_placer_part",  () -> LEGACY_PART);
    }
}
