// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

/** Hands out one shared state per combination of values, so states compare by identity as in the real game. */
public final class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.factory = factory;
    }

    /** Every combination of the property values. */
    public List<S> getPossibleStates() {
        // Combinations are built again on each call, in the order properties were added, while the
        // real class makes every state once, up front, with properties sorted by name.
        List<Map<Property<?>, Comparable<?>>> combos = List.of(Map.of());
        for (var property : properties) {
            var next = new ArrayList<Map<Property<?>, Comparable<?>>>();
            for (var combo : combos) {
                for (var value : property.getPossibleValues()) {
                    var extended = new HashMap<>(combo);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combos = next;
        }
        return combos.stream().map(this::state).toList();
    }

    /** The state with each property at its first possible value. */
    public S any() {
        var values = new HashMap<Property<?>, Comparable<?>>();
        properties.forEach(p -> values.put(p, p.getPossibleValues().getFirst()));
        return state(values);
    }

    S state(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> factory.apply(owner, v));
    }

    public static final class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            // Repeated or badly named properties are not rejected, unlike the real builder, which
            // throws.
            properties.addAll(List.of(added));
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
