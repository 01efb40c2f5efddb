package org.dradetix.consumerlauncher.util;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler used to retrieve the appointment date time and
 * request success status from the get-in-line xml response.
 */
public class GetInLineResponseParser extends DefaultHandler{

    public class GetInLineResponse {
        public boolean isRequestSuccessful;
        public long appointmentTimeInMilliSeconds;

        public Date getDateTime() {
            return new Date(appointmentTimeInMilliSeconds);
        }

        @Override
        public String toString() {
            return "GetInLineResponse{" +
                    "isRequestSuccessful=" + isRequestSuccessful +
                    ", appointmentTimeInMilliSeconds=" + appointmentTimeInMilliSeconds +
                    '}';
        }
    }

    public static String REQ_SUCCESS_KEY = "IsRequestSuccessful";
    public static String APPT_TIME_IN_MILLIS_KEY = "AppointmentTimeInMilliSeconds";

    /**
     * A single result object is filled in for each parse, so a new parser is needed for every
     * response.
     */
    private GetInLineResponse item = new GetInLineResponse();
    private StringBuilder builder;

    public GetInLineResponseParser() {
        super();
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        // reset the builder (using Xml text value inside)
        if (REQ_SUCCESS_KEY.equals(localName)) {
            // Text is collected only inside the two elements that matter; text from any other
            // element is ignored.
            builder = new StringBuilder();
        } else if (APPT_TIME_IN_MILLIS_KEY.equals(localName)) {
            builder = new StringBuilder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        // we reached the end of an Xml element:
        if (REQ_SUCCESS_KEY.equals(localName)) {
            // Any text other than "true" (ignoring case) becomes false.
            item.isRequestSuccessful = Boolean.parseBoolean(builder.toString());
        } else if (APPT_TIME_IN_MILLIS_KEY.equals(localName)) {
            // Throws NumberFormatException if the text is empty or not a whole number.
            item.appointmentTimeInMilliSeconds = Long.parseLong(builder.toString());
        }
        // reset the builder, we are outside an Xml element
        builder = null;
	}

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // append character sequences from the Xml file
        if ( builder != null ) {
            // SAX can deliver one element's text across several calls, so the pieces are appended
            // rather than replacing each other.
            for ( int i = start; i < start + length; i++ ) {
                builder.append( ch[ i ] );
            }
        }
    }

    public GetInLineResponse getItem() {
        return item;
    }
}
