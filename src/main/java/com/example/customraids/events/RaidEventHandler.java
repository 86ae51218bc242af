/*
 * Runs custom raids against colonies. A server tick handler works once every 20 ticks: it updates
 * the boss bars of active raids in each level, then, if custom raids are enabled and the cooldown
 * has passed, it rolls a chance to start a raid anchored on a random overworld player. Operator
 * commands under two root names edit raid type definitions held by DynamicRaidTypeManager, show a
 * colony's raid level and force raids. Automatic and forced raids both go through runRaidFlow. It
 * resolves a colony center and raid level, picks a raid type, finds a spawn point, spawns the
 * planned entities and registers an ActiveCustomRaidBar. Those bars live in a shared static map
 * and are checked each second until their mobs are gone, a raider reaches the town hall, or a time
 * limit passes.
 */
package com.example.customraids.events;

import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.config.DynamicRaidTypeManager;
import com.example.customraids.integration.EntityIntegration;
import com.example.customraids.integration.MinecoloniesIntegration;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RaidEventHandler {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Counts post-tick events that have an overworld. Only multiples of 20 do any work, so at the
     * normal 20 ticks per second the raid logic runs about once a second.
     */
    private static int tickCounter = 0;
    /**
     * Overworld-style game time before which onServerTick won't roll for a new raid. Starting at 0
     * lets the first check pass. Any successful runRaidFlow sets it, forced raids included.
     */
    private static long nextRaidAllowedGameTime = 0;
    /**
     * Source of bar ids, starting at 1 and incremented once per started raid. Each id is the key
     * of that raid in ACTIVE_CUSTOM_RAID_BARS.
     */
    private static int nextCustomRaidBarId = 1;
    /**
     * Insertion order means bars are ticked in the order their raids started. Entries leave only
     * through the iterator in tickActiveCustomRaidBars, when a raid times out, is won or is
     * breached.
     */
    private static final Map<Integer, ActiveCustomRaidBar> ACTIVE_CUSTOM_RAID_BARS = new LinkedHashMap<>();

    /**
     * Offers every key in the entity type registry, so the entity arguments can complete any
     * registered entity, modded ones included.
     */
    private static final SuggestionProvider<CommandSourceStack> ENTITY_ID_SUGGESTIONS = (ctx, builder) ->
            SharedSuggestionProvider.suggestResource(BuiltInRegistries.ENTITY_TYPE.keySet(), builder);

    /**
     * Offers the id of every definition DynamicRaidTypeManager.listAll returns. It does not filter
     * on enabled, so disabled types still complete.
     */
    private static final SuggestionProvider<CommandSourceStack> RAID_TYPE_ID_SUGGESTIONS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(DynamicRaidTypeManager.listAll().stream().map(def -> def.id), builder);

    /**
     * Completion for the MineColonies raid type arguments comes from the fixed
     * DEFAULT_MINECOLONIES_RAID_TYPES array. Any other word is still accepted by the argument
     * parser.
     */
    private static final SuggestionProvider<CommandSourceStack> MC_RAID_TYPE_SUGGESTIONS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(java.util.Arrays.asList(MinecoloniesIntegration.DEFAULT_MINECOLONIES_RAID_TYPES), builder);

    /**
     * Colony ids are looked up in the level of the command source and turned into strings, because
     * suggest works on strings while the colonyId argument parses them back as integers.
     */
    private static final SuggestionProvider<CommandSourceStack> COLONY_ID_SUGGESTIONS = (ctx, builder) -> {
        ServerLevel level = ctx.getSource().getLevel();
        java.util.List<Integer> colonyIds = MinecoloniesIntegration.getAllColonyIds(level);
        java.util.List<String> suggestions = new java.util.ArrayList<>();
        for (Integer id : colonyIds) {
            suggestions.add(String.valueOf(id));
        }
        return SharedSuggestionProvider.suggest(suggestions, builder);
    };

    /**
     * Hooks the tick handler and the command registration handler onto the NeoForge event bus.
     * Nothing in this class runs until this has been called.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(RaidEventHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(RaidEventHandler::onRegisterCommands);
    }

    /**
     * Order matters: bars tick before the enabled check, and the cooldown and chance gates come
     * before any player or colony lookup. The cheap tests therefore reject most seconds before
     * anything expensive happens.
     */
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // Returns before the counter moves, so seconds without an overworld don't count toward the
        // 20-tick cadence.
        if (event.getServer().overworld() == null) return;

        tickCounter++;
        // With the counter at 20, 40, 60 and so on the method goes on; the 19 calls in between
        // return here.
        if (tickCounter % 20 != 0) return;

        ServerLevel world = event.getServer().overworld();
        // Bars are updated in every level before the enabled flag is read. Turning custom raids
        // off therefore stops new raids but still lets running ones finish and close their bars.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            tickActiveCustomRaidBars(level);
        }

        if (!CustomRaidConfig.ENABLE_CUSTOM_RAIDS.get()) return;

        // The cooldown is compared against overworld game time, while bars are timed with the game
        // time of their own level.
        long gameTime = world.getGameTime();
        if (gameTime < nextRaidAllowedGameTime) {
            return;
        }

        RandomSource random = world.getRandom();
        int chance = CustomRaidConfig.RAID_CHANCE.get();
        // nextInt(chance) is 0 with probability 1/chance. For example, chance 100 starts a raid
        // roughly once per 100 off-cooldown seconds on average.
        if (random.nextInt(chance) != 0) {
            return;
        }

        // A random online overworld player anchors the raid. With nobody online, nothing happens
        // and the cooldown is left untouched.
        ServerPlayer anchor = getRandomPlayer(world, random);
        if (anchor == null) return;

        // Passing a null type, count -1, colony -1 and manual false means: pick a random eligible
        // type, use the type's own spawn ranges, target the colony around the anchor, and allow a
        // native MineColonies raid.
        RaidExecutionResult result = runRaidFlow(world, anchor, random, null, -1, -1, false);
        // Only a success starts the cooldown. A failed attempt, such as an anchor outside any
        // colony, may roll again one second later.
        if (result.success) {
            int cooldownSeconds = CustomRaidConfig.RAID_COOLDOWN_SECONDS.get();
            // Example: a cooldown of 600 seconds sets the next allowed time 12000 ticks ahead.
            // runRaidFlow has already set the same value from the overworld's game time.
            nextRaidAllowedGameTime = gameTime + (cooldownSeconds * 20L);
        }
    }

    /**
     * The same command tree is registered under both root literals, so every subcommand works
     * under either name.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        registerCommands(event, "minecoloniescustomraids");
        registerCommands(event, "customraids");
    }

    /**
     * Builds the whole command tree under one root. The force and forcecolony branches call
     * forceRaid with null for no type, -1 for no count and null for no colony, so each optional
     * argument maps onto those defaults.
     */
    private static void registerCommands(RegisterCommandsEvent event, String baseCommand) {
        // Every subcommand needs permission level 2. Argument bounds are enforced by Brigadier
        // before any handler runs: counts 1 to 50, spawn amounts 1 to 100, weight 1 to 1000, level
        // 0 to 10000, entry index 0 to 99. The handlers never check that minSpawn is no larger
        // than maxSpawn.
        event.getDispatcher().register(Commands.literal(baseCommand)
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("reload")
                        .executes(ctx -> reloadRaidTypes(ctx.getSource())))
                .then(Commands.literal("colonyinfo")
                        .then(Commands.argument("colonyId", IntegerArgumentType.integer(1))
                                .suggests(COLONY_ID_SUGGESTIONS)
                                .executes(ctx -> colonyInfo(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "colonyId")))))
                .then(Commands.literal("force")
                    .executes(ctx -> forceRaid(ctx.getSource(), null, -1, null))
                    .then(Commands.argument("count", IntegerArgumentType.integer(1, 50))
                        .executes(ctx -> forceRaid(ctx.getSource(), null, IntegerArgumentType.getInteger(ctx, "count"), null)))
                    .then(Commands.argument("typeId", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .executes(ctx -> forceRaid(ctx.getSource(),
                                StringArgumentType.getString(ctx, "typeId"), -1, null))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 50))
                            .executes(ctx -> forceRaid(ctx.getSource(),
                                StringArgumentType.getString(ctx, "typeId"),
                                IntegerArgumentType.getInteger(ctx, "count"), null)))))
                .then(Commands.literal("forcecolony")
                    .then(Commands.argument("colonyId", IntegerArgumentType.integer(1))
                        .executes(ctx -> forceRaid(ctx.getSource(), null, -1,
                            IntegerArgumentType.getInteger(ctx, "colonyId")))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 50))
                            .executes(ctx -> forceRaid(ctx.getSource(), null,
                                IntegerArgumentType.getInteger(ctx, "count"),
                                IntegerArgumentType.getInteger(ctx, "colonyId"))))
                        .then(Commands.argument("typeId", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .executes(ctx -> forceRaid(ctx.getSource(),
                                StringArgumentType.getString(ctx, "typeId"), -1,
                                IntegerArgumentType.getInteger(ctx, "colonyId")))
                            .then(Commands.argument("count", IntegerArgumentType.integer(1, 50))
                                .executes(ctx -> forceRaid(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "typeId"),
                                    IntegerArgumentType.getInteger(ctx, "count"),
                                    IntegerArgumentType.getInteger(ctx, "colonyId")))))))
                .then(Commands.literal("raidtype")
                        .then(Commands.literal("list")
                                .executes(ctx -> listRaidTypes(ctx.getSource())))
                        .then(Commands.literal("add")
                            .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("entityId", StringArgumentType.word())
                                    .suggests(ENTITY_ID_SUGGESTIONS)
                                    .then(Commands.argument("minRaidLevel", IntegerArgumentType.integer(0, 10000))
                                        .then(Commands.argument("weight", IntegerArgumentType.integer(1, 1000))
                                            .then(Commands.argument("minSpawn", IntegerArgumentType.integer(1, 100))
                                                .then(Commands.argument("maxSpawn", IntegerArgumentType.integer(1, 100))
                                                    .then(Commands.argument("minecoloniesRaidType", StringArgumentType.word())
                                                        .suggests(MC_RAID_TYPE_SUGGESTIONS)
                                                        .executes(ctx -> addRaidType(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                StringArgumentType.getString(ctx, "entityId"),
                                                                IntegerArgumentType.getInteger(ctx, "minRaidLevel"),
                                                                IntegerArgumentType.getInteger(ctx, "weight"),
                                                                IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                                                IntegerArgumentType.getInteger(ctx, "maxSpawn"),
                                                                StringArgumentType.getString(ctx, "minecoloniesRaidType")
                                                        ))
                                                    )
                                                )
                                            )
                                        )
                                    )
                                )
                            )
                        )
                        .then(Commands.literal("remove")
                            .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                .executes(ctx -> removeRaidType(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.literal("enable")
                            .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                    .executes(ctx -> setRaidTypeEnabled(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "id"),
                                        BoolArgumentType.getBool(ctx, "enabled"))))))
                        .then(Commands.literal("addentry")
                            .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                .then(Commands.argument("entityId", StringArgumentType.word())
                                    .suggests(ENTITY_ID_SUGGESTIONS)
                                    .then(Commands.argument("minSpawn", IntegerArgumentType.integer(1, 100))
                                        .then(Commands.argument("maxSpawn", IntegerArgumentType.integer(1, 100))
                                            .executes(ctx -> addRaidTypeEntry(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"),
                                                StringArgumentType.getString(ctx, "entityId"),
                                                IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                                IntegerArgumentType.getInteger(ctx, "maxSpawn"))))))))
                        .then(Commands.literal("removeentry")
                            .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                .then(Commands.argument("index", IntegerArgumentType.integer(0, 99))
                                    .executes(ctx -> removeRaidTypeEntry(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "id"),
                                        IntegerArgumentType.getInteger(ctx, "index"))))))
                        .then(Commands.literal("setentry")
                            .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                .then(Commands.argument("index", IntegerArgumentType.integer(0, 99))
                                    .then(Commands.argument("entityId", StringArgumentType.word())
                                        .suggests(ENTITY_ID_SUGGESTIONS)
                                        .then(Commands.argument("minSpawn", IntegerArgumentType.integer(1, 100))
                                            .then(Commands.argument("maxSpawn", IntegerArgumentType.integer(1, 100))
                                                .executes(ctx -> setRaidTypeEntry(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "id"),
                                                    IntegerArgumentType.getInteger(ctx, "index"),
                                                    StringArgumentType.getString(ctx, "entityId"),
                                                    IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                                    IntegerArgumentType.getInteger(ctx, "maxSpawn"))))))))
                        )
                        .then(Commands.literal("setentity")
                            .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                .then(Commands.argument("entityId", StringArgumentType.word())
                                    .suggests(ENTITY_ID_SUGGESTIONS)
                                    .executes(ctx -> setRaidTypeEntity(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "id"),
                                        StringArgumentType.getString(ctx, "entityId"))))))
                        .then(Commands.literal("setlevel")
                            .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                .then(Commands.argument("minRaidLevel", IntegerArgumentType.integer(0, 10000))
                                    .executes(ctx -> setRaidTypeLevel(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "id"),
                                        IntegerArgumentType.getInteger(ctx, "minRaidLevel"))))))
                        .then(Commands.literal("setweight")
                            .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                .then(Commands.argument("weight", IntegerArgumentType.integer(1, 1000))
                                    .executes(ctx -> setRaidTypeWeight(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "id"),
                                        IntegerArgumentType.getInteger(ctx, "weight"))))))
                        .then(Commands.literal("setcount")
                            .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                .then(Commands.argument("minSpawn", IntegerArgumentType.integer(1, 100))
                                    .then(Commands.argument("maxSpawn", IntegerArgumentType.integer(1, 100))
                                        .executes(ctx -> setRaidTypeCount(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "id"),
                                            IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                            IntegerArgumentType.getInteger(ctx, "maxSpawn")))))))
                        .then(Commands.literal("setmcraid")
                            .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                .then(Commands.argument("minecoloniesRaidType", StringArgumentType.word())
                                    .suggests(MC_RAID_TYPE_SUGGESTIONS)
                                    .executes(ctx -> setRaidTypeMinecoloniesType(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "id"),
                                        StringArgumentType.getString(ctx, "minecoloniesRaidType")))))))
        );
    }

    /**
     * Reports success with result 1 whatever reload did, since DynamicRaidTypeManager.reload
     * returns nothing here.
     */
    private static int reloadRaidTypes(CommandSourceStack source) {
        DynamicRaidTypeManager.reload();
        source.sendSuccess(() -> Component.literal("Custom raid types reloaded."), false);
        return 1;
    }

    /**
     * A negative raid level from getColonyRaidLevelById is read as "colony not found". The command
     * then fails with result 0 instead of showing a level.
     */
    private static int colonyInfo(CommandSourceStack source, int colonyId) {
        ServerLevel level = source.getLevel();
        int raidLevel = MinecoloniesIntegration.getColonyRaidLevelById(level, colonyId);
        if (raidLevel < 0) {
            source.sendFailure(Component.literal("Could not find colony with ID: " + colonyId));
            return 0;
        }
        // The § codes are Minecraft formatting codes that color the header, the label and the
        // value.
        source.sendSuccess(() -> Component.literal("§6=== Colony Info (ID: " + colonyId + ") ===\n§eRaid Level: §a" + raidLevel), false);
        LOGGER.info("Colony {} raid level: {}", colonyId, raidLevel);
        return 1;
    }

    /**
     * Returns the number of listed types as the command result, or 0 with a failure message when
     * none are configured. Each type gets its own feedback line, and none of them is broadcast to
     * other operators.
     */
    private static int listRaidTypes(CommandSourceStack source) {
        java.util.List<DynamicRaidTypeManager.RaidTypeDefinition> list = DynamicRaidTypeManager.listAll();
        if (list.isEmpty()) {
            source.sendFailure(Component.literal("No raid types configured."));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("Configured raid types: " + list.size()), false);
        for (DynamicRaidTypeManager.RaidTypeDefinition def : list) {
            source.sendSuccess(() -> Component.literal(
                    "- " + def.id
                            + " name=\"" + def.displayName + "\""
                            + " composition=" + DynamicRaidTypeManager.formatCompositionSummary(def)
                            + " enabled=" + def.enabled
                            + " minLevel=" + def.minColonyRaidLevel
                            + " weight=" + def.weight
                            + " totalCount=" + def.minSpawnCount + "-" + def.maxSpawnCount
                            + " mcRaid=" + def.minecoloniesRaidType), false);
        }

        return list.size();
    }

    /**
     * Creates a new definition with one spawn entry and hands it to addOrReplace. The entity id is
     * validated first, so a bad id leaves the stored types unchanged.
     */
    private static int addRaidType(CommandSourceStack source, String id, String entityId, int minLevel,
                                   int weight, int minSpawn, int maxSpawn, String mcRaidType) {
        if (!isEntityTypeValid(entityId)) {
            source.sendFailure(Component.literal("Invalid entity id: " + entityId));
            return 0;
        }

        DynamicRaidTypeManager.RaidTypeDefinition def = new DynamicRaidTypeManager.RaidTypeDefinition();
        def.id = id;
        // A new type starts enabled and uses its id as display name, so formatRaidStartMessage has
        // a readable name before any rename.
        def.enabled = true;
        def.displayName = id;
        // {raid} in this template is replaced by the display name when formatRaidStartMessage
        // builds the chat line.
        def.chatMessage = "A {raid} has begun near your colony!";
        def.minColonyRaidLevel = minLevel;
        def.weight = weight;
        def.minecoloniesRaidType = mcRaidType;
        def.spawnEntries = new java.util.ArrayList<>();
        def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(entityId, minSpawn, maxSpawn));
        DynamicRaidTypeManager.addOrReplace(def);
        // The true flag lets the feedback also be broadcast to other operators. The same holds for
        // every editing command below.
        source.sendSuccess(() -> Component.literal("Added raid type: " + id), true);
        return 1;
    }

    /**
     * Returns 1 when DynamicRaidTypeManager.remove reports a removal. Otherwise it fails with 0,
     * for example for an unknown id.
     */
    private static int removeRaidType(CommandSourceStack source, String id) {
        boolean removed = DynamicRaidTypeManager.remove(id);
        if (!removed) {
            source.sendFailure(Component.literal("Raid type not found: " + id));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Removed raid type: " + id), true);
        return 1;
    }

    /**
     * Sets the flag on the definition returned by getById and then passes that same object to
     * addOrReplace so the change is stored.
     */
    private static int setRaidTypeEnabled(CommandSourceStack source, String id, boolean enabled) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.sendFailure(Component.literal("Raid type not found: " + id));
            return 0;
        }

        def.enabled = enabled;
        DynamicRaidTypeManager.addOrReplace(def);
        source.sendSuccess(() -> Component.literal("Updated enabled=" + enabled + " for " + def.id), true);
        return 1;
    }

    /**
     * The entity id is checked before the type lookup. With a bad entity and an unknown type, only
     * the entity error is reported.
     */
    private static int addRaidTypeEntry(CommandSourceStack source, String id, String entityId, int minSpawn, int maxSpawn) {
        if (!DynamicRaidTypeManager.isEntityTypeValid(entityId)) {
            source.sendFailure(Component.literal("Invalid entity id: " + entityId));
            return 0;
        }

        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.sendFailure(Component.literal("Raid type not found: " + id));
            return 0;
        }

        // A definition loaded without an entry list gets an empty one, so add below can't hit a
        // null list.
        if (def.spawnEntries == null) {
            def.spawnEntries = new java.util.ArrayList<>();
        }

        def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(entityId, minSpawn, maxSpawn));
        DynamicRaidTypeManager.addOrReplace(def);
        source.sendSuccess(() -> Component.literal("Added entry to " + def.id + ": " + entityId + " " + minSpawn + "-" + maxSpawn), true);
        return 1;
    }

    /**
     * Removes the entry at index, shifting later entries down by one. Two guards come first, in
     * order: the index must lie inside the list, and at least one entry must stay behind.
     */
    private static int removeRaidTypeEntry(CommandSourceStack source, String id, int index) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.sendFailure(Component.literal("Raid type not found: " + id));
            return 0;
        }

        if (def.spawnEntries == null || index < 0 || index >= def.spawnEntries.size()) {
            source.sendFailure(Component.literal("Entry index out of range: " + index));
            return 0;
        }

        // Example: a list of size 1 with index 0 passes the range check but is stopped here, so a
        // type never ends up with zero entries through this command.
        if (def.spawnEntries.size() <= 1) {
            source.sendFailure(Component.literal("Cannot remove the last spawn entry from " + def.id));
            return 0;
        }

        DynamicRaidTypeManager.RaidSpawnEntry removed = def.spawnEntries.remove(index);
        DynamicRaidTypeManager.addOrReplace(def);
        source.sendSuccess(() -> Component.literal("Removed entry " + index + " from " + def.id + ": " + removed.entityId), true);
        return 1;
    }

    /**
     * Overwrites entity, minimum and maximum of an existing entry in place. It only replaces and
     * never appends, so an index equal to the list size is rejected as out of range.
     */
    private static int setRaidTypeEntry(CommandSourceStack source, String id, int index, String entityId, int minSpawn, int maxSpawn) {
        if (!DynamicRaidTypeManager.isEntityTypeValid(entityId)) {
            source.sendFailure(Component.literal("Invalid entity id: " + entityId));
            return 0;
        }

        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.sendFailure(Component.literal("Raid type not found: " + id));
            return 0;
        }

        if (def.spawnEntries == null || index < 0 || index >= def.spawnEntries.size()) {
            source.sendFailure(Component.literal("Entry index out of range: " + index));
            return 0;
        }

        DynamicRaidTypeManager.RaidSpawnEntry entry = def.spawnEntries.get(index);
        entry.entityId = entityId;
        entry.minCount = minSpawn;
        entry.maxCount = maxSpawn;
        DynamicRaidTypeManager.addOrReplace(def);
        source.sendSuccess(() -> Component.literal("Updated entry " + index + " for " + def.id + " => " + entityId + " " + minSpawn + "-" + maxSpawn), true);
        return 1;
    }

    /**
     * Changes only the entity of entry 0 and keeps its counts. If the type has no entries yet, it
     * creates one with a count of 1 to 2.
     */
    private static int setRaidTypeEntity(CommandSourceStack source, String id, String entityId) {
        if (!DynamicRaidTypeManager.isEntityTypeValid(entityId)) {
            source.sendFailure(Component.literal("Invalid entity id: " + entityId));
            return 0;
        }

        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.sendFailure(Component.literal("Raid type not found: " + id));
            return 0;
        }

        if (def.spawnEntries == null || def.spawnEntries.isEmpty()) {
            def.spawnEntries = new java.util.ArrayList<>();
            def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(entityId, 1, 2));
        } else {
            def.spawnEntries.get(0).entityId = entityId;
        }
        DynamicRaidTypeManager.addOrReplace(def);
        source.sendSuccess(() -> Component.literal("Updated first entry entity for " + def.id + " => " + entityId + " (deprecated: use setentry)"), true);
        return 1;
    }

    /**
     * Stores a new minimum colony raid level. runRaidFlow compares it with the colony's level when
     * the type is requested by id.
     */
    private static int setRaidTypeLevel(CommandSourceStack source, String id, int level) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.sendFailure(Component.literal("Raid type not found: " + id));
            return 0;
        }

        def.minColonyRaidLevel = level;
        DynamicRaidTypeManager.addOrReplace(def);
        source.sendSuccess(() -> Component.literal("Updated minColonyRaidLevel for " + def.id + " => " + level), true);
        return 1;
    }

    /**
     * Replaces the type's weight. The value is handed to DynamicRaidTypeManager unchanged.
     */
    private static int setRaidTypeWeight(CommandSourceStack source, String id, int weight) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.sendFailure(Component.literal("Raid type not found: " + id));
            return 0;
        }

        def.weight = weight;
        DynamicRaidTypeManager.addOrReplace(def);
        source.sendSuccess(() -> Component.literal("Updated weight for " + def.id + " => " + weight), true);
        return 1;
    }

    /**
     * Sets the count range of entry 0. If there are no entries yet, it creates a minecraft:zombie
     * entry with the given range, so the type always gets something to spawn.
     */
    private static int setRaidTypeCount(CommandSourceStack source, String id, int minSpawn, int maxSpawn) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.sendFailure(Component.literal("Raid type not found: " + id));
            return 0;
        }

        if (def.spawnEntries == null || def.spawnEntries.isEmpty()) {
            def.spawnEntries = new java.util.ArrayList<>();
            def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry("minecraft:zombie", minSpawn, maxSpawn));
        } else {
            DynamicRaidTypeManager.RaidSpawnEntry entry = def.spawnEntries.get(0);
            entry.minCount = minSpawn;
            entry.maxCount = maxSpawn;
        }
        DynamicRaidTypeManager.addOrReplace(def);
        source.sendSuccess(() -> Component.literal("Updated first entry count for " + def.id + " => " + minSpawn + "-" + maxSpawn + " (deprecated: use setentry)"), true);
        return 1;
    }

    /**
     * Stores the MineColonies raid type string as given. Blank or "none" turns off the native raid
     * in runRaidFlow.
     */
    private static int setRaidTypeMinecoloniesType(CommandSourceStack source, String id, String mcRaidType) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.sendFailure(Component.literal("Raid type not found: " + id));
            return 0;
        }

        def.minecoloniesRaidType = mcRaidType;
        DynamicRaidTypeManager.addOrReplace(def);
        source.sendSuccess(() -> Component.literal("Updated minecolonies raid type for " + def.id + " => " + mcRaidType), true);
        return 1;
    }

    /**
     * Forces a raid, anchored on the executing player. When the source isn't a player, as with the
     * console, a random player from the source's level is used. The command result is the number
     * of spawned entities, and a null colony id becomes -1, meaning "colony around the anchor".
     */
    private static int forceRaid(CommandSourceStack source, String preferredTypeId, int forcedCount, Integer forcedColonyId) {
        ServerLevel level = source.getLevel();
        RandomSource random = level.getRandom();
        ServerPlayer anchor = source.getPlayer();
        if (anchor == null) {
            anchor = getRandomPlayer(level, random);
        }
        if (anchor == null) {
            source.sendFailure(Component.literal("No online player found to anchor the raid."));
            return 0;
        }

        RaidExecutionResult result = runRaidFlow(
            level,
            anchor,
            random,
            preferredTypeId,
            forcedCount,
            forcedColonyId == null ? -1 : forcedColonyId,
            true
        );
        if (!result.success) {
            source.sendFailure(Component.literal(result.message));
            return 0;
        }

        source.sendSuccess(() -> Component.literal(result.message), true);
        return result.spawned;
    }

    /**
     * The shared raid pipeline. It returns fail with a reason at the first step that can't be
     * resolved, and it only creates a bar, sends chat and sets the cooldown once at least one
     * entity has spawned. manual marks forced raids, which never trigger a native MineColonies
     * raid.
     */
    private static RaidExecutionResult runRaidFlow(
            ServerLevel level,
            ServerPlayer anchor,
            RandomSource random,
            String preferredTypeId,
            int forcedCount,
            int forcedColonyId,
            boolean manual) {
        // Definitions must be loaded before getById or pickRandomEligible is called.
        DynamicRaidTypeManager.ensureLoaded();

        BlockPos townHallPos;
        int colonyRaidLevel;

        // With a colony id, both the center and the raid level come from that colony. The anchor's
        // own position doesn't matter here, so an operator can target a distant colony.
        if (forcedColonyId > 0) {
            townHallPos = MinecoloniesIntegration.findColonyCenterById(level, forcedColonyId);
            if (townHallPos == null) {
                return RaidExecutionResult.fail("Could not resolve MineColonies colony by id: " + forcedColonyId);
            }
            colonyRaidLevel = MinecoloniesIntegration.getColonyRaidLevelById(level, forcedColonyId);
        } else {
            // Without a colony id, the anchor has to stand inside its closest colony. If no center
            // can be resolved, the anchor's block position becomes the town hall position.
            boolean insideColony = MinecoloniesIntegration.isPlayerInsideClosestColony(level, anchor.blockPosition());
            if (!insideColony) {
                return RaidExecutionResult.fail("Player is not inside a MineColonies colony area.");
            }

            townHallPos = MinecoloniesIntegration.findClosestColonyCenter(level, anchor.blockPosition());
            if (townHallPos == null) {
                townHallPos = anchor.blockPosition();
            }

            colonyRaidLevel = MinecoloniesIntegration.getColonyRaidLevel(level, anchor.blockPosition());
        }

        // Both raid level lookups report failure as a negative number, so one check covers both
        // branches.
        if (colonyRaidLevel < 0) {
            return RaidExecutionResult.fail("Could not read MineColonies colony raid level.");
        }

        DynamicRaidTypeManager.RaidTypeDefinition selected;
        // An explicitly requested type has to exist, meet the colony's raid level and pass
        // isEligible. For example, a type with minimum level 5 fails for a colony at level 3 with
        // a message showing both numbers.
        if (preferredTypeId != null && !preferredTypeId.isBlank()) {
            selected = DynamicRaidTypeManager.getById(preferredTypeId);
            if (selected == null) {
                return RaidExecutionResult.fail("Raid type not found: " + preferredTypeId);
            }
            if (colonyRaidLevel < selected.minColonyRaidLevel) {
                return RaidExecutionResult.fail("Raid type requires colony raid level " + selected.minColonyRaidLevel + ", current=" + colonyRaidLevel);
            }
            if (!DynamicRaidTypeManager.isEligible(selected)) {
                return RaidExecutionResult.fail("Raid type has no valid spawn entries: " + preferredTypeId);
            }
        } else {
            selected = DynamicRaidTypeManager.pickRandomEligible(random, colonyRaidLevel);
            if (selected == null) {
                return RaidExecutionResult.fail("No eligible raid type for colony raid level " + colonyRaidLevel + ". Use /customraids raidtype list.");
            }
        }

        // Prefers a point outside the colony border. If none is found, it falls back to a random
        // surface point within the configured search radius of the town hall.
        BlockPos raidCenter = findRaidSpawnOutsideColony(level, townHallPos, random);
        if (raidCenter == null) {
            raidCenter = findRaidLocationNearPosition(level, townHallPos, random);
        }
        if (raidCenter == null) {
            return RaidExecutionResult.fail("Could not resolve raid center.");
        }

        // A native raid receives the forced count, or null when there is none.
        Integer nativeCount = forcedCount > 0 ? forcedCount : null;
        boolean nativeRaid = false;
        // A native raid is tried only for automatic raids whose MineColonies type is set, not
        // blank and not "none" in any letter case. Whatever it returns, the custom spawns below
        // still happen, and the result only shows up in the log message.
        if (!manual && selected.minecoloniesRaidType != null
                && !selected.minecoloniesRaidType.isBlank()
                && !"none".equalsIgnoreCase(selected.minecoloniesRaidType)) {
            nativeRaid = MinecoloniesIntegration.triggerNativeRaid(
                    level,
                    townHallPos,
                    raidCenter,
                    selected.minecoloniesRaidType,
                    nativeCount);
        }

        java.util.List<DynamicRaidTypeManager.SpawnInstruction> spawnPlan;
        // A forced count goes through resolveForcedSpawnPlan. Otherwise the type's ranges are
        // rolled with the same random source.
        if (forcedCount > 0) {
            spawnPlan = DynamicRaidTypeManager.resolveForcedSpawnPlan(selected, forcedCount);
        } else {
            spawnPlan = DynamicRaidTypeManager.resolveSpawnPlan(selected, random, false);
        }

        String raidName = selected.displayName != null && !selected.displayName.isBlank()
            ? selected.displayName
            : selected.id;

        int spawned = 0;
        java.util.List<UUID> allSpawnedUuids = new java.util.ArrayList<>();
        java.util.List<DynamicRaidTypeManager.SpawnInstruction> executedPlan = new java.util.ArrayList<>();
        // executedPlan keeps only instructions that produced at least one entity, with the real
        // count. Example: a plan of zombie×5 and skeleton×3 where every skeleton fails gives
        // executedPlan [zombie×5] and spawned 5.
        for (DynamicRaidTypeManager.SpawnInstruction instruction : spawnPlan) {
            SpawnResult spawnResult = spawnEntities(level, raidCenter, random, instruction.entityId(), instruction.count());
            if (spawnResult.spawned > 0) {
                executedPlan.add(new DynamicRaidTypeManager.SpawnInstruction(instruction.entityId(), spawnResult.spawned));
                spawned += spawnResult.spawned;
                allSpawnedUuids.addAll(spawnResult.spawnedEntityUuids);
            }
        }

        // When nothing spawned, the raid fails before any bar, chat message or cooldown, so an
        // automatic raid can retry the next second.
        if (spawned <= 0) {
            return RaidExecutionResult.fail("Could not spawn any entities for raid type " + selected.id);
        }

        startCustomRaidBar(level, raidCenter, townHallPos, spawned, allSpawnedUuids, raidName);

        String chatMessage = formatRaidStartMessage(selected, colonyRaidLevel, spawned, executedPlan);
        // The start message goes to every player in the level, while the bar and later
        // announcements only reach players within the visibility radius.
        for (ServerPlayer player : level.players()) {
            player.sendSystemMessage(Component.literal(chatMessage));
        }

        String message = "Custom raid type=" + selected.id
            + " name=\"" + raidName + "\""
            + " composition=" + DynamicRaidTypeManager.formatEntityPlaceholder(selected, spawned, executedPlan)
            + " targetColony=" + (forcedColonyId > 0 ? forcedColonyId : "nearest")
            + " colonyLevel=" + colonyRaidLevel
            + " spawned=" + spawned + " center=" + raidCenter.getX() + "," + raidCenter.getY() + "," + raidCenter.getZ()
            + " nativeRaid=" + nativeRaid
            + (manual ? " (manual)" : "");
        LOGGER.info(message);
        
        int cooldownSeconds = CustomRaidConfig.RAID_COOLDOWN_SECONDS.get();
        // Forced raids also set the cooldown, so forcing a raid delays the next automatic one.
        nextRaidAllowedGameTime = level.getGameTime() + (cooldownSeconds * 20L);
        return RaidExecutionResult.ok(spawned, message);
    }

    /**
     * Makes count separate attempts. Failed ones are skipped without a retry, so spawned can be
     * lower than count and the UUID list matches spawned exactly.
     */
    private static SpawnResult spawnEntities(ServerLevel level, BlockPos raidCenter, RandomSource random, String entityId, int count) {
        int spawned = 0;
        java.util.List<UUID> uuids = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            UUID spawnedUuid = spawnSingleEntity(level, raidCenter, random, entityId);
            if (spawnedUuid != null) {
                spawned++;
                uuids.add(spawnedUuid);
            }
        }
        return new SpawnResult(spawned, uuids);
    }

    /**
     * Returns the new entity's UUID, or null when the id doesn't parse, no entity can be created,
     * or any exception is thrown. Callers count null as a failed spawn.
     */
    private static UUID spawnSingleEntity(ServerLevel level, BlockPos center, RandomSource random, String entityId) {
        try {
            ResourceLocation entityLocation = ResourceLocation.tryParse(entityId);
            if (entityLocation == null) {
                LOGGER.warn("Invalid entity location: {}", entityId);
                return null;
            }

            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(entityLocation);
            if (entityType == null) {
                LOGGER.warn("Entity type not found: {}", entityId);
                return null;
            }

            int offsetRadius = CustomRaidConfig.RAID_SPAWN_OFFSET_RADIUS_BLOCKS.get();
            // (nextDouble() - 0.5) * radius lies in [-radius/2, radius/2). The int cast truncates
            // toward zero. Example: radius 10 with nextDouble 0.9 gives 4.0, so 4; with 0.1 it
            // gives -4.0, so -4.
            double offsetX = (random.nextDouble() - 0.5) * offsetRadius;
            double offsetZ = (random.nextDouble() - 0.5) * offsetRadius;
            // The search starts 20 blocks above the center so it can step down onto terrain that
            // is higher or lower than the center.
            BlockPos spawnPos = center.offset((int) offsetX, 20, (int) offsetZ);
            
            // Steps down until the block below is solid or the minimum build height is reached.
            // Example: with solid ground at y=64, the loop stops at y=65, and the above() below
            // lifts the spawn to y=66.
            while (spawnPos.getY() > level.getMinBuildHeight() && !level.getBlockState(spawnPos.below()).isSolid()) {
                spawnPos = spawnPos.below();
            }
            spawnPos = spawnPos.above();

            Entity entity = entityType.create(level);
            if (entity == null) return null;

            // Adding 0.5 puts the entity in the middle of the block column.
            entity.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
            
            // Mobs get the usual spawn setup for the local difficulty, are marked persistent so
            // they aren't despawned mid-raid, and then get the configured difficulty multiplier.
            if (entity instanceof Mob mob) {
                mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.SPAWNER, null);
                mob.setPersistenceRequired();
                EntityIntegration.applyDifficultyMultiplier(mob, CustomRaidConfig.RAID_DIFFICULTY_MULTIPLIER.get());
            }

            level.addFreshEntity(entity);
            LOGGER.info("Spawned {} at {}", entityId, spawnPos);
            // This UUID is the only handle the raid bar keeps; all later tracking looks entities
            // up by it.
            return entity.getUUID();
        } catch (Exception e) {
            LOGGER.error("Error spawning entity {}", entityId, e);
            return null;
        }
    }

    /**
     * Delegates to DynamicRaidTypeManager so addRaidType checks ids the same way as the other
     * editing commands.
     */
    private static boolean isEntityTypeValid(String entityId) {
        return DynamicRaidTypeManager.isEntityTypeValid(entityId);
    }

    /**
     * Fills the placeholders {raid}, {entity}, {count} and {level}. Each replace covers every
     * occurrence, and tokens not in the template are ignored. Example: "A {raid} of {count} mobs"
     * with name Siege and 7 spawned gives "A Siege of 7 mobs".
     */
    private static String formatRaidStartMessage(DynamicRaidTypeManager.RaidTypeDefinition raid, int colonyRaidLevel, int spawnCount,
                                                 java.util.List<DynamicRaidTypeManager.SpawnInstruction> executedPlan) {
        String raidName = raid.displayName != null && !raid.displayName.isBlank() ? raid.displayName : raid.id;
        String template = raid.chatMessage != null && !raid.chatMessage.isBlank()
                ? raid.chatMessage
                : "A {raid} has begun near your colony!";
        // Replacement runs in the order shown, so text put in by an earlier placeholder is
        // searched again by the later ones.
        return template
            .replace("{raid}", raidName)
            .replace("{entity}", DynamicRaidTypeManager.formatEntityPlaceholder(raid, spawnCount, executedPlan))
                .replace("{count}", Integer.toString(spawnCount))
                .replace("{level}", Integer.toString(colonyRaidLevel));
    }

    /**
     * Registers the new raid for per-second tracking and shows its bar right away to players near
     * the town hall.
     */
    private static void startCustomRaidBar(ServerLevel level, BlockPos center, BlockPos townHallPos, int initialCount, java.util.List<UUID> spawnedEntityUuids, String raidName) {
        ActiveCustomRaidBar active = new ActiveCustomRaidBar();
        active.id = nextCustomRaidBarId++;
        active.level = level;
        active.center = center.immutable();
        active.targetPos = townHallPos.immutable();
        // At least 1, so the alive/initialCount progress division never divides by zero.
        active.initialCount = Math.max(1, initialCount);
        active.startGameTime = level.getGameTime();
        active.entityUuids.addAll(spawnedEntityUuids);
        active.raidName = raidName != null && !raidName.isBlank() ? raidName : "Raid";
        active.raidLocationLabel = computeRaidLocationLabel(townHallPos, center);
        // The visibility radius is measured from the town hall. Its square is stored so the
        // frequent distance checks compare squared values without a square root.
        active.visibilityRadiusBlocks = Math.max(1, estimateRaidVisibilityRadius(level, townHallPos));
        active.visibilityRadiusSq = (double) active.visibilityRadiusBlocks * active.visibilityRadiusBlocks;
        active.bossBar = new ServerBossEvent(
            Component.literal(formatRaidBarTitle(active.raidName, active.raidLocationLabel)),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.NOTCHED_10
        );
        active.bossBar.setVisible(true);
        active.bossBar.setProgress(1.0F);
        ACTIVE_CUSTOM_RAID_BARS.put(active.id, active);
        syncBossBarPlayers(active);
    }

    /**
     * Called once per second for each level, and handles only bars belonging to that level. Order
     * per bar: timeout, alive count (which also prunes tracking), periodic guidance, viewer sync,
     * victory, breach, progress.
     */
    private static void tickActiveCustomRaidBars(ServerLevel world) {
        if (ACTIVE_CUSTOM_RAID_BARS.isEmpty()) return;

        java.util.Iterator<Map.Entry<Integer, ActiveCustomRaidBar>> iterator = ACTIVE_CUSTOM_RAID_BARS.entrySet().iterator();
        while (iterator.hasNext()) {
            ActiveCustomRaidBar active = iterator.next().getValue();
            if (active.level != world) continue;

            // Example: a maximum of 600 seconds gives 12000 ticks. A timed-out raid discards its
            // remaining mobs and closes without any victory or defeat message.
            long maxDurationTicks = CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.get() * 20L;
            if ((world.getGameTime() - active.startGameTime) > maxDurationTicks) {
                cleanupRaidEntities(active);
                closeBossBar(active);
                iterator.remove();
                continue;
            }

            int alive = countAliveRaidEntities(world, active);

            // lastGuidanceTick starts at 0, so the first pass after start guides at once. Because
            // this runs only every 20 ticks, an interval of 30 fires every 40 ticks.
            if (world.getGameTime() - active.lastGuidanceTick >= CustomRaidConfig.RAID_GUIDANCE_INTERVAL_TICKS.get()) {
                guideRaidMobsTowardTownHall(active);
                active.lastGuidanceTick = world.getGameTime();
            }

            syncBossBarPlayers(active);

            // Unloaded mobs still count as alive, so victory needs every tracked mob to be dead or
            // gone from a loaded chunk.
            if (alive <= 0) {
                announceCustomRaidVictory(active);
                cleanupRaidEntities(active);
                closeBossBar(active);
                iterator.remove();
                continue;
            }

            // Check whether raiders have reached the town hall
            LivingEntity anyTarget = findPreferredColonyTarget(active);
            // A breach is checked only while no guard or citizen is found near the town hall, so
            // defenders in range keep the raid going however close the mobs get.
            if (anyTarget == null && alive > 0) {
                // No colony targets found, check if raiders have reached town hall vicinity (player lost)
                boolean raidFailed = false;
                // break is required after iterator.remove, because the bar is closed and this raid
                // has to stop being processed.
                for (UUID uuid : active.entityUuids) {
                    Entity entity = active.level.getEntity(uuid);
                    if (entity instanceof Mob mob && mob.isAlive()) {
                        double distToTownHall = mob.distanceToSqr(active.targetPos.getX() + 0.5, active.targetPos.getY(), active.targetPos.getZ() + 0.5);
                        if (distToTownHall < 256) { // Within 16 blocks of town hall
                            announceCustomRaidDefeat(active);
                            cleanupRaidEntities(active);
                            closeBossBar(active);
                            iterator.remove();
                            raidFailed = true;
                            break;
                        }
                    }
                }
                // Skips the progress update for a bar that was just closed and removed.
                if (raidFailed) continue;
            }

            // Example: 3 of 12 mobs alive gives progress 0.25. The clamp keeps the value inside 0
            // to 1.
            float progress = Mth.clamp((float) alive / active.initialCount, 0.0F, 1.0F);
            active.bossBar.setProgress(progress);
        }
    }

    /**
     * Three cases per UUID: a live mob in a loaded chunk counts and has its position recorded; a
     * missing entity whose last known position (or the raid center if never seen) is unloaded
     * counts as well; anything else is dropped from tracking and from the behavior cycle.
     */
    private static int countAliveRaidEntities(ServerLevel level, ActiveCustomRaidBar active) {
        int alive = 0;
        java.util.Iterator<UUID> iterator = active.entityUuids.iterator();
        while (iterator.hasNext()) {
            UUID uuid = iterator.next();
            Entity entity = level.getEntity(uuid);
            if (entity instanceof Mob mob && mob.isAlive()) {
                alive++;
                active.lastKnownPositions.put(uuid, mob.blockPosition());
            } else if (entity == null && !level.isLoaded(active.lastKnownPositions.getOrDefault(uuid, active.center))) {
                alive++; // in an unloaded chunk: still alive, just not reachable until the chunk loads again
            } else {
                iterator.remove();
                active.behaviorCycleStartTime.remove(uuid);
            }
        }
        return alive;
    }

    /**
     * Aims at the nearest guard, else the nearest citizen, else the town hall block center. Only
     * mobs currently in the inject half of their cycle are steered, which leaves the others to
     * their own AI.
     */
    private static void guideRaidMobsTowardTownHall(ActiveCustomRaidBar active) {
        if (active.targetPos == null) return;

        LivingEntity preferredTarget = findPreferredColonyTarget(active);
        double targetX = preferredTarget != null ? preferredTarget.getX() : active.targetPos.getX() + 0.5;
        double targetY = preferredTarget != null ? preferredTarget.getY() : active.targetPos.getY();
        double targetZ = preferredTarget != null ? preferredTarget.getZ() : active.targetPos.getZ() + 0.5;
        long currentTick = active.level.getGameTime();

        for (UUID uuid : active.entityUuids) {
            Entity entity = active.level.getEntity(uuid);
            if (!(entity instanceof Mob mob) || !mob.isAlive()) continue;

            // The first call for a mob starts its cycle, so each mob's 100-tick on/off rhythm runs
            // from its own first guidance.
            boolean shouldInject = active.shouldInjectBehavior(uuid, currentTick);
            
            if (shouldInject) {
                if (preferredTarget != null) {
                    // Inject raid behavior: set target immediately for synchronized attack
                    mob.setTarget(preferredTarget);
                    // Mobs chasing a colony target move slightly faster (1.25) than mobs heading
                    // for the town hall (1.15).
                    mob.getNavigation().moveTo(targetX, targetY, targetZ, 1.25D);
                    mob.getLookControl().setLookAt(preferredTarget, 30.0F, 30.0F);
                } else {
                    // No colony target: drop the current target and head for the town hall
                    mob.setTarget(null);
                    mob.getNavigation().moveTo(targetX, targetY, targetZ, 1.15D);
                    mob.getLookControl().setLookAt(targetX, targetY, targetZ, 30.0F, 30.0F);
                }
            }
        }
    }

    /**
     * Searches a box reaching 160 blocks horizontally and 80 vertically from the town hall,
     * skipping the raid's own mobs. Distance is measured to the town hall, not to any mob. A guard
     * wins over any citizen, and with neither it returns null.
     */
    private static LivingEntity findPreferredColonyTarget(ActiveCustomRaidBar active) {
        AABB searchArea = new AABB(active.targetPos).inflate(160.0D, 80.0D, 160.0D);
        LivingEntity nearestGuard = null;
        double nearestGuardDistance = Double.MAX_VALUE;
        LivingEntity nearestCitizen = null;
        double nearestCitizenDistance = Double.MAX_VALUE;

        for (LivingEntity entity : active.level.getEntitiesOfClass(LivingEntity.class, searchArea, living -> living.isAlive())) {
            if (active.entityUuids.contains(entity.getUUID())) continue;

            double distance = entity.distanceToSqr(active.targetPos.getX() + 0.5, active.targetPos.getY(), active.targetPos.getZ() + 0.5);
            if (MinecoloniesIntegration.isMineColoniesGuard(entity)) {
                if (distance < nearestGuardDistance) {
                    nearestGuardDistance = distance;
                    nearestGuard = entity;
                }
            } else if (MinecoloniesIntegration.isMineColoniesCitizen(entity)) {
                if (distance < nearestCitizenDistance) {
                    nearestCitizenDistance = distance;
                    nearestCitizen = entity;
                }
            }
        }

        if (nearestGuard != null) return nearestGuard;
        return nearestCitizen;
    }

    /**
     * Adds players inside the squared visibility radius of the town hall and removes farther ones.
     * Players no longer in this level are removed through the server player list. playerUuids is
     * then reset to this level's current players for the next comparison.
     */
    private static void syncBossBarPlayers(ActiveCustomRaidBar active) {
        Set<UUID> playersInDimension = new HashSet<>();
        for (ServerPlayer player : active.level.players()) {
            playersInDimension.add(player.getUUID());
            // Players exactly on the radius count as inside. The contains check keeps a player who
            // is already a viewer from being added twice.
            if (player.blockPosition().distSqr(active.targetPos) <= active.visibilityRadiusSq && !active.bossBar.getPlayers().contains(player)) {
                active.bossBar.addPlayer(player);
            } else if (player.blockPosition().distSqr(active.targetPos) > active.visibilityRadiusSq) {
                active.bossBar.removePlayer(player);
            }
        }

        for (UUID old : new HashSet<>(active.playerUuids)) {
            if (!playersInDimension.contains(old)) {
                ServerPlayer leaving = active.level.getServer().getPlayerList().getPlayer(old);
                if (leaving != null) {
                    active.bossBar.removePlayer(leaving);
                }
            }
        }

        active.playerUuids.clear();
        active.playerUuids.addAll(playersInDimension);
    }

    /**
     * Hides the bar and detaches all viewers. The bar object itself is dropped when its map entry
     * is removed.
     */
    private static void closeBossBar(ActiveCustomRaidBar active) {
        active.bossBar.setVisible(false);
        active.bossBar.removeAllPlayers();
    }

    /**
     * Discards each tracked entity that getEntity returns and that is still alive, iterating over
     * a copy of the set, then clears tracking. Entities getEntity doesn't return are only
     * forgotten.
     */
    private static void cleanupRaidEntities(ActiveCustomRaidBar active) {
        for (UUID uuid : new HashSet<>(active.entityUuids)) {
            Entity entity = active.level.getEntity(uuid);
            if (entity != null && entity.isAlive()) {
                entity.discard();
            }
        }
        active.entityUuids.clear();
        active.behaviorCycleStartTime.clear();
    }

    /**
     * Only players within the visibility radius of the town hall get the message. The sound plays
     * at the raid center with no excluded player.
     */
    private static void announceCustomRaidVictory(ActiveCustomRaidBar active) {
        String raidName = active.raidName != null && !active.raidName.isBlank() ? active.raidName : "Raid";
        String title = formatRaidBarTitle(raidName, active.raidLocationLabel);
        Component victoryMessage = Component.literal(title + " has been defeated!");

        for (ServerPlayer player : active.level.players()) {
            if (player.blockPosition().distSqr(active.targetPos) <= active.visibilityRadiusSq) {
                player.sendSystemMessage(victoryMessage);
            }
        }
        
        // Play victory sound
        active.level.playSound(null, active.center, net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, net.minecraft.sounds.SoundSource.MASTER, 1.0F, 1.0F);
    }

    /**
     * Same audience as the victory message. The wither death sound plays at the town hall at half
     * pitch.
     */
    private static void announceCustomRaidDefeat(ActiveCustomRaidBar active) {
        String raidName = active.raidName != null && !active.raidName.isBlank() ? active.raidName : "Raid";
        String title = formatRaidBarTitle(raidName, active.raidLocationLabel);
        Component defeatMessage = Component.literal(title + " has breached your colony!");

        for (ServerPlayer player : active.level.players()) {
            if (player.blockPosition().distSqr(active.targetPos) <= active.visibilityRadiusSq) {
                player.sendSystemMessage(defeatMessage);
            }
        }
        
        // Play defeat sound
        active.level.playSound(null, active.targetPos, net.minecraft.sounds.SoundEvents.WITHER_DEATH, net.minecraft.sounds.SoundSource.MASTER, 1.0F, 0.5F);
    }

    /**
     * Picks uniformly among the level's players, or returns null when the list is empty.
     */
    private static ServerPlayer getRandomPlayer(ServerLevel world, RandomSource random) {
        List<ServerPlayer> players = world.players();
        if (players.isEmpty()) return null;
        return players.get(random.nextInt(players.size()));
    }

    /**
     * Picks a random X and Z within the configured radius of the anchor and puts Y one above the
     * highest motion-blocking non-leaf block. Example: radius 32 makes nextInt(65) give 0 to 64,
     * shifted to -32 to 32.
     */
    private static BlockPos findRaidLocationNearPlayer(ServerLevel world, ServerPlayer anchor, RandomSource random) {
        if (anchor == null) return null;

        int radius = CustomRaidConfig.RAID_SPAWN_SEARCH_RADIUS_BLOCKS.get();
        int x = anchor.blockPosition().getX() + random.nextInt(radius * 2 + 1) - radius;
        int z = anchor.blockPosition().getZ() + random.nextInt(radius * 2 + 1) - radius;
        int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;

        return new BlockPos(x, y, z);
    }

    /**
     * Same surface pick as findRaidLocationNearPlayer, but around a block position. runRaidFlow
     * uses it as the fallback spawn point near the town hall.
     */
    private static BlockPos findRaidLocationNearPosition(ServerLevel world, BlockPos center, RandomSource random) {
        if (center == null) return null;

        int radius = CustomRaidConfig.RAID_SPAWN_SEARCH_RADIUS_BLOCKS.get();
        int x = center.getX() + random.nextInt(radius * 2 + 1) - radius;
        int z = center.getZ() + random.nextInt(radius * 2 + 1) - radius;
        int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;

        return new BlockPos(x, y, z);
    }

    /**
     * Tries 8 directions from a random starting one, and in each direction distances of 6 to 14
     * chunks (96 to 224 blocks per axis). It returns the first candidate outside the colony at
     * surface height, or null when all 72 are inside. Diagonals move on both axes, so 6 chunks
     * there is about 136 blocks away.
     */
    private static BlockPos findRaidSpawnOutsideColony(ServerLevel world, BlockPos townHallPos, RandomSource random) {
        if (townHallPos == null) return null;

        int[][] directions = new int[][]{
                {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
        };

        int start = random.nextInt(directions.length);
        for (int i = 0; i < directions.length; i++) {
            int[] direction = directions[(start + i) % directions.length];

            for (int chunkDistance = 6; chunkDistance <= 14; chunkDistance++) {
                int x = townHallPos.getX() + direction[0] * chunkDistance * 16;
                int z = townHallPos.getZ() + direction[1] * chunkDistance * 16;
                BlockPos candidate = new BlockPos(x, townHallPos.getY(), z);

                if (!MinecoloniesIntegration.isPlayerInsideClosestColony(world, candidate)) {
                    int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
                    return new BlockPos(x, y, z);
                }
            }
        }

        return null;
    }

    private static String formatRaidBarTitle(String raidName, String locationLabel) {
        // Without a location label, the title is just the raid name, with no dangling separator.
        if (locationLabel == null || locationLabel.isBlank()) return raidName;
        return raidName + " - " + locationLabel;
    }

    /**
     * Negative Z is north and negative X is west. Offsets under 8 blocks on an axis are ignored.
     * Example: dx=120, dz=-96 gives "North East"; dx=3, dz=5 gives "Center".
     */
    private static String computeRaidLocationLabel(BlockPos townHallPos, BlockPos raidPos) {
        int dx = raidPos.getX() - townHallPos.getX();
        int dz = raidPos.getZ() - townHallPos.getZ();

        String northSouth;
        if (Math.abs(dz) < 8) {
            northSouth = "";
        } else {
            northSouth = dz < 0 ? "North" : "South";
        }

        String eastWest;
        if (Math.abs(dx) < 8) {
            eastWest = "";
        } else {
            eastWest = dx < 0 ? "West" : "East";
        }

        if (!northSouth.isEmpty() && !eastWest.isEmpty()) {
            return northSouth + " " + eastWest;
        }
        if (!northSouth.isEmpty()) return northSouth;
        if (!eastWest.isEmpty()) return eastWest;
        return "Center";
    }

    /**
     * Walks 16-block steps along the four axes, up to 24 steps (384 blocks). It records the first
     * step that leaves the colony and keeps the largest across directions, then adds the
     * configured margin. Example: leaving at step 5 gives 80 plus margin.
     */
    private static int estimateRaidVisibilityRadius(ServerLevel level, BlockPos townHallPos) {
        int estimatedColonyRadius = 0;
        int step = 16;
        int maxProbeChunks = 24;

        int[][] directions = new int[][]{
                {1, 0}, {-1, 0}, {0, 1}, {0, -1}
        };

        for (int[] direction : directions) {
            for (int chunks = 1; chunks <= maxProbeChunks; chunks++) {
                int x = townHallPos.getX() + direction[0] * chunks * step;
                int z = townHallPos.getZ() + direction[1] * chunks * step;
                BlockPos probe = new BlockPos(x, townHallPos.getY(), z);

                if (!MinecoloniesIntegration.isPlayerInsideClosestColony(level, probe)) {
                    estimatedColonyRadius = Math.max(estimatedColonyRadius, chunks * step);
                    break;
                }
            }
        }

        // Zero means no axis left the colony within 384 blocks, so the configured fallback radius
        // is used instead.
        if (estimatedColonyRadius <= 0) {
            estimatedColonyRadius = CustomRaidConfig.RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS.get();
        }

        return estimatedColonyRadius + CustomRaidConfig.RAID_VISIBILITY_MARGIN_BLOCKS.get();
    }

    /**
     * Carries a raid outcome back to onServerTick and forceRaid. fail always reports 0 spawned,
     * and message is shown to the command user or logged.
     */
    private static final class RaidExecutionResult {
        final boolean success;
        final int spawned;
        final String message;

        private RaidExecutionResult(boolean success, int spawned, String message) {
            this.success = success;
            this.spawned = spawned;
            this.message = message;
        }

        static RaidExecutionResult ok(int spawned, String message) {
            return new RaidExecutionResult(true, spawned, message);
        }

        static RaidExecutionResult fail(String message) {
            return new RaidExecutionResult(false, 0, message);
        }
    }

    /**
     * Result of one spawnEntities call: the success count and the UUIDs of those successes, in
     * attempt order.
     */
    private static final class SpawnResult {
        final int spawned;
        final java.util.List<UUID> spawnedEntityUuids;

        private SpawnResult(int spawned, java.util.List<UUID> spawnedEntityUuids) {
            this.spawned = spawned;
            this.spawnedEntityUuids = spawnedEntityUuids;
        }
    }

    /**
     * Per-raid state kept in ACTIVE_CUSTOM_RAID_BARS. center is where mobs spawned, while
     * targetPos (the town hall) anchors guidance, the breach test and viewer distance.
     */
    private static final class ActiveCustomRaidBar {
        int id;
        net.minecraft.server.level.ServerLevel level;
        BlockPos center;
        BlockPos targetPos;
        String raidName;
        String raidLocationLabel;
        int initialCount;
        long startGameTime;
        /**
         * Zero until the first guidance pass, which makes that pass run on the raid's first
         * tracked second.
         */
        long lastGuidanceTick;
        int visibilityRadiusBlocks;
        double visibilityRadiusSq;
        net.minecraft.server.level.ServerBossEvent bossBar;
        /**
         * entityUuids shrinks as mobs are confirmed gone. playerUuids holds the level's players
         * from the previous sync and is used to find players who left.
         */
        final Set<UUID> entityUuids = new HashSet<>();
        final Set<UUID> playerUuids = new HashSet<>();
        /**
         * Per-mob tick when its guidance cycle began, and the last block where it was seen loaded.
         * countAliveRaidEntities uses the second map to tell unloaded mobs from dead ones.
         */
        final java.util.Map<UUID, Long> behaviorCycleStartTime = new java.util.HashMap<>();
        final java.util.Map<UUID, BlockPos> lastKnownPositions = new java.util.HashMap<>();
        private static final int BEHAVIOR_INJECT_TICKS = 100;  // 5 seconds of targeting
        private static final int BEHAVIOR_FREE_TICKS = 100;    // 5 seconds of free wander
        /**
         * A full cycle is 200 ticks: 100 steered, then 100 left alone.
         */
        private static final int BEHAVIOR_CYCLE_LENGTH = BEHAVIOR_INJECT_TICKS + BEHAVIOR_FREE_TICKS;

        /**
         * Returns true in the first half of each 200-tick cycle counted from the mob's first call.
         * Example: with start 1000, tick 1150 is position 150 (free) and tick 1220 is position 20
         * (steered).
         */
        boolean shouldInjectBehavior(UUID entityUuid, long currentTick) {
            long startTime = behaviorCycleStartTime.getOrDefault(entityUuid, currentTick);
            if (!behaviorCycleStartTime.containsKey(entityUuid)) {
                behaviorCycleStartTime.put(entityUuid, startTime);
            }
            long ticksSinceStart = currentTick - startTime;
            long cyclePosition = ticksSinceStart % BEHAVIOR_CYCLE_LENGTH;
            return cyclePosition < BEHAVIOR_INJECT_TICKS;
        }
    }
}
