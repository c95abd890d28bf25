/*
 * Sub-screen of the provider filter screen for editing the amount limit of one marker slot. It
 * reads the binding and the slot's current limit from the menu when built, shows the marker in a
 * display slot and presets a number field with that limit, bounded from 0 to 999999 operations'
 * worth of the marker's key. Saving, by button or by confirming the field, clamps the value, sends
 * it through the menu together with the original limit and binding, then returns to the parent.
 * Closing returns to the parent without sending anything.
 */
package org.evbevex.client.screen;

import appeng.api.stacks.GenericStack;
import appeng.client.gui.AESubScreen;
import appeng.client.gui.Icon;
import appeng.client.gui.NumberEntryType;
import appeng.client.gui.me.common.ClientDisplaySlot;
import appeng.client.gui.widgets.NumberEntryWidget;
import appeng.client.gui.widgets.TabButton;
import appeng.core.localization.GuiText;
import appeng.menu.SlotSemantics;

import com.google.common.primitives.Longs;

import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterMenu;

public final class Pp2mpProviderAmountScreen
    extends AESubScreen<Pp2mpProviderFilterMenu, Pp2mpProviderFilterScreen> {

  private final int markerSlot;
  private final GenericStack marker;
  /**
   * Binding and expected amount are read once at construction and sent back unchanged at confirm
   * time, not re-read.
   */
  private final int binding;
  private final long expectedAmount;
  private final NumberEntryWidget amount;

  public Pp2mpProviderAmountScreen(
      Pp2mpProviderFilterScreen parentScreen, GenericStack marker, int markerSlot) {
    super(parentScreen, "/screens/ae2_batchcraft/pp2mp_provider_amount.json");
    ScreenHeader.addTo(widgets);
    widgets.addBackgroundPanel("amount_slot");

    this.marker = marker;
    this.markerSlot = markerSlot;
    this.binding = getMenu().getBinding();
    this.expectedAmount = getMenu().getLimit(markerSlot);

    widgets.addButton("save", GuiText.Set.text(), this::confirm);
    widgets.add(
        "back",
        new TabButton(
            Icon.BACK,
            getMenu().getHostTitle(),
            button -> returnToParent()));

    this.amount = widgets.addNumberEntryWidget("amountToStock", NumberEntryType.of(marker.what()));
    this.amount.setLongValue(expectedAmount);
    // Example: with 1000 per operation the maximum is 999,999,000.
    this.amount.setMaxValue(999999L * marker.what().getAmountPerOperation());
    this.amount.setTextFieldStyle(style.getWidget("amountToStockInput"));
    this.amount.setMinValue(0L);
    this.amount.setHideValidationIcon(true);
    this.amount.setOnConfirm(this::confirm);

    addClientSideSlot(new ClientDisplaySlot(marker), SlotSemantics.MACHINE_OUTPUT);
  }

  @Override
  protected void init() {
    super.init();
    // Reapplied after each super.init so the toolbox slots stay hidden after a resize.
    setSlotsHidden(SlotSemantics.TOOLBOX, true);
  }

  private void confirm() {
    amount
        .getLongValue()
        .ifPresent(
            value -> {
              // Clamped to the same 0 to 999999×per-operation range as the field's bounds before
              // sending.
              long normalized =
                  Longs.constrainToRange(value, 0L, 999999L * marker.what().getAmountPerOperation());
              // Runs only when the field holds a parseable value; otherwise nothing is sent and
              // the screen stays open.
              getMenu().setLimit(markerSlot, marker.what(), expectedAmount, normalized, binding);
              returnToParent();
            });
  }

  @Override
  public void onClose() {
    // Closing goes back to the parent screen instead of closing the whole GUI, and the typed value
    // is discarded.
    returnToParent();
  }
}
