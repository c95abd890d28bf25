package org.evbevex.storage;

import appeng.api.config.FuzzyMode;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

import org.evbevex.core.unit.ReturnMode;
import org.jetbrains.annotations.Nullable;

/**
 * Decides whether a returned product can be accepted for a declared request key.
 */
public class ProductReturnMatcher {

    /**
     * Finds the declared key which the returned resource satisfies.
     *
     * @param returned returned key
     * @param declared ordered required keys
     * @param mode     matching mode
     * @return matching declared key or {@code null}
     */
    public static @Nullable AEKey find(AEKey returned, Iterable<AEKey> declared, ReturnMode mode) {
        // Null arguments give null instead of throwing.
        if (returned == null || declared == null || mode == null) {
            return null;
        }
        // The first match in iteration order wins, so the order of declared decides which key is
        // chosen when several would match.
        for (AEKey declaredKey : declared) {
            if (matches(returned, declaredKey, mode)) {
                return declaredKey;
            }
        }
        return null;
    }

    /**
     * Finds a declared key using the key map iteration order.
     */
    public static @Nullable AEKey find(AEKey returned, Map<AEKey, ?> declared, ReturnMode mode) {
        if (returned == null || declared == null || mode == null) {
            return null;
        }
        // For item and fluid keys under STRICT_FULL, a map lookup replaces the scan. It returns
        // the returned key, which equals the declared one.
        if (mode == ReturnMode.STRICT_FULL && (returned instanceof AEItemKey || returned instanceof AEFluidKey)) {
            return declared.containsKey(returned) ? returned : null;
        }
        return find(returned, declared.keySet(), mode);
    }

    /**
     * Finds a declared key, preferring the given primary key.
     */
    public static @Nullable AEKey find(AEKey returned, Map<AEKey, ?> declared, ReturnMode mode,
                                       @Nullable AEKey primary) {
        // The primary key is used only when it is in the map and matches. Otherwise the normal
        // search runs.
        return primary != null && declared.containsKey(primary) && matches(returned, primary, mode)
                ? primary : find(returned, declared, mode);
    }

    /**
     * Tests whether a returned key matches one declared key under a mode.
     */
    public static boolean matches(AEKey returned, AEKey declared, ReturnMode mode) {
        // Keys of different classes never match, even under lenient modes. Modes not listed here
        // accept any key of the same class.
        if (returned == null || declared == null || mode == null || returned.getClass() != declared.getClass()) {
            return false;
        }
        return switch (mode) {
            case STRICT_FULL -> returned.equals(declared);
            case STRICT_IGNORE_NBT -> ignoringNbt(returned, declared);
            case STRICT_CHECK_RID -> matchesRegistryId(returned, declared);
            default -> true;
        };
    }

    /**
     * Only CUSTOM_DATA is removed. All other components must still match. The comparison works on
     * fresh stacks from toStack.
     */
    private static boolean ignoringNbt(AEKey returned, AEKey declared) {
        if (returned instanceof AEItemKey returnedItem && declared instanceof AEItemKey declaredItem) {
            if (returnedItem.getItem() != declaredItem.getItem()) {
                return false;
            }
            ItemStack returnedStack = returnedItem.toStack();
            ItemStack declaredStack = declaredItem.toStack();
            returnedStack.remove(DataComponents.CUSTOM_DATA);
            declaredStack.remove(DataComponents.CUSTOM_DATA);
            return ItemStack.isSameItemSameComponents(returnedStack, declaredStack);
        }
        // Non-item keys cannot be compared as ItemStacks, so fall back to a fuzzy comparison.
        return returned.fuzzyEquals(declared, FuzzyMode.IGNORE_ALL);
    }

    /**
     * Compares primary keys by reference, such as the Item of an item key.
     */
    private static boolean matchesRegistryId(AEKey returned, AEKey declared) {
        return returned.getPrimaryKey() == declared.getPrimaryKey();
    }

}
