package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.adjustnodeheight.NodeHeightAdjustmentProcessor;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.hyperedgedummymerger.HyperedgeDummyMerger;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.hyperedgedummymerger.HyperedgeDummyMergerAfterP4;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.hyperedgedummymerger.HyperedgeDummyMergerBeforeP4;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.hyperedgedummymerger.HyperedgeDummyMergerForInteractiveMode;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting.WideNodeCrossingAvoider;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting.WideNodePostProcessor;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting.WideNodePreProcessor;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessorFactory;

/**
 * The intermediate processors of the layered layout. Processors that share a slot before or after
 * a phase run in the order in which they are declared here, so the constants follow the slots:
 * before cycle breaking, before layering, after layering, after crossing minimization, after node
 * placement and after edge routing.
 */
public enum IntermediateProcessorStrategy implements ILayoutProcessorFactory<LGraph> {

    // Before phase 1

    /** Marks the nodes and edges of feedback loops. */
    FEEDBACK_LOOP_PROCESSOR,

    // Before phase 2

    /** Switches delay blocks whose outputs only feed back; needs the feedback loop marks. */
    DELAY_NODE_ORIENTATION_SWITCHER,
    /** Widens nodes whose single north port lies right of their middle. */
    NODE_WIDTH_CORRECTOR,
    /** Merges node labels into their nodes and splits wide nodes; needs the final node widths. */
    WIDE_NODE_PRE_PROCESSOR,

    // Before phase 3

    /** Reverses edges that point to an earlier layer. */
    MES_BACK_EDGE_REVERSER,
    /** Splits edges that span several layers; needs all edges to point right. */
    LONG_EDGE_SPLITTER,
    /** Sorts the ports of every node by side and position; includes the new dummies. */
    PORT_LIST_SORTER,

    // Before phase 4

    /** Moves nodes with an in-layer constraint to the top or bottom of their layer. */
    IN_LAYER_CONSTRAINT_PROCESSOR,
    /** Merges wide node dummies that would cause crossings; needs the final node order. */
    WIDE_NODE_CROSSING_AVOIDER,
    /** Adjusts node heights; needs every long edge dummy to know its source and target port. */
    NODE_HEIGHT_ADJUSTMENT_PROCESSOR,
    /** Merges neighbouring long edge dummies of one port in the interactive mode. */
    HYPEREDGE_DUMMY_MERGER_FOR_INTERACTIVE_MODE,
    /** Merges chains of neighbouring long edge dummies of one port. */
    HYPEREDGE_DUMMY_MERGER,
    /** Merges chains of neighbouring long edge dummies of one port before node placement. */
    HYPEREDGE_DUMMY_MERGER_BEFORE_P4,
    /** Computes the node margins from labels and ports. */
    INNERMOST_NODE_MARGIN_CALCULATOR,

    // Before phase 5

    /** Merges neighbouring long edge dummies of one port that were placed at the same y. */
    HYPEREDGE_DUMMY_MERGER_AFTER_P4,
    /** Computes the layer sizes and the graph height; needs node margins and positions. */
    LAYER_SIZE_AND_GRAPH_HEIGHT_CALCULATOR,

    // After phase 5

    /** Joins long edge dummies back into the edges they were split from. */
    LONG_EDGE_JOINER,
    /** Gives reversed edges their original direction; runs on the joined edges. */
    REVERSED_EDGE_RESTORER,
    /** Joins split wide nodes; needs the joined edges in their original direction. */
    WIDE_NODE_POST_PROCESSOR;

    /**
     * Each call builds a new processor, so no state carries over from one layout run to the next.
     */
    @Override
    public ILayoutProcessor<LGraph> create() {
        // The order of the cases has no effect on when a processor runs; according to the class
        // comment, the declaration order of the constants decides that.
        switch (this) {
            case FEEDBACK_LOOP_PROCESSOR:
                return new FeedbackLoopProcessor();
            // Which nodes this processor switches depends on the marks of FEEDBACK_LOOP_PROCESSOR,
            // which sits in an earlier slot.
            case DELAY_NODE_ORIENTATION_SWITCHER:
                return new DelayNodeOrientationSwitcher();
            case NODE_WIDTH_CORRECTOR:
                return new NodeWidthCorrector();
            case WIDE_NODE_PRE_PROCESSOR:
                return new WideNodePreProcessor();
            case MES_BACK_EDGE_REVERSER:
                return new MesBackEdgeReverser();
            case LONG_EDGE_SPLITTER:
                return new LongEdgeSplitter();
            case PORT_LIST_SORTER:
                return new PortListSorter();
            // Reorders the nodes of every layer, so it has to run before
            // WIDE_NODE_CROSSING_AVOIDER, which needs the final node order.
            case IN_LAYER_CONSTRAINT_PROCESSOR:
                return new InLayerConstraintProcessor();
            case WIDE_NODE_CROSSING_AVOIDER:
                return new WideNodeCrossingAvoider();
            case NODE_HEIGHT_ADJUSTMENT_PROCESSOR:
                return new NodeHeightAdjustmentProcessor();
            case HYPEREDGE_DUMMY_MERGER_FOR_INTERACTIVE_MODE:
                return new HyperedgeDummyMergerForInteractiveMode();
            case HYPEREDGE_DUMMY_MERGER:
                return new HyperedgeDummyMerger();
            case HYPEREDGE_DUMMY_MERGER_BEFORE_P4:
                return new HyperedgeDummyMergerBeforeP4();
            case INNERMOST_NODE_MARGIN_CALCULATOR:
                return new InnermostNodeMarginCalculator();
            case HYPEREDGE_DUMMY_MERGER_AFTER_P4:
                return new HyperedgeDummyMergerAfterP4();
            case LAYER_SIZE_AND_GRAPH_HEIGHT_CALCULATOR:
                return new LayerSizeAndGraphHeightCalculator();
            // These three rely on each other in this order: edges joined first, then their
            // direction restored, then the wide nodes joined.
            case LONG_EDGE_JOINER:
                return new LongEdgeJoiner();
            case REVERSED_EDGE_RESTORER:
                return new ReversedEdgeRestorer();
            case WIDE_NODE_POST_PROCESSOR:
                return new WideNodePostProcessor();
            // Reached only by a constant that has no case, so a new constant without one fails
            // here when it is created.
            default:
                throw new IllegalArgumentException(
                        "No implementation is available for the layout processor " + toString());
        }
    }
}
