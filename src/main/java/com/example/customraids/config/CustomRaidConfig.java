/*
 * Defines the mod's common settings as one config spec, with every key nested under a single
 * "Custom Raid Settings" section. The static block gives each value its default and allowed range
 * and then builds COMMON_SPEC, so all the value fields are assigned once the class has loaded.
 * Values outside a range are held to that range by the spec, but no range depends on another
 * value.
 */
package com.example.customraids.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class CustomRaidConfig {
    /**
     * The builder collects definitions only until build() at the end of the static block, so
     * values defined after that call would not be part of COMMON_SPEC.
     */
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec COMMON_SPEC;

    public static ModConfigSpec.IntValue RAID_CHANCE;
    public static ModConfigSpec.IntValue RAID_COOLDOWN_SECONDS;
    public static ModConfigSpec.IntValue MIN_ENTITIES_PER_RAID;
    public static ModConfigSpec.IntValue MAX_ENTITIES_PER_RAID;
    public static ModConfigSpec.IntValue RAID_BOSS_BAR_RADIUS_BLOCKS;
    public static ModConfigSpec.IntValue RAID_BOSS_BAR_MAX_DURATION_SECONDS;
    public static ModConfigSpec.IntValue RAID_GUIDANCE_INTERVAL_TICKS;
    public static ModConfigSpec.IntValue RAID_SPAWN_SEARCH_RADIUS_BLOCKS;
    public static ModConfigSpec.IntValue RAID_SPAWN_OFFSET_RADIUS_BLOCKS;
    public static ModConfigSpec.IntValue RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS;
    public static ModConfigSpec.IntValue RAID_VISIBILITY_MARGIN_BLOCKS;
    public static ModConfigSpec.BooleanValue ENABLE_CUSTOM_RAIDS;
    public static ModConfigSpec.DoubleValue RAID_DIFFICULTY_MULTIPLIER;

    static {
        // Pushing the section makes every key below a child of "Custom Raid Settings"; the pop
        // before build() closes it so the section is complete when the spec is built.
        BUILDER.push("Custom Raid Settings");

        ENABLE_CUSTOM_RAIDS = BUILDER
                .comment("Enable custom raids on Minecolonies")
                .define("enableCustomRaids", true);

        RAID_CHANCE = BUILDER
                .comment("Chance per raid tick for a custom raid to occur (1 out of X)")
                .defineInRange("raidChance", 100, 1, 1000);

        RAID_COOLDOWN_SECONDS = BUILDER
                .comment("Minimum cooldown in seconds between custom raids")
                .defineInRange("raidCooldownSeconds", 300, 0, 36000);

        // This range is checked on its own; nothing here stops a configured minimum of 8 from
        // sitting beside a maximum of 3, so readers of both values have to cope with that.
        MIN_ENTITIES_PER_RAID = BUILDER
            .comment("Minimum number of entities in a raid")
                .defineInRange("minEntitiesPerRaid", 1, 1, 10);

        MAX_ENTITIES_PER_RAID = BUILDER
            .comment("Maximum number of entities in a raid")
                .defineInRange("maxEntitiesPerRaid", 3, 1, 10);

        RAID_BOSS_BAR_RADIUS_BLOCKS = BUILDER
            .comment("Radius in blocks around the colony used for raid boss bar visibility")
            .defineInRange("raidBossBarRadiusBlocks", 128, 16, 1024);

        RAID_BOSS_BAR_MAX_DURATION_SECONDS = BUILDER
            .comment("Maximum raid boss bar lifetime in seconds")
            .defineInRange("raidBossBarMaxDurationSeconds", 1200, 60, 7200);

        RAID_GUIDANCE_INTERVAL_TICKS = BUILDER
            .comment("How often raid mobs are guided toward the colony, in ticks")
            .defineInRange("raidGuidanceIntervalTicks", 40, 5, 200);

        RAID_SPAWN_SEARCH_RADIUS_BLOCKS = BUILDER
            .comment("Radius in blocks used when searching for fallback raid spawn positions")
            .defineInRange("raidSpawnSearchRadiusBlocks", 64, 16, 512);

        RAID_SPAWN_OFFSET_RADIUS_BLOCKS = BUILDER
            .comment("Random offset radius in blocks around the selected raid center for spawning entities")
            .defineInRange("raidSpawnOffsetRadiusBlocks", 40, 4, 256);

        RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS = BUILDER
            .comment("Fallback colony radius in blocks when MineColonies radius cannot be resolved")
            .defineInRange("raidVisibilityFallbackRadiusBlocks", 128, 16, 1024);

        RAID_VISIBILITY_MARGIN_BLOCKS = BUILDER
            .comment("Extra visibility margin in blocks added to the estimated colony radius")
            .defineInRange("raidVisibilityMarginBlocks", 48, 0, 256);

        // The only decimal setting, limited to 0.5 through 5.0, with 1.5 as the default.
        RAID_DIFFICULTY_MULTIPLIER = BUILDER
                .comment("Multiplier for raid entity stats (health, damage, etc)")
                .defineInRange("raidDifficultyMultiplier", 1.5, 0.5, 5.0);

        BUILDER.pop();
        COMMON_SPEC = BUILDER.build();
    }

    /**
     * Writes the spec's current values back to its config file.
     */
    public static void save() {
        COMMON_SPEC.save();
    }
}
