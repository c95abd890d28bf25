// Stand-in for AE2's appeng.api.integrations.igtooltip.TooltipContext: only the members this mod calls.
package appeng.api.integrations.igtooltip;

import net.minecraft.nbt.CompoundTag;

public record TooltipContext(CompoundTag serverData) {
}
