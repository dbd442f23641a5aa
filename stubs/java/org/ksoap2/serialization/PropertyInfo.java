// Stand-in for the ksoap2-android library (org.ksoap2), written for this project; no maker's code.
package org.ksoap2.serialization;

/**
 * Name, value and type of one property of a SoapObject.
 */
public class PropertyInfo {
    public String name;
    public Object value;
    public Object type = Object.class;
}
