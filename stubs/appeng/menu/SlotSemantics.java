// Stand-in for AE2's appeng.menu.SlotSemantics: the registry of named slot roles this mod and its menus use.
package appeng.menu;

import java.util.HashMap;
import java.util.Map;

public final class SlotSemantics {
    private static final Map<String, SlotSemantic> REGISTRY = new HashMap<>();

    public static final SlotSemantic PLAYER_INVENTORY = register("PLAYER_INVENTORY", true);
    public static final SlotSemantic PLAYER_HOTBAR = register("PLAYER_HOTBAR", true);
    public static final SlotSemantic CONFIG = register("CONFIG", false);
    public static final SlotSemantic UPGRADE = register("UPGRADE", false);
    public static final SlotSemantic STORAGE = register("STORAGE", false);
    public static final SlotSemantic MACHINE_INPUT = register("MACHINE_INPUT", false);
    public static final SlotSemantic MACHINE_OUTPUT = register("MACHINE_OUTPUT", false);
    public static final SlotSemantic BLANK_PATTERN = register("BLANK_PATTERN", false);
    public static final SlotSemantic ENCODED_PATTERN = register("ENCODED_PATTERN", false);
    public static final SlotSemantic PROCESSING_INPUTS = register("PROCESSING_INPUTS", false);
    public static final SlotSemantic PROCESSING_OUTPUTS = register("PROCESSING_OUTPUTS", false);
    public static final SlotSemantic TOOLBOX = register("TOOLBOX", false);
    public static final SlotSemantic CRAFTING_GRID = register("CRAFTING_GRID", false);
    public static final SlotSemantic CRAFTING_RESULT = register("CRAFTING_RESULT", false);
    public static final SlotSemantic STONECUTTING_INPUT = register("STONECUTTING_INPUT", false);
    public static final SlotSemantic SMITHING_TABLE_TEMPLATE = register("SMITHING_TABLE_TEMPLATE", false);
    public static final SlotSemantic SMITHING_TABLE_BASE = register("SMITHING_TABLE_BASE", false);
    public static final SlotSemantic SMITHING_TABLE_ADDITION = register("SMITHING_TABLE_ADDITION", false);

    private SlotSemantics() {
    }

    public static synchronized SlotSemantic register(String id, boolean playerSide) {
        if (REGISTRY.containsKey(id)) {
            throw new IllegalStateException("Duplicate slot semantic: " + id);
        }
        var semantic = new SlotSemantic(id, playerSide);
        REGISTRY.put(id, semantic);
        return semantic;
    }
}
