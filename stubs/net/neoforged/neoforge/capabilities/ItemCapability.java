// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.ItemCapability: holds the providers that
// RegisterCapabilitiesEvent records per item.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class ItemCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Item, ICapabilityProvider<ItemStack, C, T>> providers = new HashMap<>();

    private ItemCapability(ResourceLocation name) {
        this.name = name;
    }

    public static <T, C> ItemCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new ItemCapability<>(name);
    }

    void addProvider(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        // A second provider for the same item throws here, whereas NeoForge keeps several and
        // takes the first non-null answer.
        if (providers.putIfAbsent(item, provider) != null) {
            throw new IllegalStateException(name + " already has a provider for " + item);
        }
    }

    @Nullable
    public T getCapability(ItemStack stack, C context) {
        var provider = providers.get(stack.getItem());
        return provider == null ? null : provider.getCapability(stack, context);
    }
}
