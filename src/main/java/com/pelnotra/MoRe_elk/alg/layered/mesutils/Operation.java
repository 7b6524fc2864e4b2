/*
 * A lambda-friendly unit of work that measureRuntime runs and times.
 */
package com.pelnotra.MoRe_elk.alg.layered.mesutils;

@FunctionalInterface
public interface Operation {
    void execute() throws InterruptedException;
}
