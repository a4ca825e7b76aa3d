// Stand-in for Forge 47's net.minecraftforge.network.NetworkHooks (plain replacement, not Forge's code).
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    private static int containerCounter;

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> buf.m_130064_(pos));
    }

    /**
     * Server side: makes the menu through the provider and sets it as the player's open menu.
     * Client side (when this JVM's client plays that player): builds the client menu from the
     * extra data through the menu type's factory and opens the screen registered for the type.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().f_46443_) return;
        int windowId = containerCounter = containerCounter % 100 + 1;
        FriendlyByteBuf extraData = new FriendlyByteBuf();
        extraDataWriter.accept(extraData);
        AbstractContainerMenu menu = provider.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        openOnClient(player, menu.m_6772_(), windowId, provider.m_5446_(), extraData);
    }

    private static <T extends AbstractContainerMenu> void openOnClient(ServerPlayer player, MenuType<T> type, int windowId, Component title, FriendlyByteBuf extraData) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null || !local.m_20148_().equals(player.m_20148_())) return;
        T clientMenu = type.create(windowId, local.m_150109_(), extraData);
        MenuScreens.openScreen(type, clientMenu, title);
    }
}
