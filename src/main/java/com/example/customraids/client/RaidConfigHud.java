/*
 * Registers a K key mapping in the Custom Raids category and, after each client tick, turns its
 * presses into opening the raid editor screen. register must receive the mod event bus, because
 * key mappings are registered there, while the tick listener goes on the game bus.
 */
package com.example.customraids.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public final class RaidConfigHud {

    private static final KeyMapping OPEN_RAID_EDITOR = new KeyMapping("Open Raid Editor", GLFW.GLFW_KEY_K, "Custom Raids");

    private RaidConfigHud() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RaidConfigHud::onRegisterKeyMappings);
        NeoForge.EVENT_BUS.addListener(RaidConfigHud::onClientTick);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_RAID_EDITOR);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // The loop drains every buffered press. Once the editor is open, any remaining presses
        // find a screen set and are dropped.
        while (OPEN_RAID_EDITOR.consumeClick()) {
            if (minecraft.screen == null) {
                minecraft.setScreen(new RaidConfigScreen());
            }
        }
    }
}
