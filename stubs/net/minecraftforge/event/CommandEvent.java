// Stand-in for Forge 47's net.minecraftforge.event.CommandEvent (plain replacement, not Forge's code).
package net.minecraftforge.event;

import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the FORGE bus after a command is parsed and before it runs; cancelling stops it. */
public class CommandEvent extends Event {
    private ParseResults<CommandSourceStack> parse;
    private Throwable exception;

    public CommandEvent(ParseResults<CommandSourceStack> parse) {
        this.parse = parse;
    }

    @Override
    public boolean isCancelable() { return true; }

    public ParseResults<CommandSourceStack> getParseResults() { return parse; }

    public void setParseResults(ParseResults<CommandSourceStack> parse) { this.parse = parse; }

    public Throwable getException() { return exception; }

    public void setException(Throwable exception) { this.exception = exception; }
}
