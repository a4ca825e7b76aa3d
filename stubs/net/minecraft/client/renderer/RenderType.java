// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType (plain replacement, not the game's code).
package net.minecraft.client.renderer;

public class RenderType {
    public static final RenderType f_110371_ = new RenderType("lines");

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    public static RenderType m_110504_() {
        return f_110371_;
    }

    @Override
    public String toString() {
        return name;
    }
}
