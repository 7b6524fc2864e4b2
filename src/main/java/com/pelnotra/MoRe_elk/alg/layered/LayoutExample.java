package com.pelnotra.MoRe_elk.alg.layered;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesElkGraphConfigurator;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.json.JsonFileToElkGraphConverter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Lays out a subsystem read from a JSON graph file and prints the position of each block and the
 * route of each edge. Arguments: the path of the file, then optionally {@code interactive} to keep
 * the drawing's layers and order and {@code log} to print what the phases log (their runtimes).
 */
public final class LayoutExample {

    private LayoutExample() {
    }

    public static void main(final String[] args) throws IOException {
        // The file path is required: with no arguments, args[0] throws before anything else runs.
        ElkNode graph = JsonFileToElkGraphConverter.importElkGraph(args[0]);
        // Every argument after the path is a flag, in any order; words other than interactive and
        // log have no effect.
        List<String> flags = Arrays.asList(args).subList(1, args.length);
        MesElkGraphConfigurator.configureElkGraph(graph, flags.contains("interactive"), true, flags.contains("log"));

        LayoutRunnable runnable = new LayoutRunnable(graph);
        runnable.run();
        // The runnable keeps a failure instead of throwing it, so only this check after run()
        // reveals it.
        if (runnable.getException() != null) {
            System.err.println("Layout failed:");
            runnable.getException().printStackTrace();
            System.exit(1);
        }

        // These are the values held by the ElkNodes once the run has finished, printed with one
        // decimal place.
        for (ElkNode block : graph.getChildren()) {
            System.out.printf("%s at (%.1f, %.1f), size %.1f x %.1f%n", block.getIdentifier(),
                    block.getX(), block.getY(), block.getWidth(), block.getHeight());
        }
        for (ElkEdge edge : graph.getContainedEdges()) {
            StringBuilder route = new StringBuilder(edge.toString()).append(':');
            for (KVector point : ElkUtil.getPointsOfEdge(edge)) {
                route.append(String.format(" (%.1f, %.1f)", point.x, point.y));
            }
            System.out.println(route);
        }
    }
}
