package com.pelnotra.MoRe_elk.core.meta.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtend.lib.annotations.FinalFieldsConstructor;

/**
 * Use this class to register components to be used within the Eclipse IDE.
 */
@FinalFieldsConstructor
public class MetaDataUiModule extends AbstractMetaDataUiModule {
  /**
   * Customizations go here. This constructor only forwards the plugin, and each override of an
   * inherited bind method replaces that binding.
   */
  public MetaDataUiModule(final AbstractUIPlugin plugin) {
    super(plugin);
  }
}
