/*
 * Abstract scope provider that keeps DelegatingScopeProvider's scoping behavior unchanged.
 */
package com.pelnotra.MoRe_elk.graph.json.text.scoping;

import org.eclipse.xtext.scoping.impl.DelegatingScopeProvider;

@SuppressWarnings("restriction")
public abstract class AbstractElkGraphJsonScopeProvider extends DelegatingScopeProvider {

}
