/*
 * Assembles the Guice bindings for the ElkGraph language's Eclipse editor. Xtext's module base
 * class finds the members by reflection: a method named bindX returns the class bound to type X,
 * provideX returns a provider for X, and configureX receives the Binder directly. A `$` in a
 * method name stands for a nested type. The bindings group into lexing and content assist, index
 * and builder wiring, labels and outline, quick fixes, rename refactoring, code templates and the
 * compare viewer. A subclass can override any single method to replace that binding.
 */
package com.pelnotra.MoRe_elk.graph.text.ui;

import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.name.Names;
import com.pelnotra.MoRe_elk.graph.text.ide.contentassist.antlr.ElkGraphParser;
import com.pelnotra.MoRe_elk.graph.text.ide.contentassist.antlr.PartialElkGraphContentAssistParser;
import com.pelnotra.MoRe_elk.graph.text.ide.contentassist.antlr.internal.InternalElkGraphLexer;
import com.pelnotra.MoRe_elk.graph.text.ui.contentassist.ElkGraphProposalProvider;
import com.pelnotra.MoRe_elk.graph.text.ui.labeling.ElkGraphDescriptionLabelProvider;
import com.pelnotra.MoRe_elk.graph.text.ui.labeling.ElkGraphLabelProvider;
import com.pelnotra.MoRe_elk.graph.text.ui.outline.ElkGraphOutlineTreeProvider;
import com.pelnotra.MoRe_elk.graph.text.ui.quickfix.ElkGraphQuickfixProvider;

import org.eclipse.compare.IViewerCreator;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.builder.BuilderParticipant;
import org.eclipse.xtext.builder.EclipseOutputConfigurationProvider;
import org.eclipse.xtext.builder.IXtextBuilderParticipant;
import org.eclipse.xtext.builder.builderState.IBuilderState;
import org.eclipse.xtext.builder.impl.PersistentDataAwareDirtyResource;
import org.eclipse.xtext.builder.nature.NatureAddingEditorCallback;
import org.eclipse.xtext.builder.preferences.BuilderPreferenceAccess;
import org.eclipse.xtext.generator.IContextualOutputConfigurationProvider;
import org.eclipse.xtext.ide.editor.contentassist.antlr.IContentAssistParser;
import org.eclipse.xtext.ide.editor.partialEditing.IPartialEditingContentAssistParser;
import org.eclipse.xtext.parser.antlr.AntlrTokenDefProvider;
import org.eclipse.xtext.parser.antlr.ITokenDefProvider;
import org.eclipse.xtext.parser.antlr.LexerProvider;
import org.eclipse.xtext.resource.containers.IAllContainersState;
import org.eclipse.xtext.service.SingletonBinding;
import org.eclipse.xtext.ui.DefaultUiModule;
import org.eclipse.xtext.ui.codetemplates.ui.AccessibleCodetemplatesActivator;
import org.eclipse.xtext.ui.codetemplates.ui.partialEditing.IPartialEditingContentAssistContextFactory;
import org.eclipse.xtext.ui.codetemplates.ui.partialEditing.PartialEditingContentAssistContextFactory;
import org.eclipse.xtext.ui.codetemplates.ui.preferences.AdvancedTemplatesPreferencePage;
import org.eclipse.xtext.ui.codetemplates.ui.preferences.TemplatesLanguageConfiguration;
import org.eclipse.xtext.ui.codetemplates.ui.registry.LanguageRegistrar;
import org.eclipse.xtext.ui.codetemplates.ui.registry.LanguageRegistry;
import org.eclipse.xtext.ui.compare.DefaultViewerCreator;
import org.eclipse.xtext.ui.editor.DocumentBasedDirtyResource;
import org.eclipse.xtext.ui.editor.IXtextEditorCallback;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.FQNPrefixMatcher;
import org.eclipse.xtext.ui.editor.contentassist.IContentProposalProvider;
import org.eclipse.xtext.ui.editor.contentassist.IProposalConflictHelper;
import org.eclipse.xtext.ui.editor.contentassist.PrefixMatcher;
import org.eclipse.xtext.ui.editor.contentassist.antlr.AntlrProposalConflictHelper;
import org.eclipse.xtext.ui.editor.contentassist.antlr.DelegatingContentAssistContextFactory;
import org.eclipse.xtext.ui.editor.formatting.IContentFormatterFactory;
import org.eclipse.xtext.ui.editor.formatting2.ContentFormatterFactory;
import org.eclipse.xtext.ui.editor.outline.IOutlineTreeProvider;
import org.eclipse.xtext.ui.editor.outline.impl.IOutlineTreeStructureProvider;
import org.eclipse.xtext.ui.editor.preferences.IPreferenceStoreInitializer;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionProvider;
import org.eclipse.xtext.ui.editor.templates.XtextTemplatePreferencePage;
import org.eclipse.xtext.ui.refactoring.IDependentElementsCalculator;
import org.eclipse.xtext.ui.refactoring.IReferenceUpdater;
import org.eclipse.xtext.ui.refactoring.IRenameRefactoringProvider;
import org.eclipse.xtext.ui.refactoring.IRenameStrategy;
import org.eclipse.xtext.ui.refactoring.impl.DefaultDependentElementsCalculator;
import org.eclipse.xtext.ui.refactoring.impl.DefaultReferenceUpdater;
import org.eclipse.xtext.ui.refactoring.impl.DefaultRenameStrategy;
import org.eclipse.xtext.ui.refactoring.ui.DefaultRenameSupport;
import org.eclipse.xtext.ui.refactoring.ui.IRenameSupport;
import org.eclipse.xtext.ui.refactoring.ui.RefactoringPreferences;
import org.eclipse.xtext.ui.resource.ResourceServiceDescriptionLabelProvider;
import org.eclipse.xtext.ui.shared.Access;

