// Stand-in for Minecraft's Mob: a target, a navigation that walks straight to its destination, a look control and
// spawn finalisation.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final Navigation navigation = new Navigation();
    private final LookControl lookControl = new LookControl();
    private LivingEntity target;

    public Mob(EntityType<?> type, Level level, float baseMaxHealth) {
        super(type, level, baseMaxHealth);
    }

    public Object finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType, Object spawnData) {
        setHealth(getMaxHealth());
        return spawnData;
    }

    /** The stand-in's mobs never despawn. */
    public void setPersistenceRequired() {
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    @Override
    public void tick() {
        navigation.tick();
    }

    /** Walks in a straight line toward its destination, a quarter block a tick at speed 1. */
    public final class Navigation {
        private double[] destination;
        private double speed;

        public boolean moveTo(double x, double y, double z, double speed) {
            this.destination = new double[] {x, y, z};
            this.speed = speed;
            return true;
        }

        public double[] getDestination() {
            return destination;
        }

        private void tick() {
            if (destination == null) {
                return;
            }
            double dx = destination[0] - getX();
            double dz = destination[2] - getZ();
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance <= 1.0D) {
                destination = null;
                return;
            }
            double step = Math.min(distance - 1.0D, 0.25D * speed);
            setPos(getX() + dx / distance * step, getY(), getZ() + dz / distance * step);
        }
    }

    /** Where the mob looks is not drawn by the stand-in, so the look control keeps nothing. */
    public static final class LookControl {
        public void setLookAt(Entity entity, float yawSpeed, float pitchSpeed) {
        }

        public void setLookAt(double x, double y, double z, float yawSpeed, float pitchSpeed) {
        }
    }
}
