/*
 * Minimizes crossings by splitting the layered graph into components with no edges between them
 * and ordering each component on its own through the MES crossing minimizer caller. The components
 * are then sorted, and their nodes are written back into the whole graph's layers, so the
 * component order decides the node order there. Split, order, sort and write-back run in that
 * sequence because each step reads the field filled by the one before. A final optional pass
 * reorders the first and last separate layers.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order;

import com.pelnotra.MoRe_elk.alg.layered.LayeredPhases;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.IntermediateProcessorStrategy;
import com.pelnotra.MoRe_elk.alg.layered.options.GreedySwitchType;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.alg.layered.p3order.mes.MesCrossingMinimizerCaller;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.LayoutProcessorConfiguration;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.List;

/**
 * Will split the graph into components that are not connected to each other and minimize crossings
 * separately for each component.
 * After each component is ordered the components will be sorted by which horizontal order they get
 * and finally order of layers of whole graph will be update with all components.
 */
public class SeparateComponentCrossingMinimizer implements ILayoutPhase<LayeredPhases, LGraph> {

	/**
	 * Filled by the splitter in process and read by the sorter.
	 */
	private List<LGraph> unsortedComponents;
	/**
	 * Set by sortComponents; updateOrderOfWholeGraph iterates it, so sorting must come first.
	 */
	private List<LGraph> sortedComponents;
	
	@Override
	public void process(LGraph graph, IElkProgressMonitor progressMonitor) {
		progressMonitor.begin("Minimize crossings component by component ", 1);
		
		unsortedComponents = LGraphSplitter.split(graph);
		// Each component is handed to the caller together with the whole graph, not just the
		// component.
		unsortedComponents.forEach(component -> order(component, graph, progressMonitor));
		sortComponents();
		updateOrderOfWholeGraph(graph);
		
		changeOrderOfPortBlocksToReduceUnwantedCrossings(graph);
		progressMonitor.done();
	}

	private void order(LGraph component, LGraph layeredGraph, IElkProgressMonitor progressMonitor) {
		new MesCrossingMinimizerCaller(
				component,
				layeredGraph);
	}
	
	/**
	 * Sorts the components by their horizontal order.
	 */
	private void sortComponents() {
		sortedComponents = new SeparateComponentSorter(unsortedComponents).sort();
	}
	
	private void updateOrderOfWholeGraph(LGraph graph) {
		// Layers are emptied first so that afterwards they hold only the nodes passed back from
		// the components, in sorted component order.
		for(Layer layer : graph.getLayers()) {
			layer.getNodes().clear();
		}
		
		for(LGraph component : sortedComponents) {
			for(Layer layerOfComponent : component.getLayers()) {
				List<LNode> nodesToSet = layerOfComponent.getNodes();
				LGraphSplitter.setGraphOfNodes(nodesToSet, graph, false);
			}
		}
	}
	
	private void changeOrderOfPortBlocksToReduceUnwantedCrossings(LGraph graph) {
		// Skipped when the greedy switch type is OFF; any other value runs the separate layer
		// ordering on the whole graph.
		if (graph.getProperty(LayeredOptions.CROSSING_MINIMIZATION_GREEDY_SWITCH_TYPE) != GreedySwitchType.OFF) {
			LayerSweepCrossingMinimizer minimizer = new LayerSweepCrossingMinimizer(null);
			
			minimizer.orderFirstAndLastSeparateLayer(graph);
		}
	}

	@Override
	public LayoutProcessorConfiguration<LayeredPhases, LGraph> getLayoutProcessorConfiguration(LGraph graph) {
		// Starts from the static configuration and adds the port list sorter before node ordering,
		// next to the long edge splitter already there.
		LayoutProcessorConfiguration<LayeredPhases, LGraph> configuration =
				LayoutProcessorConfiguration.createFrom(INTERMEDIATE_PROCESSING_CONFIGURATION);
		configuration.addBefore(LayeredPhases.P3_NODE_ORDERING, IntermediateProcessorStrategy.PORT_LIST_SORTER);
		return configuration;
	};
	
	/**
	 * Intermediate processors needed by this phase.
	 */
	private static final LayoutProcessorConfiguration<LayeredPhases, LGraph>
	INTERMEDIATE_PROCESSING_CONFIGURATION = LayoutProcessorConfiguration.create()
			.addBefore(LayeredPhases.P3_NODE_ORDERING, IntermediateProcessorStrategy.LONG_EDGE_SPLITTER)
			.addBefore(LayeredPhases.P4_NODE_PLACEMENT, IntermediateProcessorStrategy.IN_LAYER_CONSTRAINT_PROCESSOR)
			.after(LayeredPhases.P5_EDGE_ROUTING).add(IntermediateProcessorStrategy.LONG_EDGE_JOINER);
}
