/*
 * Runs a layered layout on one graph as a Runnable so it can be handed to a thread; any failure is
 * stored rather than thrown, and the caller reads it through getException once run has ended.
 */
package com.pelnotra.MoRe_elk.alg.layered;

import com.pelnotra.MoRe_elk.core.util.BasicProgressMonitor;
import com.pelnotra.MoRe_elk.graph.ElkNode;

import java.util.concurrent.atomic.AtomicReference;

public class LayoutRunnable implements Runnable {

    private ElkNode elkgraph;

    /**
     * AtomicReference lets another thread read the stored failure, which stays null unless run
     * failed.
     */
    private AtomicReference<Throwable> exceptionHolder = new AtomicReference<>();

    public LayoutRunnable(ElkNode elkgraph) {
        this.elkgraph = elkgraph;
    }

    @Override
    public void run() {
        try {
            LayeredLayoutProvider layeredLayoutProvider = new LayeredLayoutProvider();
            layeredLayoutProvider.initialize("");
            layeredLayoutProvider.layout(elkgraph, new BasicProgressMonitor());
        } catch (Throwable t) {
            // Catching Throwable rather than Exception also keeps errors for the caller.
            exceptionHolder.set(t);
        }
    }

    public Throwable getException() {
        return exceptionHolder.get();
    }

}
