/*
 * Bundles node and edge combining for one graph. simplify combines nodes before edges, and
 * unsimplify undoes the edges first, then the nodes, and then runs GraphSimplifierCheck.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;

public class GraphSimplifier {
  
  private NodeCombiner nodeCombiner;
  private EdgeCombiner edgeCombiner;
  private GraphSimplifierCheck check;
  
  public GraphSimplifier(LGraph graph) {
    // NodeCombinerCore saves the graph's state in its constructor, so this object must be built
    // before the graph is changed.
    nodeCombiner = new NodeCombiner(graph);
    edgeCombiner = new EdgeCombiner(graph);
    check = new GraphSimplifierCheck(graph);
  }
  
  public void simplify() {
    nodeCombiner.combine();
    edgeCombiner.combine();
  }
  
  public void unsimplify(boolean restoreOriginalNodeOrder) {
    edgeCombiner.decombine();
    nodeCombiner.decombine(restoreOriginalNodeOrder);
    check.assertGraphIsOk(restoreOriginalNodeOrder);
  }

}
