/*
 * Builds a rectangle for a node whose y and height are the node's own, but whose horizontal extent
 * is widened to take in the x positions of the node's ports. Port x values are treated as relative
 * to the node, so each is shifted by the node's x before it is compared.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.core.math.ElkRectangle;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.List;

public class NodeWithLabelsRectangle extends ElkRectangle {

  private ElkNode node;

  public NodeWithLabelsRectangle(ElkNode node) {

    // The width is the right boundary minus the left boundary. For example, a node at x=10 with
    // width 20 and one port at relative x=-5 gives left 5, right 30 and width 25.
    super(getLeftBoundaryOfNodeIncludingPorts(node), node.getY(),
        getRightBoundaryOfNodeIncludingPorts(node) - getLeftBoundaryOfNodeIncludingPorts(node), node.getHeight());
    this.node = node;
  }

  public ElkNode getNode() {
    return this.node;
  }

  private static double getLeftBoundaryOfNodeIncludingPorts(ElkNode node) {

    double leftPosOfNode = node.getX();
    double leftPosOfNodeWithPorts = leftPosOfNode;

    List<ElkPort> ports = node.getPorts();
    for (ElkPort port : ports) {
      // A port with a negative relative x pushes the left edge past the node's own x.
      leftPosOfNodeWithPorts = Math.min(leftPosOfNodeWithPorts, port.getX() + leftPosOfNode);
    }
    return leftPosOfNodeWithPorts;
  }

  private static double getRightBoundaryOfNodeIncludingPorts(ElkNode node) {

    double rightPos = node.getX() + node.getWidth();
    List<ElkPort> ports = node.getPorts();
    for (ElkPort port : ports) {
      // Only the port's x is compared, not its width, so a port reaches past the node's right edge
      // only when its own x does.
      rightPos = Math.max(rightPos, port.getX() + node.getX());
    }
    return rightPos;
  }
}
