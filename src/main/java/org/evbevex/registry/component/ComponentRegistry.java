/*
 * Owns the single data component deferred register for the "ae2_batchcraft" namespace and defines
 * four components for patterns. These are a material output config, a long batch count, a
 * generic-stack output marker, and a pattern draft. register(bus) first adds these four, then lets
 * the unit-manager and component-placer registries add their own entries to the same register.
 * Only after that does it attach the register to the mod event bus.
 */
package org.evbevex.registry.component;

import appeng.api.stacks.GenericStack;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.evbevex.pattern.MaterialOutputAttr;
import org.evbevex.pattern.Pp2mpPatternDraft;

/**
 * Data component registry.
 */
public final class ComponentRegistry {
    public static final DataComponentType<MaterialOutputAttr> MATERIAL_OUTPUT_CONFIG = DataComponentType
            .<MaterialOutputAttr>builder()
            .persistent(MaterialOutputAttr.CODEC)
            .networkSynchronized(MaterialOutputAttr.STREAM_CODEC)
            .build();

    /**
     * Saved as a plain long but sent over the network as a variable-length long, so small counts
     * take fewer bytes.
     */
    public static final DataComponentType<Long> PATTERN_BATCH_COUNT = DataComponentType
            .<Long>builder()
            .persistent(Codec.LONG)
            .networkSynchronized(ByteBufCodecs.VAR_LONG)
            .build();

    public static final DataComponentType<GenericStack> REAL_OUTPUT_MARKER = DataComponentType
            .<GenericStack>builder()
            .persistent(GenericStack.CODEC)
            .networkSynchronized(GenericStack.STREAM_CODEC)
            .build();

    /**
     * The pattern is represented by a {@link Pp2mpPatternDraft}.
     */
    public static final DataComponentType<Pp2mpPatternDraft> PATTERN_DRAFT = DataComponentType
            .<Pp2mpPatternDraft>builder()
            .persistent(Pp2mpPatternDraft.CODEC)
            .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(Pp2mpPatternDraft.CODEC))
            .build();


    /**
     * Holds only static members and is never instantiated.
     */
    private ComponentRegistry() {}

    /**
     * Package-private so that the sibling registries in this package can add their entries to this
     * same register. All of those entries share this namespace.
     */
    static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(
            Registries.DATA_COMPONENT_TYPE,
            "ae2_batchcraft"
    );

    /**
     * Every COMPONENTS.register(name, ...) call, including those inside the two helper registries,
     * must come before COMPONENTS.register(bus) below. Entries added after the register is
     * attached to the bus are not accepted.
     */
    public static void register(IEventBus bus) {
        COMPONENTS.register("material_output_config", () -> MATERIAL_OUTPUT_CONFIG);
        COMPONENTS.register("pattern_batch_count", () -> PATTERN_BATCH_COUNT);
        COMPONENTS.register("real_output_marker", () -> REAL_OUTPUT_MARKER);
        COMPONENTS.register("pattern_draft", () -> PATTERN_DRAFT);
        Pp2mpUnitManagerRegistry.register();
        ComponentPlacerRegistry.register();
        
        COMPONENTS.register(bus);
    }
}
