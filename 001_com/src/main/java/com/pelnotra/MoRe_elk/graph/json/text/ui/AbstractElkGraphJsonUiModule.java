/*
 * Guice module wiring this language's editor services into the Eclipse UI. Methods named bind
 * return the implementation class for an interface (the workspace-root one returns an instance),
 * provide methods return a provider, and configure methods register bindings directly on the
 * Binder, often under a name string. Content assist combines its own lexer, the full parser and
 * the partial-editing parser, while highlighting uses a separate lexer with matching token
 * definitions. The remaining bindings cover building, dirty-state handling, labels, outline, quick
 * fixes, rename refactoring, templates and comparison, and a subclass can override any method to
 * replace one.
 */
package com.pelnotra.MoRe_elk.graph.json.text.ui;

import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.name.Names;
import com.pelnotra.MoRe_elk.graph.json.text.ide.contentassist.antlr.ElkGraphJsonParser;
import com.pelnotra.MoRe_elk.graph.json.text.ide.contentassist.antlr.PartialElkGraphJsonContentAssistParser;
import com.pelnotra.MoRe_elk.graph.json.text.ide.contentassist.antlr.internal.InternalElkGraphJsonLexer;
import com.pelnotra.MoRe_elk.graph.json.text.ui.contentassist.ElkGraphJsonProposalProvider;
import com.pelnotra.MoRe_elk.graph.json.text.ui.labeling.ElkGraphJsonDescriptionLabelProvider;
import com.pelnotra.MoRe_elk.graph.json.text.ui.labeling.ElkGraphJsonLabelProvider;
import com.pelnotra.MoRe_elk.graph.json.text.ui.outline.ElkGraphJsonOutlineTreeProvider;
import com.pelnotra.MoRe_elk.graph.json.text.ui.quickfix.ElkGraphJsonQuickfixProvider;
import com.pelnotra.MoRe_elk.graph.json.text.validation.ElkGraphJsonValidatorConfigurationBlock;

import org.eclipse.compare.IViewerCreator;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.builder.BuilderParticipant;
import org.eclipse.xtext.builder.EclipseOutputConfigurationProvider;
import org.eclipse.xtext.builder.IXtextBuilderParticipant;
import org.eclipse.xtext.builder.builderState.IBuilderState;
import org.eclipse.xtext.builder.clustering.CurrentDescriptions;
import org.eclipse.xtext.builder.impl.PersistentDataAwareDirtyResource;
import org.eclipse.xtext.builder.nature.NatureAddingEditorCallback;
import org.eclipse.xtext.builder.preferences.BuilderPreferenceAccess;
import org.eclipse.xtext.generator.IContextualOutputConfigurationProvider;
import org.eclipse.xtext.ide.editor.contentassist.antlr.IContentAssistParser;
import org.eclipse.xtext.ide.editor.contentassist.antlr.internal.Lexer;
import org.eclipse.xtext.ide.editor.partialEditing.IPartialEditingContentAssistParser;
import org.eclipse.xtext.parser.antlr.AntlrTokenDefProvider;
import org.eclipse.xtext.parser.antlr.ITokenDefProvider;
import org.eclipse.xtext.parser.antlr.LexerProvider;
import org.eclipse.xtext.resource.IResourceDescriptions;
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
import org.eclipse.xtext.ui.refactoring.impl.DefaultRenameRefactoringProvider;
import org.eclipse.xtext.ui.refactoring.impl.DefaultRenameStrategy;
import org.eclipse.xtext.ui.refactoring.ui.DefaultRenameSupport;
import org.eclipse.xtext.ui.refactoring.ui.IRenameSupport;
import org.eclipse.xtext.ui.refactoring.ui.RefactoringPreferences;
import org.eclipse.xtext.ui.resource.ResourceServiceDescriptionLabelProvider;
import org.eclipse.xtext.ui.shared.Access;
import org.eclipse.xtext.ui.validation.AbstractValidatorConfigurationBlock;

@SuppressWarnings("all")
public abstract class AbstractElkGraphJsonUiModule extends DefaultUiModule {
	
	public AbstractElkGraphJsonUiModule(AbstractUIPlugin plugin) {
		super(plugin);
	}
	
	/**
	 * Container visibility comes from the shared Java projects state, so which resources are
	 * visible follows project classpath dependencies.
	 */
	public Provider<? extends IAllContainersState> provideIAllContainersState() {
		return Access.getJavaProjectsState();
	}
	
	/**
	 * Checks whether a proposal would lex together with the adjacent text into a different token.
	 */
	public Class<? extends IProposalConflictHelper> bindIProposalConflictHelper() {
		return AntlrProposalConflictHelper.class;
	}
	
