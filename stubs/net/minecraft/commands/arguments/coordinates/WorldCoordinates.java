// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.coordinates.WorldCoordinates (plain replacement, not the game's code).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Three coordinates, each absolute or relative ("~", "~2") to the source's position. */
public class WorldCoordinates implements Coordinates {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    private static final SimpleCommandExceptionType EXPECTED_INT = new SimpleCommandExceptionType(new LiteralMessage("Expected integer"));

    private final double[] values;
    private final boolean[] relative;

    public WorldCoordinates(double[] values, boolean[] relative) {
        this.values = values;
        this.relative = relative;
    }

    /** Reads block coordinates: absolute ones must be whole numbers, relative ones may have a fraction. */
    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw INCOMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            if (!reader.canRead()) {
                reader.setCursor(start);
                throw INCOMPLETE.createWithContext(reader);
            }
            relative[i] = reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
                values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            } else {
                // A '^' gives "Expected integer" here, where the game reports mixed world and
                // local coordinates, and its block position argument reads all-'^' input as local
                // coordinates, which this stub never does.
                if (reader.peek() == '^') throw EXPECTED_INT.createWithContext(reader);
                values[i] = reader.readInt();
            }
        }
        return new WorldCoordinates(values, relative);
    }

    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 base = source.m_81371_();
        return new Vec3(values[0] + (relative[0] ? base.f_82479_ : 0), values[1] + (relative[1] ? base.f_82480_ : 0),
                values[2] + (relative[2] ? base.f_82481_ : 0));
    }
}
