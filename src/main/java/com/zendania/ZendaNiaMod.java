/*
 * Registers two loot chest block sets (block, block item and block entity type each) plus a
 * configuration menu, sets up one network channel carrying ten packet types, and connects the loot
 * point system to server and client lifecycle events. The constructor does this in order: it
 * attaches the deferred registers to the mod event bus, adds the setup listeners, binds the packet
 * ids, and then starts the config and the rotation and flip managers. Common setup sends command
 * registration, player login, server ticks, level unloads and game shutdown to ModCommands and
 * LootPointManager. Client setup clears client loot point state on logout and binds the renderers
 * and the config screen to the registered types.
 */
package com.zendania;

import com.zendania.block.LootChestBlock;
import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlock;
import com.zendania.block.WallLootChestBlockEntity;
import com.zendania.command.ModCommands;
import com.zendania.config.ItemFlipManager;
import com.zendania.config.ItemRotationManager;
import com.zendania.config.ModConfig;
import com.zendania.event.PendingGenerationManager;
import com.zendania.menu.LootChestConfigMenu;
import com.zendania.menu.LootChestConfigScreen;
import com.zendania.network.CPickupItemVisualPacket;
import com.zendania.network.CRequestLootTablePreviewPacket;
import com.zendania.network.CUpdateLootChestConfigPacket;
import com.zendania.network.SReturnLootTablePreviewPacket;
import com.zendania.network.SyncFlipPacket;
import com.zendania.network.SyncRotationsPacket;
import com.zendania.point.CAddLootPointPacket;
import com.zendania.point.CRemoveLootPointPacket;
import com.zendania.point.CSyncLootPointsPacket;
import com.zendania.point.CUpdateLootPointPacket;
import com.zendania.point.ClientLootPointCache;
import com.zendania.point.LootPointEditor;
import com.zendania.point.LootPointManager;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("zendania")
public class ZendaNiaMod {
    public static final String MOD_ID = "zendania";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    /**
     * Both acceptance predicates use equals, so a peer whose channel version is not exactly "1" is
     * refused.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation(MOD_ID, "main"), () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    /**
     * These registers only queue suppliers; the entries exist only after register(modBus) in the
     * constructor and Forge's registry events, so calling get() on a RegistryObject any earlier
     * fails.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MOD_ID);
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, MOD_ID);

    // LootChestBlock: standard ground-level loot chest
    public static final RegistryObject<LootChestBlock> LOOT_CHEST_BLOCK = BLOCKS.register("loot_chest", LootChestBlock::new);
    /**
     * The supplier defers LOOT_CHEST_BLOCK.get() until item registration, which Forge runs after
     * block registration, so the block already exists when the item is built.
     */
    public static final RegistryObject<Item> LOOT_CHEST_ITEM = ITEMS.register("loot_chest",
            () -> new BlockItem(LOOT_CHEST_BLOCK.get(), new Item.Properties()));
    /**
     * This block entity type is valid only for the ground loot chest block; the builder's last
     * call is passed null.
     */
    public static final RegistryObject<BlockEntityType<LootChestBlockEntity>> LOOT_CHEST_BE = BLOCK_ENTITIES.register("loot_chest",
            () -> BlockEntityType.Builder.m_155273_(LootChestBlockEntity::new, LOOT_CHEST_BLOCK.get()).m_58966_(null));

    // WallLootChestBlock: wall-mounted loot chest variant
    public static final RegistryObject<WallLootChestBlock> WALL_LOOT_CHEST_BLOCK = BLOCKS.register("wall_loot_chest", WallLootChestBlock::new);
    public static final RegistryObject<Item> WALL_LOOT_CHEST_ITEM = ITEMS.register("wall_loot_chest",
            () -> new BlockItem(WALL_LOOT_CHEST_BLOCK.get(), new Item.Properties()));
    /**
     * Same wiring as the ground chest, but bound only to the wall block and its entity
     * constructor.
     */
    public static final RegistryObject<BlockEntityType<WallLootChestBlockEntity>> WALL_LOOT_CHEST_BE = BLOCK_ENTITIES.register("wall_loot_chest",
            () -> BlockEntityType.Builder.m_155273_(WallLootChestBlockEntity::new, WALL_LOOT_CHEST_BLOCK.get()).m_58966_(null));

    /**
     * The client-side factory reads one value from the extra data sent when the menu opens and
     * passes it to LootChestConfigMenu, so any code that opens this menu must write that value
     * first.
     */
    public static final RegistryObject<MenuType<LootChestConfigMenu>> LOOT_CHEST_CONFIG_MENU = MENUS.register("loot_chest_config",
            () -> IForgeMenuType.create((windowId, inv, data) -> new LootChestConfigMenu(windowId, inv, data.m_130135_())));

