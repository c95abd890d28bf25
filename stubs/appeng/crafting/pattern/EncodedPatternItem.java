// Stand-in for AE2's appeng.crafting.pattern.EncodedPatternItem: only the members this mod calls and overrides.
package appeng.crafting.pattern;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class EncodedPatternItem<T extends IPatternDetails> extends Item {
    private final BiFunction<AEItemKey, Level, T> decoder;
    @Nullable
    private final Function<ItemStack, Component> invalidPatternDescription;

    public EncodedPatternItem(Item.Properties properties, BiFunction<AEItemKey, Level, T> decoder,
            @Nullable Function<ItemStack, Component> invalidPatternDescription) {
        super(properties);
        this.decoder = decoder;
        this.invalidPatternDescription = invalidPatternDescription;
    }

    /** Null when the item does not hold a valid pattern. */
    public @Nullable T decode(AEItemKey what, Level level) {
        if (what.getItem() != this) {
            return null;
        }
        try {
            return decoder.apply(what, level);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Lists the decoded outputs, then the inputs, as "amount x name". */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flags) {
        var what = AEItemKey.of(stack);
        // The tooltip context carries no level here; pattern decoders do not need one.
        var details = what == null ? null : decode(what, null);
        if (details == null) {
            if (invalidPatternDescription != null) {
                lines.add(invalidPatternDescription.apply(stack));
            }
            return;
        }
        // This stub writes bare "amount x name" lines with no headings and no substitution notes,
        // unlike AE2's tooltip, which labels the outputs and the ingredients.
        for (var output : details.getOutputs()) {
            lines.add(Component.literal(output.amount() + " x ").append(output.what().getDisplayName()));
        }
        for (var input : details.getInputs()) {
            var template = input.getPossibleInputs()[0];
            lines.add(Component.literal(template.amount() * input.getMultiplier() + " x ")
                    .append(template.what().getDisplayName()));
        }
    }
}
