/*
 * Renders a visited Document into one HTML string: each callback appends markup to a StringBuilder
 * that getHtmlString returns afterwards. startDocument replaces the builder, so a second visit
 * drops the first one's output. Titled chapters become a bold, italic, underlined paragraph, and
 * paragraphs wrap their Text in a Helvetica font paragraph.
 */
package com.syvitor.documentformat;

public class HtmlDocumentVisitor extends DocumentVisitor {

    private StringBuilder builder = new StringBuilder();

    @Override
    public void startDocument(Document document) {
        // reset the builder when starting a new document.
        this.builder = new StringBuilder();
    }

    @Override
    public void startChapter(Chapter chapter) {
        if (chapter.getTitle().length() > 0) {
            appendText("<p><font face=\"Helvetica\" size=2>"
                    + "<b><i><u>");
            appendText(chapter.getTitle());
            appendText("</u></i></b>"
                    + "</font></p>");
        }
    }

    @Override
    public void startParagraph(Paragraph paragraph) {
        this.builder.append("<p><font face=\"Helvetica\" size=2>"); // A normal text
    }

    @Override
    public void endParagraph(Paragraph paragraph) {
        this.builder.append("</font></p>");
    }

    @Override
    public void visitText(Text text) {
        if (text.getText()== null || text.getText().length() == 0) {
            return;
        }

        // Each style is one bit of faceType; for example, 6 (bold 2 plus italic 4) writes
        // <b><i>text</i></b>, and FaceTypeNormal 1 matches none of the three tests.
        if ((text.getFaceType() & Text.FaceTypeBold) == Text.FaceTypeBold) {
            this.builder.append("<b>");
        }

        if ((text.getFaceType() & Text.FaceTypeItalic) == Text.FaceTypeItalic) {
            this.builder.append("<i>");
        }

        if ((text.getFaceType() & Text.FaceTypeUnderline) == Text.FaceTypeUnderline) {
            this.builder.append("<u>");
        }

        appendText(text.getText());

        // Closing tags run in the reverse order of the opening ones, so the nested tags stay
        // balanced.
        if ((text.getFaceType() & Text.FaceTypeUnderline) == Text.FaceTypeUnderline) {
            this.builder.append("</u>");
        }

        if ((text.getFaceType() & Text.FaceTypeItalic) == Text.FaceTypeItalic) {
            this.builder.append("</i>");
        }

        if ((text.getFaceType() & Text.FaceTypeBold) == Text.FaceTypeBold) {
            this.builder.append("</b>");
        }
    }

    public String getHtmlString() {
        return this.builder.toString();
    }

    /**
     * Appends a new text to the builder, replacing new lines with <br>.
     * @param text is the String to append.
     */
    private void appendText(String text) {
        if (text.length() == 0) {
            return;
        }

        // Newlines become <br> so that line breaks survive in HTML, where a raw newline renders as
        // a space.
        String newText = text.replace("\n", "<br>");

        this.builder.append(newText);
    }

    @Override
    public void endDocument(Document document) {}
}
