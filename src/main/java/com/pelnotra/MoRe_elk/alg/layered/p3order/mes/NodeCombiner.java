/*
 * Passes the node pairs found by NodeCombinerDetector to NodeCombinerCore to be merged; decombine
 * splits them again, optionally restoring each layer's node order.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;

/**
 * Combines nodes and is able to decombine.
 */
public class NodeCombiner {
  
  private NodeCombinerDetector detector;
  private NodeCombinerCore core;
  
  public NodeCombiner(LGraph graph) {
    detector = new NodeCombinerDetector(graph);
    core = new NodeCombinerCore(graph);
  }
  
  public void combine() {
    core.combine(detector.detect());
  }
  
  public void decombine(boolean restoreOriginalNodeOrder) {
    core.decombine(restoreOriginalNodeOrder);
  }

}
