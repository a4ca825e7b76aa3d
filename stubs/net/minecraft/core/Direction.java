// Stand-in for Minecraft 1.20.1's net.minecraft.core.Direction (plain replacement, not the game's code).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN("down", 0, -1, 0, Axis.Y),
    UP("up", 0, 1, 0, Axis.Y),
    NORTH("north", 0, 0, -1, Axis.Z),
    SOUTH("south", 0, 0, 1, Axis.Z),
    WEST("west", -1, 0, 0, Axis.X),
    EAST("east", 1, 0, 0, Axis.X);

    private final String name;
    private final Vec3i normal;
    private final Axis axis;

    Direction(String name, int x, int y, int z, Axis axis) {
        this.name = name;
        this.normal = new Vec3i(x, y, z);
        this.axis = axis;
    }

    /** getOpposite */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH;
            case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    /** getNormal */
    public Vec3i m_122436_() { return normal; }
    public int m_122429_() { return normal.m_123341_(); }
    public int m_122430_() { return normal.m_123342_(); }
    public int m_122431_() { return normal.m_123343_(); }
    /** getAxis */
    public Axis m_122434_() { return axis; }
    /** getName */
    public String m_122433_() { return name; }
    @Override public String m_7912_() { return name; }

    /** toYRot: south 0, west 90, north 180, east 270. */
    public float m_122435_() {
        // UP and DOWN give 0 here, while the game gives them 270, from their horizontal index of
        // -1 masked with 3.
        return switch (this) { case SOUTH -> 0f; case WEST -> 90f; case NORTH -> 180f; case EAST -> 270f; default -> 0f; };
    }

    /** byName */
    public static Direction m_122402_(String name) {
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    /** getNearest(x, y, z): the direction whose normal has the largest dot product (NORTH for a zero vector). */
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.m_122429_() + y * d.m_122430_() + z * d.m_122431_();
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    @Override public String toString() { return name; }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");
        private final String name;
        Axis(String name) { this.name = name; }
        @Override public String m_7912_() { return name; }
        @Override public boolean test(Direction d) { return d != null && d.m_122434_() == this; }
        public boolean m_122479_() { return this != Y; }
        public boolean m_122478_() { return this == Y; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final List<Direction> faces;
        Plane(Direction... faces) { this.faces = List.of(faces); }
        @Override public boolean test(Direction d) { return faces.contains(d); }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
