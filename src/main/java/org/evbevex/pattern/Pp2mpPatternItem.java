/*
 * Defines the batchcraft pattern item, which carries an AE2 encoded processing pattern component
 * plus its own material output config, batch count and real output marker components.
 * encodePattern copies a processing pattern's data onto a new item with its stack size capped at
 * 1, and toVanillaPattern copies the data back onto a plain AE2 processing pattern. Using the item
 * opens the encoding terminal menu from the hand or from a clicked active grid node, and
 * getMenuHost builds a new Pp2mpPatternMenuHost for each open. Using an encoded item in alternate
 * use mode resets it to a blank item, and the tooltip adds a section for the extra components.
 */
package org.evbevex.pattern;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.menuobjects.IMenuItem;
import appeng.api.implementations.menuobjects.ItemMenuHost;
import appeng.api.networking.GridHelper;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.EncodedPatternItem;
import appeng.menu.AEBaseMenu;
import appeng.menu.MenuOpener;
import appeng.menu.locator.ItemMenuHostLocator;
import appeng.menu.locator.MenuLocators;
import appeng.util.InteractionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import org.evbevex.common.utils.MinecraftHelper;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.registry.component.ComponentRegistry;
import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

public final class Pp2mpPatternItem extends EncodedPatternItem<Pp2mpPatternDetails> implements IMenuItem {
    public Pp2mpPatternItem() {
        // Blank items stack to 64; encodePattern sets the stack size of encoded ones to 1.
        super(new Item.Properties().stacksTo(64), Pp2mpPatternDetails::new, null);
    }

    /**
     * Throws IllegalArgumentException when the source is empty or has no encoded processing
     * pattern component. The config is attached only when it is non-null and non-empty, so an
     * empty config leaves the component absent.
     */
    public static ItemStack encodePattern(ItemStack vanillaPattern, MaterialOutputAttr config) {
        if (vanillaPattern.isEmpty() || !hasAePatternData(vanillaPattern)) {
            throw new IllegalArgumentException("Expected an encoded AE2 pattern");
        }

        var pp2mpPattern = new ItemStack(ItemRegistry.PP2MP_PATTERN.get());
        copyAePatternData(vanillaPattern, pp2mpPattern);
        var hasData = vanillaPattern.has(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (hasData && config != null && !config.isEmpty()) {
            pp2mpPattern.set(ComponentRegistry.MATERIAL_OUTPUT_CONFIG, config);
        }
        pp2mpPattern.set(net.minecraft.core.component.DataComponents.MAX_STACK_SIZE, 1);
        return pp2mpPattern;
    }

    /**
     * Returns ItemStack.EMPTY for any other item or for an item without encoded data. Only the
     * encoded processing pattern component is copied; the material output config, batch count and
     * marker are not carried over.
     */
    public static ItemStack toVanillaPattern(ItemStack stack) {
        if (stack.getItem() != ItemRegistry.PP2MP_PATTERN.get() || !hasAePatternData(stack)) {
            return ItemStack.EMPTY;
        }

        var pattern = createVanillaPattern();
        copyAePatternData(stack, pattern);
        return pattern;
    }

    private static boolean hasAePatternData(ItemStack stack) {
        return stack.has(AEComponents.ENCODED_PROCESSING_PATTERN);
    }

    public static boolean hasPatternData(ItemStack stack) {
        return hasAePatternData(stack);
    }

    private static ItemStack createVanillaPattern() {
        return AEItems.PROCESSING_PATTERN.stack();
    }

    /**
     * A source without the component leaves the target unchanged.
     */
    private static void copyAePatternData(ItemStack source, ItemStack target) {
        if (source.has(AEComponents.ENCODED_PROCESSING_PATTERN)) {
            target.set(AEComponents.ENCODED_PROCESSING_PATTERN, source.get(AEComponents.ENCODED_PROCESSING_PATTERN));
        }
    }

    /**
     * The client model predicate "encoded" reads 1.0 when the stack carries pattern data and 0.0
     * otherwise. Registration is deferred through enqueueWork.
     */
    public static void registerProperties(FMLClientSetupEvent event) {
        event.enqueueWork(() -> ItemProperties.register(ItemRegistry.PP2MP_PATTERN.get(),
                ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "encoded"),
                (stack, level, entity, seed) -> hasPatternData(stack) ? 1.0F : 0.0F));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flags) {
        // AE2's own pattern description appears only for encoded stacks; a blank item can still
        // show the extra section below.
        if (hasPatternData(stack)) {
            super.appendHoverText(stack, context, lines, flags);
        }
        var pp2mpLines = new ArrayList<Component>();
        appendMaterialOutputAttr(stack, pp2mpLines);
        appendBatchCount(stack, pp2mpLines);
        var marker = stack.get(ComponentRegistry.REAL_OUTPUT_MARKER);
        if (marker != null) {
            pp2mpLines.add(Component.translatable("tooltip.ae2_batchcraft.real_output_marker", marker.what().getDisplayName())
                    .withStyle(ChatFormatting.GRAY));
        }
        // The extra lines get a header, and a blank line separates them from any earlier tooltip
        // lines; nothing is added when there are no extra lines.
        if (!pp2mpLines.isEmpty()) {
            if (!lines.isEmpty()) {
                lines.add(Component.empty());
            }
            lines.add(Component.translatable("tooltip.ae2_batchcraft.pp2mp_config").withStyle(ChatFormatting.AQUA));
            lines.addAll(pp2mpLines);
        }
    }

