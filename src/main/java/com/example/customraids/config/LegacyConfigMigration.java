/*
 * Copies a config file saved under an older name to the current name, and does it only when the
 * current file does not exist yet. The legacy names are tried in the order listed, and the search
 * stops at the first one found, even if copying it fails. Files are copied, not moved, so the
 * legacy files stay in place. Both methods share this logic, one for the common TOML file and one
 * for the raid JSON file, and each must run before its target is read.
 */
package com.example.customraids.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LegacyConfigMigration {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * The array order sets the priority when more than one legacy file is present.
     */
    private static final String[] LEGACY_COMMON_CONFIGS = {
        "customraidsintegration-common.toml",
        "dragonsraidsintegration-common.toml"
    };
    private static final String[] LEGACY_RAID_CONFIGS = {
        "customraidsintegration-raids.json",
        "dragonsraidsintegration-raids.json"
    };

    private LegacyConfigMigration() {
    }

    public static void migrateCommonConfig(String modId) {
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path target = configDir.resolve(modId + "-common.toml");
        if (Files.exists(target)) {
            return;
        }

        for (String legacyName : LEGACY_COMMON_CONFIGS) {
            Path source = configDir.resolve(legacyName);
            if (!Files.exists(source)) {
                continue;
            }

            try {
                Files.copy(source, target);
                LOGGER.info("Migrated common config from {} to {}", legacyName, target.getFileName());
            } catch (IOException ex) {
                LOGGER.warn("Could not migrate common config from {}: {}", legacyName, ex.getMessage());
            }
            // Returning here means later legacy names are never tried, even when this copy failed.
            return;
        }
    }

    public static void migrateRaidConfig(String modId) {
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path target = configDir.resolve(modId + "-raids.json");
        if (Files.exists(target)) {
            return;
        }

        for (String legacyName : LEGACY_RAID_CONFIGS) {
            Path source = configDir.resolve(legacyName);
            if (!Files.exists(source)) {
                continue;
            }

            try {
                Files.copy(source, target);
                LOGGER.info("Migrated raid config from {} to {}", legacyName, target.getFileName());
            } catch (IOException ex) {
                LOGGER.warn("Could not migrate raid config from {}: {}", legacyName, ex.getMessage());
            }
            return;
        }
    }
}
