package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.graph.ElkNode;

import java.util.HashMap;
import java.util.Map;

public final class MaxAllowedRuntime {

    static final int ALLOWED_RUNTIME_SIMPLE = 2_000;
    static final int ALLOWED_RUNTIME_COMPLEX = 200_000;

    private static final int SIMPLE_GRAPH_BOUND = 50;
    private static final int COMPLEX_GRAPH_BOUND = 300;

    /**
     * Keys are compared with the name built by getName, which is the first child's identifier up
     * to its last "/".
     */
    private static final Map<String, Integer> MAX_RUNTIMES = new HashMap<>();

    static {
        MAX_RUNTIMES.put("ACTBC_Main_Fnc/IO_Control", 60000);
        MAX_RUNTIMES.put("AICF_A6_tl/FNC_AICF_A6/AICF_A6/Subsystem/AICF_A6", 50000);
        MAX_RUNTIMES.put("AICF_A6_tl/FNC_AICF_A6/AICF_A6/Subsystem/AICF_A6/AICF_A6_main/AICF_A6_input", 20000);
        MAX_RUNTIMES.put("APPSWC_Main_Fnc", 16000);
        MAX_RUNTIMES.put("CPX_function/CPX/Core_Logic/Controller/Manual_Controller/IO_Control", 30000);
        MAX_RUNTIMES.put("CPX_function/CPX/Core_Logic", 10000);
        MAX_RUNTIMES.put("eV_g_8442_VolumePrediction/FlowRateVolumePrediction/Subsystem/FlowRateVolumePrediction/FlowRate_and_Interpolated_Volume_Calculation", 8000);
        MAX_RUNTIMES.put("HistogramC10/TrqvsDltPhiCluHistogram/N11_to_N15", 25000);
        MAX_RUNTIMES.put("HP_Master/F_Funktionen/FHC_HybridControl/Subsystem/FHC_HybridControl/HCOML_OperatingModeLogic/HCSiProc_Signalprocessing_fcn/HCSiProc_Signalprocessing/Abbruchsteuerung/Abbruchsteuerung_NormalMode/Abbruchueberwachung/Dekodierung_Abbruchcodierung", 10000);
        MAX_RUNTIMES.put("HP_Master/F_Funktionen/FOp_OperativeFunktionen/Subsystem/FOp_OperativeFunktionen/OperativeFunktionen/FOpFcn/FOp_ANS/Action_FOp_ANS/FOp_Schleppstart/St_Ablauf", 50000);
        MAX_RUNTIMES.put("HP_Master/F_Funktionen/TL_FSBi_SignalBerechnung_in/Subsystem/TL_FSBi_SignalBerechnung_in/FSBi_SignalBerechnung_in/Bestimmung_Schaltart", 20000);
        MAX_RUNTIMES.put("HRN_function/HRN/HRN_SPI/SPCR_PlausibilityCheck", 40000);
        MAX_RUNTIMES.put("HSCL_3MotTlimtComb/HSCL_3MotTlimtComb/HSCL_3MotTlimtComb_Var/2Motors_Combined", 15000);
        MAX_RUNTIMES.put("lib_op_fct/Decoder_ui32", 4000);
        MAX_RUNTIMES.put("MitL/Controller/PTC Control/10ms_Systems", 12000);
        MAX_RUNTIMES.put("MitL/Controller/ECU_Outputs2/RAMt Data", 60000);
        MAX_RUNTIMES.put("PWC_A5_tl/FNC_PWC_A5/PWC_A5/Subsystem/PWC_A5", 30000);
        MAX_RUNTIMES.put("PWC_A5_tl/FNC_PWC_A5/PWC_A5/Subsystem/PWC_A5/PWC_A5_main/PWC_A5_FCN/PWC_InputAdapter", 50000);
        MAX_RUNTIMES.put("PWC_function/PWC/UserLogic", 20000);
        MAX_RUNTIMES.put("PWC_function/PWC/ThermalProtection/Temperaturschaetzung", 2000);
        MAX_RUNTIMES.put("pos/pos_in_the_loop/pos/Subsystem/pos/POSITION_DETERMINATION/POS1/CFM_POS1/logicalPosition/Conditions/GB_Timeoutt", 4000);
        MAX_RUNTIMES.put("Stimulation_TPT/Stimulation/TPT-Umgebung/Subsystem1", 30000);

        MAX_RUNTIMES.put("testSplitEdges", 25_000);
        MAX_RUNTIMES.put("testMaxAllowedRuntimeFromHardCodedList", 1234);
        MAX_RUNTIMES.put("testHugeModel", 60000);
        MAX_RUNTIMES.put("testHugeModelSimilarTo_AC_RCMA_Main_Fnc_AC_RCMA_Function", 500000);
    }

