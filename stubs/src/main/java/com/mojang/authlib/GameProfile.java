// Stand-in for Mojang authlib's GameProfile, written for this project from its calls: a player's identity, compared as is.
package com.mojang.authlib;

public final class GameProfile {
}
