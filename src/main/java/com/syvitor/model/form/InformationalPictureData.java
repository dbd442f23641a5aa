/*
 * A read-only style field of type "InformationalPicture" that stores the link and the name of a
 * photo to show. The constructor passes the required and editable flags through, and fixes camera
 * to null, previous-answer display to off and previous data to null.
 */
package com.syvitor.model.form;

/**
 * this is a field on information mode that shows a picture
 */
public class InformationalPictureData extends FieldData {

    private static final long serialVersionUID = 2L;
    private String informationalPhotoLink;
    private String informationalPhotoName;

    public InformationalPictureData(int id, String label, boolean required, boolean editable, int sortOrder, boolean isVisible, String informationalPhotoLink, String informationalPhotoName) {
        super(id, label, "InformationalPicture", required, editable, sortOrder, null, isVisible, false, null);
        this.informationalPhotoLink = informationalPhotoLink;
        this.informationalPhotoName = informationalPhotoName;
    }

    public String getInformationalPhotoLink() {
        return informationalPhotoLink;
    }

    public void setInformationalPhotoLink(String informationalPhotoLink) {
        this.informationalPhotoLink = informationalPhotoLink;
    }

    public String getInformationalPhotoName() {
        return  this.informationalPhotoName;
    }

    public void setInformationalPhotoName(String informationalPhotoName) { this.informationalPhotoName = informationalPhotoName; }
}
