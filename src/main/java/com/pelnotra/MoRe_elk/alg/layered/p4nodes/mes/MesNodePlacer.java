/*
 * Layout phase that places nodes in one of two ways. Graphs with at least 1100 nodes across all
 * layers are handed to BKNodePlacer, after the graph origin is flagged with OLD_P4_USED. Smaller
 * graphs run two solver problems in sequence, MinimizeBendsProblem and then
 * FinalPositioningProblem. Each runs through its own ProblemWrapper, and the whole run is timed by
 * MesUtilMethods.measureRuntime. The public process stores the graph and monitor in fields before
 * dispatching, and the private methods depend on that.
 */
package com.pelnotra.MoRe_elk.alg.layered.p4nodes.mes;

import com.pelnotra.MoRe_elk.alg.layered.LayeredPhases;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.p4nodes.bk.BKNodePlacer;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.LayoutProcessorConfiguration;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;
import com.pelnotra.MoRe_elk.graph.ElkNode;

/**
 * Node placer based on solver optimization problems; falls back to the BK node placer for large graphs.
 */
public final class MesNodePlacer implements ILayoutPhase<LayeredPhases, LGraph> {

  public final static String PRINT_PREFIX = MesNodePlacer.class.getSimpleName();

  private final static int NUM_NODES_FROM_WHICH_TO_USE_OLD_P4 = 1_100;

  private LGraph graph;
  
  private IElkProgressMonitor progressMonitor;

  @Override
  public LayoutProcessorConfiguration<LayeredPhases, LGraph> getLayoutProcessorConfiguration(
      LGraph lGraph ) {
    // This phase requests no extra intermediate processors.
    return LayoutProcessorConfiguration.create();
  }

  @Override
  public void process( LGraph lGraph, IElkProgressMonitor monitor ) throws InterruptedException {
    monitor.begin( "MES MoRe node placement", 1 );
    this.graph = lGraph;
    this.progressMonitor = monitor;
    process();
    monitor.done();
  }

  /*************************************************************************************/
  
  private void process() throws InterruptedException {
    if ( useOldVariant( graph ) ) {
      oldP4();
    } else {
      newP4();
    }
  }

  public static boolean useOldVariant( LGraph lGraph ) {
    // Node counts are summed over all layers. Example: three layers of 400 nodes give 1200, which
    // is at least 1100, so the BK placer is used.
    double numNodes = lGraph.getLayers().stream()
        .mapToDouble( l -> l.getNodes().size() ).sum();
    if ( numNodes >= NUM_NODES_FROM_WHICH_TO_USE_OLD_P4 ) {
      return true;
    } else {
      return false;
    }
  }

  /*************************************************************************************/
  
  // Old P4

  private void oldP4() {
    markOldP4UsageForTests();
    if ( graph.loggingEnabled() ) {
      System.out.println(
          PRINT_PREFIX + " - Using old P4 because subsystem has too many elements" );
    }
    new BKNodePlacer().process( graph, progressMonitor );
  }
  
  private void markOldP4UsageForTests() {
    // The graph's ORIGIN must be an ElkNode, or the cast fails.
    ElkNode origin = (ElkNode) graph.getProperty( InternalProperties.ORIGIN );
    origin.setProperty( InternalProperties.OLD_P4_USED, true );
  }

  /*************************************************************************************/
  
  // New P4

  private void newP4() throws InterruptedException {
    MesUtilMethods.measureRuntime( () -> placeNodes(), PRINT_PREFIX, graph.loggingEnabled() );
  }
  
  private void placeNodes() throws InterruptedException {
    // FinalPositioningProblem reads current anchor positions for several rules, so this order
    // determines which layout those reads see.
    placeNodes( new MinimizeBendsProblem() );
    placeNodes( new FinalPositioningProblem() );
  }
  
  private void placeNodes( IProblem problem ) throws InterruptedException {
    new ProblemWrapper( problem, graph ).placeNodes();
  }

  /*************************************************************************************/

}
