// Stand-in for Mojang's Brigadier (IntegerArgumentType): a small working command dispatcher, written for this project.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;

    private IntegerArgumentType(int minimum) {
        this.minimum = minimum;
    }

    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        // Allows at most nine digits, so 1000000000 and above fail here, though Brigadier accepts
        // values up to Integer.MAX_VALUE.
        if (!word.matches("-?\\d{1,9}")) {
            throw new CommandSyntaxException("Expected a whole number, found '" + word + "'");
        }
        int value = Integer.parseInt(word);
        if (value < minimum) {
            throw new CommandSyntaxException("Whole number " + value + " is below the minimum " + minimum);
        }
        return value;
    }
}
