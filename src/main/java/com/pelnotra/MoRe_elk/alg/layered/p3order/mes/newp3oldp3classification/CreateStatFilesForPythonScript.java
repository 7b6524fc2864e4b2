/*
 * Reads a list of class labels and subsystem paths, finds for each subsystem a JSON graph whose
 * first line names that path, and lays each graph out with the layered provider in training mode.
 * It then writes one output line per subsystem, pairing its class with a stats string taken from
 * the laid-out graph. main runs the steps over shared static lists that are filled in parallel, so
 * index i means the same subsystem in classes, subsystemPaths, jsonFiles and cpModelStats. Each
 * step reads lists that the step before it filled, so the call order in main is required.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes.newp3oldp3classification;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.LayeredLayoutProvider;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesElkGraphConfigurator;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.util.BasicProgressMonitor;
import com.pelnotra.MoRe_elk.core.util.Pair;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.json.JsonFileToElkGraphConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This script reads the list of subsystems from the text file "newP3oldP3Subsystems.txt", finds the corresponding subsystem json file in
 * test/MESModelsForTesting and creates the stats for the constraint programming model. These stats are then written to the file
 * "newP3oldP3Subsystems_ForPythonScript.txt" in the format for the python script.
 */
public final class CreateStatFilesForPythonScript {
    /**
     * Resolved against the base directory, and every file ending in .json anywhere below it, at
     * any depth, is a candidate for matching.
     */
    private static final Path RELATIVE_PATH_JSON_SEARCH_DIR = Paths.get("test", "MESModelsForTesting", "customerModels");
    /**
     * Default folder for both the input and the output file, used only when no command-line
     * argument is given.
     */
    private static final Path RELATIVE_PATH_FILE_DIR = Paths.get("plugins", "com.pelnotra.MoRe_elk.alg.layered", "src", "org",
            "eclipse", "elk", "alg", "layered", "p3order", "mes", "newP3OldP3Classification");

    private static final String INPUT_FILE_NAME = "newP3oldP3Subsystems.txt";
    private static final String OUTPUT_FILE_NAME = "newP3oldP3Subsystems_ForPythonScript.txt";

    /**
     * Set once by resolveDirs before any other step reads them.
     */
    private static Path fileDir, jsonSearchDir;

    /**
     * Filled line by line from the input file, so the two lists always have the same length and
     * order.
     */
    private static List<String> subsystemPaths = Lists.newArrayList();
    private static List<String> classes = Lists.newArrayList();

    private static List<Path> jsonFiles = Lists.newArrayList();

    private static List<String> cpModelStats = Lists.newArrayList();

    private CreateStatFilesForPythonScript() {
        /* NOP */
    }

    public static void main(String[] args) throws IOException, URISyntaxException {
        resolveDirs(args);
        readInputFile();
        findJsonFilesForSubsystems();
        computeCpModelStatsForSubsystems();
        writeCpModelStatsToOutputFile();
        System.out.println("Done.");
    }

    private static void resolveDirs(String[] args) throws URISyntaxException {

        // get base path
        Path elkBasePath = getELKBasePath();

        // An argument overrides only the input and output folder; the JSON search folder is always
        // taken from the base path.
        if(args.length > 0) {
            // first argument: directory of input file
            fileDir = Paths.get(args[0]);
        } else {
            fileDir = elkBasePath.resolve(RELATIVE_PATH_FILE_DIR);
        }

        jsonSearchDir = elkBasePath.resolve(RELATIVE_PATH_JSON_SEARCH_DIR);

    }

    /**
     * Walks upward from the working directory and returns the first folder whose own name is
     * exactly "elk"; starting at /w/elk/plugins/x, this gives /w/elk.
     */
    private static Path getELKBasePath(){
        // look for "elk" in current and all parent dirs
        Path current = Paths.get("").toAbsolutePath();
        while (!(current.getFileName().toString().equals("elk"))) {
            current = current.getParent();
        }
        return current;
    }

    private static void readInputFile() throws IOException, URISyntaxException {
        Path inputFilePath = fileDir.resolve(INPUT_FILE_NAME);

        Files.lines(inputFilePath)
                .forEach((line) -> {
                    // Column 0 is the class and column 1 is the path, and any further columns are
                    // ignored; "A, /root/sub" gives class "A" and path "/root/sub". A line with no
                    // comma, including an empty line, throws ArrayIndexOutOfBoundsException.
                    String[] cols = line.split(",");

                    classes.add(cols[0].trim());
                    subsystemPaths.add(cols[1].trim());
                });
    }

    private static void findJsonFilesForSubsystems() throws IOException {
        // The folder tree is walked once and the resulting list is reused for every subsystem
        // lookup.
        List<Path> allJsonFilesInSearchDir = findAllJsonFilesIn(jsonSearchDir);

        for(String s : subsystemPaths) {
            // Appending in the order of subsystemPaths keeps jsonFiles aligned by index.
            jsonFiles.add(findJsonFileForSubsystemPath(s, allJsonFilesInSearchDir));
        }
    }

