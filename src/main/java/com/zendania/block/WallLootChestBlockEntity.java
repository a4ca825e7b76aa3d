/*
 * Wall-mounted loot container with two item slots. It refills them from a configured loot table
 * once enough day time has passed, and lets players take items either one displayed entry at a
 * time or all at once. Each loot generation rebuilds a list of ItemRenderData entries with random
 * offsets, depth and yaw, which a renderer reads through getRenderData and which is written to NBT
 * along with the slots and loot settings. Inventory changes mark the entity changed, send a block
 * update and recompute a LIGHT_LEVEL block state property from ModConfig glow rules. One-time
 * chests stop refreshing after their first refresh and remove their block when found empty after
 * it.
 */
package com.zendania.block;

import com.zendania.ZendaNiaMod;
import com.zendania.config.ModConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exposes its two slots both through the Container methods below and as an item-handler
 * capability; both views act on the same ItemStackHandler.
 */
public class WallLootChestBlockEntity extends BlockEntity implements Container {
    /**
     * Value from m_46467_ at the last successful pickupItemVisual call; stays -1 until one
     * happens, and is saved and restored.
     */
    private long lastPickupTick = -1;
    // Internal data for each item stack in the visual group
    public static class ItemRenderData {
        /**
         * Stack taken from the slot at generation time; pickupItemVisual requires the live slot to
         * still match it through m_150942_ before handing anything out.
         */
        public ItemStack stack;
        /**
         * Horizontal offsets along X and Z, each within [-0.3, 0.3), chosen in updateRenderData.
         */
        public double offsetX;
        public double offsetZ;
        public double depthOffset; // Per-item depth variation
        public float rotationYaw;
        public int amount; // How many items this render data represents
        public int slotIndex; // Which slot this represents
        /**
         * Cleared once this entry has been picked up, after which pickupItemVisual refuses it;
         * only a fresh list from updateRenderData brings entries back as active.
         */
        public boolean active = true;

        public ItemRenderData(ItemStack stack, double offsetX, double offsetZ, double depthOffset, float rotationYaw, int amount, int slotIndex) {
            this.stack = stack;
            this.offsetX = offsetX;
            this.offsetZ = offsetZ;
            this.depthOffset = depthOffset;
            this.rotationYaw = rotationYaw;
            this.amount = amount;
            this.slotIndex = slotIndex;
        }
    }

    /**
     * Two-slot backing store. Its onContentsChanged only runs for changes made through the
     * handler's own methods, so code that shrinks a returned stack directly must mark, update and
     * relight by hand, as pickupItemVisual does.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            // m_6596_ is overridden below and already sends a block update on the server; the
            // m_7260_ call here repeats that before the light level is recomputed.
            m_6596_();
            if (f_58857_ != null && !f_58857_.f_46443_) {
                f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            }
            recalcLightLevel();
        }
    };
    /**
     * Lazy wrapper handed out for the item-handler capability; invalidateCaps invalidates it.
     */
    private final LazyOptional<IItemHandler> inventoryCap = LazyOptional.of(() -> inventory);
    /**
     * Null means no table: generateLoot then does nothing, and saving writes an empty string in
     * its place.
     */
    private ResourceLocation lootTableId = null;
    /**
     * Minimum difference in day time between refreshes, compared in onRandomTick.
     */
    private int refreshInterval = 24000; // default 1 day in ticks
    private boolean oneTime = false;
    /**
     * Set after the first refresh of a one-time chest; from then on onRandomTick returns early,
     * and an emptied chest removes its block.
     */
    private boolean hasRefreshed = false;
    /**
     * Starts one default interval below zero so that, with the default interval, a chest at day
     * time 0 sees a difference of 24000 and fills on its first random tick.
     */
    private long lastDayTime = -24000L;

    // Getter/setter for hasRefreshed
    public boolean hasRefreshed() {
        return hasRefreshed;
    }
    public void setHasRefreshed(boolean hasRefreshed) {
        this.hasRefreshed = hasRefreshed;
        m_6596_();
    }

