package com.pelnotra.MoRe_elk.core.util;

import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.graph.ElkBendPoint;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkEdgeSection;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Turns the route of an edge into points and segments in the coordinates of the node that
 * contains the edge: the edge starts at the centre of its source port, runs through the bend
 * points of its sections and ends at the centre of its target port.
 */
public final class ElkUtil {

    private ElkUtil() {
    }

    /**
     * The start point, the bend points and the end point of the edge; a point equal to the one
     * before it is left out.
     */
    public static KVectorChain getPointsOfEdge(ElkEdge edge) {
        KVectorChain points = new KVectorChain();
        // Only the first source and first target port count. An edge with no source port makes
        // get(0) throw before anything is added.
        points.add(getPortCentre(edge.getSources().get(0)));
        for (ElkEdgeSection section : edge.getSections()) {
            for (ElkBendPoint bendPoint : section.getBendPoints()) {
                // Bend points of all sections form one chain, section after section. Points are
                // used as given and are not offset by any port or node position.
                addIfNew(points, new KVector(bendPoint.getX(), bendPoint.getY()));
            }
        }
        // With no bend points and the two port centres equal, the chain holds a single point, and
        // getSegments returns an empty list.
        addIfNew(points, getPortCentre(edge.getTargets().get(0)));
        return points;
    }

    public static KVector getStartPosOfEdge(ElkEdge edge) {
        // A new vector on each call, equal to the first point of getPointsOfEdge.
        return getPortCentre(edge.getSources().get(0));
    }

    /**
     * The segments of the edge from source to target; each segment starts at the very point
     * object at which the one before it ends.
     */
    public static List<Segment> getSegments(ElkEdge edge) {
        KVectorChain points = getPointsOfEdge(edge);
        List<Segment> segments = new ArrayList<>();
        // A chain of n points gives n - 1 segments. The chain is never empty, since the start
        // point is always added.
        for (int i = 0; i < points.size() - 1; i++) {
            segments.add(new Segment(points.get(i), points.get(i + 1)));
        }
        return segments;
    }

    public static List<Segment> getHorizontalSegments(ElkEdge edge) {
        // Comparison is exact. A segment off by any fraction counts as neither horizontal nor
        // vertical and falls in neither list.
        return getSegments(edge).stream().filter(Segment::isHorizontal).collect(Collectors.toList());
    }

    public static List<Segment> getVerticalSegments(ElkEdge edge) {
        return getSegments(edge).stream().filter(Segment::isVertical).collect(Collectors.toList());
    }

    /**
     * The segments of all edges that start at the port, edge by edge.
     */
    public static List<Segment> getSegmentsOfOutgoingEdges(ElkPort port) {
        // Edges come in the order of the port's outgoing list, and each edge's segments run from
        // source to target.
        return port.getOutgoingEdges().stream().flatMap(e -> getSegments(e).stream()).collect(Collectors.toList());
    }

    /**
     * Parent position plus port offset plus half the size. A 10 x 6 port at (0, 2) on a node at
     * (100, 40) gives (105, 45).
     */
    private static KVector getPortCentre(ElkPort port) {
        return new KVector(port.getParent().getX() + port.getX() + port.getWidth() / 2,
                port.getParent().getY() + port.getY() + port.getHeight() / 2);
    }

    private static void addIfNew(KVectorChain points, KVector point) {
        // getLast needs a non-empty chain, which the start point guarantees.
        if (!points.getLast().equals(point)) {
            points.add(point);
        }
    }

    /**
     * A straight piece of an edge route from a start point to an end point. "Higher" means the
     * smaller y, as y grows downwards.
     */
    public static class Segment {
        /**
         * The points are held as given, not copied. getSegments hands the same point object to two
         * neighbouring segments.
         */
        private final KVector start;
        private final KVector end;

        public Segment(KVector start, KVector end) {
            this.start = start;
            this.end = end;
        }

        public KVector getStartPoint() {
            return start;
        }

        public KVector getEndPoint() {
            return end;
        }

        public boolean isHorizontal() {
            // Exact double comparison, with no tolerance.
            return start.y == end.y;
        }

        public boolean isVertical() {
            return start.x == end.x;
        }

        public KVector getHigherPoint() {
            // When both y are equal, getHigherPoint and getLowerPoint both return start.
            return end.y < start.y ? end : start;
        }

        public KVector getLowerPoint() {
            return end.y > start.y ? end : start;
        }

        public KVector getLeftPoint() {
            // When both x are equal, getLeftPoint and getRightPoint both return start.
            return end.x < start.x ? end : start;
        }

        public KVector getRightPoint() {
            return end.x > start.x ? end : start;
        }

        public double getLength() {
            return start.distance(end);
        }

        public double getHorizontalLength() {
            return Math.abs(end.x - start.x);
        }

        public double getVerticalLength() {
            return Math.abs(end.y - start.y);
        }

        public boolean runsUpwards() {
            // Only vertical or horizontal segments run in one of the four directions. A diagonal
            // segment, or one of zero length, runs in none.
            return isVertical() && end.y < start.y;
        }

        public boolean runsDownwards() {
            return isVertical() && end.y > start.y;
        }

        public boolean runsLeftwards() {
            return isHorizontal() && end.x < start.x;
        }

        public boolean runsRightwards() {
            return isHorizontal() && end.x > start.x;
        }

        /**
         * Length of the x range both segments cover, 0 if they cover none together.
         */
        public double getHorizontalOverlapLength(Segment other) {
            // Ranges 0..10 and 4..20 give 6. Ranges 0..4 and 4..8 only touch, so they give 0 and
            // overlapsHorizontally is false.
            return Math.max(0, Math.min(getRightPoint().x, other.getRightPoint().x)
                    - Math.max(getLeftPoint().x, other.getLeftPoint().x));
        }

        /**
         * Length of the y range both segments cover, 0 if they cover none together.
         */
        public double getVerticalOverlapLength(Segment other) {
            return Math.max(0, Math.min(getLowerPoint().y, other.getLowerPoint().y)
                    - Math.max(getHigherPoint().y, other.getHigherPoint().y));
        }

        public boolean overlapsHorizontally(Segment other) {
            return getHorizontalOverlapLength(other) > 0;
        }

        public boolean overlapsVertically(Segment other) {
            return getVerticalOverlapLength(other) > 0;
        }

        /**
         * True if the segments cross at a point inside both of them; touching at an end point or
         * running along each other is no crossing.
         */
        public boolean crosses(Segment other) {
            // Each segment's end points must lie strictly on opposite sides of the other's line.
            // An end lying on the line gives orientation 0 and a product of 0, so a T-junction is
            // no crossing.
            return orientation(start, end, other.start) * orientation(start, end, other.end) < 0
                    && orientation(other.start, other.end, start) * orientation(other.start, other.end, end) < 0;
        }

        private static double orientation(KVector a, KVector b, KVector c) {
            // Sign of the cross product of a->b and a->c. It tells which side of line ab the point
            // c lies on, and is 0 when c is on the line.
            return Math.signum((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x));
        }

        @Override
        public String toString() {
            return start + " -> " + end;
        }
    }
}
