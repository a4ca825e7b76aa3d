// Stand-in for Minecraft 1.20.1's net.minecraft.client.Camera (plain replacement, not the game's code).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);

    public Vec3 m_90583_() {
        return position;
    }

    /** Host: place the camera (e.g. at the local player's eye). */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
