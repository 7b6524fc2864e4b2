package com.pelnotra.MoRe_elk.alg.layered.p4nodes.mes;

import com.google.ortools.sat.CpSolverStatus;
import com.google.ortools.sat.IntVar;
import com.google.ortools.sat.LinearArgument;
import com.google.ortools.sat.LinearExpr;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class ProblemWrapper {

	// Constants
	private static final boolean PRINT_SOLVER_VARIABLES_FOR_DEBUGGING = false;
	/**
	 * The length of the basic grid in the Simulink GUI.
	 */
	public static final int SIMULINK_GRID_SIZE = 5;
	public static final int NODE_NODE_DISTANCE_FOR_MAX_HEIGHT = 10;
	public static final int NUM_SOLVER_SEARCH_WORKERS = 4;
	public static final int NUM_NODES_BELOW_WHICH_TO_USE_ONE_SOLVER_SEARCH_WORKER =
		20;
	public static final int SOLVER_SEED = 42;

	// Constructor fields
	/**
	 * The problem to place the nodes of the graph.
	 */
	private IProblem problem;
	private LGraph graph;

	// Created in {@link #createNodeTopPositionVars}
	/**
	 * Collection of all nodes */
	private List<LNode> nodesFromAllLayers;
	/**
	 * Facility to pass the node top position variables from {@link #setUp()} to {@link #transferPositions()}.
	 * The key is the node and the value is its top position variable.
	 */
	private Map<LNode, IntVar> nodeTopPositions = new HashMap<>();
	/**
	 * Facility to get the absolute position (which is a variable) of a port.
	 * The key is the port and the value is its position variable.
	 */
	private Map<LPort, IntVar> portPositions = new HashMap<>();
	private long minNodePos;
	private long maxNodePos;

	// fields filled in {@link #determineEdgePairsToBeSymmetricalInYDirection}
	private List<EdgePair> edgePairsToBeSymmetricalInYDirection = new ArrayList<>();

	private CpSolverWrapper solverWrapper = new CpSolverWrapper();



	public ProblemWrapper(final IProblem problem,
	                      final LGraph graph) {
		this.problem = problem;
		this.graph = graph;
	}

	/**
	 * Sets up the problem and places the nodes by calling the solver. Executes {@link #placeNodesCore}
	 * with runtime measurement.
	 * @throws InterruptedException If the solver is interrupted.
	 */
	public void placeNodes() throws InterruptedException {
		MesUtilMethods.measureRuntime(this::placeNodesCore,
			getPrintPrefix() + " on system \"" + graph.getFullSimulinkPath() + "\"",
			graph.loggingEnabled());
	}


	private void placeNodesCore() throws InterruptedException {
		setUp();
		solve();
		transferPositions();
	}

	///////////////////////////////////////// SET UP /////////////////////////////////////////


	private void setUp() {
		// The problem-dependent part runs second because the problem reads the variables, bounds
		// and edge pairs built here.
		setUpProblemIndependent();
		setUpProblemDependent();
	}

	private void setUpProblemIndependent() {
		createNodeTopPositionVars();
		wideNodeDummiesMustHaveSameYPosition();
		ensureEastWestPortsOnSimulinkGrid();
		determineEdgePairsToBeSymmetricalInYDirection();
	}

	private void createNodeTopPositionVars() {
		nodesFromAllLayers = graph.getNodesFromAllLayers();
		// The upper bound is the sum of all node heights plus 10 per node, e.g. heights 30 and 40
		// give 90, which is enough room to stack every node with a gap.
		final long maxHeightOfGraph =
			(long) nodesFromAllLayers.stream()
				.mapToDouble(n -> n.getSize().y + NODE_NODE_DISTANCE_FOR_MAX_HEIGHT).sum();
		// Both bounds are set before any variable is created, because node, port and grid
		// variables all read them.
		minNodePos = 0;
		maxNodePos = maxHeightOfGraph;
		nodesFromAllLayers.forEach(n -> createNodeTopPositionVar(n));
	}

	private void createNodeTopPositionVar(final LNode node) {
		final IntVar nodeTopPosVar =
			solverWrapper.newIntVar(minNodePos, maxNodePos, "topPos(" + node + ")");
		nodeTopPositions.put(node, nodeTopPosVar);
	}

	private void wideNodeDummiesMustHaveSameYPosition() {
		nodesFromAllLayers.stream().filter(n -> n.isFirstWideNodeDummy())
			.forEach(d -> wideNodeDummiesMustHaveSameYPosition(d));
	}

	private void wideNodeDummiesMustHaveSameYPosition(final LNode firstWideNodeDummy) {
		final IntVar topPosOfFirstDummy = nodeTopPositions.get(firstWideNodeDummy);
		final List<LNode> dummies = firstWideNodeDummy.getWideNodeDummies();
		// The first dummy is taken to head its own list; if the list holds only that dummy, the
		// sublist is empty and no equality is added.
		final List<LNode> otherDummies = dummies.subList(1, dummies.size());
		otherDummies.forEach(
			d -> solverWrapper.addEquality(nodeTopPositions.get(d), topPosOfFirstDummy));
	}

	private void ensureEastWestPortsOnSimulinkGrid() {
		final Stream<LNode> nodesToTreat = nodesFromAllLayers.stream()
			.filter(n -> isNodeForWhichToEnsureEastWestPortsOnGrid(n));
		nodesToTreat.forEach(n -> ensureEastWestPortsOnSimulinkGrid(n));
	}

	/**
	 * Wide nodes are constrained only through their first dummy; the other dummies follow through
	 * the equalities above.
	 */
	private static boolean isNodeForWhichToEnsureEastWestPortsOnGrid(final LNode node) {
		if ((!node.isWideNode() || node.isFirstWideNodeDummy()) &&
			node.hasTrueEastWestPorts()) {
			return true;
		}
		return false;
	}

	private void ensureEastWestPortsOnSimulinkGrid(final LNode nodeWithEastWestPorts) {

		// top pos + relYOfHighestEastWestPort = 5 * N => the absolute position of the highest East/West port
		// is a multiple of 5 => Simulink places the East/West ports on its grid
		final IntVar n = solverWrapper.newIntVar(minNodePos / SIMULINK_GRID_SIZE,
			maxNodePos / SIMULINK_GRID_SIZE, "N(" + nodeWithEastWestPorts + ")");

		final LinearArgument left = LinearExpr.term(n, SIMULINK_GRID_SIZE); // 5 * N
		final IntVar nodeTopY = nodeTopPositions.get(nodeWithEastWestPorts);
		// Only the highest East/West port is pinned to the grid; the others stay on it only if
		// their offsets from that port are multiples of the grid size.
		final long highestEastWestPortRelY = (long) nodeWithEastWestPorts.getHighestTrueEastWestPort()
			.getPosition().y;
		final LinearArgument right = LinearExpr.sum(new LinearArgument[] {nodeTopY,
			LinearExpr.constant(highestEastWestPortRelY)});
		solverWrapper.addEquality(left, right);
	}



	public List<EdgePair> getEdgePairsToBeSymmetricalInYDirection() {
		return edgePairsToBeSymmetricalInYDirection;
	}

	/**
	 * Finds all edge pairs which should be symmetrical in Y direction.
	 */
	private void determineEdgePairsToBeSymmetricalInYDirection() {
		getNodesFromAllLayers().forEach(n -> addEdgePairToBeSymmetricalInYDirection(n));
	}

	/**
	 * Adds the pair of the two middle incoming edges of {@code node} to
	 * {@link #edgePairsToBeSymmetricalInYDirection} if the following conditions are satisfied:
	 * <ul>
	 * <li>The {@code node} must have at least four input ports & an even number of input ports.
	 * <li>All input ports must have an incoming edge.
	 * <li>The source ports must have only one outgoing edge and the source nodes only one target node.
	 * <li>The source nodes must be neighbors or identical in a common layer.
	 * </ul>
	 * @param node A node.
	 */
	private void addEdgePairToBeSymmetricalInYDirection(final LNode node) {

		if (node.isWideNode() && !node.isFirstWideNodeDummy()) {
			return;
		}

		final List<LPort> targets = node.getPortsSortedTopToBottom(PortSide.WEST);
		// This requires an even count of at least four, so there are always two distinct middle
		// ports.
		if (!(targets.size() > 2 && targets.size() % 2 == 0)) {
			return;
		}
		// Don't treat blocks with unconnected input ports
		if (targets.stream().anyMatch(p -> p.getIncomingEdges().isEmpty())) {
			return;
		}

		// Long-edge dummies are skipped so the pair refers to the real source ports.
		final List<LPort> sources = targets.stream()
			.map(LPort::getSourceSkippingLongEdgeDummies).collect(Collectors.toList());
		// Don't treat source ports with more than one outgoing edge
		if (sources.stream().anyMatch(p -> p.getOutgoingEdges().size() > 1)) {
			return;
		}
		final List<LNode> sourceNodes =
			sources.stream().map(p -> p.getNode()).collect(Collectors.toList());
		// Every source node must feed exactly one target node, so nodes that also feed other
		// blocks are excluded.
		if (sourceNodes.stream().anyMatch(s -> s.getTargetNodes().size() != 1)) {
			return;
		}
		if (!allNeighborsOrIdenticalInCommonLayer(sourceNodes)) {
			return;
		}
		// With six inputs the middle indices are 2 and 3.
		final int ixUpperMiddleEdge = targets.size() / 2 - 1;
		final int ixLowerMiddleEdge = ixUpperMiddleEdge + 1;
		final PEdge upperMiddleEdge =
			new PEdge(sources.get(ixUpperMiddleEdge), targets.get(ixUpperMiddleEdge));
		final PEdge lowerMiddleEdge =
			new PEdge(sources.get(ixLowerMiddleEdge), targets.get(ixLowerMiddleEdge));
		edgePairsToBeSymmetricalInYDirection.add(new EdgePair(upperMiddleEdge, lowerMiddleEdge));
	}

	private boolean allNeighborsOrIdenticalInCommonLayer(final List<LNode> nodes) {
		return getGraph().getLayers().stream()
			.anyMatch(l -> allNeighborsOrIdenticalInLayer(nodes, l));
	}

	private static boolean allNeighborsOrIdenticalInLayer(final List<LNode> nodes, final Layer layer) {
		// Only neighbouring entries in the list are compared, so the source nodes must form one
		// unbroken run in a single layer, with repeats of the same node allowed.
		return IntStream.range(0, nodes.size() - 1)
			.allMatch(ix -> areNeighborsOrIdenticalInLayer(nodes.get(ix), nodes.get(ix + 1), layer));
	}

	private static boolean areNeighborsOrIdenticalInLayer(final LNode upperNode,
	                                                      final LNode lowerNode,
	                                                      final Layer layer) {
		final LNode upperDummy = upperNode.getWideNodeDummyOrNodeItselfInLayer(layer);
		final LNode lowerDummy = lowerNode.getWideNodeDummyOrNodeItselfInLayer(layer);
		// A source node with no node or dummy in this layer makes this layer fail, but another
		// layer may still match.
		if (upperDummy != null && lowerDummy != null &&
			(upperDummy == lowerDummy ||
				layer.getNodes().indexOf(upperDummy) + 1 ==
					layer.getNodes().indexOf(lowerDummy))) {
			return true;
		}
		return false;
	}

	private void setUpProblemDependent() {
		problem.setUp(solverWrapper, this);
	}



	private void solve() throws InterruptedException {
		setUpSolver();

		MesUtilMethods.measureRuntime(() -> solverWrapper.minimize(),
			getPrintPrefix() + " solver", graph.loggingEnabled());
		// Only checked when assertions are enabled; otherwise the values read in transferPositions
		// come from whatever result the solver returned.
		assert solverWrapper.getResponseStatus() == CpSolverStatus.OPTIMAL;
		printSolverVariables();
	}

	private void setUpSolver() {

		// Small graphs with fewer than 20 true nodes use one worker; larger ones use four workers
		// restricted to the listed subsolvers.
		if (useOnlyOneWorker()) {
			solverWrapper.getParameters().setNumSearchWorkers(1);
		}
		else {
			solverWrapper.getParameters().setNumSearchWorkers(NUM_SOLVER_SEARCH_WORKERS);
			solverWrapper.getParameters().clearSubsolvers();
			solverWrapper.getParameters().addSubsolvers("default_lp");
			solverWrapper.getParameters().addSubsolvers("core");
		}
		// Probing is turned off in both cases.
		solverWrapper.getParameters().setCpModelProbingLevel(0);
	}

	private boolean useOnlyOneWorker() {
		if (graph.getNumTrueNodes() < NUM_NODES_BELOW_WHICH_TO_USE_ONE_SOLVER_SEARCH_WORKER) {
			return true;
		}
		return false;
	}


	private void printSolverVariables() {
	}


	/**
	 * Returns a prefix for print calls in dependence of the problem class, consisting of
	 * {@link MesNodePlacer#PRINT_PREFIX} and the simple class name of the problem.
	 * @return A prefix for print calls.
	 */
	private String getPrintPrefix() {
		return MesNodePlacer.PRINT_PREFIX + " - " + problem.getClass().getSimpleName();
	}



	///////////////////////////////////////// TRANSFER /////////////////////////////////////////

	private void transferPositions() {
		nodesFromAllLayers.forEach(n -> transferPosition(n));
	}

	private void transferPosition(final LNode node) {
		// The solver result is written only to y; x positions are left unchanged.
		node.getPosition().y = solverWrapper.getValue(nodeTopPositions.get(node));
	}



	// ############################## Getters ########################################



	public IntVar getLongEdgeSourcePos(final LEdge edge) {
		return getPortPos(edge.getSourceSkippingLongEdges());
	}

	public IntVar getSourcePos(final LEdge edge) {
		return getPortPos(edge.getSource());
	}

	public IntVar getTargetPos(final LEdge edge) {
		return getPortPos(edge.getTarget());
	}


	public LinearExpr getPosDiff(final LPort p1, final LPort p2) {
		return CpSolverWrapper.minusFast(getPortPos(p1), getPortPos(p2));
	}

	private IntVar getPortPos(final LPort port) {
		// Port variables are created lazily and cached, so every constraint that refers to the
		// same port shares one variable; this must only be called after the node top variables
		// exist.
		return portPositions.computeIfAbsent(port, p -> makePortPosVar(p));
	}

	private IntVar makePortPosVar(final LPort port) {
		final IntVar nodeTopPosVar = nodeTopPositions.get(port.getNode());
		// A port at relative y 0 shares the node's top variable, so no extra variable or equality
		// is created; any other port gets its own variable tied to the top by a fixed offset.
		if (port.getPosition().y == 0) {
			return nodeTopPosVar;
		}
		else {
			final IntVar portPosVar =
				solverWrapper.newIntVar(minNodePos, maxNodePos, getPortPosVarName(port));
			final LinearArgument portRelY = CpSolverWrapper.minusFast(portPosVar, nodeTopPosVar);
			solverWrapper.addEquality(portRelY, LinearExpr.constant((long) port.getPosition().y));
			return portPosVar;
		}
	}

	private static String getPortPosVarName(final LPort port) {
		return "pos(" + port.getNode() + ".p" + port.getIndex() + "_" + port.getSide() + ")";
	}





	public LGraph getGraph() {
		return graph;
	}

	public List<LNode> getNodesFromAllLayers() {
		return nodesFromAllLayers;
	}

	public LinearArgument getTopTopDistanceToLowerNeighbor(final LNode upperNode) {
		// The lower neighbour must exist; callers should pick nodes through
		// getNodesToKeepDistanceToLowerNeighbor.
		return CpSolverWrapper.minusFast(
			getNodeTopPos(upperNode.getLowerNeighbor()), getNodeTopPos(upperNode));
	}

	public IntVar getNodeTopPos(final LNode node) {
		return nodeTopPositions.get(node);
	}

	public long getMaxNodePos() {
		return maxNodePos;
	}

	public long getMinNodePos() {
		return minNodePos;
	}

	public List<LEdge> getHorizontalEdgesToTreat() {
		return getEdges(e -> isHorizontalEdgeToTreat(e));
	}

	public List<LEdge> getEdges(final Function<LEdge, Boolean> filterFunc) {
		return nodesFromAllLayers.stream()
			.flatMap(n -> n.getOutgoingEdgesAsList().stream())
			.filter(e -> filterFunc.apply(e)).collect(Collectors.toList());
	}

	private static boolean isHorizontalEdgeToTreat(final LEdge edge) {
		// Edges inside a wide node and doubled edges to long-edge dummies are left out.
		if (edge.isHorizontal() && !edge.isInnerWideNodeEdge() &&
			!edge.isDoubleEdgeToLongEdgeDummy()) {
			return true;
		}
		return false;
	}

	public List<LNode> getNodesToKeepDistanceToLowerNeighbor() {
		return nodesFromAllLayers.stream()
			.filter(node -> nodeShouldKeepDistanceToLowerNeighbor(node))
			.collect(Collectors.toList());
	}

	private static boolean nodeShouldKeepDistanceToLowerNeighbor(final LNode node) {
		final LNode lowerNeighbor = node.getLowerNeighbor();
		// Pairs where both nodes are non-first wide-node dummies are skipped, so that the spacing
		// between two wide nodes is not constrained once for every layer they span.
		if (lowerNeighbor != null &&
			(!node.isWideNode() || node.isFirstWideNodeDummy() ||
				!lowerNeighbor.isWideNode() || lowerNeighbor.isFirstWideNodeDummy())) {
			return true;
		}
		return false;
	}



}
