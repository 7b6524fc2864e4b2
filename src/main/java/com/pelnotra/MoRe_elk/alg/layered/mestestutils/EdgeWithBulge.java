/*
 * Reports the first contained edge of a graph whose route has a bulge. A bulge is four consecutive
 * segments: vertical, right, vertical again in the same direction, then left. Each edge's segments
 * are scanned in sliding windows of four, and each window is tested for the upward and the
 * downward shape. The first matching edge becomes a message naming its source and target nodes.
 * The message is an empty string when no edge matches.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.core.util.ElkUtil.Segment;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;

import java.util.List;
import java.util.function.Function;

/**
 * Layout algorithms should not create edges with bulges.
 * This class can find an edge with a bulge in a graph.
 */
public final class EdgeWithBulge {

    private ElkNode graph;
    private static final int NUM_OF_SEGMENTS_FORMING_BULGE = 4;

    public EdgeWithBulge(ElkNode graph) {
        this.graph = graph;
    }

    public String getErrorMsg() {
        return getMessageForEdgeWithBulge(getEdgeWithBulge());
    }

    private ElkEdge getEdgeWithBulge() {
        return graph.getContainedEdges().stream()
            .filter(e -> hasBulge(e))
            .findFirst().orElse(null);
    }

    private boolean hasBulge(ElkEdge edge) {
        return containsBulge(ElkUtil.getSegments(edge));
    }

    private boolean containsBulge(List<Segment> segments) {
        // Windows start at 0 through size-4, so an edge with fewer than four segments never enters
        // the loop. Example: 5 segments test windows 0..3 and 1..4.
        for (int ix = 0; ix <= segments.size() - NUM_OF_SEGMENTS_FORMING_BULGE; ix++) {
            if (formBulge(segments.subList(ix, ix + NUM_OF_SEGMENTS_FORMING_BULGE))) {
                return true;
            }
        }
        return false;
    }

    private boolean formBulge(List<Segment> fourConsecutiveSegments) {
        if (!formUpwardsBulge(fourConsecutiveSegments) && !formDownwardsBulge(fourConsecutiveSegments)) {
            return false;
        }
        return true;
    }

    private boolean formUpwardsBulge(List<Segment> fourConsecutiveSegments) {
        return formBulge(fourConsecutiveSegments, true);
    }

    private boolean formDownwardsBulge(List<Segment> fourConsecutiveSegments) {
        return formBulge(fourConsecutiveSegments, false);
    }

    private boolean formBulge(List<Segment> fourConsecutiveSegments, boolean upwards) {
        // Example: up, right, up, left matches upwards. Down, right, up, left matches neither
        // direction, since both vertical legs must agree.
        Function<Segment, Boolean> runsUpDownwards = upwards ? Segment::runsUpwards : Segment::runsDownwards;
        if (runsUpDownwards.apply(fourConsecutiveSegments.get(0)) &&
            fourConsecutiveSegments.get(1).runsRightwards() &&
            runsUpDownwards.apply(fourConsecutiveSegments.get(2)) &&
            fourConsecutiveSegments.get(3).runsLeftwards()) {
            return true;
        }
        return false;
    }

    private String getMessageForEdgeWithBulge(ElkEdge edge) {
        // Stays empty, not null, when no edge has a bulge.
        String message = "";
        if (edge != null) {
            ElkNode srcNode = ElkGraphUtil.getSourceNode(edge);
            ElkNode tgtNode = ElkGraphUtil.getTargetNode(edge);
            message = new StringBuilder()
                .append("Edge from ")
                .append(MesUtilMethods.getNameOfNode(srcNode))
                .append(" to ")
                .append(MesUtilMethods.getNameOfNode(tgtNode))
                .append(" has bulge")
                .toString();
        }
        return message;
    }

}