    public ZendaNiaMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        // commonSetup runs on both sides, but the clientSetup listener is added only on the
        // physical client, because it refers to rendering and screen classes.
        modBus.addListener(this::commonSetup);
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> () -> modBus.addListener(this::clientSetup));
        modBus.addListener(this::buildCreativeModeTabContents);
        // Registering the class rather than an instance means only its static event handler
        // methods receive game bus events.
        MinecraftForge.EVENT_BUS.register(PendingGenerationManager.class);
        // The ids 0 to 9 tag each packet on the wire; both sides must register the same class
        // under the same id, so a new packet should take the next free number instead of
        // renumbering these.
        CHANNEL.registerMessage(0, CUpdateLootChestConfigPacket.class, CUpdateLootChestConfigPacket::encode, CUpdateLootChestConfigPacket::decode, CUpdateLootChestConfigPacket::handle);
        CHANNEL.registerMessage(1, CPickupItemVisualPacket.class, CPickupItemVisualPacket::encode, CPickupItemVisualPacket::decode, CPickupItemVisualPacket::handle);
        CHANNEL.registerMessage(2, SyncRotationsPacket.class, SyncRotationsPacket::encode, SyncRotationsPacket::decode, SyncRotationsPacket::handle);
        CHANNEL.registerMessage(3, CRequestLootTablePreviewPacket.class, CRequestLootTablePreviewPacket::encode, CRequestLootTablePreviewPacket::decode, CRequestLootTablePreviewPacket::handle);
        CHANNEL.registerMessage(4, SReturnLootTablePreviewPacket.class, SReturnLootTablePreviewPacket::encode, SReturnLootTablePreviewPacket::decode, SReturnLootTablePreviewPacket::handle);
        CHANNEL.registerMessage(5, SyncFlipPacket.class, SyncFlipPacket::encode, SyncFlipPacket::decode, SyncFlipPacket::handle);
        CHANNEL.registerMessage(6, CSyncLootPointsPacket.class, CSyncLootPointsPacket::encode, CSyncLootPointsPacket::decode, CSyncLootPointsPacket::handle);
        CHANNEL.registerMessage(7, CAddLootPointPacket.class, CAddLootPointPacket::encode, CAddLootPointPacket::decode, CAddLootPointPacket::handle);
        CHANNEL.registerMessage(8, CUpdateLootPointPacket.class, CUpdateLootPointPacket::encode, CUpdateLootPointPacket::decode, CUpdateLootPointPacket::handle);
        CHANNEL.registerMessage(9, CRemoveLootPointPacket.class, CRemoveLootPointPacket::encode, CRemoveLootPointPacket::decode, CRemoveLootPointPacket::handle);

        // These run last in the constructor, after every packet type, SyncRotationsPacket and
        // SyncFlipPacket included, is bound on the channel.
        ModConfig.register();
        ItemRotationManager.init();
        ItemFlipManager.init();
    }

    /**
     * Listeners added here go on the Forge game bus, not the mod bus, so they fire during play
     * rather than during loading.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent ev) ->
            ModCommands.register(ev.getDispatcher()));
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent ev) -> {
            // Only server-side players get the loot point sync; a login event carrying any other
            // player type is ignored.
            if (ev.getEntity() instanceof ServerPlayer sp) {
                LootPointManager.syncToPlayer(sp.m_284548_(), sp);
            }
        });
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent ev) -> {
            // ServerTickEvent fires in both START and END phases, so the phase filter makes loot
            // point processing run once per tick, after the server's own tick work.
            if (ev.phase == TickEvent.Phase.END) {
                // Every level the current server returns is ticked one after another.
                for (ServerLevel sl : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
                    LootPointManager.serverTick(sl);
                }
            }
        });
        MinecraftForge.EVENT_BUS.addListener((LevelEvent.Unload e) -> {
            // Only server levels are forwarded; the manager receives an identifier taken from the
            // level's key, not the level itself.
            if (e.getLevel() instanceof ServerLevel sl) {
                LootPointManager.onDimensionUnload(sl.m_46472_().m_135782_());
            }
        });
        // Cleanup is tied to game shutdown, not to each world stopping.
        MinecraftForge.EVENT_BUS.addListener((GameShuttingDownEvent e) -> LootPointManager.onServerStop());
    }

    @SuppressWarnings("unchecked")
    private void clientSetup(FMLClientSetupEvent event) {
        // Clearing the cache and the editor on logout keeps loot points and edit state from one
        // server out of the next session.
        MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut e) -> {
            ClientLootPointCache.clear();
            LootPointEditor.reset();
        });
        // If either renderer class cannot be found, the stack trace is printed and every later
        // step in this block is skipped, the screen registration included.
        try {
            // Renderer classes are looked up by name and instantiated via reflection
            Class<?> lootChestRendererClass = Class.forName("com.zendania.render.LootChestRenderer");
            // Each call of this provider builds a new renderer through its public no-argument
            // constructor; the context is unused, and any construction failure is rethrown
            // unchecked.
            BlockEntityRenderers.m_173590_((BlockEntityType) LOOT_CHEST_BE.get(), ctx -> {
                try {
                    return (BlockEntityRenderer) lootChestRendererClass.getConstructor().newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Class<?> wallLootChestRendererClass = Class.forName("com.zendania.render.WallLootChestRenderer");
            BlockEntityRenderers.m_173590_((BlockEntityType) WALL_LOOT_CHEST_BE.get(), ctx -> {
                try {
                    return (BlockEntityRenderer) wallLootChestRendererClass.getConstructor().newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // Opening LOOT_CHEST_CONFIG_MENU on the client shows LootChestConfigScreen; the raw
            // casts here and above are why the method suppresses unchecked warnings.
            MenuScreens.m_96206_((MenuType) LOOT_CHEST_CONFIG_MENU.get(), (menu, inv, title) -> new LootChestConfigScreen((LootChestConfigMenu) menu, inv, title));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void buildCreativeModeTabContents(BuildCreativeModeTabContentsEvent event) {
        // The tab key is compared by identity, so both chest items go into exactly one creative
        // tab and no other.
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.m_246326_(LOOT_CHEST_ITEM.get());
            event.m_246326_(WALL_LOOT_CHEST_ITEM.get());
        }
    }
}
