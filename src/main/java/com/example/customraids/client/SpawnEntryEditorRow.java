/*
 * Builds and drives the widgets for one spawn entry of a raid type: a mob id field with inline
 * autocomplete, apply, min/max count buttons and remove. Count buttons edit the given entry object
 * in place and then notify through onCountsChanged. Applying resolves the typed text to a
 * suggestion and passes it to onApplyEntity, while removal is left entirely to onRemove.
 * buildWidgets must run before the field-dependent methods do anything, since it creates the mob
 * field, and the caller adds the returned widgets to a screen.
 */
package com.example.customraids.client;

import com.example.customraids.config.DynamicRaidTypeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public final class SpawnEntryEditorRow {
    /**
     * Heights cover each layout's widgets plus spacing: the narrow layout stacks to y + 106 (last
     * button at y + 86, 20 tall), the wide one to y + 44 (Remove at y + 24).
     */
    public static final int ROW_HEIGHT_NARROW = 116;
    public static final int ROW_HEIGHT_WIDE = 48;

    private final int index;
    /**
     * Queried on every keystroke and commit, so the list may differ between calls; its order
     * decides which match wins.
     */
    private final Supplier<List<String>> entitySuggestions;
    private final Consumer<String> onApplyEntity;
    private final Runnable onCountsChanged;
    private final Runnable onRemove;

    private EditBox mobField;
    private Button applyButton;
    private Button removeButton;

    private SpawnEntryEditorRow(int index,
                                Supplier<List<String>> entitySuggestions,
                                Consumer<String> onApplyEntity,
                                Runnable onCountsChanged,
                                Runnable onRemove) {
        this.index = index;
        this.entitySuggestions = entitySuggestions;
        this.onApplyEntity = onApplyEntity;
        this.onCountsChanged = onCountsChanged;
        this.onRemove = onRemove;
    }

    public static SpawnEntryEditorRow create(int index,
                                             Supplier<List<String>> entitySuggestions,
                                             Consumer<String> onApplyEntity,
                                             Runnable onCountsChanged,
                                             Runnable onRemove) {
        return new SpawnEntryEditorRow(index, entitySuggestions, onApplyEntity, onCountsChanged, onRemove);
    }

    public int getIndex() {
        return index;
    }

    public List<GuiEventListener> buildWidgets(DynamicRaidTypeManager.RaidSpawnEntry entry,
                                               int x,
                                               int y,
                                               int contentWidth,
                                               boolean narrowLayout,
                                               Font font) {
        List<GuiEventListener> widgets = new ArrayList<>();
        // The wide layout reserves 196 px on the right for Apply (56 px) and four 28-px count
        // buttons spaced 32 apart, which end 4 px short of the content edge.
        int fieldWidth = narrowLayout ? contentWidth : contentWidth - 196;

        // Each call replaces the field, so the focus and commit methods act on the field from the
        // latest build.
        mobField = new EditBox(font, x, y + (narrowLayout ? 14 : 0), fieldWidth, 20, Component.literal("Mob ID"));
        mobField.setMaxLength(128);
        mobField.setValue(entry.entityId == null ? "" : entry.entityId);
        // Called once before the responder is set so the initial value already shows a suggestion;
        // the field is assigned by now, so the null check passes.
        updateEntitySuggestion(mobField.getValue());
        mobField.setResponder(this::updateEntitySuggestion);
        widgets.add(mobField);

        if (narrowLayout) {
            widgets.add(Button.builder(Component.literal("Apply Mob"), b -> commitEntity())
                    .bounds(x, y + 38, contentWidth, 20)
                    .build());
            int half = (contentWidth - 8) / 2;
            widgets.add(Button.builder(Component.literal("Min -"), b -> adjustMin(entry, -1)).bounds(x, y + 62, half, 20).build());
            widgets.add(Button.builder(Component.literal("Min +"), b -> adjustMin(entry, 1)).bounds(x + half + 8, y + 62, half, 20).build());
            widgets.add(Button.builder(Component.literal("Max -"), b -> adjustMax(entry, -1)).bounds(x, y + 86, half, 20).build());
            widgets.add(Button.builder(Component.literal("Max +"), b -> adjustMax(entry, 1)).bounds(x + half + 8, y + 86, half, 20).build());
            removeButton = Button.builder(Component.literal("Remove"), b -> onRemove.run())
                    .bounds(x + contentWidth - 72, y, 72, 20)
                    .build();
        } else {
            applyButton = Button.builder(Component.literal("Apply"), b -> commitEntity())
                    .bounds(x + contentWidth - 188, y, 56, 20)
                    .build();
            widgets.add(applyButton);
            widgets.add(Button.builder(Component.literal("Min -"), b -> adjustMin(entry, -1))
                    .bounds(x + contentWidth - 128, y, 28, 20)
                    .build());
            widgets.add(Button.builder(Component.literal("Min +"), b -> adjustMin(entry, 1))
                    .bounds(x + contentWidth - 96, y, 28, 20)
                    .build());
            widgets.add(Button.builder(Component.literal("Max -"), b -> adjustMax(entry, -1))
                    .bounds(x + contentWidth - 64, y, 28, 20)
                    .build());
            widgets.add(Button.builder(Component.literal("Max +"), b -> adjustMax(entry, 1))
                    .bounds(x + contentWidth - 32, y, 28, 20)
                    .build());
            removeButton = Button.builder(Component.literal("Remove"), b -> onRemove.run())
                    .bounds(x + contentWidth - 188, y + 24, 56, 20)
                    .build();
        }
        // Remove is created in both branches, so it is always the last widget in the list.
        widgets.add(removeButton);
        return widgets;
    }

    public boolean isMobFieldFocused() {
        // False before the first buildWidgets call.
        return mobField != null && mobField.isFocused();
    }

    public void commitEntityOnEnter() {
        commitEntity();
    }

    private void commitEntity() {
        if (mobField == null) {
            return;
        }
        // Text with no match is ignored and nothing is applied; blank text applies the first
        // suggestion.
        String best = findBestMatch(entitySuggestions.get(), mobField.getValue());
        if (best.isEmpty()) {
            return;
        }
        onApplyEntity.accept(best);
    }

    private void adjustMin(DynamicRaidTypeManager.RaidSpawnEntry entry, int delta) {
        // The minimum never drops below 1 and drags the maximum up with it, e.g. min 3, max 3,
        // plus one gives 4 and 4.
        entry.minCount = Math.max(1, entry.minCount + delta);
        if (entry.minCount > entry.maxCount) {
            entry.maxCount = entry.minCount;
        }
        onCountsChanged.run();
    }

    private void adjustMax(DynamicRaidTypeManager.RaidSpawnEntry entry, int delta) {
        // The maximum cannot go below the current minimum, e.g. min 2, max 2, minus one stays 2.
        entry.maxCount = Math.max(entry.minCount, entry.maxCount + delta);
        onCountsChanged.run();
    }

    private void updateEntitySuggestion(String query) {
        if (mobField == null) {
            return;
        }
        String best = findBestMatch(entitySuggestions.get(), query);
        if (best.isEmpty()) {
            mobField.setSuggestion("");
            return;
        }
        String typed = query == null ? "" : query;
        // When the typed text is a case-insensitive prefix of the match, only the untyped tail is
        // shown, e.g. 'minecraft:zo' against 'minecraft:zombie' shows 'mbie'; otherwise the whole
        // id is shown after an arrow.
        if (best.regionMatches(true, 0, typed, 0, Math.min(best.length(), typed.length()))) {
            mobField.setSuggestion(best.substring(Math.min(typed.length(), best.length())));
        } else {
            mobField.setSuggestion(" -> " + best);
        }
    }

    /**
     * Returns the first value in list order that starts with the trimmed, lowercased query, else
     * the first that contains it, else empty. An empty list gives empty and a blank query gives
     * the first value. Example: 'Zom' against ids starting with 'minecraft:' finds no prefix match
     * and falls through to the contains pass.
     */
    private static String findBestMatch(List<String> values, String query) {
        if (values.isEmpty()) {
            return "";
        }
        String normalized = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            return values.get(0);
        }
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(normalized)) {
                return value;
            }
        }
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).contains(normalized)) {
                return value;
            }
        }
        return "";
    }
}
