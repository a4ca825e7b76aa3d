/*
 * Tests the client hooks into the better_looting scan and pickup by calling the handlers of
 * LootScannerMixin and CoreMixin through reflection, from helpers that reproduce the woven call
 * sites. scan() runs Core's tick and passes its result list to onScan, which appends one entry per
 * stack shown by loot chests in range. For each entry, onScan records the chest position and
 * render index in PickupCache, keyed by the entry's identity hash. pickup() lets
 * onBeforeSinglePickup cancel the library's own send for such entries and deliver
 * CPickupItemVisualPacket instead. MixinHost gives sponge-mixin just enough of a service for the
 * config registration test.
 */
package com.zendania.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mohuia.better_looting.client.Core;
import com.mohuia.better_looting.client.core.pipeline.VisualItemEntry;
import com.zendania.TestGame;
import com.zendania.ZendaNiaMod;
import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;
import com.zendania.internal.PickupCache;
import com.zendania.network.CPickupItemVisualPacket;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.loading.StandInLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.service.*;

/** The mixin handlers are called as their woven calls would call them (no weaving runs here). */
class CompatTest {
    /**
     * Two pools of one roll each, so a filled chest shows a diamond and an emerald at render
     * indices 0 and 1.
     */
    static final String TABLE = "{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"item\",\"name\":\"minecraft:diamond\"}]},"
            + "{\"rolls\":1,\"entries\":[{\"type\":\"item\",\"name\":\"minecraft:emerald\"}]}]}";

    /**
     * Only chests a and b appear, with b's two stacks before a's, and each entry maps back to the
     * very stack the client shows. The chests at (4,0,0) and (0,3,-2) add nothing.
     */
    @Test
    void scanAppendsShownItemsOfChestsInRangeAndCachesOnlyTheLatestScan() throws Exception {
        try (TestGame g = new TestGame()) {
            g.datapack("loot_tables/two.json", TABLE);
            BlockPos a = chest(g, ZendaNiaMod.LOOT_CHEST_BLOCK.get(), new BlockPos(2, 0, 1));
            BlockPos b = chest(g, ZendaNiaMod.WALL_LOOT_CHEST_BLOCK.get(), new BlockPos(-3, 2, 3));
            chest(g, ZendaNiaMod.LOOT_CHEST_BLOCK.get(), new BlockPos(4, 0, 0));
            chest(g, ZendaNiaMod.WALL_LOOT_CHEST_BLOCK.get(), new BlockPos(0, 3, -2));
            List<?> old = scan(), list = scan();
            // No entry of the earlier scan is left in PickupCache, so each scan replaces the
            // previous records rather than adding to them.
            assertTrue(old.stream().allMatch(e -> PickupCache.remove(System.identityHashCode(e)) == null));
            List<String> got = new ArrayList<>();
            for (Object e : list) {
                PickupCache.PickupData d = PickupCache.remove(System.identityHashCode(e));
                // assertSame demands the identical ItemStack object, not an equal copy.
                assertSame(shown(d.pos).get(d.renderIndex), ((VisualItemEntry) e).getItem());
                got.add(d.pos + "#" + d.renderIndex);
            }
            assertEquals(List.of(b + "#0", b + "#1", a + "#0", a + "#1"), got);

            // With better_looting absent from the loaded mods the handler adds nothing. The
            // finally block puts the id back for later tests.
            StandInLoader.loadedMods.remove("better_looting");
            try {
                assertEquals(List.of(), scan());
            } finally {
                StandInLoader.loadedMods.add("better_looting");
            }
        }
    }

