/*
 * Exercises the get-in-line form POST built by RestRequestsUtil.obtainGetInlineFormPostTask
 * against local HTTP servers. Each test goes through the private post helper, which fills a fixed
 * form and attaches callbacks that append to shared lists. The helper then runs the task and
 * drains the main looper, so a callback has fired before the first result is read. Replies are
 * checked as body text, as an HttpResponseException carrying the status, as bytes decoded with the
 * declared charset, and as XML read by GetInLineResponseParser.
 */
package org.dradetix.consumerlauncher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import clinicnetwork.ClinicNetworkStub;

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.dradetix.consumerlauncher.AppHost;
import org.dradetix.consumerlauncher.service.GetInlinePostRequestTask;
import org.dradetix.consumerlauncher.service.HttpResponseException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class GetInlineFormPostTest {

    private ClinicNetworkStub stub;
    /**
     * Success adds the body String and failure adds the Exception, so tests tell them apart with
     * instanceof; JUnit 4 creates a new instance for each test, so the list starts empty.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Holds progress values in the order the task reports them; only the last one is asserted.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final GetInlinePostRequestTask.ResponseCallback responses = new GetInlinePostRequestTask.ResponseCallback() {
        @Override
        public void onRequestSuccess(String body) {
            results.add(body);
        }

        @Override
        public void onRequestError(Exception error) {
            results.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        stub = AppHost.start();
    }

    private Object post(String workflowId) throws Exception {
        return post(Constants.GET_IN_LINE_REQ_URL, workflowId);
    }

    private Object post(String url, String workflowId) throws Exception {
        // All seven values are non-blank, because the stub's getInLine answers 400 when any of its
        // required fields, including ClientId, is null or blank.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("workflowId", workflowId);
        form.put("firstName", "Mary Ann");
        // An unencoded ampersand would split this value into a separate form pair; the first test
        // checks that it arrives whole.
        form.put("lastName", "O'Neil & Sons");
        form.put("phoneNumber", "801-555-0199");
        form.put("dateOfBirth", "05/17/1990");
        form.put("reasonForVisit", "Cold or flu");
        form.put("ClientId", "Mobile");
        GetInlinePostRequestTask task = RestRequestsUtil.obtainGetInlineFormPostTask(url, form);
        task.setResponseCallback(responses);
        task.setProgressCallback(progress::add);
        task.execute();
        // Runs the work queued on the main looper, which delivers the callback; if no callback has
        // run, results.get(0) throws IndexOutOfBoundsException.
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(0);
    }

    @Test
    public void formPostArrivesDecodedAndReturnsTheReplyBody() throws Exception {
        // Counts the patients already queued for this workflow, so the newly posted patient is
        // read at that index afterwards.
        int queued = stub.queue("WF-1002").size();

        Object reply = post("WF-1002");

        assertTrue(String.valueOf(reply), reply instanceof String && ((String) reply).contains("<IsRequestSuccessful>true</IsRequestSuccessful>"));
        assertEquals("O'Neil & Sons", stub.queue("WF-1002").get(queued).get("lastName"));
        assertEquals("Mary Ann", stub.queue("WF-1002").get(queued).get("firstName"));
        // The last reported progress must be 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    @Test
    public void statusOf300OrMoreGivesHttpResponseException() throws Exception {
        // The assertion expects a 404, which the stub's getInLine sends when no clinic has the
        // given workflowId.
        Object reply = post("WF-9999");

        assertTrue(String.valueOf(reply), reply instanceof HttpResponseException);
        // The status code is compared as a String.
        assertEquals("404", ((HttpResponseException) reply).getStatusCode());
    }

    @Test
    public void replyIsDecodedWithItsContentTypeCharsetNotItsContentEncoding() throws Exception {
        // In ISO-8859-1 the accented letter is the single byte 0xEB, which is not valid UTF-8 when
        // followed by '<', so decoding with the wrong charset would change the text.
        byte[] body = "<Name>Zoë</Name>".getBytes(StandardCharsets.ISO_8859_1);
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=ISO-8859-1");
            // Content-Encoding carries a value that is not a charset, so only Content-Type can
            // supply the charset this assertion depends on.
            exchange.getResponseHeaders().set("Content-Encoding", "identity");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            assertEquals("<Name>Zoë</Name>", post("http://localhost:" + server.getAddress().getPort() + "/", "WF-1002"));
        } finally {
            // Stopping with a delay of 0 releases the port at once, even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void xmlReplyParsesToTheFlagAndTheAppointmentTime() throws Exception {
        // The time is taken before the post, so the server's appointment time, computed later,
        // cannot fall before it.
        long before = System.currentTimeMillis();
        String reply = (String) post("WF-1002");
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        GetInLineResponseParser handler = new GetInLineResponseParser();

        factory.newSAXParser().parse(new InputSource(new StringReader(reply)), handler);

        assertTrue(handler.getItem().isRequestSuccessful);
        // 35 * 60_000 is 35 minutes in milliseconds. The stub sets the appointment to its clock
        // plus the clinic's base wait plus 15 minutes per patient already queued, so this expects
        // that wait to be at least 35 minutes.
        assertTrue(handler.getItem().getDateTime().getTime() >= before + 35 * 60_000L);
    }
}
