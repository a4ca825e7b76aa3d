// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory (plain replacement, not the game's code).
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Slots 0-35 items (0-8 hotbar), 36-39 armor, 40 offhand. */
public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    /** selected hotbar slot */
    public int f_35977_;
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) { this.f_35978_ = player; }

    /** getSelected */
    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    /** getFreeSlot: the first empty item slot, or -1. */
    public int m_36050_() {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    /**
     * add(stack): moves what fits into the inventory (first onto matching stacks: selected slot, offhand,
     * then slots 0-35; then into free slots) and shrinks the given stack by that much. True when the
     * whole stack went in; a creative player takes (and voids) whatever does not fit.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before;
        do {
            before = stack.m_41613_();
            addOnce(stack);
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        // The game checks the player's instabuild ability here rather than isCreative; this stub
        // voids the leftover only for a creative player.
        if (!stack.m_41619_() && f_35978_.m_7500_()) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41619_();
    }

    private void addOnce(ItemStack stack) {
        ItemStack target = null;
        if (fits(m_36056_(), stack)) target = m_36056_();
        else if (fits(f_35976_.get(0), stack)) target = f_35976_.get(0);
        else for (ItemStack s : f_35974_) if (fits(s, stack)) { target = s; break; }
        if (target != null) {
            // The game also sets a pop time of 5 on the stack that receives the items, to animate
            // pickup; this stub keeps no pop time.
            int move = Math.min(stack.m_41613_(), Math.min(target.m_41741_(), m_6893_()) - target.m_41613_());
            target.m_41769_(move);
            stack.m_41774_(move);
            m_6596_();
            return;
        }
        int free = m_36050_();
        if (free >= 0) {
            int move = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_()));
            f_35974_.set(free, stack.m_255036_(move));
            stack.m_41774_(move);
            m_6596_();
        }
    }

    private boolean fits(ItemStack slot, ItemStack stack) {
        return !slot.m_41619_() && ItemStack.m_150942_(slot, stack) && slot.m_41753_()
                && slot.m_41613_() < Math.min(slot.m_41741_(), m_6893_());
    }

    private NonNullList<ItemStack> list(int[] slot) {
        for (NonNullList<ItemStack> l : compartments) {
            if (slot[0] < l.size()) return l;
            slot[0] -= l.size();
        }
        return null;
    }

    @Override public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }
    @Override public boolean m_7983_() {
        for (NonNullList<ItemStack> l : compartments) for (ItemStack s : l) if (!s.m_41619_()) return false;
        return true;
    }
    @Override public ItemStack m_8020_(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> l = list(i);
        return l == null ? ItemStack.f_41583_ : l.get(i[0]);
    }
    @Override public ItemStack m_7407_(int slot, int amount) {
        int[] i = {slot};
        NonNullList<ItemStack> l = list(i);
        if (l == null || l.get(i[0]).m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack out = l.get(i[0]).m_41620_(amount);
        m_6596_();
        return out;
    }
    @Override public ItemStack m_8016_(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> l = list(i);
        if (l == null) return ItemStack.f_41583_;
        ItemStack out = l.get(i[0]);
        l.set(i[0], ItemStack.f_41583_);
        return out;
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        int[] i = {slot};
        NonNullList<ItemStack> l = list(i);
        if (l != null) l.set(i[0], stack);
    }
    @Override public void m_6596_() { timesChanged++; }
    /** getTimesChanged */
    public int m_36072_() { return timesChanged; }
    @Override public boolean m_6542_(Player player) { return !f_35978_.m_213877_() && player.m_20280_(f_35978_) <= 64.0; }
    @Override public void m_6211_() { for (NonNullList<ItemStack> l : compartments) l.clear(); }
}
