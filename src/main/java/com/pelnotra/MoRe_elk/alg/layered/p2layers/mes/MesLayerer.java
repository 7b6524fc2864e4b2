/*
 * Assigns every layerless node of a graph to a layer. MesLayererCore returns one layer number per
 * node in list order; the phase then adds enough layers to the graph and attaches each node to its
 * layer. process runs this under the progress monitor and times it. The phase also requests a
 * back-edge reversal processor after layering and an edge restorer after edge routing.
 */
package com.pelnotra.MoRe_elk.alg.layered.p2layers.mes;

import com.pelnotra.MoRe_elk.alg.layered.LayeredPhases;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.IntermediateProcessorStrategy;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.LayoutProcessorConfiguration;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.List;
import java.util.stream.IntStream;

public final class MesLayerer implements ILayoutPhase<LayeredPhases, LGraph> {
	public static final String PRINT_PREFIX = MesLayerer.class.getSimpleName();

	private List<LNode> layerlessNodes;

	/**
	 * The same configuration is returned for every graph.
	 */
	@SuppressWarnings("unchecked")
	private static final LayoutProcessorConfiguration<LayeredPhases, LGraph> BASELINE_PROCESSING_CONFIGURATION = 
		LayoutProcessorConfiguration.<LayeredPhases, LGraph>create()
			.addAfter(LayeredPhases.P2_LAYERING, IntermediateProcessorStrategy.MES_BACK_EDGE_REVERSER)
			.addAfter(LayeredPhases.P5_EDGE_ROUTING, IntermediateProcessorStrategy.REVERSED_EDGE_RESTORER);
	
	
	@Override
	public LayoutProcessorConfiguration<LayeredPhases, LGraph> getLayoutProcessorConfiguration(final LGraph graph) {
		return BASELINE_PROCESSING_CONFIGURATION;
	}

	@Override
	public void process(final LGraph graph, final IElkProgressMonitor monitor) throws InterruptedException {
		monitor.begin(PRINT_PREFIX, 1);

		MesUtilMethods.measureRuntime(() -> processCore(graph, monitor), PRINT_PREFIX, graph.loggingEnabled());

		monitor.done();
	}


	private void processCore(final LGraph graph, final IElkProgressMonitor monitor) throws InterruptedException {
		layerlessNodes = graph.getLayerlessNodes();
		
		// Guards max, which would throw on an empty array, and MesLayererCore, which reads the
		// first node.
		if (layerlessNodes.size() > 0) {
			int[] layersOfNodes = new MesLayererCore(layerlessNodes).computeLayers();
			createLayers(layersOfNodes, graph);
		}
		
		// Cleared only after assignNodesToLayers, which reads the nodes at the same positions as
		// the layer array.
		layerlessNodes.clear();	 
	}


	private void createLayers(int[] layersOfNodes, LGraph graph) {
		// Layer numbers start at 0, so {0, 2, 1} needs 3 layers; an unused number, as in {0, 2},
		// leaves layer 1 empty.
		int numLayers = max(layersOfNodes) + 1;
		List<Layer> layers = createEmptyLayers(graph, numLayers);
		assignNodesToLayers(layersOfNodes, layers);
	}


	private static int max(int[] a) {
		return IntStream.of(a).max().getAsInt();
	}
	
	
	private List<Layer> createEmptyLayers(LGraph graph, int numLayers) {
		// New layers are appended to the graph's own list, and that list is returned so layer
		// number k is looked up at position k.
		List<Layer> layers = graph.getLayers();
		for (int ixLayer = 0; ixLayer < numLayers; ixLayer++) {
			Layer layer = new Layer(graph);
			layer.id = ixLayer;
			layers.add(layer);
		}
		return layers;
	}


	private void assignNodesToLayers(int[] layersOfNodes, List<Layer> layers) {
		for (int ixNode = 0; ixNode < layerlessNodes.size(); ixNode++) {
			layerlessNodes.get(ixNode).setLayer(layers.get(layersOfNodes[ixNode]));
		}
	}
}
