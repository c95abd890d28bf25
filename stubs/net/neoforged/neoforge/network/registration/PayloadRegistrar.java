// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar: only the members this mod calls.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
