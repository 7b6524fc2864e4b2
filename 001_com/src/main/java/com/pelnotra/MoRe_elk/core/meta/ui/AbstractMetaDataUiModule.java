/*
 * Wires the MetaData language's Eclipse editor services into Guice by declaring which
 * implementation each Xtext or Xbase service interface resolves to. Xtext's module base class
 * finds these methods by their name prefixes. A bind method's returned class becomes the binding
 * for its return type, and a provide method supplies a Provider. A configure method receives the
 * raw Binder so it can add named or annotated keys. Many of the bindings select Xbase and
 * JVM-model variants, so navigation, find-references, rename and type proposals take the Java
 * types inferred from the language's model into account.
 */
package com.pelnotra.MoRe_elk.core.meta.ui;

import com.google.inject.Provider;
import com.google.inject.name.Names;
import com.pelnotra.MoRe_elk.core.meta.ide.contentassist.antlr.MetaDataParser;
import com.pelnotra.MoRe_elk.core.meta.ide.contentassist.antlr.PartialMetaDataContentAssistParser;
import com.pelnotra.MoRe_elk.core.meta.ide.contentassist.antlr.internal.InternalMetaDataLexer;
import com.pelnotra.MoRe_elk.core.meta.ui.contentassist.MetaDataProposalProvider;
import com.pelnotra.MoRe_elk.core.meta.ui.editor.MetaDataEditor;
import com.pelnotra.MoRe_elk.core.meta.ui.labeling.MetaDataDescriptionLabelProvider;
import com.pelnotra.MoRe_elk.core.meta.ui.labeling.MetaDataLabelProvider;
import com.pelnotra.MoRe_elk.core.meta.ui.outline.MetaDataOutlineTreeProvider;
import com.pelnotra.MoRe_elk.core.meta.ui.quickfix.MetaDataQuickfixProvider;

