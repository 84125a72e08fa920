// Stand-in for Mojang's Brigadier (CommandSyntaxException): a small working command dispatcher, written for this project.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
