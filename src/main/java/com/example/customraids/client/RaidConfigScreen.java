/*
 * A client screen for editing raid type definitions held by DynamicRaidTypeManager: the user picks
 * one definition at a time, toggles it, renames it, tunes level and weight, edits its mob list, or
 * deletes and creates definitions. Every edit follows one path: mutate the selected definition,
 * store it with addOrReplace, send a reload command over the player's connection, reload the list,
 * then rebuild every widget. Widget positions bake in the current scroll offset, so scrolling also
 * rebuilds. render draws the panel and labels each frame at the same offsets refreshWidgets used,
 * clipped to the padded viewport.
 */
package com.example.customraids.client;

import com.example.customraids.config.DynamicRaidTypeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

public class RaidConfigScreen extends Screen {
    /**
     * Panel size is the screen size minus 12 clamped into these bounds, so on screens smaller than
     * the minimums the panel is larger than the screen and its origin goes negative.
     */
    private static final int MIN_PANEL_WIDTH = 300;
    private static final int MAX_PANEL_WIDTH = 720;
    private static final int MIN_PANEL_HEIGHT = 260;
    private static final int MAX_PANEL_HEIGHT = 500;
    private static final int PAGE_PADDING = 12;
    /**
     * Not read anywhere in this class; row spacing comes from the SpawnEntryEditorRow height
     * constants instead.
     */
    private static final int LINE_HEIGHT = 14;

    /**
     * Refilled from DynamicRaidTypeManager.listAll() on every load, so any index into it is only
     * valid until the next reload.
     */
    private List<DynamicRaidTypeManager.RaidTypeDefinition> raidTypes = new ArrayList<>();
    /**
     * One row per spawn entry of the selected raid, rebuilt with the widgets; keyPressed walks it
     * to find a focused mob field.
     */
    private final List<SpawnEntryEditorRow> spawnEntryRows = new ArrayList<>();

    /**
     * Kept in [0, size) by floorMod whenever the list is read, because deletes and reloads can
     * shrink the list under it.
     */
    private int selectedIndex = 0;

    private EditBox raidNameField;
    private EditBox chatMessageField;
    /**
     * Id of the raid whose text the name and chat fields last showed; a rebuild keeps typed but
     * unsaved text only while this matches the selected raid.
     */
    private String textFieldsRaidId;

    /**
     * Pixels the page is shifted up; clamped to [0, maxContentScroll] in refreshWidgets and
     * mouseScrolled.
     */
    private int contentScroll;
    /**
     * Content height minus viewport height, floored at 0, recomputed only in refreshWidgets.
     */
    private int maxContentScroll;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private boolean narrowLayout;

    public RaidConfigScreen() {
        super(Component.literal("Minecolonies CustomRaids Config"));
    }

    @Override
    protected void init() {
        // The list must be loaded before widgets are built, since layout height and every control
        // depend on the selected definition.
        loadRaidTypes();
        refreshWidgets();
    }

    /**
     * Each loaded definition whose native raid type is not "none" is forced to "none" and written
     * back; a single reload command covers all of them. The index is then wrapped into range, e.g.
     * index 4 with 3 raids becomes 1.
     */
    private void loadRaidTypes() {
        raidTypes = DynamicRaidTypeManager.listAll();
        boolean normalized = false;
        for (DynamicRaidTypeManager.RaidTypeDefinition def : raidTypes) {
            if (normalizeNativeRaidType(def)) {
                DynamicRaidTypeManager.addOrReplace(def);
                normalized = true;
            }
        }
        if (normalized) {
            requestServerReload();
        }
        if (raidTypes.isEmpty()) {
            selectedIndex = 0;
        } else {
            selectedIndex = Math.floorMod(selectedIndex, raidTypes.size());
        }
    }

