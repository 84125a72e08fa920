/*
 * Lets a player tune the picture-in-picture optic settings of the held scope and save them either
 * for every scope with the same attachment id or onto the held item alone. The constructor seeds
 * six working fields from ClientScopeHelper, init builds five sliders whose callbacks write those
 * fields, and the save buttons read the fields, send a packet to the server and apply the same
 * change locally. Reset clears the item's settings, reloads the fields from the item and rebuilds
 * the widgets so the sliders jump to the new values. The panel geometry is computed identically in
 * init and render, so the two must change together.
 */
package com.oblano.taczpip.client.gui;

import com.oblano.taczpip.client.ClientScopeHelper;
import com.oblano.taczpip.common.ScopeHelper;
import com.oblano.taczpip.config.LpvoConfig;
import com.oblano.taczpip.network.PacketAdminSaveScope;
import com.oblano.taczpip.network.PacketApplyGunNbt;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class RealScopesAdminScreen extends Screen {
    private final ItemStack heldItem;
    /**
     * May be null: the scope-id save then returns without doing anything, and the header shows a
     * fallback name instead of an id.
     */
    private final ResourceLocation scopeId;

    /**
     * Working values shared by the sliders, which write them, and by the save methods, which read
     * them. They outlive a widget rebuild, so rebuilt sliders start from these values rather than
     * from the item.
     */
    private float currentModelFov;
    private float currentOpticScale;
    private float currentMinZoom;
    private float currentMaxZoom;
    private float currentClicks;
    /**
     * Has no slider; only the constructor and a reset change it. It is OR-ed into the saved LPVO
     * flag.
     */
    private boolean currentLpvo;

    public RealScopesAdminScreen(ItemStack heldItem, ResourceLocation scopeId) {
        super(Component.translatable("gui.tacz_pip.admin_title"));
        this.heldItem = heldItem;
        this.scopeId = scopeId;

        this.currentModelFov = ClientScopeHelper.getOpticModelFov(heldItem);
        this.currentOpticScale = ClientScopeHelper.getOpticScale(heldItem);
        this.currentMinZoom = ClientScopeHelper.getLpvoMinZoom(heldItem);
        this.currentMaxZoom = ClientScopeHelper.getLpvoMaxZoom(heldItem);
        this.currentClicks = ClientScopeHelper.getLpvoClicks(heldItem);
        this.currentLpvo = ClientScopeHelper.isLpvo(heldItem);
    }

    @Override
    protected void init() {
        super.init();
        // Must match the panel size in render, or the widgets drift off the drawn panel.
        int panelW = 340;
        int panelH = 240;
        int startX = (this.width - panelW) / 2;
        int startY = (this.height - panelH) / 2;

        int sliderW = 300;
        int sliderH = 20;
        int itemX = startX + 20;
        // Rows sit 24 px apart. With the offsets below, the five sliders start at 42, 66, 90, 114
        // and 138 px into the panel, the first button row at 166 and the second at 188, so the
        // last button ends at 208, inside the 240 px panel.
        int itemY = startY + 42;

        // Eye relief is 15 to 60 degrees in 0.5 steps. The lambda stores the snapped value that
        // the slider reports.
        this.addRenderableWidget(new RealScopesSlider(itemX, itemY, sliderW, sliderH,
                Component.translatable("gui.tacz_pip.slider.eye_relief"), Component.literal("°"), 15.0, 60.0, currentModelFov, 0.5, val -> currentModelFov = val.floatValue()));
        itemY += 24;

        this.addRenderableWidget(new RealScopesSlider(itemX, itemY, sliderW, sliderH,
                Component.translatable("gui.tacz_pip.slider.optic_scale"), Component.literal("x"), 0.5, 3.5, currentOpticScale, 0.05, val -> currentOpticScale = val.floatValue()));
        itemY += 24;

        this.addRenderableWidget(new RealScopesSlider(itemX, itemY, sliderW, sliderH,
                Component.translatable("gui.tacz_pip.slider.min_zoom"), Component.literal("x"), 1.0, 10.0, currentMinZoom, 0.25, val -> {
                    currentMinZoom = val.floatValue();
                    if (currentMinZoom > currentMaxZoom) {
                        currentMaxZoom = currentMinZoom;
                    }
                }));
        itemY += 24;

        this.addRenderableWidget(new RealScopesSlider(itemX, itemY, sliderW, sliderH,
                Component.translatable("gui.tacz_pip.slider.max_zoom"), Component.literal("x"), 1.0, 25.0, currentMaxZoom, 0.5, val -> {
                    // Mirrors the min slider: lowering max below min pulls min down to the same
                    // value.
                    currentMaxZoom = val.floatValue();
                    if (currentMaxZoom < currentMinZoom) {
                        currentMinZoom = currentMaxZoom;
                    }
                }));
        itemY += 24;

        // A step of 1.0 makes the slider report whole click counts only, from 1 to 10.
        this.addRenderableWidget(new RealScopesSlider(itemX, itemY, sliderW, sliderH,
                Component.translatable("gui.tacz_pip.slider.clicks"), Component.empty(), 1.0, 10.0, currentClicks, 1.0, val -> currentClicks = val.floatValue()));
        itemY += 28;

        int btnW = 145;
        int btnH = 20;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.tacz_pip.btn.save_scope_id"), b -> saveForScopeId())
                .bounds(itemX, itemY, btnW, btnH).build());

        // The right column starts 155 px in, so 145 + 10 + 145 spans the same 300 px as a slider.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.tacz_pip.btn.save_held"), b -> saveToHeldItem())
                .bounds(itemX + 155, itemY, btnW, btnH).build());

        itemY += 22;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.tacz_pip.btn.reset"), b -> resetDefaults())
                .bounds(itemX, itemY, btnW, btnH).build());

        this.addRenderableWidget(Button.builder(Component.translatable("gui.tacz_pip.btn.close"), b -> onClose())
                .bounds(itemX + 155, itemY, btnW, btnH).build());
    }

    private void saveForScopeId() {
        if (this.scopeId == null) return;
        String idStr = this.scopeId.toString();
        // Zoom gained per click, with a 0.5 floor. Example: min 1, max 6, 3 clicks gives 5 / 3 ≈
        // 1.67. With min equal to max it gives 0 and is raised to 0.5. Clicks below 1 count as 1.
        float step = Math.max(0.5f, (currentMaxZoom - currentMinZoom) / Math.max(1.0f, currentClicks));
        // Any real zoom range marks the scope as LPVO even if it was not one before.
        boolean lpvo = currentMinZoom < currentMaxZoom || currentLpvo;

        PacketDistributor.sendToServer(new PacketAdminSaveScope(idStr, currentMinZoom, currentMaxZoom, step, currentModelFov, currentOpticScale, currentClicks, lpvo));

        // When the game hosts an integrated server, the setting is also written to LpvoConfig in
        // this process, so it takes effect without waiting on the packet.
        if (Minecraft.getInstance().isLocalServer()) {
            LpvoConfig.ScopeSetting s = new LpvoConfig.ScopeSetting(currentMinZoom, currentMaxZoom, step, currentModelFov, currentOpticScale, currentClicks, lpvo);
            LpvoConfig.setScopeSetting(idStr, s);
        }
        if (this.minecraft != null && this.minecraft.player != null) {
            // Passing true shows the message above the hotbar instead of in chat.
            this.minecraft.player.displayClientMessage(Component.translatable("gui.tacz_pip.saved_scope_success", idStr), true);
        }
    }

    private void saveToHeldItem() {
        if (heldItem == null || heldItem.isEmpty()) return;
        // Starts from the item's existing PipOptics compound, and below from its existing LPVO
        // sub-tag, so keys this screen does not edit, such as Zoom_ or Offset_ entries, are kept.
        CompoundTag pipTag = ScopeHelper.getOrCreatePipOpticsTag(heldItem);
        pipTag.putFloat("ModelFov", currentModelFov);
        pipTag.putFloat("OpticScale", currentOpticScale);

        CompoundTag lpvoTag = pipTag.contains("LPVO") ? pipTag.getCompound("LPVO") : new CompoundTag();
        lpvoTag.putBoolean("Enabled", currentMinZoom < currentMaxZoom || currentLpvo);
        lpvoTag.putFloat("Min", currentMinZoom);
        lpvoTag.putFloat("Max", currentMaxZoom);
        lpvoTag.putFloat("Clicks", currentClicks);
        // Same formula as the scope-id save. ScopeHelper.getLpvoStep ignores stored steps of 0.8
        // or less, so a step at the 0.5 floor is passed over there in favour of the config or
        // default step.
        float step = Math.max(0.5f, (currentMaxZoom - currentMinZoom) / Math.max(1.0f, currentClicks));
        lpvoTag.putFloat("Step", step);
        pipTag.put("LPVO", lpvoTag);

        PacketDistributor.sendToServer(new PacketApplyGunNbt(pipTag));
        // The server gets the tag through the packet, and this call applies it to the client's
        // stack at once.
        ScopeHelper.setPipOpticsTag(heldItem, pipTag);
        if (this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.displayClientMessage(Component.translatable("gui.tacz_pip.saved_held_success"), true);
        }
    }

    private void resetDefaults() {
        if (heldItem != null && !heldItem.isEmpty()) {
            // Only an item that is present is cleared, on the server through an empty compound and
            // locally through clearPipOpticsTag.
            PacketDistributor.sendToServer(new PacketApplyGunNbt(new CompoundTag()));
            ScopeHelper.clearPipOpticsTag(heldItem);
        }
        // The fields go back to what the cleared item resolves to, so the rebuilt sliders and a
        // later save start from there.
        this.currentModelFov = ClientScopeHelper.getOpticModelFov(heldItem);
        this.currentOpticScale = ClientScopeHelper.getOpticScale(heldItem);
        this.currentMinZoom = ClientScopeHelper.getLpvoMinZoom(heldItem);
        this.currentMaxZoom = ClientScopeHelper.getLpvoMaxZoom(heldItem);
        this.currentClicks = ClientScopeHelper.getLpvoClicks(heldItem);
        this.currentLpvo = ClientScopeHelper.isLpvo(heldItem);
        rebuildWidgets();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderBackground(graphics, mouseX, mouseY, partialTicks);
        int panelW = 340;
        int panelH = 240;
        int startX = (this.width - panelW) / 2;
        int startY = (this.height - panelH) / 2;

        // Colours are ARGB. The body uses alpha D0, so it is partly see-through, and the four 1 px
        // strips after it draw the border.
        graphics.fill(startX, startY, startX + panelW, startY + panelH, 0xD0101018);
        graphics.fill(startX, startY, startX + panelW, startY + 1, 0xFF4A4E69);
        graphics.fill(startX, startY + panelH - 1, startX + panelW, startY + panelH, 0xFF4A4E69);
        graphics.fill(startX, startY + 1, startX + 1, startY + panelH, 0xFF4A4E69);
        graphics.fill(startX + panelW - 1, startY, startX + panelW, startY + panelH, 0xFF4A4E69);

        graphics.drawCenteredString(this.font, this.title, this.width / 2, startY + 10, 0xFFA000);
        // The section signs are formatting codes: the brackets are grey and the id is aqua.
        String scopeName = this.scopeId != null ? this.scopeId.toString() : "Standard Optic";
        graphics.drawCenteredString(this.font, Component.literal("§7[ §b" + scopeName + " §7]"), this.width / 2, startY + 24, 0xCCCCCC);

        // Draws the widgets last, on top of the panel.
        super.render(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The background is drawn at the top of render, under the panel. super.render calls this
        // again, and drawing it there would cover the panel and the titles.
    }

    @Override
    public boolean isPauseScreen() {
        // In single player the game keeps running while this screen is open.
        return false;
    }

    /**
     * Slider that maps its 0–1 position to a value range snapped to a step, labels itself as
     * "prefix: value suffix" and hands every new value to a callback.
     */
    private static class RealScopesSlider extends AbstractSliderButton {
        private final Component prefix;
        private final Component suffix;
        private final double minVal;
        private final double maxVal;
        private final double stepVal;
        private final Consumer<Double> onValChange;

        public RealScopesSlider(int x, int y, int width, int height, Component prefix, Component suffix, double minVal, double maxVal, double currentVal, double stepVal, Consumer<Double> onValChange) {
            // Converts the starting value to the 0–1 position the base class stores. Example: 37.5
            // in the range 15–60 gives 22.5 / 45 = 0.5.
            super(x, y, width, height, CommonComponents.EMPTY, (currentVal - minVal) / (maxVal - minVal));
            this.prefix = prefix;
            this.suffix = suffix;
            this.minVal = minVal;
            this.maxVal = maxVal;
            this.stepVal = stepVal;
            this.onValChange = onValChange;
            this.updateMessage();
        }

        public double getValue() {
            // Maps the position back to the range and rounds to the nearest step. Example:
            // position 0.51 on 15–60 gives 37.95, and 37.95 / 0.5 = 75.9 rounds to 76, so the
            // value is 38.0. A step of 0 or less skips the rounding.
            double v = minVal + this.value * (maxVal - minVal);
            if (stepVal > 0) {
                v = Math.round(v / stepVal) * stepVal;
            }
            return v;
        }

        @Override
        protected void updateMessage() {
            // Locale.US keeps the decimal point a period whatever the player's locale, e.g. "Eye
            // relief: 38.00°".
            this.setMessage(Component.empty().append(prefix).append(String.format(Locale.US, ": %.2f", getValue())).append(suffix));
        }

        @Override
        protected void applyValue() {
            // Passes on the snapped value, not the raw position, so the screen's fields only ever
            // hold step multiples.
            if (this.onValChange != null) {
                this.onValChange.accept(getValue());
            }
        }
    }
}