	/**
	 * This lexer is the content-assist one from the imported package, keyed by the CONTENT_ASSIST
	 * name.
	 */
	public void configureContentAssistLexer(Binder binder) {
		binder.bind(Lexer.class)
			.annotatedWith(Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.CONTENT_ASSIST"))
			.to(InternalElkGraphJsonLexer.class);
	}
	
	// Syntax highlighting uses the runtime parser's lexer
	public void configureHighlightingLexer(Binder binder) {
		// Fully qualified because the simple name InternalElkGraphJsonLexer already refers to the
		// content-assist lexer imported above.
		binder.bind(org.eclipse.xtext.parser.antlr.Lexer.class)
			.annotatedWith(Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.HIGHLIGHTING"))
			.to(com.pelnotra.MoRe_elk.graph.json.text.parser.antlr.internal.InternalElkGraphJsonLexer.class);
	}
	
	public void configureHighlightingTokenDefProvider(Binder binder) {
		// Shares the HIGHLIGHTING name with the lexer above; AntlrTokenDefProvider reads the token
		// file from an IAntlrTokenFileProvider, so token names must match that lexer.
		binder.bind(ITokenDefProvider.class).annotatedWith(Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.HIGHLIGHTING")).to(AntlrTokenDefProvider.class);
	}
	
	public Class<? extends ContentAssistContext.Factory> bindContentAssistContext$Factory() {
		// The delegating factory builds contexts using the content-assist parser bound next.
		return DelegatingContentAssistContextFactory.class;
	}
	
	public Class<? extends IContentAssistParser> bindIContentAssistParser() {
		// Parses the whole document for proposals; the partial-editing parser bound further down
		// extends this class.
		return ElkGraphJsonParser.class;
	}
	
	public void configureContentAssistLexerProvider(Binder binder) {
		// LexerProvider creates a new lexer instance for each injection instead of sharing one.
		binder.bind(InternalElkGraphJsonLexer.class).toProvider(LexerProvider.create(InternalElkGraphJsonLexer.class));
	}
		
	public Class<? extends AbstractValidatorConfigurationBlock> bindAbstractValidatorConfigurationBlock() {
		return ElkGraphJsonValidatorConfigurationBlock.class;
	}
	
	public Class<? extends PrefixMatcher> bindPrefixMatcher() {
		// Matches typed prefixes against qualified-name segments, not just the start of the full
		// name.
		return FQNPrefixMatcher.class;
	}
	
	public Class<? extends IDependentElementsCalculator> bindIDependentElementsCalculator() {
		return DefaultDependentElementsCalculator.class;
	}

	public void configureIResourceDescriptionsBuilderScope(Binder binder) {
		// During builds, global scoping reads descriptions through the current resource set under
		// the BUILDER_SCOPE name.
		binder.bind(IResourceDescriptions.class)
			.annotatedWith(Names.named("org.eclipse.xtext.scoping.namespaces.DefaultGlobalScopeProvider.BUILDER_SCOPE"))
			.to(CurrentDescriptions.ResourceSetAware.class);
	}
	
	public Class<? extends IXtextEditorCallback> bindIXtextEditorCallback() {
		// When an editor opens, this callback can offer to add the Xtext nature to the project.
		return NatureAddingEditorCallback.class;
	}
		
	public Class<? extends IContextualOutputConfigurationProvider> bindIContextualOutputConfigurationProvider() {
		return EclipseOutputConfigurationProvider.class;
	}
	
	public void configureIResourceDescriptionsPersisted(Binder binder) {
		// PersistentDataAwareDirtyResource, bound below, reads the builder state's persisted
		// descriptions through this PERSISTED_DESCRIPTIONS name.
		binder.bind(IResourceDescriptions.class)
			.annotatedWith(Names.named("org.eclipse.xtext.builder.impl.PersistentDataAwareDirtyResource.PERSISTED_DESCRIPTIONS"))
			.to(IBuilderState.class);
	}
	
	public Class<? extends DocumentBasedDirtyResource> bindDocumentBasedDirtyResource() {
	    return PersistentDataAwareDirtyResource.class;
	}
	
	public Class<? extends IXtextBuilderParticipant> bindIXtextBuilderParticipant() {
		return BuilderParticipant.class;
	}
	
	public IWorkspaceRoot bindIWorkspaceRootToInstance() {
		// Binds an instance fetched when the module is configured, so the workspace must already
		// exist at that point.
		return ResourcesPlugin.getWorkspace().getRoot();
	}
	
	/**
	 * Initializes the default values of the builder-related preferences.
	 */
	 public void configureBuilderPreferenceStoreInitializer(Binder binder) {
	     // The name keeps this initializer apart from the refactoring one below; both bind
	     // IPreferenceStoreInitializer, and Guice rejects two bindings with the same key.
	     binder.bind(IPreferenceStoreInitializer.class)
				 .annotatedWith(Names.named("builderPreferenceInitializer"))
         	.to(BuilderPreferenceAccess.Initializer.class);
	 }

	public Class<? extends IContentFormatterFactory> bindIContentFormatterFactory() {
		return ContentFormatterFactory.class;
	}
	
	public Class<? extends ILabelProvider> bindILabelProvider() {
		return ElkGraphJsonLabelProvider.class;
	}
	
	public void configureResourceUIServiceLabelProvider(Binder binder) {
	    // The same interface is bound twice: unannotated for editor elements, and annotated with
	    // ResourceServiceDescriptionLabelProvider for index descriptions.
	    binder.bind(ILabelProvider.class)
	        .annotatedWith(ResourceServiceDescriptionLabelProvider.class)
	        .to(ElkGraphJsonDescriptionLabelProvider.class);
	}
	
	public Class<? extends IOutlineTreeProvider> bindIOutlineTreeProvider() {
		return ElkGraphJsonOutlineTreeProvider.class;
	}
	
	public Class<? extends IOutlineTreeStructureProvider> bindIOutlineTreeStructureProvider() {
		// One class serves both outline interfaces, so it must implement
		// IOutlineTreeStructureProvider as well as IOutlineTreeProvider.
		return ElkGraphJsonOutlineTreeProvider.class;
	}
	
	public Class<? extends IssueResolutionProvider> bindIssueResolutionProvider() {
		// Supplies quick fixes for validation issues reported in the editor.
		return ElkGraphJsonQuickfixProvider.class;
	}
	
	public Class<? extends IContentProposalProvider> bindIContentProposalProvider() {
		return ElkGraphJsonProposalProvider.class;
	}
	
	/**
	 * Initializes the refactoring preferences.
	 */
	 public void configureIPreferenceStoreInitializer(Binder binder) {
	     binder.bind(IPreferenceStoreInitializer.class)
				 .annotatedWith(Names.named("RefactoringPreferences"))
         	.to(RefactoringPreferences.Initializer.class);
	 }

	public Class<? extends IRenameStrategy> bindIRenameStrategy() {
		// This and the next three bindings form the rename refactoring chain: strategy, reference
		// updating, refactoring provider and the UI support factory.
		return DefaultRenameStrategy.class;
	}
	
	public Class<? extends IReferenceUpdater> bindIReferenceUpdater() {
		return DefaultReferenceUpdater.class;
	}
	
	public Class<? extends IRenameRefactoringProvider> bindIRenameRefactoringProvider() {
		return DefaultRenameRefactoringProvider.class;
	}
	
	public Class<? extends IRenameSupport.Factory> bindIRenameSupport$Factory() {
		return DefaultRenameSupport.Factory.class;
	}
	
	public Provider<? extends TemplatesLanguageConfiguration> provideTemplatesLanguageConfiguration(){
		// Template language configuration and the language registry are shared through the
		// code-templates activator rather than created per language.
		return AccessibleCodetemplatesActivator.getTemplatesLanguageConfigurationProvider();
	}
	public Provider<? extends LanguageRegistry> provideLanguageRegistry(){
		return AccessibleCodetemplatesActivator.getLanguageRegistry();
	}
	/**
	 * Eager, so the registrar is created when the injector is built and registers this language
	 * without waiting for first use.
	 */
	@SingletonBinding(eager = true)
	public Class<? extends LanguageRegistrar> bindLanguageRegistrar(){
		return LanguageRegistrar.class;
	}
	
	public Class<? extends XtextTemplatePreferencePage> bindXtextTemplatePreferencePage(){
		// Replaces the plain template preference page with the advanced templates page.
		return AdvancedTemplatesPreferencePage.class;
	}
	
	 public Class<? extends IPartialEditingContentAssistParser> bindIPartialEditingContentAssistParser() {
	  // The partial parser needs initializeFor with a rule before it computes follow elements;
	  // otherwise it proposes nothing.
	  return PartialElkGraphJsonContentAssistParser.class; 
    }
	 
	 public Class<? extends IPartialEditingContentAssistContextFactory> bindIPartialEditingContentAssistContextFactory() {
       // Builds content-assist contexts for partial editing, such as inside code templates.
       return PartialEditingContentAssistContextFactory.class; 
    } 
	
	public Class<? extends IViewerCreator> bindIViewerCreator(){
		return DefaultViewerCreator.class;
	}
	
	public void configureCompareViewerTitle(Binder binder){
		// Fixed title for the compare viewer, injected as a String under this name.
		binder.bind(String.class).annotatedWith(Names.named("org.eclipse.xtext.ui.compare.DefaultViewerCreator.COMPARE_VIEWER_TITLE")).toInstance("ElkGraphJson Compare");
	}

}
