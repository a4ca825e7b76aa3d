// Stand-in for Forge 47's net.minecraftforge.common.ForgeConfigSpec (plain replacement, not Forge's code).
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;

/**
 * Records each value's path, comment, default and check; reads the values from the night-config
 * config it is given (acceptConfig). Before a config is loaded get() answers the default.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> levelComments;
    private CommentedConfig childConfig;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> levelComments) {
        this.values = values;
        this.levelComments = levelComments;
    }

    public boolean isLoaded() { return childConfig != null; }

    /** Takes the loaded data, corrects it in place when needed and drops cached values. */
    public void acceptConfig(CommentedConfig data) {
        // Forge also logs the correction and saves the data when it is a file config; here it is
        // only corrected in memory.
        if (data != null && !isCorrect(data)) correct(data);
        childConfig = data;
        afterReload();
    }

    /**
     * Keys the spec does not define are ignored here, while Forge counts them as making the config
     * incorrect.
     */
    public boolean isCorrect(CommentedConfig data) {
        for (ConfigValue<?> v : values) {
            if (!data.contains(v.path) || !v.test(data.get(v.path))) return false;
        }
        return true;
    }

    /** Puts defaults for missing values, fixes bad ones, writes comments; returns how many values changed. */
    public int correct(CommentedConfig data) {
        // Forge also removes keys the spec does not define and counts them; this correction leaves
        // them in place.
        int count = 0;
        for (Map.Entry<List<String>, String> e : levelComments.entrySet()) {
            if (!data.contains(e.getKey())) data.set(e.getKey(), data.createSubConfig());
            data.setComment(e.getKey(), e.getValue());
        }
        for (ConfigValue<?> v : values) {
            Object raw = data.contains(v.path) ? data.get(v.path) : null;
            if (raw == null || !v.test(raw)) {
                data.set(v.path, raw == null ? v.getDefault() : v.correct(raw));
                count++;
            }
            if (v.comment != null) data.setComment(v.path, v.comment);
        }
        return count;
    }

    /** Drops every value's cached read so the next get() reads the config data again. */
    public void afterReload() {
        for (ConfigValue<?> v : values) v.cached = null;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) {
                levelComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size())
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "Default value can not be null");
            Class<?> cls = defaultValue.getClass();
            return add(new ConfigValue<>(path(path), defaultValue, comment, cls::isInstance, null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, rangeComment(min, max), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, rangeComment(min, max), min, max));
        }

        /** A list value; elements failing elementValidator are dropped when the file is corrected. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            List<? extends T> def = List.copyOf(defaultValue);
            return add(new ConfigValue<List<? extends T>>(path(path), def, comment,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator), elementValidator));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Unfinished push: " + currentPath);
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(levelComments));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private String rangeComment(Object min, Object max) {
            // This is always min ~ max here; Forge writes an integer range whose max is
            // Integer.MAX_VALUE as > min.
            String range = "Range: " + min + " ~ " + max;
            return comment == null ? range : comment + "\n" + range;
        }

        private List<String> path(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            comment = null;
            values.add(value);
            return value;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;
        private final Predicate<Object> elementValidator;
        private ForgeConfigSpec spec;
        private T cached;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> validator, Predicate<Object> elementValidator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
            this.elementValidator = elementValidator;
        }

        public List<String> getPath() { return path; }

        public T getDefault() { return defaultValue; }

        /** The value in the loaded config (cached until the spec's afterReload), or the default before loading. */
        public T get() {
            // A value whose spec was never built answers its default here, where Forge fails a
            // null check.
            if (spec == null || spec.childConfig == null) return defaultValue;
            if (cached == null) {
                Object raw = spec.childConfig.get(path);
                cached = raw == null ? defaultValue : convert(raw);
            }
            return cached;
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) { return (T) raw; }

        boolean test(Object value) { return value != null && validator.test(value); }

        /** The value to store in place of a bad one. */
        Object correct(Object value) {
            if (elementValidator != null && value instanceof List<?> list) {
                List<Object> kept = new ArrayList<>(list);
                kept.removeIf(elementValidator.negate());
                return kept.isEmpty() ? defaultValue : kept;
            }
            return defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, o -> o instanceof Boolean, null);
        }
    }

    /** Out-of-range numbers and non-integers fall back to the default. */
    public static class IntValue extends ConfigValue<Integer> {
        /**
         * An Integer outside min..max is replaced by the default here, whereas Forge clamps it to
         * the nearer bound.
         */
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, o -> o instanceof Integer i && i >= min && i <= max, null);
        }

        @Override
        protected Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        /**
         * As with IntValue, an out-of-range Double gets the default here instead of Forge's
         * clamping.
         */
        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment, o -> o instanceof Double d && d >= min && d <= max, null);
        }

        @Override
        protected Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
