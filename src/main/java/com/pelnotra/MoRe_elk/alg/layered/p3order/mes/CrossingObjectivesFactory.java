/*
 * Chooses the crossing objectives for one pair of edges by their kind. Edges that start at the
 * same real port get none. Otherwise a pair gets an in-layer, a mixed or a between-layers
 * objective, and pairs that include a split edge go to a separate split factory.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;

import java.util.List;

public class CrossingObjectivesFactory {
   private BinaryOrderProblem orderProblem;
   private InterLayerSplitCrossingObjectivesFactory interLayerSplitCrossingObjectivesFactory;

   public CrossingObjectivesFactory(BinaryOrderProblem orderProblem) {
      this.orderProblem = orderProblem;
      this.interLayerSplitCrossingObjectivesFactory = new InterLayerSplitCrossingObjectivesFactory(orderProblem);
   }

   public List<IObjective> createObjectives(CEdge edgeA, CEdge edgeB) {
      // Edges from one real source port share their start and get no crossing term.
      if (edgeA.getSourceSkippingLongEdges() == edgeB.getSourceSkippingLongEdges()) {
         return Lists.newArrayList();
      } else if (edgeA.isInLayerEdge() && edgeB.isInLayerEdge()) {
         return this.getInLayerCrossingObjectives(edgeA, edgeB);
      } else if (!edgeA.isInLayerEdge() && !edgeB.isInLayerEdge()) {
         // One split edge is enough to send the pair to the split factory; otherwise a single
         // objective for any crossing, not only downward ones, is made.
         return !edgeA.isSplit() && !edgeB.isSplit() ? this.getInterLayerNonSplitCrossingObjectives(edgeA, edgeB) : this.getInterLayerSplitCrossingObjectives(edgeA, edgeB);
      } else {
         // Reached when exactly one of the two edges is in-layer.
         return this.getMixedCrossingObjectives(edgeA, edgeB);
      }
   }

   private List<IObjective> getInLayerCrossingObjectives(CEdge edgeA, CEdge edgeB) {
      return Lists.newArrayList(new IObjective[]{new InLayerCrossing(edgeA, edgeB, this.orderProblem)});
   }

   private List<IObjective> getMixedCrossingObjectives(CEdge edgeA, CEdge edgeB) {
      return Lists.newArrayList(new IObjective[]{new MixedCrossing(edgeA, edgeB, this.orderProblem)});
   }

   private List<IObjective> getInterLayerSplitCrossingObjectives(CEdge edgeA, CEdge edgeB) {
      return this.interLayerSplitCrossingObjectivesFactory.createObjectives(edgeA, edgeB);
   }

   private List<IObjective> getInterLayerNonSplitCrossingObjectives(CEdge edgeA, CEdge edgeB) {
      return Lists.newArrayList(new IObjective[]{new InterLayerCrossing(edgeA, edgeB, this.orderProblem, false)});
   }
}
