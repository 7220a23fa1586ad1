// Stand-in for ksoap2's SoapSerializationEnvelope: writes the SOAP 1.1 request for bodyOut and
// reads the first result element of the response body, whose text getResponse returns.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** true: the arguments are qualified with the method's namespace, as .Net services expect. */
    public boolean dotNet;
    public Object bodyOut;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public Object getResponse() {
        return response;
    }

    public String writeRequest() {
        SoapObject call = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // The envelope namespace here is always SOAP 1.1, whatever version the constructor got,
        // while ksoap2 chooses it from that version.
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
        if (dotNet) {
            sb.append('<').append(call.name).append(" xmlns=\"").append(escape(call.namespace)).append("\">");
        } else {
            sb.append("<n0:").append(call.name).append(" xmlns:n0=\"").append(escape(call.namespace)).append("\">");
        }
        for (int i = 0; i < call.propertyNames.size(); i++) {
            String name = call.propertyNames.get(i);
            Object value = call.propertyValues.get(i);
            sb.append('<').append(name).append('>');
            if (value != null) {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append('>');
        }
        sb.append(dotNet ? "</" : "</n0:").append(call.name).append('>');
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    /** Reads a response; a SOAP fault is thrown as an IOException with its faultstring. */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        response = null;
        // Envelope, then Body, then the method's response element or a Fault
        while (!(p.next() == XmlPullParser.START_TAG && "Body".equals(p.getName()) && ENV.equals(p.getNamespace()))) {
            if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body in response");
            }
        }
        if (p.nextTag() != XmlPullParser.START_TAG) {
            return;
        }
        if ("Fault".equals(p.getName()) && ENV.equals(p.getNamespace())) {
            String fault = "SOAP fault";
            while (!(p.next() == XmlPullParser.END_TAG && "Fault".equals(p.getName()))) {
                if (p.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(p.getName())) {
                    fault = p.nextText();
                }
            }
            // A fault ends the call here as a plain IOException, while ksoap2 keeps it as a
            // SoapFault that getResponse throws.
            throw new IOException(fault);
        }
        if (p.nextTag() == XmlPullParser.START_TAG) {
            // getResponse gives only this element's text as a String, or null, where ksoap2
            // returns a SoapPrimitive or SoapObject.
            response = p.nextText();
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
