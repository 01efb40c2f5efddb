package clinicnetwork;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the clinic network's services, which can't be had here: a small HTTP server on this
 * machine that answers the InstaCare wait-time feed, the clinic data feed and its thumbnails, the
 * get-in-line POST and the push-token endpoint, all computed from the request and clinics.json.
 */
public class ClinicNetworkStub {

    public static final int PORT = 8089;
    static final int MINUTES_PER_PATIENT = 15;
    private static final Path DATA = Path.of("stubs/clinicnetwork");
    private static final String[] GET_IN_LINE_FIELDS =
            {"workflowId", "firstName", "lastName", "phoneNumber", "dateOfBirth", "reasonForVisit", "ClientId"};

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Map<String, Object>> clinics;
    private final Map<String, List<Map<String, String>>> queues = new HashMap<>();
    private final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();
    private final HttpServer server;

    public ClinicNetworkStub() throws IOException {
        clinics = mapper.readValue(DATA.resolve("clinics.json").toFile(), new TypeReference<List<Map<String, Object>>>() { });
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/PatientWaitTimeServices/waitTimes", exchange -> reply(exchange, 200, "application/json", waitTimes(query(exchange))));
        server.createContext("/webservices/locations/hhlocationsearch.asmx/GetInstaAndKidsCares", exchange -> reply(exchange, 200, "application/json", clinicData()));
        server.createContext("/thumbnails/", exchange -> reply(exchange, 200, "image/png", Files.readAllBytes(DATA.resolve("thumbnail.png"))));
        server.createContext("/WebServices/Dig/DigService.asmx/SubmitGetInLineRequest", this::getInLine);
        server.createContext("/push/register", this::register);
        server.start();
    }

    /** The given service address with its scheme and host swapped for this server's. */
    public static String local(String serviceUrl) {
        return serviceUrl.replaceFirst("^https?://[^/]+", "http://localhost:" + PORT);
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Map<String, Map<String, String>> registrations() {
        return new LinkedHashMap<>(registrations);
    }

    public synchronized List<Map<String, String>> queue(String workflowId) {
        return new ArrayList<>(queues.getOrDefault(workflowId, new ArrayList<>()));
    }

    private synchronized byte[] waitTimes(Map<String, String> query) throws IOException {
        double latitude = Double.parseDouble(query.get("latitude"));
        double longitude = Double.parseDouble(query.get("longitude"));
        List<Map<String, Object>> feed = new ArrayList<>();
        for (Map<String, Object> clinic : clinics) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("hddNcid", clinic.get("ncid"));
            for (String key : new String[] {"workflowId", "name", "type", "address1", "address2", "city", "zipCode",
                    "latitude", "longitude", "phone", "fax", "hours", "url", "isOpen", "allowCheckin"}) {
                entry.put(key, clinic.get(key));
            }
            entry.put("distance", miles(latitude, longitude, (Double) clinic.get("latitude"), (Double) clinic.get("longitude")));
            if (Boolean.TRUE.equals(clinic.get("isOpen"))) {
                entry.put("currentWaitTimeInMinutes", currentWait(clinic));
            }
            entry.values().removeIf(value -> value == null);
            feed.add(entry);
        }
        Comparator<Map<String, Object>> order;
        String sort = query.getOrDefault("sort", "distance");
        if (sort.equals("wait-time")) {
            order = Comparator.comparingInt(entry -> (Integer) entry.getOrDefault("currentWaitTimeInMinutes", Integer.MAX_VALUE));
        } else if (sort.equals("a-z")) {
            order = Comparator.comparing(entry -> (String) entry.get("name"));
        } else {
            order = Comparator.comparingDouble(entry -> (Double) entry.get("distance"));
        }
        feed.sort(order);
        return mapper.writeValueAsBytes(feed);
    }

    private byte[] clinicData() throws IOException {
        List<Map<String, Object>> feed = new ArrayList<>();
        for (Map<String, Object> clinic : clinics) {
            Map<String, Object> entry = new LinkedHashMap<>();
            if (clinic.get("ncid") != null) {
                entry.put("Ncid", clinic.get("ncid"));
                entry.put("Thumbnail", Map.of("Url", "/thumbnails/" + clinic.get("ncid") + ".png"));
            }
            if (clinic.get("getInLinePhone") != null) {
                entry.put("Contact", Map.of("GetInLinePhone", clinic.get("getInLinePhone")));
            }
            feed.add(entry);
        }
        return mapper.writeValueAsBytes(feed);
    }

    /** Takes a JSON body (JSON reply) or a form body (XML reply); refuses what can't join a queue. */
    private void getInLine(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        boolean form = contentType.startsWith("application/x-www-form-urlencoded");
        Map<String, String> patient;
        try {
            patient = form ? parseForm(body) : mapper.readValue(body, new TypeReference<Map<String, String>>() { });
        } catch (IOException e) {
            reply(exchange, 400, "text/plain", bytes("Unreadable request"));
            return;
        }
        for (String field : GET_IN_LINE_FIELDS) {
            if (patient.get(field) == null || patient.get(field).trim().isEmpty()) {
                reply(exchange, 400, "text/plain", bytes("Missing " + field));
                return;
            }
        }
        long appointment;
        synchronized (this) {
            Map<String, Object> clinic = clinics.stream()
                    .filter(c -> patient.get("workflowId").equals(c.get("workflowId"))).findFirst().orElse(null);
            if (clinic == null) {
                reply(exchange, 404, "text/plain", bytes("Unknown workflow " + patient.get("workflowId")));
                return;
            }
            if (!Boolean.TRUE.equals(clinic.get("isOpen")) || !Boolean.TRUE.equals(clinic.get("allowCheckin"))) {
                reply(exchange, 409, "text/plain", bytes(clinic.get("name") + " takes no check-in now"));
                return;
            }
            appointment = System.currentTimeMillis() + currentWait(clinic) * 60_000L;
            queues.computeIfAbsent((String) clinic.get("workflowId"), id -> new ArrayList<>()).add(patient);
        }
        if (form) {
            reply(exchange, 200, "text/xml", bytes("<?xml version=\"1.0\" encoding=\"utf-8\"?><GetInLineResponse>"
                    + "<IsRequestSuccessful>true</IsRequestSuccessful><AppointmentTimeInMilliSeconds>" + appointment
                    + "</AppointmentTimeInMilliSeconds></GetInLineResponse>"));
        } else {
            reply(exchange, 200, "application/json", mapper.writeValueAsBytes(
                    Map.of("d", Map.of("IsRequestSuccessful", true, "AppointmentTimeInMilliSeconds", appointment))));
        }
    }

    /** Keeps one registration a device token; a repeat replaces it. */
    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> registration;
        try {
            registration = mapper.readValue(exchange.getRequestBody(), new TypeReference<Map<String, String>>() { });
        } catch (IOException e) {
            reply(exchange, 400, "text/plain", bytes("Unreadable registration"));
            return;
        }
        synchronized (this) {
            registrations.put(registration.get("deviceToken"), registration);
        }
        reply(exchange, 200, "application/json", mapper.writeValueAsBytes(registration));
    }

    private int currentWait(Map<String, Object> clinic) {
        return (Integer) clinic.get("baseWaitMinutes")
                + MINUTES_PER_PATIENT * queues.getOrDefault(clinic.get("workflowId"), List.of()).size();
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(3958.8 * 2 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return query == null ? new HashMap<>() : parseForm(query);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
