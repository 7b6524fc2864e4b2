package com.pelnotra.MoRe_elk.graph.properties;

import java.util.Map;

/**
 * An object that holds values of properties.
 */
public interface IPropertyHolder {

    /**
     * Returns the value held for the property, or its default if none is held.
     *
     * @param property the property
     * @param <T> type of the value
     * @return the value or the default
     */
    <T> T getProperty(IProperty<T> property);

    /**
     * Sets the value of the property; {@code null} removes it.
     *
     * @param property the property
     * @param value the new value
     * @param <T> type of the value
     * @return this holder
     */
    <T> IPropertyHolder setProperty(IProperty<? super T> property, T value);

    /**
     * Tells whether a value is held for the property.
     *
     * @param property the property
     * @return {@code true} if a value was set (or a fresh default was stored)
     */
    boolean hasProperty(IProperty<?> property);

    /**
     * Copies all values the other holder holds into this one.
     *
     * @param other the holder to copy from, may be {@code null}
     * @return this holder
     */
    IPropertyHolder copyProperties(IPropertyHolder other);

    /**
     * Returns the values held, by property.
     *
     * @return the map of held values
     */
    Map<IProperty<?>, Object> getAllProperties();
}