import org.eclipse.compare.IViewerCreator;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.builder.BuilderParticipant;
import org.eclipse.xtext.builder.EclipseOutputConfigurationProvider;
import org.eclipse.xtext.builder.IXtextBuilderParticipant;
import org.eclipse.xtext.builder.builderState.IBuilderState;
import org.eclipse.xtext.builder.clustering.CurrentDescriptions;
import org.eclipse.xtext.builder.impl.PersistentDataAwareDirtyResource;
import org.eclipse.xtext.builder.nature.NatureAddingEditorCallback;
import org.eclipse.xtext.builder.preferences.BuilderPreferenceAccess;
import org.eclipse.xtext.common.types.ui.navigation.GlobalDerivedMemberAwareURIEditorOpener;
import org.eclipse.xtext.common.types.ui.navigation.IDerivedMemberAwareEditorOpener;
import org.eclipse.xtext.common.types.ui.query.IJavaSearchParticipation;
import org.eclipse.xtext.common.types.ui.refactoring.JdtRenameSupport;
import org.eclipse.xtext.common.types.ui.refactoring.participant.JdtRenameParticipant;
import org.eclipse.xtext.common.types.ui.refactoring.participant.JvmMemberRenameStrategy;
import org.eclipse.xtext.common.types.xtext.ui.ITypesProposalProvider;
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
import org.eclipse.xtext.ui.LanguageSpecific;
import org.eclipse.xtext.ui.codetemplates.ui.AccessibleCodetemplatesActivator;
import org.eclipse.xtext.ui.codetemplates.ui.partialEditing.IPartialEditingContentAssistContextFactory;
import org.eclipse.xtext.ui.codetemplates.ui.partialEditing.PartialEditingContentAssistContextFactory;
import org.eclipse.xtext.ui.codetemplates.ui.preferences.AdvancedTemplatesPreferencePage;
import org.eclipse.xtext.ui.codetemplates.ui.preferences.TemplatesLanguageConfiguration;
import org.eclipse.xtext.ui.codetemplates.ui.registry.LanguageRegistrar;
import org.eclipse.xtext.ui.codetemplates.ui.registry.LanguageRegistry;
import org.eclipse.xtext.ui.compare.DefaultViewerCreator;
import org.eclipse.xtext.ui.editor.DocumentBasedDirtyResource;
import org.eclipse.xtext.ui.editor.GlobalURIEditorOpener;
import org.eclipse.xtext.ui.editor.IURIEditorOpener;
import org.eclipse.xtext.ui.editor.IXtextEditorCallback;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.FQNPrefixMatcher;
import org.eclipse.xtext.ui.editor.contentassist.IContentProposalProvider;
import org.eclipse.xtext.ui.editor.contentassist.IProposalConflictHelper;
import org.eclipse.xtext.ui.editor.contentassist.PrefixMatcher;
import org.eclipse.xtext.ui.editor.contentassist.antlr.AntlrProposalConflictHelper;
import org.eclipse.xtext.ui.editor.contentassist.antlr.DelegatingContentAssistContextFactory;
import org.eclipse.xtext.ui.editor.findrefs.FindReferencesHandler;
import org.eclipse.xtext.ui.editor.findrefs.ReferenceQueryExecutor;
import org.eclipse.xtext.ui.editor.formatting.IContentFormatterFactory;
import org.eclipse.xtext.ui.editor.formatting2.ContentFormatterFactory;
import org.eclipse.xtext.ui.editor.model.XtextDocumentProvider;
import org.eclipse.xtext.ui.editor.outline.IOutlineTreeProvider;
import org.eclipse.xtext.ui.editor.outline.impl.IOutlineTreeStructureProvider;
import org.eclipse.xtext.ui.editor.outline.impl.OutlineNodeElementOpener;
import org.eclipse.xtext.ui.editor.preferences.IPreferenceStoreInitializer;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionProvider;
import org.eclipse.xtext.ui.editor.templates.XtextTemplateContextType;
import org.eclipse.xtext.ui.editor.templates.XtextTemplatePreferencePage;
import org.eclipse.xtext.ui.generator.trace.OpenGeneratedFileHandler;
import org.eclipse.xtext.ui.refactoring.IDependentElementsCalculator;
import org.eclipse.xtext.ui.refactoring.IReferenceUpdater;
import org.eclipse.xtext.ui.refactoring.IRenameRefactoringProvider;
import org.eclipse.xtext.ui.refactoring.IRenameStrategy;
import org.eclipse.xtext.ui.refactoring.impl.DefaultRenameStrategyProvider;
import org.eclipse.xtext.ui.refactoring.ui.IRenameContextFactory;
import org.eclipse.xtext.ui.refactoring.ui.IRenameSupport;
import org.eclipse.xtext.ui.refactoring.ui.RefactoringPreferences;
import org.eclipse.xtext.ui.resource.ResourceServiceDescriptionLabelProvider;
import org.eclipse.xtext.ui.shared.Access;
import org.eclipse.xtext.xbase.imports.IUnresolvedTypeResolver;
import org.eclipse.xtext.xbase.ui.DefaultXbaseUiModule;
import org.eclipse.xtext.xbase.ui.contentassist.ImportingTypesProposalProvider;
import org.eclipse.xtext.xbase.ui.editor.XbaseDocumentProvider;
import org.eclipse.xtext.xbase.ui.generator.trace.XbaseOpenGeneratedFileHandler;
import org.eclipse.xtext.xbase.ui.imports.InteractiveUnresolvedTypeResolver;
import org.eclipse.xtext.xbase.ui.jvmmodel.findrefs.JvmModelFindReferenceHandler;
import org.eclipse.xtext.xbase.ui.jvmmodel.findrefs.JvmModelReferenceQueryExecutor;
import org.eclipse.xtext.xbase.ui.jvmmodel.navigation.DerivedMemberAwareEditorOpener;
import org.eclipse.xtext.xbase.ui.jvmmodel.outline.JvmOutlineNodeElementOpener;
import org.eclipse.xtext.xbase.ui.jvmmodel.refactoring.DefaultJvmModelRenameStrategy;
import org.eclipse.xtext.xbase.ui.jvmmodel.refactoring.JvmModelDependentElementsCalculator;
import org.eclipse.xtext.xbase.ui.jvmmodel.refactoring.JvmModelJdtRenameParticipantContext;
import org.eclipse.xtext.xbase.ui.jvmmodel.refactoring.jdt.CombinedJvmJdtRenameContextFactory;
import org.eclipse.xtext.xbase.ui.jvmmodel.refactoring.jdt.CombinedJvmJdtRenameRefactoringProvider;
import org.eclipse.xtext.xbase.ui.refactoring.XbaseReferenceUpdater;
import org.eclipse.xtext.xbase.ui.templates.XbaseTemplateContextType;

