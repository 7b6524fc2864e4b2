package com.pelnotra.MoRe_elk.core.util.feedbackloop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Finds the feedback loops of a directed graph: all its elementary cycles, each one listed once.
 * The search keeps nodes blocked while they cannot lead back to the start node, so that no path is
 * walked in vain more than once.
 *
 * @param <T> type of the nodes
 */
public class Finder<T> {

    private final IGraphAdapter<T> adapter;

    private List<T> nodes;
    /**
     * Indexed like nodes. A LinkedHashSet keeps each target once, in first-seen order, so parallel
     * edges give no repeated cycle.
     */
    private List<Set<Integer>> successors;
    private List<List<T>> loops;
    private int start;
    private boolean[] blocked;
    private List<Set<Integer>> blockedBy;
    /**
     * The walk from start to the current node. Every call removes what it added, so the list is
     * empty between starts.
     */
    private final List<Integer> path = new ArrayList<>();

    /**
     * Creates a finder for the graph.
     *
     * @param adapter presents the graph
     */
    public Finder(final IGraphAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /**
     * Finds all elementary cycles of the graph. Each cycle is the list of its nodes in the order of
     * its edges, starting with the node that comes first in the adapter's node list; the last node
     * leads back to the first one. A node with an edge to itself forms a cycle of one node. Edges
     * to nodes the adapter does not list are left out.
     *
     * @return the cycles, ordered by their first node
     */
    public List<List<T>> findAll() {
        nodes = adapter.getNodes();
        int n = nodes.size();
        Map<T, Integer> indices = new HashMap<>();
        successors = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // A node listed twice keeps its first index. The later copy gets no successors and
            // appears in no cycle.
            indices.putIfAbsent(nodes.get(i), i);
            successors.add(new LinkedHashSet<>());
        }
        for (IGraphAdapter.Edge<T> edge : adapter.getEdges()) {
            Integer source = indices.get(edge.getSource());
            Integer target = indices.get(edge.getTarget());
            if (source != null && target != null) {
                successors.get(source).add(target);
            }
        }
        loops = new ArrayList<>();
        // Each cycle is found from its node of least index, searching only nodes of higher index.
        for (start = 0; start < n; start++) {
            // Blocks hold only for the current start node, so they are reset for each one.
            blocked = new boolean[n];
            blockedBy = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                blockedBy.add(new HashSet<>());
            }
            findCycles(start);
        }
        return loops;
    }

    private boolean findCycles(final int node) {
        boolean foundCycle = false;
        path.add(node);
        blocked[node] = true;
        for (int next : successors.get(node)) {
            if (next == start) {
                // Copies the path, which keeps changing afterwards. An edge from start to itself
                // yields the one-node cycle.
                loops.add(path.stream().map(nodes::get).collect(Collectors.toList()));
                foundCycle = true;
            } else if (next > start && !blocked[next] && findCycles(next)) {
                foundCycle = true;
            }
        }
        if (foundCycle) {
            unblock(node);
        } else {
            // The node stays blocked until one of its successors can reach the start again.
            for (int next : successors.get(node)) {
                if (next > start) {
                    // Only nodes above start are searched, so only those need to release this
                    // node.
                    blockedBy.get(next).add(node);
                }
            }
        }
        path.remove(path.size() - 1);
        return foundCycle;
    }

    private void unblock(final int node) {
        blocked[node] = false;
        Set<Integer> waiting = blockedBy.get(node);
        // Cleared before the recursion so each waiting node is released once. The copy keeps what
        // is left to walk.
        List<Integer> toUnblock = new ArrayList<>(waiting);
        waiting.clear();
        for (int other : toUnblock) {
            // Stops at nodes already free, which also ends the recursion when the waiting relation
            // loops.
            if (blocked[other]) {
                unblock(other);
            }
        }
    }
}
