package com.pelnotra.MoRe_elk.alg.layered.p4nodes.bk;

/**
 * Interface for the assignment of the coordinates after the layers have been created using an specific BK method.
 *
 */
public interface ICompactor {

	/**
	 * Changes the coordinates of the nodes of the graph.
	 *
	 * @param bkAlignedLayout	information about the layout of the graph.
	 */
	public void horizontalCompaction(BKAlignedLayout bkAlignedLayout);

}