    // Tracks if the chest was placed by a player
    private boolean placedByPlayer = false;

    public boolean isPlacedByPlayer() {
        return placedByPlayer;
    }

    public void setPlacedByPlayer(boolean placed) {
        this.placedByPlayer = placed;
        m_6596_();
    }

    private List<ItemRenderData> renderData = new ArrayList<>();

    public WallLootChestBlockEntity(BlockPos pos, BlockState state) {
        super(ZendaNiaMod.WALL_LOOT_CHEST_BE.get(), pos, state);
    }

    // Regenerates loot once the refresh interval has passed; one-time chests refresh only once
    public void onRandomTick() {
        // Loot generation and block removal happen only when a level is set and f_46443_ is false.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        long currentDayTime = f_58857_.m_46468_();
        if (oneTime && hasRefreshed) return;
        // Absolute difference, so day time that has moved backward also counts: with an interval
        // of 24000, a last time of 30000 and a current time of 5000 give 25000 and trigger a
        // refresh.
        long delta = Math.abs(currentDayTime - lastDayTime);
        if (delta >= refreshInterval) {
            generateLoot();
            // Recorded after generation so the next interval is measured from this refresh.
            lastDayTime = currentDayTime;
            m_6596_();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            if (oneTime) {
                hasRefreshed = true;
                m_6596_();
                // Only delete if inventory is empty
                if (m_7983_()) {
                    f_58857_.m_7471_(f_58858_, false);
                }
            }
        }
    }

