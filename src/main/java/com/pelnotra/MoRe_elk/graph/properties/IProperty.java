package com.pelnotra.MoRe_elk.graph.properties;

/**
 * Key of a layout option or internal property that a {@link IPropertyHolder} stores a value for.
 *
 * @param <T> type of the property's values
 */
public interface IProperty<T> {

    /**
     * Returns the value a holder reports for this property while it holds none.
     *
     * @return the default value, may be {@code null}
     */
    T getDefault();

    /**
     * Returns the identifier of this property.
     *
     * @return the identifier
     */
    String getId();
}
