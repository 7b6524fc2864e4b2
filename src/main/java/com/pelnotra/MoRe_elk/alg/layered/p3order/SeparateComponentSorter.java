package com.pelnotra.MoRe_elk.alg.layered.p3order;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Sort the given components into one of three categories:
 * <ol>
 * <li>components with only inport blocks are first sorted by size and then by min inport block
 * number</li>
 * <li>components with no port blocks, sorted by size</li>
 * <li>components with outport blocks: those with inport blocks too are sorted by min inport block
 * number, those with only outport blocks are inserted by their min outport block number</li>
 * </ol>
 *
 */
public class SeparateComponentSorter {

    private List<LGraph> unsortedComponents;
    private List<LGraph> sortedComponentsWithOutportBlocks;
    /**
     * Caches the minimum port block number per (component, block type), so each one is computed
     * once.
     */
    private HashMap<Pair<LGraph, String>, Integer> minPortNumberMap = new HashMap<>();

    private static final String INPORT = "Inport";

    private static final String OUTPORT = "Outport";

    public SeparateComponentSorter(List<LGraph> unsortedComponents) {
        this.unsortedComponents = unsortedComponents;
    }

    /**
     * Sort Components according to min inport (outport) block number and append:
     * <ol>
     * <li>first sorted components with only inport blocks</li>
     * <li>then sorted components with no port blocks</li>
     * <li>then components with outport blocks, the ones with only outport blocks placed by min
     * outport block number</li>
     * </ol>
     *
     */
    public List<LGraph> sort() {
        // The filters split the input into exactly four disjoint groups. Components with both
        // inports and outports join the outport group, so every component appears exactly once.
        return MesUtilMethods.concatLists(getSortedComponentsWithOnlyInportBlocks(),
                getSortedComponentsWithNoPortBlocks(), getSortedComponentsWithOutportBlocks());
    }

    /**
     * Components with only inport blocks, sorted by size first and min inport block number second.
     */
    private List<LGraph> getSortedComponentsWithOnlyInportBlocks() {
        List<LGraph> componentsWithOnlyInportBlocks = getUnsortedComponents(true, false);
        return sortBySizeFirstAndMinInportNumberSecond(componentsWithOnlyInportBlocks);
    }

    private List<LGraph> getUnsortedComponents(boolean hasInportBlocks, boolean hasOutportBlocks) {
        return unsortedComponents.stream().filter(
                c -> hasInportBlocks == c.hasNodeOfMesBlockType(INPORT) && hasOutportBlocks == c.hasNodeOfMesBlockType(OUTPORT))
                .collect(Collectors.toList());
    }

    private List<LGraph> sortBySizeFirstAndMinInportNumberSecond(List<LGraph> components) {
        // Stream sorting is stable, so equal size and equal min inport number keep the input
        // order.
        return components.stream().sorted(Comparator.comparing((LGraph c) -> getSize(c)).thenComparing(c -> getMinPortNumber(c, INPORT)))
                .collect(Collectors.toList());
    }

    private static int getSize(LGraph component) {
        // Size is the number of normal nodes in the first component; a graph with no components
        // throws.
        return component.getComponents().get(0).getNumberOfNormalNodes();
    }

    private int getMinPortNumber(LGraph component, String portType) {
        return minPortNumberMap
                .computeIfAbsent(new Pair<>(component, portType), p -> computeMinPortNumber(p.getFirst(), p.getSecond())).intValue();
    }

    private static int computeMinPortNumber(LGraph component, String typeOfPort) {
        // getAsInt throws if no node has this type. Callers ask only for a type the filters
        // guaranteed is present.
        return component.getNodesFromAllLayers().stream().filter(n -> n.isOfMesBlockType(typeOfPort)).mapToInt(p -> p.getPortBlockNumber()).min()
                .getAsInt();
    }

    /**
     * Components with no port blocks placed between connected inports and outports. Sorted by size.
     *
     */
    private List<LGraph> getSortedComponentsWithNoPortBlocks() {
        List<LGraph> componentsWithNoPortBlocks = getUnsortedComponents(false, false);
        return sortBySize(componentsWithNoPortBlocks);
    }