    private void refreshWidgets() {
        // Text typed but not yet saved stays in the fields while the same raid is shown
        String typedRaidId = this.textFieldsRaidId;
        // Read before clearWidgets because the old fields are discarded below and their text would
        // otherwise be lost.
        String typedName = this.raidNameField == null ? null : this.raidNameField.getValue();
        String typedChat = this.chatMessageField == null ? null : this.chatMessageField.getValue();
        this.clearWidgets();
        this.spawnEntryRows.clear();
        this.raidNameField = null;
        this.chatMessageField = null;

        // Geometry is recomputed here as well as in render, since the widgets must be placed from
        // the same panel size the frame draws.
        this.panelWidth = getPanelWidth();
        this.panelHeight = getPanelHeight();
        this.panelX = (this.width - this.panelWidth) / 2;
        this.panelY = (this.height - this.panelHeight) / 2;
        this.narrowLayout = isNarrowLayout(this.panelWidth);

        int contentWidth = this.panelWidth - PAGE_PADDING * 2;
        int innerLeft = this.panelX + PAGE_PADDING;
        int viewportTop = this.panelY + PAGE_PADDING;
        int viewportBottom = this.panelY + this.panelHeight - PAGE_PADDING;
        int viewportHeight = viewportBottom - viewportTop;
        int contentHeight = calculatePageHeight(this.narrowLayout);
        // For example a 476-pixel viewport and a 700-pixel page give a maximum scroll of 224; a
        // page shorter than the viewport gives 0 and no scroll bar.
        this.maxContentScroll = Math.max(0, contentHeight - viewportHeight);
        // Re-clamps the offset because the page can shrink after an entry is removed or the window
        // grows.
        this.contentScroll = Math.max(0, Math.min(this.contentScroll, this.maxContentScroll));
        int pageTop = viewportTop - this.contentScroll;

        int x = innerLeft;
        // These offsets are repeated in renderPanelLabels so labels land above their widgets;
        // changing one set without the other misaligns the page.
        int navY = pageTop + 116;
        int statusY = navY + 48;
        int actionY = statusY + (this.narrowLayout ? 72 : 52);
        int entriesY = actionY + (this.narrowLayout ? 64 : 44);
        // The name section moves down with the number of spawn rows, and every section below it
        // follows.
        int nameY = entriesY + getEntriesSectionHeight() + 28;
        int chatY = nameY + (this.narrowLayout ? 72 : 48);
        int tuningY = chatY + (this.narrowLayout ? 72 : 48);
        // In the wide layout the name field leaves 110 pixels for the Save Text button beside it;
        // in the narrow layout that button goes below instead.
        int fieldWidth = this.narrowLayout ? contentWidth : contentWidth - 110;

        this.addRenderableWidget(Button.builder(Component.literal("< Raid"), b -> {
            if (!raidTypes.isEmpty()) {
                // floorMod wraps backward from index 0 to the last raid instead of producing -1.
                selectedIndex = Math.floorMod(selectedIndex - 1, raidTypes.size());
                refreshWidgets();
            }
        }).bounds(x, navY, this.narrowLayout ? 86 : 74, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Raid >"), b -> {
            if (!raidTypes.isEmpty()) {
                // selectedIndex is never negative here, so plain % wraps forward from the last
                // raid to index 0.
                selectedIndex = (selectedIndex + 1) % raidTypes.size();
                refreshWidgets();
            }
        }).bounds(x + (this.narrowLayout ? 92 : 80), navY, this.narrowLayout ? 86 : 74, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("New Raid"), b -> {
            // The new definition is stored and reloaded before selecting, and the last index in
            // the reloaded list is then chosen.
            DynamicRaidTypeManager.RaidTypeDefinition created = createNewRaid();
            DynamicRaidTypeManager.addOrReplace(created);
            requestServerReload();
            loadRaidTypes();
            selectedIndex = Math.max(0, raidTypes.size() - 1);
            refreshWidgets();
        }).bounds(x + (this.narrowLayout ? 184 : 160), navY, this.narrowLayout ? 96 : 102, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(x + contentWidth - (this.narrowLayout ? 72 : 86), navY, this.narrowLayout ? 72 : 86, 20).build());

        // With no raids only the navigation and Close buttons exist; everything below needs a
        // selected definition.
        if (raidTypes.isEmpty()) {
            return;
        }

        final DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        // Fills an empty or null mob list in memory so at least one editor row is built; it is
        // saved with the next edit.
        ensureSpawnEntries(selected);
        // Typed text is reused only when the fields existed and still belong to this raid id;
        // switching raids or saving loads the stored values.
        boolean keepTypedText = typedName != null && selected.id.equals(typedRaidId);
        this.textFieldsRaidId = selected.id;

        // The label reflects the state at build time; the toggle rebuilds the widgets, which
        // updates it.
        this.addRenderableWidget(Button.builder(Component.literal(selected.enabled ? "Status: Enabled" : "Status: Disabled"), b ->
                applyToSelected(def -> def.enabled = !def.enabled))
                .bounds(x, statusY, this.narrowLayout ? 148 : 140, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Test Raid"), b -> {
            if (minecraft != null && minecraft.player != null && minecraft.player.connection != null) {
                // The id is captured when the button is built, which is safe because every edit
                // rebuilds the buttons. sendCommand sends the command without a leading slash.
                minecraft.player.connection.sendCommand("minecoloniescustomraids force " + selected.id);
            }
        }).bounds(x, actionY, this.narrowLayout ? contentWidth : 128, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Delete"), b -> {
            // The list is reloaded only when the manager reports a removal; selection then moves
            // to the previous raid, clamped at 0.
            if (DynamicRaidTypeManager.remove(selected.id)) {
                requestServerReload();
                loadRaidTypes();
                selectedIndex = Math.max(0, selectedIndex - 1);
                refreshWidgets();
            }
        }).bounds(this.narrowLayout ? x : x + 136, this.narrowLayout ? actionY + 24 : actionY, this.narrowLayout ? contentWidth : 116, 20).build());

        int rowY = entriesY + 14;
        for (int i = 0; i < selected.spawnEntries.size(); i++) {
            // A final copy of the loop index is needed for the callbacks, which each address this
            // entry by position in the selected raid's list.
            final int entryIndex = i;
            DynamicRaidTypeManager.RaidSpawnEntry entry = selected.spawnEntries.get(i);
            SpawnEntryEditorRow row = SpawnEntryEditorRow.create(
                    entryIndex,
                    this::getAllEntities,
                    entityId -> applyEntryEntity(entryIndex, entityId),
                    () -> applyEntryCounts(entryIndex),
                    () -> removeEntry(entryIndex)
            );
            this.spawnEntryRows.add(row);
            // Only AbstractWidget listeners can be added as renderables, so any other listener a
            // row returns is dropped.
            for (GuiEventListener listener : row.buildWidgets(entry, x, rowY, contentWidth, this.narrowLayout, this.font)) {
                if (listener instanceof AbstractWidget abstractWidget) {
                    this.addRenderableWidget(abstractWidget);
                }
            }
            rowY += getRowHeight();
        }
        // The Add Mob button sits directly after the last row, at the y the loop left behind.
        this.addRenderableWidget(Button.builder(Component.literal("Add Mob"), b -> addSpawnEntry())
                .bounds(x, rowY, this.narrowLayout ? contentWidth : 120, 20).build());

        this.raidNameField = new EditBox(this.font, x, nameY, fieldWidth, 20, Component.literal("Raid Name"));
        // Name is capped at 64 characters and chat at 200 by the boxes themselves.
        this.raidNameField.setMaxLength(64);
        this.raidNameField.setValue(keepTypedText ? typedName : selected.displayName == null ? "" : selected.displayName);
        this.addRenderableWidget(this.raidNameField);

        if (this.narrowLayout) {
            this.addRenderableWidget(Button.builder(Component.literal("Save Text"), b -> saveTextFields())
                    .bounds(x, nameY + 24, contentWidth, 20).build());
        } else {
            this.addRenderableWidget(Button.builder(Component.literal("Save Text"), b -> saveTextFields())
                    .bounds(x + contentWidth - 80, nameY, 80, 20).build());
        }

        this.chatMessageField = new EditBox(this.font, x, chatY, contentWidth, 20, Component.literal("Chat Message"));
        this.chatMessageField.setMaxLength(200);
        this.chatMessageField.setValue(keepTypedText ? typedChat : selected.chatMessage == null ? "" : selected.chatMessage);
        this.addRenderableWidget(this.chatMessageField);

        // Level moves in steps of 5 and stops at 0; weight moves by 1 and stops at 1, so a raid
        // never has zero weight. Neither has an upper cap.
        this.addRenderableWidget(Button.builder(Component.literal("Level -"), b -> applyToSelected(def -> def.minColonyRaidLevel = Math.max(0, def.minColonyRaidLevel - 5)))
                .bounds(x, tuningY, this.narrowLayout ? contentWidth : 106, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Level +"), b -> applyToSelected(def -> def.minColonyRaidLevel += 5))
                .bounds(this.narrowLayout ? x : x + 112, this.narrowLayout ? tuningY + 24 : tuningY, this.narrowLayout ? contentWidth : 106, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Weight -"), b -> applyToSelected(def -> def.weight = Math.max(1, def.weight - 1)))
                .bounds(x, this.narrowLayout ? tuningY + 64 : tuningY + 40, this.narrowLayout ? contentWidth : 106, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Weight +"), b -> applyToSelected(def -> def.weight++))
                .bounds(this.narrowLayout ? x : x + 112, this.narrowLayout ? tuningY + 88 : tuningY + 40, this.narrowLayout ? contentWidth : 106, 20).build());
    }

    private int getRowHeight() {
        return this.narrowLayout ? SpawnEntryEditorRow.ROW_HEIGHT_NARROW : SpawnEntryEditorRow.ROW_HEIGHT_WIDE;
    }

    /**
     * Section height is one row per entry plus 28 pixels of heading; with no selection it is sized
     * as if for one row.
     */
    private int getEntriesSectionHeight() {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null || selected.spawnEntries == null) {
            return getRowHeight() + 28;
        }
        return selected.spawnEntries.size() * getRowHeight() + 28;
    }

    /**
     * Any raid shown in the editor gets a zombie entry with counts 1 to 2 when its list is null or
     * empty.
     */
    private void ensureSpawnEntries(DynamicRaidTypeManager.RaidTypeDefinition def) {
        if (def.spawnEntries == null || def.spawnEntries.isEmpty()) {
            def.spawnEntries = new ArrayList<>();
            def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry("minecraft:zombie", 1, 2));
        }
    }

    /**
     * New entries use the alphabetically first registered entity with counts 1 to 2.
     */
    private void addSpawnEntry() {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null) {
            return;
        }
        ensureSpawnEntries(selected);
        selected.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(firstEntity(), 1, 2));
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    private void removeEntry(int index) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        // Refuses to remove the only remaining entry, so each raid edited here keeps at least one
        // mob; out-of-range indices are ignored too.
        if (selected == null || selected.spawnEntries == null || selected.spawnEntries.size() <= 1) {
            return;
        }
        if (index < 0 || index >= selected.spawnEntries.size()) {
            return;
        }
        selected.spawnEntries.remove(index);
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    private void applyEntryEntity(int index, String entityId) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null || selected.spawnEntries == null || index < 0 || index >= selected.spawnEntries.size()) {
            return;
        }
        selected.spawnEntries.get(index).entityId = entityId;
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    /**
     * Changes no field itself: it stores the selected definition as it currently stands and
     * reloads, so any change already made to the entry object is saved.
     */
    private void applyEntryCounts(int index) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null || selected.spawnEntries == null || index < 0 || index >= selected.spawnEntries.size()) {
            return;
        }
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    private DynamicRaidTypeManager.RaidTypeDefinition getSelected() {
        if (raidTypes.isEmpty()) {
            return null;
        }
        // Re-wraps the index every call, as the list can change between calls.
        selectedIndex = Math.floorMod(selectedIndex, raidTypes.size());
        return raidTypes.get(selectedIndex);
    }

    private void applyToSelected(Consumer<DynamicRaidTypeManager.RaidTypeDefinition> mutator) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null) {
            return;
        }
        mutator.accept(selected);
        // Every change made through this helper also resets the native raid type to "none" before
        // storing.
        normalizeNativeRaidType(selected);
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    private DynamicRaidTypeManager.RaidTypeDefinition createNewRaid() {
        // The number only seeds the display name; if "custom_raid_3" already exists,
        // resolveUniqueRaidId returns "custom_raid_3_1".
        int next = raidTypes.size() + 1;
        DynamicRaidTypeManager.RaidTypeDefinition def = new DynamicRaidTypeManager.RaidTypeDefinition();
        def.displayName = "Custom Raid " + next;
        def.id = resolveUniqueRaidId(slugifyRaidId(def.displayName), null);
        def.enabled = true;
        def.minColonyRaidLevel = 75;
        def.weight = 5;
        def.minecoloniesRaidType = "none";
        def.chatMessage = "Raid incoming: {raid}!";
        def.spawnEntries = new ArrayList<>();
        def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(firstEntity(), 1, 2));
        return def;
    }

    private void saveTextFields() {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null || raidNameField == null || chatMessageField == null) {
            return;
        }

        // A name change can change the id, so the entry under the old id is removed first and the
        // definition is then stored under the new id.
        String oldId = selected.id;
        String desiredId = resolveUniqueRaidId(slugifyRaidId(raidNameField.getValue()), oldId);
        if (!desiredId.equals(oldId)) {
            DynamicRaidTypeManager.remove(oldId);
            selected.id = desiredId;
        }

        // Stored text is trimmed, while the id comes from the untrimmed value, which slugifyRaidId
        // trims itself.
        selected.displayName = raidNameField.getValue().trim();
        selected.chatMessage = chatMessageField.getValue().trim();
        normalizeNativeRaidType(selected);
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        // Clearing the id makes the rebuild load the saved values into the fields instead of the
        // pre-save text.
        this.textFieldsRaidId = null;
        refreshWidgets();
    }

    /**
     * Lowercases, keeps letters and digits, collapses each run of other characters into one
     * underscore, then strips leading and trailing underscores. "  Custom Raid 2!" becomes
     * "custom_raid_2"; input with no letters or digits becomes "custom_raid".
     */
    private String slugifyRaidId(String input) {
        if (input == null) {
            return "";
        }
        String normalized = input.trim().toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder();
        boolean lastWasUnderscore = false;
        for (int i = 0; i < normalized.length(); i++) {
            char ch = normalized.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                builder.append(ch);
                lastWasUnderscore = false;
            } else if (!lastWasUnderscore) {
                builder.append('_');
                lastWasUnderscore = true;
            }
        }
        String slug = builder.toString().replaceAll("^_+|_+$", "");
        return slug.isBlank() ? "custom_raid" : slug;
    }

    /**
     * Tries the base id, then base_1, base_2 and so on until no definition has that id; a
     * candidate equal to currentId, ignoring case, is accepted so a raid renamed to its own slug
     * keeps its id.
     */
    private String resolveUniqueRaidId(String baseId, String currentId) {
        String normalizedBase = baseId == null || baseId.isBlank() ? "custom_raid" : baseId.trim().toLowerCase(Locale.ROOT);
        String candidate = normalizedBase;
        int suffix = 0;
        while (true) {
            DynamicRaidTypeManager.RaidTypeDefinition existing = DynamicRaidTypeManager.getById(candidate);
            if (existing == null || candidate.equalsIgnoreCase(currentId)) {
                return candidate;
            }
            suffix++;
            candidate = normalizedBase + "_" + suffix;
        }
    }

    /**
     * Falls back to the zombie id only if the entity registry is empty.
     */
    private String firstEntity() {
        List<String> entities = getAllEntities();
        if (!entities.isEmpty()) {
            return entities.get(0);
        }
        return "minecraft:zombie";
    }

    /**
     * Builds a fresh sorted list of every entity type key on each call; the rows receive this
     * method as their source of choices.
     */
    private List<String> getAllEntities() {
        List<String> entities = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            entities.add(id.toString());
        }
        Collections.sort(entities);
        return entities;
    }

    /**
     * Without a player connection no reload is sent; the definition is still stored through the
     * manager.
     */
    private void requestServerReload() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.connection != null) {
            mc.player.connection.sendCommand("minecoloniescustomraids reload");
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter commits the focused mob field
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            for (SpawnEntryEditorRow row : spawnEntryRows) {
                if (row.isMobFieldFocused()) {
                    row.commitEntityOnEnter();
                    // Returning true consumes the key, so only the first focused row commits and
                    // the screen's own Enter handling does not run.
                    return true;
                }
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderTransparentBackground(guiGraphics);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        // Geometry is recomputed each frame so drawing follows the current screen size, while
        // maxContentScroll keeps the value from the last rebuild.
        this.panelWidth = getPanelWidth();
        this.panelHeight = getPanelHeight();
        this.panelX = (this.width - this.panelWidth) / 2;
        this.panelY = (this.height - this.panelHeight) / 2;
        this.narrowLayout = isNarrowLayout(this.panelWidth);

        int innerLeft = this.panelX + PAGE_PADDING;
        int innerRight = this.panelX + this.panelWidth - PAGE_PADDING;
        int viewportTop = this.panelY + PAGE_PADDING;
        int viewportBottom = this.panelY + this.panelHeight - PAGE_PADDING;

        // Colours are ARGB; the 0xCC alpha keeps the panel partly see-through over the dimmed
        // world. The third fill is the 36-pixel header band.
        guiGraphics.fill(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + this.panelHeight, 0xCC0A0A0A);
        guiGraphics.fill(this.panelX + 1, this.panelY + 1, this.panelX + this.panelWidth - 1, this.panelY + this.panelHeight - 1, 0xCC10161D);
        guiGraphics.fill(this.panelX + 1, this.panelY + 1, this.panelX + this.panelWidth - 1, this.panelY + 36, 0xCC1D2A3A);
        guiGraphics.fill(innerLeft, viewportTop, innerRight, viewportBottom, 0x66131A22);

        // Drawn before the scissor is enabled, because the track sits at the panel edge outside
        // the clipped viewport.
        drawScrollBar(guiGraphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight);

        // Both the widgets and the labels are clipped to the padded viewport, so content scrolled
        // past either edge is not drawn.
        guiGraphics.enableScissor(innerLeft, viewportTop, innerRight, viewportBottom);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderPanelLabels(guiGraphics, innerLeft, innerRight, viewportTop, viewportBottom, mouseX, mouseY);
        guiGraphics.disableScissor();
    }

    private void renderPanelLabels(GuiGraphics guiGraphics, int innerLeft, int innerRight, int viewportTop, int viewportBottom, int mouseX, int mouseY) {
        // Label positions use the same scroll shift and offsets as refreshWidgets so each heading
        // sits above its controls.
        int pageTop = viewportTop - this.contentScroll;
        guiGraphics.drawString(this.font, "MineColonies Custom Raids", innerLeft, pageTop, 0xFFF6D58B, false);

        guiGraphics.drawString(this.font, "Edit raid settings: mob composition, rename, tune level/weight, test.",
                innerLeft, pageTop + 16, 0xFFB8C7D9, false);

        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected != null) {
            boolean narrow = this.narrowLayout;
            int navY = pageTop + 116;
            int statusY = navY + 48;
            int actionY = statusY + (narrow ? 72 : 52);
            int entriesY = actionY + (narrow ? 64 : 44);
            int nameY = entriesY + getEntriesSectionHeight() + 28;
            int chatY = nameY + (narrow ? 72 : 48);
            int tuningY = chatY + (narrow ? 72 : 48);
            String composition = DynamicRaidTypeManager.formatCompositionSummary(selected);
            guiGraphics.drawString(this.font,
                    "Selected Raid: " + selected.displayName,
                    innerLeft, pageTop + 42, 0xFFFFFFFF, false);
            guiGraphics.drawString(this.font,
                    "Composition: " + composition + " | " + (selected.enabled ? "Enabled" : "Disabled"),
                    innerLeft, pageTop + 56, 0xFFD9EFFC, false);
            guiGraphics.drawString(this.font,
                    "Min Colony Level: " + selected.minColonyRaidLevel + " | Weight: " + selected.weight + " | Native: " + (selected.minecoloniesRaidType == null ? "none" : selected.minecoloniesRaidType),
                    innerLeft, pageTop + 70, 0xFFC7FFC7, false);

            drawInfoLabel(guiGraphics, "Navigation", "Switch between raid templates and create new ones.", innerLeft, navY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Raid Status", "Enable or disable this raid template.", innerLeft, statusY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Testing / Delete", "Test this raid now or remove the template.", innerLeft, actionY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Spawn Entries", "Each mob has its own min/max spawn count.", innerLeft, entriesY - 12, mouseX, mouseY);
            int rowY = entriesY + 14;
            if (selected.spawnEntries != null) {
                for (int i = 0; i < selected.spawnEntries.size(); i++) {
                    DynamicRaidTypeManager.RaidSpawnEntry entry = selected.spawnEntries.get(i);
                    // Each mob caption is drawn 10 pixels above its editor row and shows the
                    // counts held in the definition.
                    guiGraphics.drawString(this.font,
                            "Mob " + (i + 1) + ": min " + entry.minCount + ", max " + entry.maxCount,
                            innerLeft, rowY - 10, 0xFF90A8C0, false);
                    rowY += getRowHeight();
                }
            }

            drawInfoLabel(guiGraphics, "Raid Name", "Display name shown in UI and notifications.", innerLeft, nameY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Chat Alert", "Message broadcast when the raid starts.", innerLeft, chatY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Level: " + selected.minColonyRaidLevel, "Minimum colony raid level required for this raid.", innerLeft, tuningY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Weight: " + selected.weight, "Selection chance weight when multiple raids are eligible.", innerLeft, tuningY + (narrow ? 52 : 28), mouseX, mouseY);
            // The hint stays until the page is scrolled to its maximum offset.
            if (this.contentScroll < this.maxContentScroll) {
                guiGraphics.drawString(this.font, "Scroll for more", innerRight - 90, viewportBottom - 10, 0xFF90A8C0, false);
            }
        } else {
            guiGraphics.drawString(this.font, "No raid types found. Click New Raid to create your first template.",
                    innerLeft, pageTop + 54, 0xFFFFB3B3, false);
        }

    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets scrolled out of the viewport are hidden by the scissor, so they take no clicks either
        if (mouseY < this.panelY + PAGE_PADDING || mouseY >= this.panelY + this.panelHeight - PAGE_PADDING) {
            return false;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves 24 pixels: scrolling up lowers the offset toward the top, down
        // raises it. Widgets carry baked-in positions, so a changed offset needs a rebuild; at
        // either end the event goes to the base screen.
        if (this.maxContentScroll > 0) {
            int step = scrollY > 0 ? -24 : 24;
            int newScroll = Math.max(0, Math.min(this.maxContentScroll, this.contentScroll + step));
            if (newScroll != this.contentScroll) {
                this.contentScroll = newScroll;
                refreshWidgets();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private int getPanelWidth() {
        // For example a 427-pixel-wide screen gives 415 (narrow layout), while 854 gives 842,
        // clamped to 720 (wide layout).
        return Math.min(MAX_PANEL_WIDTH, Math.max(MIN_PANEL_WIDTH, this.width - 12));
    }

    private int getPanelHeight() {
        return Math.min(MAX_PANEL_HEIGHT, Math.max(MIN_PANEL_HEIGHT, this.height - 12));
    }

    private boolean isNarrowLayout(int panelWidth) {
        return panelWidth < 520;
    }

    /**
     * An estimate of the full page height, separate from the widget offsets. Wide with 2 entries
     * of height R it gives 98+104+52+14+2R+28+56+48+52+128 = 580+2R; narrow uses the larger
     * per-section values and an extra 118 for stacked tuning buttons.
     */
    private int calculatePageHeight(boolean narrowLayout) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        int entryCount = selected == null || selected.spawnEntries == null ? 1 : Math.max(1, selected.spawnEntries.size());
        int rowHeight = narrowLayout ? SpawnEntryEditorRow.ROW_HEIGHT_NARROW : SpawnEntryEditorRow.ROW_HEIGHT_WIDE;
        int height = 98 + 104;
        height += narrowLayout ? 72 : 52;
        height += 14 + entryCount * rowHeight + 28;
        height += narrowLayout ? 88 : 56;
        height += narrowLayout ? 72 : 48;
        height += narrowLayout ? 118 : 52;
        return height + 128;
    }

    /**
     * Any value other than "none", compared ignoring case, is replaced with "none" and reported as
     * a change; callers use the result to decide whether to store and reload.
     */
    private boolean normalizeNativeRaidType(DynamicRaidTypeManager.RaidTypeDefinition def) {
        if (def == null) {
            return false;
        }
        if (!"none".equalsIgnoreCase(def.minecoloniesRaidType)) {
            def.minecoloniesRaidType = "none";
            return true;
        }
        if (def.minecoloniesRaidType == null) {
            def.minecoloniesRaidType = "none";
            return true;
        }
        return false;
    }

    private void drawInfoLabel(GuiGraphics guiGraphics, String label, String tooltip, int x, int y, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, label, x, y, 0xFFE8F3FF, false);
        String icon = "[i]";
        int iconX = x + this.font.width(label) + 4;
        guiGraphics.drawString(this.font, icon, iconX, y, 0xFF8FC5FF, false);
        int iconWidth = this.font.width(icon);
        // The hover box spans 1 pixel around the "[i]" text horizontally and from one pixel above
        // the label to 14 below its top.
        boolean hovered = mouseX >= iconX - 1 && mouseX <= iconX + iconWidth + 1 && mouseY >= y - 1 && mouseY <= y + 14;
        if (hovered) {
            guiGraphics.renderTooltip(this.font, Component.literal(tooltip), mouseX, mouseY);
        }
    }

    private void drawScrollBar(GuiGraphics guiGraphics, int panelX, int panelY, int panelWidth, int panelHeight) {
        // No bar is drawn while the page fits the viewport, which also keeps the division below
        // from seeing a zero.
        if (this.maxContentScroll <= 0) {
            return;
        }

        int trackX = panelX + panelWidth - 7;
        int trackY = panelY + PAGE_PADDING;
        int trackHeight = panelY + panelHeight - PAGE_PADDING - trackY;

        guiGraphics.fill(trackX, trackY, trackX + 3, trackY + trackHeight, 0x66000000);

        // Thumb height is proportional to visible over total height, with an 18-pixel floor. A
        // 476-pixel track and maximum scroll 200 give 476*476/676 = 335; the range is 141, so
        // scroll 100 puts the thumb 100*141/200 = 70 pixels down.
        int thumbHeight = Math.max(18, (trackHeight * trackHeight) / (trackHeight + this.maxContentScroll));
        int thumbRange = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + (this.contentScroll * thumbRange / this.maxContentScroll);
        guiGraphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xFF8FB4D6);
    }
}
