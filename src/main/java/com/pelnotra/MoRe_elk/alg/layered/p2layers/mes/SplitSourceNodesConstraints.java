package com.pelnotra.MoRe_elk.alg.layered.p2layers.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.ortools.MPSolverWrapperInt;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.List;
import java.util.stream.Stream;

/**
 * The heuristic finds split source nodes, i.e. nodes with a single east port
 * whose edges lead to several true target nodes.
 * For each target in the next layer, other source nodes of that target are
 * placed to the left of the split source node if they would not be clearly
 * distanced by its edges.
 * 
 *
 */
public class SplitSourceNodesConstraints {
    
    /**
     * A source node is placed left of the split source node if its height exceeds
     * {@value} times the width of the split source node. 
     */
    private static final double DISTANCED_THRESHOLD_HEIGHT_VS_WIDTH = 1.5;
    private FinalLayeringProblem finalLayeringProblem;
    private List<LNode> nodes;    
    private MPSolverWrapperInt solver;
    
    public SplitSourceNodesConstraints(FinalLayeringProblem finalLayeringProblem, List<LNode> nodes, MPSolverWrapperInt solver) {
        this.finalLayeringProblem = finalLayeringProblem;
        this.nodes = nodes;
        this.solver = solver;
        setConstraints();
    }

    private void setConstraints() {
        // The constraints are added to the solver as soon as the object is built, so constructing
        // it is enough to take effect.
        getSplitSourceNodesWithNearTarget().forEach(p -> treatSplitSourceNodeWithNearTarget(p.getFirst(), p.getSecond()));
    }

    private Stream<Pair<LNode, LNode>> getSplitSourceNodesWithNearTarget() {
        return nodes.stream().filter(n -> isSplitSourceNode(n)).flatMap(n -> getNearTargets(n).map(t -> new Pair<>(n, t)));       
    }

    private boolean isSplitSourceNode(LNode node) {
        // A wide node is represented by several dummies; only its last dummy is examined, so the
        // node is counted once.
        if (node.isWideNode() && !node.isLastWideNodeDummy()) { return false; }
        //If the node is not a source-node
        if (node.getTruePorts().size() != 1 || node.getNumTrueEastPorts() != 1) {
            return false;
        }      
        //If the node does not lead to several target nodes
        if (node.getTrueTargetNodes().size() <= 1) {
            return false;
        }
        if (node.isSeparate()) {
            return false;
        }
        return true;
    }

    private Stream<LNode> getNearTargets(LNode node) {
        // Layers are measured from the last dummy of the source, so a target counts as near only
        // when it sits in the very next layer after the source's right end.
        int ixLayerOfNode = getLayerWithoutSimilarity(node.getLastWideNodeDummy());
        return node.getTrueTargetNodes().stream()
                .filter(t -> getLayerWithoutSimilarity(t) - ixLayerOfNode == 1);
    }
    
    private void treatSplitSourceNodeWithNearTarget(LNode splitSourceNode, LNode nearTarget) {
        nearTarget.getTrueSourceNodes().stream()
            //Filter for node that should be left from the node.
            .filter(n -> shouldBeLeftFrom(n, splitSourceNode))
            .forEach(n -> hasToBeLeftFrom(n, splitSourceNode));      
    }
    
    private boolean shouldBeLeftFrom(LNode node, LNode splitSourceNode) {
        //If the node has west ports it should be left from the split source node
        if (!node.hasTrueWestPorts()) {
            return false;            
        }
        //If the node is in the layers of the splitSourceNode
        if (!layersOverlap(node, splitSourceNode)) {
            return false;
        }
        //If the node is low enough to be definetly distanced by the edges of the split source node    
        if (!isHighEnoughToBeDistanced(node, splitSourceNode)) {
            return false;
        }
        //If the ports of the node are so near (neighboring port) that 
        // they are not clearly distanced by the edges
        if (!haveNeighboringTargetPorts(node, splitSourceNode)) {
            return false;
        }
        
        return true;
 
    }

    /**
     * Two closed layer intervals overlap when each starts no later than the other ends; for
     * example spans 2..4 and 4..6 overlap at layer 4.
     */
    private boolean layersOverlap(LNode a, LNode b) {
        int leftA = getLayerWithoutSimilarity(a.getFirstWideNodeDummy());
        int rightA = getLayerWithoutSimilarity(a.getLastWideNodeDummy());
        int leftB = getLayerWithoutSimilarity(b.getFirstWideNodeDummy());
        int rightB = getLayerWithoutSimilarity(b.getLastWideNodeDummy());
        
        // Touching spans count as overlapping because both comparisons are inclusive.
        if (leftB <= rightA && rightB >= leftA) {
            return true;
        } else { return false; }
    }
    
    private int getLayerWithoutSimilarity(LNode node) {
        return finalLayeringProblem.getLayerWithoutSimilarity(node);
    }

    private boolean isHighEnoughToBeDistanced(LNode node, LNode splitSourceNode) {
        // Example: a split source node 20 wide gives a threshold of 30, so a node must be taller
        // than 30 to qualify.
        if (node.getTrueNode().getSize().y > DISTANCED_THRESHOLD_HEIGHT_VS_WIDTH * splitSourceNode.getTrueNode().getSize().x) {
            return true;
        }
        return false;
    }

    private static boolean haveNeighboringTargetPorts(LNode a, LNode b) {
        return a.getTrueTargetPorts().stream()
                .anyMatch(tp1 -> b.getTrueTargetPorts().stream()
                        .anyMatch(tp2 -> tp2.isNeighborOf(tp1)));
    }
    private void hasToBeLeftFrom(LNode left, LNode right) {
        // The first layer of the right node minus the last layer of the left node must be at least
        // 1, so the whole left node ends strictly before the right node begins; the upper bound
        // nodes.size() - 1 is the largest gap the node count allows.
        solver.diffHasToBeInRange(
                finalLayeringProblem.getLayer(right.getFirstWideNodeDummy()),
                finalLayeringProblem.getLayer(left.getLastWideNodeDummy()),
                1.0,
                nodes.size() - 1);
    }
    
}