    private void appendBatchCount(ItemStack stack, List<Component> lines) {
        Long batchCount = stack.get(ComponentRegistry.PATTERN_BATCH_COUNT);
        // The default of 1 is hidden, so only batch counts of 2 or more appear.
        if (batchCount != null && batchCount > 1L) {
            lines.add(Component.translatable("tooltip.ae2_batchcraft.pattern_batch_count", batchCount)
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    @SuppressWarnings("deprecation")
    private void appendMaterialOutputAttr(ItemStack stack, List<Component> lines) {
        var config = stack.get(ComponentRegistry.MATERIAL_OUTPUT_CONFIG);
        if (stack.isEmpty() || config == null || config.isEmpty()) {
            return;
        }

        // Nothing is listed for a pattern with missing content, with no inputs at all or with no
        // outputs at all.
        var encodedPattern = stack.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (encodedPattern == null
                || encodedPattern.containsMissingContent()
                || encodedPattern.sparseInputs().stream().allMatch(Objects::isNull)
                || encodedPattern.sparseOutputs().stream().allMatch(Objects::isNull)) {
            return;
        }

        var inputs = encodedPattern.sparseInputs();
        // Trailing empty slots are dropped. For inputs [A, null, B, null, null] the scan stops at
        // index 2, so indices 0 to 2 are listed, including the empty index 1.
        int lastSlot = inputs.size() - 1;
        while (lastSlot >= 0 && inputs.get(lastSlot) == null) {
            lastSlot--;
        }

        for (int slot = 0; slot <= lastSlot; slot++) {
            var input = inputs.get(slot);
            var mode = config.mode(slot);
            // A converter mode on an empty slot has nothing to convert, so it is treated as
            // NORMAL; the slot is then hidden unless a direction is set.
            if (input == null && mode == MaterialOutputMode.FAKE_CRAFTING_CONVERTER) {
                mode = MaterialOutputMode.NORMAL;
            }

            var direction = config.direction(slot);
            // A slot with NORMAL mode and automatic direction produces no line.
            if (mode == MaterialOutputMode.NORMAL && direction == null) {
                continue;
            }

            Component directionName = Component.translatable(direction == null
                    ? "gui.ae2_batchcraft.direction.auto"
                    : "gui.ae2_batchcraft.direction." + direction.getName());
            Component modeName = Component.translatable("gui.ae2_batchcraft.pattern.output_mode." + mode.name());
            // A converter slot gets its own line naming the input, without direction or mode.
            if (input != null && mode == MaterialOutputMode.FAKE_CRAFTING_CONVERTER) {
                lines.add(Component.translatable("tooltip.ae2_batchcraft.fake_crafting_converter_input.entry",
                                input.what().getDisplayName())
                        .withStyle(ChatFormatting.GRAY));
                continue;
            }
            // Empty slots are labelled by their 1-based position, so index 1 shows as slot 2.
            Component inputName = input == null
                    ? Component.translatable("gui.ae2_batchcraft.pattern.empty_input_slot", slot + 1)
                    : input.what().getDisplayName();
            lines.add(Component.translatable("tooltip.ae2_batchcraft.material_output_config.entry",
                            inputName, directionName, modeName)
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public @NonNull InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // In alternate use mode an encoded item is swapped for a blank one before the menu opens.
        // The menu opens only on the server, and the client returns a sided success.
        var stack = player.getItemInHand(hand);
        clearPattern(stack, player, hand);

        if (!level.isClientSide()) {
            MenuOpener.open(Pp2mpEncodingTermMenu.TYPE, player, MenuLocators.forHand(player, hand));
        }

        return new InteractionResultHolder<>(InteractionResult.sidedSuccess(level.isClientSide()), stack);
    }

    @Override
    public @NonNull InteractionResult onItemUseFirst(ItemStack stack, net.minecraft.world.item.context.UseOnContext context) {
        var player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }

        if (clearPattern(stack, player, context.getHand())) {
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
        }

        var node = GridHelper.getExposedNode(context.getLevel(), context.getClickedPos(), context.getClickedFace());
        if (node == null || !node.isActive()) {
            return InteractionResult.PASS;
        }

        // The client reports success without opening anything, and the server opens the menu with
        // a locator built from the use context.
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        MenuOpener.open(Pp2mpEncodingTermMenu.TYPE, player, MenuLocators.forItemUseContext(context));
        return InteractionResult.SUCCESS;
    }

    /**
     * A host that is already open writes its pending draft before a new host replaces it, so edits
     * in the old menu reach the stack.
     */
    @Override
    public @NonNull ItemMenuHost<?> getMenuHost(Player player, ItemMenuHostLocator locator, @Nullable BlockHitResult hitResult) {
        if (player.containerMenu instanceof AEBaseMenu menu
                && menu.getTarget() instanceof Pp2mpPatternMenuHost pp2mpPatternMenuHost) {
            pp2mpPatternMenuHost.saveDraft();
        }
        return new Pp2mpPatternMenuHost(this, player, locator, hitResult);
    }

    private boolean clearPattern(ItemStack stack, Player player, InteractionHand hand) {
        // Acts only in alternate use mode on an item that carries encoded data. The client returns
        // true without changing anything, so both sides report the same result. The server puts a
        // new blank item in the hand, which carries none of the old components, including the
        // draft.
        if (!InteractionUtil.isInAlternateUseMode(player) || !hasAePatternData(stack)) {
            return false;
        }
        if (MinecraftHelper.level(player).get().isClientSide()) {
            return true;
        }
        player.setItemInHand(hand, new ItemStack(ItemRegistry.PP2MP_PATTERN.get()));
        return true;
    }
}
