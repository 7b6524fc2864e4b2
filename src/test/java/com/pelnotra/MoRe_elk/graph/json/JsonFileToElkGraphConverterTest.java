/*
 * Imports each sample file with the converter and re-reads the same file with Gson to check that
 * the graph matches it. The file's first line is a header holding the subsystem path, which
 * becomes the root identifier. The rest is a JSON object with blocks, each holding ports, labels
 * and parameters, and with edges naming ports by id. Blocks, ports, labels, edges and bend points
 * are matched by index, so the import must keep file order. Port ids gathered during the block
 * loop let the edge loop check that edges point at the imported port objects.
 */
package com.pelnotra.MoRe_elk.graph.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.graph.ElkBendPoint;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkGraphElement;
import com.pelnotra.MoRe_elk.graph.ElkLabel;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;
import com.pelnotra.MoRe_elk.graph.ElkShape;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Compares the imported graph with the file, read here as plain JSON.
 */
class JsonFileToElkGraphConverterTest {

    /**
     * Path.of resolves these relative paths against the working directory, so the tests expect to
     * run from the project root.
     */
    @ParameterizedTest
    @ValueSource(strings = {"samples/feedback-branch.json", "samples/hand-laid.json"})
    void importsEveryBlockPortEdgeLabelAndParameter(String path) throws IOException {
        ElkNode graph = JsonFileToElkGraphConverter.importElkGraph(path);
        String text = Files.readString(Path.of(path));
        // Parsing starts at the first newline to skip the header line, which is not JSON. A file
        // without a newline makes indexOf return -1, and substring then throws.
        JsonObject json = JsonParser.parseString(text.substring(text.indexOf('\n'))).getAsJsonObject();
        // The header prefix is stripped. For example, a first line "//
        // FullPathOfSubsystem:Model/Sub" must yield the identifier "Model/Sub".
        assertEquals(text.lines().findFirst().get().replace("// FullPathOfSubsystem:", ""), graph.getIdentifier());

        JsonArray blocks = json.getAsJsonArray("blocks");
        assertEquals(blocks.size(), graph.getChildren().size());
        // The map is filled across all blocks before any edge is checked, so an edge can name a
        // port of any block.
        Map<String, ElkPort> portsById = new HashMap<>();
        for (int i = 0; i < blocks.size(); i++) {
            JsonObject block = blocks.get(i).getAsJsonObject();
            ElkNode node = graph.getChildren().get(i);
            assertEquals(block.get("id").getAsString(), node.getIdentifier());
            assertShape(block, node);
            assertLabels(block, node);
            Map<String, String> parameters = new HashMap<>();
            // Values are read with getAsString, so a JSON number 1 is expected as the string "1".
            block.getAsJsonObject("parameters").entrySet().forEach(p -> parameters.put(p.getKey(), p.getValue().getAsString()));
            assertEquals(parameters, node.getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP).getMap());
            JsonArray ports = block.getAsJsonArray("ports");
            assertEquals(ports.size(), node.getPorts().size());
            for (int j = 0; j < ports.size(); j++) {
                JsonObject portJson = ports.get(j).getAsJsonObject();
                ElkPort port = node.getPorts().get(j);
                assertShape(portJson, port);
                // The file's side is uppercased to match the enum name, so "east" must import as
                // EAST.
                assertEquals(portJson.get("side").getAsString().toUpperCase(), port.getPortSide().name());
                portsById.put(portJson.get("id").getAsString(), port);
            }
        }

        JsonArray edges = json.getAsJsonArray("edges");
        assertEquals(edges.size(), graph.getContainedEdges().size());
        for (int k = 0; k < edges.size(); k++) {
            JsonObject edgeJson = edges.get(k).getAsJsonObject();
            ElkEdge edge = graph.getContainedEdges().get(k);
            // assertSame demands the very port object imported for that id, not an equal copy.
            // Only the first source and the first target are checked.
            assertSame(portsById.get(edgeJson.get("source").getAsString()), edge.getSources().get(0));
            assertSame(portsById.get(edgeJson.get("target").getAsString()), edge.getTargets().get(0));
            assertLabels(edgeJson, edge);
            // A missing bendPoints key counts as none. Likewise, an edge without sections counts
            // as having zero bend points, and only the first section is compared.
            JsonArray bendPointsJson = edgeJson.has("bendPoints") ? edgeJson.getAsJsonArray("bendPoints") : new JsonArray();
            List<ElkBendPoint> bendPoints = edge.getSections().isEmpty() ? List.of() : edge.getSections().get(0).getBendPoints();
            assertEquals(bendPointsJson.size(), bendPoints.size());
            for (int b = 0; b < bendPoints.size(); b++) {
                assertEquals(bendPointsJson.get(b).getAsJsonObject().get("x").getAsDouble(), bendPoints.get(b).getX());
                assertEquals(bendPointsJson.get(b).getAsJsonObject().get("y").getAsDouble(), bendPoints.get(b).getY());
            }
        }
    }

    private static void assertLabels(JsonObject json, ElkGraphElement element) {
        // A missing labels key means the element must have zero labels.
        JsonArray labels = json.has("labels") ? json.getAsJsonArray("labels") : new JsonArray();
        assertEquals(labels.size(), element.getLabels().size());
        for (int i = 0; i < labels.size(); i++) {
            ElkLabel label = element.getLabels().get(i);
            assertEquals(labels.get(i).getAsJsonObject().get("text").getAsString(), label.getText());
            assertShape(labels.get(i).getAsJsonObject(), label);
        }
    }

    private static void assertShape(JsonObject json, ElkShape shape) {
        assertEquals(number(json, "x"), shape.getX());
        assertEquals(number(json, "y"), shape.getY());
        assertEquals(number(json, "width"), shape.getWidth());
        assertEquals(number(json, "height"), shape.getHeight());
    }

    /**
     * A missing key reads as 0, so a shape with no x in the file is expected at x = 0. A
     * non-numeric value makes getAsDouble throw.
     */
    private static double number(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null ? 0 : value.getAsDouble();
    }
}