    /**
     * Determines the allowed runtime for the given graph from <code>MAX_RUNTIMES</code>,
     * if this list contains the key built from the name of the given graph.
     * Otherwise it calculates the allowed runtime in relation to the graph's
     * complexity. The smaller the graph, the lower the value is.
     *
     * @param graph used for calculating the allowed runtime
     * @return the maximum allowed runtime
     */
    public static int determine(final ElkNode graph) {
        int allowedRuntimeFromList = getAllowedRuntimeFromList(graph);
        // An entry of 0 in the table counts as "not listed" and falls back to interpolation.
        return allowedRuntimeFromList > 0 ? allowedRuntimeFromList : interpolateMaxAllowedRuntime(graph);
    }

    private static int getAllowedRuntimeFromList(final ElkNode graph) {
        String graphName = getName(graph);
        return MAX_RUNTIMES.getOrDefault(graphName, 0);
    }

    private static String getName(final ElkNode graph) {
        // This requires at least one child; with no children, get(0) throws. An identifier with no
        // "/" gives "", which is not listed.
        String childIdentifier = graph.getChildren().get(0).getIdentifier();
        int lastIndexOfLastSlash = childIdentifier.lastIndexOf("/");
        return childIdentifier.substring(0, Math.max(lastIndexOfLastSlash, 0));
    }

    private static int interpolateMaxAllowedRuntime(final ElkNode graph) {
        int complexity = getComplexity(graph);
        return getAllowedRuntime(complexity);
    }

    private static int getComplexity(final ElkNode graph) {
        // Only the edges and children directly contained in this graph are counted. Nested content
        // inside child nodes does not add to the complexity.
        int numOfEdges = graph.getContainedEdges().size();
        int numOfNodes = graph.getChildren().size();
        return numOfEdges + numOfNodes;
    }

    /**
     * Determines the allowed runtime for the given complexity. For graphs whose complexity
     * is at most <code>SIMPLE_GRAPH_BOUND</code>, the given lower bound is returned.
     * For complex graphs, with more than <code>COMPLEX_GRAPH_BOUND</code>, the higher given
     * boundary is returned. If the complexity is in between, a linear interpolation is used
     * for calculating the allowed runtime.
     *
     * @param complexity for which the allowed runtime has to be determined
     * @return the maximum allowed runtime
     */
    private static int getAllowedRuntime(final int complexity) {
        if (complexity <= SIMPLE_GRAPH_BOUND) {
            return ALLOWED_RUNTIME_SIMPLE;
        } else if (complexity > COMPLEX_GRAPH_BOUND) {
            return ALLOWED_RUNTIME_COMPLEX;
        } else {
            // This is integer division: (200_000 - 2_000) / (300 - 50) = 792 exactly, so the ramp
            // meets ALLOWED_RUNTIME_COMPLEX at the upper bound.
            int d = (ALLOWED_RUNTIME_COMPLEX - ALLOWED_RUNTIME_SIMPLE) / (COMPLEX_GRAPH_BOUND - SIMPLE_GRAPH_BOUND);
            // For example, complexity 51 gives 2_000 + 792 * 1 = 2_792, complexity 100 gives 2_000
            // + 792 * 50 = 41_600, and complexity 300 gives 200_000.
            return ALLOWED_RUNTIME_SIMPLE + d * (complexity - SIMPLE_GRAPH_BOUND);
        }
    }

    private MaxAllowedRuntime() {
    }

}
