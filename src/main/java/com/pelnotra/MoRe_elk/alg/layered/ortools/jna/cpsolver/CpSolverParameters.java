/*
 * Optional solver settings where null means unset; the serializer checks each has method and
 * writes -1 for unset values. The int getters unbox, so calling one while its value is unset
 * throws NullPointerException. Subsolver names keep insertion order and duplicates.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CpSolverParameters {
    private Integer randomSeed = null;
    private Integer numSearchWorkers = null;
    private Integer cpModelProbingLevel = null;
    private List<String> subsolvers = new ArrayList<>();
    public void setRandomSeed(int seed) { this.randomSeed = seed; }
    public void setNumSearchWorkers(int workers) { this.numSearchWorkers = workers; }
    public void setCpModelProbingLevel(int level) { this.cpModelProbingLevel = level; }
    public void clearSubsolvers() { subsolvers.clear(); }
    public void addSubsolvers(String name) { this.subsolvers.add(name); }
    public boolean hasRandomSeed() {
        if (randomSeed != null) {
            return true;
        }
        return false;
    }
    public boolean hasNumSearchWorkers() {
        if (numSearchWorkers != null) {
            return true;
        }
        return false;
    }
    public boolean hasCpModelProbingLevel() {
        if (cpModelProbingLevel != null) {
            return true;
        }
        return false;
    }
    public int getRandomSeed() { return randomSeed; }
    public int getNumSearchWorkers() { return numSearchWorkers; }
    public int getCpModelProbingLevel() { return cpModelProbingLevel; }
    /**
     * Read-only view of the live list, so later addSubsolvers calls show through it.
     */
    public List<String> getSubsolversList() { return Collections.unmodifiableList(subsolvers); }
}
