/*
 * Carries the component placer menu's state from server to client and applies it to the open menu.
 * The static codec passes each packet to write and read, which must keep the same field order.
 * register hooks the payload into NeoForge's client-bound channel, so each arrival calls
 * handleOnClient. The receiving side rebuilds a DataModel from the wire and hands it, with the
 * direction, the pairing flag and the optional link error, to the matching ComponentPlacerMenu.
 */
package org.evbevex.placer.packet;

import appeng.core.network.ClientboundPacket;

import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.evbevex.core.placer.DataModel;
import org.evbevex.core.placer.SelectionStatus;
import org.evbevex.placer.ComponentPlacerMenu;
import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

/**
 * containerId ties the packet to one menu instance; linkError may be null when there is nothing to
 * report.
 */
public record ComponentPlacerClientPacket(
        int containerId,
        Direction direction,
        DataModel model,
        boolean paired,
        @Nullable Component linkError
) implements ClientboundPacket {
    public static final CustomPacketPayload.Type<ComponentPlacerClientPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "component_placer_client_packet")
    );

    /**
     * ofMember takes its encoder as (value, buffer), the reverse of StreamCodec.of, which is why
     * this lambda lists the packet first and calls its instance write.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ComponentPlacerClientPacket> STREAM_CODEC = StreamCodec.ofMember(
            (packet, buffer) -> packet.write(buffer),
            ComponentPlacerClientPacket::read
    );

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("ae2_batchcraft");
        registrar.playToClient(TYPE, STREAM_CODEC, (payload, ctx) -> payload.handleOnClient(ctx));
    }

    private static ComponentPlacerClientPacket read(RegistryFriendlyByteBuf buffer) {
        int id = buffer.readInt();
        Direction direction = buffer.readEnum(Direction.class);
        // Java evaluates constructor arguments left to right, so the buffer is read in the same
        // order write emits: mode flag, frequency, unit id, two positions, selection, then four
        // flags.
        DataModel model = new DataModel(
                buffer.readBoolean(),
                buffer.readShort(),
                buffer.readShort(),
                RangeAttrPacket.read(buffer),
                RangeAttrPacket.read(buffer),
                buffer.readEnum(SelectionStatus.class),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean()
        );
        boolean paired = buffer.readBoolean();
        // A presence flag precedes the component, so a null linkError survives the round trip.
        Component linkError = FriendlyByteBuf.readNullable(buffer, ComponentSerialization.STREAM_CODEC);
        return new ComponentPlacerClientPacket(id, direction, model, paired, linkError);
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeInt(this.containerId);
        buffer.writeEnum(this.direction);
        buffer.writeBoolean(this.model.frequencyMode());
        // Frequency and unit id travel as 16-bit shorts, so a larger value loses its upper bits;
        // for example 70000 would read back as 4464.
        buffer.writeShort(this.model.frequency());
        buffer.writeShort(this.model.unitId());
        RangeAttrPacket.write(buffer, this.model.pos1());
        RangeAttrPacket.write(buffer, this.model.pos2());
        buffer.writeEnum(this.model.selection());
        buffer.writeBoolean(this.model.hasCable());
        buffer.writeBoolean(this.model.hasPart());
        buffer.writeBoolean(this.model.hasSelection());
        buffer.writeBoolean(this.model.aeConnected());
        buffer.writeBoolean(this.paired);
        FriendlyByteBuf.writeNullable(buffer, this.linkError, ComponentSerialization.STREAM_CODEC);
    }

    public void handleOnClient(Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        // Ignores the packet unless the player still has a ComponentPlacerMenu open with the same
        // container id, so a late packet for a closed or replaced screen changes nothing.
        if (menu instanceof ComponentPlacerMenu && menu.containerId == this.containerId) {
            ((ComponentPlacerMenu) menu).change(this.direction, this.model, this.paired, this.linkError);
        }
    }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
