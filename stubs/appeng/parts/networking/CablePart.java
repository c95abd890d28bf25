// Stand-in for AE2's appeng.parts.networking.CablePart: only the members this mod calls and overrides.
package appeng.parts.networking;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

import appeng.api.networking.GridHelper;
import appeng.api.parts.IPartCollisionHelper;
import appeng.api.util.AECableType;
import appeng.api.util.AEColor;
import appeng.items.parts.ColoredPartItem;
import appeng.parts.AEBasePart;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Sits in the centre slot of a part host. Connections are the sides towards neighbours exposing a grid node. */
public class CablePart extends AEBasePart {
    private final Set<Direction> connections = EnumSet.noneOf(Direction.class);

    public CablePart(ColoredPartItem<?> partItem) {
        super(partItem);
        getMainNode().setGridColor(partItem.getColor());
    }

    public AEColor getCableColor() {
        return ((ColoredPartItem<?>) getPartItem()).getColor();
    }

    public AECableType getCableConnectionType() {
        // This is always COVERED in this stub, while AE2's base cable reports GLASS and only its
        // subclasses return other types.
        return AECableType.COVERED;
    }

    public boolean changeColor(AEColor newColor, Player who) {
        // This never recolours the cable in this stub, while AE2 replaces it with the cable of the
        // new colour.
        return false;
    }

    public void updateConnections() {
        connections.clear();
        var level = getLevel();
        if (level == null || getHost() == null) {
            return;
        }
        var pos = getBlockEntity().getBlockPos();
        for (var dir : Direction.values()) {
            if (getHost().getPart(dir) == null
                    && GridHelper.getExposedNode(level, pos.relative(dir), dir.getOpposite()) != null) {
                connections.add(dir);
            }
        }
    }

    @Override
    public void getBoxes(IPartCollisionHelper bch) {
        getBoxes(bch, dir -> true);
    }

    public void getBoxes(IPartCollisionHelper bch, Predicate<@Nullable Direction> filterConnections) {
        updateConnections();
        addNonDenseBoxes(bch, filterConnections, 6.0, 10.0);
    }

    /** Adds the centre box (null direction) and one arm per accepted connection, all within min..max across. */
    protected void addNonDenseBoxes(IPartCollisionHelper bch, Predicate<@Nullable Direction> filter,
            double min, double max) {
        if (filter.test(null)) {
            bch.addBox(min, min, min, max, max, max);
        }
        for (var dir : connections) {
            if (!filter.test(dir)) {
                continue;
            }
            double[] lo = { min, min, min };
            double[] hi = { max, max, max };
            int axis = switch (dir) {
                case WEST, EAST -> 0;
                case DOWN, UP -> 1;
                case NORTH, SOUTH -> 2;
            };
            if (dir == Direction.EAST || dir == Direction.UP || dir == Direction.SOUTH) {
                lo[axis] = max;
                hi[axis] = 16;
            } else {
                lo[axis] = 0;
                hi[axis] = min;
            }
            bch.addBox(lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]);
        }
    }
}
