/*
 * Stores property values in a HashMap keyed by IProperty, which for Property means keyed by id.
 * Null is never stored: setProperty removes the key instead, so hasProperty tells set from unset.
 */
package com.pelnotra.MoRe_elk.graph.properties;

import java.util.HashMap;
import java.util.Map;

/**
 * Property holder that keeps its values in a map.
 */
public class MapPropertyHolder implements IPropertyHolder {

    private final Map<IProperty<?>, Object> properties = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(final IProperty<T> property) {
        Object value = properties.get(property);
        if (value != null) {
            return (T) value;
        }
        T defaultValue = property.getDefault();
        // Only fresh defaults are stored on first read, so a list returned here is the one later
        // reads see and changes to it last; a shared default is returned unstored and hasProperty
        // stays false.
        if (defaultValue != null && property instanceof Property
                && ((Property<T>) property).hasFreshDefault()) {
            properties.put(property, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public <T> MapPropertyHolder setProperty(final IProperty<? super T> property, final T value) {
        if (value == null) {
            properties.remove(property);
        } else {
            properties.put(property, value);
        }
        return this;
    }

    @Override
    public boolean hasProperty(final IProperty<?> property) {
        return properties.containsKey(property);
    }

    @Override
    public MapPropertyHolder copyProperties(final IPropertyHolder other) {
        if (other != null) {
            // Copies the value references, so mutable values end up shared by both holders.
            properties.putAll(other.getAllProperties());
        }
        return this;
    }

    @Override
    public Map<IProperty<?>, Object> getAllProperties() {
        // Returns the live map, so changes made through it change this holder.
        return properties;
    }
}
