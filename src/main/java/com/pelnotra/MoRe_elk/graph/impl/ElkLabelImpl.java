/*
 * Keeps a label's text fixed after creation, with position, size and properties inherited from
 * ElkShapeImpl; toString gives the bare text.
 */
package com.pelnotra.MoRe_elk.graph.impl;

import com.pelnotra.MoRe_elk.graph.ElkLabel;

/**
 * A label with a fixed text.
 */
public class ElkLabelImpl extends ElkShapeImpl implements ElkLabel {
    private final String text;

    public ElkLabelImpl(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
