/*
 * Parses the file leniently with Gson, builds a top node, then makes one child node per entry of
 * blocks and one edge per entry of edges. Blocks must all be read before edges, because edges look
 * up their end ports in the id-to-port map that importBlock fills. Labels are attached the same
 * way to blocks and edges, and missing coordinates or sizes become 0.
 */
package com.pelnotra.MoRe_elk.graph.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.options.MesBlockParametersMap;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkEdgeSection;
import com.pelnotra.MoRe_elk.graph.ElkGraphElement;
import com.pelnotra.MoRe_elk.graph.ElkLabel;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;
import com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl.ElkPortSide;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a subsystem from a JSON file into a graph: the top node holds the blocks as children and
 * the signal lines as contained edges. The file may start with a line
 * {@code // FullPathOfSubsystem:<path>}, whose path becomes the identifier of the top node.
 */
public final class JsonFileToElkGraphConverter {
    private static final String SUBSYSTEM_PATH_PREFIX = "// FullPathOfSubsystem:";

    private JsonFileToElkGraphConverter() {
    }

    public static ElkNode importElkGraph(String path) throws IOException {
        // The whole text is read into a string because it is used twice: parsed as JSON and
        // checked for the subsystem path line.
        String text = Files.readString(Paths.get(path), StandardCharsets.UTF_8);
        JsonReader reader = new JsonReader(new StringReader(text));
        // Lenient mode lets the parser skip the leading // line, which strict JSON would reject.
        reader.setStrictness(Strictness.LENIENT);
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();

        ElkNode graph = ElkGraphUtil.createNode(null);
        if (text.startsWith(SUBSYSTEM_PATH_PREFIX)) {
            // Takes only the first line and trims it; for example "// FullPathOfSubsystem:
            // Model/Sub" gives "Model/Sub".
            graph.setIdentifier(text.lines().findFirst().get().substring(SUBSYSTEM_PATH_PREFIX.length()).trim());
        }
        Map<String, ElkPort> portsById = new HashMap<>();
        for (JsonElement block : json.getAsJsonArray("blocks")) {
            importBlock(block.getAsJsonObject(), graph, portsById);
        }
        // Edges come second so that every port id they name is already in the map.
        for (JsonElement edge : json.getAsJsonArray("edges")) {
            importEdge(edge.getAsJsonObject(), portsById);
        }
        return graph;
    }

    private static void importBlock(JsonObject json, ElkNode graph, Map<String, ElkPort> portsById) {
        ElkNode node = ElkGraphUtil.createNode(graph);
        node.setIdentifier(json.get("id").getAsString());
        node.setLocation(getDouble(json, "x"), getDouble(json, "y"));
        node.setDimensions(getDouble(json, "width"), getDouble(json, "height"));
        importLabels(json, node);
        // A LinkedHashMap keeps the parameters in file order, and getAsString stores numeric
        // values as their text.
        Map<String, String> parameters = new LinkedHashMap<>();
        if (json.has("parameters")) {
            json.getAsJsonObject("parameters").entrySet()
                    .forEach(p -> parameters.put(p.getKey(), p.getValue().getAsString()));
        }
        // The parameter map is set even when the block has none, so every block node holds one,
        // possibly empty.
        node.setProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP, new MesBlockParametersMap(parameters));
        for (JsonElement element : json.getAsJsonArray("ports")) {
            JsonObject portJson = element.getAsJsonObject();
            // Upper-casing with the root locale maps "west" to WEST whatever the default locale
            // is; a name outside the enum makes valueOf throw IllegalArgumentException.
            ElkPortSide side = ElkPortSide.valueOf(portJson.get("side").getAsString().toUpperCase(Locale.ROOT));
            ElkPort port = ElkGraphUtil.createPort(node, side);
            port.setLocation(getDouble(portJson, "x"), getDouble(portJson, "y"));
            port.setDimensions(getDouble(portJson, "width"), getDouble(portJson, "height"));
            // A repeated port id replaces the earlier entry, so later edges attach to the last
            // port read with that id.
            portsById.put(portJson.get("id").getAsString(), port);
        }
    }

    private static void importEdge(JsonObject json, Map<String, ElkPort> portsById) {
        ElkEdge edge = ElkGraphUtil.createSimpleEdge(portsById.get(json.get("source").getAsString()),
                portsById.get(json.get("target").getAsString()));
        importLabels(json, edge);
        if (json.has("bendPoints")) {
            // All bend points of an edge go into one section, kept in array order.
            ElkEdgeSection section = ElkGraphUtil.createEdgeSection(edge);
            for (JsonElement point : json.getAsJsonArray("bendPoints")) {
                ElkGraphUtil.createBendPoint(section, getDouble(point.getAsJsonObject(), "x"),
                        getDouble(point.getAsJsonObject(), "y"));
            }
        }
    }

    private static void importLabels(JsonObject json, ElkGraphElement element) {
        if (json.has("labels")) {
            for (JsonElement labelElement : json.getAsJsonArray("labels")) {
                JsonObject labelJson = labelElement.getAsJsonObject();
                // createLabel appends to the element's labels, so a block's first label in the
                // file becomes its block name.
                ElkLabel label = ElkGraphUtil.createLabel(labelJson.get("text").getAsString(), element);
                label.setLocation(getDouble(labelJson, "x"), getDouble(labelJson, "y"));
                label.setDimensions(getDouble(labelJson, "width"), getDouble(labelJson, "height"));
            }
        }
    }

    /**
     * The number under the key, 0 if the key is absent.
     */
    private static double getDouble(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsDouble() : 0;
    }
}
