package com.pelnotra.MoRe_elk.core.options;

/**
 * Side of a node on which a port lies.
 */
public enum PortSide {
    /** The side is not known. */
    UNDEFINED,
    /** Top side. */
    NORTH,
    /** Right side. */
    EAST,
    /** Bottom side. */
    SOUTH,
    /** Left side. */
    WEST;

    /**
     * Returns the side across the node from this one.
     *
     * @return the opposite side; {@link #UNDEFINED} for {@link #UNDEFINED}
     */
    public PortSide opposed() {
        // UNDEFINED maps to itself, so applying opposed() twice always gives back the original
        // side.
        switch (this) {
            case NORTH:
                return SOUTH;
            case EAST:
                return WEST;
            case SOUTH:
                return NORTH;
            case WEST:
                return EAST;
            default:
                return UNDEFINED;
        }
    }

    /**
     * Tells whether the side is {@link #EAST} or {@link #WEST}.
     *
     * @param side the side
     * @return {@code true} for east and west
     */
    public static boolean isEastWest(final PortSide side) {
        // UNDEFINED, NORTH, SOUTH and null all give false.
        return side == EAST || side == WEST;
    }
}