/**
 * Abstract so that a concrete subclass supplies the module that is actually loaded, reusing every
 * binding here unless it overrides the method.
 */
@SuppressWarnings("all")
public abstract class AbstractElkGraphUiModule extends DefaultUiModule {

	/**
	 * The plugin is handed to the base module, which uses it for plugin-scoped services such as
	 * the preference store.
	 */
	public AbstractElkGraphUiModule(AbstractUIPlugin plugin) {
		super(plugin);
	}

	/**
	 * Container visibility comes from Xtext's shared Access state for Java projects, so which
	 * resources see each other follows Java project structure rather than a per-language setting.
	 */
	public Provider<? extends IAllContainersState> provideIAllContainersState() {
		return Access.getJavaProjectsState();
	}

	/**
	 * The ANTLR-based helper checks whether inserting a proposal would merge with neighbouring
	 * text into a different token sequence.
	 */
	public Class<? extends IProposalConflictHelper> bindIProposalConflictHelper() {
		return AntlrProposalConflictHelper.class;
	}

	/**
	 * The ide-package lexer is bound under the CONTENT_ASSIST name. The name string must match the
	 * one the content-assist code injects with, or that binding is never found.
	 */
	public void configureContentAssistLexer(Binder binder) {
		binder.bind(org.eclipse.xtext.ide.editor.contentassist.antlr.internal.Lexer.class)
			.annotatedWith(Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.CONTENT_ASSIST"))
			.to(com.pelnotra.MoRe_elk.graph.text.ide.contentassist.antlr.internal.InternalElkGraphLexer.class);
	}
	
	/**
	 * Highlighting uses a different lexer class from content assist: the one from the runtime
	 * parser package. The named key still sits under the contentassist Lexer namespace, and
	 * injection points look it up by that exact string.
	 */
	public void configureHighlightingLexer(Binder binder) {
		binder.bind(org.eclipse.xtext.parser.antlr.Lexer.class)
			.annotatedWith(Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.HIGHLIGHTING"))
			.to(com.pelnotra.MoRe_elk.graph.text.parser.antlr.internal.InternalElkGraphLexer.class);
	}
	
	/**
	 * Paired with the highlighting lexer under the same name, so token definitions come from the
	 * ANTLR token file for that lexer.
	 */
	public void configureHighlightingTokenDefProvider(Binder binder) {
		binder.bind(ITokenDefProvider.class).annotatedWith(Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.HIGHLIGHTING"))
			.to(AntlrTokenDefProvider.class);
	}

	/**
	 * The `$` maps to the nested type ContentAssistContext.Factory.
	 */
	public Class<? extends ContentAssistContext.Factory> bindContentAssistContext$Factory() {
		return DelegatingContentAssistContextFactory.class;
	}

	public Class<? extends IContentAssistParser> bindIContentAssistParser() {
		return ElkGraphParser.class;
	}

	/**
	 * The imported InternalElkGraphLexer is the ide-package one, so this provider serves the
	 * content-assist lexer. LexerProvider builds a fresh instance on each request.
	 */
	public void configureContentAssistLexerProvider(Binder binder) {
		binder.bind(InternalElkGraphLexer.class)
				.toProvider(LexerProvider.create(InternalElkGraphLexer.class));
	}
	
	/**
	 * The FQN matcher lets a typed prefix match segments of qualified names, not only the start of
	 * the whole string.
	 */
	public Class<? extends PrefixMatcher> bindPrefixMatcher() {
		return FQNPrefixMatcher.class;
	}

	public Class<? extends IDependentElementsCalculator> bindIDependentElementsCalculator() {
		return DefaultDependentElementsCalculator.class;
	}

	/**
	 * The global scope seen during a build is bound under its own name. It reads the descriptions
	 * that belong to the current resource set.
	 */
	public void configureIResourceDescriptionsBuilderScope(Binder binder) {
		binder.bind(org.eclipse.xtext.resource.IResourceDescriptions.class)
			.annotatedWith(Names.named("org.eclipse.xtext.scoping.namespaces.DefaultGlobalScopeProvider.BUILDER_SCOPE"))
			.to(org.eclipse.xtext.builder.clustering.CurrentDescriptions.ResourceSetAware.class);
	}
	
	/**
	 * The editor callback offers to add the Xtext nature to a project when a file of this language
	 * is opened.
	 */
	public Class<? extends IXtextEditorCallback> bindIXtextEditorCallback() {
		return NatureAddingEditorCallback.class;
	}

	public Class<? extends IContextualOutputConfigurationProvider> bindIContextualOutputConfigurationProvider() {
		return EclipseOutputConfigurationProvider.class;
	}

	/**
	 * A second IResourceDescriptions binding, distinguished from the builder scope only by its
	 * name. It points at the persisted builder state, which the dirty-resource class below reads.
	 */
	public void configureIResourceDescriptionsPersisted(Binder binder) {
		binder.bind(org.eclipse.xtext.resource.IResourceDescriptions.class)
			.annotatedWith(Names.named("org.eclipse.xtext.builder.impl.PersistentDataAwareDirtyResource.PERSISTED_DESCRIPTIONS"))
			.to(IBuilderState.class);
	}
	
	public Class<? extends DocumentBasedDirtyResource> bindDocumentBasedDirtyResource() {
		return PersistentDataAwareDirtyResource.class;
	}

	public Class<? extends IXtextBuilderParticipant> bindIXtextBuilderParticipant() {
		return BuilderParticipant.class;
	}

	/**
	 * Because the method ends in ToInstance, the returned workspace root is bound as a fixed
	 * instance. It is fetched once, at module configuration, so the workspace must already be
	 * available then.
	 */
	public IWorkspaceRoot bindIWorkspaceRootToInstance() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * Two IPreferenceStoreInitializer bindings exist: this one and the refactoring one further
	 * down. They differ only by name, so each name must stay unique or Guice reports a duplicate
	 * binding.
	 */
	public void configureBuilderPreferenceStoreInitializer(Binder binder) {
		binder.bind(IPreferenceStoreInitializer.class)
			.annotatedWith(Names.named("builderPreferenceInitializer"))
			.to(BuilderPreferenceAccess.Initializer.class);
	}

	public Class<? extends IContentFormatterFactory> bindIContentFormatterFactory() {
		return ContentFormatterFactory.class;
	}

	/**
	 * The plain ILabelProvider key gets the language's label provider. The annotated key below is
	 * a separate Guice key, so both coexist.
	 */
	public Class<? extends ILabelProvider> bindILabelProvider() {
		return ElkGraphLabelProvider.class;
	}

	/**
	 * Labels for index entries are shown through resource-service views, and they use the
	 * description label provider.
	 */
	public void configureResourceUIServiceLabelProvider(Binder binder) {
		binder.bind(ILabelProvider.class)
				.annotatedWith(ResourceServiceDescriptionLabelProvider.class)
				.to(ElkGraphDescriptionLabelProvider.class);
	}

	/**
	 * One class serves two outline roles: building tree nodes and supplying the tree structure.
	 * Each role is bound separately.
	 */
	public Class<? extends IOutlineTreeProvider> bindIOutlineTreeProvider() {
		return ElkGraphOutlineTreeProvider.class;
	}
	
	public Class<? extends IOutlineTreeStructureProvider> bindIOutlineTreeStructureProvider() {
		return ElkGraphOutlineTreeProvider.class;
	}

	public Class<? extends IssueResolutionProvider> bindIssueResolutionProvider() {
		return ElkGraphQuickfixProvider.class;
	}

	public Class<? extends IContentProposalProvider> bindIContentProposalProvider() {
		return ElkGraphProposalProvider.class;
	}

	/**
	 * Rename uses Xtext's default strategy, reference updater and dependent-element calculator,
	 * with no language-specific refactoring classes.
	 */
	public Class<? extends IRenameStrategy> bindIRenameStrategy() {
		return DefaultRenameStrategy.class;
	}

	public Class<? extends IReferenceUpdater> bindIReferenceUpdater() {
		return DefaultReferenceUpdater.class;
	}

	/**
	 * Named RefactoringPreferences to keep it apart from the builder initializer bound above.
	 */
	public void configureIPreferenceStoreInitializer(Binder binder) {
		binder.bind(IPreferenceStoreInitializer.class)
				.annotatedWith(Names.named("RefactoringPreferences"))
				.to(RefactoringPreferences.Initializer.class);
	}

	public Class<? extends IRenameRefactoringProvider> bindIRenameRefactoringProvider() {
		return org.eclipse.xtext.ui.refactoring.impl.DefaultRenameRefactoringProvider.class;
	}

	public Class<? extends IRenameSupport.Factory> bindIRenameSupport$Factory() {
		return DefaultRenameSupport.Factory.class;
	}

	/**
	 * Template configuration and the language registry come from the shared code-templates
	 * activator, so these providers hand out its objects rather than per-injector ones.
	 */
	public Provider<? extends TemplatesLanguageConfiguration> provideTemplatesLanguageConfiguration() {
		return AccessibleCodetemplatesActivator.getTemplatesLanguageConfigurationProvider();
	}
	
	public Provider<? extends LanguageRegistry> provideLanguageRegistry() {
		return AccessibleCodetemplatesActivator.getLanguageRegistry();
	}
	
	/**
	 * An eager singleton is created when the injector is built, so the language is registered with
	 * the template registry before any editor asks for it.
	 */
	@SingletonBinding(eager=true)
	public Class<? extends LanguageRegistrar> bindLanguageRegistrar() {
		return LanguageRegistrar.class;
	}

	public Class<? extends XtextTemplatePreferencePage> bindXtextTemplatePreferencePage() {
		return AdvancedTemplatesPreferencePage.class;
	}
	
	/**
	 * Used for partial-editing content assist, such as inside template text, where only a fragment
	 * of a document is parsed.
	 */
	public Class<? extends IPartialEditingContentAssistParser> bindIPartialEditingContentAssistParser() {
		return PartialElkGraphContentAssistParser.class;
	}
	
	public Class<? extends IPartialEditingContentAssistContextFactory> bindIPartialEditingContentAssistContextFactory() {
		return PartialEditingContentAssistContextFactory.class;
	}

	public Class<? extends IViewerCreator> bindIViewerCreator() {
		return DefaultViewerCreator.class;
	}
	
	/**
	 * Supplies the constant title string that DefaultViewerCreator injects by this exact name for
	 * the compare editor.
	 */
	public void configureCompareViewerTitle(Binder binder) {
		binder.bind(java.lang.String.class)
		.annotatedWith(Names.named("org.eclipse.xtext.ui.compare.DefaultViewerCreator.COMPARE_VIEWER_TITLE"))
			.toInstance("ElkGraph Compare");
	}
	
}
