/*
 * Runs the layered layout end to end on a sample with a feedback loop and checks three things: the
 * drawing, the early stop of training mode, and the processor lists built by
 * LayeredLayoutProvider.assemble. sample loads and configures the graph, and name and overlap
 * serve the drawing checks. algorithm gives the class sequence for the interactive and the normal
 * setting, which runsPhasesAndProcessorsInSlotOrder compares with fixed lists.
 */
package com.pelnotra.MoRe_elk.alg.layered;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.DelayNodeOrientationSwitcher;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.FeedbackLoopProcessor;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.InLayerConstraintProcessor;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.InnermostNodeMarginCalculator;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.LayerSizeAndGraphHeightCalculator;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.LongEdgeJoiner;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.LongEdgeSplitter;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.MesBackEdgeReverser;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.NodeWidthCorrector;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.PortListSorter;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.ReversedEdgeRestorer;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.adjustnodeheight.NodeHeightAdjustmentProcessor;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.hyperedgedummymerger.HyperedgeDummyMerger;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.hyperedgedummymerger.HyperedgeDummyMergerAfterP4;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.hyperedgedummymerger.HyperedgeDummyMergerBeforeP4;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.hyperedgedummymerger.HyperedgeDummyMergerForInteractiveMode;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting.WideNodeCrossingAvoider;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting.WideNodePostProcessor;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting.WideNodePreProcessor;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesElkGraphConfigurator;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesGraphPropertiesConfigurator;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.p1cycles.InteractiveCycleBreaker;
import com.pelnotra.MoRe_elk.alg.layered.p2layers.InteractiveLayerer;
import com.pelnotra.MoRe_elk.alg.layered.p2layers.mes.MesLayerer;
import com.pelnotra.MoRe_elk.alg.layered.p3order.SeparateComponentCrossingMinimizer;
import com.pelnotra.MoRe_elk.alg.layered.p4nodes.mes.MesNodePlacer;
import com.pelnotra.MoRe_elk.alg.layered.p5edges.OrthogonalEdgeRouter;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl.ElkPortSide;
import com.pelnotra.MoRe_elk.graph.json.JsonFileToElkGraphConverter;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LayeredLayoutProviderTest {

    /**
     * The wide-block test repeats these two steps by hand because it edits the graph between
     * loading and configuring.
     */
    private static ElkNode sample() throws IOException {
        ElkNode graph = JsonFileToElkGraphConverter.importElkGraph("samples/feedback-branch.json");
        MesElkGraphConfigurator.configureElkGraph(graph, false, true, false);
        return graph;
    }

    /**
     * The identifier is a path, and the part after the last slash is the block name. With no
     * slash, lastIndexOf gives -1 and the whole identifier is returned.
     */
    private static String name(final ElkNode node) {
        return node.getIdentifier().substring(node.getIdentifier().lastIndexOf('/') + 1);
    }

    /**
     * The comparisons are strict, so blocks touching at a border do not count as overlapping.
     */
    private static boolean overlap(final ElkNode a, final ElkNode b) {
        return a.getX() < b.getX() + b.getWidth() && b.getX() < a.getX() + a.getWidth()
                && a.getY() < b.getY() + b.getHeight() && b.getY() < a.getY() + a.getHeight();
    }

    @Test
    void laysOutTheSampleFromLeftToRightWithOrthogonalEdges() throws IOException {
        ElkNode graph = sample();
        LayoutRunnable runnable = new LayoutRunnable(graph);
        runnable.run();
        assertNull(runnable.getException());

        List<ElkNode> blocks = graph.getChildren();
        for (int i = 0; i < blocks.size(); i++) {
            for (int j = i + 1; j < blocks.size(); j++) {
                assertFalse(overlap(blocks.get(i), blocks.get(j)), name(blocks.get(i)) + " overlaps " + name(blocks.get(j)));
            }
        }
        // only the feedback loop Sum -> Gain -> Delay -> Sum has a reversed edge
        Set<String> loop = Set.of("Sum", "Gain", "Delay");
        // An edge passes if both its ends are loop blocks or its target's left x lies strictly
        // right of its source's. Only left x values are compared; widths are ignored.
        for (ElkEdge edge : graph.getContainedEdges()) {
            ElkNode source = ElkGraphUtil.getSourceNode(edge);
            ElkNode target = ElkGraphUtil.getTargetNode(edge);
            assertTrue(loop.contains(name(source)) && loop.contains(name(target)) || target.getX() > source.getX(),
                    edge + " points leftwards");
            // One section is required, read below as a single polyline whose consecutive points
            // share x or y.
            assertEquals(1, edge.getSections().size());
            KVectorChain points = ElkUtil.getPointsOfEdge(edge);
            for (int i = 0; i + 1 < points.size(); i++) {
                KVector a = points.get(i);
                KVector b = points.get(i + 1);
                assertTrue(a.x == b.x || a.y == b.y, edge + " has a diagonal segment: " + points);
            }
        }
    }

    @Test
    void laysOutAWideBlockWithAnUnconnectedTopPort() throws IOException {
        ElkNode graph = JsonFileToElkGraphConverter.importElkGraph("samples/feedback-branch.json");
        // Widening the Enabled Subsystem to 200 moves its right edge. The port at x 60 is moved to
        // that edge at x 200, and a north port with no edge is added at x 150. Each get() throws
        // if its element is missing.
        ElkNode subsystem = graph.getChildren().stream().filter(n -> name(n).equals("Enabled Subsystem")).findFirst().get();
        subsystem.setDimensions(200, subsystem.getHeight());
        subsystem.getPorts().stream().filter(p -> p.getX() == 60).findFirst().get().setLocation(200, 20);
        ElkGraphUtil.createPort(subsystem, ElkPortSide.NORTH).setLocation(150, 0);
        MesElkGraphConfigurator.configureElkGraph(graph, false, true, false);
        LayoutRunnable runnable = new LayoutRunnable(graph);
        runnable.run();
        // This layout only has to finish without an exception.
        assertNull(runnable.getException());
    }

    @Test
    void trainingModeEndsTheLayoutQuietlyAfterTheCrossingStatistics() throws IOException {
        ElkNode graph = sample();
        // Training mode is switched on after configuration, on the already configured graph.
        graph.setProperty(InternalProperties.MES_P3_NEW_OLD_TRAINING_MODE, true);
        LayoutRunnable runnable = new LayoutRunnable(graph);
        runnable.run();
        assertNull(runnable.getException());
        // Crossing statistics must be recorded while no edge has a section, which means the layout
        // stops after collecting them and before edge routing.
        assertFalse(graph.getProperty(InternalProperties.MES_P3_NEW_OLD_TRAINING_MODE_STATS).isEmpty());
        assertTrue(graph.getContainedEdges().stream().allMatch(e -> e.getSections().isEmpty()));
    }

    /**
     * An empty LGraph is enough: its properties, set from the interactive flag, decide which
     * processors assemble returns. Mapping them to classes lets the lists be compared in order.
     */
    private static List<Class<?>> algorithm(final boolean interactive) {
        LGraph graph = new LGraph();
        MesGraphPropertiesConfigurator.setGraphProperties(graph, interactive, true, false);
        return LayeredLayoutProvider.assemble(graph).stream().map(Object::getClass).collect(Collectors.toList());
    }

    @Test
    void runsPhasesAndProcessorsInSlotOrder() {
        // The lists must match exactly, so adding, dropping or moving any of the 21 processors in
        // the normal setting fails the test.
        assertEquals(List.of(FeedbackLoopProcessor.class, DelayNodeOrientationSwitcher.class, NodeWidthCorrector.class,
                WideNodePreProcessor.class, MesLayerer.class, MesBackEdgeReverser.class, LongEdgeSplitter.class,
                PortListSorter.class, SeparateComponentCrossingMinimizer.class, InLayerConstraintProcessor.class,
                WideNodeCrossingAvoider.class, NodeHeightAdjustmentProcessor.class, HyperedgeDummyMergerBeforeP4.class,
                InnermostNodeMarginCalculator.class, MesNodePlacer.class, HyperedgeDummyMergerAfterP4.class,
                LayerSizeAndGraphHeightCalculator.class, OrthogonalEdgeRouter.class, LongEdgeJoiner.class,
                ReversedEdgeRestorer.class, WideNodePostProcessor.class), algorithm(false));

        List<Class<?>> interactive = algorithm(true);
        // In interactive mode the interactive cycle breaker and layerer take the first slots, with
        // NodeWidthCorrector between them.
        assertEquals(List.of(InteractiveCycleBreaker.class, NodeWidthCorrector.class, InteractiveLayerer.class),
                interactive.subList(0, 3));
        // These three processors must be left out in interactive mode.
        assertFalse(interactive.contains(WideNodePreProcessor.class) || interactive.contains(DelayNodeOrientationSwitcher.class)
                || interactive.contains(HyperedgeDummyMergerBeforeP4.class));
        // HyperedgeDummyMerger must come right after the interactive-mode merger. indexOf gives -1
        // for a missing class, so a missing first merger would demand the second at index 0, which
        // holds InteractiveCycleBreaker. The check therefore also fails when either merger is
        // absent.
        assertEquals(interactive.indexOf(HyperedgeDummyMergerForInteractiveMode.class) + 1,
                interactive.indexOf(HyperedgeDummyMerger.class));
    }
}
