/*
 * Builds, once per class load, the runtime schema for three Protocol Buffers message types:
 * BopOptimizerMethod, BopSolverOptimizerSet and BopParameters. The static initializer parses the
 * embedded serialized description into a FileDescriptor. It then takes the three message
 * descriptors by position and pairs each with a FieldAccessorTable that names its fields.
 * getDescriptor exposes the parsed file, and the package-private statics hold the per-message
 * pieces. The two registerAllExtensions overloads add nothing, because the description declares no
 * extensions.
 */
package com.google.ortools.bop;

/**
 * Holds only static state; the private constructor stops anyone from creating an instance, so all
 * access goes through the static members.
 */
public final class BopParametersOuterClass {
  private BopParametersOuterClass() {}
  /**
   * The empty body means calling this any number of times, with any registry, leaves that registry
   * unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * ExtensionRegistry extends ExtensionRegistryLite, so the cast always succeeds and simply
   * forwards to the lite overload, which does nothing.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Set once in the static initializer to message type 0 of the parsed file; final, so it cannot
   * be swapped after class initialization.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_operations_research_bop_BopOptimizerMethod_descriptor;
  /**
   * Lets reflection-based code reach BopOptimizerMethod fields by name; it is built from the
   * descriptor above plus the single name "Type".
   */
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_operations_research_bop_BopOptimizerMethod_fieldAccessorTable;
  /**
   * Set once to message type 1 of the parsed file.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_operations_research_bop_BopSolverOptimizerSet_descriptor;
  /**
   * Accessor table for BopSolverOptimizerSet, keyed by the single name "Methods".
   */
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_operations_research_bop_BopSolverOptimizerSet_fieldAccessorTable;
  /**
   * Set once to message type 2, the largest of the three, which the 37-name accessor table below
   * describes.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_operations_research_bop_BopParameters_descriptor;
  /**
   * Accessor table for BopParameters; its name array must line up with this descriptor's fields
   * one for one.
   */
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_operations_research_bop_BopParameters_fieldAccessorTable;

