/*
 * Builds the objectives that penalise crossings between a pair of inter-layer CEdges, treating all
 * edges that fan out from one original source as a group. Each pair is handled in both directions.
 * A shared group objective counts any downward crossing between the two groups, and the individual
 * crossing is added only when it outweighs that group objective. State kept across calls means
 * each group's split edges are computed once and each group objective is created once per source
 * layer and ordered source pair. It also means each all-cross objective is created once per other
 * edge and source.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.google.ortools.sat.Literal;
import com.pelnotra.MoRe_elk.core.util.Pair;
import com.pelnotra.MoRe_elk.core.util.Triple;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class InterLayerSplitCrossingObjectivesFactory {

    private BinaryOrderProblem orderProblem;
    /**
     * Caches the split edges found for a CEdge, which are reused by both kinds of objective.
     */
    private Map<CEdge, List<CEdge>> splitEdgesMap = new HashMap<>();
    /**
     * The key is the source layer plus the two original source ports in order, so the downward
     * objectives for (A, B) and for (B, A) are separate entries.
     */
    private Map<Triple<Layer, LPort, LPort>, IObjective> objectiveForAnyCrossingOfSplitEdges =
            new HashMap<>();
    private Set<Pair<CEdge, LPort>> alreadyPreventedThatAllCross = new HashSet<>();
    private InterLayerCrossingUtil crossingUtil;

    public InterLayerSplitCrossingObjectivesFactory(BinaryOrderProblem orderProblem) {
        this.orderProblem = orderProblem;
        crossingUtil = new InterLayerCrossingUtil(orderProblem);
    }
    
    public List<IObjective> createObjectives(CEdge edgeA, CEdge edgeB) {
        List<IObjective> objectives = Lists.newArrayList();
        addCrossingObjectives(edgeA, edgeB, objectives);
        addObjectivesToAvoidThatAllSplitEdgesCross(edgeA, edgeB, objectives);
        return objectives;
    }

    private void addCrossingObjectives(CEdge edgeA, CEdge edgeB, List<IObjective> objectives) {
        addCrossingObjectivesDownward(edgeA, edgeB, objectives);
        addCrossingObjectivesDownward(edgeB, edgeA, objectives);
    }

    private void addCrossingObjectivesDownward(CEdge edgeA, CEdge edgeB,
            List<IObjective> objectives) {
        IObjective objectiveForAnyCrossing =
                addObjectiveForAnyOfTheSplitEdgesCrossDownward(edgeA, edgeB, objectives);
        IObjective objectiveForIndividualCrossing = new InterLayerCrossing(edgeA, edgeB,
                orderProblem, true);
        if (individualCrossingIsSoImportantThatItMustBeConsidered(objectiveForIndividualCrossing,
                objectiveForAnyCrossing)) {
            objectives.add(objectiveForIndividualCrossing);
        }
    }

    private IObjective addObjectiveForAnyOfTheSplitEdgesCrossDownward(CEdge edgeA, CEdge edgeB,
            List<IObjective> objectives) {
        Triple<Layer, LPort, LPort> key = getKeyForSplitEdgesPair(edgeA, edgeB);
        // The mapping function also appends the new objective to the list, so only the first call
        // for a key adds it; later calls return the cached objective without adding it again.
        return objectiveForAnyCrossingOfSplitEdges.computeIfAbsent(key,
                k -> addNewObjectiveForAnyOfTheSplitEdgesCrossDownward(edgeA, edgeB, objectives));
    }

    private Triple<Layer, LPort, LPort> getKeyForSplitEdgesPair(CEdge edgeA, CEdge edgeB) {
        Layer sourceLayer = edgeA.getSourceNode().getLayer();
        LPort sourceA = edgeA.getSourceSkippingLongEdges();
        LPort sourceB = edgeB.getSourceSkippingLongEdges();
        return new Triple<>(sourceLayer, sourceA, sourceB);
    }

    private IObjective addNewObjectiveForAnyOfTheSplitEdgesCrossDownward(CEdge edgeA, CEdge edgeB,
            List<IObjective> objectives) {
        IObjective objective = getObjectiveForAnyOfTheSplitEdgesCrossDownward(
                getSplitEdges(edgeA), getSplitEdges(edgeB));
        objectives.add(objective);
        return objective;
    }

    private List<CEdge> getSplitEdges(CEdge edge) {
        return splitEdgesMap.computeIfAbsent(edge, this::computeSplitEdges);
    }

    private List<CEdge> computeSplitEdges(CEdge edge) {
        // Only horizontal edges are kept, and each one is wrapped in a new CEdge.
        return getSplitEdgesAsStream(edge)
            .filter(LEdge::isHorizontal)
            .map(l -> new CEdge(l))
            .collect(Collectors.toList());
    }

    private Stream<LEdge> getSplitEdgesAsStream(CEdge edge) {
        return edge.getSourceNode().isLongEdge() ?
                //only check edge and edges that originate from same original edge
                getSplitEdgesForLongEdge(edge) : 
                    //if edge was not a long edge just get all outgoing edges
                    edge.getSource().getOutgoingEdges().stream();
    }

    private Stream<LEdge> getSplitEdgesForLongEdge(CEdge edge) {
        LPort source = edge.getSourceSkippingLongEdges();
        // In this layer, this collects the first outgoing edge of every long-edge dummy whose
        // first incoming edge traces back to the same original source port.
        return edge.getSourceNode().getLayer().getNodes().stream()
                .filter(LNode::isLongEdge)
                .filter(d -> d.getIncomingEdgesAsList().get(0).getSourceSkippingLongEdges() == source)
                .map(n -> n.getOutgoingEdgesAsList().get(0));
    }

    private IObjective getObjectiveForAnyOfTheSplitEdgesCrossDownward(List<CEdge> splitEdgesA,
            List<CEdge> splitEdgesB) {
        // The downward-preference factor scales every pair coefficient of the group objective.
        double coeffFactor = preferDownCrossing(splitEdgesA, splitEdgesB) ? ObjectiveCoeffs.FACTOR_TO_PREFER_SPLIT_EDGES_CROSS_DOWNWARD : 1.0;
        return new InterLayerSplitCrossingDown(splitEdgesA, splitEdgesB, coeffFactor,
                orderProblem);
    }

    private boolean preferDownCrossing(List<CEdge> splitEdgesA, List<CEdge> splitEdgesB) {
        // Example: group sizes 3 and 1 give true, as do sizes 2 and 2 when A starts at a real node
        // and B at a long-edge dummy; both lists must be non-empty for get(0).
        LNode sourceNodeA = splitEdgesA.get(0).getSourceNode();
        LNode sourceNodeB = splitEdgesB.get(0).getSourceNode();
        if (splitEdgesA.size() > 1
                && (splitEdgesB.size() == 1
                || (!sourceNodeA.isLongEdge() && sourceNodeB.isLongEdge()))) {
            return true;
        }
        return false;
    }

    private boolean individualCrossingIsSoImportantThatItMustBeConsidered(
            IObjective objectiveForIndividualCrossing,
            IObjective objectiveForAnyCrossing) {
        // Example: an individual coefficient of 50 against a group coefficient of 20 exceeds 40
        // and is added, while 30 would be left to the group objective.
        if (objectiveForIndividualCrossing.getCoeff() > 2 * objectiveForAnyCrossing.getCoeff()) {
            return true;
        }
        return false;
    }
    
    private void addObjectivesToAvoidThatAllSplitEdgesCross(CEdge edgeA, CEdge edgeB,
            List<IObjective> objectives) {
        List<CEdge> splitEdgesA = getSplitEdges(edgeA);
        List<CEdge> splitEdgesB = getSplitEdges(edgeB);
        // When neither group has more than one edge, the last branch still runs, using B's edges
        // against edgeA.
        if (splitEdgesA.size() > 1 && splitEdgesB.size() > 1) {
            addObjectiveToAvoidThatAllSplitEdgesCross(splitEdgesA, edgeB, objectives);
            addObjectiveToAvoidThatAllSplitEdgesCross(splitEdgesB, edgeA, objectives);
        } else if (splitEdgesA.size() > 1){
            addObjectiveToAvoidThatAllSplitEdgesCross(splitEdgesA, edgeB, objectives);
        } else {
            addObjectiveToAvoidThatAllSplitEdgesCross(splitEdgesB, edgeA, objectives);
        }
    }

    private void addObjectiveToAvoidThatAllSplitEdgesCross(List<CEdge> splitEdges, CEdge otherEdge,
            List<IObjective> objectives) {
        Pair<CEdge, LPort> key = new Pair<>(otherEdge, splitEdges.get(0).getSourceSkippingLongEdges());
        // The key pairs the other edge with the group's original source port, so the same group is
        // not penalised twice against one edge.
        if (!alreadyPreventedThatAllCross.contains(key)) {
            alreadyPreventedThatAllCross.add(key);
            objectives.add(getObjectiveToAvoidThatAllSplitEdgesCross(splitEdges, otherEdge));
        }
    }

    private IObjective getObjectiveToAvoidThatAllSplitEdgesCross(List<CEdge> splitEdges,
            CEdge otherEdge) {
        List<Literal> crossDownward = MesUtilMethods.mapAllPairs(splitEdges, 
                Lists.newArrayList(otherEdge), (e1, e2) -> crossingUtil.crossesDown(e1, e2));
        // The AND is true only when every split edge crosses downward over the other edge, so the
        // penalty lapses as soon as one of them stays clear.
        Literal allCrossDownward = orderProblem.getSolverWrapper().and(crossDownward);
        return new Objective(allCrossDownward, ObjectiveCoeffs.DELTA_TO_PREFER_ONE_OF_SPLIT_EDGES_DOES_NOT_CROSS);
    }

}
