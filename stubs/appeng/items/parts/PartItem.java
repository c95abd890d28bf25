// Stand-in for AE2's appeng.items.parts.PartItem: only the members this mod calls.
package appeng.items.parts;

import java.util.function.Function;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.parts.PartHelper;
import appeng.parts.networking.CablePart;
import appeng.util.SettingsFrom;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class PartItem<T extends IPart> extends Item implements IPartItem<T> {
    private final Class<T> partClass;
    private final Function<IPartItem<T>, T> factory;

    public PartItem(Item.Properties properties, Class<T> partClass, Function<IPartItem<T>, T> factory) {
        super(properties);
        this.partClass = partClass;
        this.factory = factory;
    }

    @Override
    public Class<T> getPartClass() {
        return partClass;
    }

    @Override
    public T createPart() {
        return factory.apply(this);
    }

    /**
     * Places the part on the clicked face of a part host, or else in the block next to the clicked face
     * (creating a part host there). Cables go to the centre slot.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        var level = context.getLevel();
        var player = context.getPlayer();
        var stack = context.getItemInHand();
        var face = context.getClickedFace();
        boolean cable = CablePart.class.isAssignableFrom(partClass);

        var pos = context.getClickedPos();
        Direction side = cable ? null : face;
        IPartHost host = PartHelper.getPartHost(level, pos);
        if (host == null || !host.canAddPart(stack, side)) {
            pos = pos.relative(face);
            side = cable ? null : face.getOpposite();
            host = PartHelper.getPartHost(level, pos);
            if (host == null && !level.isClientSide()) {
                host = PartHelper.getOrPlacePartHost(level, pos, false, player);
            }
        }
        if (level.isClientSide()) {
            return InteractionResult.sidedSuccess(true);
        }
        if (host == null || !host.canAddPart(stack, side)) {
            return InteractionResult.FAIL;
        }
        var part = host.addPart(this, side, player);
        if (part == null) {
            host.cleanup();
            return InteractionResult.FAIL;
        }
        part.importSettings(SettingsFrom.DISMANTLE_ITEM, stack.getComponents(), player);
        if (player == null || !player.isCreative()) {
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
