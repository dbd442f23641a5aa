package com.syvitor.documentformat;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic document content item class that visits each of its items in order when acceptVisit()
 * is called. This class is helpful when it is required to group a list of contents into an access
 * point in order to distinguish and manage easily. This class is also used by Document class to hold
 * a list of document contents and by Chapter class to hold chapter content and sub-chapters.
 */
public class ElementCollection implements DocumentObservable {

    /**
     * Items keep their insertion order, which is also the visit order. Duplicates are allowed and
     * are visited each time they appear.
     */
    private List<DocumentObservable> observables = new ArrayList<>();

    /**
     * Add a document content item to the collection.
     * @param observable is a reference to the DocumentObservable to be added.
     */
    public void addObservable(DocumentObservable observable) {
        observables.add(observable);
    }

    @Override
    public void acceptVisit(DocumentVisitor visitor) {
        for (DocumentObservable observable : observables) {
            // Each item recurses into its own children, so the whole tree is visited depth first.
            observable.acceptVisit(visitor);
        }
    }
}
