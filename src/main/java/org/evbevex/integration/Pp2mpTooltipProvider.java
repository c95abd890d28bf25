/*
 * Supplies tooltip data for the batchcraft tunnel parts, unit manager and port parts and the fake
 * crafting converter, in two halves that must agree on NBT keys. registerCommon installs server
 * providers that write frequency, unit id and task state into a CompoundTag for the part or block
 * entity being looked at. registerClient installs body builders that read those same keys back
 * from context.serverData() and add translated lines. Tunnel, unit and converter data follow
 * separate paths: tunnels may carry a frequency name and an optional task flag, units always carry
 * a unit id and task flag, and the converter carries only its frequency.
 */
package org.evbevex.integration;

import appeng.api.integrations.igtooltip.ClientRegistration;
import appeng.api.integrations.igtooltip.CommonRegistration;
import appeng.api.integrations.igtooltip.PartTooltips;
import appeng.api.integrations.igtooltip.TooltipBuilder;
import appeng.api.integrations.igtooltip.TooltipContext;
import appeng.api.integrations.igtooltip.TooltipProvider;
import appeng.api.networking.IGrid;
import appeng.api.parts.IPart;
import appeng.parts.p2p.P2PTunnelPart;
import appeng.util.Platform;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlock;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakePart;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPart;

/**
 * Adds frequency, unit id and task state lines to the tunnel, unit and converter tooltips,
 * removing the base P2P state and output entries.
 */
public final class Pp2mpTooltipProvider implements TooltipProvider {
    /**
     * Ids for the converter's client body and server data registrations; both are in the
     * ae2_batchcraft namespace.
     */
    private static final ResourceLocation CONVERTER_FREQUENCY = ResourceLocation.fromNamespaceAndPath("ae2_batchcraft",
            "fake_crafting_converter_frequency");
    private static final ResourceLocation CONVERTER_FREQUENCY_DATA = ResourceLocation.fromNamespaceAndPath("ae2_batchcraft",
            "fake_crafting_converter_frequency_data");
    /**
     * Keys shared by the server providers and the client builders; a missing key reads as 0 or
     * false on the client, so a rename on one side fails quietly instead of erroring.
     */
    private static final String FREQUENCY = "ae2bcFrequency";
    private static final String UNIT_ID = "ae2bcUnitId";
    private static final String TASK_ACTIVE = "ae2bcTaskActive";

    /**
     * Writes the frequency for every tunnel type, a task flag only for output parts, and for a
     * powered output the custom name of the input found on the same frequency through the grid
     * service.
     */
    private static void provideTunnel(Player player, P2PTunnelPart<?> part, CompoundTag data) {
        data.putShort(FREQUENCY, part.getFrequency());
        data.remove("p2pState");
        data.remove("p2pOutputs");
        if (part instanceof Pp2mpOutputPart output) {
            // Only output parts get TASK_ACTIVE, which is why buildTunnel checks for the key
            // before adding a task line; input and intake parts show no task state.
            data.putBoolean(TASK_ACTIVE, output.getData().isTaskActive());
        }
        if (part.isOutput() && part.isPowered()) {
            IGrid grid = part.getMainNode().getGrid();
            // Frequency 0 skips the lookup, as does a node with no grid, leaving input null.
            Pp2mpInputPart input = grid == null || part.getFrequency() == 0
                    ? null : Pp2mpGridService.get(grid).findInput(part.getFrequency());
            // The existing name is cleared first, so when no input or no custom name is found the
            // tag holds no name and the client shows the hex frequency alone.
            data.remove("p2pFrequencyName");
            Component name = input == null ? null : input.getCustomName();
            if (name != null) {
                data.putString("p2pFrequencyName", name.getString());
            }
        }
    }

    private static void provideManager(Player player, Pp2mpUnitManagerPart part, CompoundTag data) {
        data.putShort(FREQUENCY, part.getFrequency());
        data.putShort(UNIT_ID, part.getUnitId());
        data.putBoolean(TASK_ACTIVE, part.getLogic().isTaskActive());
    }

    private static void providePort(Player player, Pp2mpUnitPortPart part, CompoundTag data) {
        data.putShort(FREQUENCY, part.getFrequency());
        data.putShort(UNIT_ID, part.getUnitId());
        // The port starts out idle and shows working only when the grid has a manager with this
        // frequency and unit id, the port is bound to that manager, and the manager's task is
        // active.
        boolean taskActive = false;
        IGrid grid = part.grid();
        if (grid != null) {
            Pp2mpUnitManagerPart manager = Pp2mpGridService.get(grid).findManager(part.getFrequency(), part.getUnitId());
            if (manager != null) {
                taskActive = part.isBoundTo(manager) && manager.getLogic().isTaskActive();
            }
        }
        data.putBoolean(TASK_ACTIVE, taskActive);
    }

