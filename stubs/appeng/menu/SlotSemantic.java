// Stand-in for AE2's appeng.menu.SlotSemantic: a named slot role; player-side roles belong to the player inventory.
package appeng.menu;

public record SlotSemantic(String id, boolean playerSide) {
}
