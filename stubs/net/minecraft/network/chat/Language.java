// Stand-in for Minecraft 1.20.1's translation lookup (net.minecraft.locale.Language's role; plain replacement, not the game's code).
package net.minecraft.network.chat;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** Reads every assets/zendania/lang/en_us.json on the classpath once; formats %s, %d, %n$s and %%. */
final class Language {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> table;

    private Language() {}

    private static synchronized Map<String, String> table() {
        if (table == null) {
            Map<String, String> map = new HashMap<>();
            try {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if (cl == null) cl = Language.class.getClassLoader();
                // Only this namespace's en_us.json is read, and where classpath copies share a key
                // the first one found is kept; the game loads the selected language's files from
                // every namespace.
                Enumeration<URL> urls = cl.getResources("assets/zendania/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> m = new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
                        if (m != null) m.forEach(map::putIfAbsent);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read lang file", e);
            }
            table = map;
        }
        return table;
    }

    static String format(String key, Object[] args) {
        String pattern = table().getOrDefault(key, key);
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int last = 0, next = 0;
        try {
            while (m.find()) {
                sb.append(pattern, last, m.start());
                last = m.end();
                String conv = m.group(2);
                if (conv.equals("%")) { sb.append('%'); continue; }
                // Unlike the game, whose translation formatting accepts only %s and %%, this stub
                // also fills %d.
                if (!conv.equals("s") && !conv.equals("d")) throw new IllegalArgumentException(m.group());
                int idx = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object a = args[idx];
                sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            }
        } catch (RuntimeException e) {
            return pattern; // a format that does not fit its arguments shows as written
        }
        return sb.append(pattern.substring(last)).toString();
    }
}
