/*
 * Reconfigures the shared priority screen when its host is an output type port part. After the
 * screen constructor finishes, the priority field takes the port's own minimum and maximum, and
 * both hint text areas receive port-specific translated text. Screens for any other host keep
 * their default limits and hints.
 */
package org.evbevex.mixin;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.implementations.PriorityScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.NumberEntryWidget;
import appeng.menu.implementations.PriorityMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortPart;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PriorityScreen.class)
public abstract class PriorityScreenMixin extends AEBaseScreen<PriorityMenu> {

    @Shadow
    @Final
    private NumberEntryWidget priority;

    /**
     * Present only so the class compiles as a subclass of AEBaseScreen, which gives the injected
     * code access to inherited methods such as setTextContent.
     */
    protected PriorityScreenMixin(PriorityMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }

    /**
     * Injecting at RETURN means the priority widget and the hint text areas already exist when
     * they are changed.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void ae2bc$configureOutputPortPriority(PriorityMenu menu,
                                                   Inventory playerInventory,
                                                   Component title,
                                                   ScreenStyle style,
                                                   CallbackInfo ci) {
        // The host check runs on the menu passed to the constructor; any other host leaves the
        // screen as built.
        if (!(menu.getHost() instanceof Pp2mpUnitOutputTypePortPart)) {
            return;
        }

        // Output type ports accept priorities from -9999 to 9999. The same bounds are passed to
        // the range hint.
        this.priority.setMinValue(Pp2mpUnitOutputTypePortPart.MIN_PRIORITY);
        this.priority.setMaxValue(Pp2mpUnitOutputTypePortPart.MAX_PRIORITY);
        // Both hint slots are reused: the insertion slot shows a general port hint, and the
        // extraction slot shows the allowed range.
        this.setTextContent("priority_insertion_hint",
                Component.translatable("gui.ae2_batchcraft.unit_port_output_type.priority_hint"));
        this.setTextContent("priority_extraction_hint",
                Component.translatable("gui.ae2_batchcraft.unit_port_output_type.priority_range",
                        Pp2mpUnitOutputTypePortPart.MIN_PRIORITY, Pp2mpUnitOutputTypePortPart.MAX_PRIORITY));
    }
}