    private static List<Path> findAllJsonFilesIn(final Path dir) throws IOException {
        // The try-with-resources block closes the walk stream, and the lower-cased check lets
        // ".JSON" match too.
        try (Stream<Path> stream = Files.walk(dir)) {
            return stream
                    .filter(p -> !Files.isDirectory(p))
                    .filter(p -> p.toString().toLowerCase().endsWith(".json"))
                    .collect(Collectors.toList());
        }
    }

    private static Path findJsonFileForSubsystemPath(String subsystemPath, List<Path> allJsonFiles) throws IOException {
        // This method checks the given files for the one whose first line (trimmed) equals
        // "// FullPathOfSubsystem:<<path>>". The first file that is found is returned.

        String expectedFirstLine = new StringBuilder().append("// FullPathOfSubsystem:").append(subsystemPath).toString();

        // Files are tried in the order that Files.walk returned them, so when several files carry
        // the same header, the earliest one wins.
        for(Path p : allJsonFiles) {
            String firstLine;
            // Only the first line is read, decoded as UTF-8, and the reader is closed before the
            // comparison.
            try (BufferedReader reader = Files.newBufferedReader(p)) {
                firstLine = reader.readLine();
            }

            // Only the file's line is trimmed here; subsystemPath was already trimmed in
            // readInputFile.
            if (firstLine != null && firstLine.trim().equals(expectedFirstLine)) {
                return p;
            }
        }

        // A single unmatched subsystem ends the run before any stats are computed or any output is
        // written.
        throw new RuntimeException(new StringBuilder().append("No matching json file found for subsystem: ").append(subsystemPath).toString());
    }

    private static void computeCpModelStatsForSubsystems() throws IOException {
        for(int i = 0; i < subsystemPaths.size(); i++) {
            System.out.println(new StringBuilder().append("Subsystem ").append(i + 1).append("/").append(subsystemPaths.size()).append(":").toString());
            String subsystemPath = subsystemPaths.get(i);
            System.out.println(new StringBuilder().append("  Path: ").append(subsystemPath).toString());
            Path jsonFile = jsonFiles.get(i);
            System.out.println(new StringBuilder().append("  JSON: ").append(jsonFile.getFileName()).toString());
            System.out.println(new StringBuilder().append("  Class: ").append(classes.get(i)).toString());

            // Each subsystem is imported and laid out again from its file, so no graph state
            // carries over between iterations.
            String stats = computeCpModelStatsForSubsystem(jsonFile);

            System.out.println(new StringBuilder().append("  STATS: ").append(stats).toString());

            cpModelStats.add(stats);
        }
    }

    private static String computeCpModelStatsForSubsystem(final Path jsonFile) throws IOException {
        // import subsystem
        ElkNode graph = JsonFileToElkGraphConverter.importElkGraph(jsonFile.toString());

        layout(graph);

        // get the stats of the cp model
        return getCpModelStatsFromLayoutedGraph(graph);
    }

    private static void layout(ElkNode graph) {
        MesElkGraphConfigurator.configureElkGraph(graph, false, true, false);

        // The flag is set before layout runs; afterwards, getCpModelStatsFromLayoutedGraph reads
        // the stats property from this same graph.
        graph.setProperty(InternalProperties.MES_P3_NEW_OLD_TRAINING_MODE, true);

        LayeredLayoutProvider layoutProvider = new LayeredLayoutProvider();
        layoutProvider.layout(graph, new BasicProgressMonitor());
    }

    private static String getCpModelStatsFromLayoutedGraph(ElkNode graph) {
        // Each entry pairs a map of numeric stats with a preformatted string. If there are two
        // subgraphs with "#Variables" of 12 and 40, the string paired with 40 is returned.
        List<Pair<Map<String, Double>, String>> subGraphStats = graph.getProperty(InternalProperties.MES_P3_NEW_OLD_TRAINING_MODE_STATS);

        // only the subgraph with the most variables is considered
        Pair<Map<String, Double>, String> statsOfBiggestSubGraph = subGraphStats.stream()
                .max(Comparator.comparingDouble(s -> s.getFirst().get("#Variables")))
                .orElse(null);

        return statsOfBiggestSubGraph.getSecond();
    }

    private static void writeCpModelStatsToOutputFile() throws IOException {
        Path outputFilePath = fileDir.resolve(OUTPUT_FILE_NAME);

        // With the default open options, an existing output file is truncated and overwritten.
        BufferedWriter writer = Files.newBufferedWriter(outputFilePath, StandardCharsets.UTF_8);
        for(int i = 0; i < subsystemPaths.size(); i++) {
            // write class: class = "<class>", 
            writer.write(new StringBuilder().append("class = \"").append(classes.get(i)).append("\", ").toString());
            // write stats
            writer.write(cpModelStats.get(i));
            // Uses the platform line separator, so each subsystem gets its own line in input
            // order.
            writer.newLine();
        }
        writer.close();
    }
}
