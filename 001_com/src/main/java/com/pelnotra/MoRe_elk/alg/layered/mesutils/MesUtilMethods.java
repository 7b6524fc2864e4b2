package com.pelnotra.MoRe_elk.alg.layered.mesutils;

import com.google.common.base.Stopwatch;
import com.pelnotra.MoRe_elk.core.util.Pair;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public final class MesUtilMethods {

    private MesUtilMethods() {
    }

    public static <T> List<T> iterableToList(Iterable<T> iterable) {
        // Sequential stream, so the list keeps the iteration order.
        return StreamSupport.stream(iterable.spliterator(), false).collect(Collectors.toList());
    }

    public static long measureRuntime(Operation operation, String printPrefix, boolean log) throws InterruptedException {
        //measure runtime
        Stopwatch stopwatch = Stopwatch.createStarted();
        log("start ...", printPrefix, log);
        // If the operation throws, no end line is logged and nothing is returned.
        operation.execute();
        stopwatch.stop();
        long timeToSolveInMs = stopwatch.elapsed(
                TimeUnit.MILLISECONDS);
        log("end - runtime (ms): " + timeToSolveInMs, printPrefix, log);
        return timeToSolveInMs;
    }

    public static void printHeapUsage(String prefix) {
        //Trigger garbage collection multiple times
        triggerGarbageCollection();

        // Get the Java runtime
        Runtime runtime = Runtime.getRuntime();

        // Calculate the used heap memory
        long heapSize = runtime.totalMemory();
        long heapMax = runtime.maxMemory();
        long heapFree = runtime.freeMemory();
        // Used memory within the heap allocated so far, not within the maximum; MB values are
        // truncated by integer division.
        long heapUsed = heapSize - heapFree;

        // Print the used heap memory
        System.out.println(prefix);
        System.out.println("Heap used: " + heapUsed / (1024 * 1024) + " MB");
        System.out.println("Heap max: " + heapMax / (1024 * 1024) + " MB");
        System.out.println("Heap free: " + heapFree / (1024 * 1024) + " MB");
    }

    private static void triggerGarbageCollection() {
        // The sleep lets finalizers run; the second collection reclaims objects they released.
        System.gc();
        System.runFinalization();
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag, so callers still see the interruption; collection
            // continues anyway.
            Thread.currentThread().interrupt();
        }
        System.gc();
    }

    public static void log(String message, String printPrefix, boolean log) {
        if (log) {
            System.out.println(printPrefix + " - " + message);
        }
    }

    public static int roundUpToMultipleOfFive(double number) {
        // The cast applies to the ceiling before multiplying: 12.3 gives 15, 10 stays 10, -7 gives
        // -5.
        return (int) Math.ceil(number / 5) * 5;
    }

    public static int roundDownToMultipleOfFive(double number) {
        // 12.3 gives 10, 10 stays 10, -7 gives -10.
        return (int) Math.floor(number / 5) * 5;
    }

    public static boolean isMultipleOfFive(double value) {
        boolean result = false;
        // Floating remainder, so fractions count: 12.5 gives 2.5 and is false, while -10.0 is
        // true.
        if ((value % 5) == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Returns the minimal value within the range, or throws an IllegalArgumentException if the range is empty.
     */
    public static int min(int[] values) {
        return Arrays.stream(values).min().orElseThrow(() -> new IllegalArgumentException("Array must not be empty"));
    }

    /**
     * Null for an empty array; ties keep the first index, so {3, 7, 7} gives 1.
     */
    public static Integer indexOfMax(int[] array) {
        return IntStream.range(0, array.length)
                .boxed()
                .max(Comparator.comparingInt(i -> array[i]))
                .orElse(null);
    }


    /**
     * Returns a list of indices of all elements in the provided int array that are less than the given threshold.
     *
     * @param numbers   an array of integers
     * @param threshold the threshold to compare elements against
     * @return a list of integers representing the indices of elements less than the threshold
     */
    public static List<Integer> getIndicesOfValuesLessThan(int[] numbers, int threshold) {
        // Indices come out ascending, as splitExcludingIndices requires.
        return IntStream.range(0, numbers.length)
                .filter(i -> numbers[i] < threshold)
                .boxed()
                .collect(Collectors.toList());
    }

    public static <T, U> List<T> mapConsecutivePairs(List<U> collection, BiFunction<U, U, T> combiner) {
        // A list of n elements yields n - 1 results; empty and single-element lists yield none.
        return IntStream.range(0, collection.size() - 1)
                .mapToObj(i -> combiner.apply(collection.get(i), collection.get(i + 1)))
                .collect(Collectors.toList());
    }

    public static <T> Stream<Pair<T, T>> getConsecutivePairsAsStream(List<T> list) {
        return IntStream.range(0, list.size() - 1)
                .mapToObj(i -> new Pair<>(list.get(i), list.get(i + 1)));
    }

    public static <T> List<T> sorted(Iterable<T> iterable, ToDoubleFunction<T> keyExtractor) {
        // Stream sorting is stable here, so equal keys keep their iteration order.
        return StreamSupport.stream(iterable.spliterator(), false)
                .sorted(Comparator.comparingDouble(keyExtractor))
                .collect(Collectors.toList());
    }

    /**
     * Splits a given list into sublists, excluding elements at specified indices.
     *
     * @param list    the original list to be split
     * @param indices the indices of elements to exclude; must be in ascending order
     * @param <T>     the type of elements in the list
     * @return a list of sublists with the specified elements excluded
     */
    public static <T> List<List<T>> splitExcludingIndices(List<T> list, List<Integer> indices) {
        // Example: [a, b, c, d, e] with indices [1, 3] gives [[a], [c], [e]]. Adjacent indices, or
        // 0 and the last index, produce no empty sublists. An index lower than the one before
        // yields no sublist for that step.
        List<List<T>> result = new ArrayList<>();
        int ixStart = 0;

        for (int ixEndExcluding : indices) {
            addSubListIfNotEmpty(result, list, ixStart, ixEndExcluding);
            ixStart = ixEndExcluding + 1;
        }

        // Add the remaining sublist if it's not empty
        addSubListIfNotEmpty(result, list, ixStart, list.size());
        return result;
    }

    private static <T> void addSubListIfNotEmpty(List<List<T>> result, List<T> list, int ixStart, int ixEndExcluding) {
        if (ixStart < ixEndExcluding) {
            // Copied so the result stays valid when the source list is later changed.
            result.add(new ArrayList<>(list.subList(ixStart, ixEndExcluding)));
        }
    }

    /**
     * Returns a stream containing all unique, unordered pairs from the input list.
     * This method effectively generates all combinations of two different elements from the list,
     * without including reverse pairs (e.g., both AB and BA), and excludes pairs with the same element (e.g. AA).
     *
     * @param list The input list of elements
     * @return A stream of unique, unordered pairs of elements
     */
    public static <T> Stream<Pair<T, T>> getUniquePairsAsStream(List<T> list) {
        // Pairs keep list order (i before j): n elements give n * (n - 1) / 2 pairs.
        return IntStream.range(0, list.size())
                .boxed()
                .flatMap(i -> IntStream.range(i + 1, list.size())
                        .mapToObj(j -> new Pair<>(list.get(i), list.get(j))));
    }

    /**
     * Returns a stream containing pairs of all elements in the input list,
     * including reverse pairs and pairs with the same element. This method effectively generates all possible combinations of two elements from the list.
     *
     * @param list The input list of elements
     * @return A stream of all possible pairs of elements
     */
    public static <T> Stream<Pair<T, T>> getAllPairsAsStream(List<T> list) {
        // n elements give n * n pairs, including (a, a) and both orders.
        return list.stream()
                .flatMap(a -> list.stream()
                        .map(b -> new Pair<>(a, b)));
    }

    public static <A, B> Stream<Pair<A, B>> getAllPairsAsStream(List<A> a, List<B> b) {
        return a.stream()
                .flatMap(x -> b.stream()
                        .map(y -> new Pair<>(x, y)));
    }

    /**
     * Checks if two lists have the same length and contain the same elements, regardless of their
     * order. Beyond the length, duplicates are not counted.
     *
     * @param a the first list to compare
     * @param b the second list to compare
     * @param <T> the type of elements in the lists
     * @return true if both lists have the same length and contain the same elements, false otherwise
     */
    public static <T> boolean setEquals(List<T> a, List<T> b) {
        // Lists of different length are never equal here: [a, a, b] against [a, b] is false, but
        // [a, a, b] against [a, b, b] is true.
        if (a.size() == b.size()) {
            Set<T> sa = new HashSet<>(a);
            Set<T> sb = new HashSet<>(b);
            return sa.equals(sb);
        } else {
            return false;
        }
    }

    /**
     * Concatenates multiple lists into a single list, preserving the order of elements.
     * The resulting list will contain all elements from the input lists in the order
     * they were provided.
     *
     * @param lists One or more lists to be concatenated
     * @param <T>   The type of elements in the lists
     * @return A new list containing all elements from the input lists
     */
    @SafeVarargs
    public static <T> List<T> concatLists(List<T>... lists) {
        return Arrays.stream(lists)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Replaces the contents of the 'target' list with the elements from the 'source' list.
     *
     * @param target The list to be modified
     * @param source The list containing the elements to copy into the target list
     * @param <T>    The type of elements in the lists
     */
    public static <T> void replaceElements(List<T> target, List<T> source) {
        // Clearing first means passing the same list as target and source leaves it empty.
        target.clear();
        target.addAll(source);
    }

    public static <T> T getLastElementOrNull(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static Integer getMaxOrNull(Stream<Integer> stream) {
        return stream.max(Integer::compareTo).orElse(null);
    }

    public static String getNameOfNode(ElkNode node) {
        // Without a slash, lastIndexOf gives -1, so the whole identifier is returned; "x/y/z"
        // gives "z".
        return node.getIdentifier().substring(node.getIdentifier().lastIndexOf("/") + 1);
    }

    public static String getDescription(ElkEdge edge) {
        String sourceNode = getNameOfNode(ElkGraphUtil.getSourceNode(edge));
        String targetNode = getNameOfNode(ElkGraphUtil.getTargetNode(edge));
        return "edge from " + sourceNode + " to " + targetNode;
    }

    /**
     * throws InterruptedException if the current thread gets interrupted
     */
    public static void checkInterrupt() throws InterruptedException {
        // isInterrupted leaves the flag set, so it stays visible after the exception.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Work was interrupted");
        }
    }

    public static void runAsThreadWithInterruptHandling(Runnable run, Runnable runOnInterrupt) throws InterruptedException {
        // The worker is never interrupted here; stopping it is left to runOnInterrupt. Exceptions
        // from run end only the worker and do not reach the caller.
        Thread thread = new Thread(run);
        thread.start();
        try {
            thread.join(); // Wait for the thread to finish or be interrupted
        } catch (InterruptedException e) {
            // join has already cleared this thread's interrupt flag; runOnInterrupt runs before
            // the rethrow so the worker can be told to stop.
            runOnInterrupt.run();
            //re-throws the InterruptedException from the join() call.
            // This allows the calling method to handle the interruption as well.
            throw e;
        }
    }

}
