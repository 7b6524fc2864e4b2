/*
 * Static helpers used by the layered layout code. They cover timing an operation with optional
 * console logging, printing heap figures after prompting garbage collection, and rounding to
 * multiples of five. They also provide index queries on int arrays, consecutive, unique and
 * cross-product pairings of list elements, list splitting and set-style comparison, short names
 * for graph nodes and edges, and running work on a worker thread that reacts to interruption. The
 * class holds no state, so its methods can be called in any order; measureRuntime logs through
 * log, and the pair mappers build on the pair streams.
 */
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
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class MesUtilMethods {

    /**
     * Private so the class is only used through its static methods.
     */
    private MesUtilMethods() {
    }

    /**
     * Collects sequentially, so the list keeps the iterable's iteration order.
     */
    public static <T> List<T> iterableToList(Iterable<T> iterable) {
        return StreamSupport.stream(iterable.spliterator(), false).collect(Collectors.toList());
    }

    /**
     * The stopwatch stops before the end message is printed, so the logging itself is not timed.
     * If the operation throws, no end message is printed and no time is returned. The result is
     * whole milliseconds, with the remainder dropped.
     */
    public static long measureRuntime(Operation operation, String printPrefix, boolean log) throws InterruptedException {

        Stopwatch stopwatch = Stopwatch.createStarted();

        log("start ...", printPrefix, log);
        operation.execute();
        stopwatch.stop();

        long runtimeInInMs = stopwatch.elapsed(TimeUnit.MILLISECONDS);

        log("end - runtime (ms): " + runtimeInInMs, printPrefix, log);

        return runtimeInInMs;
    }

    public static void printHeapUsage(String prefix) {
        triggerGarbageCollection();

        // Get current size of heap in bytes
        long heapSize = Runtime.getRuntime().totalMemory();
        // Get maximum size of heap in bytes. The heap cannot grow beyond this size.
        // Any attempt will result in an OutOfMemoryError.
        long heapMax = Runtime.getRuntime().maxMemory();
        // Get amount of free memory within the heap in bytes. This size will increase
        // after garbage collection and decrease as new objects are created.
        long heapFree = Runtime.getRuntime().freeMemory();

        // Counts only memory in the currently committed heap that is not free; heapMax is printed
        // separately.
        long heapUsed = heapSize - heapFree;

        System.out.println(prefix);
        // Integer division by 1048576 bytes per MB truncates, so 1,572,864 bytes prints as 1 MB.
        System.out.println("Heap used: " + heapUsed / 1048576 + " MB");
        System.out.println("Heap max: " + heapMax / 1048576 + " MB");
        System.out.println("Heap free: " + heapFree / 1048576 + " MB");
    }

    /**
     * Calls collection, finalization, a short pause and a second collection, so that the figures
     * read afterwards reflect as little garbage as the JVM allows.
     */
    private static void triggerGarbageCollection() {
        // Suggest to the JVM to run the garbage collector
        // Note: This is just a suggestion; the JVM may or may not run it immediately
        System.gc();

        // Run the finalization to clean up the objects
        System.runFinalization();

        // Sleep for a short period to give the GC some time
        try {
            Thread.sleep(10); // Sleep for 10 milliseconds
        } catch (InterruptedException e) {
            // Restore the interrupt status
            Thread.currentThread().interrupt();
        }

        // Suggest to the JVM to run the garbage collector again
        System.gc();
    }

    /**
     * Prints as "prefix - message" and does nothing when the flag is false.
     */
    public static void log(String message, String printPrefix, boolean log) {
        if (log) {
            System.out.println(printPrefix + " - " + message);
        }
    }

    public static int roundUpToMultipleOfFive(double number) {
        // The cast applies to the ceiling before multiplying: 12.3 gives ceil(2.46)=3 and so 15;
        // -7 gives ceil(-1.4)=-1 and so -5.
        int roundedUp = (int) Math.ceil(number / 5.0) * 5;

        return roundedUp;
    }


    public static int roundDownToMultipleOfFive(double number) {
        // 12.3 gives floor(2.46)=2 and so 10; -7 gives floor(-1.4)=-2 and so -10.
        int roundedDown = (int) Math.floor(number / 5.0) * 5;

        return roundedDown;
    }

    public static boolean isMultipleOfFive(double value) {
        // Uses the floating-point remainder, so 10.0 is true and 12.5 leaves 2.5 and is false; -5
        // leaves -0.0, which still equals 0.0.
        if (value % 5 == 0.0) {
            return true;
        }

        return false;
    }

    public static int min(int[] array) {
        // An empty array throws IllegalArgumentException rather than returning a default.
        return Arrays.stream(array).min().orElseThrow(() -> new IllegalArgumentException("Array must not be empty"));
    }

    /**
     * Compares indices by the value they point to and returns null for an empty array.
     */
    public static Integer indexOfMax(int[] array) {
        return IntStream.range(0, array.length)
                .boxed()
                .max(Comparator.comparingInt(i -> array[i]))
                .orElse(null);
    }

    /**
     * Uses strict less-than and returns the indices in ascending order.
     */
    public static List<Integer> getIndicesOfValuesLessThan(int[] array, int c) {
        return IntStream.range(0, array.length)
                .filter(i -> array[i] < c)
                .boxed()
                .collect(Collectors.toList());
    }

    /**
     * [a,b,c] yields func(a,b) and func(b,c); a list of size 0 or 1 gives an empty range and an
     * empty result.
     */
    public static <T, U> List<T> mapConsecutivePairs(List<U> list, BiFunction<U, U, T> func) {
        return IntStream.range(0, list.size() - 1)
                .mapToObj(i -> func.apply(list.get(i), list.get(i + 1)))
                .collect(Collectors.toList());
    }

    /**
     * Same pairing as mapConsecutivePairs but lazy; nothing is built until the stream is consumed.
     */
    public static <T> Stream<Pair<T, T>> getConsecutivePairsAsStream(List<T> list) {
        return IntStream.range(0, list.size() - 1)
                .mapToObj(i -> new Pair<>(list.get(i), list.get(i + 1)));
    }

    /**
     * Sorts ascending by the extracted key; elements with equal keys keep their iteration order.
     */
    public static <T> List<T> sorted(Iterable<T> iterable, ToDoubleFunction<T> keyExtractor) {
        return StreamSupport.stream(iterable.spliterator(), false)
                .sorted(Comparator.comparingDouble(keyExtractor))
                .collect(Collectors.toList());
    }

    /**
     * Each index marks an element to drop and ends the segment before it. For [a,b,c,d,e] with
     * indices [1,3], the result is [a], [c], [e]. Indices are used in the order given.
     */
    public static <T> List<List<T>> splitExcludingIndices(List<T> list, List<Integer> indices) {
        List<List<T>> result = new ArrayList<>();
        int ixStart = 0;

        for (int ixEndExcluding : indices) {
            addSubListIfNotEmpty(result, list, ixStart, ixEndExcluding);
            ixStart = ixEndExcluding + 1; //future start found
        }

        addSubListIfNotEmpty(result, list, ixStart, list.size()); //remaining objects

        return result;
    }

    /**
     * Skipping empty ranges means adjacent, leading or trailing indices add no empty lists; each
     * kept sublist is copied, so it does not depend on the input list.
     */
    private static <T> void addSubListIfNotEmpty(List<List<T>> result, List<T> list, int ixStart, int ixEndExcluding) {
        if (ixStart < ixEndExcluding) {
            result.add(new ArrayList<>(list.subList(ixStart, ixEndExcluding)));
        }
    }

    public static <T> void forEachUniquePair(List<T> list, BiConsumer<T, T> action) {
        getUniquePairsAsStream(list)
                .forEach(p -> action.accept(p.getFirst(), p.getSecond()));
    }

    /**
     * Pairs each position only with later positions: [a,b,c] gives (a,b), (a,c), (b,c). Equal
     * elements at different positions are still paired.
     */
    public static <T> Stream<Pair<T, T>> getUniquePairsAsStream(List<T> list) {
        return IntStream.range(0, list.size())
                .boxed()
                .flatMap(i -> IntStream.range(i + 1, list.size())
                        .mapToObj(j -> new Pair<>(list.get(i), list.get(j)))
                );
    }

    /**
     * Results follow a as the outer loop and b as the inner loop.
     */
    public static <A, B, C> List<C> mapAllPairs(List<A> a, List<B> b, BiFunction<A, B, C> mapFunc) {
        return mapAllPairsToStream(a, b, mapFunc)
                .collect(Collectors.toList());
    }


    public static <A, B, C> Stream<C> mapAllPairsToStream(List<A> a, List<B> b, BiFunction<A, B, C> mapFunc) {
        return getAllPairsAsStream(a, b).map(p -> mapFunc.apply(p.getFirst(), p.getSecond()));
    }

    /**
     * Includes self-pairs and both orders, so n elements give n*n pairs.
     */
    public static <T> Stream<Pair<T, T>> getAllPairsAsStream(List<T> list) {
        return list.stream()
                .flatMap(a -> list.stream()
                        .map(b -> new Pair<>(a, b))
                );
    }

    public static <A, B> Stream<Pair<A, B>> getAllPairsAsStream(List<A> a, List<B> b) {
        return a.stream()
                .flatMap(x -> b.stream()
                        .map(y -> new Pair<>(x, y))
                );
    }

    /**
     * Sizes are compared first, then distinct elements. [a,a,b] and [a,b,b] count as equal, but
     * [a,b] and [a,b,b] do not.
     */
    public static <T> boolean setEquals(List<T> a, List<T> b) {
        if (a.size() == b.size()) {
            Set<T> sa = new HashSet<>(a);
            Set<T> sb = new HashSet<>(b);

            return sa.equals(sb);
        } else
            return false;
    }


    @SafeVarargs
    public static <T> List<T> concatLists(List<T>... lists) {
        // Elements appear in argument order and then in each list's own order.
        return Arrays.stream(lists)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    public static <T> void replaceElements(List<T> target, List<T> source) {
        // If target and source are the same list, clearing it empties the source too, so the list
        // ends up empty.
        target.clear();
        target.addAll(source);
    }

    public static <T> T getLastElementOrNull(List<T> list) {
        // Returns null for an empty list instead of throwing.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static Integer getMaxOrNull(Stream<Integer> stream) {
        return stream.max(Integer::compareTo).orElse(null);
    }

    public static String getNameOfNode(ElkNode node) {
        // Keeps the text after the last slash: "root/n1" gives "n1". With no slash, lastIndexOf
        // gives -1, so the whole identifier is kept.
        return node.getIdentifier().substring(node.getIdentifier().lastIndexOf("/") + 1);
    }

    public static String getDescription(ElkEdge edge) {
        String sourceNode = getNameOfNode(ElkGraphUtil.getSourceNode(edge));
        String targetNode = getNameOfNode(ElkGraphUtil.getTargetNode(edge));

        return "edge from " + sourceNode + " to " + targetNode;
    }

    /**
     * isInterrupted does not clear the flag, so it stays set after this throws.
     */
    public static void checkInterrupt() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Work was interrupted");
        }
    }

    /**
     * The caller blocks until the worker ends. If the caller is interrupted while waiting,
     * runOnInterrupt runs first, then the caller waits again for the worker before rethrowing, so
     * the worker never outlives this call. Exceptions thrown inside run stay on the worker thread
     * and do not reach the caller.
     */
    public static void runAsThreadWithInterruptHandling(Runnable run, Runnable runOnInterrupt) throws InterruptedException {
        Thread thread = new Thread(run);

        thread.start();

        //wait until thread is finished
        try {
            thread.join();
        } catch (InterruptedException e) { //work was interrupted externally
            runOnInterrupt.run();
            thread.join(); //wait until thread is finished
            throw e;
        }
    }

}
