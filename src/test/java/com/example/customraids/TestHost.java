package com.example.customraids;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.minecolonies.core.entity.citizen.EntityCitizen;
import launcher.Launcher;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;

/** Starts the stand-in host in a test's own game dir and returns what each line prints. */
final class TestHost {
    final Launcher launcher;
    final Path configDir;

    private TestHost(Path gameDir, Dist dist, int width) throws Exception {
        this.configDir = gameDir.resolve("config");
        this.launcher = new Launcher(gameDir, dist, width, 480);
    }

    static TestHost server(Path gameDir) throws Exception {
        return new TestHost(gameDir, Dist.DEDICATED_SERVER, 854);
    }

    static TestHost client(Path gameDir) throws Exception {
        return client(gameDir, 854);
    }

    /** A client whose window is the given width wide and 480 high. */
    static TestHost client(Path gameDir, int width) throws Exception {
        TestHost host = new TestHost(gameDir, Dist.CLIENT, width);
        host.launcher.openConfigScreen();
        return host;
    }

    /** Writes a config file before the host starts. */
    static void writeConfig(Path gameDir, String name, String text) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config").resolve(name), text);
    }

    String console(String line) {
        return capture(() -> launcher.consoleLine(line));
    }

    String client(String line) {
        return capture(() -> launcher.clientLine(line));
    }

    /** Clicks the middle of the open screen's first widget with that label (a button's text or a field's name). */
    String press(String label) {
        AbstractWidget widget = widget(label);
        return client("click " + (widget.getX() + widget.getWidth() / 2) + " " + (widget.getY() + widget.getHeight() / 2));
    }

    AbstractWidget widget(String label) {
        return launcher.getClient().screen.children().stream()
                .filter(widget -> widget.getMessage().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label + " on " + launcher.getClient().screen));
    }

    ServerLevel level() {
        return launcher.getServer().overworld();
    }

    /** The living mobs in the world that are not colony citizens. */
    List<Mob> raiders() {
        return level().getEntitiesOfClass(Mob.class, new AABB(-1.0E6, -64, -1.0E6, 1.0E6, 320, 1.0E6),
                mob -> !(mob instanceof EntityCitizen));
    }

    String config(String name) throws Exception {
        return Files.readString(configDir.resolve(name));
    }

    static String capture(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