/**
 * Manual modifications go to {@link MetaDataUiModule}.
 */
@SuppressWarnings("all")
public abstract class AbstractMetaDataUiModule extends DefaultXbaseUiModule {
  /**
   * The plugin goes to DefaultXbaseUiModule unchanged. This class declares no fields of its own.
   */
  public AbstractMetaDataUiModule(final AbstractUIPlugin plugin) {
    super(plugin);
  }
  
  /**
   * Resource visibility comes from the shared Java-projects state of the Xtext shared plugin, so
   * it follows Java project structure instead of plain workspace projects.
   */
  public Provider<? extends IAllContainersState> provideIAllContainersState() {
    return Access.getJavaProjectsState();
  }
  
  /**
   * The Xbase-aware document provider replaces the plain Xtext one for this language's editors.
   */
  public Class<? extends XtextDocumentProvider> bindXtextDocumentProvider() {
    return XbaseDocumentProvider.class;
  }
  
  public Class<? extends OpenGeneratedFileHandler> bindOpenGeneratedFileHandler() {
    return XbaseOpenGeneratedFileHandler.class;
  }
  
  /**
   * Content assist checks the ANTLR token stream and drops any proposal that would merge with the
   * adjacent text into a different token.
   */
  public Class<? extends IProposalConflictHelper> bindIProposalConflictHelper() {
    return AntlrProposalConflictHelper.class;
  }
  
