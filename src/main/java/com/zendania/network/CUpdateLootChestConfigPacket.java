/*
 * Message from a player carrying new loot-chest settings: position, loot table string, refresh
 * interval and one-time flag. Decoding reads the fields in the same order encoding writes them.
 * Handling queues work that checks the sender's open menu, then writes the settings to whichever
 * of the two chest block entity types sits at the position, marks it changed and sends a block
 * update.
 */
package com.zendania.network;

import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;
import com.zendania.menu.LootChestConfigMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class CUpdateLootChestConfigPacket {
    private final BlockPos pos;
    private final String lootTable;
    private final int interval;
    private final boolean oneTime;

    public CUpdateLootChestConfigPacket(BlockPos pos, String lootTable, int interval, boolean oneTime) {
        this.pos = pos;
        this.lootTable = lootTable;
        this.interval = interval;
        this.oneTime = oneTime;
    }

    public static void encode(CUpdateLootChestConfigPacket msg, FriendlyByteBuf buf) {
        // Write order must match decode; changing one without the other misreads every later
        // field.
        buf.m_130064_(msg.pos);
        buf.m_130070_(msg.lootTable);
        buf.writeInt(msg.interval);
        buf.writeBoolean(msg.oneTime);
    }

    public static CUpdateLootChestConfigPacket decode(FriendlyByteBuf buf) {
        return new CUpdateLootChestConfigPacket(
                buf.m_130135_(),
                buf.m_130277_(),
                buf.readInt(),
                buf.readBoolean());
    }

    public static void handle(CUpdateLootChestConfigPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                BlockEntity be = player.m_9236_().m_7702_(msg.pos);
                // Ignores the packet unless the sender's open menu (f_36096_) is a config menu for
                // this exact block entity and passes its own validity check, so a packet naming
                // some other position changes nothing.
                if (!(player.f_36096_ instanceof LootChestConfigMenu menu)
                        || menu.getBlockEntity() != be
                        || !menu.m_6875_(player)) {
                    return;
                }
                if (be instanceof LootChestBlockEntity chest) {
                    chest.setLootTable(msg.lootTable);
                    // Clamped to at least 1: a sent 0 or -5 becomes 1, while 20 stays 20.
                    chest.setRefreshInterval(Math.max(1, msg.interval));
                    chest.setOneTime(msg.oneTime);
                    chest.m_6596_();
                    // Passes the current state as both old and new state, with flag 3.
                    player.m_9236_().m_7260_(msg.pos, chest.m_58900_(), chest.m_58900_(), 3);
                } else if (be instanceof WallLootChestBlockEntity wallChest) {
                    wallChest.setLootTable(msg.lootTable);
                    wallChest.setRefreshInterval(Math.max(1, msg.interval));
                    wallChest.setOneTime(msg.oneTime);
                    wallChest.m_6596_();
                    player.m_9236_().m_7260_(msg.pos, wallChest.m_58900_(), wallChest.m_58900_(), 3);
                }
            }
        });
        // Marked handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
