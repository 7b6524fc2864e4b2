package com.pelnotra.MoRe_elk.core.util;

/**
 * Follows the progress of a layout task.
 */
public interface IElkProgressMonitor {

    /**
     * Starts the task.
     *
     * @param name name of the task
     * @param totalWork amount of work the task takes
     * @return {@code true} if the task was started, {@code false} if it had been already
     */
    boolean begin(String name, float totalWork);

    /**
     * Ends the task.
     */
    void done();
}
