// Stand-in for Brigadier's CommandDispatcher: a tree of literal and argument nodes, a line parsed token by token
// (literals exact, argument children tried in the order registered, backtracking when a path fails), and the
// completions of a line's last token.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);
    private String error;
    private int errorDepth;

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs the line and returns the command's result, or throws the syntax error of the deepest failed token. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Splitting on spaces makes each argument exactly one word, whereas Brigadier reads
        // arguments with a StringReader, so its quoted and greedy strings can hold spaces.
        String[] tokens = tokenize(input);
        error = "Unknown command: " + input.trim();
        errorDepth = -1;
        CommandContext<S> context = walk(root, tokens, 0, source, new LinkedHashMap<>());
        if (context == null) {
            throw new CommandSyntaxException(error);
        }
        return context.getCommand().run(context);
    }

    private CommandContext<S> walk(CommandNode<S> node, String[] tokens, int index, S source, Map<String, Object> args) {
        if (index == tokens.length) {
            if (node.getCommand() != null) {
                return new CommandContext<>(source, args, node.getCommand());
            }
            fail(index, "Incomplete command");
            return null;
        }
        // Every child that accepts the token is tried here, literals and arguments alike, in
        // registration order. Brigadier instead tries only the matching literal when one exists,
        // and falls back to the argument children otherwise.
        for (CommandNode<S> child : node.getChildren()) {
            Map<String, Object> next = accept(child, tokens[index], source, args, index);
            if (next != null) {
                CommandContext<S> context = walk(child, tokens, index + 1, source, next);
                if (context != null) {
                    return context;
                }
            }
        }
        fail(index, "Unknown command or argument: " + tokens[index]);
        return null;
    }

    /** The arguments with the token taken by the child, or null when the child does not take it. */
    private Map<String, Object> accept(CommandNode<S> child, String token, S source, Map<String, Object> args, int index) {
        if (!child.canUse(source)) {
            return null;
        }
        if (child.isLiteral()) {
            return child.getName().equals(token) ? args : null;
        }
        try {
            Map<String, Object> next = new LinkedHashMap<>(args);
            next.put(child.getName(), child.getType().parse(token));
            return next;
        } catch (CommandSyntaxException ex) {
            fail(index, ex.getMessage());
            return null;
        }
    }

    private void fail(int depth, String message) {
        if (depth > errorDepth) {
            errorDepth = depth;
            error = message;
        }
    }

    /** The completions of the input's last token (empty after a trailing space). */
    public List<String> getCompletionSuggestions(String input, S source) {
        // Gives a plain list at once, whereas Brigadier's method takes parse results and returns a
        // future of Suggestions.
        int cut = input.lastIndexOf(' ');
        String[] tokens = cut < 0 ? new String[0] : tokenize(input.substring(0, cut));
        Set<String> found = new LinkedHashSet<>();
        collect(root, tokens, 0, source, new LinkedHashMap<>(), input.substring(cut + 1), found);
        return new ArrayList<>(found);
    }

    private void collect(CommandNode<S> node, String[] tokens, int index, S source, Map<String, Object> args,
                         String last, Set<String> found) {
        for (CommandNode<S> child : node.getChildren()) {
            if (index < tokens.length) {
                Map<String, Object> next = accept(child, tokens[index], source, args, index);
                if (next != null) {
                    collect(child, tokens, index + 1, source, next, last, found);
                }
            } else if (child.canUse(source) && child.isLiteral() && child.getName().startsWith(last)) {
                found.add(child.getName());
            } else if (child.canUse(source) && child.getSuggestions() != null) {
                try {
                    found.addAll(child.getSuggestions().getSuggestions(new CommandContext<>(source, args, null),
                            new SuggestionsBuilder(last)).join().getList());
                } catch (CommandSyntaxException ignored) {
                    // no completions from this argument
                }
            }
        }
    }

    private static String[] tokenize(String input) {
        String trimmed = input.trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split(" +");
    }
}
