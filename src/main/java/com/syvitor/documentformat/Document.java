package com.syvitor.documentformat;

/**
 * A document that holds a list of objects representing contents of the document. Its acceptVisit()
 * method notifies the DocumentVisitor of the start of the document, visits all document items in
 * order and then notifies the end of the document.
 */
public class Document extends ElementCollection {

    @Override
    public void acceptVisit(DocumentVisitor visitor) {
        // startDocument comes first so a visitor can reset its state before any content is
        // visited.
        visitor.startDocument(this);
        super.acceptVisit(visitor);
        visitor.endDocument(this);
    }
}
