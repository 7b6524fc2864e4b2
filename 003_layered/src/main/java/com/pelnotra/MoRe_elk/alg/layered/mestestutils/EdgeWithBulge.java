/*
 * Finds the first edge directly contained in the graph whose route has a bulge, and reports it as
 * a message naming its source and target nodes. getErrorMsg drives the chain: the edge stream is
 * filtered through hasBulge, which splits each edge into segments and slides a four-segment window
 * over them. Each window is tested for an upward or a downward bulge, and the first matching edge,
 * or null, goes to the message builder.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;

import java.util.List;
import java.util.function.Function;

public final class EdgeWithBulge {
    private ElkNode graph;
    private static final int NUM_OF_SEGMENTS_FORMING_BULGE = 4;

    public EdgeWithBulge(ElkNode graph) {
        this.graph = graph;
    }

    public String getErrorMsg()
    {
        return getMessageForEdgeWithBulge(getEdgeWithBulge());
    }

    /**
     * Returns null when no contained edge has a bulge, and that null then yields an empty message.
     */
    private ElkEdge getEdgeWithBulge() {
        return graph.getContainedEdges().stream().filter(e -> hasBulge(e)).findFirst().orElse(null);
    }

    private boolean hasBulge(ElkEdge edge) {
        return containsBulge(ElkUtil.getSegments(edge));
    }

    /**
     * Windows start at every index from 0 to size minus 4, so 6 segments give windows starting at
     * 0, 1 and 2; with fewer than 4 segments the bound is negative and the result is false.
     */
    private boolean containsBulge(List<ElkUtil.Segment> segments)
    {
        for (int ix = 0; ix <= segments.size() - NUM_OF_SEGMENTS_FORMING_BULGE; ix++)
        {
            if (formBulge(segments.subList(ix, ix + NUM_OF_SEGMENTS_FORMING_BULGE)))
            {
                return true;
            }
        }
        return false;
    }

    private boolean formBulge(List<ElkUtil.Segment> fourConsecutiveSegments)
    {
        if (!formUpwardsBulge(fourConsecutiveSegments)
                && !formDownwardsBulge(fourConsecutiveSegments))
        {
            return false;
        }
        return true;
    }

    private boolean formUpwardsBulge(List<ElkUtil.Segment> fourConsecutiveSegments)
    {
        return formBulge(fourConsecutiveSegments, true);
    }

    private boolean formDownwardsBulge(List<ElkUtil.Segment> fourConsecutiveSegments)
    {
        return formBulge(fourConsecutiveSegments, false);
    }

    // A bulge: vertical, rightwards, vertical in the same direction, then leftwards.
    private boolean formBulge(List<ElkUtil.Segment> fourConsecutiveSegments, boolean upwards)
    {
        // The vertical test is picked once, so segments 0 and 2 must both run the same way, either
        // both upwards or both downwards.
        Function<ElkUtil.Segment, Boolean> runsUpDownwards =
                upwards ? ElkUtil.Segment::runsUpwards : ElkUtil.Segment::runsDownwards;
        if (!(runsUpDownwards.apply(fourConsecutiveSegments.get(0))
                && fourConsecutiveSegments.get(1).runsRightwards()
                && runsUpDownwards.apply(fourConsecutiveSegments.get(2))
                && fourConsecutiveSegments.get(3).runsLeftwards()))
        {
            return false;
        }
        return true;
    }


    private String getMessageForEdgeWithBulge(ElkEdge edge)
    {
        // An empty string, not null, means no bulge was found.
        String message = "";
        if (edge != null)
        {
            ElkNode srcNode = ElkGraphUtil.getSourceNode(edge);
            ElkNode tgtNode = ElkGraphUtil.getTargetNode(edge);
            message = "Edge from " +getNodeName(srcNode) + " to " + getNodeName(tgtNode) + " has bulge";
        }
        return message;
    }

    private String getNodeName(ElkNode node)
    {
        // Keeps only the text after the last slash, so "a/b/n1" gives "n1"; with no slash,
        // lastIndexOf gives -1 and the whole identifier is used.
        return node.getIdentifier().substring(node.getIdentifier().lastIndexOf("/")+1);
    }
}
