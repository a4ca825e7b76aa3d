// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player (plain replacement, not the game's code).
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A 0.6 x 1.8 player with a name, the offline UUID for that name, an Inventory (hands are its selected
 * slot and offhand slot) and the open menu. Subclasses (ServerPlayer, LocalPlayer) call
 * {@code super(level, name)} and say whether they are creative / spectator.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    /** containerMenu: the open menu, or null when none is open. */
    @Nullable public AbstractContainerMenu f_36096_;

    protected Player(Level level, String name) {
        super(level, 0.6F, 1.8F);
        this.name = name;
        m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    /** isCreative / isSpectator */
    public abstract boolean m_7500_();
    @Override public abstract boolean m_5833_();

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    @Override public Component m_7755_() { return Component.m_237113_(name); }
    /** getScoreboardName */
    public String m_6302_() { return name; }

    /** displayClientMessage(message, overlay): nothing here; the client and server players show it. */
    public void m_5661_(Component message, boolean overlay) {}

    /** Eye height 1.62, 1.27 while crouching. */
    @Override public float m_20192_() { return m_6047_() ? 1.27F : 1.62F; }

    @Override public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    @Override public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else inventory.f_35976_.set(0, stack);
    }

    @Override public boolean m_6087_() { return !m_5833_() && super.m_6087_(); }
}
