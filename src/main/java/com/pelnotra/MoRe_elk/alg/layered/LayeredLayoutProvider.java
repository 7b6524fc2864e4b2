package com.pelnotra.MoRe_elk.alg.layered;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.transform.ElkGraphTransformer;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.IntermediateProcessorStrategy;
import com.pelnotra.MoRe_elk.alg.layered.options.CrossingMinimizationStrategy;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeringStrategy;
import com.pelnotra.MoRe_elk.alg.layered.options.Spacings;
import com.pelnotra.MoRe_elk.alg.layered.p5edges.OrthogonalEdgeRouter;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessorFactory;
import com.pelnotra.MoRe_elk.core.alg.LayoutProcessorConfiguration;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;
import com.pelnotra.MoRe_elk.graph.ElkNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Lays out a subsystem with the layered algorithm: imports the {@link ElkNode} into a layered
 * graph, runs the phases that the graph's strategy options choose together with the intermediate
 * processors that the phases and the graph's options ask for, and writes the result back into the
 * {@link ElkNode}.
 */
public final class LayeredLayoutProvider {

    /**
     * Prepares the provider. The algorithm takes all its settings from the options of the laid out
     * graph, so the parameter is not used.
     *
     * @param parameter the algorithm parameter
     */
    public void initialize(final String parameter) {
    }

    /**
     * Lays out the children and contained edges of the given graph. In the new/old P3 training
     * mode the crossing minimization ends the run on purpose once it has taken its statistics;
     * the graph then stays as it was.
     *
     * @param graph the subsystem to lay out
     * @param monitor the progress monitor
     */
    public void layout(final ElkNode graph, final IElkProgressMonitor monitor) {
        ElkGraphTransformer transformer = new ElkGraphTransformer();
        LGraph lgraph = transformer.importGraph(graph);
        // Set before the first processor runs, so every phase and processor finds the spacings on
        // the graph.
        lgraph.setProperty(InternalProperties.SPACINGS, new Spacings(lgraph));
        try {
            for (ILayoutProcessor<LGraph> processor : assemble(lgraph)) {
                processor.process(lgraph, monitor);
            }
        } catch (InterruptedException e) {
            return;
        }
        transformer.applyLayout(lgraph);
    }

    /**
     * Returns the phases chosen by the graph's options and the intermediate processors, in the
     * order in which they run: the processors of the slot before a phase run before it, those of
     * one slot in the order of {@link IntermediateProcessorStrategy}. A phase that its strategy does
     * not create is skipped.
     */
    static List<ILayoutProcessor<LGraph>> assemble(final LGraph graph) {
        List<ILayoutPhase<LayeredPhases, LGraph>> phases = new ArrayList<>();
        // The list index of each phase is its slot number, so the order here fixes the run order.
        // A strategy may create null, and the null stays in the list so later phases keep their
        // slots.
        phases.add(graph.getProperty(LayeredOptions.CYCLE_BREAKING_STRATEGY).create());
        phases.add(graph.getProperty(LayeredOptions.LAYERING_STRATEGY).create());
        phases.add(graph.getProperty(LayeredOptions.CROSSING_MINIMIZATION_STRATEGY).create());
        phases.add(graph.getProperty(LayeredOptions.NODE_PLACEMENT_STRATEGY).create());
        // Edge routing is always orthogonal, whatever the options say.
        phases.add(new OrthogonalEdgeRouter());

        LayoutProcessorConfiguration<LayeredPhases, LGraph> configuration = graphConfiguration(graph);
        // A null phase asks for no processors.
        phases.stream().filter(p -> p != null).forEach(p -> configuration.addAll(p.getLayoutProcessorConfiguration(graph)));

        List<ILayoutProcessor<LGraph>> algorithm = new ArrayList<>();
        // Slot i runs before phase i. The extra slot equal to phases.size() holds the processors
        // that run after the last phase.
        for (int slot = 0; slot <= phases.size(); slot++) {
            List<ILayoutProcessorFactory<LGraph>> factories = configuration.getProcessors(slot);
            // Every factory in the configuration must be an IntermediateProcessorStrategy, or the
            // cast fails. Sorting by ordinal makes the run order within a slot independent of the
            // order of adding.
            factories.sort(Comparator.comparingInt(f -> ((IntermediateProcessorStrategy) f).ordinal()));
            // Each call of assemble creates fresh processor instances.
            factories.forEach(f -> algorithm.add(f.create()));
            if (slot < phases.size() && phases.get(slot) != null) {
                algorithm.add(phases.get(slot));
            }
        }
        return algorithm;
    }