    private static List<LGraph> sortBySize(List<LGraph> components) {
        return components.stream().sorted(Comparator.comparing(c -> getSize(c))).collect(Collectors.toList());
    }

    /**
     * Components with outport blocks are sorted by connected inports first. Then components with
     * only outport blocks are inserted according to lowest min outport block number.
     *
     */
    private List<LGraph> getSortedComponentsWithOutportBlocks() {
        // components with inport and outport blocks all connected with each other
        sortedComponentsWithOutportBlocks = getSortedComponentsWithInportAndOutportBlocks();
        // Must run after the list is rebuilt above, since insertion mutates that field.
        insertComponentsWithOnlyOutportBlocks();
        return sortedComponentsWithOutportBlocks;
    }

    private List<LGraph> getSortedComponentsWithInportAndOutportBlocks() {
        List<LGraph> componentsWithInportAndOutportBlocks = getUnsortedComponents(true, true);
        return sortByInportNumber(componentsWithInportAndOutportBlocks);
    }

    private List<LGraph> sortByInportNumber(List<LGraph> components) {
        return components.stream().sorted(Comparator.comparing(c -> getMinPortNumber(c, INPORT))).collect(Collectors.toList());
    }

    private void insertComponentsWithOnlyOutportBlocks() {
        List<LGraph> componentsToInsert = getUnsortedComponents(false, true);
        insertComponentsWithOnlyOutportBlocks(componentsToInsert);
    }

    private void insertComponentsWithOnlyOutportBlocks(List<LGraph> componentsToInsert) {
        // Inserted one at a time in input order; each later component is scored against those
        // inserted before it.
        componentsToInsert.forEach(c -> insertComponentWithOnlyOutportBlocks(c));
    }

    private void insertComponentWithOnlyOutportBlocks(LGraph componentToInsert) {
        int insertPosition = getInsertPosition(componentToInsert);
        sortedComponentsWithOutportBlocks.add(insertPosition, componentToInsert);
    }

    /**
     * score = number of components with a smaller (larger) min outport number for each position
     * above (below) insert position. The insert position with the highest score is selected.
     *
     */
    private int getInsertPosition(LGraph componentToInsert) {
        // There are size + 1 candidate slots, from the front to the end. Example: min outport
        // numbers [2, 5, 9], inserting 6: slot 0 scores 0+1, slot 1 scores 1+1, slot 2 scores 2+1,
        // slot 3 scores 2+0. Slot 2 gives [2, 5, 6, 9].
        int[] scoresOfInsertPositions = IntStream.range(0, sortedComponentsWithOutportBlocks.size() + 1)
                .map(i -> getScoreForInsertPosition(i, componentToInsert)).toArray();
        return MesUtilMethods.indexOfMax(scoresOfInsertPositions);
    }

    /**
     * score = number of components with a smaller (larger) min outport number for each position
     * above (below) insert position.
     *
     */
    private int getScoreForInsertPosition(int insertPosition, LGraph componentToInsert) {
        int minPortNumberOfComponentToInsert = getMinPortNumber(componentToInsert, OUTPORT);
        return getNumComponentsAboveWithSmallerMinOutportNumber(insertPosition, minPortNumberOfComponentToInsert)
                + getNumComponentsBelowWithHigherMinOutportNumber(insertPosition, minPortNumberOfComponentToInsert);
    }

    private int getNumComponentsAboveWithSmallerMinOutportNumber(int insertPosition, int minPortNumberOfComponentToInsert) {
        // Above covers indices [0, insertPosition) and below covers [insertPosition, size). Equal
        // numbers count in neither direction.
        return (int) sortedComponentsWithOutportBlocks.subList(0, insertPosition).stream()
                .filter(c -> getMinPortNumber(c, OUTPORT) < minPortNumberOfComponentToInsert).count();
    }

    private int getNumComponentsBelowWithHigherMinOutportNumber(int insertPosition, int minPortNumberOfComponentToInsert) {
        return (int) sortedComponentsWithOutportBlocks
                .subList(insertPosition, sortedComponentsWithOutportBlocks.size()).stream()
                .filter(c -> getMinPortNumber(c, OUTPORT) > minPortNumberOfComponentToInsert).count();
    }
}
