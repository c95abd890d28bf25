/*
 * Declares the mod's two blocks and their block entity types in deferred registers, which register
 * attaches to the mod event bus. Each block entity supplier builds its type from the block already
 * registered and then calls setBlockEntity on that block. The block is therefore linked to its
 * entity type only when that type is created.
 */
package org.evbevex.registry;

import com.mojang.datafixers.DSL;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlock;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.ioport.Ae2bcIoPortBlock;
import org.evbevex.ioport.Ae2bcIoPortBlockEntity;

public final class BlockRegistry {
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("ae2_batchcraft");

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE,
            "ae2_batchcraft");


    public static final DeferredBlock<Ae2bcIoPortBlock> IO_PORT = BLOCKS.register("io_port", Ae2bcIoPortBlock::new);
    @SuppressWarnings("ConstantConditions")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Ae2bcIoPortBlockEntity>> IO_PORT_ENTITY =
            BLOCK_ENTITIES.register("io_port", () -> {
                BlockEntityType<Ae2bcIoPortBlockEntity> type = BlockEntityType.Builder.of(
                        Ae2bcIoPortBlockEntity::new,
                        IO_PORT.get()).build(DSL.remainderType());
                // This runs inside the supplier because the type instance does not exist before
                // this point; the block receives the same object that is returned and registered.
                IO_PORT.get().setBlockEntity(Ae2bcIoPortBlockEntity.class, type, null, null);
                return type;
            });

    @SuppressWarnings("ConstantConditions")
    public static final DeferredBlock<FakeCraftingConverterBlock> FAKE_CRAFTING_CONVERTER =
            BLOCKS.register("fake_crafting_converter", FakeCraftingConverterBlock::new);
    @SuppressWarnings("ConstantConditions")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FakeCraftingConverterBlockEntity>> FAKE_CRAFTING_CONVERTER_ENTITY =
            BLOCK_ENTITIES.register("fake_crafting_converter", () -> {
                BlockEntityType<FakeCraftingConverterBlockEntity> type = BlockEntityType.Builder.of(
                        FakeCraftingConverterBlockEntity::new,
                        FAKE_CRAFTING_CONVERTER.get()).build(DSL.remainderType());
                // Same pattern as the IO port: the converter block is linked to the exact type
                // instance returned below.
                FAKE_CRAFTING_CONVERTER.get().setBlockEntity(FakeCraftingConverterBlockEntity.class, type, null, null);
                return type;
            });

    /**
     * Holds only static registers and is not meant to be instantiated.
     */
    private BlockRegistry() {
    }

    /**
     * Registers all block-related deferred registries.
     *
     * @param bus  mod event bus
     */
    public static void register(IEventBus bus) {
        // Both registers must be attached during mod construction, before the registry events
        // fire, or their entries never appear.
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }

}
