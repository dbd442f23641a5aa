package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The XML schema type name of a serialized XMLGregorianCalendar, with the keys of
 * javax.xml.namespace.QName.
 */
public class XmlschemaType {

    @SerializedName("namespaceURI")
    @Expose
    private String namespaceURI;
    @SerializedName("localPart")
    @Expose
    private String localPart;
    @SerializedName("prefix")
    @Expose
    private String prefix;
}