    /** The intermediate processors that no phase asks for: some always run, others by the options. */
    private static LayoutProcessorConfiguration<LayeredPhases, LGraph> graphConfiguration(final LGraph graph) {
        LayoutProcessorConfiguration<LayeredPhases, LGraph> configuration = LayoutProcessorConfiguration.<LayeredPhases, LGraph>create()
                .addBefore(LayeredPhases.P2_LAYERING, IntermediateProcessorStrategy.NODE_WIDTH_CORRECTOR)
                .addBefore(LayeredPhases.P4_NODE_PLACEMENT, IntermediateProcessorStrategy.INNERMOST_NODE_MARGIN_CALCULATOR)
                .addAfter(LayeredPhases.P4_NODE_PLACEMENT, IntermediateProcessorStrategy.HYPEREDGE_DUMMY_MERGER_AFTER_P4)
                .addAfter(LayeredPhases.P4_NODE_PLACEMENT, IntermediateProcessorStrategy.LAYER_SIZE_AND_GRAPH_HEIGHT_CALCULATOR)
                // gives the blocks back the sizes they had before their labels were merged into them
                .addAfter(LayeredPhases.P5_EDGE_ROUTING, IntermediateProcessorStrategy.WIDE_NODE_POST_PROCESSOR);
        // the orientation switcher needs the feedback loops that the solver-based crossing minimization finds
        if (graph.getProperty(LayeredOptions.CROSSING_MINIMIZATION_STRATEGY) == CrossingMinimizationStrategy.MES_MORE) {
            // Each branch adds exactly one of the two earlier merger variants. The merger after P4
            // runs in both cases.
            configuration.addBefore(LayeredPhases.P2_LAYERING, IntermediateProcessorStrategy.DELAY_NODE_ORIENTATION_SWITCHER)
                    .addBefore(LayeredPhases.P4_NODE_PLACEMENT, IntermediateProcessorStrategy.HYPEREDGE_DUMMY_MERGER_BEFORE_P4);
        } else {
            // the same merging of dummy chains, right after the interactive crossing minimization
            configuration.addAfter(LayeredPhases.P3_NODE_ORDERING, IntermediateProcessorStrategy.HYPEREDGE_DUMMY_MERGER);
        }
        // the solver-based layering expects wide nodes split into dummies
        if (graph.getProperty(LayeredOptions.LAYERING_STRATEGY) == LayeringStrategy.MES_MORE) {
            configuration.addBefore(LayeredPhases.P2_LAYERING, IntermediateProcessorStrategy.WIDE_NODE_PRE_PROCESSOR)
                    .addBefore(LayeredPhases.P4_NODE_PLACEMENT, IntermediateProcessorStrategy.WIDE_NODE_CROSSING_AVOIDER);
        }
        // Adds a processor before node placement, in the same slot as the margin calculator, where
        // the enum ordinal decides which of them runs first.
        if (graph.getProperty(LayeredOptions.ADJUST_NODE_HEIGHTS)) {
            configuration.addBefore(LayeredPhases.P4_NODE_PLACEMENT, IntermediateProcessorStrategy.NODE_HEIGHT_ADJUSTMENT_PROCESSOR);
        }
        return configuration;
    }
}
