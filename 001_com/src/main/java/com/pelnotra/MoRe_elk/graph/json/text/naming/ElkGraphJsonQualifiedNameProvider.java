/*
 * Names each ElkGraphElement by its identifier alone, as a one-segment qualified name with no
 * container prefix.
 */
package com.pelnotra.MoRe_elk.graph.json.text.naming;

import com.pelnotra.MoRe_elk.graph.ElkGraphElement;

import org.eclipse.xtext.naming.DefaultDeclarativeQualifiedNameProvider;
import org.eclipse.xtext.naming.QualifiedName;

public class ElkGraphJsonQualifiedNameProvider extends DefaultDeclarativeQualifiedNameProvider {

	/**
	 * The declarative base class selects this method by parameter type.
	 */
	public QualifiedName qualifiedName(ElkGraphElement elkGraphElement) {		
		return QualifiedName.create(elkGraphElement.getIdentifier());
	}
	
}
