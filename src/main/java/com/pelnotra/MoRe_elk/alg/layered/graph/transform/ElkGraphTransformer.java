package com.pelnotra.MoRe_elk.alg.layered.graph.transform;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LLabel;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.p5edges.OrthogonalEdgeRouter;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkEdgeSection;
import com.pelnotra.MoRe_elk.graph.ElkLabel;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;
import com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Converts a subsystem given as an {@link ElkNode} (blocks as children, signal lines as contained
 * edges between their ports) into a layered graph and writes the layout back. Every layered element
 * keeps the element it was made from as its {@link InternalProperties#ORIGIN} and starts with that
 * element's options.
 */
public final class ElkGraphTransformer implements IGraphTransformer<ElkNode> {

    @Override
    public LGraph importGraph(final ElkNode elkGraph) {
        LGraph graph = new LGraph();
        graph.copyProperties(elkGraph);
        graph.setProperty(InternalProperties.ORIGIN, elkGraph);

        // Filled for every child before any edge is read, so an edge can reach a port of a node
        // that comes later in the child list. Only ports of direct children are in it.
        Map<ElkPort, LPort> ports = new HashMap<>();
        for (ElkNode child : elkGraph.getChildren()) {
            LNode node = new LNode(graph);
            node.copyProperties(child);
            node.setProperty(InternalProperties.ORIGIN, child);
            node.getPosition().set(child.getX(), child.getY());
            node.getSize().set(child.getWidth(), child.getHeight());
            importLabels(child.getLabels(), node.getLabels());
            for (ElkPort elkPort : child.getPorts()) {
                LPort port = new LPort();
                port.copyProperties(elkPort);
                port.setProperty(InternalProperties.ORIGIN, elkPort);
                // The side is carried over by constant name, so both enums need the same names; an
                // unknown name makes valueOf throw IllegalArgumentException.
                port.setSide(PortSide.valueOf(elkPort.getPortSide().name()));
                port.getPosition().set(elkPort.getX(), elkPort.getY());
                port.getSize().set(elkPort.getWidth(), elkPort.getHeight());
                // edges start and end in the centre of their ports
                port.getAnchor().set(elkPort.getWidth() / 2, elkPort.getHeight() / 2);
                port.setNode(node);
                ports.put(elkPort, port);
            }
            // Nodes stay layerless until the layering phase assigns them to layers.
            graph.getLayerlessNodes().add(node);
        }

        for (ElkEdge elkEdge : elkGraph.getContainedEdges()) {
            LEdge edge = new LEdge();
            edge.copyProperties(elkEdge);
            edge.setProperty(InternalProperties.ORIGIN, elkEdge);
            edge.setSource(ports.get(ElkGraphUtil.getSourcePort(elkEdge)));
            edge.setTarget(ports.get(ElkGraphUtil.getTargetPort(elkEdge)));
            importLabels(elkEdge.getLabels(), edge.getLabels());
        }
        return graph;
    }

    private static void importLabels(final List<ElkLabel> elkLabels, final List<LLabel> labels) {
        for (ElkLabel elkLabel : elkLabels) {
            LLabel label = new LLabel();
            label.copyProperties(elkLabel);
            label.setProperty(InternalProperties.ORIGIN, elkLabel);
            label.getPosition().set(elkLabel.getX(), elkLabel.getY());
            label.getSize().set(elkLabel.getWidth(), elkLabel.getHeight());
            labels.add(label);
        }
    }

    /**
     * Writes the positions and sizes of the nodes, their block parameters (a delay block may have been
     * turned around), the positions and sides of their ports, the positions of their labels, and the
     * route of every edge as one section of bend points, in the coordinates of the subsystem.
     */
    @Override
    public void applyLayout(final LGraph lgraph) {
        KVector offset = lgraph.getOffset();
        for (Layer layer : lgraph) {
            for (LNode node : layer) {
                // Nodes not made from an ElkNode, such as dummies, have nothing to write back, and
                // the edges leaving their ports are not visited either.
                if (!(node.getProperty(InternalProperties.ORIGIN) instanceof ElkNode)) {
                    continue;
                }
                ElkNode elkNode = (ElkNode) node.getProperty(InternalProperties.ORIGIN);
                elkNode.setLocation(node.getPosition().x + offset.x, node.getPosition().y + offset.y);
                elkNode.setDimensions(node.getSize().x, node.getSize().y);
                elkNode.setProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP, node.getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP));
                // Node labels are written without the graph offset, unlike the node itself.
                applyLabels(node.getLabels(), new KVector());
                for (LPort port : node.getPorts()) {
                    if (port.getProperty(InternalProperties.ORIGIN) instanceof ElkPort) {
                        ElkPort elkPort = (ElkPort) port.getProperty(InternalProperties.ORIGIN);
                        // Port positions are written without the graph offset as well.
                        elkPort.setLocation(port.getPosition().x, port.getPosition().y);
                        elkPort.setPortSide(ElkPortImpl.ElkPortSide.valueOf(port.getSide().name()));
                    }
                    // Edges are written from their source port only, so each one is handled once;
                    // edges made by the layout itself are skipped in applyRoute.
                    port.getOutgoingEdges().forEach(edge -> applyRoute(edge, offset));
                }
            }
        }
    }

    private static void applyRoute(final LEdge edge, final KVector offset) {
        if (!(edge.getProperty(InternalProperties.ORIGIN) instanceof ElkEdge)) {
            return;
        }
        ElkEdge elkEdge = (ElkEdge) edge.getProperty(InternalProperties.ORIGIN);
        // Any sections from an earlier layout are dropped, so the edge always ends up with exactly
        // one section, even when it has no bend points.
        elkEdge.getSections().clear();
        ElkEdgeSection section = ElkGraphUtil.createEdgeSection(elkEdge);
        for (KVector bendPoint : edge.getBendPoints()) {
            ElkGraphUtil.createBendPoint(section, bendPoint.x + offset.x, bendPoint.y + offset.y);
        }
        applyLabels(edge.getLabels(), offset);
        // An empty label list on the layered edge makes the original labels tail labels; if the
        // original edge has none either, nothing is placed.
        if (edge.getLabels().isEmpty()) {
            placeMergedTailLabels(elkEdge, edge.getSource(), offset);
        }
    }

    /**
     * Places the labels that the label merger took off the edge, widening its source block by them
     * instead, one above the other beside the source port, where the edge router puts tail labels.
     */
    private static void placeMergedTailLabels(final ElkEdge elkEdge, final LPort source, final KVector offset) {
        // One size per original label, in list order, so position i belongs to label i.
        List<KVector> positions = OrthogonalEdgeRouter.tailLabelPositions(source, elkEdge.getLabels().stream()
                .map(l -> new KVector(l.getWidth(), l.getHeight())).collect(Collectors.toList()));
        for (int i = 0; i < positions.size(); i++) {
            elkEdge.getLabels().get(i).setLocation(positions.get(i).x + offset.x, positions.get(i).y + offset.y);
        }
    }

    private static void applyLabels(final List<LLabel> labels, final KVector offset) {
        for (LLabel label : labels) {
            if (label.getProperty(InternalProperties.ORIGIN) instanceof ElkLabel) {
                ((ElkLabel) label.getProperty(InternalProperties.ORIGIN))
                        .setLocation(label.getPosition().x + offset.x, label.getPosition().y + offset.y);
            }
        }
    }
}
