// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = new SoundEvent("minecraft:ui.toast.challenge_complete");
    public static final SoundEvent WITHER_DEATH = new SoundEvent("minecraft:entity.wither.death");

    private SoundEvents() {
    }
}
