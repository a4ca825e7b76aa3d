// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.coordinates.BlockPosArgument (plain replacement, not the game's code).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType ERROR_NOT_LOADED = new SimpleCommandExceptionType(new LiteralMessage("That position is not loaded"));

    public static BlockPosArgument m_118239_() { return new BlockPosArgument(); }

    /** getLoadedBlockPos: the position resolved against the source, which must be in a loaded chunk. */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
        // Only the loaded check is made; the game also throws an out-of-world error for positions
        // outside the level's height bounds.
        if (!context.getSource().m_81372_().m_46749_(pos)) throw ERROR_NOT_LOADED.create();
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        return WorldCoordinates.parseInt(reader);
    }
}
