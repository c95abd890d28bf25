// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: only the members this mod calls.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