    public void generateLoot() {
        // Without a table id or a level nothing is cleared, so the current contents stay.
        if (lootTableId == null || f_58857_ == null) return;
        // The cast needs a server level; onRandomTick only reaches this after checking f_46443_.
        ServerLevel serverLevel = (ServerLevel) f_58857_;
        LootTable lootTable = serverLevel.m_7654_().m_278653_().m_278676_(lootTableId);
        // Parameters carry the block centre from m_82512_ and the block state, then are finalised
        // against the f_81411_ parameter set.
        LootParams.Builder params = new LootParams.Builder(serverLevel)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(f_58858_))
                .m_287286_(LootContextParams.f_81461_, m_58900_())
                .m_287289_(LootContextParams.f_81455_, null);
        LootParams lootParams = params.m_287235_(LootContextParamSets.f_81411_);
        // Clear old items
        for (int i = 0; i < inventory.getSlots(); i++) inventory.setStackInSlot(i, ItemStack.f_41583_);
        // Passes this entity as the Container to fill, so loot lands in the handler slots just
        // cleared above; the seed comes from the level's random source.
        lootTable.m_287188_(this, lootParams, serverLevel.f_46441_.m_188505_());
        // Render entries are rebuilt only here, after the fill; other inventory changes do not
        // rebuild them, and only pickupItemVisual deactivates them.
        updateRenderData();
        recalcLightLevel();
        // If one-time and now empty, mark as refreshed and remove the block
        if (oneTime && m_7983_() && f_58857_ != null && !f_58857_.f_46443_) {
            hasRefreshed = true;
            f_58857_.m_7471_(f_58858_, false);
        }
    }

    // Only update glow on server side, and only set state if lightLevel changes
    private void recalcLightLevel() {
        // The light level is a block state property, so only the server computes and sets it.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        int newLevel = 0;
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.m_41619_()) {
                var rule = ModConfig.getParticleRuleForItem(stack);
                // One glowing item in any slot is enough; the loop stops at the first match.
                if (rule != null && rule.glow) {
                    newLevel = 2; // Small light level for glowing
                    break;
                }
            }
        }
        BlockState state = m_58900_();
        // Writing the state only when the value differs avoids a block change each time contents
        // change without affecting glow.
        if (state.m_61143_(WallLootChestBlock.LIGHT_LEVEL) != newLevel) {
            BlockState newState = state.m_61124_(WallLootChestBlock.LIGHT_LEVEL, newLevel);
            f_58857_.m_7731_(f_58858_, newState, 3);
            m_6596_();
        }
    }

    /**
     * Rebuilds renderData from scratch, with one entry per non-empty slot.
     */
    private void updateRenderData() {
        renderData.clear();
        List<RenderUnit> units = new ArrayList<>();
        // Collects units one per non-empty slot, at most three; with two slots the cap of three is
        // never what stops the loop.
        for (int slotIdx = 0; slotIdx < inventory.getSlots() && units.size() < 3; slotIdx++) {
            ItemStack stack = inventory.getStackInSlot(slotIdx);
            if (!stack.m_41619_()) {
                units.add(new RenderUnit(stack, slotIdx, 0));
            }
        }
        if (units.isEmpty()) return;
        // Splits each slot's count among its units. Each slot contributes one unit here, so
        // allocateAmounts gets a render count of 1 and the unit's amount is the whole m_41613_
        // value, e.g. 7 items give one entry of 7.
        for (int s = 0; s < inventory.getSlots(); s++) {
            int slot = s;
            List<RenderUnit> slotUnits = units.stream().filter(u -> u.slotIndex == slot).toList();
            if (!slotUnits.isEmpty()) {
                int[] amounts = allocateAmounts(inventory.getStackInSlot(slot).m_41613_(), slotUnits.size());
                for (int i = 0; i < slotUnits.size(); i++) {
                    slotUnits.get(i).amount = amounts[i];
                }
            }
        }
        Random rand = new Random();
        final double MIN_DISTANCE = 0.2;
        final double MIN_DIST_SQ = MIN_DISTANCE * MIN_DISTANCE;
        // Each unit is placed by rejection sampling against entries already added in this pass.
        for (RenderUnit unit : units) {
            // Depth is 0.04 plus jitter in [-0.005, 0.005) plus a per-item value from ModConfig.
            double depthOffset = 0.04 + (rand.nextDouble() - 0.5) * 0.01
                    + ModConfig.getWallDepthOffset(unit.stack);
            double offsetX = 0, offsetZ = 0;
            int maxAttempts = 30;
            boolean placed = false;
            for (int attempt = 0; attempt < maxAttempts; attempt++) {
                double newX = (rand.nextDouble() - 0.5) * 0.6;
                double newZ = (rand.nextDouble() - 0.5) * 0.6;
                boolean tooClose = false;
                for (ItemRenderData existing : renderData) {
                    double dx = existing.offsetX - newX;
                    double dz = existing.offsetZ - newZ;
                    // Compares squared distances to avoid a square root; a candidate closer than
                    // 0.2 to any placed entry is rejected.
                    if ((dx * dx + dz * dz) < MIN_DIST_SQ) {
                        tooClose = true;
                        break;
                    }
                }
                if (!tooClose) {
                    offsetX = newX;
                    offsetZ = newZ;
                    placed = true;
                    break;
                }
            }
            // After 30 rejected candidates a fresh random offset is used without the spacing
            // check, so entries can overlap.
            if (!placed) {
                offsetX = (rand.nextDouble() - 0.5) * 0.6;
                offsetZ = (rand.nextDouble() - 0.5) * 0.6;
            }
            // Yaw within [-30, 30).
            float rotationYaw = (rand.nextFloat() - 0.5f) * 60.0f;
            ItemRenderData rd = new ItemRenderData(unit.stack.m_41777_(), offsetX, offsetZ, depthOffset, rotationYaw, unit.amount, unit.slotIndex);
            rd.active = true;
            renderData.add(rd);
        }
    }

    /**
     * Working record for updateRenderData: the stack and slot a visual comes from, and the amount
     * it will show once allocation fills it in.
     */
    private static class RenderUnit {
        ItemStack stack;
        int slotIndex;
        int amount;

        RenderUnit(ItemStack stack, int slotIndex, int amount) {
            this.stack = stack;
            this.slotIndex = slotIndex;
            this.amount = amount;
        }
    }

    /**
     * Splits total into renderCount near-equal parts, the first total % renderCount of them one
     * larger, then shuffles: total 10 over 3 gives 4, 3, 3 before the shuffle. renderCount must be
     * positive or the division throws.
     */
    private int[] allocateAmounts(int total, int renderCount) {
        int[] amounts = new int[renderCount];
        int base = total / renderCount;
        int remainder = total % renderCount;
        for (int i = 0; i < renderCount; i++) {
            amounts[i] = base + (i < remainder ? 1 : 0);
        }

        // Shuffle using Fisher–Yates
        Random r = new Random();
        // Walks down from the last index, swapping each with a random index from 0 to itself, so
        // which units get the larger parts is random.
        for (int i = amounts.length - 1; i > 0; i--) {
            int j = r.nextInt(i + 1);
            int tmp = amounts[i];
            amounts[i] = amounts[j];
            amounts[j] = tmp;
        }

        return amounts;
    }


    /**
     * Gives one displayed entry's amount to the player and removes that amount from its slot;
     * returns false without changes when the index is out of range, the entry is inactive, or the
     * slot no longer backs it.
     */
    public boolean pickupItemVisual(int visualIndex, Player player) {
        if (visualIndex < 0 || visualIndex >= renderData.size()) return false;
        ItemRenderData data = renderData.get(visualIndex);
        if (!data.active) return false;
        ItemStack stackInSlot = inventory.getStackInSlot(data.slotIndex);
        // The visual can only be taken while its slot still holds at least the amount it shows, of
        // the item it shows.
        if (stackInSlot.m_41619_() || stackInSlot.m_41613_() < data.amount || !ItemStack.m_150942_(stackInSlot, data.stack)) return false;
        // Give the correct amount to the player, drop rest if needed
        ItemStack giveStack = data.stack.m_41777_();
        giveStack.m_41764_(data.amount);
        // When m_36054_ reports false, giveStack is dropped at the block centre instead.
        if (!player.m_150109_().m_36054_(giveStack)) {
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5, giveStack);
        }
        // Shrinks the live slot stack in place, bypassing the handler's onContentsChanged, which
        // is why marking, the block update and the light recalculation follow explicitly.
        stackInSlot.m_41774_(data.amount);
        // The entry stays in the list but inactive, so the visual indices of the remaining entries
        // do not shift.
        data.active = false;
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
        recalcLightLevel(); // <-- update glow after item is taken
        // If the chest is now empty and is a refreshed one-time chest, remove block
        if (m_7983_() && oneTime && hasRefreshed) {
            f_58857_.m_7471_(f_58858_, false);
        }
        if (f_58857_ != null) {
            this.lastPickupTick = f_58857_.m_46467_();
        }
        return true;
    }
    public long getLastPickupTick() {
        return lastPickupTick;
    }

    /**
     * Empties and gives all non-empty item stacks to the player, then clears the inventory.
     */
    public void takeAllItems(Player player) {
        // Works through the Container view of the same slots; renderData is left untouched here.
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            if (!stack.m_41619_()) {
                // A stack for which m_36054_ reports false is dropped at the block centre before
                // the slot is emptied.
                if (!player.m_150109_().m_36054_(stack)) {
                    Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5, stack);
                }
                m_6836_(i, ItemStack.f_41583_);
            }
        }
        m_6596_();
        // The removal check runs only after every slot has been cleared.
        onItemsTaken();
    }

    //Call this after all items are taken to check if block should be removed and if oneTime is true it will delete the block if empty.
    public void onItemsTaken() {
        // Removal needs all four: one-time, already refreshed, empty, and a server level.
        if (oneTime && hasRefreshed && m_7983_() && f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7471_(f_58858_, false);
        }
    }

    // Getter for inventory stacks
    public List<ItemStack> getInventoryStacks() {
        // Collects m_41777_ results for non-empty slots only, so list positions need not match
        // slot indices.
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.m_41619_()) stacks.add(stack.m_41777_());
        }
        return stacks;
    }

    // Getter for render data (for renderer)
    public List<ItemRenderData> getRenderData() {
        // Returns the live list; updateRenderData and m_142466_ clear and refill it.
        return renderData;
    }

    // --- Container implementation ---
    @Override
    public int m_6643_() {
        return inventory.getSlots();
    }

    @Override
    public boolean m_7983_() {
        // Counts as empty only when the stack in every slot satisfies m_41619_.
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (!inventory.getStackInSlot(i).m_41619_()) return false;
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return inventory.getStackInSlot(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = inventory.getStackInSlot(slot);
        // Takes m_41620_(amount) from the slot stack in place; only when that leaves it m_41619_
        // is the slot replaced through setStackInSlot, which triggers onContentsChanged.
        ItemStack result = stack.m_41620_(amount);
        if (stack.m_41619_()) inventory.setStackInSlot(slot, ItemStack.f_41583_);
        m_6596_();
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        // Returns the removed stack and leaves f_41583_ in the slot.
        ItemStack stack = inventory.getStackInSlot(slot);
        inventory.setStackInSlot(slot, ItemStack.f_41583_);
        m_6596_();
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        inventory.setStackInSlot(slot, stack);
        m_6596_();
    }

    @Override
    public void m_6596_() {
        // On the server every call also triggers m_7260_ with flags 3, so each mutator that calls
        // m_6596_ gets that block update too.
        super.m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public boolean m_6542_(Player player) {
        // Usable only while this exact entity is still at its position in the player's level and
        // the m_20275_ value to the block centre is at most 64.0.
        return player.m_9236_().m_7702_(f_58858_) == this &&
                player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public void m_6211_() {
        // Goes through setStackInSlot, so onContentsChanged and the light recalculation run for
        // each slot.
        for (int i = 0; i < inventory.getSlots(); i++) {
            inventory.setStackInSlot(i, ItemStack.f_41583_);
        }
        m_6596_();
    }

    // --- NBT save/load ---
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Copies handler slots into a NonNullList so ContainerHelper can write them.
        NonNullList<ItemStack> items = NonNullList.m_122780_(inventory.getSlots(), ItemStack.f_41583_);
        for (int i = 0; i < inventory.getSlots(); i++) {
            items.set(i, inventory.getStackInSlot(i));
        }
        ContainerHelper.m_18973_(tag, items);
        // A null table id is written as an empty string, which the loader turns back into null.
        tag.m_128359_("LootTable", lootTableId != null ? lootTableId.toString() : "");
        tag.m_128405_("RefreshInterval", refreshInterval);
        tag.m_128379_("OneTime", oneTime);
        tag.m_128379_("HasRefreshed", hasRefreshed);
        tag.m_128356_("LastDayTime", lastDayTime);
        tag.m_128379_("PlacedByPlayer", placedByPlayer);
        tag.m_128356_("LastPickupTick", lastPickupTick);
        CompoundTag renderTag = new CompoundTag();
        // Entries are keyed by their list index as strings "0", "1" and so on; the loader reads
        // them back by counting keys, so the indices must run contiguously from 0.
        for (int i = 0; i < renderData.size(); i++) {
            ItemRenderData data = renderData.get(i);
            CompoundTag dataTag = new CompoundTag();
            dataTag.m_128365_("Stack", data.stack.m_41739_(new CompoundTag()));
            dataTag.m_128347_("OffsetX", data.offsetX);
            dataTag.m_128347_("OffsetZ", data.offsetZ);
            dataTag.m_128347_("DepthOffset", data.depthOffset);
            dataTag.m_128350_("RotationYaw", data.rotationYaw);
            dataTag.m_128405_("Amount", data.amount);
            dataTag.m_128405_("SlotIndex", data.slotIndex);
            dataTag.m_128379_("Active", data.active);
            renderTag.m_128365_(String.valueOf(i), dataTag);
        }
        tag.m_128365_("RenderData", renderTag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The list starts filled with f_41583_, so slots absent from the tag end up empty in the
        // handler.
        NonNullList<ItemStack> items = NonNullList.m_122780_(inventory.getSlots(), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
        for (int i = 0; i < items.size(); i++) {
            inventory.setStackInSlot(i, items.get(i));
        }
        if (tag.m_128441_("LootTable")) {
            String lootTableStr = tag.m_128461_("LootTable");
            lootTableId = lootTableStr.isEmpty() ? null : new ResourceLocation(lootTableStr);
        }
        // Each setting is read only when its key is present; otherwise the current field value,
        // such as the 24000 default interval, is kept.
        if (tag.m_128441_("RefreshInterval")) refreshInterval = tag.m_128451_("RefreshInterval");
        if (tag.m_128441_("OneTime")) oneTime = tag.m_128471_("OneTime");
        if (tag.m_128441_("HasRefreshed")) hasRefreshed = tag.m_128471_("HasRefreshed");
        if (tag.m_128441_("LastDayTime")) lastDayTime = tag.m_128454_("LastDayTime");
        if (tag.m_128441_("PlacedByPlayer")) placedByPlayer = tag.m_128471_("PlacedByPlayer");
        if (tag.m_128441_("LastPickupTick")) lastPickupTick = tag.m_128454_("LastPickupTick");
        // Entries are always cleared, so a tag without RenderData leaves none.
        renderData.clear();
        if (tag.m_128441_("RenderData")) {
            CompoundTag renderTag = tag.m_128469_("RenderData");
            for (int i = 0; i < renderTag.m_128440_(); i++) {
                CompoundTag dataTag = renderTag.m_128469_(String.valueOf(i));
                ItemStack stack = ItemStack.m_41712_(dataTag.m_128469_("Stack"));
                double offsetX = dataTag.m_128459_("OffsetX");
                double offsetZ = dataTag.m_128459_("OffsetZ");
                double depthOffset = dataTag.m_128459_("DepthOffset");
                float rotationYaw = dataTag.m_128457_("RotationYaw");
                int amount = dataTag.m_128451_("Amount");
                int slotIndex = dataTag.m_128451_("SlotIndex");
                ItemRenderData rd = new ItemRenderData(stack, offsetX, offsetZ, depthOffset, rotationYaw, amount, slotIndex);
                // An entry without an Active key is treated as active.
                rd.active = !dataTag.m_128441_("Active") || dataTag.m_128471_("Active");
                renderData.add(rd);
            }
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Reads an incoming update tag with the same method used for saved data, so it replaces
        // slots, settings and render entries.
        this.m_142466_(tag);
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The item-handler capability is answered for any side; every other capability goes to the
        // parent.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return inventoryCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        inventoryCap.invalidate();
    }

    // --- Loot config accessors ---
    public void setLootTable(String tableId) {
        // An empty id clears the table, making generateLoot do nothing; a non-empty string must
        // form a valid ResourceLocation or the constructor throws.
        this.lootTableId = tableId.isEmpty() ? null : new ResourceLocation(tableId);
        m_6596_();
    }
    public void setRefreshInterval(int interval) {
        // No lower bound is applied; an interval of 0 or less makes every random tick a refresh,
        // since the difference is never negative.
        this.refreshInterval = interval;
        m_6596_();
    }
    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
        m_6596_();
    }
    public String getLootTable() { return lootTableId == null ? "" : lootTableId.toString(); }
    public int getRefreshInterval() { return refreshInterval; }
    public boolean isOneTime() { return oneTime; }
    public ResourceLocation getLootTableId() {
        return lootTableId;
    }
    public void setLastDayTime(long time) {
        // Setting this to the current day time delays the next refresh by a full interval.
        this.lastDayTime = time;
        m_6596_();
    }
}
