// Stand-in for the ksoap2-android library (org.ksoap2), written for this project; no maker's code.
package org.ksoap2;

import java.io.IOException;

/**
 * A fault answered by a SOAP service, with its fault code and fault text.
 */
public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
