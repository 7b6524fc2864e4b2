package com.pelnotra.MoRe_elk.core.util;

/**
 * Progress monitor that records the name of its task and whether the task is running.
 */
public class BasicProgressMonitor implements IElkProgressMonitor {

    private String taskName;
    private boolean running;

    @Override
    public boolean begin(final String name, final float totalWork) {
        // A second begin() while running is refused and keeps the old name; only done() allows a
        // new begin().
        if (running) {
            return false;
        }
        taskName = name;
        running = true;
        return true;
    }

    @Override
    public void done() {
        running = false;
    }

    @Override
    public String toString() {
        // Before any begin() the name is null, so this prints "null".
        return taskName + (running ? " (running)" : "");
    }
}
