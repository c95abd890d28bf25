// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: only the members this mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    /** The receiving side's player: the client's player for client-bound payloads, the sender for server-bound ones. */
    Player player();
}
