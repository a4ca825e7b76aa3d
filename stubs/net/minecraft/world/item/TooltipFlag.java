// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.TooltipFlag (plain replacement, not the game's code).
package net.minecraft.world.item;

public interface TooltipFlag {
    /** isAdvanced / isCreative */
    boolean m_7050_();
    boolean m_257552_();

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        /** NORMAL / ADVANCED */
        public static final Default f_256752_ = new Default(false, false);
        public static final Default f_256730_ = new Default(true, false);

        @Override public boolean m_7050_() { return advanced; }
        @Override public boolean m_257552_() { return creative; }
    }
}
