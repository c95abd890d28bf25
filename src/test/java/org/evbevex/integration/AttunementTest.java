/*
 * Checks P2P tunnel attunement for energy-holding items. The component placer carries an energy
 * capability yet triggers no tunnel. Another powered item, given the same capability, triggers the
 * FE tunnel. The second half shows that the placer's empty result belongs to it and not to energy
 * items in general.
 */
package org.evbevex.integration;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.features.P2PTunnelAttunement;
import appeng.core.definitions.AEParts;
import appeng.items.tools.powered.WirelessTerminalItem;
import appeng.items.tools.powered.powersink.PoweredItemCapabilities;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import org.evbevex.TestWorld;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class AttunementTest {

    @Test
    void placerAttunesNoTunnelWhileOtherEnergyItemsAttuneTheFeTunnel() {
        // The level is built only for its setup; the returned value is not kept.
        TestWorld.level();
        var placer = new ItemStack(ItemRegistry.COMPONENT_PLACER.get());
        // The placer holds energy, which alone would attune the FE tunnel.
        assertNotNull(Capabilities.EnergyStorage.ITEM.getCapability(placer, null));
        assertTrue(P2PTunnelAttunement.getTunnelPartByTriggerItem(placer).isEmpty());

        // An anonymous wireless terminal with capacity 1000 serves only as an energy-holding item;
        // nothing here opens it, so its menu type can be null.
        var battery = new WirelessTerminalItem(() -> 1000, new Item.Properties()) {
            @Override
            public MenuType<?> getMenuType() {
                return null;
            }
        };
        // Registers the powered-item energy capability for this item, so the attunement lookup
        // sees a stack that holds energy.
        new RegisterCapabilitiesEvent().registerItem(Capabilities.EnergyStorage.ITEM,
                (stack, context) -> new PoweredItemCapabilities(stack, battery), battery);
        assertSame(AEParts.FE_P2P_TUNNEL.asItem(),
                P2PTunnelAttunement.getTunnelPartByTriggerItem(new ItemStack(battery)).getItem());
    }
}
