package com.syvitor.documentformat;

/**
 * A document content item representing a chapter for a document. A chapter can have its own content
 * and sub-chapters as well.
 */
public class Chapter extends ElementCollection {

    private int level = 0;

    private String title = "";

    public Chapter(String title) {
        this.title = title;
    }

    /**
     * The level of this chapter.
     * @return An integer value showing the level of this chapter.
     */
    public int getLevel() {
        return level;
    }

    /**
     * The title of this chapter.
     * @return A string of the title of this chapter.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Adds a sub-chapter to this chapter.
     * @param chapter is a reference to the chapter to add.
     */
    public void addSubChapter(Chapter chapter) {
        // The level is copied from the parent when the chapter is added and is never updated.
        // Attach a chapter to its parent before adding its own sub-chapters, e.g. root 0, child 1,
        // grandchild 2.
        chapter.level = this.level + 1;
        addObservable(chapter);
    }

    @Override
    public void acceptVisit(DocumentVisitor visitor) {
        // Start and end bracket the contents, so a visitor sees the title before any sub-chapter.
        visitor.startChapter(this);
        super.acceptVisit(visitor);
        visitor.endChapter(this);
    }
}
