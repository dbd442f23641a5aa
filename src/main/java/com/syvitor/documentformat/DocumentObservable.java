package com.syvitor.documentformat;

/**
 * Implemented by each document content item so that a visitor can walk the whole tree.
 */
public interface DocumentObservable {

    /**
     * Calls the method for this document content item in the document visitor.
     * @param visitor is the DocumentVisitor to notify about this document content item.
     */
    void acceptVisit(DocumentVisitor visitor);
}
