/*
 * Supplies the ANTLR token definitions file, read from the classpath through this class's own
 * class loader.
 */
package com.pelnotra.MoRe_elk.graph.json.text.parser.antlr;

import java.io.InputStream;

import org.eclipse.xtext.parser.antlr.IAntlrTokenFileProvider;

public class ElkGraphJsonAntlrTokenFileProvider implements IAntlrTokenFileProvider {

	@Override
	public InputStream getAntlrTokenFile() {
		ClassLoader classLoader = getClass().getClassLoader();
		// Yields null rather than throwing if the resource is absent.
		return classLoader.getResourceAsStream("com/pelnotra/MoRe_elk/graph/json/text/parser/antlr/internal/InternalElkGraphJson.tokens");
	}
}
