/*
 * Builds an integer-programming layering problem. Each node's layer is a solver variable from the
 * supplied map, and the constructor adds all constraints and weighted objective terms to the
 * solver but does not solve it. A prior assignment, layersOfNodesForOrder, indexed by a node's
 * position in the node list, decides which of two connected nodes must end up left of the other.
 * Nodes it gives equal values only get an absolute-distance penalty. The steps run in a fixed
 * order: nodes are first marked as single flipped feedback-loop nodes, which later steps read, and
 * the satellite helper is created before the split-edge step queries it.
 */
package com.pelnotra.MoRe_elk.alg.layered.p2layers.mes;

import com.google.common.collect.Lists;
import com.google.ortools.linearsolver.MPConstraint;
import com.google.ortools.linearsolver.MPVariable;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.ortools.MPSolverWrapperInt;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LayerBasedOnOrderProblem 
{
    /**
     * Objective weights matter only relative to each other. A plain edge layer costs 100 and a
     * layer value costs 1. The penalties for a single flipped node lying on the wrong side of its
     * targets or sources are two orders of magnitude above an edge, so the solver gives up many
     * edge layers before accepting such a placement.
     */
    private static final double COEFF_LENGTH_OF_EDGE = 100;
    private static final double COEFF_LENGTH_OF_EDGE_TO_SEPARATE_NODE = 40;
    /**
     * These are factors, not weights: they multiply the base edge weight when one end is an end
     * node. For example, an unlabeled edge to a non-separate end node costs 100 × 40 = 4000 per
     * layer, 100 × 5 = 500 when a label was merged away, and 100 × 100 = 10000 when the end node
     * connects only to north ports.
     */
    private static final double COEFF_FACTOR_FOR_LENGTH_OF_EDGE_TO_END_NODE_WITHOUT_EDGE_LABEL = 40;
    private static final double COEFF_FACTOR_FOR_LENGTH_OF_EDGE_TO_END_NODE_WITH_EDGE_LABEL = 5;
    private static final double COEFF_FACTOR_FOR_LENGTH_OF_EDGE_FROM_TOP_PORT_TO_END_NODE = 100;
    private static final double COEFF_DISTANCE_OF_SINGLE_FLIPPED_NODE_FROM_CENTER_OF_LOOP = 20;
    private static final double COEFF_DISTANCE_OF_SINGLE_FLIPPED_NODE_LEFT_OF_TARGET_NODES = 20000;
    private static final double COEFF_DISTANCE_OF_SINGLE_FLIPPED_NODE_RIGHT_OF_SOURCE_NODES = 10000;
    private static final double COEFF_SUM_OF_ALL_LAYER_VALUES = 1;
    
    private MPSolverWrapperInt solver;
    /**
     * Kept in the same order as layersOfNodesForOrder; a node's index in this list selects its
     * order layer.
     */
    private List<LNode> nodes;
    private Map<LNode, MPVariable> nodeToLayerMap;
    /**
     * Layer per node from a previous ordering, indexed like nodes. It is only compared with <, so
     * equal values enforce no direction.
     */
    private int[] layersOfNodesForOrder;
    /**
     * Null until treatSatelliteAndBaseNodes runs; the split-edge step reads it afterwards.
     */
    private SatelliteAndBaseNodesConstraints satelliteAndBaseNodesConstraints;

    /**
     * Edge classes by port sides. They pick the treatment in treatNormalEdgesBetweenNodes and
     * identify horizontal connections in nodeCanBeInMaxMinLayer.
     */
    public enum EdgeDirection
    {
        WEST_WEST, EAST_EAST, HORIZONTAL;
    }
    
    /**
     * No solve happens here; the solver only receives variables, constraints and objective
     * coefficients.
     */
    public LayerBasedOnOrderProblem(MPSolverWrapperInt solver, 
                                List<LNode> nodes, 
                                Map<LNode, MPVariable> nodeToLayerMap,
                                int[] layersOfNodesForOrder)
    {
        this.solver = solver;
        this.nodes = nodes;
        this.nodeToLayerMap = nodeToLayerMap;
        this.layersOfNodesForOrder = layersOfNodesForOrder;

        addConstraintsAndObjectivesToSolver();
    }
    
    private void addConstraintsAndObjectivesToSolver()
    {
        markSingleFlippedNodesInFeedbackLoops(); // must be first to have info about marked nodes throughout the process
        
        treatEdges();
        treatSeparateConstraints();
        // This must precede treatNodesWithSplitEdgesToFeedbackLoops, which calls
        // getSatelliteNodesOnSide on the field set here; in the other order that field would still
        // be null.
        treatSatelliteAndBaseNodes();
        treatSingleFlippedNodesInFeedbackLoops();
        treatNodesWithSplitEdgesToFeedbackLoops();
        treatGotoFromNodes();
        layersShouldStartAtZero();
    }
    
    private void markSingleFlippedNodesInFeedbackLoops()
    {
        nodes.forEach(n -> n.setIsSingleFlippedNodeInFeedbackLoop(isSingleFlippedNodeInFeedbackLoop(n)));        
    }
    
    /**
     * True when all true ports are on the west or east side, the west ports only send, the east
     * ports only receive, and there is at least one edge on each side. In addition, every west
     * edge must end at a west port and every east edge must start at an east port. Any port on
     * another side, e.g. north, makes the result false.
     */
    private static boolean isSingleFlippedNodeInFeedbackLoop(LNode node)
    {
        List<LPort> ports = node.getTruePorts();
        List<LPort> westPorts = node.getTruePorts(PortSide.WEST);
        List<LPort> eastPorts = node.getTruePorts(PortSide.EAST);
        boolean isSingleFlipped = false;
        
        if (!westPorts.isEmpty() && !eastPorts.isEmpty() && 
                westPorts.size() + eastPorts.size() == ports.size() &&
                westPorts.stream().allMatch(p -> p.getIncomingEdges().isEmpty()) &&
                eastPorts.stream().allMatch(p -> p.getOutgoingEdges().isEmpty()))
        {
            List<LEdge> westOutgoingEdges = westPorts.stream().flatMap(p -> 
                                    p.getOutgoingEdges().stream()).collect(Collectors.toList());
            List<LEdge> eastIncomingEdges = eastPorts.stream().flatMap(p ->
                                    p.getIncomingEdges().stream()).collect(Collectors.toList());
            
            // Without this check, allMatch on an empty list would give true and mark a node whose
            // ports carry no edges.
            if (!westOutgoingEdges.isEmpty() && !eastIncomingEdges.isEmpty())
            {
                isSingleFlipped = westOutgoingEdges.stream().allMatch(e -> e.getTargetSide().equals(PortSide.WEST)) &&
                     eastIncomingEdges.stream().allMatch(e -> e.getSourceSide().equals(PortSide.EAST));
            }
        }
        return isSingleFlipped;
    }
        
    /**
     * Visits each unordered pair once (j > i), so the work grows with the square of the node
     * count.
     */
    private void treatEdges()
    {        
        for (int i = 0; i < nodes.size(); i++)
        {
            for (int j = i + 1; j < nodes.size(); j++)
            {
                treatEdgesBetweenNodes(nodes.get(i), nodes.get(j));
            }
        }
    }
    
    private void treatEdgesBetweenNodes(LNode a, LNode b)
    {
        List<LEdge> edges = a.getEdgesConnectedWith(b);
        if (!edges.isEmpty())
        {  
            // Edges between dummies of one wide node get a hard one-layer step instead of weighted
            // length terms.
            if (areDummiesOfSameWideNode(a, b))
            {
                treatEdgesBetweenDummiesOfSameWideNode(a, b, edges);
            }
            else
            {
                treatNormalEdgesBetweenNodes(a, b, edges);
            }
        }
    }

    private static boolean areDummiesOfSameWideNode(LNode a, LNode b)
    {
        if (a.getType() == LNode.NodeType.WIDE_NODE &&
            b.getType() == LNode.NodeType.WIDE_NODE &&
            a.getOriginalWideNode().equals(b.getOriginalWideNode()))
        {
            return true;
        }
        return false;
    }
    
    private void treatEdgesBetweenDummiesOfSameWideNode(LNode a, LNode b, List<LEdge> edges)
    {
        // The first edge decides the direction. If it points into b, a is the left dummy and b is
        // placed exactly one layer right of it; otherwise the roles swap.
        if (edges.get(0).getTargetNode().equals(b))
        {
            treatEdgesBetweenDummiesOfSameWideNode(a, b);
        }
        else
        {
            treatEdgesBetweenDummiesOfSameWideNode(b, a);
        }
    }
    
    /**
     * Adds constraint to layering problem, that right LNode of dummies of a wide LNode
     * lies exactly one layer to the right of the left LNode. Prevents wide LNode from
     * ending up with its dummies too far apart.
     * 
     * @param left the left LNode
     * @param right the right LNode
     */
    private void treatEdgesBetweenDummiesOfSameWideNode(LNode left, LNode right)
    {
        solver.diffHasToBe(getLayer(right), getLayer(left), 1);
    }
    
    private MPVariable getLayer(LNode node)
    {
        return nodeToLayerMap.get(node);
    }
    
    /**
     * splits the edges between two nodes into horizontal edges, from west side to west side (west-loop edges)
     * and from east side to east side (east-loop edges), and treats them seperately
     * 
     * @param a the first node
     * @param b the second node
     * @param edges the edges between a and b
     */
    private void treatNormalEdgesBetweenNodes(LNode a, LNode b, List<LEdge> edges)
    {
        // Each direction group is handled on its own, so one pair of nodes can get both a
        // horizontal length term and a loop-edge term.
        Map<EdgeDirection, List<LEdge>> edgesDividedByDirection = divideEdgesByDirection(edges);
        
        treatHorizontalEdges(edgesDividedByDirection.get(EdgeDirection.HORIZONTAL), a, b);
        treatWestWestEdges(edgesDividedByDirection.get(EdgeDirection.WEST_WEST));
        treatEastEastEdges(edgesDividedByDirection.get(EdgeDirection.EAST_EAST));
    }
    
    private Map<EdgeDirection, List<LEdge>> divideEdgesByDirection(List<LEdge> edges)
    {
        // groupingBy creates keys only for directions that occur. The loop below adds empty lists
        // for the rest, so the three treat methods can call isEmpty without a null check.
        Map<EdgeDirection, List<LEdge>> edgesDividedByDirection = edges.stream().collect(
                Collectors.groupingBy(LayerBasedOnOrderProblem::getEdgeDirection));
        
        for (EdgeDirection dir : EdgeDirection.values())
        {
            edgesDividedByDirection.putIfAbsent(dir, new ArrayList<>());
        }
        return edgesDividedByDirection;
    }
    
    /**
     * Returns the direction, in which the given edge points. The direction is WEST_WEST if it connects two west ports
     * of its nodes, EAST_EAST if it connects two east ports, and HORIZONTAL else.
     */
    public static EdgeDirection getEdgeDirection(LEdge edge)
    {
        // Any other combination of sides, such as west to east, east to west or north/south ports,
        // falls through to HORIZONTAL.
        if (edge.isFromTo(PortSide.WEST, PortSide.WEST))
        {
            return EdgeDirection.WEST_WEST;
        }
        if (edge.isFromTo(PortSide.EAST, PortSide.EAST))
        {
            return EdgeDirection.EAST_EAST;
        }
        return EdgeDirection.HORIZONTAL;
    }
    
    /**
     * If there are differing edges between two nodes, add constraints and objectives 
     * according to the direction of the edges.
     * 
     * @param a a node
     * @param b a second node
     */
    private void treatHorizontalEdges(List<LEdge> edges, LNode a, LNode b)
    {    
        // If a's order layer is lower, b must end up at least one layer right of a; if b's is
        // lower, the roles swap. If both are equal, neither direction is forced and only the
        // absolute distance is penalized.
        if (!edges.isEmpty())
        {
            if (leftFromDueToOrder(a, b))
            {
                treatHorizontalEdgesBasedOnOrder(edges, a, b);
            }
            else if (leftFromDueToOrder(b, a))
            {
                    treatHorizontalEdgesBasedOnOrder(edges, b, a);
            }
            else
            {
                absNodeDistanceShouldBeShort(a, b, edges);
            }
        }
    }
    
    /**
     * Strict comparison of the two order layers; each call costs two linear indexOf scans of
     * nodes.
     */
    public boolean leftFromDueToOrder(LNode a, LNode b)
    {
        if (layersOfNodesForOrder[nodes.indexOf(a)] < layersOfNodesForOrder[nodes.indexOf(b)])
        {
            return true;
        }
        return false;
    }

    /**
     * Adds constraint according to the direction of the edges.
     * 
     * @param left the left LNode
     * @param right the right LNode
     */
    private void treatHorizontalEdgesBasedOnOrder(List<LEdge> edges, LNode left, LNode right)
    {
        nodeDistanceShouldBeShort(left, right, edges);
    }

    /**
     * Adds constraint to layering problem, that right LNode of lhs lies as close as possible to the right of
     * the left LNode. Minimizing the length of the edges between the two nodes to e.g. keep edge labels close 
     * to their edge as well.
     * 
     * @param left the left LNode
     * @param right the right LNode
     */
    private void nodeDistanceShouldBeShort(LNode left, LNode right, List<LEdge> edges)
    {
        // d stands for layer(right) - layer(left). Its lower bound of 1 is the hard part, keeping
        // right strictly to the right. Its objective coefficient makes every extra layer of edge
        // length cost that much.
        MPVariable d = solver.makeDiffVar(getLayer(right), getLayer(left));
        d.setLb(1);
        double coeffForHorizontalNodeDistance = getCoeffForHorizontalNodeDistance(left ,right, edges);
        solver.setObjectiveCoeff(d, coeffForHorizontalNodeDistance);
    }
    
    /**
     * Returns the coefficient to multiply the edge single length.
     */
    private static double getCoeffForHorizontalNodeDistance(LNode a, LNode b, List<LEdge> edges)
    {        
        // Example: a non-separate pair, neither an end node, joined by three edges of which two
        // share a source, gives 100 × 1 × 2 = 200 per layer of distance.
        return getCoeffForSingleEdgeLength(a, b, edges) *
               getMultiplierForMultipleEdges(edges);
    }
    
    private static double getCoeffForSingleEdgeLength(LNode a, LNode b, List<LEdge> edges)
    {
        double coeff;
        // A separate node on either end lowers the base from 100 to 40, so such edges stretch more
        // cheaply.
        if (a.isSeparate() || b.isSeparate())
        {
            coeff = COEFF_LENGTH_OF_EDGE_TO_SEPARATE_NODE;
        }
        else
        {
            coeff = COEFF_LENGTH_OF_EDGE;
        }
        coeff *= getCoeffFactorForSingleEdgeToEndNode(a, b, edges);
        return coeff;
    }
    
    private static double getCoeffFactorForSingleEdgeToEndNode(LNode a, LNode b, List<LEdge> edges)
    {
        // The factor is 1 unless a or b is an end node. The top-port test runs before the label
        // test and wins, so an end node attached only to north ports gets 100 even when a label
        // was merged.
        if (!(isEndNode(a) || isEndNode(b)))
        {
            return 1;
        }
        if ((isEndNode(a) && endNodeIsConnectedToTopPort(a, b)) || 
            (isEndNode(b) && endNodeIsConnectedToTopPort(b, a)))
        {
            return COEFF_FACTOR_FOR_LENGTH_OF_EDGE_FROM_TOP_PORT_TO_END_NODE;
        }
        // Looks only at the sources of the given edges; one match is enough.
        if (edges.stream().anyMatch(e -> e.getSource().labelWasRemovedByLabelMerger()))
        {
            return COEFF_FACTOR_FOR_LENGTH_OF_EDGE_TO_END_NODE_WITH_EDGE_LABEL;
        }
        else
        {
            return COEFF_FACTOR_FOR_LENGTH_OF_EDGE_TO_END_NODE_WITHOUT_EDGE_LABEL;
        }
    }
    
    /**
     * An end node is a non-separate node with exactly one true connected node. Separate nodes
     * never count, even with a single neighbour.
     */
    private static boolean isEndNode(LNode node)
    {
        if (!node.isSeparate() && node.getTrueConnectedNodes().size() == 1)
        {
            return true;
        }
        return false;
    }
    
    private static boolean endNodeIsConnectedToTopPort(LNode endNode, LNode connectedNode)
    {
        // True only when every connection from every true port of the end node lands on a NORTH
        // port. Because of allMatch, a port without connections counts as matching.
        return endNode.getTruePorts().stream().allMatch(
                p -> p.getConnectedPortsAsStream().allMatch(cp -> cp.getSide().equals(PortSide.NORTH)));
    }

    /**
     * Counts distinct getSource() values, so parallel edges from one source add no weight. For
     * example, edges from s1, s1 and s2 give 2.
     */
    private static double getMultiplierForMultipleEdges(List<LEdge> edges)
    {
        return 
                edges.stream().map(e -> e.getSource())
                .distinct().count();
    }
    
    /**
     * Adds constraint to layering problem, that the absolute distance between two LNodes lhs and rhs should be as low as possible. 
     * @param a an LNode a
     * @param b an LNode b
     */
    private void absNodeDistanceShouldBeShort(LNode a, LNode b, List<LEdge> edges)
    {
        // Used when the order ties. Either node may end up left, but each layer between them costs
        // what a directed edge would.
        MPVariable absDiff = solver.makeAbsDiffVar(getLayer(a), getLayer(b));
        solver.setObjectiveCoeff(absDiff, getCoeffForHorizontalNodeDistance(a, b, edges));
    }
    
    /**
     * Adds constraint to layering problem, that two nodes should lie as close as possible to each other.
     */
    private void treatWestWestEdges(List<LEdge> edges)
    {
        treatWestWestOrEastEastEdges(edges);
    }
    
    /**
     * Adds constraint to layering problem, that two nodes should lie as close as possible to each other.
     */
    private void treatEastEastEdges(List<LEdge> edges)
    {
        treatWestWestOrEastEastEdges(edges);
    }
    
    private void treatWestWestOrEastEastEdges(List<LEdge> edges)
    {
        if (!edges.isEmpty())
        {
            LNode sourceNode = edges.get(0).getSourceNode();
            LNode targetNode = edges.get(0).getTargetNode();
            
            // Only the first edge sets the endpoints. The term is skipped when either endpoint is
            // a single flipped node, since treatSingleFlippedNodesInFeedbackLoops gives those
            // nodes their own terms; this is why marking runs first.
            if (!(sourceNode.isSingleFlippedNodeInFeedbackLoop()) && 
                !(targetNode.isSingleFlippedNodeInFeedbackLoop()))
            {
                // Loop edges get no direction. Only |layer(target) - layer(source)| is penalized,
                // at the plain edge weight times the distinct-source count, without the
                // separate-node or end-node factors.
                MPVariable layerDiff = makeLayerDiffVar(targetNode, sourceNode);
                MPVariable absLayerDiff = solver.makeAbsVar(layerDiff);
                solver.setObjectiveCoeff(absLayerDiff, COEFF_LENGTH_OF_EDGE * getMultiplierForMultipleEdges(edges));
            }
        }
    }
    
    private MPVariable makeLayerDiffVar(LNode a, LNode b)
    {
        return solver.makeDiffVar(getLayer(a), getLayer(b));
    }

    private void treatSeparateConstraints()
    {
        List<LNode> firstSeparateNodes = getNodesWith(LNode::isFirstSeparate);
        List<LNode> lastSeparateNodes = getNodesWith(LNode::isLastSeparate);
        List<LNode> otherNodes = getNodesWith(n -> !n.isSeparate());
        
        setLayerBoundsBasedOnSeparateConstraints(firstSeparateNodes, lastSeparateNodes, otherNodes);
        
        // Bounds alone let last separate nodes overlap the range of the others. This pins each
        // last separate node exactly one layer past the highest of the others.
        if (!otherNodes.isEmpty() && !lastSeparateNodes.isEmpty())
        {
            MPVariable maxLayerOfOtherNodes = makeMaxLayerOfNodesVar(otherNodes, "maxLayerOfOtherNodes");
            lastSeparateNodes.forEach(n -> solver.diffHasToBe(getLayer(n), maxLayerOfOtherNodes, 1));
        }
    } 

    private List<LNode> getNodesWith(Predicate<LNode> p)
    {
        return nodes.stream().filter(p).collect(Collectors.toList());
    }
    
    /**
     * Example: one first separate, three other and two last separate nodes give first [0,0],
     * others [1,3], last [2,4]. With no other nodes, the last separate nodes are fixed to the
     * others' lower bound, 0 or 1.
     */
    private void setLayerBoundsBasedOnSeparateConstraints(
            List<LNode> firstSeparateNodes, List<LNode> lastSeparateNodes, List<LNode> otherNodes)
    {
        setLayerBounds(firstSeparateNodes, 0, 0);
        
        // Other nodes start at layer 1 only when some first separate node occupies layer 0.
        double lowerBoundOfOtherNodes = firstSeparateNodes.isEmpty() ? 0 : 1;
        double upperBoundOfOtherNodes = otherNodes.size() + lowerBoundOfOtherNodes - 1;
        setLayerBounds(otherNodes, lowerBoundOfOtherNodes, upperBoundOfOtherNodes);
        
        double lowerBoundOfLastSeparateNodes = otherNodes.isEmpty() ? 
                lowerBoundOfOtherNodes : lowerBoundOfOtherNodes + 1;
        double upperBoundOfLastSeparateNodes = otherNodes.isEmpty() ? 
                lowerBoundOfOtherNodes : upperBoundOfOtherNodes + 1;
        setLayerBounds(lastSeparateNodes, lowerBoundOfLastSeparateNodes, upperBoundOfLastSeparateNodes);
    }
    
    private void setLayerBounds(List<LNode> givenNodes, double lowerBound, double upperBound)
    {
        givenNodes.forEach(n -> getLayer(n).setBounds(lowerBound, upperBound));        
    }    
    
    public MPVariable makeMaxLayerOfNodesVar(List<LNode> givenNodes, String name)
    {
        return makeMaxMinLayerOfNodesVar(givenNodes, name, true);
    }

    public MPVariable makeMinLayerOfNodesVar(List<LNode> givenNodes, String name)
    {
        return makeMaxMinLayerOfNodesVar(givenNodes, name, false);
    }
    
    /**
     * Only nodes that can hold the extreme are passed to the solver's max/min variable, which
     * keeps the formulation smaller.
     */
    private MPVariable makeMaxMinLayerOfNodesVar(List<LNode> givenNodes, String name, boolean max)
    {
        Stream<LNode> nodesThatCanBeInMaxMinLayer = 
                givenNodes.stream().filter(n -> nodeCanBeInMaxMinLayer(n, givenNodes, max));

        List<MPVariable> layersOfNodesThatCanBeInMaxMinLayer = 
                nodesThatCanBeInMaxMinLayer.map(n -> getLayer(n)).collect(Collectors.toList());
        
        return max ? 
                solver.makeMaxVar(layersOfNodesThatCanBeInMaxMinLayer, name) : 
                solver.makeMinVar(layersOfNodesThatCanBeInMaxMinLayer, name);
    }
    
    /**
     * For max, a node is dropped if it shares a horizontal edge with a given node later in the
     * order, because treatHorizontalEdges puts that node at least one layer further right. For
     * min, the mirror case applies. The node with the highest order value is never dropped for
     * max, nor the lowest for min, so a non-empty list stays non-empty.
     */
    private boolean nodeCanBeInMaxMinLayer(LNode node, List<LNode> givenNodes, boolean max)
    {
        for (LNode otherNode : givenNodes)
        {
            boolean areConnectedByHorizontalEdge = node.getEdgesConnectedWith(otherNode).stream().anyMatch(e -> 
                                                    getEdgeDirection(e).equals(EdgeDirection.HORIZONTAL));

            if (areConnectedByHorizontalEdge && 
                    ((max && leftFromDueToOrder(node, otherNode)) ||
                     (!max && leftFromDueToOrder(otherNode, node))))
            {
                return false;
            }
        }
        return true;
    }

    private void treatSatelliteAndBaseNodes()
    {
        // The helper is handed this problem and the nodes. It is kept because
        // getNodeOrLeftSatellitesIfAny queries it later.
        satelliteAndBaseNodesConstraints = new SatelliteAndBaseNodesConstraints(this, nodes);
    }
    
    private void treatSingleFlippedNodesInFeedbackLoops()
    {
        // Every marked node is visited, but each sub-step acts only when the node is a particular
        // dummy of its wide node: middle, first, last, first non-label or last non-label.
        getNodesWith(n -> n.isSingleFlippedNodeInFeedbackLoop()).forEach(
                n -> treatSingleFlippedNodeInFeedbackLoops(n));
    }
    
    private void treatSingleFlippedNodeInFeedbackLoops(LNode node)
    {
        singleFlippedNodeShouldBeAsCentralAsPossible(node);
        singleFlippedNodeShouldNotBeToTheLeftOfItsTargetNodes(node);
        singleFlippedNodeShouldNotBeToTheRightOfItsSourceNodes(node);
        inEdgesOfSingleFlippedNodeShouldBeShort(node);
        outEdgesOfSingleFlippedNodeShouldBeShort(node);
    }
    
    private void singleFlippedNodeShouldBeAsCentralAsPossible(LNode node)
    {
        if (node.equals(node.getMiddleOfNonLabelOfWideNodes()))
        {
            // S is the maximum of layer(source) - layer(node) over the last dummy's source nodes.
            // T is the maximum of layer(node) - layer(target) over the first dummy's target nodes.
            MPVariable maxDiffToSourceNodes = makeMaxLayerDiffToSourceNodesOfFlippedNodeVar(node);
            MPVariable maxDiffToTargetNodes = makeMaxLayerDiffToTargetNodesOfFlippedNodeVar(node);
            
            MPVariable diffOfRightLeftDiffWithTieBreaker = solver.makeIntVar(-2 * nodes.size(), 2 * nodes.size(), 
                                                "flippedNodeDiffRightLeftWithTieBreaker_" + node);
            // The constraint v - 2T + 2S = -1 makes v = 2T - 2S - 1, an odd number, so |v| is at
            // least 1. For example, S = 3, T = 3 gives v = -1; S = 2, T = 3 gives v = 1; S = 1, T
            // = 3 gives v = 3, which costs 3 × 20. So T equal to S or one larger is cheapest.
            MPConstraint c = solver.makeConstraint(-1, -1);
            c.setCoefficient(diffOfRightLeftDiffWithTieBreaker, 1);
            c.setCoefficient(maxDiffToTargetNodes, -2);
            c.setCoefficient(maxDiffToSourceNodes, 2);
            
            MPVariable absDiffOfRightLeftDiffWithTieBreaker = solver.makeAbsVar(diffOfRightLeftDiffWithTieBreaker);
            
            solver.setObjectiveCoeff(absDiffOfRightLeftDiffWithTieBreaker, COEFF_DISTANCE_OF_SINGLE_FLIPPED_NODE_FROM_CENTER_OF_LOOP);
        }        
    }
    
    private MPVariable makeMaxLayerDiffToSourceNodesOfFlippedNodeVar(LNode flippedNode)
    {
        List<LNode> sourceNodes = flippedNode.getLastWideNodeDummy().getTrueSourceNodes();
        List<MPVariable> diffsToSourceNodes = sourceNodes.stream().map(
                                                sourceNode -> makeLayerDiffVar(sourceNode, flippedNode)).collect(Collectors.toList());
        return solver.makeMaxVar(diffsToSourceNodes, 
                        "maxDiffToSourceNodesOfFlippedNode_" + flippedNode);
    }
    
    private MPVariable makeMaxLayerDiffToTargetNodesOfFlippedNodeVar(LNode flippedNode)
    {
        List<LNode> targetNodes = flippedNode.getFirstWideNodeDummy().getTrueTargetNodes();
        List<MPVariable> diffsToTargetNNodes = targetNodes.stream().map(
                                            targetNode -> makeLayerDiffVar(flippedNode, targetNode)).collect(Collectors.toList());
        return solver.makeMaxVar(diffsToTargetNNodes, 
                        "maxDiffToTargetNodesOfFlippedNode_" + flippedNode);
        
    }
    
    private void singleFlippedNodeShouldNotBeToTheLeftOfItsTargetNodes(LNode node)
    {
        // On the first non-label dummy, the highest target layer minus this node's layer goes
        // through makePosVar and is weighted 20000, far above any edge weight.
        if (node.equals(node.getFirstNonLabelOfWideNodes()))
        {
            MPVariable maxTargetLayer = makeMaxLayerOfNodesVar(node.getTrueTargetNodes(), 
                                        "flippedNodeMaxTargetLayer_" + node);
            MPVariable diffMaxTargetLayerToNode = solver.makeDiffVar(maxTargetLayer, getLayer(node));
            MPVariable posDiffMaxTargetLayerToNode = solver.makePosVar(diffMaxTargetLayerToNode);
            solver.setObjectiveCoeff(posDiffMaxTargetLayerToNode, COEFF_DISTANCE_OF_SINGLE_FLIPPED_NODE_LEFT_OF_TARGET_NODES);
        }
    }
    
    private void singleFlippedNodeShouldNotBeToTheRightOfItsSourceNodes(LNode node)
    {
        // Mirror of the target case on the last non-label dummy: this node's layer minus the
        // lowest source layer, weighted 10000. Lying right of sources therefore costs half as much
        // as lying left of targets.
        if (node.equals(node.getLastNonLabelWideNodeDummy()))
        {
            MPVariable minSourceLayer = makeMinLayerOfNodesVar(node.getTrueSourceNodes(), 
                                        "flippedNodeMinSourceLayer_" + node);
            MPVariable diffNodeToMinSourceLayer = solver.makeDiffVar(getLayer(node), minSourceLayer);
            MPVariable posDiffNodeToMinSourceLayer = solver.makePosVar(diffNodeToMinSourceLayer);
            solver.setObjectiveCoeff(posDiffNodeToMinSourceLayer, COEFF_DISTANCE_OF_SINGLE_FLIPPED_NODE_RIGHT_OF_SOURCE_NODES);
        }
    }
    
    private void inEdgesOfSingleFlippedNodeShouldBeShort(LNode node)
    {
        // On the last dummy, |max source layer - layer(node)| at the plain edge weight keeps the
        // incoming edges short.
        if (node.equals(node.getLastWideNodeDummy()))
        {
            MPVariable maxLayerOfSourceNodes = makeMaxLayerOfNodesVar(node.getTrueSourceNodes(), 
                                "maxLayerOfSourceNodesOf_" + node);
            MPVariable maxAbsDiffToSourceNodes = solver.makeAbsDiffVar(maxLayerOfSourceNodes, getLayer(node));
            solver.setObjectiveCoeff(maxAbsDiffToSourceNodes, COEFF_LENGTH_OF_EDGE);
        }
    }
    
    private void outEdgesOfSingleFlippedNodeShouldBeShort(LNode node)
    {
        // On the first dummy, |min target layer - layer(node)| at the plain edge weight keeps the
        // outgoing edges short.
        if (node.equals(node.getFirstWideNodeDummy()))
        {
            MPVariable minLayerOfTargetNodes = makeMinLayerOfNodesVar(node.getTrueTargetNodes(), 
                                                "minLayerOfTargetNodesOf_" + node);
            MPVariable maxAbsDiffToTargetNodes = solver.makeAbsDiffVar(minLayerOfTargetNodes, getLayer(node));
            solver.setObjectiveCoeff(maxAbsDiffToTargetNodes, COEFF_LENGTH_OF_EDGE);
        }        
    }

    private void treatNodesWithSplitEdgesToFeedbackLoops()
    {
        nodes.forEach(n -> treatNodeWithSplitEdgesToFeedbackLoops(n));
    }
    
    private void treatNodeWithSplitEdgesToFeedbackLoops(LNode node)
    {
        // Only east ports are scanned; each is checked for partners on both the east and the west
        // side.
        for (LPort eastPort : node.getTruePorts(PortSide.EAST))
        {
            avoidUTurnsInSplitEdgesToFeedbackLoop(eastPort);
        }
    }
    
    private void avoidUTurnsInSplitEdgesToFeedbackLoop(LPort eastPort)
    {
        List<LPort> connEastPorts = eastPort.getConnectedPorts(PortSide.EAST);
        List<LPort> connWestPorts = eastPort.getConnectedPorts(PortSide.WEST);
        
        for (LPort connEastPort : connEastPorts)
        {
            for (LPort connWestPort : connWestPorts)
            {
                // A pair counts when the east-side partner and the west-side partner sit on
                // different true nodes and the east-side partner is alone on its side. The
                // east-side partner's node must then end at least one layer before the west-side
                // partner's node, or before that node's west satellites if it has any.
                if (!connEastPort.isOnSameTrueNodeAs(connWestPort) && connEastPort.isOnlyPortOnSide())
                {
                    List<LNode> leftSatellitesOrConnNode = getNodeOrLeftSatellitesIfAny(connWestPort.getNode());

                    setLayeringConstraintToKeepAtLeastOneLayerGap(
                            Lists.newArrayList(connEastPort.getNode()), leftSatellitesOrConnNode);
                }
            }
        }
    }
    
    private List<LNode> getNodeOrLeftSatellitesIfAny(LNode connectedNode)
    {
        List<LNode> leftSatellites = 
                satelliteAndBaseNodesConstraints.getSatelliteNodesOnSide(connectedNode, PortSide.WEST);
        // Falls back to the node itself when it has no west satellites.
        return leftSatellites.isEmpty() ? Lists.newArrayList(connectedNode) : leftSatellites;   
    }

    public void setLayeringConstraintToKeepAtLeastOneLayerGap(
            List<LNode> leftNodesToKeepDistanceTo, List<LNode> rightNodesToKeepDistanceTo)
    {
        // Left nodes are measured at their last wide-node dummy and right nodes at their first, so
        // whole wide nodes are kept apart. The min right layer minus the max left layer must lie
        // in [1, n - 1]; for example, with 6 nodes the gap is 1 to 5 layers.
        MPVariable maxLeftLayer = makeMaxLayerOfNodesVar(
                leftNodesToKeepDistanceTo.stream().map(n -> n.getLastWideNodeDummy()).collect(Collectors.toList()), 
                "maxLeftLayerForSatDistance_" + leftNodesToKeepDistanceTo + "_to_" 
                        + rightNodesToKeepDistanceTo);
        MPVariable minRightLayer = makeMinLayerOfNodesVar(
                rightNodesToKeepDistanceTo.stream().map(n -> n.getFirstWideNodeDummy()).collect(Collectors.toList()), 
                "minRightLayerForSatDistance_" + rightNodesToKeepDistanceTo + "_to_" 
                        + rightNodesToKeepDistanceTo);
        solver.diffHasToBeInRange(minRightLayer, maxLeftLayer, 1, nodes.size() - 1);
    }

    private void treatGotoFromNodes()
    {
        // Tests all ordered pairs, including a node with itself; the pair predicate decides which
        // node is the goto side and which the from side.
        for (LNode a : nodes)
        {
            for (LNode b : nodes)
            {
                if (a.isLastGotoWideNodeDummyWithFirstFromWideNodeDummy(b))
                {
                    treatGotoFromPair(a, b);
                }
            }
        }
    }

    private void treatGotoFromPair(LNode gotoNode, LNode fromNode)
    {
        // Only when the order already puts the goto dummy left of the from dummy is the from dummy
        // forced 1 to n - 1 layers to its right. Other pairs get no constraint.
        if (leftFromDueToOrder(gotoNode, fromNode))
        {
            layerDiffHasToBeInRange(fromNode, gotoNode, 1, nodes.size() - 1);
        }
    }
    
    private void layerDiffHasToBeInRange(LNode a, LNode b, double lb, double ub)
    {
        solver.diffHasToBeInRange(getLayer(a), getLayer(b), lb, ub);
    }

    private void layersShouldStartAtZero()
    {
        // A unit cost per layer value, far below every edge weight, mainly pulls layers toward
        // zero and settles otherwise equal layerings.
        nodes.forEach(n -> solver.setObjectiveCoeff(getLayer(n), COEFF_SUM_OF_ALL_LAYER_VALUES));
    }
}
