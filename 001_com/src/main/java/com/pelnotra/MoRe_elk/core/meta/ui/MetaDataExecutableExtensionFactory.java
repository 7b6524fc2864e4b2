/*
 * Lets Eclipse extension points create this bundle's classes through the MetaData language's Guice
 * injector, which the bundle activator holds.
 */
package com.pelnotra.MoRe_elk.core.meta.ui;

import com.google.inject.Injector;
import com.pelnotra.MoRe_elk.core.meta.ui.internal.MetaActivator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.xtext.ui.guice.AbstractGuiceAwareExecutableExtensionFactory;
import org.osgi.framework.Bundle;

public class MetaDataExecutableExtensionFactory extends AbstractGuiceAwareExecutableExtensionFactory {

	@Override
	protected Bundle getBundle() {
		return Platform.getBundle("com.pelnotra.MoRe_elk.core.meta.ui");
	}
	
	@Override
	protected Injector getInjector() {
		MetaActivator activator = MetaActivator.getInstance();
		// If no activator instance exists yet, this returns null instead of throwing.
		return activator != null ? activator.getInjector("com.pelnotra.MoRe_elk.core.meta.MetaData") : null;
	}
}
