/*
 * Content-assist parser for partial editing that remembers a grammar rule passed to initializeFor
 * and later collects follow elements by running the internal parser from that rule's entry method.
 */
package com.pelnotra.MoRe_elk.graph.json.text.ide.contentassist.antlr;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.xtext.AbstractRule;
import org.eclipse.xtext.ide.editor.contentassist.antlr.FollowElement;
import org.eclipse.xtext.ide.editor.contentassist.antlr.internal.AbstractInternalContentAssistParser;
import org.eclipse.xtext.ide.editor.partialEditing.IPartialEditingContentAssistParser;
import org.eclipse.xtext.util.PolymorphicDispatcher;

public class PartialElkGraphJsonContentAssistParser extends ElkGraphJsonParser implements IPartialEditingContentAssistParser {

	private AbstractRule rule;

	@Override
	public void initializeFor(AbstractRule rule) {
		this.rule = rule;
	}

	@Override
	protected Collection<FollowElement> getFollowElements(AbstractInternalContentAssistParser internalParser) {
		// Without a prior initializeFor call, or when the rule is an unresolved proxy, nothing is
		// parsed and no proposals follow.
		if (rule == null || rule.eIsProxy()) {
			return Collections.emptyList();
		}

		// A rule named Node gives entryRuleNode, which the dispatcher calls with zero arguments on
		// the internal parser; its return value is discarded.
		String methodName = "entryRule" + rule.getName();
		PolymorphicDispatcher<Collection<FollowElement>> dispatcher =
				new PolymorphicDispatcher<>(methodName, 0, 0, Collections.singletonList(internalParser));
		dispatcher.invoke();

		// Follow elements are those the internal parser recorded during that entry-rule run.
		return internalParser.getFollowElements();
	}

}