    private static void buildTunnel(IPart part, TooltipContext context, TooltipBuilder tooltip) {
        CompoundTag data = context.serverData();
        // The frequency renders as bold coloured hex; when a name was sent it becomes "Name
        // (hex)", for example a name "Furnaces" gives "Furnaces (" + hex + ")".
        Component frequency = Platform.p2p().toColoredHexString(data.getShort(FREQUENCY))
                .withStyle(ChatFormatting.BOLD);
        if (data.contains("p2pFrequencyName", Tag.TAG_STRING)) {
            frequency = Component.literal(data.getString("p2pFrequencyName"))
                    .append(" (").append(frequency).append(")");
        }
        tooltip.addLine(Component.translatable("tooltip.ae2_batchcraft.frequency", frequency));
        // The check is for TAG_BYTE because putBoolean stores a byte; without this check inputs
        // would show an idle line.
        if (data.contains(TASK_ACTIVE, Tag.TAG_BYTE)) {
            addTaskState(tooltip, data.getBoolean(TASK_ACTIVE));
        }
    }

    private static void buildUnit(IPart part, TooltipContext context, TooltipBuilder tooltip) {
        CompoundTag data = context.serverData();
        addFrequency(tooltip, "tooltip.ae2_batchcraft.frequency", data.getShort(FREQUENCY));
        short unitId = data.getShort(UNIT_ID);
        // Unit id 0 means unbound and is shown as translated text instead of a hex value.
        if (unitId == 0) {
            tooltip.addLine(Component.translatable("tooltip.ae2_batchcraft.unit_id",
                    Component.translatable("tooltip.ae2_batchcraft.unit.unbound")));
        } else {
            addFrequency(tooltip, "tooltip.ae2_batchcraft.unit_id", unitId);
        }
        // Units always show a task line; a missing flag reads as false and displays idle.
        addTaskState(tooltip, data.getBoolean(TASK_ACTIVE));
    }

    private static void addTaskState(TooltipBuilder tooltip, boolean active) {
        Component state = Component.translatable(active
                ? "tooltip.ae2_batchcraft.task_state.working"
                : "tooltip.ae2_batchcraft.task_state.idle");
        tooltip.addLine(Component.translatable("tooltip.ae2_batchcraft.task_state", state));
    }

    /**
     * Shared by the unit builder and the converter body for bold coloured hex frequencies under a
     * given translation key.
     */
    private static void addFrequency(TooltipBuilder tooltip, String key, short frequency) {
        tooltip.addLine(Component.translatable(key, Platform.p2p().toColoredHexString(frequency)
                .withStyle(ChatFormatting.BOLD)));
    }

    @Override
    public void registerCommon(CommonRegistration registration) {
        // The converter's frequency goes under the same FREQUENCY key that the client body below
        // reads.
        registration.addBlockEntityData(CONVERTER_FREQUENCY_DATA, FakeCraftingConverterBlockEntity.class,
                (player, converter, data) -> data.putShort(FREQUENCY, converter.getFrequency()));
        // All three tunnel part types share provideTunnel and priority 1001; manager and port use
        // the overload without a priority.
        PartTooltips.addServerData(Pp2mpInputPart.class,
                (player, part, data) -> provideTunnel(player, part, data),
                1001);
        PartTooltips.addServerData(Pp2mpOutputPart.class,
                (player, part, data) -> provideTunnel(player, part, data),
                1001);
        PartTooltips.addServerData(Pp2mpResourceIntakePart.class,
                (player, part, data) -> provideTunnel(player, part, data),
                1001);
        PartTooltips.addServerData(Pp2mpUnitManagerPart.class, Pp2mpTooltipProvider::provideManager);
        PartTooltips.addServerData(Pp2mpUnitPortPart.class, Pp2mpTooltipProvider::providePort);
    }

    @Override
    public void registerClient(ClientRegistration registration) {
        // The converter body reads only FREQUENCY, which the block entity provider in
        // registerCommon writes.
        registration.addBlockEntityBody(FakeCraftingConverterBlockEntity.class,
                FakeCraftingConverterBlock.class, CONVERTER_FREQUENCY,
                (converter, context, tooltip) -> addFrequency(tooltip, "tooltip.ae2_batchcraft.frequency",
                        context.serverData().getShort(FREQUENCY)), 1001);
        // Tunnel parts share buildTunnel, so they differ only in which keys provideTunnel wrote
        // for them.
        PartTooltips.addBody(Pp2mpInputPart.class, (part, context, tooltip) -> buildTunnel(part, context, tooltip));
        PartTooltips.addBody(Pp2mpOutputPart.class, (part, context, tooltip) -> buildTunnel(part, context, tooltip));
        PartTooltips.addBody(Pp2mpResourceIntakePart.class,
                (part, context, tooltip) -> buildTunnel(part, context, tooltip));
        PartTooltips.addBody(Pp2mpUnitManagerPart.class,
                (part, context, tooltip) -> buildUnit(part, context, tooltip));
        PartTooltips.addBody(Pp2mpUnitPortPart.class,
                (part, context, tooltip) -> buildUnit(part, context, tooltip));
    }
}
