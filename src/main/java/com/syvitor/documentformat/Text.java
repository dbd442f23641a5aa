package com.syvitor.documentformat;

/**
 * A text class used to hold information about a text to be written into the document. A text can
 * be displayed, bolded, italicized, etc, depending on its face type.
 */
public class Text implements DocumentObservable {

    /**
     * Face types are bit flags that can be combined with |, e.g. bold plus italic is 2 | 4 = 6.
     */
    public static final int FaceTypeNormal = 1;

    public static final int FaceTypeBold = 2;

    public static final int FaceTypeItalic = 4;

    public static final int FaceTypeUnderline = 8;

    private String text = "";

    /**
     * Normal adds no styling tags in HtmlDocumentVisitor.
     */
    private int faceType = FaceTypeNormal;

    public Text(String text) {
        this.text = text;
    }

    public Text(String text, int faceType) {
        this.text = text;
        this.faceType = faceType;
    }

    /**
     * The string of this Text.
     * @return A String value of the Text.
     */
    public String getText() {
        return text;
    }

    public int getFaceType() {
        return faceType;
    }

    @Override
    public void acceptVisit(DocumentVisitor visitor) {
        visitor.visitText(this);
    }
}
