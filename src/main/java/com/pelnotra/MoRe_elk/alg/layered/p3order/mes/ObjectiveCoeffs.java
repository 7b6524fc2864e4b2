package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

public final class ObjectiveCoeffs {

  private ObjectiveCoeffs() {
  }


  /*==============|  C R O S S I N G S  |===============*/

  public static final long NORMAL_CROSSING = 100_000_000L;

  /**
   * Factors scale NORMAL_CROSSING; a wide node inner crossing with factor 10_000 costs
   * 1_000_000_000_000.
   */
  public static final double FACTOR_WIDE_NODE_INNER_CROSSING                  = 10_000;
  public static final double FACTOR_SAME_TARGET_CROSSING                      = 11;
  public static final double FACTOR_TOP_PORT_EDGE_WITH_SAME_TARGET_CROSSING   = 21;
  public static final double FACTOR_TOP_PORT_EDGE_TOP_PORT_EDGE_CROSSING      = 2.1;

  public static final double FACTOR_SELF_CROSSING_FEEDBACKLOOP                = 31;

  public static final double FACTOR_NON_INLAYER_FEEDBACKLOOP_CROSSING         = 3.1;


  /*================|  P R E F E R R E D  C R O S S I N G S  |===============*/

  public static final double FACTOR_TO_PREFER_SPLIT_EDGES_CROSS_DOWNWARD               = 0.999998;
  public static final double FACTOR_TO_PREFER_PORT_BLOCK_SPLIT_EDGES_CROSS_DOWNWARD    = 20;
  public static final double FACTOR_PORT_BLOCK_SPLIT_LINE_CROSSING_AT_FRONT            = 0.2;


  /*====================|  N O D E   O R D E R   O B J E C T I V E S  |====================*/

  /** prefer nodes to be in a preferred order wherever possible and sensible */
  public static final long PORT_BLOCK_ORDER  = 100;
  public static final long ALPHABETIC_ORDER  =   1;



  /*===================|  P R E F E R   T W I G   O B J E C T I V E S  |==================*/

  public static final long DELTA_TO_PREFER_ONE_OF_SPLIT_EDGES_DOES_NOT_CROSS = 200;

  /* < CONSTRAINT_LIKE */
  public static final long DELTA_TO_PREFER_EDGES_SPLIT_AFTER_TWIG            = 10_000_000_000L;



  /*====================|             G E N E R A L S              |===================*/

  public static final long CONSTRAINT_LIKE   = 100_000_000_000_000L;  // > (all other objectives)

}
