/*
 * Runs crossing minimization as a layout phase. It splits the layered graph into separate
 * components and orders each component's nodes with the solver-based minimizer. It then sorts the
 * components and moves their nodes back into the original graph in sorted order. The splitter and
 * both component lists are fields that one step fills and later steps read, so the steps in
 * process must run in their given order. Unless greedy switching is off, a last pass orders the
 * first and last layers separately.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order;

import com.pelnotra.MoRe_elk.alg.layered.LayeredPhases;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.IntermediateProcessorStrategy;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.options.GreedySwitchType;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.alg.layered.p3order.mes.MesCrossingMinimizerCaller;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.LayoutProcessorConfiguration;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.List;

public class SeparateComponentCrossingMinimizer implements ILayoutPhase<LayeredPhases, LGraph> {
   public static final String PRINT_PREFIX = SeparateComponentCrossingMinimizer.class.getSimpleName();
   private LGraphSplitter graphSplitter;
   private List<LGraph> unsortedComponents;
   private List<LGraph> sortedComponents;

   @Override
   public void process(LGraph graph, IElkProgressMonitor progressMonitor) throws InterruptedException {
      progressMonitor.begin("Minimize crossings component by component ", 1.0F);
      // The whole run is timed under a label naming the system path, and the graph's logging flag
      // decides whether the time is reported.
      MesUtilMethods.measureRuntime(() -> {
         this.process(graph);
      }, PRINT_PREFIX + " on system \"" + graph.getFullSimulinkPath() + "\"", graph.loggingEnabled());
      progressMonitor.done();
   }

   private void process(LGraph graph) throws InterruptedException {
      this.splitIntoComponents(graph);
      this.orderComponents(graph);
      this.sortComponents();
      this.updateOrderOfWholeGraph();
      this.changeOrderOfPortBlocksToReduceUnwantedCrossings(graph);
   }

   private void splitIntoComponents(LGraph graph) {
      // The splitter is kept in a field because the same instance later moves each component's
      // nodes back.
      this.graphSplitter = new LGraphSplitter(graph);
      this.unsortedComponents = this.graphSplitter.split();
   }

   private void orderComponents(LGraph graph) throws InterruptedException {
      for (LGraph comp : this.unsortedComponents) {
         this.order(comp);
      }

      // In the new/old training mode the phase stops here with an exception after every component
      // was ordered, so sorting, write-back and the port-block pass are skipped.
      if (graph.getProperty(InternalProperties.MES_P3_NEW_OLD_TRAINING_MODE)) {
         throw new InterruptedException("Stop after collecting necessary info for new/old P3 training mode");
      }
   }

   private void order(LGraph component) throws InterruptedException {
      // Only the construction of the caller is used; no reference to it is kept.
      new MesCrossingMinimizerCaller(component);
   }

   private void sortComponents() {
      this.sortedComponents = (new SeparateComponentSorter(this.unsortedComponents)).sort();
   }

   private void updateOrderOfWholeGraph() {
      // Components are moved back in the sorted order, not in the order the split produced.
      this.sortedComponents.forEach((c) -> {
         this.graphSplitter.moveNodesBackToOriginalGraph(c);
      });
   }

   private void changeOrderOfPortBlocksToReduceUnwantedCrossings(LGraph graph) {
      // Only a greedy switch type of OFF skips this pass; a fresh minimizer built with a null
      // argument is used just to order the first and last layers.
      if (graph.getProperty(LayeredOptions.CROSSING_MINIMIZATION_GREEDY_SWITCH_TYPE) != GreedySwitchType.OFF) {
         (new LayerSweepCrossingMinimizer(null)).orderFirstAndLastSeparateLayer(graph);
      }

   }

   @Override
   public LayoutProcessorConfiguration<LayeredPhases, LGraph> getLayoutProcessorConfiguration(LGraph graph) {
      // Starts from the static base configuration, then adds the feedback loop processor before
      // cycle breaking and the port list sorter before node ordering.
      LayoutProcessorConfiguration<LayeredPhases, LGraph> configuration = LayoutProcessorConfiguration.createFrom(INTERMEDIATE_PROCESSING_CONFIGURATION);
      configuration.addBefore(LayeredPhases.P1_CYCLE_BREAKING, IntermediateProcessorStrategy.FEEDBACK_LOOP_PROCESSOR);
      configuration.addBefore(LayeredPhases.P3_NODE_ORDERING, IntermediateProcessorStrategy.PORT_LIST_SORTER);
      return configuration;
   }

   /**
    * Base processors: long edges are split into dummies before node ordering, in-layer constraints
    * are handled before node placement, and long edges are joined again after edge routing.
    */
   private static final LayoutProcessorConfiguration<LayeredPhases, LGraph> INTERMEDIATE_PROCESSING_CONFIGURATION = LayoutProcessorConfiguration.<LayeredPhases, LGraph>create().addBefore(LayeredPhases.P3_NODE_ORDERING, IntermediateProcessorStrategy.LONG_EDGE_SPLITTER).addBefore(LayeredPhases.P4_NODE_PLACEMENT, IntermediateProcessorStrategy.IN_LAYER_CONSTRAINT_PROCESSOR).after(LayeredPhases.P5_EDGE_ROUTING).add(IntermediateProcessorStrategy.LONG_EDGE_JOINER);
}
