/*
 * Holds a source port and a target port. The symmetry step in the bend problem reads both to
 * compare vertical offsets.
 */
package com.pelnotra.MoRe_elk.alg.layered.p4nodes.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;

public class PEdge {

	private LPort source;
	private LPort target;

	public PEdge(LPort source, LPort target) {
		this.source = source;
		this.target = target;
	}

	public LPort getSource() {
		return source;
	}

	public LPort getTarget() {
		return target;
	}

}
