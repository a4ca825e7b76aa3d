// Stand-in for Forge 47's net.minecraftforge.common.capabilities.ForgeCapabilities (plain replacement, not Forge's code).
package net.minecraftforge.common.capabilities;

import net.minecraftforge.items.IItemHandler;

public final class ForgeCapabilities {
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>(IItemHandler.class.getName());
}
