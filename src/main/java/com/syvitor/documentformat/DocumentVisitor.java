package com.syvitor.documentformat;

/**
 * A generic document visitor class that can be derived by any other document visitor class. A
 * document visitor supports classes inherit from DocumentObservable to add content to its own
 * document format in such a way that whenever a document item is called to acceptVisit(), the
 * derived document visitor class code is executed accordingly. This class allows inheriting only
 * from those document items and methods that are needed.
 */
public class DocumentVisitor {

    /**
     * Called by a Document to notify the start of the document.
     * @param document is a reference to the Document that is going to start.
     */
    public void startDocument(Document document) {}

    /**
     * Called by a Document to notify the end of the document.
     * @param document is a reference to the Document that is going to end.
     */
    public void endDocument(Document document) {}

    /**
     * Called by a Chapter to notify the start of the chapter.
     * @param chapter is a reference to the Chapter that is going to start.
     */
    public void startChapter(Chapter chapter) {}

    /**
     * Called by a Chapter to notify the end of the chapter.
     * @param chapter is a reference to the Chapter that is about to end.
     */
    public void endChapter(Chapter chapter) {}

    /**
     * Called by a Paragraph to notify the start of the paragraph.
     * @param paragraph is a reference to the Paragraph that is going to start.
     */
    public void startParagraph(Paragraph paragraph) {}

    /**
     * Called by a Paragraph to notify the end of the paragraph.
     * @param paragraph is a reference to the Paragraph that is going to end.
     */
    public void endParagraph(Paragraph paragraph) {}

    /**
     * Called by a Text object.
     * @param text is a reference to the Text object that is visiting.
     */
    public void visitText(Text text) {}
}
