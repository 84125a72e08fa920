// Stand-in for Minecraft 1.21.1's MinecraftServer, written for this project from its calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    public final List<ServerPlayer> players = new ArrayList<>();
    private final boolean singleplayer;

    public MinecraftServer(boolean singleplayer) {
        this.singleplayer = singleplayer;
    }

    public boolean isSingleplayer() {
        return singleplayer;
    }

    /** The first player to join a singleplayer world owns it; later ones are LAN guests. */
    public boolean isSingleplayerOwner(GameProfile profile) {
        return singleplayer && !players.isEmpty() && players.get(0).getGameProfile() == profile;
    }
}