    /**
     * The scan holds the ground apple at index 0, followed by the chest's two stacks at 1 and 2.
     */
    @Test
    void pickupOfAChestEntrySendsThePacketAndCancelsOthersGoThrough() throws Exception {
        try (TestGame g = new TestGame()) {
            g.datapack("loot_tables/two.json", TABLE);
            BlockPos a = chest(g, ZendaNiaMod.LOOT_CHEST_BLOCK.get(), new BlockPos(1, 0, 1));
            Minecraft mc = Minecraft.m_91087_();
            mc.f_91073_.m_7967_(new ItemEntity(mc.f_91073_, 0.5, 0, 1.5, new ItemStack(item("apple"))));
            List<?> list = scan();
            assertEquals(3, list.size());
            List<VisualItemEntry> sent = Core.INSTANCE.dispatcher.sentPickups;
            int packets = ZendaNiaMod.CHANNEL.log.size(), sentBefore = sent.size();

            // Index 0 is the ground item, and 7 and -1 match no entry. None of the three is
            // cancelled, and the library dispatcher records only list.get(0), so out-of-range
            // indices send nothing and no mod packet goes out.
            assertFalse(pickup(0));
            assertFalse(pickup(7));
            assertFalse(pickup(-1));
            assertEquals(List.of(list.get(0)), sent.subList(sentBefore, sent.size()));
            assertEquals(packets, ZendaNiaMod.CHANNEL.log.size());

            LootChestBlockEntity chest = (LootChestBlockEntity) g.level().m_7702_(a);
            ItemStack shown = chest.getRenderData().get(1).stack;
            // Index 2 is render index 1 of chest a. The handler cancels and the packet is
            // delivered. That render slot becomes inactive, the player's stacks gain one whose
            // m_41720_ matches, and the library's own send count stays at sentBefore + 1.
            assertTrue(pickup(2));
            var delivery = ZendaNiaMod.CHANNEL.log.get(packets);
            assertTrue(delivery.delivered() && delivery.message() instanceof CPickupItemVisualPacket);
            assertFalse(chest.getRenderData().get(1).active);
            assertTrue(g.player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == shown.m_41720_()));
            assertEquals(sentBefore + 1, sent.size());
            assertFalse(pickup(2), "one scan result sends at most one packet");

            // A fresh scan lists, after the ground apple, only render index 0 of chest a.
            List<?> next = scan();
            assertEquals(List.of(shown(a).get(0)), next.subList(1, next.size()).stream().map(e -> ((VisualItemEntry) e).getItem()).toList());
        }
    }

    @Test
    void mixinConfigNamesBothMixinsAndTheConnectorAddsIt() throws Exception {
        try (InputStream in = CompatTest.class.getResourceAsStream("/zendania.mixins.json")) {
            var json = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
            Set<String> names = new HashSet<>();
            json.getAsJsonArray("client").forEach(e -> names.add(json.get("package").getAsString() + "." + e.getAsString()));
            assertEquals(Set.of(CoreMixin.class.getName(), LootScannerMixin.class.getName()), names);
        }
        MixinBootstrap.init();
        new ZendaNiaConnector().connect();
        assertTrue(Mixins.getConfigs().stream().anyMatch(c -> c.getName().equals("zendania.mixins.json")
                && c.getConfig().getMixinPackage().startsWith("com.zendania.compat")));
    }

    /**
     * Places the block with flag 3, binds either block entity kind to test:two, and requires
     * randomTick at that position to report true. The scan tests rely on both stacks being shown
     * afterwards.
     */
    static BlockPos chest(TestGame g, Block block, BlockPos pos) {
        g.level().m_7731_(pos, block.m_49966_(), 3);
        BlockEntity be = g.level().m_7702_(pos);
        if (be instanceof LootChestBlockEntity c) c.setLootTable("test:two");
        else ((WallLootChestBlockEntity) be).setLootTable("test:two");
        assertTrue(g.level().randomTick(pos));
        return pos;
    }

    /** The stacks the client's copy of the chest shows, by render index. */
    static List<ItemStack> shown(BlockPos pos) {
        // Reads the client level's copy of the block entity, which is the one the scan entries are
        // checked against.
        BlockEntity be = Minecraft.m_91087_().f_91073_.m_7702_(pos);
        if (be instanceof LootChestBlockEntity c) return c.getRenderData().stream().map(d -> d.stack).toList();
        return ((WallLootChestBlockEntity) be).getRenderData().stream().map(d -> d.stack).toList();
    }

    /** Core.tick's scan with LootScannerMixin.onScan woven in at its RETURN. */
    static List<?> scan() throws Exception {
        // onScan receives the very list that getNearbyItems returned, so whatever it appends is in
        // the list returned here.
        Core.INSTANCE.tick();
        List<?> list = Core.INSTANCE.getNearbyItems();
        call(LootScannerMixin.class, "onScan", new CallbackInfoReturnable<List<?>>("scan", false, list));
        return list;
    }

    /** Core.handleInputLogic with CoreMixin.onBeforeSinglePickup woven in before sendSinglePickup. */
    static boolean pickup(int index) throws Exception {
        Core core = Core.INSTANCE;
        core.selection.setSelectedIndex(index);
        // A cancellable CallbackInfo. The library's sendSinglePickup runs only if the handler
        // leaves it uncancelled, matching an injection placed before that call.
        CallbackInfo ci = new CallbackInfo("handleInputLogic", true);
        call(CoreMixin.class, "onBeforeSinglePickup", ci);
        if (!ci.isCancelled()) core.dispatcher.sendSinglePickup(core.selection);
        return ci.isCancelled();
    }

    static void call(Class<?> mixin, String handler, Object ci) throws Exception {
        // Picks the first declared method with that name whatever its parameters, and throws if
        // none exists. Static handlers are invoked with no target, and instance handlers on a new
        // object made by the no-argument constructor.
        Method m = Arrays.stream(mixin.getDeclaredMethods()).filter(x -> x.getName().equals(handler)).findFirst().orElseThrow();
        m.setAccessible(true);
        m.invoke(Modifier.isStatic(m.getModifiers()) ? null : mixin.getDeclaredConstructor().newInstance(), ci);
    }

    static net.minecraft.world.item.Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id));
    }

    /** The launcher's part for sponge-mixin (named in META-INF/services of the tests): only what Mixins.addConfiguration reads. */
    public static class MixinHost extends MixinServiceAbstract implements IGlobalPropertyService {
        /**
         * Property values are keyed by the key's string form. resolveKey makes a key whose
         * toString is the name, so a get by name finds what a set stored.
         */
        private final Map<String, Object> properties = new HashMap<>();

        public String getName() { return "stand-in"; }
        public boolean isValid() { return true; }
        public IClassProvider getClassProvider() { return null; }
        public IClassBytecodeProvider getBytecodeProvider() { return null; }
        public ITransformerProvider getTransformerProvider() { return null; }
        public IClassTracker getClassTracker() { return null; }
        public IMixinAuditTrail getAuditTrail() { return null; }
        public Collection<String> getPlatformAgents() { return List.of(); }
        /**
         * A virtual container named after this service.
         */
        public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        public InputStream getResourceAsStream(String name) { return MixinHost.class.getClassLoader().getResourceAsStream(name); }
        public IPropertyKey resolveKey(String name) { return new IPropertyKey() { public String toString() { return name; } }; }
        @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key) { return (T) properties.get(key.toString()); }
        public void setProperty(IPropertyKey key, Object value) { properties.put(key.toString(), value); }
        /**
         * Uses containsKey rather than a null check, so a property stored as null comes back as
         * null instead of the default.
         */
        public <T> T getProperty(IPropertyKey key, T dflt) { return properties.containsKey(key.toString()) ? getProperty(key) : dflt; }
        /**
         * String.valueOf turns a missing property with a null default into the text null.
         */
        public String getPropertyString(IPropertyKey key, String dflt) { return String.valueOf(getProperty(key, dflt)); }
    }
}
