/*
 * Turns a multi-line CP model statistics text into a flat map of numbers. Each line that starts
 * with "#key: number" records that key, then every other "#key: number" pair on the same line is
 * stored as "main.sub". Values may contain apostrophes as digit separators, which are stripped
 * before parsing.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the statistics of a CP model expressed as a String.
 */
public class CpModelStatsParser {
    private Map<String, Double> result;

    /**
     * MAIN_PATTERN is anchored to the line start, while SUB_PATTERN finds pairs anywhere,
     * including the main pair again.
     */
    private static final Pattern MAIN_PATTERN = Pattern.compile("^(#\\S+):\\s+([0-9']+)");
    private static final Pattern SUB_PATTERN = Pattern.compile("(#\\S+):\\s+([0-9']+)");

    public CpModelStatsParser(String stats) {
        result = new HashMap<>();

        for (var line : stats.split("\\R")) {
            parse(line);
        }
    }

    private void parse(String line) {
        var mainKey = parseMainValue(line);

        if (mainKey != null) {
            parseSubValues(line, mainKey);
        }
    }

    private String parseMainValue(String line) {
        String mainKey = null;

        Matcher mainMatcher = MAIN_PATTERN.matcher(line);
        if (mainMatcher.find()) {
            mainKey = mainMatcher.group(1);
            double mainValue = parseInt(mainMatcher.group(2));

            result.put(mainKey, mainValue);
        }

        return mainKey;
    }

    private void parseSubValues(String line, String mainKey) {
        Matcher subMatcher = SUB_PATTERN.matcher(line);
        while (subMatcher.find()) {
            String subKey = subMatcher.group(1);
            double subValue = parseInt(subMatcher.group(2));

            // Only register subkey if it's not identical to the main key
            if (!subKey.equals(mainKey)) {
                // For "#Variables: 1'200 (#bools: 3)" this yields "#Variables"=1200 and
                // "#Variables.#bools"=3.
                result.put(mainKey + "." + subKey, subValue);
            }
        }
    }

    private static int parseInt(String s) {
        // Values beyond the int range make Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(s.replace("'", ""));
    }

    public Map<String, Double> getResult() {
        return result;
    }
}
