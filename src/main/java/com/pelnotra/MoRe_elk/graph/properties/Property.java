package com.pelnotra.MoRe_elk.graph.properties;

import java.util.function.Supplier;

/**
 * A property identified by its id. Its default is either one shared value, which must then be
 * immutable, or a fresh value made by a supplier for every holder that reads it.
 *
 * @param <T> type of the property's values
 */
public class Property<T> implements IProperty<T> {

    private final String id;
    private final Supplier<T> defaultSupplier;
    private final boolean freshDefault;

    /**
     * Creates a property whose default is {@code null}.
     *
     * @param id the identifier
     */
    public Property(final String id) {
        this(id, null);
    }

    /**
     * Creates a property with one shared default value.
     *
     * @param id the identifier
     * @param defaultValue the default, an immutable value or {@code null}
     */
    public Property(final String id, final T defaultValue) {
        // The lambda returns the same object on every call, so a mutable default here would be
        // shared by every holder.
        this(id, () -> defaultValue, false);
    }

    private Property(final String id, final Supplier<T> defaultSupplier, final boolean freshDefault) {
        this.id = id;
        this.defaultSupplier = defaultSupplier;
        this.freshDefault = freshDefault;
    }

    /**
     * Creates a property whose default is made anew for each holder, for mutable values such as
     * lists. A {@link MapPropertyHolder} stores that value on first read, so later changes to it
     * are kept.
     *
     * @param id the identifier
     * @param supplier makes the default value
     * @param <T> type of the property's values
     * @return the new property
     */
    public static <T> Property<T> withDefaultSupplier(final String id, final Supplier<T> supplier) {
        return new Property<>(id, supplier, true);
    }

    @Override
    public T getDefault() {
        // Calls the supplier each time, so for a property made by withDefaultSupplier every call
        // yields a new value.
        return defaultSupplier.get();
    }

    /**
     * Tells whether each call of {@link #getDefault()} makes a new value.
     */
    boolean hasFreshDefault() {
        return freshDefault;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality and hash go by id only, so two properties with the same id address the same map
        // entry whatever their defaults or value types.
        return obj instanceof IProperty && id.equals(((IProperty<?>) obj).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
