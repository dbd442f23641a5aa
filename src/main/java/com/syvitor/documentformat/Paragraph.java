/*
 * Groups Text items so that a visitor receives startParagraph, then each child's visit in
 * insertion order, then endParagraph.
 */
package com.syvitor.documentformat;

/**
 * A paragraph class as a collection of text or pictures, etc.
 */
public class Paragraph extends ElementCollection {

    public Paragraph() {
    }

    public Paragraph(String text) {
        addObservable(new Text(text));
    }

    /**
     * Adds the title as bold Text before the body, so the title is visited first.
     */
    public Paragraph(String title, String text) {
        addObservable(new Text(title, Text.FaceTypeBold));
        addObservable(new Text(text));
    }

    @Override
    public void acceptVisit(DocumentVisitor visitor) {
        visitor.startParagraph(this);
        super.acceptVisit(visitor);
        visitor.endParagraph(this);
    }
}
