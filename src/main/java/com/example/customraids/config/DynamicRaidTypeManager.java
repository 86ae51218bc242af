/*
 * Keeps the raid types in memory, keyed by a normalized id, and loads them lazily from a
 * pretty-printed JSON file in the config directory. Nearly every method that reads or edits the
 * map calls ensureLoaded first. On the first load the legacy file migration runs, then the file is
 * parsed and normalized, or defaults are written in its place. Each edit rewrites the whole file.
 * normalize turns every definition into the spawnEntries list form and keeps the older
 * single-entity fields in step with it. The picking and plan methods turn that form into weighted
 * choices and (entity, count) instructions, and the format methods turn it into text. The
 * synchronized methods share the map and the loaded flag under the class lock.
 */
package com.example.customraids.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DynamicRaidTypeManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path RAID_FILE = FMLPaths.CONFIGDIR.get().resolve("mccustomraids-raids.json");

    /**
     * Insertion order follows the file, and it sets the order used for saving, for listing and for
     * the weighted pick, so it decides which type a given roll returns.
     */
    private static final Map<String, RaidTypeDefinition> RAID_TYPES = new LinkedHashMap<>();

    /**
     * Set only after loadFromDisk returns. A runtime error that escapes loading leaves it false,
     * so the next call tries again.
     */
    private static boolean loaded = false;

    private DynamicRaidTypeManager() {
    }

    public static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loadFromDisk();
        loaded = true;
    }

    public static synchronized void reload() {
        // Clearing the flag and the map makes the next ensureLoaded read the file again from
        // scratch.
        loaded = false;
        RAID_TYPES.clear();
        ensureLoaded();
    }

    public static synchronized List<RaidTypeDefinition> listAll() {
        ensureLoaded();
        // Returns a new list, so callers cannot change the map through it, but the definitions
        // inside are the same objects the map holds.
        return new ArrayList<>(RAID_TYPES.values());
    }

    public static synchronized RaidTypeDefinition getById(String id) {
        ensureLoaded();
        // The null check comes first because normalizeId hands its input straight to Normalizer,
        // which does not accept null.
        if (id == null) return null;
        // The lookup key is normalized the same way as stored ids, so "Zombie Raid" finds
        // "zombie_raid".
        return RAID_TYPES.get(normalizeId(id));
    }

    public static synchronized boolean remove(String id) {
        ensureLoaded();
        if (id == null) return false;
        RaidTypeDefinition removed = RAID_TYPES.remove(normalizeId(id));
        // The file is rewritten only when an entry was actually removed.
        if (removed != null) {
            saveToDisk();
            return true;
        }
        return false;
    }

    /**
     * def.id must be non-null, because normalize passes it to normalizeId. The definition is
     * normalized in place, then stored and returned as that same object. A type with the same
     * normalized id replaces the old one and keeps its position.
     */
    public static synchronized RaidTypeDefinition addOrReplace(RaidTypeDefinition def) {
        ensureLoaded();
        if (def == null) return null;
        normalize(def);
        RAID_TYPES.put(def.id, def);
        saveToDisk();
        return def;
    }

    /**
     * A type is eligible when it is enabled and at least one entry names a registered entity;
     * entries with unknown ids are ignored rather than failing the type.
     */
    public static synchronized boolean isEligible(RaidTypeDefinition def) {
        if (def == null || !def.enabled) {
            return false;
        }

        ensureSpawnEntries(def);
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (isEntityTypeValid(entry.entityId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sums over registered entries only, with each minimum floored at 1. For zombie 2-4, skeleton
     * 1-3 and an unknown id with 5, this gives 3 here and 7 from the maximum total below.
     */
    public static synchronized int getTotalMinSpawnCount(RaidTypeDefinition def) {
        ensureSpawnEntries(def);
        int total = 0;
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (isEntityTypeValid(entry.entityId)) {
                total += Math.max(1, entry.minCount);
            }
        }
        return total;
    }

    public static synchronized int getTotalMaxSpawnCount(RaidTypeDefinition def) {
        ensureSpawnEntries(def);
        int total = 0;
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (isEntityTypeValid(entry.entityId)) {
                // An entry whose maximum is below its minimum adds its minimum here.
                total += Math.max(entry.minCount, entry.maxCount);
            }
        }
        return total;
    }

    public static synchronized List<SpawnInstruction> resolveSpawnPlan(RaidTypeDefinition def, RandomSource random, boolean useMinimumCounts) {
        ensureSpawnEntries(def);
        List<SpawnInstruction> plan = new ArrayList<>();

        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (!isEntityTypeValid(entry.entityId)) {
                continue;
            }

            int count;
            if (useMinimumCounts) {
                count = Math.max(1, entry.minCount);
            } else {
                // Picks a value between the two bounds, inclusive; min 2 and max 4 give
                // nextInt(3), so 0 to 2, so a count of 2 to 4. This needs maxCount >= minCount,
                // which normalizeSpawnEntries ensures.
                count = entry.minCount + random.nextInt((entry.maxCount - entry.minCount) + 1);
            }

            if (count > 0) {
                plan.add(new SpawnInstruction(entry.entityId, count));
            }
        }

        return plan;
    }

    public static synchronized List<SpawnInstruction> resolveForcedSpawnPlan(RaidTypeDefinition def, int forcedCount) {
        ensureSpawnEntries(def);
        List<SpawnInstruction> plan = new ArrayList<>();

        // A count of zero or less falls back to an ordinary random plan, drawn from a fresh
        // RandomSource instead of one the caller supplies.
        if (forcedCount <= 0) {
            return resolveSpawnPlan(def, RandomSource.create(), false);
        }

        RaidSpawnEntry firstValid = null;
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (isEntityTypeValid(entry.entityId)) {
                firstValid = entry;
                break;
            }
        }

        if (firstValid == null) {
            return plan;
        }

        // The whole forced count goes to the first registered entity, and every later entry is
        // left out. The plan is empty when no entry is registered.
        plan.add(new SpawnInstruction(firstValid.entityId, forcedCount));
        return plan;
    }

    public static String formatCompositionSummary(RaidTypeDefinition def) {
        ensureSpawnEntries(def);
        if (def.spawnEntries.isEmpty()) {
            return "none";
        }

        StringBuilder builder = new StringBuilder();
        // Builds text such as "zombie 2-4, skeleton 3", showing one number when both bounds are
        // equal.
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (!isEntityTypeValid(entry.entityId)) {
                continue;
            }

            if (builder.length() > 0) {
                builder.append(", ");
            }

            String shortName = shortEntityName(entry.entityId);
            if (entry.minCount == entry.maxCount) {
                builder.append(shortName).append(' ').append(entry.minCount);
            } else {
                builder.append(shortName).append(' ').append(entry.minCount).append('-').append(entry.maxCount);
            }
        }

        // Also gives "none" when entries exist but none names a registered entity.
        return builder.length() == 0 ? "none" : builder.toString();
    }

    public static String formatEntityPlaceholder(RaidTypeDefinition def, int totalSpawned, List<SpawnInstruction> executedPlan) {
        // The plan that was actually executed takes priority and gives text like "zombie x3,
        // skeleton x2". Only when that yields nothing does the method fall back to the configured
        // composition.
        if (executedPlan != null && !executedPlan.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (SpawnInstruction instruction : executedPlan) {
                if (instruction.count() <= 0) {
                    continue;
                }

                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(shortEntityName(instruction.entityId())).append(" x").append(instruction.count());
            }

            if (builder.length() > 0) {
                return builder.toString();
            }
        }

        String summary = formatCompositionSummary(def);
        if ("none".equals(summary)) {
            return "unknown";
        }

        if (totalSpawned > 0) {
            // For example "zombie 2-4 (5 total)". A composition of "none" has already become
            // "unknown" above.
            return summary + " (" + totalSpawned + " total)";
        }

        return summary;
    }

    public static synchronized RaidTypeDefinition pickRandomEligible(RandomSource random, int colonyRaidLevel) {
        ensureLoaded();

        List<RaidTypeDefinition> eligible = new ArrayList<>();
        int totalWeight = 0;

        for (RaidTypeDefinition def : RAID_TYPES.values()) {
            // A type is skipped when it is ineligible or when the colony's raid level is below its
            // minimum.
            if (!isEligible(def) || colonyRaidLevel < def.minColonyRaidLevel) {
                continue;
            }

            int w = Math.max(1, def.weight);
            totalWeight += w;
            eligible.add(def);
        }

        if (eligible.isEmpty()) {
            return null;
        }

        // A weighted pick. With weights 5 and 3 the total is 8, so a roll of 0 to 4 returns the
        // first type and a roll of 5 to 7 returns the second. With nothing eligible the method
        // returns null instead.
        int roll = random.nextInt(totalWeight);
        int current = 0;
        for (RaidTypeDefinition def : eligible) {
            current += Math.max(1, def.weight);
            if (roll < current) {
                return def;
            }
        }

        return eligible.get(eligible.size() - 1);
    }

    public static boolean isEntityTypeValid(String entityId) {
        // tryParse returns null for a malformed id. An id without a namespace, such as "zombie",
        // is read as being in the minecraft namespace.
        ResourceLocation rl = ResourceLocation.tryParse(entityId);
        if (rl == null) {
            return false;
        }
        return BuiltInRegistries.ENTITY_TYPE.containsKey(rl);
    }

    private static void loadFromDisk() {
        // Migration runs first, so a legacy file copied to the current name is the one read below.
        LegacyConfigMigration.migrateRaidConfig("mccustomraids");
        try {
            if (Files.notExists(RAID_FILE)) {
                createDefaults();
                saveToDisk();
                return;
            }

            try (Reader reader = Files.newBufferedReader(RAID_FILE)) {
                RaidFileData data = GSON.fromJson(reader, RaidFileData.class);
                if (data == null || data.raidTypes == null || data.raidTypes.isEmpty()) {
                    createDefaults();
                    saveToDisk();
                    return;
                }

                // The map is cleared before filling so a reload does not mix in types from the
                // earlier read.
                RAID_TYPES.clear();
                for (RaidTypeDefinition def : data.raidTypes) {
                    // Entries without a usable id are dropped. Two entries whose ids normalize the
                    // same leave the later one, stored in the earlier one's position.
                    if (def == null || def.id == null || def.id.isBlank()) {
                        continue;
                    }
                    normalize(def);
                    RAID_TYPES.put(def.id, def);
                }
            }

            // Defaults are also used when every entry in the file was dropped.
            if (RAID_TYPES.isEmpty()) {
                createDefaults();
                saveToDisk();
            }
        } catch (IOException | JsonSyntaxException ex) {
            LOGGER.warn("Could not load dynamic raid type file: {}", ex.getMessage());
            createDefaults();
            try {
                // Keep the unreadable file beside the default one, so its raid types are not lost
                Files.copy(RAID_FILE, RAID_FILE.resolveSibling(RAID_FILE.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
                // Runs only after the copy succeeds. If the copy fails the defaults stay in memory
                // only and the file on disk is left untouched.
                saveToDisk();
            } catch (IOException copyEx) {
                LOGGER.warn("Could not keep a copy of the raid type file, so it is left as it is: {}", copyEx.getMessage());
            }
        }
    }

    /**
     * Failures are logged and not thrown, so an edit stays in memory even when the file could not
     * be written.
     */
    private static void saveToDisk() {
        try {
            Files.createDirectories(RAID_FILE.getParent());
            RaidFileData data = new RaidFileData();
            data.raidTypes = new ArrayList<>();
            for (RaidTypeDefinition def : RAID_TYPES.values()) {
                data.raidTypes.add(copyForSave(def));
            }

            try (Writer writer = Files.newBufferedWriter(RAID_FILE)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException ex) {
            LOGGER.error("Could not save dynamic raid type file: {}", ex.getMessage());
        }
    }

    /**
     * The derived entityId and spawn totals are not copied. The copy keeps no entityId and the
     * class's default counts, and normalize rebuilds the derived values from spawnEntries on the
     * next load.
     */
    private static RaidTypeDefinition copyForSave(RaidTypeDefinition def) {
        RaidTypeDefinition copy = new RaidTypeDefinition();
        copy.id = def.id;
        copy.displayName = def.displayName;
        copy.chatMessage = def.chatMessage;
        copy.enabled = def.enabled;
        copy.minColonyRaidLevel = def.minColonyRaidLevel;
        copy.weight = def.weight;
        copy.minecoloniesRaidType = def.minecoloniesRaidType;
        copy.spawnEntries = new ArrayList<>();

        ensureSpawnEntries(def);
        for (RaidSpawnEntry entry : def.spawnEntries) {
            RaidSpawnEntry saved = new RaidSpawnEntry();
            saved.entityId = entry.entityId;
            saved.minCount = entry.minCount;
            saved.maxCount = entry.maxCount;
            copy.spawnEntries.add(saved);
        }

        return copy;
    }

    private static void createDefaults() {
        RAID_TYPES.clear();
        // The single default type is disabled, so pickRandomEligible finds nothing until it is
        // turned on. It asks for raid level 25 and weight 5.
        addDefault("zombie_raid", "Zombie Raid", "A {raid} has begun near your colony!",
            "minecraft:zombie", false, 25, 5, 2, 4, "none");
    }

    /**
     * Fills in only the older single-entity fields. Because the new definition's spawnEntries list
     * starts out empty, normalize turns them into one entry, here minecraft:zombie 2-4.
     */
    private static void addDefault(
            String id,
            String displayName,
            String chatMessage,
            String entityId,
            boolean enabled,
            int minLevel,
            int weight,
            int minSpawn,
            int maxSpawn,
            String minecoloniesRaidType) {
        RaidTypeDefinition def = new RaidTypeDefinition();
        def.id = id;
        def.displayName = displayName;
        def.chatMessage = chatMessage;
        def.entityId = entityId;
        def.enabled = enabled;
        def.minColonyRaidLevel = minLevel;
        def.weight = weight;
        def.minSpawnCount = minSpawn;
        def.maxSpawnCount = maxSpawn;
        def.minecoloniesRaidType = minecoloniesRaidType;
        normalize(def);
        RAID_TYPES.put(def.id, def);
    }

    private static void normalize(RaidTypeDefinition def) {
        def.id = normalizeId(def.id);
        // A blank name is rebuilt from the id, so "zombie_raid" becomes "Zombie Raid".
        def.displayName = def.displayName == null || def.displayName.isBlank() ? humanizeId(def.id) : def.displayName.trim();
        def.chatMessage = def.chatMessage == null || def.chatMessage.isBlank() ? "A {raid} has begun near your colony!" : def.chatMessage.trim();
        def.minecoloniesRaidType = def.minecoloniesRaidType == null || def.minecoloniesRaidType.isBlank()
            ? "none"
            : def.minecoloniesRaidType.trim().toLowerCase(Locale.ROOT);
        def.minColonyRaidLevel = Math.max(0, def.minColonyRaidLevel);
        def.weight = Math.max(1, def.weight);

        // The order matters. Older single-entity fields become an entry first, then the entries
        // are cleaned, and only then are entityId and the totals derived from them. Entries with
        // unregistered ids are kept but add nothing to the totals.
        migrateLegacyFields(def);
        ensureSpawnEntries(def);
        normalizeSpawnEntries(def);
        def.entityId = def.spawnEntries.isEmpty() ? "minecraft:zombie" : def.spawnEntries.get(0).entityId;
        def.minSpawnCount = getTotalMinSpawnCount(def);
        def.maxSpawnCount = getTotalMaxSpawnCount(def);
    }

    private static void migrateLegacyFields(RaidTypeDefinition def) {
        // Runs only when there are no entries. For example, entity "Minecraft:Skeleton" with min 0
        // and max 3 becomes one entry minecraft:skeleton 1-3, and a max below the min is raised to
        // the min.
        if (def.spawnEntries != null && !def.spawnEntries.isEmpty()) {
            return;
        }

        def.spawnEntries = new ArrayList<>();
        String legacyEntity = def.entityId == null || def.entityId.isBlank()
            ? "minecraft:zombie"
            : def.entityId.trim().toLowerCase(Locale.ROOT);
        int legacyMin = def.minSpawnCount <= 0 ? 1 : def.minSpawnCount;
        int legacyMax = def.maxSpawnCount <= 0 ? legacyMin : def.maxSpawnCount;

        RaidSpawnEntry entry = new RaidSpawnEntry();
        entry.entityId = legacyEntity;
        entry.minCount = legacyMin;
        entry.maxCount = Math.max(legacyMin, legacyMax);
        def.spawnEntries.add(entry);
    }

    private static void ensureSpawnEntries(RaidTypeDefinition def) {
        // Protects the loops elsewhere from a definition whose list was set to null, for example
        // by an explicit null in the JSON.
        if (def.spawnEntries == null) {
            def.spawnEntries = new ArrayList<>();
        }
    }

    /**
     * Builds new entries instead of editing the old ones and drops null entries. Entity ids are
     * lowercased but not checked against the registry. Min 3 with max 0 becomes 3-3, and min 5
     * with max 2 becomes 5-5. An empty result falls back to minecraft:zombie 1-2.
     */
    private static void normalizeSpawnEntries(RaidTypeDefinition def) {
        List<RaidSpawnEntry> normalized = new ArrayList<>();
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (entry == null) {
                continue;
            }

            RaidSpawnEntry copy = new RaidSpawnEntry();
            copy.entityId = entry.entityId == null || entry.entityId.isBlank()
                ? "minecraft:zombie"
                : entry.entityId.trim().toLowerCase(Locale.ROOT);
            copy.minCount = Math.max(1, entry.minCount <= 0 ? 1 : entry.minCount);
            copy.maxCount = Math.max(copy.minCount, entry.maxCount <= 0 ? copy.minCount : entry.maxCount);
            normalized.add(copy);
        }

        if (normalized.isEmpty()) {
            RaidSpawnEntry fallback = new RaidSpawnEntry();
            fallback.entityId = "minecraft:zombie";
            fallback.minCount = 1;
            fallback.maxCount = 2;
            normalized.add(fallback);
        }

        def.spawnEntries = normalized;
    }

    /**
     * Wraps the entry in a throwaway definition so it gets the same cleaning rules. The entry
     * returned is the new cleaned copy, not the one built here.
     */
    public static RaidSpawnEntry createSpawnEntry(String entityId, int minCount, int maxCount) {
        RaidSpawnEntry entry = new RaidSpawnEntry();
        entry.entityId = entityId;
        entry.minCount = minCount;
        entry.maxCount = maxCount;
        RaidTypeDefinition wrapper = new RaidTypeDefinition();
        wrapper.spawnEntries = new ArrayList<>();
        wrapper.spawnEntries.add(entry);
        normalizeSpawnEntries(wrapper);
        return wrapper.spawnEntries.get(0);
    }

    /**
     * The NFD form splits accented letters into a base letter and a mark, and the marks are
     * removed. So "Café Raid " becomes "cafe_raid". Only spaces become underscores; tabs and other
     * whitespace stay.
     */
    private static String normalizeId(String id) {
        String decomposed = Normalizer.normalize(id, Normalizer.Form.NFD);
        String noAccents = decomposed.replaceAll("\\p{M}", "");
        return noAccents.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * Turns "ZOMBIE_RAID" into "Zombie Raid", and turns a null or blank id into "Raid".
     */
    private static String humanizeId(String id) {
        String cleaned = (id == null ? "raid" : id.trim()).replace('_', ' ');
        if (cleaned.isBlank()) {
            return "Raid";
        }

        String[] parts = cleaned.split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                sb.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return sb.toString();
    }

    public static String shortEntityName(String entityId) {
        if (entityId == null || entityId.isBlank()) {
            return "unknown";
        }

        int colonIndex = entityId.indexOf(':');
        // Removes everything up to the first colon, so "minecraft:zombie" becomes "zombie".
        return colonIndex >= 0 ? entityId.substring(colonIndex + 1) : entityId;
    }

    /**
     * The JSON root object, which holds a single "raidTypes" array.
     */
    private static class RaidFileData {
        List<RaidTypeDefinition> raidTypes;
    }

    /**
     * Gson fills these public fields by name, and a JSON object that lacks a key keeps the default
     * set here. After normalize, entityId holds the first entry's id and the two spawn counts hold
     * totals across the entries.
     */
    public static class RaidTypeDefinition {
        public String id;
        public String displayName;
        public String chatMessage;
        public List<RaidSpawnEntry> spawnEntries = new ArrayList<>();
        public String entityId;
        public int minSpawnCount = 1;
        public int maxSpawnCount = 2;
        public boolean enabled = true;
        public int minColonyRaidLevel = 75;
        public int weight = 5;
        public String minecoloniesRaidType = "none";
    }

    /**
     * One entity with an inclusive count range.
     */
    public static class RaidSpawnEntry {
        public String entityId;
        public int minCount = 1;
        public int maxCount = 1;
    }

    /**
     * One resolved entity and the number of it to spawn.
     */
    public record SpawnInstruction(String entityId, int count) {
    }
}
