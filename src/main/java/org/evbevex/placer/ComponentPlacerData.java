/*
 * Reads and writes a component placer's settings as data components on its ItemStack: selection,
 * pose, P2P frequency with its type and colours, a unit id, frequency mode, and the marked cable
 * and part. Getters fall back to defaults (zero, false, the default pose) when a component is
 * absent. The clear methods also drop the matching legacy components. createDataModel gathers
 * these values, plus the caller's AE connection flag, into one DataModel snapshot. Marked items
 * come from the current GenericStack component first, and from the legacy container component
 * otherwise.
 */
package org.evbevex.placer;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

import org.evbevex.core.placer.DataModel;
import org.evbevex.core.placer.Pos;
import org.evbevex.core.placer.SelectionStatus;
import org.evbevex.registry.component.ComponentPlacerRegistry;
import org.evbevex.registry.component.Pp2mpUnitManagerRegistry;

public final class ComponentPlacerData {
    public static final int MATERIAL_SLOT_COUNT = 9;

    public static ComponentPlacerSelection selection(ItemStack stack) {
        return stack.get(ComponentPlacerRegistry.SELECTION);
    }

    public static void selection(ItemStack stack, ComponentPlacerSelection selection) {
        // A null selection removes the component, so selection() then returns null and
        // createDataModel reports no selection.
        if (selection == null) stack.remove(ComponentPlacerRegistry.SELECTION);
        else stack.set(ComponentPlacerRegistry.SELECTION, selection);
    }

    public static ComponentPlacerPose pose(ItemStack stack) {
        return stack.getOrDefault(ComponentPlacerRegistry.POSE, ComponentPlacerPose.DEFAULT);
    }

    public static void pose(ItemStack stack, ComponentPlacerPose pose) {
        // Null is stored as DEFAULT rather than removing the component, so pose() returns DEFAULT
        // either way.
        stack.set(ComponentPlacerRegistry.POSE, pose == null ? ComponentPlacerPose.DEFAULT : pose);
    }

    public static short frequency(ItemStack stack) {
        // An absent frequency reads as 0.
        return stack.getOrDefault(AEComponents.EXPORTED_P2P_FREQUENCY, (short) 0);
    }

    public static void clearFrequency(ItemStack stack) {
        // The colours and the legacy frequency are dropped together with the current frequency, so
        // nothing from an earlier load is left behind.
        stack.remove(AEComponents.EXPORTED_P2P_FREQUENCY);
        stack.remove(AEComponents.MEMORY_CARD_COLORS);
        stack.remove(ComponentPlacerRegistry.LEGACY_FREQUENCY);
    }

    /**
     * Loading a frequency from a memory card or a part: the stored frequency is cleared first,
     * and everything from the source is written after it. If the source has no P2P type, the
     * type is removed so a stale one does not remain. Colours are copied only when present. The
     * caller sets the frequency itself.
     */
    public static void copyFrequencySettings(ItemStack stack, DataComponentMap source) {
        clearFrequency(stack);
        var type = source.get(AEComponents.EXPORTED_P2P_TYPE);
        if (type == null) {
            stack.remove(AEComponents.EXPORTED_P2P_TYPE);
        }
        else {
            stack.set(AEComponents.EXPORTED_P2P_TYPE, type);
        }
        var colors = source.get(AEComponents.MEMORY_CARD_COLORS);
        if (colors != null) {
            stack.set(AEComponents.MEMORY_CARD_COLORS, colors);
        }
    }

    public static short unitId(ItemStack stack) {
        return stack.getOrDefault(Pp2mpUnitManagerRegistry.EXPORTED_PP2MP_UNIT_ID, (short) 0);
    }

    public static void clearUnitId(ItemStack stack) {
        stack.remove(Pp2mpUnitManagerRegistry.EXPORTED_PP2MP_UNIT_ID);
        // Both the current and the legacy unit id are removed, so unitId() then reads 0.
        stack.remove(ComponentPlacerRegistry.LEGACY_UNIT_ID);
    }

    /**
     * 频率模式开关，未设置时默认 false。
     */
    public static boolean frequencyMode(ItemStack stack) {
        return stack.getOrDefault(ComponentPlacerRegistry.FREQUENCY_MODE, false);
    }

    public static void frequencyMode(ItemStack stack, boolean frequencyMode) {
        stack.set(ComponentPlacerRegistry.FREQUENCY_MODE, frequencyMode);
    }

    public static DataModel createDataModel(ItemStack stack, boolean aeConnected) {
        ComponentPlacerPose pose = pose(stack);
        ComponentPlacerSelection selection = selection(stack);

        DataModel.Builder builder = DataModel.builder();
        builder.frequencyMode(frequencyMode(stack));
        builder.frequency(frequency(stack));
        builder.unitId(unitId(stack));
        builder.pos1(pose.pos());
        // hasCable depends on ComponentPlacerItem.isUsableCable, not only on whether a cable is
        // marked; when nothing is marked, the check receives an empty stack.
        builder.hasCable(ComponentPlacerItem.isUsableCable(markedCable(stack)));
        builder.hasPart(ComponentPlacerItem.isUsablePart(markedPart(stack)));
        builder.aeConnected(aeConnected);

        if (selection == null) {
            // Without a selection, pos2 is the origin and the status is INCOMPLETE.
            builder.pos2(new Pos(0, 0, 0));
            builder.selection(SelectionStatus.INCOMPLETE);
            builder.hasSelection(false);
        } else {
            // pos2 holds the selection's size, not a corner; a 3×1×2 selection gives Pos(3, 1, 2).
            // The status comes from the selection's own validate().
            builder.pos2(new Pos(selection.sizeX(), selection.sizeY(), selection.sizeZ()));
            builder.selection(selection.validate());
            builder.hasSelection(true);
        }

        return builder.build();
    }

    public static ItemStack markedCable(ItemStack stack) {
        return markedItem(stack, ComponentPlacerRegistry.CABLE, ComponentPlacerRegistry.LEGACY_CABLE);
    }

    public static ItemStack markedPart(ItemStack stack) {
        return markedItem(stack, ComponentPlacerRegistry.PART, ComponentPlacerRegistry.LEGACY_PART);
    }

    private static ItemStack markedItem(ItemStack stack,
                                        DataComponentType<GenericStack> currentType,
                                        DataComponentType<ItemContainerContents> legacyType) {
        GenericStack generic = stack.get(currentType);
        // Only item keys are accepted; a GenericStack holding any other kind of key falls through
        // to the legacy component.
        if (generic != null && generic.what() instanceof AEItemKey key) {
            // The count is forced to 1 whatever amount was stored, so an amount of 64 still yields
            // a single item.
            return key.toStack().copyWithCount(1);
        }

        // 回退读取旧版数据组件
        ItemStack legacy = stack.getOrDefault(legacyType, ItemContainerContents.EMPTY).copyOne();
        // An empty result is returned unchanged; any other result is cut to a count of 1, as for
        // the current component.
        return legacy.isEmpty() ? legacy : legacy.copyWithCount(1);
    }
}
