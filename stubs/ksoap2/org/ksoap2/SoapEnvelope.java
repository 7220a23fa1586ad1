// Stand-in for ksoap2's SoapEnvelope: the SOAP version constant. Only SOAP 1.1 is written.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public SoapEnvelope(int version) {
    }
}
