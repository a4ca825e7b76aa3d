// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.StateDefinition (plain replacement, not the game's code).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.world.level.block.state.properties.Property;

/** All states of an owner: one canonical state per combination of property values. */
public class StateDefinition<O, S> {
    private final List<S> states = new ArrayList<>();

    /** Makes a state from its owner, its values and the shared table of all states (filled after creation). */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, S> table);
    }

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        Map<Map<Property<?>, Comparable<?>>, S> table = new HashMap<>();
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.m_6908_()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            Map<Property<?>, Comparable<?>> values = java.util.Collections.unmodifiableMap(c);
            S s = factory.create(owner, values, table);
            table.put(values, s);
            states.add(s);
        }
    }

    public S m_61090_() { return states.get(0); }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        /**
         * Only duplicate names are rejected here; the game also rejects invalid names and
         * properties with fewer than two values.
         */
        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                for (Property<?> q : properties) {
                    if (q.m_61708_().equals(p.m_61708_())) throw new IllegalArgumentException("Duplicate property " + p.m_61708_() + " on " + owner);
                }
                properties.add(p);
            }
            return this;
        }

        /**
         * The default-state function is ignored here; the game uses it to build the codec of the
         * states.
         */
        public StateDefinition<O, S> m_61101_(Function<O, S> defaultState, Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
