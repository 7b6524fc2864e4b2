/*
 * Models the vertical order of nodes within each layer as a CP-SAT problem and writes the solved
 * order back into the graph. The constructor gives each layer one boolean per unordered node pair,
 * meaning "the lower-index node is below the higher-index node", plus clauses that force these
 * pairs into one consistent linear order. Callers then add hard order constraints and weighted
 * objectives, which are typically crossing literals built from the pair literals. They call
 * findBestOrder to minimize the weighted sum, then transferOrderOnNodeIndices to rewrite each
 * layer's node list from the solver's values. All these steps share one solver wrapper and the
 * per-layer variable matrices.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.google.ortools.sat.BoolVar;
import com.google.ortools.sat.Literal;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class BinaryOrderProblem {

    // constants
    // to prevent formulas from getting too big
    private static final int COMPLEXITY_THRESHOLD = 1_500;
    private static final int NUM_SOLVER_SEARCH_WORKERS = 8;
    /**
     * Graphs with fewer true nodes than this are solved with a single search worker and all others
     * with NUM_SOLVER_SEARCH_WORKERS; e.g. 19 true nodes give 1 worker, while 20 give 8.
     */
    private static final int NUM_NODES_BELOW_WHICH_TO_USE_ONE_SOLVER_SEARCH_WORKER = 20;

    // fields
    private LGraph graph;

    private CpSolverWrapper solverWrapper = new CpSolverWrapper();

    // isBelow.get(l)[i][j] means: node i is below node j in layer l (only for i < j)
    private List<BoolVar[][]> isBelow = Lists.newArrayList();
    /**
     * Holds only objectives whose literal was non-null; findBestOrder turns their literals and
     * coefficients into the minimized sum.
     */
    private List<IObjective> objectives = Lists.newArrayList();

    /**
     * Counts added objectives whose contributesToComplexity is true. The count first exceeds
     * COMPLEXITY_THRESHOLD on the 1501st such objective, and that objective is already stored when
     * the exception is thrown.
     */
    private int complexity = 0;

    public BinaryOrderProblem(LGraph graph) {
        this.graph = graph;
        // Matrices are appended in layer-list order, so getIsBelowInLayer can find them by layer
        // index only while each layer's getIndex equals its position in this list.
        graph.getLayers().stream()
                .forEach(layer -> addIsBelowVariables(layer));
    }

    public CpSolverWrapper getSolverWrapper() {
        return solverWrapper;
    }

    private void addIsBelowVariables(Layer layer) {

        // The variables must exist before the transitivity clauses that reference them can be
        // added.
        BoolVar[][] isBelowInLayer = initIsBelowInLayer(layer);
        ensureTransitivity(isBelowInLayer);
        isBelow.add(isBelowInLayer);
    }

    private BoolVar[][] initIsBelowInLayer(Layer layer) {

        int numOfNodesInLayer = layer.getNodes().size();
        // Only the strict upper triangle (i < j) is filled, and isBelow reaches the lower half
        // through negation. A layer with n nodes gets n(n-1)/2 variables; e.g. 4 nodes give 6.
        BoolVar[][] isBelowInLayer = new BoolVar[numOfNodesInLayer][numOfNodesInLayer];

        for (int i = 0; i < numOfNodesInLayer - 1; ++i) {
            LNode nodeI = layer.getNodes().get(i);
            for (int j = i + 1; j < numOfNodesInLayer; ++j) {
                LNode nodeJ = layer.getNodes().get(j);

                isBelowInLayer[i][j] = initIsBelow(nodeI, nodeJ);
            }

        }
        return isBelowInLayer;
    }

    private BoolVar initIsBelow(LNode nodeI, LNode nodeJ) {
        // The name only labels the variable in the model and plays no part in the logic.
        return solverWrapper.newBoolVar(nodeI.toString() + "_isBelow_" + nodeJ.toString());
    }

    private void ensureTransitivity(BoolVar[][] isBelowInLayer) {

        int numOfNodes = isBelowInLayer.length;

        // Each triple i < j < k gets two clauses, so a layer of n nodes gets 2·C(n,3) clauses;
        // e.g. 4 nodes give 8. Layers with fewer than three nodes get none.
        for (int i = 0; i < numOfNodes; ++i) {
            for (int j = i + 1; j < numOfNodes; ++j) {
                for (int k = j + 1; k < numOfNodes; ++k) {
                    ensureTransitivity(isBelowInLayer, i, j, k);
                }
            }
        }
    }

    private void ensureTransitivity(
            BoolVar[][] isBelowInLayer, int i, int j, int k) {
        // If i is below j and j is below k, then i must be below k.
        solverWrapper.addOr(new Literal[] {
                isBelowInLayer[i][j].not(),
                isBelowInLayer[j][k].not(),
                isBelowInLayer[i][k]});
        // Mirror case: if j is below i and k is below j (both pair literals false), then i cannot
        // be below k. Together the two clauses rule out cyclic orders within the triple, so the
        // pair literals describe a total order.
        solverWrapper.addOr(new Literal[] {
                isBelowInLayer[i][j],
                isBelowInLayer[j][k],
                isBelowInLayer[i][k].not()});
    }

    // methods to restrict order

    // constraints

    public void setFirstNodeDirectlyAboveSecondNode(LNode upperNode, LNode lowerNode) {
        // Directly above means above, plus every other node in the layer lies on the same side of
        // both nodes.
        setFirstNodeAboveSecondNode(upperNode, lowerNode);
        ensureNoOtherNodeIsBetween(upperNode, lowerNode);
    }

    public void setFirstNodeAboveSecondNode(LNode upperNode, LNode lowerNode) {
        // This is a hard constraint; if several such constraints contradict each other, the model
        // has no solution.
        Literal lowerBelowUpperNode = isBelow(lowerNode, upperNode);
        solverWrapper.addEquality(lowerBelowUpperNode, 1L);
    }

    public void setFirstNodeAboveSecondNodeInfeasibleSafe(LNode upperNode, LNode lowerNode) {
        Literal lowerBelowUpperNode = isBelow(upperNode, lowerNode);
        // The literal is not a hard equality but is added like any objective, so it passes through
        // the same null-literal filter and complexity count.
        addObjective(new ConstraintLikeObjective(lowerBelowUpperNode));
    }

    public Literal isBelow(LNode nodeA, LNode nodeB) {

        // The layer is found from nodeA alone, so nodeB is assumed to lie in the same layer.
        BoolVar[][] isBelowInLayer = getIsBelowInLayer(getLayer(nodeA));
        return isBelow(nodeA, nodeB, isBelowInLayer);
    }

    private BoolVar[][] getIsBelowInLayer(Layer layer) {

        return isBelow.get(layer.getIndex());
    }

    private Layer getLayer(LNode node) {

        // Linear scan over all layers using list containment, so each lookup costs time
        // proportional to the node count. A node that is in no layer yields null.
        return graph.getLayers().stream()
                .filter(l -> l.getNodes().contains(node))
                .findFirst().orElse(null);
    }

    private Literal isBelow(LNode nodeA, LNode nodeB, BoolVar[][] isBelowInLayer) {
        int ixA = getNodeIndex(nodeA);
        int ixB = getNodeIndex(nodeB);

        // Only the i < j entry exists, so for ixA > ixB the answer is the negation of "B below A";
        // e.g. indices 3 and 1 give not(isBelow[1][3]). Equal indices would read the unfilled
        // diagonal, so the two nodes must differ.
        return ixA < ixB ? isBelowInLayer[ixA][ixB] : isBelowInLayer[ixB][ixA].not();
    }

    private int getNodeIndex(LNode node) {
        return getLayer(node).getNodes().indexOf(node);
    }

    private void ensureNoOtherNodeIsBetween(LNode upperNode, LNode lowerNode) {
        List<LNode> nodesInLayer = getNodesInLayer(upperNode);
        for (LNode node : nodesInLayer) {
            // The pair itself is skipped because a node has no literal against itself. For every
            // third node, "below upper" must equal "below lower", which leaves no node between
            // them.
            if (node != upperNode && node != lowerNode) {
                Literal nodeBelowUpperNode = isBelow(node, upperNode);
                Literal nodeBelowLowerNode = isBelow(node, lowerNode);
                solverWrapper.addEquality(nodeBelowLowerNode, nodeBelowUpperNode);
            }
        }
    }

    private List<LNode> getNodesInLayer(LNode node) {

        return getLayer(node).getNodes();
    }

    public Literal sourceOfFirstEdgeIsBelowSourceOfSecondEdge(CEdge a, CEdge b) {
        // Two ports on the same node already have a fixed relative order, so the answer is a
        // constant literal taken from isAbove instead of a pair variable. If the first port is not
        // above the second, the constant true is returned.
        if (a.getSourceNode() == b.getSourceNode()) {
            return a.getSource().isAbove(b.getSource())
                    ? solverWrapper.getFalse() : solverWrapper.getTrue();
        }

        return firstNodeIsBelowSecondNode(a.getSourceNode(), b.getSourceNode());
    }

    public Literal sourceOfFirstEdgeIsBelowTargetOfSecondEdge(CEdge a, CEdge b) {
        if (a.getSourceNode() == b.getTargetNode()) {
            return a.getSource().isAbove(b.getTarget())
                    ? solverWrapper.getFalse() : solverWrapper.getTrue();
        }

        return firstNodeIsBelowSecondNode(a.getSourceNode(), b.getTargetNode());
    }

    public Literal targetOfFirstEdgeIsBelowSourceOfSecondEdge(CEdge a, CEdge b) {
        if (a.getTargetNode() == b.getSourceNode()) {
            return a.getTarget().isAbove(b.getSource())
                    ? solverWrapper.getFalse() : solverWrapper.getTrue();
        }

        return firstNodeIsBelowSecondNode(a.getTargetNode(), b.getSourceNode());
    }

    public Literal targetOfFirstEdgeIsBelowTargetOfSecondEdge(CEdge a, CEdge b) {
        if (a.getTargetNode() == b.getTargetNode()) {
            return a.getTarget().isAbove(b.getTarget())
                    ? solverWrapper.getFalse() : solverWrapper.getTrue();
        }

        return firstNodeIsBelowSecondNode(a.getTargetNode(), b.getTargetNode());
    }

    public Literal firstNodeIsBelowSecondNode(LNode firstNode, LNode secondNode) {
        // Pair literals exist only within one layer; the assert, which runs only when assertions
        // are enabled, checks that both nodes share that layer.
        assert firstNode.getLayer().equals(secondNode.getLayer());

        return isBelow(firstNode, secondNode);
    }

    public void addObjectives(List<IObjective> objectivesToAdd) {

        objectivesToAdd.forEach(objective -> addObjective(objective));
    }

    public void addObjective(IObjective objective) {

        // Objectives with a null literal are dropped without notice, so they neither enter the sum
        // nor count toward complexity.
        if (isOptimizableObjective(objective)) {
            addOptimizableObjective(objective);
        }
    }

    private boolean isOptimizableObjective(IObjective objective) {

        if (objective == null || objective.getLiteral() == null) {
            return false;
        }
        return true;
    }

    private void addOptimizableObjective(IObjective objective) {

        objectives.add(objective);
        if (problemBecomesTooComplex(objective)) {
            throw new OrderProblemComplexityThresholdExceededException();
        }
    }

    private boolean problemBecomesTooComplex(IObjective objective) {

        if (objective.contributesToComplexity()) {
            complexity++;
        }
        if (complexity > COMPLEXITY_THRESHOLD) {
            return true;
        }
        return false;
    }

    public void findBestOrder() {

        // The objective must be set before minimize runs, and the worker count is chosen from the
        // graph's true-node count.
        setMinimizationToWeightedSumOfAllObjectives();

        setSolverParameters();

        solverWrapper.minimize();
    }

    private void setMinimizationToWeightedSumOfAllObjectives() {

        // Both lists are built in the same order over objectives, so position k in each refers to
        // the same objective.
        List<Literal> variables = objectives.stream().map(o -> o.getLiteral()).collect(Collectors.toList());
        List<Long> coeffs = objectives.stream().map(o -> o.getCoeff()).collect(Collectors.toList());
        solverWrapper.addObjectiveFactors(variables, coeffs);
    }

    private void setSolverParameters() {

        boolean useOneWorker = graph.getNumTrueNodes() < NUM_NODES_BELOW_WHICH_TO_USE_ONE_SOLVER_SEARCH_WORKER;
        solverWrapper.getParameters()
                .setNumSearchWorkers(useOneWorker ? 1 : NUM_SOLVER_SEARCH_WORKERS);
    }

    public void transferOrderOnNodeIndices() {
        // This must run after findBestOrder, because it reads the solved values.
        graph.getLayers().forEach(l -> transferOrderOnNodeIndices(l));
    }

    public void transferOrderOnNodeIndices(Layer layer) {

        // A node's new index is the number of nodes above it. Because the pair literals form a
        // total order, these counts are 0..n-1 without duplicates, and the writes form a
        // permutation. The map is filled completely before any set call because the counting uses
        // indexOf on this same list.
        Map<LNode, Integer> newIndices = layer.getNodes().stream()
                .collect(Collectors.toMap(
                        n -> n,
                        n -> getNumNodesAboveInLayer(n)));

        newIndices.keySet().forEach(
                n -> layer.getNodes().set(
                        newIndices.get(n),
                        n));
    }

    private int getNumNodesAboveInLayer(LNode node) {
        // Counts the nodes n for which "node is below n" holds, i.e. the nodes above it; e.g. in a
        // 3-node layer the top node gets 0 and the bottom node gets 2.
        return (int) getNodesInLayer(node).stream()
                .filter(n -> n != node)
                .filter(n -> solverWrapper.getBooleanValue(isBelow(node, n)))
                .count();
    }

    /**
     * This is unchecked, so it passes through addObjective and addObjectives to whichever caller
     * builds the problem.
     */
    public class OrderProblemComplexityThresholdExceededException extends RuntimeException {

        public OrderProblemComplexityThresholdExceededException() {
            super("Threshold for complexity of order problem exceeded.");
        }
    }

}
