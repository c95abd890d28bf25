/*
 * Edits the menu's batch count through one number field bounded from 1 to the menu's maximum.
 * Enter in the field and the save button both run confirm, which sends a valid value and returns
 * to the pattern screen. The back tab and closing the screen also return, but send nothing. The
 * upper bound is refreshed every frame from the menu.
 */
package org.evbevex.client.screen;

import appeng.client.gui.AESubScreen;
import appeng.client.gui.Icon;
import appeng.client.gui.NumberEntryType;
import appeng.client.gui.widgets.NumberEntryWidget;
import appeng.client.gui.widgets.TabButton;
import appeng.core.localization.GuiText;

import net.minecraft.network.chat.Component;

import org.evbevex.pattern.Pp2mpEncodingTermMenu;

/**
 * Sub-screen of the pattern screen that edits how many batches one pattern push makes. The field
 * accepts 1 up to the menu's current maximum; saving sends the value and returns to the pattern.
 */
public final class Pp2mpPatternBatchAttrScreen extends AESubScreen<Pp2mpEncodingTermMenu, Pp2mpPatternScreen> {
    private final NumberEntryWidget batchCount;

    public Pp2mpPatternBatchAttrScreen(Pp2mpPatternScreen parent) {
        super(parent, "/screens/ae2_batchcraft/pp2mp_pattern_batch_config.json");
        ScreenHeader.addTo(widgets);
        setTextContent("dialog_title", Component.translatable("gui.ae2_batchcraft.pattern_batch_config"));

        this.batchCount = widgets.addNumberEntryWidget("batchCount", NumberEntryType.of(null));
        this.batchCount.setMinValue(1L);
        // Set again every frame in updateBeforeRender, so this is only the opening bound.
        this.batchCount.setMaxValue(menu.getMaximumBatchCount());
        this.batchCount.setLongValue(menu.getBatchCount());
        this.batchCount.setHideValidationIcon(true);
        // Enter in the field and the save button share confirm, so both follow the same validity
        // rule.
        this.batchCount.setOnConfirm(this::confirm);

        widgets.addButton("save", GuiText.Set.text(), this::confirm);
        var icon = menu.getHost().getMainMenuIcon();
        // The tab carries the host's main menu icon name as its label and goes back without
        // saving.
        widgets.add("back", new TabButton(Icon.BACK, icon.getHoverName(), button -> returnToParent()));
    }

    /** Values out of range are not sent; the screen stays open. */
    private void confirm() {
        batchCount.getLongValue().ifPresent(value -> {
            menu.setBatchCount(value);
            returnToParent();
        });
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        // The maximum follows the encoded amounts, which the server recomputes.
        batchCount.setMaxValue(menu.getMaximumBatchCount());
        setTextContent("batch_range", Component.translatable("gui.ae2_batchcraft.pattern_batch_config.range",
                1, menu.getMaximumBatchCount()));
    }

    @Override
    public void onClose() {
        // Closing returns to the pattern screen instead of closing the whole screen.
        returnToParent();
    }
}
