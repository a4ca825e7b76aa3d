/*
 * Keeps a two-slot item inventory for a block, refills it from an assigned loot table when
 * onRandomTick finds that enough day-time has passed, and lays out up to two item units for a
 * renderer to draw. Refreshing runs generateLoot, which empties the slots, has the loot table fill
 * them, rebuilds renderData and recomputes the LIGHT_LEVEL block property. Players take one unit
 * at a time through pickupItemVisual, which checks the unit against the live slot, or take
 * everything through takeAllItems. A one-time chest that has already refreshed removes its block
 * (m_7471_) once both slots are empty. Inventory, settings and layout are written to NBT, and the
 * same loader is used by handleUpdateTag.
 */
package com.zendania.block;

import com.zendania.ZendaNiaMod;
import com.zendania.config.ItemFlipManager;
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
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LootChestBlockEntity extends BlockEntity implements Container {

    /**
     * Stays -1 until the first successful pickupItemVisual, then holds f_58857_.m_46467_() of the
     * latest pickup; it is saved and loaded with the other fields.
     */
    private long lastPickupTick = -1;

    // Holder for the render data of each item
    public static class ItemRenderData {
        /**
         * The slot's stack as it was when the layout was built; pickupItemVisual compares it with
         * the live slot before giving anything out.
         */
        public ItemStack stack;
        public double offsetX;
        public double offsetZ;
        public double offsetY; // Y-offset from ground
        public float rotationYaw; // Yaw rotation in degrees around Y-axis
        public int flipType; // Flip variant chosen when the loot was generated
        /**
         * How many of the slot's items this unit stands for; units of one slot share the slot
         * count through allocateAmounts.
         */
        public int amount;
        public int slotIndex; // Which inventory slot this item belongs to
        /**
         * Cleared once the unit is picked up; a loaded tag without an Active key makes it true.
         */
        public boolean active = true;

        public ItemRenderData(ItemStack stack, double offsetX, double offsetZ, double offsetY, float rotationYaw,
                int flipType, int amount, int slotIndex) {
            this.stack = stack;
            this.offsetX = offsetX;
            this.offsetZ = offsetZ;
            this.offsetY = offsetY;
            this.rotationYaw = rotationYaw;
            this.flipType = flipType;
            this.amount = amount;
            this.slotIndex = slotIndex;
        }
    }

    /**
     * Every content change marks the entity changed, sends m_7260_ when a level is present and
     * f_46443_ is unset, and recomputes LIGHT_LEVEL.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
            if (f_58857_ != null && !f_58857_.f_46443_) {
                f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            }
            recalcLightLevel();
        }
    };
    /**
     * Returned for the ITEM_HANDLER capability and invalidated in invalidateCaps.
     */
    private final LazyOptional<IItemHandler> inventoryCap = LazyOptional.of(() -> inventory);
    /**
     * null means no table: generateLoot then returns at once, and NBT stores an empty string.
     */
    private ResourceLocation lootTableId = null;
    private int refreshInterval = 24000; // Default: 24000 ticks = 1 day
    private boolean oneTime = false; // Default: false (refreshable)
    private boolean hasRefreshed = false; // Default: false
    /**
     * Starting at -24000 means a first check at day-time 0 gives delta 24000, which meets the
     * default interval, so a fresh chest fills on its first random tick.
     */
    private long lastDayTime = -24000; // Default: never refreshed
    /**
     * Only stored, saved and exposed; no logic in this class reads it.
     */
    private boolean placedByPlayer = false;

    public boolean isPlacedByPlayer() {
        return placedByPlayer;
    }

    public void setPlacedByPlayer(boolean placedByPlayer) {
        this.placedByPlayer = placedByPlayer;
        m_6596_();
    }

    // Stored positions and rotations of each visible item
    private List<ItemRenderData> renderData = new ArrayList<>();

    /**
     * The type comes from ZendaNiaMod.LOOT_CHEST_BE, so that entry must be registered before the
     * block creates its entity.
     */
    public LootChestBlockEntity(BlockPos pos, BlockState state) {
        super(ZendaNiaMod.LOOT_CHEST_BE.get(), pos, state);
    }

    // Drives all refresh logic on random ticks.
    public void onRandomTick() {
        // Returns without a level or when f_46443_ is set, so refresh and loot rolling run on one
        // side only.
        if (f_58857_ == null || f_58857_.f_46443_)
            return;
        // Compared with lastDayTime using an absolute difference, so a current value below
        // lastDayTime still counts by its distance. Example: lastDayTime 30000, now 5000, delta
        // 25000 ≥ 24000, so loot regenerates.
        long currentDayTime = f_58857_.m_46468_();
        // Already refreshed and one-time — never touch it again
        if (oneTime && hasRefreshed)
            return;
        // Fire when elapsed day-time since last refresh meets the interval
        long delta = Math.abs(currentDayTime - lastDayTime);
        // On a hit, loot is rolled, lastDayTime moves to now and the block is re-sent; a one-time
        // chest is then marked hasRefreshed, so the early return above stops every later refresh.
        if (delta >= refreshInterval) {
            generateLoot();
            lastDayTime = currentDayTime;
            m_6596_();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            if (oneTime) {
                hasRefreshed = true;
                m_6596_();
                // A roll that left both slots empty removes a one-time block at once rather than
                // leaving an empty chest standing.
                if (m_7983_())
                    f_58857_.m_7471_(f_58858_, false);
            }
        }
    }

    // Call this to generate loot from the assigned loot table
    public void generateLoot() {
        // Returns when no table is set or there is no level; otherwise the cast below throws for
        // any level that is not a ServerLevel, so callers must run it on that side.
        if (lootTableId == null || f_58857_ == null)
            return;
        ServerLevel serverLevel = (ServerLevel) f_58857_;
        LootTable lootTable = serverLevel.m_7654_().m_278653_().m_278676_(lootTableId);
        // The loot context gets a Vec3 built from this position, this block state and a null value
        // for f_81455_, and is then built for the f_81411_ parameter set.
        LootParams.Builder params = new LootParams.Builder(serverLevel)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(f_58858_))
                .m_287286_(LootContextParams.f_81461_, this.m_58900_())
                .m_287289_(LootContextParams.f_81455_, null);
        LootParams lootParams = params.m_287235_(LootContextParamSets.f_81411_);
        // Clear inventory before generating loot
        for (int i = 0; i < inventory.getSlots(); i++) {
            inventory.setStackInSlot(i, ItemStack.f_41583_);
        }
        // The table writes into this Container through the overrides below, which route into the
        // handler and its onContentsChanged.
        lootTable.m_287188_(this, lootParams, serverLevel.f_46441_.m_188505_());
        // The layout is rebuilt only here, so units from an earlier roll are discarded.
        updateRenderData(); // Pre-calculate positions
        recalcLightLevel(); // Force light update after generating loot
        // Remove block if one-time and now empty after loot generation
        if (oneTime && m_7983_() && !f_58857_.f_46443_) {
            hasRefreshed = true;
            f_58857_.m_7471_(f_58858_, false);
        }
    }

    /**
     * Level is 2 if any non-empty slot holds an item whose ModConfig particle rule has glow set,
     * else 0; the block state is rewritten only when the stored value differs, avoiding redundant
     * updates.
     */
    private void recalcLightLevel() {
        if (f_58857_ == null || f_58857_.f_46443_)
            return;
        int newLevel = 0;
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.m_41619_()) {
                ModConfig.ParticleRule rule = ModConfig.getParticleRuleForItem(stack);
                if (rule != null && rule.glow) {
                    newLevel = 2;
                    break;
                }
            }
        }
        BlockState state = m_58900_();
        if (state.m_61143_(LootChestBlock.LIGHT_LEVEL) != newLevel) {
            BlockState newState = state.m_61124_(LootChestBlock.LIGHT_LEVEL, newLevel);
            f_58857_.m_7731_(f_58858_, newState, 3);
            m_6596_();
        }
    }

    // Pre-calculate random positions for all items
    private void updateRenderData() {
        // Old units are dropped even if the slots are now empty, in which case the list stays
        // empty and nothing is drawn.
        renderData.clear();
        // Collect all possible item units
        List<RenderUnit> units = new ArrayList<>();
        // With two slots this yields one unit per non-empty slot, so there are never more than two
        // units.
        for (int slotIdx = 0; slotIdx < inventory.getSlots() && units.size() < 3; slotIdx++) {
            ItemStack stack = inventory.getStackInSlot(slotIdx);
            if (!stack.m_41619_()) {
                units.add(new RenderUnit(stack, slotIdx, 0)); // amount set below
            }
        }
        if (units.isEmpty())
            return;
        // Assign amounts to render units
        for (int s = 0; s < inventory.getSlots(); s++) {
            final int slot = s;
            List<RenderUnit> slotUnits = units.stream()
                .filter(u -> u.slotIndex == slot)
                .toList();
            if (slotUnits.isEmpty()) continue;
            int[] amounts = allocateAmounts(inventory.getStackInSlot(slot).m_41613_(), slotUnits.size());
            for (int i = 0; i < slotUnits.size(); i++) {
                slotUnits.get(i).amount = amounts[i];
            }
        }
        // Assign random positions
        Random rand = new Random();
        // Units are kept at least 0.2 apart in the X-Z plane, compared on squared distances to
        // avoid a square root.
        double MIN_DISTANCE = 0.2;
        double MIN_DIST_SQ = MIN_DISTANCE * MIN_DISTANCE;
        for (RenderUnit unit : units) {
            // offsetY is the ModConfig ground offset minus 0.02, plus jitter in [-0.005, 0.005); a
            // ground offset of 0.1 gives roughly 0.075 to 0.085.
            double offsetY = -0.02 + (rand.nextDouble() - 0.5) * 0.01 + ModConfig.getGroundYOffset(unit.stack);
            int flipType = 0;
            // ItemFlipManager's per-item list wins, with a random entry chosen from it; only
            // without a list does the ModConfig flag allow a random 0, 1 or 2; otherwise the flip
            // stays 0.
            String id = ForgeRegistries.ITEMS.getKey(unit.stack.m_41720_()).toString();
            List<Integer> allowed = ItemFlipManager.getAllowedFlips(id);
            if (allowed != null && !allowed.isEmpty()) {
                flipType = allowed.get(rand.nextInt(allowed.size()));
            } else if (ModConfig.isFlipEnabledForStack(unit.stack)) {
                flipType = rand.nextInt(3);
            }
            double offsetX = 0, offsetZ = 0;
            int maxAttempts = 30;
            boolean placed = false;
            // Tries up to 30 random points in the ±0.4 square and keeps the first one at least 0.2
            // from every unit already placed; if all 30 fail, the lines below pick any point in
            // the square, overlap allowed.
            for (int attempt = 0; attempt < maxAttempts; attempt++) {
                double newX = (rand.nextDouble() - 0.5) * 0.8;
                double newZ = (rand.nextDouble() - 0.5) * 0.8;
                boolean tooClose = false;
                for (ItemRenderData existing : renderData) {
                    double dx = existing.offsetX - newX;
                    double dz = existing.offsetZ - newZ;
                    if (dx * dx + dz * dz < MIN_DIST_SQ) {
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
            if (!placed) {
                offsetX = (rand.nextDouble() - 0.5) * 0.8;
                offsetZ = (rand.nextDouble() - 0.5) * 0.8;
            }
            // Yaw is uniform in [0, 360) degrees, drawn independently for each unit.
            float rotationYaw = rand.nextFloat() * 360f;
            ItemRenderData rd = new ItemRenderData(unit.stack.m_41777_(), offsetX, offsetZ, offsetY, rotationYaw,
                    flipType, unit.amount, unit.slotIndex);
            rd.active = true;
            renderData.add(rd);
        }
    }

    // Helper class for rendering units
    private static class RenderUnit {
        ItemStack stack;
        int slotIndex;
        /**
         * Starts at 0 and is filled from allocateAmounts before positions are chosen.
         */
        int amount;

        RenderUnit(ItemStack stack, int slotIndex, int amount) {
            this.stack = stack;
            this.slotIndex = slotIndex;
            this.amount = amount;
        }
    }

    // Helper to split stack size into up to n parts, balanced
    private int[] allocateAmounts(int total, int renderCount) {
        // Spreads total as evenly as possible: the first total % renderCount entries get one
        // extra, then a Fisher–Yates shuffle moves the extras to random positions. Example: total
        // 7, renderCount 3 gives base 2 and remainder 1, so [3,2,2] before shuffling. renderCount
        // must be at least 1; the caller skips slots with no units.
        int[] amounts = new int[renderCount];
        int base = total / renderCount;
        int remainder = total % renderCount;
        for (int i = 0; i < renderCount; i++) {
            amounts[i] = base + (i < remainder ? 1 : 0);
        }
        // Shuffle amounts for randomness
        Random r = new Random();
        for (int i = amounts.length - 1; i > 0; i--) {
            int j = r.nextInt(i + 1);
            int tmp = amounts[i];
            amounts[i] = amounts[j];
            amounts[j] = tmp;
        }
        return amounts;
    }

    // Pick up one visual item and mark it as taken
    public boolean pickupItemVisual(int visualIndex, Player player) {
        // Rejects an out-of-range index or a unit already taken, returning false with no side
        // effects.
        if (visualIndex < 0 || visualIndex >= renderData.size())
            return false;
        ItemRenderData data = renderData.get(visualIndex);
        if (!data.active)
            return false;
        ItemStack stackInSlot = inventory.getStackInSlot(data.slotIndex);
        // The unit cannot be taken if the slot now holds fewer items than it shows, or another
        // item. This happens when the slot was drained or refilled by other means after the
        // layout was built.
        if (stackInSlot.m_41619_() || stackInSlot.m_41613_() < data.amount || !ItemStack.m_150942_(stackInSlot, data.stack))
            return false;
        // Give item to player
        ItemStack giveStack = data.stack.m_41777_();
        // The player is offered exactly the unit's amount; if m_36054_ returns false, giveStack is
        // dropped at the block centre through Containers.m_18992_.
        giveStack.m_41764_(data.amount);
        if (!player.m_150109_().m_36054_(giveStack)) {
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                    f_58858_.m_123343_() + 0.5, giveStack);
        }
        // Remove from inventory
        stackInSlot.m_41774_(data.amount);
        data.active = false; // Mark as taken
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
        recalcLightLevel(); // Force light update after taking items
        // Only a one-time chest that has already refreshed is removed when the last unit goes;
        // refreshable chests stay and refill later.
        if (m_7983_() && oneTime && hasRefreshed) {
            f_58857_.m_7471_(f_58858_, false);
        }
        // Update last pickup tick
        if (f_58857_ != null) {
            // Stores m_46467_ rather than the day-time used for refreshing, and is set only on a
            // successful pickup.
            lastPickupTick = f_58857_.m_46467_();
        }
        return true;
    }

    public long getLastPickupTick() {
        return lastPickupTick;
    }

    // Take all items
    public void takeAllItems(Player player) {
        // Works through the Container overrides, so each emptied slot also runs onContentsChanged
        // and its light recalculation.
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            if (!stack.m_41619_()) {
                // Whatever m_36054_ does not take is dropped at the block centre; the slot is
                // emptied in both cases.
                if (!player.m_150109_().m_36054_(stack)) {
                    Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                            f_58858_.m_123343_() + 0.5, stack);
                }
                m_6836_(i, ItemStack.f_41583_);
            }
        }
        m_6596_();
        // Removal of a spent one-time chest is left to onItemsTaken.
        onItemsTaken();
    }

    // Call this after items are taken
    public void onItemsTaken() {
        // All conditions must hold: one-time, already refreshed, empty, and a level with f_46443_
        // unset; code elsewhere that empties the chest can call this to get the same removal.
        if (oneTime && hasRefreshed && m_7983_() && f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7471_(f_58858_, false);
        }
    }

    // Copies of all non-empty inventory stacks
    public List<ItemStack> getInventoryStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.m_41619_()) {
                stacks.add(stack.m_41777_());
            }
        }
        return stacks;
    }

    // Exposes render data for the renderer
    public List<ItemRenderData> getRenderData() {
        // The live list is returned, so edits by callers change what m_183515_ saves.
        return renderData;
    }

    @Override
    public int m_6643_() {
        return inventory.getSlots();
    }

    @Override
    public boolean m_7983_() {
        // Empty only when every slot is empty; the one-time removal checks depend on this.
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (!inventory.getStackInSlot(i).m_41619_())
                return false;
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
        // If the live stack ends up empty it is swapped for ItemStack.f_41583_ through
        // setStackInSlot, which runs onContentsChanged; otherwise only m_6596_ records the change.
        ItemStack result = stack.m_41620_(amount);
        if (stack.m_41619_())
            inventory.setStackInSlot(slot, ItemStack.f_41583_);
        m_6596_();
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        // Returns the stack that was in the slot after putting ItemStack.f_41583_ in its place.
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
        // Besides the base call, sends m_7260_ for this position with flag 3 whenever a level is
        // present and f_46443_ is unset, so every setter below also pushes an update.
        super.m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public boolean m_6542_(Player player) {
        // Holds only while the level still has this very entity at the position and m_20275_ to
        // the block centre is at most 64.
        return player.m_9236_().m_7702_(f_58858_) == this &&
                player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                        f_58858_.m_123343_() + 0.5) <= 64;
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < inventory.getSlots(); i++)
            inventory.setStackInSlot(i, ItemStack.f_41583_);
        m_6596_();
    }

    // --- NBT Methods ---
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Slots go through a NonNullList into ContainerHelper; the settings follow under fixed
        // keys that m_142466_ reads back, with a null loot table written as an empty string.
        NonNullList<ItemStack> items = NonNullList.m_122780_(inventory.getSlots(), ItemStack.f_41583_);
        for (int i = 0; i < inventory.getSlots(); i++)
            items.set(i, inventory.getStackInSlot(i));
        ContainerHelper.m_18973_(tag, items);
        tag.m_128359_("LootTable", lootTableId != null ? lootTableId.toString() : "");
        tag.m_128405_("RefreshInterval", refreshInterval);
        tag.m_128379_("OneTime", oneTime);
        tag.m_128379_("HasRefreshed", hasRefreshed);
        tag.m_128356_("LastDayTime", lastDayTime);
        tag.m_128379_("PlacedByPlayer", placedByPlayer);
        tag.m_128356_("LastPickupTick", lastPickupTick);
        // Save render data
        CompoundTag renderTag = new CompoundTag();
        // Each unit is stored under its list index as a string key, "0", "1" and so on; the loader
        // walks these keys from 0 up, so the numbering must stay contiguous.
        for (int i = 0; i < renderData.size(); i++) {
            ItemRenderData data = renderData.get(i);
            CompoundTag dataTag = new CompoundTag();
            dataTag.m_128365_("Stack", data.stack.m_41739_(new CompoundTag()));
            dataTag.m_128347_("OffsetX", data.offsetX);
            dataTag.m_128347_("OffsetZ", data.offsetZ);
            dataTag.m_128347_("OffsetY", data.offsetY);
            dataTag.m_128350_("RotationYaw", data.rotationYaw);
            dataTag.m_128405_("FlipType", data.flipType);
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
        // Slots are read into a fresh list sized to the handler and then set one by one, each set
        // running onContentsChanged.
        NonNullList<ItemStack> items = NonNullList.m_122780_(inventory.getSlots(), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
        for (int i = 0; i < items.size(); i++)
            inventory.setStackInSlot(i, items.get(i));
        // Each field changes only when its key is present, so a partial tag keeps current values;
        // an empty LootTable string clears the table.
        if (tag.m_128441_("LootTable")) {
            String lootTableStr = tag.m_128461_("LootTable");
            lootTableId = lootTableStr.isEmpty() ? null : new ResourceLocation(lootTableStr);
        }
        if (tag.m_128441_("RefreshInterval"))
            refreshInterval = tag.m_128451_("RefreshInterval");
        if (tag.m_128441_("OneTime"))
            oneTime = tag.m_128471_("OneTime");
        if (tag.m_128441_("HasRefreshed"))
            hasRefreshed = tag.m_128471_("HasRefreshed");
        if (tag.m_128441_("LastDayTime"))
            lastDayTime = tag.m_128454_("LastDayTime");
        if (tag.m_128441_("PlacedByPlayer"))
            placedByPlayer = tag.m_128471_("PlacedByPlayer");
        if (tag.m_128441_("LastPickupTick"))
            lastPickupTick = tag.m_128454_("LastPickupTick");
        // Load render data
        renderData.clear();
        // The layout was cleared just before, so a tag without RenderData leaves no units.
        if (tag.m_128441_("RenderData")) {
            CompoundTag renderTag = tag.m_128469_("RenderData");
            // The number of keys in RenderData gives the unit count, read back by the index keys
            // written in m_183515_.
            for (int i = 0; i < renderTag.m_128440_(); i++) {
                CompoundTag dataTag = renderTag.m_128469_(String.valueOf(i));
                ItemStack stack = ItemStack.m_41712_(dataTag.m_128469_("Stack"));
                double offsetX = dataTag.m_128459_("OffsetX");
                double offsetZ = dataTag.m_128459_("OffsetZ");
                double offsetY = dataTag.m_128459_("OffsetY");
                float rotationYaw = dataTag.m_128457_("RotationYaw");
                int flipType = dataTag.m_128451_("FlipType");
                int amount = dataTag.m_128451_("Amount");
                int slotIndex = dataTag.m_128451_("SlotIndex");
                ItemRenderData rd = new ItemRenderData(stack, offsetX, offsetZ, offsetY, rotationYaw, flipType, amount, slotIndex);
                // A missing Active key counts as true.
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
        return m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Applies a received tag through the full loader, so slots, settings and layout are all
        // replaced by the sent values.
        m_142466_(tag);
    }

    @Override
    public <T> @NotNull LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER)
            return inventoryCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        inventoryCap.invalidate();
    }

    public void setLootTable(String tableId) {
        // An empty string clears the table; any other string must be a valid ResourceLocation, or
        // the constructor throws.
        this.lootTableId = tableId.isEmpty() ? null : new ResourceLocation(tableId);
        m_6596_();
    }

    /**
     * No bounds are checked; with an interval of 0 or less every random tick that reaches the
     * check refreshes.
     */
    public void setRefreshInterval(int interval) {
        this.refreshInterval = interval;
        m_6596_();
    }

    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
        m_6596_();
    }

    public String getLootTable() {
        return lootTableId == null ? "" : lootTableId.toString();
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public boolean isOneTime() {
        return oneTime;
    }

    public ResourceLocation getLootTableId() {
        return lootTableId;
    }

    public boolean hasRefreshed() {
        return hasRefreshed;
    }

    /**
     * Lets outside code reset the one-time state; a one-time chest with this false refreshes again
     * on the next interval.
     */
    public void setHasRefreshed(boolean hasRefreshed) {
        this.hasRefreshed = hasRefreshed;
        m_6596_();
    }

    /**
     * onRandomTick measures its interval from this value, so setting it to the current day-time
     * delays the next refresh by a full interval.
     */
    public void setLastDayTime(long lastDayTime) {
        this.lastDayTime = lastDayTime;
        m_6596_();
    }
}
