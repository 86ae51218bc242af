// Stand-in for Minecraft's ServerLevel: flat ground whose top solid block is at y 63, an entity store, the online
// players, the game time and a random source. A chunk is loaded while a player of the level is within the view
// distance of it; entities in unloaded chunks are kept but cannot be found and do not tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private static final int GROUND_Y = 63;
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int VIEW_DISTANCE_CHUNKS = 10;
    private static final BlockState GROUND = new BlockState(true);
    private static final BlockState AIR = new BlockState(false);

    private final MinecraftServer server;
    private final RandomSource random = RandomSource.create();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private long gameTime;

    /** Makes a level of the server, which ticks it from then on. */
    public ServerLevel(MinecraftServer server) {
        this.server = server;
        server.getAllLevels().add(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            players.add(player);
        } else {
            // A duplicate UUID replaces the old entity here; Minecraft rejects it and returns
            // false.
            entities.put(entity.getUUID(), entity);
        }
        return true;
    }

    public Entity getEntity(UUID uuid) {
        Entity entity = entities.get(uuid);
        return entity == null || !isPresent(entity) ? null : entity;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            // Tests the position, not the bounding box Minecraft tests, so an entity only
            // overlapping the box is missed.
            if (isPresent(entity) && type.isInstance(entity) && box.contains(entity.getX(), entity.getY(), entity.getZ())
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public boolean isLoaded(BlockPos pos) {
        for (ServerPlayer player : players) {
            BlockPos at = player.blockPosition();
            if (Math.abs((at.getX() >> 4) - (pos.getX() >> 4)) <= VIEW_DISTANCE_CHUNKS
                    && Math.abs((at.getZ() >> 4) - (pos.getZ() >> 4)) <= VIEW_DISTANCE_CHUNKS) {
                return true;
            }
        }
        return false;
    }

    /** Whether the entity is still in the level and in a loaded chunk, so it can be found and ticks. */
    private boolean isPresent(Entity entity) {
        return !entity.isRemoved() && isLoaded(entity.blockPosition());
    }

    /** The y of the first free block above the ground. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return GROUND_Y + 1;
    }

    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    public BlockState getBlockState(BlockPos pos) {
        return pos.getY() >= MIN_BUILD_HEIGHT && pos.getY() <= GROUND_Y ? GROUND : AIR;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only printed; Minecraft sends it to nearby players.
        System.out.println("[sound] " + sound.getLocation() + " at " + pos);
    }

    /** Advances the game time by one tick and ticks every entity in a loaded chunk; removed entities are dropped. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (isPresent(entity)) {
                entity.tick();
            }
        }
        entities.values().removeIf(Entity::isRemoved);
    }
}
