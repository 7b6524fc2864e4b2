/*
 * Picks a runtime limit for a test that lays out a graph, either from a fixed table keyed by a
 * graph path or by scaling with the graph's size. determine first builds a key from the identifier
 * of the graph's first child by cutting off its last "/" part, then looks that key up in a static
 * table filled once when the class loads. A positive hit is returned as it is. Otherwise the
 * number of contained edges plus direct children sets the limit: 1000 up to 50, 100000 above 300,
 * and linear in between. All state is static, and the private constructor prevents creating
 * instances.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.graph.ElkNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Determines the maximum allowed runtime of tests that use this class.
 * 
 */
public final class MaxAllowedRuntime {
    
    /**
     * Limit for graphs of complexity up to SIMPLE_GRAPH_BOUND, and the low end of the linear scale
     * in getAllowedRuntime.
     */
    static final int ALLOWED_RUNTIME_SIMPLE = 1000;
    /**
     * Limit for complexity above COMPLEX_GRAPH_BOUND; the linear scale reaches exactly this value
     * at complexity 300.
     */
    static final int ALLOWED_RUNTIME_COMPLEX = 100000;
    
    private static final int SIMPLE_GRAPH_BOUND = 50;
    
    private static final int COMPLEX_GRAPH_BOUND = 300;
    
    /**
     * Keys are the identifier prefixes produced by getName. Values must be positive, since
     * determine treats 0 as a missing entry.
     */
    private static final Map<String, Integer> MAX_RUNTIMES = new HashMap<String, Integer>(); 
    
    static{
        
        // Handwritten maximal runtimes of known models
        MAX_RUNTIMES.put("ACTBC_Main_Fnc/IO_Control", 20000);
        MAX_RUNTIMES.put("AICF_A6_tl/FNC_AICF_A6/AICF_A6/Subsystem/AICF_A6", 50000);
        MAX_RUNTIMES.put("AICF_A6_tl/FNC_AICF_A6/AICF_A6/Subsystem/AICF_A6/AICF_A6_main/AICF_A6_input", 10000);
        MAX_RUNTIMES.put("APPSWC_Main_Fnc", 10000);
        MAX_RUNTIMES.put("CPX_function/CPX/Core_Logic", 10000);
        MAX_RUNTIMES.put("CPX_function/CPX/Core_Logic/System_Monitor/Position_Calculation/Position_Calculations/Hall_SetPoint_Calculator", 80000);
        MAX_RUNTIMES.put("EacFrAdpt_mod/EacFrAdpt_mod/EacFrAdpt/EacFrAdpt_Available", 150000);
        MAX_RUNTIMES.put("EMC_A6_tl/FNC_EMC_A6/EMC_A6/Subsystem/EMC_A6/EMC_A6_main/EMC_A6_input", 10000);
        MAX_RUNTIMES.put("eMove_controller_R2015b/eMove_Controller_SW2/torque_calculation_decelerate_to_endstop1", 300000);
        MAX_RUNTIMES.put("eV_g_8442_VolumePrediction/FlowRateVolumePrediction/Subsystem/FlowRateVolumePrediction/FlowRate_and_Interpolated_Volume_Calculation", 8000);
        MAX_RUNTIMES.put("File_HSML_StrategicModeLogic/HSML_StrategicModeLogic/HSML_20ms/HSML_Prio_Uebergaenge/HSML_EngOff_Req_EDriveEngOn", 50000);
        MAX_RUNTIMES.put("File_HSML_StrategicModeLogic/HSML_StrategicModeLogic/HSML_20ms/HSML_Prio_Uebergaenge/HSML_HDriveCharg_Dis_EDriveEngOn", 20000);
        MAX_RUNTIMES.put("HeatPumpOperation", 80000);
        MAX_RUNTIMES.put("HistogramC10/TrqvsDltPhiCluHistogram/N11_to_N15", 25000);
        MAX_RUNTIMES.put("HP_Master/F_Funktionen/FHC_HybridControl/Subsystem/FHC_HybridControl/HCOML_OperatingModeLogic/HCSiProc_Signalprocessing_fcn/HCSiProc_Signalprocessing/Abbruchsteuerung/Abbruchsteuerung_NormalMode/Abbruchueberwachung/Dekodierung_Abbruchcodierung", 3000);
        MAX_RUNTIMES.put("HP_Master/F_Funktionen/FOp_OperativeFunktionen/Subsystem/FOp_OperativeFunktionen/OperativeFunktionen/FOpFcn/FOp_ANS/Action_FOp_ANS/FOp_Schleppstart/St_Ablauf", 50000);
        MAX_RUNTIMES.put("HP_Master/F_Funktionen/TL_FSBi_SignalBerechnung_in/Subsystem/TL_FSBi_SignalBerechnung_in/FSBi_SignalBerechnung_in/Bestimmung_Schaltart", 10000);
        MAX_RUNTIMES.put("lib_op_fct/Decoder_ui32" , 4000);
        MAX_RUNTIMES.put("MitL", 300000);
        MAX_RUNTIMES.put("MitL/Controller/ECU_Outputs2/RAMt Data", 25000);
        MAX_RUNTIMES.put("MitL/Controller/PTC Control/10ms_Systems", 12000);
        // Same key as two lines above; this later put replaces 25000, so lookups for it return
        // 40000.
        MAX_RUNTIMES.put("MitL/Controller/ECU_Outputs2/RAMt Data", 40000);
        MAX_RUNTIMES.put("PWC_A5_tl/FNC_PWC_A5/PWC_A5/Subsystem/PWC_A5", 30000);
        MAX_RUNTIMES.put("PWC_A5_tl/FNC_PWC_A5/PWC_A5/Subsystem/PWC_A5/PWC_A5_main/PWC_A5_FCN/PWC_InputAdapter", 50000);
        MAX_RUNTIMES.put("PWC_function/PWC/UserLogic", 20000);
        MAX_RUNTIMES.put("PWC_function/PWC/ThermalProtection/Temperaturschaetzung", 2000);
        MAX_RUNTIMES.put("pos/pos_in_the_loop/pos/Subsystem/pos/POSITION_DETERMINATION/POS1/CFM_POS1/logicalPosition/Conditions/GB_Timeoutt", 4000);
        MAX_RUNTIMES.put("Stimulation_TPT/Stimulation/TPT-Umgebung/Subsystem1", 30000);
        
        // Keys without "/" match only when the child identifier has exactly one "/", e.g.
        // "testSplitEdges/n1" gives "testSplitEdges".
        MAX_RUNTIMES.put("testSplitEdges", 25000);
        MAX_RUNTIMES.put("testMaxAllowedRuntimeFromHardCodedList", 1234);
        
        // Artificial test graphs
        MAX_RUNTIMES.put("testHugeModel", 60000);
        MAX_RUNTIMES.put("testHugeModelSimilarTo_AC_RCMA_Main_Fnc_AC_RCMA_Function", 300000);
    }
    

