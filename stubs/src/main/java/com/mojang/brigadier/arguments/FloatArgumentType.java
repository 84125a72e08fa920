// Stand-in for Mojang's Brigadier (FloatArgumentType): a small working command dispatcher, written for this project.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg() {
        return floatArg(-Float.MAX_VALUE, Float.MAX_VALUE);
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(String word) throws CommandSyntaxException {
        // Takes the whole word as a String, whereas Brigadier's parse reads from a StringReader;
        // the error messages also differ from Brigadier's built-in ones.
        if (!word.matches("-?(\\d+\\.?\\d*|\\.\\d+)")) {
            throw new CommandSyntaxException("Expected a number, found '" + word + "'");
        }
        float value = Float.parseFloat(word);
        if (value < minimum) {
            throw new CommandSyntaxException("Number " + value + " is below the minimum " + minimum);
        }
        if (value > maximum) {
            throw new CommandSyntaxException("Number " + value + " is above the maximum " + maximum);
        }
        return value;
    }
}
