/*
 * Runs the statistics program in a separate JVM against a temporary "elk" folder that holds two
 * sample models and a subsystem list. It then checks the printed output and the file written next
 * to the list. prepareElkFolder() must run before run(), which starts the program from the folder
 * above "stats". run() also asserts that the exit code is zero exactly when "Done." is printed.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes.newp3oldp3classification;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the program as its README command does: in its own JVM, with the working directory inside
 * a folder named "elk" that holds test/MESModelsForTesting/customerModels.
 */
class CreateStatFilesForPythonScriptTest {

    /**
     * JUnit supplies a new temporary directory for each test.
     */
    @TempDir
    Path tmp;

    @Test
    void writesTheStatisticsOfEveryListedSubsystem() throws Exception {
        // Each list line is "class,subsystem"; the output must have one line per entry, in list
        // order.
        Path stats = prepareElkFolder("new,Demo/FeedbackBranch\nold,Demo/HandLaid\n");

        String out = run(stats);

        assertTrue(out.contains("Done."), out);
        List<String> lines = Files.readAllLines(stats.resolve("newP3oldP3Subsystems_ForPythonScript.txt"));
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("class = \"new\", system = \"Demo/FeedbackBranch\", "), lines.get(0));
        assertTrue(lines.get(0).contains("#Variables = "), lines.get(0));
        assertTrue(lines.get(1).startsWith("class = \"old\", system = \"Demo/HandLaid\", "), lines.get(1));
    }

    @Test
    void endsWithItsOwnMessageForASubsystemWithoutModel() throws Exception {
        // Demo/Missing has no model file, so the program has to stop with its message before
        // writing any output file.
        Path stats = prepareElkFolder("new,Demo/FeedbackBranch\nold,Demo/Missing\n");

        String out = run(stats);

        assertTrue(out.contains("No matching json file found for subsystem: Demo/Missing"), out);
        assertTrue(!out.contains("Done."), out);
        assertTrue(Files.notExists(stats.resolve("newP3oldP3Subsystems_ForPythonScript.txt")));
    }

    private Path prepareElkFolder(String list) throws IOException {
        Path models = Files.createDirectories(tmp.resolve("elk/test/MESModelsForTesting/customerModels"));
        for (String sample : new String[] {"feedback-branch.json", "hand-laid.json"}) {
            // The samples are read relative to the test's own working directory, not the temporary
            // folder.
            Files.copy(Paths.get("samples", sample), models.resolve(sample));
        }
        Path stats = Files.createDirectories(tmp.resolve("elk/stats"));
        Files.write(stats.resolve("newP3oldP3Subsystems.txt"), list.getBytes(StandardCharsets.UTF_8));
        return stats;
    }

    private String run(Path stats) throws Exception {
        // The child uses the same java binary and class path as the test JVM, so it can load the
        // program's class.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), CreateStatFilesForPythonScript.class.getName(), "stats")
                .directory(stats.getParent().toFile()).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full output pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int exitCode = process.waitFor();
        // A run counts as successful only when both signs agree: exit code 0 and "Done." in the
        // output.
        assertEquals(out.contains("Done."), exitCode == 0, out);
        return out;
    }
}
