// Stand-in for Minecraft's net.minecraft.world.entity.Entity: a position in a level and a box around it.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Entity {
    private final Level level;
    private final float width, height;
    private double x, y, z;
    private boolean removed;
    private boolean shiftKeyDown;
    /** Degrees: yaw 0 faces south, 90 west, 180 north, 270 east; pitch above 0 looks down. */
    private float yRot, xRot;
    /** Whether blocks may not be placed where this entity stands. */
    public boolean blocksBuilding;

    /**
     * Minecraft's constructor takes an EntityType that supplies the size; here width and height
     * are passed in directly.
     */
    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    private final UUID uuid = UUID.randomUUID();

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        // Only a flag here; Minecraft's discard also takes the entity out of its level.
        removed = true;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The horizontal direction nearest to the yaw. */
    public Direction getDirection() {
        var byQuarter = new Direction[] { Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST };
        return byQuarter[Math.floorMod(Math.round(yRot / 90f), 4)];
    }
}
