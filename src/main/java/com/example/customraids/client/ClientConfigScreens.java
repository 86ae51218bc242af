/*
 * Registers, on the given mod container, a config screen factory that opens the general settings
 * screen with the current screen as its parent.
 */
package com.example.customraids.client;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class ClientConfigScreens {

    private ClientConfigScreens() {
    }

    public static void register(ModContainer modContainer) {
        modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                (container, screen) -> new GeneralConfigScreen(screen));
    }
}
