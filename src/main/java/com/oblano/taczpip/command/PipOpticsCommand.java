/*
 * Builds one chat command tree under two roots and runs each subcommand against the optic the
 * sender holds in the main hand. Most handlers follow the same path: they resolve the sending
 * player, then resolve a held gun with an optic or a bare optic, then read or edit the per-item
 * optics compound through ScopeHelper. They write that compound back, call syncItem so the changed
 * stack is pushed out, and report in chat. Per-item keys are Zoom_N, Offset_N, ZoomAll, OffsetAll,
 * ModelFov and an LPVO sub-compound, while LpvoConfig and PipRenderState hold values outside any
 * item. Config reload, the global FOV and the admin screen are gated by canChangeSharedSettings.
 */
package com.oblano.taczpip.command;

import com.oblano.taczpip.common.ScopeHelper;
import com.oblano.taczpip.config.LpvoConfig;
import com.oblano.taczpip.network.PacketOpenAdminGui;
import com.oblano.taczpip.render.PipRenderState;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.tacz.guns.api.item.IGun;

import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Handles executing commands like /pip zoom <value>, /pip lpvo, and /pip fov.
 */
public class PipOpticsCommand {

    /**
     * Event entry point: it takes the dispatcher from the registration event and hands it to
     * register, which adds both command roots.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Register the `/taczpip` and `/pip` commands
        register(event.getDispatcher());
    }

    /**
     * Register the same command tree under both /taczpip and /pip.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // 1. Register /taczpip
        dispatcher.register(buildCommand("taczpip"));

        // 2. Register /pip as an alternative
        dispatcher.register(buildCommand("pip"));
    }

    /**
     * Builds a fresh tree for the given root literal, which is why register can call it twice and
     * get two independent trees. Handlers receive already-parsed values. For example, "/pip zoom
     * 3.5" reaches smartZoom(3.5), "/pip zoom 2 3.5" reaches setStepZoom with step 2 and value
     * 3.5, and "/pip zoom set all 4" reaches setAllZoom(4). In the set, offset and add branches,
     * -1 is passed as the step index to mean "the active step". The add branch routes to the same
     * offset handlers as offset.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildCommand(String rootLiteral) {
        // The root accepts every source, so none of the subcommands are hidden by permission here.
        // The shared-setting handlers check permission themselves through canChangeSharedSettings
        // and reply with a failure message when it is refused.
        return Commands.literal(rootLiteral)
                // Allow execution by any player (and commands in general)
                .requires(source -> true)

                // /<root> gui
                .then(Commands.literal("gui")
                        .executes(ctx -> openGuiCommand(ctx.getSource())))

                // /<root> menu
                .then(Commands.literal("menu")
                        .executes(ctx -> openGuiCommand(ctx.getSource())))
                // /<root> zoom
                .then(Commands.literal("zoom")
                        // /zoom
                        .executes(ctx -> showInfo(ctx.getSource()))
                        // /zoom get
                        .then(Commands.literal("get")
                                .executes(ctx -> showInfo(ctx.getSource())))
                        // /zoom reset
                        .then(Commands.literal("reset")
                                .executes(ctx -> resetZoom(ctx.getSource())))
                        // /zoom <value>
                        .then(Commands.argument("value", FloatArgumentType.floatArg())
                                .executes(ctx -> smartZoom(ctx.getSource(),
                                        FloatArgumentType.getFloat(ctx, "value"))))
                        // /zoom <stepIndex> <value>
                        .then(Commands.argument("stepIndex", IntegerArgumentType.integer(0))
                                .then(Commands.argument("stepValue", FloatArgumentType.floatArg())
                                        .executes(ctx -> setStepZoom(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "stepIndex"),
                                                FloatArgumentType.getFloat(ctx, "stepValue")))))
                        // /zoom set
                        .then(Commands.literal("set")
                                .then(Commands.argument("setValue", FloatArgumentType.floatArg())
                                        .executes(ctx -> setStepZoom(ctx.getSource(), -1,
                                                FloatArgumentType.getFloat(ctx, "setValue"))))
                                .then(Commands.literal("all")
                                        .then(Commands.argument("allSetValue", FloatArgumentType.floatArg())
                                                .executes(ctx -> setAllZoom(ctx.getSource(),
                                                        FloatArgumentType.getFloat(ctx, "allSetValue")))))
                                .then(Commands.argument("setStepIndex", IntegerArgumentType.integer(0))
                                        .then(Commands.argument("stepSetValue", FloatArgumentType.floatArg())
                                                .executes(ctx -> setStepZoom(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "setStepIndex"),
                                                        FloatArgumentType.getFloat(ctx, "stepSetValue"))))))
                        // /zoom offset
                        .then(Commands.literal("offset")
                                .then(Commands.argument("offsetValue", FloatArgumentType.floatArg())
                                        .executes(ctx -> offsetStepZoom(ctx.getSource(), -1,
                                                FloatArgumentType.getFloat(ctx, "offsetValue"))))
                                .then(Commands.literal("all")
                                        .then(Commands.argument("allOffsetValue", FloatArgumentType.floatArg())
                                                .executes(ctx -> offsetAllZoom(ctx.getSource(),
                                                        FloatArgumentType.getFloat(ctx, "allOffsetValue")))))
                                .then(Commands.argument("offsetStepIndex", IntegerArgumentType.integer(0))
                                        .then(Commands.argument("stepOffsetValue", FloatArgumentType.floatArg())
                                                .executes(ctx -> offsetStepZoom(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "offsetStepIndex"),
                                                        FloatArgumentType.getFloat(ctx, "stepOffsetValue"))))))
                        // /zoom add
                        .then(Commands.literal("add")
                                .then(Commands.argument("addValue", FloatArgumentType.floatArg())
                                        .executes(ctx -> offsetStepZoom(ctx.getSource(), -1,
                                                FloatArgumentType.getFloat(ctx, "addValue"))))
                                .then(Commands.literal("all")
                                        .then(Commands.argument("allAddValue", FloatArgumentType.floatArg())
                                                .executes(ctx -> offsetAllZoom(ctx.getSource(),
                                                        FloatArgumentType.getFloat(ctx, "allAddValue")))))
                                .then(Commands.argument("addStepIndex", IntegerArgumentType.integer(0))
                                        .then(Commands.argument("stepAddValue", FloatArgumentType.floatArg())
                                                .executes(ctx -> offsetStepZoom(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "addStepIndex"),
                                                        FloatArgumentType.getFloat(ctx, "stepAddValue"))))))
                )
                // /scale - Custom calibration scale of the optic itself
                .then(Commands.literal("scale")
                        .executes(ctx -> showOpticScale(ctx.getSource()))
                        .then(Commands.argument("scaleFactor", FloatArgumentType.floatArg(0.1f, 10.0f))
                                .executes(ctx -> setOpticScale(ctx.getSource(),
                                        FloatArgumentType.getFloat(ctx, "scaleFactor")))))
                // /lpvo - Free variable optic mode settings
                .then(Commands.literal("lpvo")
                        .executes(ctx -> showLpvoInfo(ctx.getSource()))
                        .then(Commands.literal("info")
                                .executes(ctx -> showLpvoInfo(ctx.getSource())))
                        .then(Commands.literal("reload")
                                .executes(ctx -> reloadLpvoConfig(ctx.getSource())))
                        .then(Commands.literal("list")
                                .executes(ctx -> listLpvoScopes(ctx.getSource())))
                        .then(Commands.literal("disable")
                                .executes(ctx -> disableLpvo(ctx.getSource())))
                        // auto enable
                        .then(Commands.literal("enable")
                                .executes(ctx -> {
                                    // Bare "/pip lpvo enable" resolves the player and the held
                                    // optic first, so any failure is reported before ScopeHelper
                                    // is asked for an automatic range. It then enables LPVO with
                                    // that range and 3 clicks, the same default that toggleLpvo
                                    // uses.
                                    ServerPlayer player = getPlayer(ctx.getSource());
                                    if (player == null) return 0;
                                    ItemStack held = getHeldScopeStack(ctx.getSource(), player);
                                    if (held.isEmpty()) return 0;

                                    // Index 0 is used as the minimum and index 1 as the maximum,
                                    // so the returned array must hold at least two values.
                                    float[] autoRange = ScopeHelper.getAutoLpvoRange(held);
                                    return enableLpvo(ctx.getSource(), autoRange[0], autoRange[1], 3.0f);
                                })
                                .then(Commands.argument("min", FloatArgumentType.floatArg(0.5f, 20.0f))
                                        .then(Commands.argument("max", FloatArgumentType.floatArg(1.0f, 50.0f))
                                                .executes(ctx -> {
                                                    // The argument types bound min to 0.5–20 and max to
                                                    // 1–50. When the optional clicks argument is left
                                                    // out, 3 clicks are used; the clicks argument itself
                                                    // is bounded to 1–20.
                                                    float min = FloatArgumentType.getFloat(ctx, "min");
                                                    float max = FloatArgumentType.getFloat(ctx, "max");
                                                    return enableLpvo(ctx.getSource(), min, max, 3.0f);
                                                })
                                                .then(Commands.argument("clicks", FloatArgumentType.floatArg(1.0f, 20.0f))
                                                        .executes(ctx -> enableLpvo(ctx.getSource(),
                                                                FloatArgumentType.getFloat(ctx, "min"),
                                                                FloatArgumentType.getFloat(ctx, "max"),
                                                                FloatArgumentType.getFloat(ctx, "clicks")))))))
                        // toggle mode
                        .then(Commands.literal("toggle")
                                .executes(ctx -> toggleLpvo(ctx.getSource())))
                        .then(Commands.literal("step")
                                .executes(ctx -> showLpvoStep(ctx.getSource()))
                                .then(Commands.argument("stepVal", FloatArgumentType.floatArg(1.0f, 20.0f))
                                        .executes(ctx -> setLpvoStep(ctx.getSource(),
                                                FloatArgumentType.getFloat(ctx, "stepVal"))))))
                // /step - Alias to set LPVO step value quickly
                .then(Commands.literal("step")
                        .executes(ctx -> showLpvoStep(ctx.getSource()))
                        .then(Commands.argument("stepVal", FloatArgumentType.floatArg(0.1f, 20.0f))
                                .executes(ctx -> setLpvoStep(ctx.getSource(),
                                        FloatArgumentType.getFloat(ctx, "stepVal")))))
                // /fov & /dist - Custom target camera distance/FOV for the scope overlays
                .then(Commands.literal("fov")
                        .executes(ctx -> showScopeFov(ctx.getSource()))
                        .then(Commands.literal("reset")
                                .executes(ctx -> resetScopeFov(ctx.getSource())))
                        .then(Commands.argument("fovVal", FloatArgumentType.floatArg(15.0f, 65.0f))
                                .executes(ctx -> setScopeFov(ctx.getSource(),
                                        FloatArgumentType.getFloat(ctx, "fovVal")))))
                .then(Commands.literal("dist")
                        .executes(ctx -> showScopeFov(ctx.getSource()))
                        .then(Commands.literal("reset")
                                .executes(ctx -> resetScopeFov(ctx.getSource())))
                        .then(Commands.argument("fovVal", FloatArgumentType.floatArg(15.0f, 65.0f))
                                .executes(ctx -> setScopeFov(ctx.getSource(),
                                        FloatArgumentType.getFloat(ctx, "fovVal")))));
    }

    /**
     * Reads the optic calibration scale from PipRenderState rather than from the held item, so it
     * works whatever the sender is holding. It prints the scale with two decimals and a usage
     * hint.
     */
    private static int showOpticScale(CommandSourceStack source) {
        float scale = PipRenderState.getOpticScale();
        source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                "§6[TACZ-PiP] §7Текущий масштаб калибровки оптики (EFT Standard): §e%.2fx",
                scale)), false);
        source.sendSuccess(() -> Component.literal("§7Установить вручную: §b/pip scale <0.1-10.0> §7(по умолчанию: §a1.85§7)"), false);
        return 1;
    }

    /**
     * Stores the scale in PipRenderState without touching the held stack, so no syncItem call
     * follows. The 0.1–10.0 range is enforced by the argument type before this method runs.
     */
    private static int setOpticScale(CommandSourceStack source, float scale) {
        PipRenderState.setOpticScale(scale);
        source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                "§a[TACZ-PiP] Масштаб калибровки оптики успешно установлен на: §e%.2fx§a!",
                scale)), false);
        return 1;
    }

    /**
     * Returns the sender when it is a server player; otherwise it sends a failure message and
     * returns null. Every caller checks for null and returns 0 right away, so the message is the
     * only output for console or non-player sources.
     */
    private static ServerPlayer getPlayer(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return player;
        }
        source.sendFailure(Component.literal("§c[TACZ-PiP] Эту команду может вызывать только игрок с оружием или прицелом в руке."));
        return null;
    }

    /**
     * Resolves the main-hand stack that the zoom and LPVO commands edit, or returns
     * ItemStack.EMPTY after sending a reason. Callers test isEmpty() on the result, so an empty
     * hand and a rejected item look the same to them. The stack returned is the one in the
     * player's hand, so tag edits made on it apply to the inventory item.
     */
    private static ItemStack getHeldScopeStack(CommandSourceStack source, ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            source.sendFailure(Component.literal("§c[TACZ-PiP] Возьмите в главную руку оружие с прицелом или сам модуль прицела."));
            return ItemStack.EMPTY;
        }
        // A TACZ gun is accepted only when ScopeHelper reports an optic scope on it; guns whose
        // sight is not an optic are turned away with their own message.
        if (held.getItem() instanceof IGun) {
            // Also ensure it's actually an optic scope (not a collimator / ironsight)
            if (!ScopeHelper.isOpticScope(held)) {
                source.sendFailure(Component.literal("§c[TACZ-PiP] На удерживаемом оружии нет оптического прицела (или он коллиматорный/механический)."));
                return ItemStack.EMPTY;
            }
            return held;
        } else if (ScopeHelper.isOpticScope(held)) {
            return held;
        } else {
            source.sendFailure(Component.literal("§c[TACZ-PiP] Удерживаемый предмет не является оружием TACZ или оптическим прицелом."));
            return ItemStack.EMPTY;
        }
    }

    /**
     * /pip zoom - Show current scope zoom stats.
     */
    private static int showInfo(CommandSourceStack source) {
        // Prints the held optic's id, its step count, the active step and, for each step, the base
        // and effective zoom, followed by a help block.
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) return 0;

        ResourceLocation scopeId = ScopeHelper.getScopeId(held);
        float[] baseZooms = ScopeHelper.getBaseZooms(held);
        int rawIndex = ScopeHelper.getActiveZoomIndex(held);

        // The raw index is wrapped into range so it can be compared with loop indices. With 3
        // steps, raw 5 gives 2 and raw -1 gives 2. With no steps, floorMod is skipped because a
        // zero divisor would throw, and 0 is used instead.
        int activeIndex = baseZooms.length > 0 ? Math.floorMod(rawIndex, baseZooms.length) : 0;

        source.sendSuccess(() -> Component.literal("§6§m--------------------------------------------------"), false);
        source.sendSuccess(() -> Component.literal("§6✦ §eПараметры кратности прицела §6TACZ PiP:"), false);
        // A null scope id is shown with a fallback label instead of "null".
        source.sendSuccess(() -> Component.literal(String.format("§7Прицел: §b%s", scopeId != null ? scopeId : "Встроенный")), false);
        source.sendSuccess(() -> Component.literal(String.format("§7Предмет в руке: §f%s", held.getHoverName().getString())), false);
        source.sendSuccess(() -> Component.literal(String.format("§7Всего ступеней приближения: §e%d", baseZooms.length)), false);
        source.sendSuccess(() -> Component.literal(String.format("§7Активная ступень сейчас: §a[%d]", activeIndex)), false);
        source.sendSuccess(() -> Component.literal("§7Ступени:"), false);

        // The effective zoom comes from ScopeHelper, so the stored overrides are applied there.
        // The difference is printed only when it exceeds 0.001, which hides float noise. For
        // example, base 4.00 and effective 4.50 prints "+0.50x", while base 4.00 and effective
        // 4.0004 prints nothing.
        for (int i = 0; i < baseZooms.length; i++) {
            float base = baseZooms[i];
            float effective = ScopeHelper.getEffectiveZoomForIndex(held, i);
            float diff = effective - base;
            
            String activeMark = i == activeIndex ? " §e★ (активна)" : "";
            String diffStr = Math.abs(diff) > 0.001f ? String.format(Locale.US, " §7[см. §e%+.2fx§7]", diff) : "";
            // The loop counter is not effectively final, so it is copied into stepNum before the
            // message lambda captures it.
            final int stepNum = i;
            source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                    "  §e[%d] §7Базовая: §f%.2fx §7-> Итоговая: §a%.2fx%s%s",
                    stepNum, base, effective, diffStr, activeMark)), false);
        }

        source.sendSuccess(() -> Component.literal("§7Команды настройки:"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip zoom <число> §7- настроить кратность активной ступени (поддерживает отриц. числа)"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip zoom <ступень> <число> §7- настроить конкретную ступень"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip zoom set [ступень|all] <число> §7- установить точную кратность"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip zoom offset [ступень|all] <дельта> §7- применить смещение (+/-)"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip zoom reset §7- сбросить все кастомные настройки"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip scale <число> §7- настроить масштаб калибровки оптики (EFT: 1.85)"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip fov <число> §7- дистанция прицела до экрана (меньше = ближе к экрану, напр. 25-30)"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip step <число> §7- шаг зума колёсиком (напр. 1.5 - 2.5 для зума за 2-3 клика)"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip lpvo enable <мин> <макс> [шаг] §7- включить плавный зум колёсиком"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip lpvo disable §7- выключить режим LPVO для предмета"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip lpvo info §7- информация о загонном режиме прицела"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip lpvo reload §7- перезагрузить конфиг tacz_pip_lpvo.json"), false);
        source.sendSuccess(() -> Component.literal("  §b/pip lpvo list §7- список загонных прицелов из конфига"), false);
        source.sendSuccess(() -> Component.literal("§6§m--------------------------------------------------"), false);
        return 1;
    }

    /**
     * /pip zoom <value> - smartly set or apply offset depending on the sign.
     */
    private static int smartZoom(CommandSourceStack source, float value) {
        // Negative values become an offset on the active step and all others become an absolute
        // value. So "/pip zoom -0.5" stores Offset_N = -0.5, while "/pip zoom 6" and "/pip zoom 0"
        // both store Zoom_N.
        if (value < 0) {
            return offsetStepZoom(source, -1, value);
        } else {
            return setStepZoom(source, -1, value);
        }
    }

    /**
     * Set absolute zoom value for either active step or specified step index.
     */
    private static int setStepZoom(CommandSourceStack source, int stepIndex, float value) {
        // Stores an absolute zoom for one step and reports it against that step's base zoom.
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) return 0;

        float[] baseZooms = ScopeHelper.getBaseZooms(held);

        // -1 is the sentinel from the command tree that means "use the step the item currently has
        // active".
        int targetStep = stepIndex;
        if (targetStep < 0) {
            targetStep = ScopeHelper.getActiveZoomIndex(held);
        }

        // Explicit indices wrap too: with 3 steps, index 7 targets step 1. When the item reports
        // no steps, the index is stored as given.
        if (baseZooms.length > 0) {
            targetStep = Math.floorMod(targetStep, baseZooms.length);
        }

        CompoundTag pipTag = ScopeHelper.getOrCreatePipOpticsTag(held);
        // The same step's Offset_ key is dropped, so after this call the step holds only the new
        // absolute value. Zoom_N and Offset_N use the wrapped index in their names.
        pipTag.putFloat("Zoom_" + targetStep, value);
        pipTag.remove("Offset_" + targetStep);
        // The edited compound is written back through ScopeHelper before syncing, so the sync
        // carries the new values.
        ScopeHelper.setPipOpticsTag(held, pipTag);

        syncItem(player);

        final int finalStep = targetStep;
        // This fallback only feeds the chat message. When the step lies beyond the base array, a
        // base of 4.0 is assumed. For example, value 6 on base 4 reports an offset of +2.00x.
        float base = baseZooms.length > finalStep ? baseZooms[finalStep] : 4.0f;
        float offset = value - base;
        source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                "§a[TACZ-PiP] Ступень [%d]: кратность установлена на §e%.2fx §7(база: §f%.2fx§7, смещение: §e%+.2fx§7)",
                finalStep, value, base, offset)), false);
        return 1;
    }

    /**
     * Set zoom level for ALL steps at once.
     */
    private static int setAllZoom(CommandSourceStack source, float value) {
        // Writes ZoomAll and removes OffsetAll. It then removes the per-step Zoom_ and Offset_
        // keys for indices 0 up to the base-step count minus one. Keys with higher indices, if any
        // were stored, are left in the tag.
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) return 0;

        CompoundTag pipTag = ScopeHelper.getOrCreatePipOpticsTag(held);
        pipTag.putFloat("ZoomAll", value);
        pipTag.remove("OffsetAll");

        float[] baseZooms = ScopeHelper.getBaseZooms(held);
        for (int i = 0; i < baseZooms.length; i++) {
            pipTag.remove("Zoom_" + i);
            pipTag.remove("Offset_" + i);
        }

        ScopeHelper.setPipOpticsTag(held, pipTag);
        syncItem(player);

        source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                "§a[TACZ-PiP] Для ВСЕХ ступеней прицела установлена кратность: §e%.2fx", value)), false);
        return 1;
    }

    /**
     * Apply relative additive zoom offset to active step or specified step index.
     */
    private static int offsetStepZoom(CommandSourceStack source, int stepIndex, float delta) {
        // Stores a per-step offset and leaves any Zoom_ value for that step in place. The offset
        // replaces the previous one instead of adding to it: offsetting by 0.5 twice leaves
        // Offset_N at 0.5, not 1.0.
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) return 0;

        float[] baseZooms = ScopeHelper.getBaseZooms(held);

        int targetStep = stepIndex;
        // Resolution of the target step matches setStepZoom: -1 means the active step, and the
        // result is wrapped with floorMod when base steps exist.
        if (targetStep < 0) {
            targetStep = ScopeHelper.getActiveZoomIndex(held);
        }

        if (baseZooms.length > 0) {
            targetStep = Math.floorMod(targetStep, baseZooms.length);
        }

        CompoundTag pipTag = ScopeHelper.getOrCreatePipOpticsTag(held);
        pipTag.putFloat("Offset_" + targetStep, delta);
        ScopeHelper.setPipOpticsTag(held, pipTag);

        syncItem(player);

        final int finalStep = targetStep;
        // The effective zoom is read after the tag is written back, so the message shows the value
        // with the new offset included.
        float effective = ScopeHelper.getEffectiveZoomForIndex(held, finalStep);
        source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                "§a[TACZ-PiP] Ступень [%d]: применено смещение §e%+.2fx §7-> итоговая кратность: §a%.2fx",
                finalStep, delta, effective)), false);
        return 1;
    }

    /**
     * Apply global relative additive zoom offset to ALL steps.
     */
    private static int offsetAllZoom(CommandSourceStack source, float delta) {
        // Sets a single offset for every step and removes the per-step Offset_ keys for the known
        // steps. Zoom_ and ZoomAll entries are kept.
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) return 0;

        CompoundTag pipTag = ScopeHelper.getOrCreatePipOpticsTag(held);
        pipTag.putFloat("OffsetAll", delta);

        float[] baseZooms = ScopeHelper.getBaseZooms(held);
        for (int i = 0; i < baseZooms.length; i++) {
            pipTag.remove("Offset_" + i);
        }

        ScopeHelper.setPipOpticsTag(held, pipTag);
        syncItem(player);

        source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                "§a[TACZ-PiP] Для ВСЕХ ступеней прицела применено общее смещение: §e%+.2fx", delta)), false);
        return 1;
    }

    /**
     * Clears custom active scope configs.
     */
    private static int resetZoom(CommandSourceStack source) {
        // Clearing the whole optics tag is delegated to ScopeHelper.clearPipOpticsTag, and the
        // player is synced after the clear.
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) return 0;

        ScopeHelper.clearPipOpticsTag(held);
        syncItem(player);

        source.sendSuccess(() -> Component.literal("§e[TACZ-PiP] Все кастомные настройки кратности для удерживаемого прицела сброшены к заводским!"), false);
        return 1;
    }

    /**
     * /pip lpvo - Show info about the currently active scope LPVO status.
     */
    private static int showLpvoInfo(CommandSourceStack source) {
        // Reads the held optic's LPVO flag, range and clicks. When LPVO is off, it shows the
        // automatic range instead, which is the one that bare "/pip lpvo enable" would apply.
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) return 0;

        boolean isLpvo = ScopeHelper.isLpvo(held);
        float min = ScopeHelper.getLpvoMinZoom(held);
        float max = ScopeHelper.getLpvoMaxZoom(held);
        float clicks = ScopeHelper.getLpvoClicks(held);

        source.sendSuccess(() -> Component.literal("§6§m--------------------------------------------------"), false);
        source.sendSuccess(() -> Component.literal("§6✦ §eСтатус загонного прицела (LPVO):"), false);

        if (isLpvo) {
            // Clicks are stored as a float but printed after an int cast, so 2.5 clicks shows as
            // 2.
            source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                    "  §7Режим LPVO: §aВКЛЮЧЕН §7[§e%.1fx §7- §e%.1fx§7] §7(полный зум за §b%d щелчка§7)",
                    min, max, (int)clicks)), false);
            source.sendSuccess(() -> Component.literal("  §7Управление: §fкрутите колёсико мыши в режиме прицеливания (ADS)"), false);
            source.sendSuccess(() -> Component.literal("  §7Выключить: §b/pip lpvo disable"), false);
        } else {
            float[] auto = ScopeHelper.getAutoLpvoRange(held);
            source.sendSuccess(() -> Component.literal("  §7Режим LPVO: §cВЫКЛЮЧЕН §7(используется дискретное ступенчатое переключение)"), false);
            source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                    "  §7Включить: §b/pip lpvo enable §7(автоматически выставит §e[%.1fx - %.1fx]§7)",
                    auto[0], auto[1])), false);
        }
        source.sendSuccess(() -> Component.literal("§6§m--------------------------------------------------"), false);
        return 1;
    }

    /**
     * /pip lpvo toggle - Smartly toggles LPVO
     */
    private static int toggleLpvo(CommandSourceStack source) {
        // Disables LPVO when it is already on. Otherwise it enables LPVO with the automatic range
        // and 3 clicks, matching bare "/pip lpvo enable".
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) return 0;

        if (ScopeHelper.isLpvo(held)) {
            return disableLpvo(source);
        } else {
            float[] autoRange = ScopeHelper.getAutoLpvoRange(held);
            return enableLpvo(source, autoRange[0], autoRange[1], 3.0f);
        }
    }

    /**
     * /pip lpvo enable [min max [clicks]]
     */
    private static int enableLpvo(CommandSourceStack source, float min, float max, float clicks) {
        // Writes Enabled, Min, Max and Clicks into the LPVO sub-compound and sets Current to min,
        // so a newly enabled optic starts at its lowest zoom. Other keys already in the
        // sub-compound are kept.
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) return 0;

        CompoundTag pipTag = ScopeHelper.getOrCreatePipOpticsTag(held);
        // The type check also treats an LPVO entry that is not a compound as absent, so a fresh
        // compound is used in that case.
        CompoundTag lpvoTag = pipTag.contains("LPVO", Tag.TAG_COMPOUND) ? pipTag.getCompound("LPVO") : new CompoundTag();

        lpvoTag.putBoolean("Enabled", true);
        lpvoTag.putFloat("Min", min);
        lpvoTag.putFloat("Max", max);
        lpvoTag.putFloat("Clicks", clicks);
        // Also reset current position to minimum when turning on
        lpvoTag.putFloat("Current", min);

        // The sub-compound is put back into the optics tag so that a newly created one becomes
        // part of it before the write-back.
        pipTag.put("LPVO", lpvoTag);
        ScopeHelper.setPipOpticsTag(held, pipTag);
        syncItem(player);

        source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                "§a[TACZ-PiP] Режим LPVO включен! Диапазон между 1 и 2 шагом: §e[%.1fx - %.1fx]§a (полный зум за §b%d щелчка§a).",
                min, max, (int)clicks)), false);
        source.sendSuccess(() -> Component.literal("§7При прицеливании (ADS) крутите колёсико мыши для равномерного плавного зума."), false);

        return 1;
    }

    /**
     * /pip lpvo disable
     */
    private static int disableLpvo(CommandSourceStack source) {
        // Only flips Enabled to false. Min, Max, Clicks and Current stay in the sub-compound, and
        // a later enable overwrites them.
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) return 0;

        CompoundTag pipTag = ScopeHelper.getOrCreatePipOpticsTag(held);
        CompoundTag lpvoTag = pipTag.contains("LPVO", Tag.TAG_COMPOUND) ? pipTag.getCompound("LPVO") : new CompoundTag();

        lpvoTag.putBoolean("Enabled", false);
        pipTag.put("LPVO", lpvoTag);
        ScopeHelper.setPipOpticsTag(held, pipTag);
        syncItem(player);

        source.sendSuccess(() -> Component.literal("§e[TACZ-PiP] Режим LPVO отключен для данного прицела. Возвращено ступенчатое переключение."), false);
        return 1;
    }

    /**
     * /pip lpvo reload - Reloads the config file from the disk immediately
     */
    private static int reloadLpvoConfig(CommandSourceStack source) {
        // Refuses senders without shared-setting rights. Otherwise it reloads LpvoConfig and
        // counts the scopes after the load, so the reported number reflects the file just read.
        if (!canChangeSharedSettings(source)) {
            source.sendFailure(Component.translatable("message.tacz_pip.admin_only"));
            return 0;
        }
        LpvoConfig.load();
        int count = LpvoConfig.getScopes().size();
        source.sendSuccess(() -> Component.literal(String.format("§a[TACZ-PiP] Конфигурация tacz_pip_lpvo.json успешно перезагружена! Загружено прицелов: §e%d§a.", count)), false);
        return 1;
    }

    /**
     * /pip lpvo list - Lists all pre-configured LPVO scopes in the mod config file
     */
    private static int listLpvoScopes(CommandSourceStack source) {
        // Prints every scope entry from LpvoConfig with its min, max and step. No permission or
        // held item is required. The lines come out in the iteration order of the map that
        // LpvoConfig returns.
        Map<String, LpvoConfig.ScopeSetting> map = LpvoConfig.getScopes();

        source.sendSuccess(() -> Component.literal("§6§m--------------------------------------------------"), false);
        source.sendSuccess(() -> Component.literal("§6✦ §eЗарегистрированные в конфиге загонные прицелы (LPVO):"), false);
        
        for (Map.Entry<String, LpvoConfig.ScopeSetting> entry : map.entrySet()) {
            LpvoConfig.ScopeSetting s = entry.getValue();
            source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                    "  §b%s §7-> §a[%.2fx - %.2fx] §7(шаг: §e%.2fx§7)",
                    entry.getKey(), s.min, s.max, s.step)), false);
        }
        source.sendSuccess(() -> Component.literal("§7Добавить прицелы можно в файле §econfig/tacz_pip_lpvo.json§7."), false);
        source.sendSuccess(() -> Component.literal("§6§m--------------------------------------------------"), false);
        return 1;
    }

    /**
     * Show scope FOV/Distance settings (Local and Global).
     */
    private static int showScopeFov(CommandSourceStack source) {
        // Unlike most handlers here, it needs neither a player nor an optic: console sources see
        // only the global value. Priority runs from a ModelFov stored on the held item, to a
        // global value above 10, to the default label. After "/pip fov reset" stores 0, the global
        // branch is skipped and the default label is shown.
        float globalFov = LpvoConfig.getScopeModelFov();
        ServerPlayer player = source.getEntity() instanceof ServerPlayer sp ? sp : null;
        Float localFov = null;
        if (player != null) {
            ItemStack held = player.getMainHandItem();
            CompoundTag pipTag = ScopeHelper.getPipOpticsTag(held);
            // The float type check makes a ModelFov stored under another tag type count as absent.
            // A null tag, for example from a stack with no optics data, is handled the same way.
            if (pipTag != null && pipTag.contains("ModelFov", Tag.TAG_FLOAT)) {
                localFov = pipTag.getFloat("ModelFov");
            }
        }

        // localFov is reassigned above, so a final copy is needed for the lambda.
        final Float currentLocalFov = localFov;
        source.sendSuccess(() -> Component.literal("§6§m--------------------------------------------------"), false);
        if (currentLocalFov != null) {
            source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                    "§6✦ §eДистанция удерживаемого прицела (кастомная): §a%.1f°", currentLocalFov)), false);
        } else if (globalFov > 10.0f) {
            source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                    "§6✦ §eГлобальная дистанция всех прицелов: §a%.1f°", globalFov)), false);
        } else {
            source.sendSuccess(() -> Component.literal("§6✦ §eДистанция прицела: §aЗаводская по умолчанию (из TACZ)"), false);
        }

        source.sendSuccess(() -> Component.literal("§7  • Чем §bМЕНЬШЕ §7значение (напр. §e25°-28°§7) — тем прицел §aБЛИЖЕ §7к экрану и крупнее линза."), false);
        source.sendSuccess(() -> Component.literal("  • Чем §bБОЛЬШЕ §7значение (напр. §e38°-45°§7) — тем прицел §cДАЛЬШЕ §7от экрана."), false);
        source.sendSuccess(() -> Component.literal("§7Установить дистанцию для предмета в руке: §b/pip fov <15.0-60.0>"), false);
        source.sendSuccess(() -> Component.literal("§7Сбросить к заводским значениям TACZ: §b/pip fov reset"), false);
        source.sendSuccess(() -> Component.literal("§6§m--------------------------------------------------"), false);
        return 1;
    }

    /**
     * Set the ModelFov for the held optic scope, or globally if no optic scope is held.
     */
    private static int setScopeFov(CommandSourceStack source, float fov) {
        // When the sender holds an optic, the value goes onto that item and no permission is
        // needed. In every other case, including console senders and players holding something
        // else, the value becomes the global one and requires shared-setting rights. The 15–65
        // range comes from the argument type.
        ServerPlayer player = source.getEntity() instanceof ServerPlayer sp ? sp : null;
        if (player != null) {
            ItemStack held = player.getMainHandItem();
            if (ScopeHelper.isOpticScope(held)) {
                CompoundTag pipTag = ScopeHelper.getOrCreatePipOpticsTag(held);
                pipTag.putFloat("ModelFov", fov);
                ScopeHelper.setPipOpticsTag(held, pipTag);
                syncItem(player);

                // The label is for the message only: below 30 is "close", 30 to 35 inclusive is
                // "medium" and above 35 is "far". For example, 32 gives "medium" and 35.5 gives
                // "far".
                String closeness = fov < 30.0f ? "очень близко к экрану" : (fov <= 35.0f ? "средняя дистанция" : "отдалено от экрана");
                source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                        "§a[TACZ-PiP] Дистанция удерживаемого прицела установлена на §e%.1f° §7(%s)!", fov, closeness)), false);
                return 1;
            }
        }

        // Fallback: the global value is shared by all players
        if (!canChangeSharedSettings(source)) {
            source.sendFailure(Component.translatable("message.tacz_pip.admin_only"));
            return 0;
        }
        LpvoConfig.setScopeModelFov(fov);
        source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                "§a[TACZ-PiP] Глобальная дистанция всех прицелов установлена на §e%.1f°§a!", fov)), false);
        return 1;
    }

    /**
     * Reset scope FOV to default vanilla TACZ settings.
     */
    private static int resetScopeFov(CommandSourceStack source) {
        // Clear global value, which is shared by all players. Others may reset only a held optic.
        if (canChangeSharedSettings(source)) {
            // Senders with shared-setting rights clear the global value to 0, which showScopeFov
            // treats as the default. Anyone else must hold an optic, and for them only the item
            // value is cleared. An operator holding an optic therefore resets both.
            LpvoConfig.setScopeModelFov(0.0f);
        } else if (!(source.getEntity() instanceof ServerPlayer sp && ScopeHelper.isOpticScope(sp.getMainHandItem()))) {
            source.sendFailure(Component.translatable("message.tacz_pip.admin_only"));
            return 0;
        }

        // The sp binding from the condition above is out of scope here, so the sender is resolved
        // again.
        ServerPlayer player = source.getEntity() instanceof ServerPlayer sp ? sp : null;
        if (player != null) {
            ItemStack held = player.getMainHandItem();
            if (ScopeHelper.isOpticScope(held)) {
                CompoundTag pipTag = ScopeHelper.getPipOpticsTag(held);
                // The item is written back and synced only when it actually carried a ModelFov
                // key. The success message is sent either way.
                if (pipTag != null && pipTag.contains("ModelFov")) {
                    pipTag.remove("ModelFov");
                    ScopeHelper.setPipOpticsTag(held, pipTag);
                    syncItem(player);
                }
            }
        }

        source.sendSuccess(() -> Component.literal("§a[TACZ-PiP] Дистанция прицела сброшена к заводским значениям TACZ по умолчанию!"), false);
        return 1;
    }

    /**
     * /pip step - Show current scope speed settings.
     */
    private static int showLpvoStep(CommandSourceStack source) {
        // Shows clicks and the zoom range from ScopeHelper even when LPVO is disabled on the held
        // optic.
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) return 0;

        float clicks = ScopeHelper.getLpvoClicks(held);
        float min = ScopeHelper.getLpvoMinZoom(held);
        float max = ScopeHelper.getLpvoMaxZoom(held);

        source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                "§6[TACZ-PiP] §7Скорость скролла прицела: полный диапазон [%.1fx - %.1fx] за §b%d щелчка§7",
                min, max, (int)clicks)), false);
        source.sendSuccess(() -> Component.literal("§7Изменить: §b/pip step <число_щелчков> §7(рекомендуется §e2 - 4§7)"), false);
        return 1;
    }

    /**
     * /pip step <value> - configure scroll speed in total number of clicks
     */
    private static int setLpvoStep(CommandSourceStack source, float clicks) {
        // Changes only Clicks and does not enable LPVO. When no LPVO compound exists, a new one is
        // created holding only Clicks. "/pip step" accepts 0.1–20 while "/pip lpvo step" accepts
        // 1–20. Because of the int cast in the message, 0.5 clicks is printed as 0.
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) return 0;

        CompoundTag pipTag = ScopeHelper.getOrCreatePipOpticsTag(held);
        CompoundTag lpvoTag = pipTag.contains("LPVO", Tag.TAG_COMPOUND) ? pipTag.getCompound("LPVO") : new CompoundTag();

        // Configure total clicks of the held scope
        lpvoTag.putFloat("Clicks", clicks);
        pipTag.put("LPVO", lpvoTag);
        ScopeHelper.setPipOpticsTag(held, pipTag);

        syncItem(player);

        // Min and max are read after the write-back, so the message shows what ScopeHelper now
        // reports for the item.
        float min = ScopeHelper.getLpvoMinZoom(held);
        float max = ScopeHelper.getLpvoMaxZoom(held);
        source.sendSuccess(() -> Component.literal(String.format(Locale.US,
                "§a[TACZ-PiP] Скорость скролла настроена! Полный диапазон [%.1fx - %.1fx] проходится за §b%d щелчка§a.",
                min, max, (int)clicks)), false);
        return 1;
    }

    /**
     * /pip gui - Opens the administration GUI.
     */
    private static int openGuiCommand(CommandSourceStack source) {
        // Checks run in order: a player sender, then permission, then a held optic, and only then
        // is a packet sent to that player alone to open the admin screen. Failing any check
        // returns 0 before the packet is sent.
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        // Check if player has admin perms OR owns the singleplayer world (LAN guests do not)
        if (!canChangeSharedSettings(source)) {
            source.sendFailure(Component.translatable("message.tacz_pip.admin_only"));
            return 0;
        }

        // Require a held gun with an optic scope, or a scope itself
        ItemStack held = getHeldScopeStack(source, player);
        if (held.isEmpty()) {
            return 0;
        }

        // Send S2C packet to open the config screen
        PacketDistributor.sendToPlayer(player, new PacketOpenAdminGui());
        return 1;
    }

    /** The console, operators and the owner of a singleplayer world may change what all players share. */
    private static boolean canChangeSharedSettings(CommandSourceStack source) {
        // Permission level 2 or above passes. So does the player who owns a singleplayer world.
        // Because && binds tighter than ||, the pattern variable player is used only in the
        // right-hand test.
        return source.hasPermission(2) || source.getEntity() instanceof ServerPlayer player
                && player.server.isSingleplayerOwner(player.getGameProfile());
    }

    /**
     * Marks the inventory as changed and broadcasts changes on the open container menu, so the
     * edited stack's data is sent to the client. The null check skips the broadcast when no menu
     * is set.
     */
    private static void syncItem(ServerPlayer player) {
        player.getInventory().setChanged();
        if (player.containerMenu != null) {
            player.containerMenu.broadcastChanges();
        }
    }
}
