/*
 * Checks the tooltip lines that AE2's tooltip integration builds for the mod's parts and for the
 * fake crafting converter block. Providers are found through ServiceLoader, and hand-written
 * registrations capture their block entity data and body providers. Parts go through PartTooltips
 * instead. In each case a CompoundTag is first filled with server data, client lines are built
 * from it, and the lines are compared with expected strings made from translations. The expected
 * strings cover frequency, unit id and task state.
 */
package org.evbevex.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.UUID;

import appeng.api.integrations.igtooltip.ClientRegistration;
import appeng.api.integrations.igtooltip.CommonRegistration;
import appeng.api.integrations.igtooltip.PartTooltips;
import appeng.api.integrations.igtooltip.TooltipContext;
import appeng.api.integrations.igtooltip.TooltipProvider;
import appeng.api.integrations.igtooltip.providers.BodyProvider;
import appeng.api.integrations.igtooltip.providers.ServerDataProvider;
import appeng.api.parts.IPart;
import appeng.api.stacks.AEItemKey;
import appeng.api.util.AEColor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.evbevex.TestWorld;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPart;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.junit.jupiter.api.Test;

class TooltipTest {

    /** The tooltip host's part: the server data, then the client lines built from it. */
    private static List<String> tooltip(ServerPlayer player, IPart part) {
        // The server side writes into data first and the client side reads only that tag, so a
        // line needs its value to be written there.
        var data = new CompoundTag();
        PartTooltips.provideServerData(player, part, data);
        var lines = new ArrayList<String>();
        PartTooltips.buildTooltip(part, new TooltipContext(data), line -> lines.add(line.getString()));
        return lines;
    }

    private static String line(String key, String value) {
        // Builds the expected line from the translation of tooltip.ae2_batchcraft.<key> with the
        // value as its argument, resolved the same way as the provider's lines, so the check does
        // not depend on the wording.
        return Component.translatable("tooltip.ae2_batchcraft." + key, Component.literal(value)).getString();
    }

    private static String task(String state) {
        // The translated state name, such as task_state.working, is nested as the argument of the
        // task_state line.
        return Component.translatable("tooltip.ae2_batchcraft.task_state",
                Component.translatable("tooltip.ae2_batchcraft.task_state." + state)).getString();
    }

    @Test
    @SuppressWarnings("unchecked")
    void tooltipsShowFrequencyUnitIdAndTaskState() {
        var level = TestWorld.level();
        var player = new ServerPlayer(level);
        var blockData = new ArrayList<ServerDataProvider<BlockEntity>>();
        var blockBodies = new ArrayList<BodyProvider<BlockEntity>>();
        // AE2 finds the providers through its ServiceLoader and hands them the host's registrations.
        var providers = ServiceLoader.load(TooltipProvider.class).stream().map(ServiceLoader.Provider::get).toList();
        // Fails early if the mod's provider is not among those the ServiceLoader finds.
        assertTrue(providers.stream().anyMatch(p -> p instanceof Pp2mpTooltipProvider));
        for (var provider : providers) {
            provider.registerCommon(new CommonRegistration() {
                @Override
                public <T extends BlockEntity> void addBlockEntityData(ResourceLocation id, Class<T> type,
                        ServerDataProvider<? super T> data) {
                    // Unchecked cast: the captured providers are only ever called with the
                    // converter block entity.
                    blockData.add((ServerDataProvider<BlockEntity>) data);
                }
            });
            provider.registerClient(new ClientRegistration() {
                @Override
                public <T extends BlockEntity> void addBlockEntityBody(Class<T> type, Class<? extends Block> block,
                        ResourceLocation id, BodyProvider<? super T> body, int priority) {
                    blockBodies.add((BodyProvider<BlockEntity>) body);
                }
            });
        }

        var named = new ItemStack(ItemRegistry.PP2MP_INPUT.get());
        // The custom name is on the input's item, yet it appears only in the output's line as
        // Smelter (1234); the input itself shows just 1234.
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Smelter"));
        Pp2mpInputPart input = Parts.place(player, new BlockPos(0, 64, 0), Direction.DOWN, named);
        Pp2mpOutputPart output = Parts.place(player, new BlockPos(2, 64, 0), Direction.DOWN, ItemRegistry.PP2MP_OUTPUT.get());
        Pp2mpUnitManagerPart manager = Parts.place(player, new BlockPos(4, 64, 0), null,
                ItemRegistry.PP2MP_UNIT_MANAGERS.get(AEColor.TRANSPARENT).get());
        Pp2mpUnitPortPart port = Parts.place(player, new BlockPos(6, 64, 0), Direction.DOWN,
                ItemRegistry.PP2MP_UNIT_PORT_TRANSFER.get());
        // All four parts share one grid, and the input and output share frequency 0x1234, shown in
        // hex as 1234.
        TestWorld.grid(input.getMainNode().getNode(), output.getMainNode().getNode(), manager.getMainNode().getNode(),
                port.getMainNode().getNode());
        input.setFrequency((short) 0x1234);
        output.setFrequency((short) 0x1234);
        var key = AEItemKey.of(ItemRegistry.PP2MP_PATTERN.get());
        // Beginning a task on the output's data with one pattern key makes its state read working,
        // while the manager and the port stay idle.
        output.getData().begin(Map.of(key, 1L), key, UUID.randomUUID(), null);
        // The placer attributes give the manager frequency 0x00AB, shown as 00AB; its unit id is
        // read back and formatted as four upper-case hex digits to match the tooltip.
        manager.applyPlacerAttr((short) 0x00AB, (short) 0);
        short unitId = manager.getUnitId();
        String unitHex = String.format("%04X", unitId);

        assertEquals(List.of(line("frequency", "1234")), tooltip(player, input));
        assertEquals(List.of(line("frequency", "Smelter (1234)"), task("working")), tooltip(player, output));
        var idle = task("idle");
        assertEquals(List.of(line("frequency", "00AB"), line("unit_id", unitHex), idle), tooltip(player, manager));
        var unbound = Component.translatable("tooltip.ae2_batchcraft.unit_id",
                Component.translatable("tooltip.ae2_batchcraft.unit.unbound")).getString();
        // An unbound port shows frequency 0000 and the unbound text as the unit id argument; once
        // given the manager's frequency and unit id, its lines match the manager's.
        assertEquals(List.of(line("frequency", "0000"), unbound, idle), tooltip(player, port));
        port.applyPlacerAttr((short) 0x00AB, unitId);
        assertEquals(List.of(line("frequency", "00AB"), line("unit_id", unitHex), idle), tooltip(player, port));

        var pos = new BlockPos(8, 64, 0);
        level.setBlockAndUpdate(pos, BlockRegistry.FAKE_CRAFTING_CONVERTER.get().defaultBlockState());
        var converter = (FakeCraftingConverterBlockEntity) level.getBlockEntity(pos);
        converter.setFrequency((short) 0x0042);
        var data = new CompoundTag();
        blockData.forEach(p -> p.provideServerData(player, converter, data));
        var lines = new ArrayList<String>();
        blockBodies.forEach(b -> b.buildTooltip(converter, new TooltipContext(data), l -> lines.add(l.getString())));
        assertEquals(List.of(line("frequency", "0042")), lines);
    }
}
