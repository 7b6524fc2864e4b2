/*
 * Wraps a layered edge and answers what the crossing objectives ask about it. It finds the real
 * endpoints beyond chains of long-edge dummies and tells whether the edge stays within one layer.
 * It also tells whether the edge is reversed or split and which feedback loops it belongs to.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.List;

public final class CEdge {
   private LEdge lEdge;

   public CEdge(LEdge lEdge) {
      this.lEdge = lEdge;
   }

   public LPort getTargetSkippingLongEdges() {
      return this.getPortSkippingLongEdges(this.lEdge, true);
   }

   public LPort getSourceSkippingLongEdges() {
      return this.getPortSkippingLongEdges(this.lEdge, false);
   }

   private LPort getPortSkippingLongEdges(LEdge edge, boolean forward) {
      LNode nextNode = edge.getNode(forward);
      // If the node reached is a long-edge dummy, the walk continues along that dummy's first edge
      // in the same direction, so the result is the port at the end of the chain; each dummy must
      // have such an edge.
      return nextNode.isLongEdge() ? this.getPortSkippingLongEdges(nextNode.getEdges(forward).get(0), forward) : edge.getPort(forward);
   }

   public boolean isWideNodeInnerEdge() {
      return this.getSource().isWideNodeInnerPort();
   }

   public int getLeftLayerIndex() {
      // Takes the smaller layer index, so a reversed edge gives the same value as a forward one.
      return Math.min(this.getSourceNode().getLayer().getIndex(), this.getTargetNode().getLayer().getIndex());
   }

   public boolean isInLayerEdge() {
      return this.lEdge.isInLayerEdge();
   }

   public PortSide getInLayerSide() {
      // The side is read from the source port only.
      return this.getSource().getSide();
   }

   public LPort getSource() {
      return this.lEdge.getSource();
   }

   public LPort getTarget() {
      return this.lEdge.getTarget();
   }

   public LNode getNode(boolean forward) {
      return forward ? this.getTargetNode() : this.getSourceNode();
   }

   public LNode getSourceNode() {
      return this.lEdge.getSourceNode();
   }

   public LNode getTargetNode() {
      return this.lEdge.getTargetNode();
   }

   public boolean targetSkippingLongEdgesIsNorthSouthPort() {
      return this.getTargetSkippingLongEdges().getNode().isNorthSouthDummy();
   }

   public LNode getSourceNodeRespectingReversing() {
      return this.isReversed() ? this.getTargetNode() : this.getSourceNode();
   }

   private boolean isReversed() {
      return this.lEdge.getProperty(InternalProperties.REVERSED);
   }

   public boolean isSplit() {
      // An edge counts as split when its real source port has more than one outgoing edge, for
      // example one port feeding three targets.
      if (this.getNumOfSplitEdges() > 1) {
         return true;
      }
	return false;
   }

   public int getNumOfSplitEdges() {
      // For a reversed edge the real start is at the target end, so the incoming edges of the real
      // target port are counted instead.
      if (this.isReversed()) {
         return this.getTargetSkippingLongEdges().getIncomingEdges().size();
      } else {
         return this.getSourceSkippingLongEdges().getOutgoingEdges().size();
      }
   }

   public boolean hasSameSourceAndTargetNodeAs(CEdge edge) {
      if (this.getSourceNode() == edge.getSourceNode() && this.getTargetNode() == edge.getTargetNode()) {
         return true;
      }
	return false;
   }

   public boolean hasCommonPortWith(CEdge edge) {
      // Any one of the four endpoint matches counts, including the source of one edge being the
      // target of the other.
      if (this.getSource() != edge.getSource() && this.getSource() != edge.getTarget() && this.getTarget() != edge.getSource() && this.getTarget() != edge.getTarget()) {
         return false;
      }
	return true;
   }

   public boolean isPartOfFeedbackLoop() {
      return !this.getFeedbackLoopIds().isEmpty();
   }

   public boolean isPartOfSameFeedbackLoopsAs(CEdge otherEdge) {
      List<Integer> feedbackLoopIdsOfOtherEdge = otherEdge.getFeedbackLoopIds();
      // One shared feedback loop id is enough; the edges need not share all of their ids.
      return this.getFeedbackLoopIds().stream().anyMatch(feedbackLoopIdsOfOtherEdge::contains);
   }

   private List<Integer> getFeedbackLoopIds() {
      return this.lEdge.getProperty(InternalProperties.FEEDBACK_LOOP_IDS);
   }

   @Override
   public String toString() {
      return this.lEdge.toString();
   }
}