  /**
   * Two generated lexers share the simple name InternalMetaDataLexer. The imported one from the
   * content-assist package goes under the CONTENT_ASSIST name, and the one in the next method
   * comes from the parser package. The name string must match the injection key exactly, or this
   * binding is never looked up.
   */
  public void configureContentAssistLexer(final com.google.inject.Binder binder) {
    binder.<Lexer>bind(Lexer.class)
      .annotatedWith(Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.CONTENT_ASSIST"))
      .to(InternalMetaDataLexer.class);
  }
  
  /**
   * Syntax highlighting uses the runtime parser's lexer. It is fully qualified because the
   * content-assist lexer with the same simple name is already imported, and its key type is the
   * parser-side Lexer base class, not the content-assist one.
   */
  public void configureHighlightingLexer(final com.google.inject.Binder binder) {
    binder.<org.eclipse.xtext.parser.antlr.Lexer>bind(org.eclipse.xtext.parser.antlr.Lexer.class)
      .annotatedWith(Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.HIGHLIGHTING"))
      .to(com.pelnotra.MoRe_elk.core.meta.parser.antlr.internal.InternalMetaDataLexer.class);
  }
  
  /**
   * This pairs with the highlighting lexer under the same HIGHLIGHTING name, so the token ids it
   * produces are turned into token names by the ANTLR token definitions.
   */
  public void configureHighlightingTokenDefProvider(final com.google.inject.Binder binder) {
    binder.<ITokenDefProvider>bind(ITokenDefProvider.class)
      .annotatedWith(Names.named("org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.HIGHLIGHTING"))
      .to(AntlrTokenDefProvider.class);
  }
  
  /**
   * Content-assist contexts are built through the parser-based path, which relies on the
   * IContentAssistParser binding below.
   */
  public Class<? extends ContentAssistContext.Factory> bindContentAssistContext$Factory() {
    return DelegatingContentAssistContextFactory.class;
  }
  
  /**
   * The generated content-assist parser works out which grammar elements may follow the cursor,
   * and it lexes with the CONTENT_ASSIST lexer bound above.
   */
  public Class<? extends IContentAssistParser> bindIContentAssistParser() {
    return MetaDataParser.class;
  }
  
  /**
   * Requests for the concrete content-assist lexer are served through LexerProvider, which
   * constructs the lexer class itself rather than letting Guice build it.
   */
  public void configureContentAssistLexerProvider(final com.google.inject.Binder binder) {
    binder.<InternalMetaDataLexer>bind(InternalMetaDataLexer.class)
      .toProvider(LexerProvider.create(InternalMetaDataLexer.class));
  }
  
  /**
   * Suppresses Eclipse access-restriction warnings for the builder type used in this binding.
   */
  @SuppressWarnings("restriction")
  public void configureIResourceDescriptionsBuilderScope(final com.google.inject.Binder binder) {
    // While a build runs, global scoping reads the descriptions of the resource set being built
    // instead of the persisted index, so references resolve against the in-progress state.
    binder.<IResourceDescriptions>bind(IResourceDescriptions.class)
      .annotatedWith(Names.named("org.eclipse.xtext.scoping.namespaces.DefaultGlobalScopeProvider.BUILDER_SCOPE"))
      .to(CurrentDescriptions.ResourceSetAware.class);
  }
  
  /**
   * Opening an editor can add the Xtext project nature to its project, which turns on the Xtext
   * builder there.
   */
  public Class<? extends IXtextEditorCallback> bindIXtextEditorCallback() {
    return NatureAddingEditorCallback.class;
  }
  
  /**
   * Output folders for generated files are read from Eclipse project preferences.
   */
  public Class<? extends IContextualOutputConfigurationProvider> bindIContextualOutputConfigurationProvider() {
    return EclipseOutputConfigurationProvider.class;
  }
  
  /**
   * The builder's persisted index is exposed under PERSISTED_DESCRIPTIONS. The key string must
   * match the one PersistentDataAwareDirtyResource injects, or the dirty-resource binding below
   * cannot resolve it.
   */
  public void configureIResourceDescriptionsPersisted(final com.google.inject.Binder binder) {
    binder.<IResourceDescriptions>bind(IResourceDescriptions.class)
      .annotatedWith(Names.named("org.eclipse.xtext.builder.impl.PersistentDataAwareDirtyResource.PERSISTED_DESCRIPTIONS"))
      .to(IBuilderState.class);
  }
  
  /**
   * The persisted-data-aware variant reads the named descriptions configured just above, so these
   * two bindings go together.
   */
  public Class<? extends DocumentBasedDirtyResource> bindDocumentBasedDirtyResource() {
    return PersistentDataAwareDirtyResource.class;
  }
  
  /**
   * This builder participant runs code generation for changed resources during workspace builds.
   */
  public Class<? extends IXtextBuilderParticipant> bindIXtextBuilderParticipant() {
    return BuilderParticipant.class;
  }
  
  /**
   * The workspace root is fetched while the injector is being configured, so the workspace must
   * already be open. ResourcesPlugin.getWorkspace throws IllegalStateException when it is closed.
   */
  public IWorkspaceRoot bindIWorkspaceRootToInstance() {
    return ResourcesPlugin.getWorkspace().getRoot();
  }
  
  /**
   * Builder preference defaults go under the builderPreferenceInitializer name. The refactoring
   * initializer further down uses a different name, so the two IPreferenceStoreInitializer keys do
   * not collide.
   */
  public void configureBuilderPreferenceStoreInitializer(final com.google.inject.Binder binder) {
    binder.<IPreferenceStoreInitializer>bind(IPreferenceStoreInitializer.class)
      .annotatedWith(Names.named("builderPreferenceInitializer"))
      .to(BuilderPreferenceAccess.Initializer.class);
  }
  
  /**
   * Editor formatting goes through the formatter2 content formatter.
   */
  public Class<? extends IContentFormatterFactory> bindIContentFormatterFactory() {
    return ContentFormatterFactory.class;
  }
  
  /**
   * This is the unannotated label provider for model elements. Resource-description labels use the
   * separately annotated key in the next method.
   */
  public Class<? extends ILabelProvider> bindILabelProvider() {
    return MetaDataLabelProvider.class;
  }
  
  /**
   * The ResourceServiceDescriptionLabelProvider annotation makes this a key distinct from the
   * plain ILabelProvider binding. Both can coexist.
   */
  public void configureResourceUIServiceLabelProvider(final com.google.inject.Binder binder) {
    binder.<ILabelProvider>bind(ILabelProvider.class)
      .annotatedWith(ResourceServiceDescriptionLabelProvider.class)
      .to(MetaDataDescriptionLabelProvider.class);
  }
  
  public Class<? extends IOutlineTreeProvider> bindIOutlineTreeProvider() {
    return MetaDataOutlineTreeProvider.class;
  }
  
  /**
   * One class serves both outline interfaces, so it must implement IOutlineTreeProvider and
   * IOutlineTreeStructureProvider. Guice still resolves each key separately.
   */
  public Class<? extends IOutlineTreeStructureProvider> bindIOutlineTreeStructureProvider() {
    return MetaDataOutlineTreeProvider.class;
  }
  
  /**
   * Quick fixes for validation issues come from the language's own provider.
   */
  public Class<? extends IssueResolutionProvider> bindIssueResolutionProvider() {
    return MetaDataQuickfixProvider.class;
  }
  
  public Class<? extends IContentProposalProvider> bindIContentProposalProvider() {
    return MetaDataProposalProvider.class;
  }
  
  /**
   * Refactoring preference defaults are named RefactoringPreferences to stay distinct from the
   * builder initializer.
   */
  public void configureIPreferenceStoreInitializer(final com.google.inject.Binder binder) {
    binder.<IPreferenceStoreInitializer>bind(IPreferenceStoreInitializer.class)
      .annotatedWith(Names.named("RefactoringPreferences"))
      .to(RefactoringPreferences.Initializer.class);
  }
  
  /**
   * Rename goes through JDT, so renaming an element with a Java counterpart can take part in Java
   * refactoring.
   */
  public Class<? extends IRenameSupport.Factory> bindIRenameSupport$Factory() {
    return JdtRenameSupport.Factory.class;
  }
  
  /**
   * JvmMemberRenameStrategy.Provider handles JVM members and passes other elements to the provider
   * annotated with its Delegate type. That delegate is configured next, and without it the
   * delegate key has no binding.
   */
  public Class<? extends IRenameStrategy.Provider> bindIRenameStrategy$Provider() {
    return JvmMemberRenameStrategy.Provider.class;
  }
  
  public void configureJvmMemberRenameStrategy$Provider$Delegate(final com.google.inject.Binder binder) {
    binder.<IRenameStrategy.Provider>bind(IRenameStrategy.Provider.class)
      .annotatedWith(JvmMemberRenameStrategy.Provider.Delegate.class)
      .to(DefaultRenameStrategyProvider.class);
  }
  
  /**
   * Proposals are matched against segments of qualified names, not only against the whole typed
   * text.
   */
  public Class<? extends PrefixMatcher> bindPrefixMatcher() {
    return FQNPrefixMatcher.class;
  }
  
  /**
   * The find-references handler and the query executor in the next method both use JVM-model
   * variants, so searches take inferred Java elements into account.
   */
  public Class<? extends FindReferencesHandler> bindFindReferencesHandler() {
    return JvmModelFindReferenceHandler.class;
  }
  
  public Class<? extends ReferenceQueryExecutor> bindReferenceQueryExecutor() {
    return JvmModelReferenceQueryExecutor.class;
  }
  
  /**
   * A renamed element's dependents include its inferred JVM elements, so they are renamed along
   * with it.
   */
  public Class<? extends IDependentElementsCalculator> bindIDependentElementsCalculator() {
    return JvmModelDependentElementsCalculator.class;
  }
  
  /**
   * The combined JVM/JDT provider works with the context factory at bindIRenameContextFactory, so
   * a rename on this language's elements can include inferred Java types.
   */
  public Class<? extends IRenameRefactoringProvider> bindIRenameRefactoringProvider() {
    return CombinedJvmJdtRenameRefactoringProvider.class;
  }
  
  /**
   * This updates references inside Xbase expressions and import sections when their target is
   * renamed.
   */
  public Class<? extends IReferenceUpdater> bindIReferenceUpdater() {
    return XbaseReferenceUpdater.class;
  }
  
  public Class<? extends IRenameContextFactory> bindIRenameContextFactory() {
    return CombinedJvmJdtRenameContextFactory.class;
  }
  
  /**
   * This rename strategy applies to source elements that have inferred JVM counterparts.
   */
  public Class<? extends IRenameStrategy> bindIRenameStrategy() {
    return DefaultJvmModelRenameStrategy.class;
  }
  
  /**
   * Supplies the context used when a JDT rename that starts in Java code must reach elements of
   * this language.
   */
  public Class<? extends JdtRenameParticipant.ContextFactory> bindJdtRenameParticipant$ContextFactory() {
    return JvmModelJdtRenameParticipantContext.ContextFactory.class;
  }
  
  /**
   * Outline nodes are opened through the JVM-aware opener.
   */
  public Class<? extends OutlineNodeElementOpener> bindOutlineNodeElementOpener() {
    return JvmOutlineNodeElementOpener.class;
  }
  
  /**
   * Overrides the Xbase default so that global navigation takes derived Java members into account.
   */
  @Override
  public Class<? extends GlobalURIEditorOpener> bindGlobalURIEditorOpener() {
    return GlobalDerivedMemberAwareURIEditorOpener.class;
  }
  
  @Override
  public Class<? extends IJavaSearchParticipation> bindIJavaSearchParticipation() {
    return IJavaSearchParticipation.No.class;
  }
  
  @Override
  public void configureLanguageSpecificURIEditorOpener(final com.google.inject.Binder binder) {
    // Binding happens only when a workbench is running. In headless runs this method leaves both
    // keys unbound, and both interfaces otherwise map to the same opener class.
    boolean _isWorkbenchRunning = PlatformUI.isWorkbenchRunning();
    if (_isWorkbenchRunning) {
      binder.<IURIEditorOpener>bind(IURIEditorOpener.class)
        .annotatedWith(LanguageSpecific.class)
        .to(DerivedMemberAwareEditorOpener.class);
      binder.<IDerivedMemberAwareEditorOpener>bind(IDerivedMemberAwareEditorOpener.class).to(DerivedMemberAwareEditorOpener.class);
    }
  }
  
  /**
   * Type names left unresolved during import organizing are settled by asking the user.
   */
  public Class<? extends IUnresolvedTypeResolver> bindIUnresolvedTypeResolver() {
    return InteractiveUnresolvedTypeResolver.class;
  }
  
  /**
   * Type proposals also add any import they need.
   */
  public Class<? extends ITypesProposalProvider> bindITypesProposalProvider() {
    return ImportingTypesProposalProvider.class;
  }
  
  /**
   * Template contexts understand Xbase expressions.
   */
  public Class<? extends XtextTemplateContextType> bindXtextTemplateContextType() {
    return XbaseTemplateContextType.class;
  }
  
  /**
   * This is the editor class opened for this language's files.
   */
  public Class<? extends XtextEditor> bindXtextEditor() {
    return MetaDataEditor.class;
  }
  
  /**
   * The template configuration and the registry in the next method both come from the shared
   * code-templates plugin's activator rather than being created by this injector.
   */
  public Provider<? extends TemplatesLanguageConfiguration> provideTemplatesLanguageConfiguration() {
    return AccessibleCodetemplatesActivator.getTemplatesLanguageConfigurationProvider();
  }
  
  public Provider<? extends LanguageRegistry> provideLanguageRegistry() {
    return AccessibleCodetemplatesActivator.getLanguageRegistry();
  }
  
  /**
   * As an eager singleton, the registrar is built when the injector is created, so its setup runs
   * then rather than on first use.
   */
  @SingletonBinding(eager = true)
  public Class<? extends LanguageRegistrar> bindLanguageRegistrar() {
    return LanguageRegistrar.class;
  }
  
  public Class<? extends XtextTemplatePreferencePage> bindXtextTemplatePreferencePage() {
    return AdvancedTemplatesPreferencePage.class;
  }
  
  /**
   * The partial-editing parser and the context factory below provide content assist in embedded
   * editing of partial text.
   */
  public Class<? extends IPartialEditingContentAssistParser> bindIPartialEditingContentAssistParser() {
    return PartialMetaDataContentAssistParser.class;
  }
  
  public Class<? extends IPartialEditingContentAssistContextFactory> bindIPartialEditingContentAssistContextFactory() {
    return PartialEditingContentAssistContextFactory.class;
  }
  
  /**
   * This is the compare viewer creator. Its title comes from the named String bound in
   * configureCompareViewerTitle.
   */
  public Class<? extends IViewerCreator> bindIViewerCreator() {
    return DefaultViewerCreator.class;
  }
  
  public void configureCompareViewerTitle(final com.google.inject.Binder binder) {
    // Because the title is bound as a named String, any String injection with this exact name in
    // the injector receives "MetaData Compare".
    binder.<String>bind(String.class)
      .annotatedWith(Names.named("org.eclipse.xtext.ui.compare.DefaultViewerCreator.COMPARE_VIEWER_TITLE"))
      .toInstance("MetaData Compare");
  }
}
