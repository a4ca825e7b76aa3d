// Stand-in for Minecraft 1.20.1's net.minecraft.commands.Commands (plain replacement, not the game's code).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;

public class Commands {
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Holds the host's own commands; the server posts RegisterCommandsEvent with this dispatcher. */
    public Commands() {
        // Only this reload command is registered, while the game's constructor registers every
        // vanilla command and replies with a translated message rather than this literal text.
        dispatcher.register(m_82127_("reload").requires(s -> s.m_6761_(2)).executes(ctx -> {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Reloading!"), true);
            ctx.getSource().getServer().reloadData();
            return 1;
        }));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** A leading '/' is dropped. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        return performCommand(dispatcher.parse(text, source), text);
    }

    /** Posts CommandEvent (cancelled → not run), then executes; errors go to the source. */
    public int performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            CommandEvent event = new CommandEvent(parse);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.getException() != null) throw event.getException();
                return 0;
            }
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int at = Math.min(e.getInput().length(), e.getCursor());
                // The game builds the same context but styles the remainder and the translated
                // marker and makes it clickable; here it is one plain line.
                source.m_81352_(Component.m_237113_((at > 10 ? "..." : "") + e.getInput().substring(Math.max(0, at - 10), at)
                        + e.getInput().substring(at) + "<--[HERE]"));
            }
        } catch (Throwable e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            e.printStackTrace();
        }
        return 0;
    }
}
