/*
 * Builds a CP-SAT model of the node order in every layer. For each pair of distinct proxy nodes in
 * a layer, one boolean says which node is below the other. Nodes in one neighbor group share a
 * proxy and have a fixed order inside the group. Clauses over every triple make the pairwise
 * choices a consistent order. Objectives are collected, added with their coefficients and
 * minimized. The solution is then written back into the layers' node lists. Callers construct the
 * problem, add objectives, call findBestOrder, which may throw if the problem would take too long,
 * and finally call transferOrderOnNodeIndices.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;
import com.google.ortools.sat.BoolVar;
import com.google.ortools.sat.LinearArgument;
import com.google.ortools.sat.Literal;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class BinaryOrderProblem {
   /**
    * Caps the number of triples counted over all layers. A layer of n proxies adds n(n-1)(n-2)/6
    * triples; for example, 100 proxies add 161,700.
    */
   private static final int MAX_TRANSITIVITIES_ALLOWED_DUE_TO_MATLAB_HEAP_RESTRICTION = 2300000;
   private static final int NUM_SOLVER_SEARCH_WORKERS = 8;
   private static final int NUM_NODES_BELOW_WHICH_TO_USE_ONE_SOLVER_SEARCH_WORKER = 20;
   private LGraph graph;
   private GroupsOfNodeNeighbors groupsOfNodeNeighbors;
   private CpSolverWrapper solverWrapper = new CpSolverWrapper();
   /**
    * Keyed by ordered proxy pairs. Each pair is stored together with its swapped pair, which maps
    * to the negated literal, so a lookup works in either order.
    */
   private Map<Pair<LNode, LNode>, Literal> isBelow = new HashMap<>();
   private long numTransitivitiesEnsured = 0L;
   private List<IObjective> objectives = Lists.newArrayList();

   public BinaryOrderProblem(LGraph graph) {
      this.graph = graph;
      // Built before any variables because the proxies decide which pairs get a variable.
      this.groupsOfNodeNeighbors = new GroupsOfNodeNeighbors(graph);
      this.createIsBelowVars();
      this.ensureTransitivity();
   }

   public CpSolverWrapper getSolverWrapper() {
      return this.solverWrapper;
   }

   private void createIsBelowVars() {
      this.graph.getLayers().forEach(this::createIsBelowVars);
   }

   private void createIsBelowVars(Layer layer) {
      List<LNode> proxies = this.getNodeProxies(layer);
      MesUtilMethods.getUniquePairsAsStream(proxies).forEach(this::addIsBelowVars);
   }

   private List<LNode> getNodeProxies(Layer layer) {
      // Nodes of one group map to the same proxy, so distinct() leaves one entry per group; a
      // layer of five nodes with two in one group gives four proxies.
      return layer.getNodes().stream().map((n) -> {
         return this.groupsOfNodeNeighbors.getProxy(n);
      }).distinct().collect(Collectors.toList());
   }

   private void addIsBelowVars(Pair<LNode, LNode> pair) {
      // One boolean is made per unordered pair; the reverse order reuses its negation instead of a
      // second variable.
      BoolVar var = this.solverWrapper.newBoolVar("isBelow(" + pair.getFirst().toString() + "," + pair.getSecond().toString() + ")");
      this.isBelow.put(pair, var);
      this.isBelow.put(pair.swapped(), this.not(var));
   }

   private Literal not(Literal l) {
      return this.solverWrapper.not(l);
   }

   private void ensureTransitivity() {
      this.graph.getLayers().stream().forEach(this::ensureTransitivity);
   }

   private void ensureTransitivity(Layer layer) {
      List<LNode> proxies = this.getNodeProxies(layer);
      int numNodes = proxies.size();

      for(int i = 0; i < numNodes; ++i) {
         for(int j = i + 1; j < numNodes; ++j) {
            // Triples are taken only with i < j < k in list order; the negated swapped entries
            // cover the other orderings.
            for(int k = j + 1; k < numNodes; ++k) {
               this.checkIfTooManyTransitivities();
               this.ensureTransitivity(proxies.get(i), proxies.get(j), proxies.get(k));
            }
         }
      }

   }

   private void checkIfTooManyTransitivities() {
      // The counter is shared across layers and never reset, so the cap applies to the whole
      // graph.
      if (this.numTransitivitiesEnsured++ > MAX_TRANSITIVITIES_ALLOWED_DUE_TO_MATLAB_HEAP_RESTRICTION) {
         throw new OrderProblemWouldCauseHeapOverflowException();
      }
   }

   /**
    * The two clauses read: if i is below j and j below k, then i is below k; if i is above j and j
    * above k, then i is above k. Of the six orders of three nodes, these forbid just the two
    * cycles, such as i below j, j below k, k below i.
    */
   private void ensureTransitivity(LNode i, LNode j, LNode k) {
      Literal bIJ = this.isBelow(i, j);
      Literal bIK = this.isBelow(i, k);
      Literal bJK = this.isBelow(j, k);
      this.solverWrapper.addOr(new Literal[]{this.not(bIJ), this.not(bJK), bIK});
      this.solverWrapper.addOr(new Literal[]{bIJ, bJK, this.not(bIK)});
   }

   public void setFirstNodeAboveSecondNode(LNode upperNode, LNode lowerNode) {
      Literal lowerBelowUpperNode = this.isBelow(lowerNode, upperNode);
      // Forcing the literal to 1 puts lowerNode below upperNode in every solution.
      this.solverWrapper.addEquality(lowerBelowUpperNode, 1L);
   }

   public Literal isBelow(LNode nodeA, LNode nodeB) {
      assert nodeA.getLayer().equals(nodeB.getLayer());

      // Nodes in one group have a fixed relative order, which is returned as a constant literal
      // instead of a variable.
      if (this.groupsOfNodeNeighbors.areInSameGroup(nodeA, nodeB)) {
         return this.groupsOfNodeNeighbors.isBelowInGroup(nodeA, nodeB) ? this.solverWrapper.getTrue() : this.solverWrapper.getFalse();
      } else {
         LNode proxyA = this.groupsOfNodeNeighbors.getProxy(nodeA);
         LNode proxyB = this.groupsOfNodeNeighbors.getProxy(nodeB);
         Literal lit = this.isBelow.get(new Pair<>(proxyA, proxyB));

         assert lit != null;

         return lit;
      }
   }

   public Literal isAbove(LPort a, LPort b) {
      return this.isBelow(b, a);
   }

   public Literal isBelow(LPort a, LPort b) {
      // Ports on the same node keep their fixed port order; otherwise the order of their nodes
      // decides.
      if (a.getNode() == b.getNode()) {
         return a.isBelow(b) ? this.solverWrapper.getTrue() : this.solverWrapper.getFalse();
      } else {
         return this.isBelow(a.getNode(), b.getNode());
      }
   }

   public void addObjectives(List<IObjective> objectivesToAdd) {
      objectivesToAdd.forEach((objective) -> {
         this.addObjective(objective);
      });
   }

   public void addObjective(IObjective objective) {
      this.objectives.add(objective);
   }

   public void findBestOrder() throws InterruptedException {
      // The runtime check runs before any objective is added, so a failed estimate throws without
      // touching the model's objective.
      this.checkIfWouldTakeTooLong();
      this.addObjectivesToSolver();
      this.setSolverParameters();
      MesUtilMethods.measureRuntime(() -> {
         this.solverWrapper.minimize();
      }, this.getPrintPrefix() + " solver on system \"" + this.graph.getFullSimulinkPath() + "\"", this.graph.loggingEnabled());
   }

   private void checkIfWouldTakeTooLong() {
      if (this.wouldTakeTooLong()) {
         throw new OrderProblemWouldTakeTooLongException();
      }
   }

   private boolean wouldTakeTooLong() {
      return (new RuntimeEstimator(this.solverWrapper, this.graph)).wouldTakeTooLong();
   }

   private void addObjectivesToSolver() {
      for (IObjective objective : this.objectives) {
         LinearArgument expression = objective.getExpression();
         // A null expression marks an objective that needs no term, so nothing is added for it.
         if (expression != null) {
            this.solverWrapper.addObjective(expression, objective.getCoeff());
         }
      }

   }

   private void setSolverParameters() {
      // Fewer than 20 true nodes use a single search worker, others 8.
      boolean useOneWorker = this.graph.getNumTrueNodes() < NUM_NODES_BELOW_WHICH_TO_USE_ONE_SOLVER_SEARCH_WORKER;
      this.solverWrapper.getParameters().setNumSearchWorkers(useOneWorker ? 1 : NUM_SOLVER_SEARCH_WORKERS);
   }

   private String getPrintPrefix() {
      return MesCrossingMinimizer.PRINT_PREFIX + " - " + this.getClass().getSimpleName();
   }

   public void transferOrderOnNodeIndices() {
      this.graph.getLayers().forEach((l) -> {
         this.transferOrderOnNodeIndices(l);
      });
   }

   public void transferOrderOnNodeIndices(Layer layer) {
      // The whole map is built before any write, so reordering the list cannot disturb the counts.
      // For example, with A above B above C, A gets 0, B gets 1 and C gets 2.
      Map<LNode, Integer> newIndices = layer.getNodes().stream().collect(Collectors.toMap((n) -> {
         return n;
      }, (n) -> {
         return this.getNumNodesAboveInLayer(n);
      }));
      newIndices.keySet().forEach((n) -> {
         // Relies on the indices forming a permutation of 0..n-1; a repeated index would overwrite
         // one slot and leave another slot with its old node.
         layer.getNodes().set(newIndices.get(n), n);
      });
   }

   private int getNumNodesAboveInLayer(LNode node) {
      // Counts the other nodes that the solution puts above this node, which gives the node's new
      // index from the top.
      return (int)node.getNodesInLayer().stream().filter((n) -> {
         return n != node;
      }).filter((n) -> {
         return this.solverWrapper.getBooleanValue(this.isBelow(node, n));
      }).count();
   }
}
