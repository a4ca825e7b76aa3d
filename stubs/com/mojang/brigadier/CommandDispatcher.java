// Stand-in for Mojang brigadier's com.mojang.brigadier.CommandDispatcher (plain replacement, not the library's code).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    // Texts as the game shows them for these two built-in errors.
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType TRAILING_DATA = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(source));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        int cursor = original.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(context.getSource())) continue;
            CommandContextBuilder<S> ctx = context.copy();
            StringReader reader = new StringReader(original);
            try {
                // A RuntimeException from a child's parse escapes here; brigadier wraps it as a
                // CommandSyntaxException and records it with this child's error.
                child.parse(reader, ctx);
                if (reader.canRead() && reader.peek() != ' ') throw TRAILING_DATA.createWithContext(reader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ctx.withCommand(child.getCommand()).withNode(child);
            ParseResults<S> result;
            // Child redirects are ignored here, while brigadier forwards to the redirect target
            // and then needs only one more character to go on.
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, ctx);
            } else {
                result = new ParseResults<>(ctx, reader, Map.of());
            }
            if (best == null || better(result, best)) best = result;
        }
        if (best != null) return best;
        StringReader stopped = new StringReader(original);
        stopped.setCursor(cursor);
        return new ParseResults<>(context, stopped, errors);
    }

    /**
     * Brigadier's ordering stops after the two checks and keeps the earlier candidate on a tie;
     * this stub's cursor comparison instead lets a candidate that read further replace it.
     */
    private static boolean better(ParseResults<?> a, ParseResults<?> b) {
        if (a.getReader().canRead() != b.getReader().canRead()) return !a.getReader().canRead();
        if (a.getExceptions().isEmpty() != b.getExceptions().isEmpty()) return a.getExceptions().isEmpty();
        return a.getReader().getCursor() > b.getReader().getCursor();
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(StringReader input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            if (parse.getContext().getNodes().isEmpty()) throw UNKNOWN_COMMAND.createWithContext(reader);
            throw UNKNOWN_ARGUMENT.createWithContext(reader);
        }
        if (parse.getContext().getCommand() == null) throw UNKNOWN_COMMAND.createWithContext(reader);
        return parse.getContext().getCommand().run(parse.getContext().build(reader.getString()));
    }
}
