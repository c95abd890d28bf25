// Stand-in for AE2's appeng.api.implementations.blockentities.PatternContainerGroup: only the members this mod calls.
package appeng.api.implementations.blockentities;

import java.util.List;

import appeng.api.stacks.AEItemKey;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public record PatternContainerGroup(@Nullable AEItemKey icon, Component name, List<Component> tooltip) {
}
