/*
 * Folds a node's labels into the node's own size so the node's body covers them, and can later
 * shrink the node back. mergeLabelsWithNode builds a bounding rectangle in the shared border field
 * from the node, its unplaced node labels and the near-end labels of edges at its east and west
 * ports, removing each merged label. It then records how far that rectangle reaches past the node
 * on each side as the node's label margin, grows the node to the rectangle and shifts the ports to
 * match. resetNodeSizeAndPortPositionsIfLabelsIncluded works only from those margins, so it undoes
 * a merge only while the margins still hold the merge's values.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LLabel;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.core.math.ElkRectangle;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.options.EdgeLabelPlacement;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.List;

public class LabelMerger {

  private LNode node;
  private ElkRectangle border;

  public LabelMerger(final LNode node) {
    this.node = node;
  }

  public void mergeLabelsWithNode() {
    mergeNodeLabels();
    mergeEdgeLabels();
    updateNode();
  }

  public void resetNodeSizeAndPortPositionsIfLabelsIncluded() {
    if (includesMergedLabel()) {
      resetNodeSize();
      resetPortPositions();
    }
  }

  private void mergeNodeLabels() {
    // border starts as the node's own box in node-relative coordinates, so a label reaching left
    // of or above the node makes border.x or border.y negative.
    border = new ElkRectangle(0, 0, node.getSize().x, node.getSize().y);
    // Iterates over a copy because mergeNodeLabel removes each label from the node's live label
    // list; removing while iterating that list would fail.
    List<LLabel> labelsToMerge = Lists.newArrayList(node.getLabels());
    for (LLabel label : labelsToMerge) {
      // Labels are merged only when no placement option is set on the label or on the node; labels
      // with an explicit placement stay on the node.
      if (!label.hasProperty(CoreOptions.NODE_LABELS_PLACEMENT) && !node.hasProperty(CoreOptions.NODE_LABELS_PLACEMENT)) {
        mergeNodeLabel(label);
      }
    }
  }

  private void mergeNodeLabel(final LLabel label) {
    node.getLabels().remove(label);
    ElkRectangle labelBorder = new ElkRectangle(label.getPosition().x, label.getPosition().y, label.getSize().x,
        label.getSize().y);
    border.union(labelBorder);
  }

  private void mergeEdgeLabels() {
    mergeEastEdgeLabels();
    mergeWestEdgeLabels();
  }

  private void mergeEastEdgeLabels() {
    mergeEdgeLabelsAtSide(PortSide.EAST);
  }

  private void mergeWestEdgeLabels() {
    mergeEdgeLabelsAtSide(PortSide.WEST);
  }

  private void mergeEdgeLabelsAtSide(final PortSide portSide) {
    for (LPort port : node.getPorts(portSide)) {
      for (LEdge edge : port.getOutgoingEdges()) {
        mergeEdgeLabel(edge, EdgeLabelPlacement.TAIL, portSide);
      }
      for (LEdge edge : port.getIncomingEdges()) {
        mergeEdgeLabel(edge, EdgeLabelPlacement.HEAD, portSide);
      }
    }
  }

  /**
   * Tail labels of outgoing edges and head labels of incoming edges are the labels at this node's
   * end of the edge. Matches are collected and removed after the loop because removing during
   * iteration would break it.
   */
  private void mergeEdgeLabel(final LEdge edge, final EdgeLabelPlacement placement, final PortSide portSide) {
    List<LLabel> labelsToRemove = Lists.newArrayList();
    for (LLabel label : edge.getLabels()) {
      if (label.getProperty(CoreOptions.EDGE_LABELS_PLACEMENT).equals(placement)) {
        mergeEdgeLabel(label, portSide);
        labelsToRemove.add(label);

        // Mark the source port as having had a label removed by the label merger
        edge.getSource().setLabelWasRemovedByLabelMerger(true);
      }
    }
    edge.getLabels().removeAll(labelsToRemove);
  }

  private void mergeEdgeLabel(final LLabel label, final PortSide portSide) {
    ElkRectangle labelBorder = getEdgeLabelBorder(label, portSide);
    border.union(labelBorder);
  }

  /**
   * Example: a label 30 wide at a west port of a 100x50 node gives (-30, 50, 30, 0). With zero
   * height on the node's bottom edge, the union widens border by 30 without adding height below
   * the node.
   */
  private ElkRectangle getEdgeLabelBorder(final LLabel label, final PortSide portSide) {
    double y = node.getSize().y;
    double x;
    if (portSide == PortSide.WEST) {
      x = -label.getSize().x;
    } else {
      x = node.getSize().x;
    }
    return new ElkRectangle(x, y, label.getSize().x, 0);
  }
 
  private void updateNode() {
    setLabelMarginForEachDirection();
    adjustNodeSize();
    setPortPositions(false);
  }

  /**
   * Must run before adjustNodeSize because right and bottom subtract the original size. Continuing
   * the example, border x = -30 and width 130 give left = 30 and right = 0.
   */
  private void setLabelMarginForEachDirection() {
    node.getLabelMargin().left = Math.abs(border.x);
    node.getLabelMargin().right = border.width - node.getSize().x - node.getLabelMargin().left;

    node.getLabelMargin().top = Math.abs(border.y);
    node.getLabelMargin().bottom = border.height - node.getSize().y - node.getLabelMargin().top;
  }

  private void adjustNodeSize() {
    node.getSize().x = border.width;
    node.getSize().y = border.height;
  }

  /**
   * reset false adds the margins and reset true subtracts the same amounts, so a reset undoes a
   * merge. West ports keep their x and north ports keep their y. East and south ports move by the
   * full added width or height, and other ports shift by left or top. Example: left 30 moves an
   * east port from x = 100 to 130.
   */
  private void setPortPositions(final boolean reset) {
    for (LPort port : node.getPorts()) {
      port.getPosition().x = getNewXPosition(port, reset);
      port.getPosition().y = getNewYPosition(port, reset);
    }
  }

  private double getNewXPosition(final LPort port, final boolean reset) {
    switch (port.getSide()) {
    case EAST:
      return reset ? port.getPosition().x - node.getLabelMargin().left - node.getLabelMargin().right
          : port.getPosition().x + node.getLabelMargin().left + node.getLabelMargin().right;
    case WEST:
      return port.getPosition().x;
    default:
      return reset ? port.getPosition().x - node.getLabelMargin().left
          : port.getPosition().x + node.getLabelMargin().left;
    }
  }

  private double getNewYPosition(final LPort port, final boolean reset) {
    switch (port.getSide()) {
    case NORTH:
      return port.getPosition().y;
    case SOUTH:
      return reset ? port.getPosition().y - node.getLabelMargin().top - node.getLabelMargin().bottom
          : port.getPosition().y + node.getLabelMargin().top + node.getLabelMargin().bottom;
    default:
      return reset ? port.getPosition().y - node.getLabelMargin().top : port.getPosition().y + node.getLabelMargin().top;
    }
  }

  /**
   * Any positive margin means a merge grew the node.
   */
  private boolean includesMergedLabel() {
    return node.getLabelMargin().left > 0 || node.getLabelMargin().right > 0 || node.getLabelMargin().top > 0
        || node.getLabelMargin().bottom > 0;
  }

  /**
   * Moves the position by left and top so the shrunken body keeps its absolute place, then removes
   * both margins from each dimension.
   */
  private void resetNodeSize() {
    node.getPosition().x = node.getPosition().x + node.getLabelMargin().left;
    node.getSize().x = node.getSize().x - node.getLabelMargin().right - node.getLabelMargin().left;
    node.getPosition().y = node.getPosition().y + node.getLabelMargin().top;
    node.getSize().y = node.getSize().y - node.getLabelMargin().bottom - node.getLabelMargin().top;
  }

  private void resetPortPositions() {
    setPortPositions(true);
  }

}
