/*
 * Holds two PEdge values, first and second, fixed at construction and read back through getters.
 */
package com.pelnotra.MoRe_elk.alg.layered.p4nodes.mes;

public class EdgePair {

  private PEdge first;

  private PEdge second;

  public EdgePair( PEdge first, PEdge second ) {
    this.first = first;
    this.second = second;
  }

  public PEdge getFirst() {
    return first;
  }

  public PEdge getSecond() {
    return second;
  }
  
}
