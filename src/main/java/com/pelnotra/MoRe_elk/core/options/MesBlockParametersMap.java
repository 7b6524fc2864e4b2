package com.pelnotra.MoRe_elk.core.options;

import java.util.Map;

/**
 * The Simulink block parameters of a node, such as {@code BlockType} and {@code Port}, by name.
 */
public class MesBlockParametersMap {

    private final Map<String, String> parameters;

    /**
     * Creates a parameter map backed by the given map.
     *
     * @param parameters the parameter values by parameter name
     */
    public MesBlockParametersMap(final Map<String, String> parameters) {
        // The map is not copied, so later changes to the given map show through here.
        this.parameters = parameters;
    }

    /**
     * @return the parameter values by parameter name
     */
    public Map<String, String> getMap() {
        // Returns the backing map itself; writes through it change this object, and for a map from
        // Collections.emptyMap() they throw UnsupportedOperationException.
        return parameters;
    }

    /**
     * Returns the value of a parameter.
     *
     * @param name the parameter's name
     * @return its value, or {@code null} if the block has no such parameter
     */
    public String getParam(final String name) {
        return parameters.get(name);
    }
}
