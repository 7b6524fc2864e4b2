/*
 * Semantic sequencer that keeps its abstract base class's behavior unchanged.
 */
package com.pelnotra.MoRe_elk.graph.json.text.serializer;

@SuppressWarnings("all")
public class ElkGraphJsonSemanticSequencer extends AbstractElkGraphJsonSemanticSequencer {

}