    /**
     * Determines the maximum allowed runtime of a test that fully runs
     * the given ELK graph.
     * 
     * @param graph ELK graph to be run
     * @return maximum allowed runtime for test
     */
    public static int determine(final ElkNode graph) {
        // A result of 0 means the derived name is not in the table, so the size-based limit
        // applies.
        int allowedRuntimeFromList = getAllowedRuntimeFromList(graph);
        if(allowedRuntimeFromList > 0){
            return allowedRuntimeFromList;
        }else{
            return interpolateMaxAllowedRuntime(graph);
        }
    }
    
    private static int getAllowedRuntimeFromList(final ElkNode graph){
        String graphName = getName(graph);       
        return MAX_RUNTIMES.getOrDefault(graphName, 0);
    }

    private static String getName(final ElkNode graph){
        // Only the first child is read, so the graph needs at least one child, and the identifiers
        // of the other children are ignored.
        String childIdentifier = graph.getChildren().get(0).getIdentifier();         
        int lastIndexOfLastSlash = childIdentifier.lastIndexOf("/");
        if(lastIndexOfLastSlash < 0){
            return "";
        }
        // An identifier with no "/" gives "", which is not listed. Example: "A/B/node1"
        // gives "A/B".
        return childIdentifier.substring(0,lastIndexOfLastSlash);
    }

    private static int interpolateMaxAllowedRuntime(final ElkNode graph){
        int complexity = getComplexity(graph);
        return getAllowedRuntime(complexity);
    }
 
    private static int getComplexity(final ElkNode graph){
        // Counts only edges held directly by this graph node and its direct children; content
        // nested deeper adds nothing.
        int numOfEdges = graph.getContainedEdges().size();
        int numOfNodes = graph.getChildren().size();
        return numOfEdges+numOfNodes;
    }

    private static int getAllowedRuntime(final int complexity){
        // Both bounds are inclusive toward the interpolated range: 50 still gets the simple limit,
        // 300 is interpolated, and 301 gets the complex limit.
        if(complexity <= SIMPLE_GRAPH_BOUND){
            return ALLOWED_RUNTIME_SIMPLE;
        }else if(complexity > COMPLEX_GRAPH_BOUND){
            return ALLOWED_RUNTIME_COMPLEX;
        }else{
            // Uses integer math and divides before multiplying: (100000-1000)/(300-50) = 396 per
            // unit, so complexity 100 gives 1000+396*50 = 20800, and 300 gives exactly 100000.
            // With constants that do not divide evenly, the slope would be truncated before the
            // multiplication.
            return ALLOWED_RUNTIME_SIMPLE
                    + (ALLOWED_RUNTIME_COMPLEX - ALLOWED_RUNTIME_SIMPLE) 
                    / (COMPLEX_GRAPH_BOUND - SIMPLE_GRAPH_BOUND)
                    * (complexity - SIMPLE_GRAPH_BOUND);
        }
    }
   
    
    /** Default constructor. */
    private MaxAllowedRuntime() {
    }
    
}
