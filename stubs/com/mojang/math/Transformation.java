// Stand-in for Mojang's com.mojang.math.Transformation: only the members this mod calls.
package com.mojang.math;

import net.minecraft.core.Direction;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class Transformation {
    private final Matrix4f matrix;

    public Transformation(Matrix4f matrix) {
        this.matrix = new Matrix4f(matrix);
    }

    public static Transformation identity() {
        return new Transformation(new Matrix4f());
    }

    /** The matrix product this * other. */
    public Transformation compose(Transformation other) {
        return new Transformation(new Matrix4f(matrix).mul(other.matrix));
    }

    /** The direction nearest to the side's normal turned by this matrix. */
    public Direction rotateTransform(Direction side) {
        var v = matrix.transformDirection(new Vector3f(side.getStepX(), side.getStepY(), side.getStepZ()));
        Direction best = side;
        float bestDot = Float.NEGATIVE_INFINITY;
        for (Direction d : Direction.values()) {
            float dot = v.x * d.getStepX() + v.y * d.getStepY() + v.z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public boolean isIdentity() {
        return matrix.equals(new Matrix4f());
    }
}
