// Stand-in for Forge 47's FML mod loading (ModLoader/FMLModContainer); plain replacement, not Forge's code.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mod as FML would, in its order: construct the @Mod class with its mod bus current,
 * register its @Mod.EventBusSubscriber classes, fire the registry events (DeferredRegisters fill),
 * load CLIENT and COMMON configs, post FMLCommonSetupEvent, FMLClientSetupEvent and one
 * BuildCreativeModeTabContentsEvent per vanilla tab. Idempotent.
 */
public final class StandInLoader {
    /** This host runs the client (with an integrated server). */
    public static final Dist DIST = Dist.CLIENT;
    /**
     * Only this single mod id is constructed and set up, whereas FML loads every mod it finds.
     */
    public static final String MOD_ID = "zendania";
    private static final String MOD_PACKAGE = "com/zendania";

    /** Ids answered by ModList.isLoaded. */
    public static final Set<String> loadedMods = new LinkedHashSet<>(List.of("minecraft", "forge"));
    /** What the mod added to each creative tab. */
    public static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabContents = new LinkedHashMap<>();
    private static Object modInstance;

    private StandInLoader() {}

    public static synchronized Object load() {
        if (modInstance != null) return modInstance;
        // Other mods count as loaded only when one of their classes is on the classpath, and they
        // are never constructed, unlike FML, which constructs each mod.
        if (isPresent("com.mohuia.better_looting.client.Core")) loadedMods.add("better_looting");
        loadedMods.add(MOD_ID);

        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(MOD_ID);
        FMLJavaModLoadingContext.setCurrent(context);
        IEventBus modBus = context.getModEventBus();
        List<Class<?>> classes = scanModClasses();

        ModLoadingContext.get().setActiveNamespace(MOD_ID);
        try {
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(MOD_ID)) modInstance = c.getConstructor().newInstance();
            }
            if (modInstance == null) throw new IllegalStateException("No @Mod(\"" + MOD_ID + "\") class found under " + MOD_PACKAGE);
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub != null && sub.modid().equals(MOD_ID) && Arrays.asList(sub.value()).contains(DIST))
                    sub.bus().bus().get().register(c);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + MOD_ID, e);
        } finally {
            ModLoadingContext.get().setActiveNamespace("minecraft");
        }

        for (IForgeRegistry<?> registry : ForgeRegistries.LOAD_ORDER) modBus.post(new RegisterEvent(registry));
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        // Each vanilla tab gets this event once, here at load time, and the result is stored;
        // Forge posts it whenever a tab's contents are built, and for modded tabs too.
        for (ResourceKey<CreativeModeTab> tab : vanillaTabs()) {
            List<ItemStack> entries = new ArrayList<>();
            modBus.post(new BuildCreativeModeTabContentsEvent(tab, entries));
            tabContents.put(tab, entries);
        }
        return modInstance;
    }

    @SuppressWarnings("unchecked")
    private static List<ResourceKey<CreativeModeTab>> vanillaTabs() {
        List<ResourceKey<CreativeModeTab>> tabs = new ArrayList<>();
        for (Field f : CreativeModeTabs.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == ResourceKey.class) {
                try {
                    f.setAccessible(true);
                    tabs.add((ResourceKey<CreativeModeTab>) f.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return tabs;
    }

    private static boolean isPresent(String className) {
        return StandInLoader.class.getClassLoader().getResource(className.replace('.', '/') + ".class") != null;
    }

    /** Every class under com/zendania on the classpath (directories or jars), loaded without initialising. */
    private static List<Class<?>> scanModClasses() {
        // Mod classes are found by scanning the classpath under com/zendania, and any class that
        // fails to load or link is skipped without notice; FML reads annotations from the mod
        // file's scan data instead.
        ClassLoader cl = StandInLoader.class.getClassLoader();
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = cl.getResources(MOD_PACKAGE);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path root = Paths.get(url.toURI());
                    Path base = root.getParent().getParent();
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(p -> p.toString().endsWith(".class"))
                                .forEach(p -> names.add(className(base.relativize(p).toString())));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        if (n.startsWith(MOD_PACKAGE + "/") && n.endsWith(".class")) names.add(className(n));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            try {
                classes.add(Class.forName(n, false, cl));
            } catch (ClassNotFoundException | LinkageError skipped) {
                // a class whose dependencies are absent here is not a subscriber we can load
            }
        }
        return classes;
    }

    private static String className(String path) {
        return path.replace('\\', '/').replace(".class", "").replace('/', '.');
    }
}
