package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Switch the orientation of right-oriented Delay nodes that have only one inport
 * and whose outgoing edges are all part of feedback loops.
 *
 * <dl>
 * <dt>Precondition:</dt>
 * <dd>a graph with computed port order and port sides</dd>
 * <dt>Postcondition:</dt>
 * <dd>The diagram looks like the edges make a U-turn at a Delay node if <br>
     * (1) all of their outgoing edges are feedback loops.</dd>
 * <dt>Intermediate result:</dt>
 * <dd>Parameter 'Orientation' of simulink nodes and the positions of their
 * ports have changed such that the orientation of the block is switched</dd>
 * </dl>
 * 
 */
public final class DelayNodeOrientationSwitcher implements ILayoutProcessor<LGraph>{

        @Override
        public void process(LGraph layeredGraph, IElkProgressMonitor progressMonitor) {
            progressMonitor.begin("nodeorientationadjustprocessor", 1);
            
            switchDelayNodesOrientation(layeredGraph);

            progressMonitor.done();
        }
    
        private void switchDelayNodesOrientation(LGraph layeredGraph) {
            // The candidates are collected in full before any orientation is switched, so
            // switching one node never changes which other nodes pass the filter.
            List<LNode> nodesThatNeedChangeInOrientation = getNodesThatNeedChangeInOrientation(layeredGraph);
            nodesThatNeedChangeInOrientation.forEach(n -> switchOrientation(n));
        }
    
        private List<LNode> getNodesThatNeedChangeInOrientation(LGraph layeredGraph) {
            // Only layerless nodes are examined, so this processor has to run while the nodes
            // still sit in the layerless list.
            return layeredGraph.getLayerlessNodes().stream()
                    .filter(n -> shouldNodeOrientationBeSwitched(n))
                    .collect(Collectors.toList());
        }
    
        private boolean shouldNodeOrientationBeSwitched(LNode node) {
            // The outgoing-edge check matters: a node without outgoing edges could otherwise pass
            // the feedback-loop check with nothing to check and would be turned for no purpose.
            if (node.isDelayNode() && isNodeRightOriented(node) && 
                    hasOnlyOneInport(node) &&
                    node.hasOutgoingEdges() &&
                    node.allOutgoingEdgesArePartOfFeedbackLoops()) {
                return true;
            }
            return false;
        }
    
        private boolean isNodeRightOriented(LNode node) {
            // Throws if the node has no "Orientation" parameter, because equals is called on the
            // returned value.
            return node.getMesBlockParam("Orientation").equals("right");
        }

        private boolean hasOnlyOneInport(LNode node) {
            if (node.getTruePorts(PortSide.WEST).size() == 1) {
                return true;
            }
            return false;
        }
    
        private void switchOrientation(LNode node) {
            switchPortPositions(node);
            changeOrientationParams(node);
        }
    
        private void switchPortPositions(LNode node) {
            // Assumes at least one east port; a node with only the single west port makes get(0)
            // throw.
            LPort outport = node.getTruePorts(PortSide.EAST).get(0);
            LPort inport = node.getTruePorts(PortSide.WEST).get(0);
            
            // Only the x coordinates are swapped and y stays, so the two ports trade places across
            // the block at the same height.
            double newInportXPos = outport.getPosition().x;
            outport.getPosition().x = inport.getPosition().x;
            inport.getPosition().x = newInportXPos;
            
            // The sides are swapped as well, so that later steps that look up ports by side see
            // the new inport on the east.
            outport.setSide(PortSide.WEST);
            inport.setSide(PortSide.EAST);
        }
    
        private void changeOrientationParams(LNode node) {
            node.setMesBlockParam("Orientation", "left");
            // Marks the node so that later processing can tell its orientation was changed here.
            node.setProperty(InternalProperties.ORIENTATION_WAS_ADJUSTED, true);

        }
    
    }
