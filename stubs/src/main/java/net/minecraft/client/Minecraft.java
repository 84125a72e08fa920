// Stand-in for Minecraft 1.21.1's Minecraft client (plain host: holds state, draws nothing), written for this project from its calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    public static final boolean ON_OSX = false;
    /** The scaled GUI size of a 1920x1080 window. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    /** The server end of this client's connection. */
    public ServerPlayer serverPlayer;
    /** What the player has been shown in chat and on the action bar, in order. */
    public final List<String> messages = new ArrayList<>();

    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Window window = new Window();
    private final RenderTarget mainRenderTarget = new RenderTarget(1920, 1080);

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public boolean hasSingleplayerServer() {
        return serverPlayer != null && serverPlayer.server.isSingleplayer();
    }

    public boolean isLocalServer() {
        return hasSingleplayerServer();
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public DeltaTracker getTimer() {
        return runNormally -> 1.0f;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public void show(Component message, boolean actionBar) {
        messages.add((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
