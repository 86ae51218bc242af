// Stand-in for MineColonies' citizen entity: a mob whose citizen data names its job (a guard's is knight or ranger).
package com.minecolonies.core.entity.citizen;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EntityCitizen extends Mob {
    public static final EntityType<EntityCitizen> CITIZEN = new EntityType<>(
            ResourceLocation.fromNamespaceAndPath("minecolonies", "citizen"), (type, level) -> new EntityCitizen(level, ""));

    private final CitizenData citizenData;

    public EntityCitizen(Level level, String job) {
        super(CITIZEN, level, 20.0F);
        this.citizenData = new CitizenData(job);
    }

    public CitizenData getCitizenData() {
        return citizenData;
    }

    public static class CitizenData {
        private final String job;

        public CitizenData(String job) {
            this.job = job;
        }

        public String getJob() {
            return job;
        }
    }
}
