// Stand-in for Mojang's Brigadier (CommandDispatcher): a small working command dispatcher, written for this project.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Words are matched against the tree: a word equal to a literal child tries only that literal,
 * otherwise the argument children are tried in the order they were added. The first parse that
 * uses every word and ends on an executing node runs.
 */
public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /**
     * This returns the builder passed in, unlike Brigadier, whose register builds the tree and
     * returns a LiteralCommandNode.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // The input is split on whitespace only, so each argument is exactly one word, unlike
        // Brigadier, whose reader lets quoted and greedy string arguments span spaces.
        String[] words = input.trim().split("\\s+");
        LiteralArgumentBuilder<S> root = roots.get(words[0]);
        if (root == null || !root.getRequirement().test(source)) {
            throw new CommandSyntaxException("Unknown command: " + words[0]);
        }
        Map<String, Object> arguments = new HashMap<>();
        String[] error = {"Unknown command", "-1"};
        Command<S> command = parse(root, words, 1, source, arguments, error);
        if (command == null) {
            throw new CommandSyntaxException(error[0]);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(ArgumentBuilder<S, ?> node, String[] words, int index, S source,
            Map<String, Object> arguments, String[] error) {
        if (index == words.length) {
            if (node.getCommand() == null) {
                fail(error, index, "Incomplete command after '" + words[index - 1] + "'");
            }
            return node.getCommand();
        }
        List<ArgumentBuilder<S, ?>> candidates = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(words[index])) {
                candidates = List.of(child);
                break;
            }
            if (child instanceof RequiredArgumentBuilder) {
                candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            fail(error, index, "Unknown or extra argument '" + words[index] + "'");
        }
        for (ArgumentBuilder<S, ?> child : candidates) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            String name = null;
            if (child instanceof RequiredArgumentBuilder<?, ?> required) {
                name = required.getName();
                try {
                    arguments.put(name, required.getType().parse(words[index]));
                } catch (CommandSyntaxException e) {
                    fail(error, index, e.getMessage());
                    continue;
                }
            }
            Command<S> command = parse(child, words, index + 1, source, arguments, error);
            if (command != null) {
                return command;
            }
            if (name != null) {
                arguments.remove(name);
            }
        }
        return null;
    }

    /** Keeps the message of the failure that got furthest into the input. */
    private static void fail(String[] error, int index, String message) {
        if (index > Integer.parseInt(error[1])) {
            error[0] = message;
            error[1] = Integer.toString(index);
        }
    }
}