  /**
   * Returns the FileDescriptor built in the static block; class initialization finishes that block
   * before any outside caller can reach this method, so such callers never get null.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final, but it is written in only one place, the static initializer below, before any of
   * the message descriptors are read from it.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Holds the serialized file description as adjacent string literals joined into one element;
    // its bytes must stay exactly as they are, because any edit changes the parsed schema or makes
    // the build call below fail.
    String[] descriptorData = {
      "\n ortools/bop/bop_parameters.proto\022\027opera" +
      "tions_research.bop\"\204\004\n\022BopOptimizerMetho" +
      "d\022G\n\004type\030\001 \001(\01629.operations_research.bo" +
      "p.BopOptimizerMethod.OptimizerType\"\244\003\n\rO" +
      "ptimizerType\022\022\n\016SAT_CORE_BASED\020\000\022\025\n\021SAT_" +
      "LINEAR_SEARCH\020\017\022\025\n\021LINEAR_RELAXATION\020\001\022\020" +
      "\n\014LOCAL_SEARCH\020\002\022\031\n\025RANDOM_FIRST_SOLUTIO" +
      "N\020\003\022\031\n\025RANDOM_CONSTRAINT_LNS\020\004\022\027\n\023RANDOM" +
      "_VARIABLE_LNS\020\005\022\020\n\014COMPLETE_LNS\020\007\022\025\n\021LP_F" +
      "IRST_SOLUTION\020\010\022\034\n\030OBJECTIVE_FIRST_SOLUT" +
      "ION\020\t\022\036\n\032USER_GUIDED_FIRST_SOLUTION\020\016\022&\n\"" +
      "RANDOM_CONSTRAINT_LNS_GUIDED_BY_LP\020\013\022$\n " +
      "RANDOM_VARIABLE_LNS_GUIDED_BY_LP\020\014\022\026\n\022REL" +
      "ATION_GRAPH_LNS\020\020\022#\n\037RELATION_GRAPH_LNS_G" +
      "UIDED_BY_LP\020\021\"U\n\025BopSolverOptimizerSet\022<\n" +
      "\007methods\030\001 \003(\0132+.operations_research.bop." +
      "BopOptimizerMethod\"\356\023\n\rBopParameters\022 \n\023" +
      "max_time_in_seconds\030\001 \001(\001:\003inf\022#\n\026max_det" +
      "erministic_time\030\033 \001(\001:\003inf\022$\n\031lp_max_det" +
      "erministic_time\030% \001(\001:\0011\0229\n1max_number_o" +
      "f_consecutive_failing_optimizer_calls\030# \001" +
      "(\005\022\"\n\022relative_gap_limit\030\034 \001(\001:\0060.0001\022\"\n" +
      "\027max_num_decisions_in_ls\030\002 \001(\005:\0014\0224\n max_" +
      "num_broken_constraints_in_ls\030& \001(\005:\n21474" +
      "83647\022\"\n\023log_search_progress\030\016 \001(\b:\005fals" +
      "e\022&\n\030compute_estimated_impact\030\003 \001(\b:\004tru" +
      "e\022 \n\021prune_search_tree\030\004 \001(\b:\005false\022,\n\035s" +
      "ort_constraints_by_num_terms\030\005 \001(\b:\005fals" +
      "e\022\034\n\016use_random_lns\030\006 \001(\b:\004true\022\026\n\013random" +
      "_seed\030\007 \001(\005:\0018\022\034\n\020num_relaxed_vars\030\010 \001(\005" +
      ":\00210\0223\n%max_number_of_conflicts_in_random" +
      "_lns\030\t \001(\005:\0042500\022\037\n\024num_random_lns_tries\030" +
      "\n \001(\005:\0011\0221\n\036max_number_of_backtracks_in_" +
      "ls\030\013 \001(\003:\t100000000\022\030\n\nuse_lp_lns\030\014 \001(\b:\004" +
      "true\0221\n#use_sat_to_choose_lns_neighbourho" +
      "od\030\017 \001(\b:\004true\0223\n\'max_number_of_conflicts" +
      "_for_quick_check\030\020 \001(\005:\00210\022\033\n\fuse_symmetr" +
      "y\030\021 \001(\b:\005false\0225\n&exploit_symmetry_in_sat" +
      "_first_solution\030( \001(\b:\005false\022B\n5max_numb" +
      "er_of_conflicts_in_random_solution_genera" +
      "tion\030\024 \001(\005:\003500\022?\n0max_number_of_explored" +
      "_assignments_per_try_in_ls\030\025 \001(\003:\00510000\022" +
      "+\n\035use_transposition_table_in_ls\030\026 \001(\b:\004t" +
      "rue\0223\n$use_potential_one_flip_repairs_in_" +
      "ls\030\' \001(\b:\005false\022.\n use_learned_binary_cla" +
      "uses_in_lp\030\027 \001(\b:\004true\022\034\n\021number_of_solv" +
      "ers\030\030 \001(\005:\0011\022r\n\024synchronization_type\030\031 " +
      "\001(\0162@.operations_research.bop.BopParamete" +
      "rs.ThreadSynchronizationType:\022NO_SYNCHRON" +
      "IZATION\022M\n\025solver_optimizer_sets\030\032 \003(\0132." +
      ".operations_research.bop.BopSolverOptimiz" +
      "erSet\022\362\005\n\035default_solver_optimizer_sets\030" +
      "! \001(\t:\312\005methods:{type:LOCAL_SEARCH }       " +
      "                methods:{type:RANDOM_FIRS" +
      "T_SOLUTION }              methods:{type:LI" +
      "NEAR_RELAXATION }                  methods" +
      ":{type:LP_FIRST_SOLUTION }                 " +
      " methods:{type:OBJECTIVE_FIRST_SOLUTION }" +
      "           methods:{type:USER_GUIDED_FIRS" +
      "T_SOLUTION }         methods:{type:RANDOM_" +
      "CONSTRAINT_LNS_GUIDED_BY_LP } methods:{type:R" +
      "ANDOM_VARIABLE_LNS_GUIDED_BY_LP }   methods" +
      ":{type:RELATION_GRAPH_LNS }                " +
      " methods:{type:RELATION_GRAPH_LNS_GUIDED_B" +
      "Y_LP }    methods:{type:RANDOM_CONSTRAINT_" +
      "LNS }              methods:{type:RANDOM_VAR" +
      "IABLE_LNS }                methods:{type:S" +
      "AT_CORE_BASED }                     methods" +
      ":{type:COMPLETE_LNS }                       " +
      "\022&\n\027use_lp_strong_branching\030\035 \001(\b:\005false" +
      "\022.\n\"decomposer_num_variables_threshold\030\036 " +
      "\001(\005:\00250\0220\n%num_bop_solvers_used_by_decomp" +
      "osition\030\037 \001(\005:\0011\0221\n&decomposed_problem_m" +
      "in_time_in_seconds\030$ \001(\001:\0010\022(\n\032guided_sa" +
      "t_conflicts_chunk\030\" \001(\005:\0041000\0220\n%max_lp_s" +
      "olve_for_feasibility_problems\030) \001(\005:\0010\"b\n" +
      "\031ThreadSynchronizationType\022\026\n\022NO_SYNCHRON" +
      "IZATION\020\000\022\023\n\017SYNCHRONIZE_ALL\020\001\022\030\n\024SYNCHRO" +
      "NIZE_ON_RIGHT\020\002B/\n\026com.google.ortools.bop" +
      "P\001\252\002\022Google.OrTools.Bop"
    };
    // Parses descriptorData into a FileDescriptor; the empty dependency array means the
    // description is resolved from its own bytes, with no other file descriptors supplied.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // Message indices 0, 1 and 2 follow the order in which the description declares its messages;
    // if that order changed, each descriptor would be paired with the wrong accessor names below.
    internal_static_operations_research_bop_BopOptimizerMethod_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Each string is the camel-case field name that the accessor table uses to locate the message
    // class's getter and setter methods, so a misspelled name breaks reflection on that field.
    internal_static_operations_research_bop_BopOptimizerMethod_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_operations_research_bop_BopOptimizerMethod_descriptor,
        new String[] { "Type", });
    internal_static_operations_research_bop_BopSolverOptimizerSet_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // "Methods" is the one field of BopSolverOptimizerSet, which the surrounding description gives
    // as a list of BopOptimizerMethod messages.
    internal_static_operations_research_bop_BopSolverOptimizerSet_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_operations_research_bop_BopSolverOptimizerSet_descriptor,
        new String[] { "Methods", });
    internal_static_operations_research_bop_BopParameters_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // Lists 37 names, one for each BopParameters field, in the descriptor's field order. The table
    // matches names to fields by position, so a field added to the description needs its name at
    // the same position here. Otherwise later fields pick up the wrong accessors.
    internal_static_operations_research_bop_BopParameters_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_operations_research_bop_BopParameters_descriptor,
        new String[] { "MaxTimeInSeconds", "MaxDeterministicTime", "LpMaxDeterministicTime", "MaxNumberOfConsecutiveFailingOptimizerCalls", "RelativeGapLimit", "MaxNumDecisionsInLs", "MaxNumBrokenConstraintsInLs", "LogSearchProgress", "ComputeEstimatedImpact", "PruneSearchTree", "SortConstraintsByNumTerms", "UseRandomLns", "RandomSeed", "NumRelaxedVars", "MaxNumberOfConflictsInRandomLns", "NumRandomLnsTries", "MaxNumberOfBacktracksInLs", "UseLpLns", "UseSatToChooseLnsNeighbourhood", "MaxNumberOfConflictsForQuickCheck", "UseSymmetry", "ExploitSymmetryInSatFirstSolution", "MaxNumberOfConflictsInRandomSolutionGeneration", "MaxNumberOfExploredAssignmentsPerTryInLs", "UseTranspositionTableInLs", "UsePotentialOneFlipRepairsInLs", "UseLearnedBinaryClausesInLp", "NumberOfSolvers", "SynchronizationType", "SolverOptimizerSets", "DefaultSolverOptimizerSets", "UseLpStrongBranching", "DecomposerNumVariablesThreshold", "NumBopSolversUsedByDecomposition", "DecomposedProblemMinTimeInSeconds", "GuidedSatConflictsChunk", "MaxLpSolveForFeasibilityProblems", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
