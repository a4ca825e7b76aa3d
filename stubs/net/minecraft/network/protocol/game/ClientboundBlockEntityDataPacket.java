// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket (plain replacement, not the game's code).
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.ForgeRegistries;

/** Carries a block entity's position, type and update tag (getPos/getType/getTag are plain host getters). */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    @Nullable private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag == null || tag.m_128456_() ? null : tag;
    }

    /** create(blockEntity): the packet with the block entity's m_5995_ update tag. */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) {
        return new ClientboundBlockEntityDataPacket(be.m_58899_(), be.m_58903_(), be.m_5995_());
    }

    public BlockPos getPos() { return pos; }
    public BlockEntityType<?> getType() { return type; }
    @Nullable public CompoundTag getTag() { return tag; }

    @Override public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130085_(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type));
        buf.m_130079_(tag);
    }

    @Override public void m_5797_(ClientGamePacketListener listener) { listener.handleBlockEntityData(this); }
}
