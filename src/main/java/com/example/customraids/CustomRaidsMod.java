/*
 * Bootstraps the mod. The constructor migrates and registers the common config, adds the config
 * screen and HUD only on the client, hooks setup and registry listeners on the mod bus, and
 * registers the raid event handler. When the minecolonies colony event type registry is being
 * filled, it builds entries by reflection for a fixed custom_raid id plus one id per configured
 * raid type definition. Each entry deserializes through the Norsemen raid class's static
 * loadFromNBT. A static flag limits this to one successful pass, and any failure is logged and not
 * rethrown.
 */
package com.example.customraids;

import com.example.customraids.client.ClientConfigScreens;
import com.example.customraids.client.RaidConfigHud;
import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.config.DynamicRaidTypeManager;
import com.example.customraids.config.LegacyConfigMigration;
import com.example.customraids.events.RaidEventHandler;

import java.util.Locale;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("mccustomraids")
public class CustomRaidsMod {
    
    public static final String MOD_ID = "mccustomraids";
    public static final String MOD_VERSION = "2.1.0";
    public static final String MOD_RELEASE = "v2.1-neoforge-1.21.1";
    private static final String COMMON_CONFIG_NAME = "mccustomraids-common.toml";
    
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Registry location matched against each RegisterEvent; events for every other registry return
     * early.
     */
    private static final net.minecraft.resources.ResourceLocation MINECOLONIES_EVENT_TYPES =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecolonies", "colonyeventtypes");
    /**
     * Set only after every alias has been registered, so a failure part-way leaves it false.
     */
    private static boolean customRaidTypesRegistered = false;
    
    public CustomRaidsMod(IEventBus modEventBus, ModContainer modContainer) {
        LegacyConfigMigration.migrateCommonConfig(MOD_ID);
        modContainer.registerConfig(ModConfig.Type.COMMON, CustomRaidConfig.COMMON_SPEC);

        // Client-only classes are referenced only inside this branch, so a dedicated server never
        // loads them.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientConfigScreens.register(modContainer);
            RaidConfigHud.register(modEventBus);
        }
        
        // Register mod lifecycle events
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::onRegisterEvent);
        
        // Register the raid event handler
        RaidEventHandler.register();
        
        LOGGER.info("=".repeat(50));
        LOGGER.info("CustomRaids {} ({}) initializing...", MOD_VERSION, MOD_RELEASE);
        LOGGER.info("=".repeat(50));
    }
    
    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("=".repeat(50));
        LOGGER.info("CustomRaids Integration loaded successfully!");
        LOGGER.info("Custom raid types are active for MineColonies settlements.");
        LOGGER.info("Configuration: {}", COMMON_CONFIG_NAME);
        LOGGER.info("=".repeat(50));
    }

    private void onRegisterEvent(RegisterEvent event) {
        if (customRaidTypesRegistered) {
            return;
        }

        net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<?>> key = event.getRegistryKey();
        if (!MINECOLONIES_EVENT_TYPES.equals(key.location())) {
            return;
        }

        try {
            // Types are looked up by name, so this class needs none of them at compile time; a
            // missing one throws here and reaches the catch below with nothing registered.
            Class<?> iColonyClass = Class.forName("com.minecolonies.api.colony.IColony");
            Class<?> iColonyEventClass = Class.forName("com.minecolonies.api.colony.colonyEvents.IColonyEvent");
            Class<?> entryClass = Class.forName("com.minecolonies.api.colony.colonyEvents.registry.ColonyEventTypeRegistryEntry");
            Class<?> backingRaidClass = Class.forName("com.minecolonies.core.colony.events.raid.norsemenevent.NorsemenRaidEvent");

            java.lang.reflect.Method loadFromNbt = backingRaidClass.getMethod("loadFromNBT", iColonyClass, net.minecraft.nbt.CompoundTag.class);
            java.lang.reflect.Constructor<?> ctor = entryClass.getConstructor(java.util.function.BiFunction.class, net.minecraft.resources.ResourceLocation.class, boolean.class);

            // Adapts the static method (hence the null receiver) to the BiFunction the entry
            // constructor takes, and wraps checked reflection exceptions because BiFunction cannot
            // throw them.
            java.util.function.BiFunction<Object, net.minecraft.nbt.CompoundTag, Object> deserializer = (colony, nbt) -> {
                try {
                    return loadFromNbt.invoke(null, colony, nbt);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            };

            java.util.Set<net.minecraft.resources.ResourceLocation> raidTypeIds = getRaidTypeAliasesToRegister();
            for (net.minecraft.resources.ResourceLocation raidTypeId : raidTypeIds) {
                // The cast is needed because the event's key is wildcard-typed; each id gets its
                // own entry, built with that id and true as the flag.
                event.register((net.minecraft.resources.ResourceKey<net.minecraft.core.Registry<Object>>) key, raidTypeId, () -> {
                    try {
                        Object entry = ctor.newInstance(deserializer, raidTypeId, true);
                        if (!iColonyEventClass.isAssignableFrom(backingRaidClass)) {
                            LOGGER.warn("Backing raid class does not implement IColonyEvent as expected.");
                        }
                        return entry;
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                });
            }
            customRaidTypesRegistered = true;
            LOGGER.info("Registered MineColonies custom raid type aliases: {}", raidTypeIds);
        } catch (Throwable t) {
            // Catches Throwable rather than Exception, so linkage errors from absent classes are
            // logged too instead of escaping the registry event.
            LOGGER.warn("Could not register MineColonies custom raid type aliases: {}", t.getMessage());
        }
    }

    private static java.util.Set<net.minecraft.resources.ResourceLocation> getRaidTypeAliasesToRegister() {
        // Keeps the fixed id first and the definitions in listAll order, and drops duplicates,
        // e.g. 'Ice Giants' and 'ice_giants' give one id.
        java.util.Set<net.minecraft.resources.ResourceLocation> ids = new java.util.LinkedHashSet<>();
        ids.add(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecolonies", "custom_raid"));
        for (DynamicRaidTypeManager.RaidTypeDefinition def : DynamicRaidTypeManager.listAll()) {
            if (def == null || def.id == null || def.id.isBlank()) {
                continue;
            }
            // Example: ' Ice Giants ' is trimmed, lowercased and has its spaces swapped, becoming
            // 'ice_giants' and giving minecolonies:ice_giants.
            String normalized = def.id.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
            net.minecraft.resources.ResourceLocation customId =
                    net.minecraft.resources.ResourceLocation.tryParse("minecolonies:" + normalized);
            // tryParse yields null when the path holds characters a resource location rejects,
            // such as 'orc!raid', and only that definition is skipped.
            if (customId != null) {
                ids.add(customId);
            }
        }
        return ids;
    }

}
