/*
 * Registers the menu types behind the mod's screens under the ae2_batchcraft namespace. Each
 * supplier returns a TYPE constant held by its menu class, so the registry stores those existing
 * objects and does not create new ones. All eleven entries are added before the register is
 * attached to the bus.
 */
package org.evbevex.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.evbevex.fake_crafting_converter.FakeCraftingConverterMenu;
import org.evbevex.ioport.Ae2bcIoPortMenu;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterMenu;
import org.evbevex.part.input.Pp2mpInputMenu;
import org.evbevex.part.output.Pp2mpOutputMenu;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakeMenu;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerMenu;
import org.evbevex.part.unit.port.base.Pp2mpUnitInputTypePortMenu;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortMenu;
import org.evbevex.pattern.Pp2mpEncodingTermMenu;
import org.evbevex.placer.ComponentPlacerMenu;

public class MenuRegistry {

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "ae2_batchcraft");

    public static void register(IEventBus bus) {
        // The supplier reads TYPE only when the registry event fires, so that menu class is
        // initialized then and not at this call.
        MENUS.register("pp2mp_input", () -> Pp2mpInputMenu.TYPE);
        MENUS.register("pp2mp_output", () -> Pp2mpOutputMenu.TYPE);
        MENUS.register("pp2mp_resource_intake", () -> Pp2mpResourceIntakeMenu.TYPE);
        MENUS.register("pp2mp_unit_manager", () -> Pp2mpUnitManagerMenu.TYPE);
        MENUS.register("pp2mp_unit_output_type_port", () -> Pp2mpUnitOutputTypePortMenu.TYPE);
        MENUS.register("pp2mp_unit_input_type_port", () -> Pp2mpUnitInputTypePortMenu.TYPE);
        MENUS.register("pp2mp_encoding_term", () -> Pp2mpEncodingTermMenu.TYPE);
        MENUS.register("component_placer", () -> ComponentPlacerMenu.TYPE);
        MENUS.register("fake_crafting_converter", () -> FakeCraftingConverterMenu.TYPE);
        MENUS.register("io_port", () -> Ae2bcIoPortMenu.TYPE);
        MENUS.register("pp2mp_provider_filter", () -> Pp2mpProviderFilterMenu.TYPE);

        // Must follow every MENUS.register call above, since the entries have to be collected
        // before the register joins the bus.
        MENUS.register(bus);
    }
}
