/*
 * Two-page settings screen that edits common config values in place through +/- buttons and an
 * ON/OFF toggle. Each row's buttons capture the value read when the widgets were built. So every
 * click writes a clamped new value and then rebuilds all widgets, which rereads the config and
 * refreshes both labels and captured values. The page button flips pages the same way. Closing
 * saves the config and returns to the parent screen, while the Raid Editor button switches to a
 * separate editor screen.
 */
package com.example.customraids.client;

import com.example.customraids.config.CustomRaidConfig;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class GeneralConfigScreen extends Screen {

    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 350;

    private final Screen parent;
    /**
     * 0 shows core raid settings and 1 shows boss bar, spawn and visibility settings;
     * refreshWidgets and render both read it.
     */
    private int page = 0;

    public GeneralConfigScreen(Screen parent) {
        super(Component.literal("Minecolonies CustomRaids - General Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        refreshWidgets();
    }

    private void refreshWidgets() {
        // Clearing first is required because this runs again after every click; without it the old
        // buttons, holding stale captured values, would stay stacked under the new ones.
        this.clearWidgets();

        // The panel is centered. Content starts 12 px in, so 408-px rows end exactly at the
        // panel's right edge (12 + 408 = 420), and rows start below the 26-px title strip.
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        int x = panelX + 12;
        int y = panelY + 34;

        this.addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(x + 336, panelY + PANEL_HEIGHT - 28, 72, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Raid Editor"),
                b -> this.minecraft.setScreen(new RaidConfigScreen()))
                .bounds(x + 236, panelY + PANEL_HEIGHT - 28, 94, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal(page == 0 ? "Page 1/2" : "Page 2/2"), b -> {
            // Cycles 0 -> 1 -> 0; the rebuild also relabels this button.
            page = (page + 1) % 2;
            refreshWidgets();
        }).bounds(x + 140, panelY + PANEL_HEIGHT - 28, 90, 20).build());

        if (page == 0) {
            addBooleanRow(x, y, "Enable Custom Raids", CustomRaidConfig.ENABLE_CUSTOM_RAIDS.get(),
                    v -> CustomRaidConfig.ENABLE_CUSTOM_RAIDS.set(v));
            // Rows are 20 px tall with a 4-px gap between them.
            y += 24;
            // Arguments after the current value are minus step, plus step, lower bound and upper
            // bound. Example: chance 5 with -10 clamps to 1, and 995 with +10 clamps to 1000.
            addIntRow(x, y, "Raid Chance (1/X)", CustomRaidConfig.RAID_CHANCE.get(), -10, 10, 1, 1000,
                    v -> CustomRaidConfig.RAID_CHANCE.set(v));
            y += 24;
            addIntRow(x, y, "Cooldown (sec)", CustomRaidConfig.RAID_COOLDOWN_SECONDS.get(), -30, 30, 0, 36000,
                    v -> CustomRaidConfig.RAID_COOLDOWN_SECONDS.set(v));
            y += 24;
            addIntRow(x, y, "Min Entities", CustomRaidConfig.MIN_ENTITIES_PER_RAID.get(), -1, 1, 1, 10,
                    v -> CustomRaidConfig.MIN_ENTITIES_PER_RAID.set(v));
            y += 24;
            addIntRow(x, y, "Max Entities", CustomRaidConfig.MAX_ENTITIES_PER_RAID.get(), -1, 1, 1, 10,
                    v -> CustomRaidConfig.MAX_ENTITIES_PER_RAID.set(v));
            y += 24;
            addDoubleRow(x, y, "Difficulty Mult", CustomRaidConfig.RAID_DIFFICULTY_MULTIPLIER.get(), -0.1, 0.1, 0.5, 5.0,
                    v -> CustomRaidConfig.RAID_DIFFICULTY_MULTIPLIER.set(v));
        } else {
            addIntRow(x, y, "Boss Bar Radius", CustomRaidConfig.RAID_BOSS_BAR_RADIUS_BLOCKS.get(), -16, 16, 16, 1024,
                    v -> CustomRaidConfig.RAID_BOSS_BAR_RADIUS_BLOCKS.set(v));
            y += 24;
            addIntRow(x, y, "Boss Bar Duration (sec)", CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.get(), -30, 30, 60, 7200,
                    v -> CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.set(v));
            y += 24;
            addIntRow(x, y, "Guidance Interval (ticks)", CustomRaidConfig.RAID_GUIDANCE_INTERVAL_TICKS.get(), -5, 5, 5, 200,
                    v -> CustomRaidConfig.RAID_GUIDANCE_INTERVAL_TICKS.set(v));
            y += 24;
            addIntRow(x, y, "Spawn Search Radius", CustomRaidConfig.RAID_SPAWN_SEARCH_RADIUS_BLOCKS.get(), -8, 8, 16, 512,
                    v -> CustomRaidConfig.RAID_SPAWN_SEARCH_RADIUS_BLOCKS.set(v));
            y += 24;
            addIntRow(x, y, "Spawn Offset Radius", CustomRaidConfig.RAID_SPAWN_OFFSET_RADIUS_BLOCKS.get(), -4, 4, 4, 256,
                    v -> CustomRaidConfig.RAID_SPAWN_OFFSET_RADIUS_BLOCKS.set(v));
            y += 24;
            addIntRow(x, y, "Visibility Fallback", CustomRaidConfig.RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS.get(), -16, 16, 16, 1024,
                    v -> CustomRaidConfig.RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS.set(v));
            y += 24;
            addIntRow(x, y, "Visibility Margin", CustomRaidConfig.RAID_VISIBILITY_MARGIN_BLOCKS.get(), -4, 4, 0, 256,
                    v -> CustomRaidConfig.RAID_VISIBILITY_MARGIN_BLOCKS.set(v));
        }
    }

    /**
     * The button writes the negation of the value captured at build time, so the rebuild after it
     * is what lets the next click toggle back.
     */
    private void addBooleanRow(int x, int y, String label, boolean current, Consumer<Boolean> setter) {
        this.addRenderableWidget(Button.builder(Component.literal(label + ": " + (current ? "ON" : "OFF")),
                b -> {
                    setter.accept(!current);
                    refreshWidgets();
                }).bounds(x, y, 408, 20).build());
    }

    /**
     * Each step is added to the captured value and clamped into [min, max] before the setter runs,
     * so a value already at a bound stays there, e.g. cooldown 0 minus 30 stays 0.
     */
    private void addIntRow(int x, int y, String label, int current, int minusStep, int plusStep, int min, int max, IntConsumer setter) {
        this.addRenderableWidget(Button.builder(Component.literal("-"), b -> {
            setter.accept(Mth.clamp(current + minusStep, min, max));
            refreshWidgets();
        }).bounds(x, y, 20, 20).build());

        // Label-only button with an empty action; it shows the value read at build time.
        this.addRenderableWidget(Button.builder(Component.literal(label + ": " + current), b -> {
        }).bounds(x + 24, y, 360, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("+"), b -> {
            setter.accept(Mth.clamp(current + plusStep, min, max));
            refreshWidgets();
        }).bounds(x + 388, y, 20, 20).build());
    }

    private void addDoubleRow(int x, int y, String label, double current, double minusStep, double plusStep,
                              double min, double max, Consumer<Double> setter) {
        this.addRenderableWidget(Button.builder(Component.literal("-"), b -> {
            double next = Mth.clamp(current + minusStep, min, max);
            // Rounding to one decimal removes floating-point drift, e.g. 1.0 + 0.1 gives
            // 1.1000000000000001, which times 10 rounds to 11 and is stored as 1.1.
            setter.accept(Math.round(next * 10.0) / 10.0);
            refreshWidgets();
        }).bounds(x, y, 20, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal(label + ": " + String.format(Locale.ROOT, "%.1f", current)), b -> {
        }).bounds(x + 24, y, 360, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("+"), b -> {
            double next = Mth.clamp(current + plusStep, min, max);
            setter.accept(Math.round(next * 10.0) / 10.0);
            refreshWidgets();
        }).bounds(x + 388, y, 20, 20).build());
    }

    @Override
    public void onClose() {
        // Saves before leaving so changes made through the setters are written out; the null check
        // skips navigation when the screen has no client reference.
        CustomRaidConfig.save();
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        }
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Keep world visible behind the editor panel.
        this.renderTransparentBackground(guiGraphics);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);

        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;

        // The panel fill comes first, then the title strip across the top 26 px; both are drawn
        // before super.render so the widgets appear over them.
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xCC0A0A0A);
        guiGraphics.fill(panelX + 1, panelY + 1, panelX + PANEL_WIDTH - 1, panelY + 26, 0xCC202C3A);

        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Text is drawn after super.render so it sits on top of the panel and widgets.
        guiGraphics.drawString(this.font, "Minecolonies CustomRaids - General Settings", panelX + 10, panelY + 9, 0xFFF6D58B, false);
        guiGraphics.drawString(this.font, page == 0 ? "Core behavior" : "Boss bar, spawn and visibility", panelX + 10, panelY + PANEL_HEIGHT - 30, 0xFFB8C7D9, false);
    }
}
