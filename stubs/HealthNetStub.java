/*
 * Stand-in for the HealthNet API, which can't be had here. Plain JDK Java, started with
 *     java stubs/HealthNetStub.java [port] [accounts file]
 * (port 8080 and stubs/accounts.txt by default; port 0 takes a free one). It answers the calls
 * that URLS names at http://127.0.0.1:<port>/Api.php?apicall=<call>, each a form-encoded POST
 * answered with JSON: login checks the LHV's password and sends back that LHV's patients, past
 * pregnancies and visits; transferPD numbers a patient; transferPP and transferAR keep one past
 * pregnancy or visit under an anc_reg_no that it gave. What it is sent lives as long as it runs.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HealthNetStub {

    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private final Map<Long, Map<String, String>> patients = new LinkedHashMap<>();
    private final List<Map<String, String>> pregnancies = new ArrayList<>();
    private final List<Map<String, String>> visits = new ArrayList<>();
    private long lastAncRegNo = 1000;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/accounts.txt";
        HealthNetStub stub = new HealthNetStub();
        String[] keys = {"cnic", "password", "emp_id", "name", "facility_name", "facility_code", "district"};
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] values = line.split("\\|", -1);
            Map<String, String> account = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) account.put(keys[i], values[i].trim());
            stub.accounts.put(account.get("cnic"), account);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("HealthNet stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/Api.php?apicall=");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> call = parseForm(query == null ? "" : query);
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer;
        synchronized (this) {
            answer = answer(call.getOrDefault("apicall", ""), form);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String call, Map<String, String> form) {
        switch (call) {
            case "login":
                return login(form);
            case "transferPD":
                if (!form.containsKey("emp_id") || form.getOrDefault("patient_name", "").isEmpty())
                    return error("Patient details are missing.");
                Map<String, String> patient = new LinkedHashMap<>(form);
                long ancRegNo = ++lastAncRegNo;
                patient.put("anc_reg_no", String.valueOf(ancRegNo));
                patients.put(ancRegNo, patient);
                return "{\"error\":false,\"message\":\"Patient registered.\",\"anc_reg_no\":" + ancRegNo + "}";
            case "transferPP":
                return keep(form, pregnancies, "Past pregnancy");
            case "transferAR":
                return keep(form, visits, "Antenatal record");
            default:
                return error("Invalid API call.");
        }
    }

    private String keep(Map<String, String> form, List<Map<String, String>> into, String what) {
        Map<String, String> patient = patientOf(form);
        if (patient == null) return error("Unknown anc_reg_no.");
        into.add(new LinkedHashMap<>(form));
        return "{\"error\":false,\"message\":\"" + what + " saved.\"}";
    }

    private Map<String, String> patientOf(Map<String, String> row) {
        try {
            return patients.get(Long.parseLong(row.getOrDefault("anc_reg_no", "")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String login(Map<String, String> form) {
        Map<String, String> account = accounts.get(form.getOrDefault("cnic", ""));
        if (account == null || !account.get("password").equals(form.get("password")))
            return error("Invalid CNIC or password.");
        String empId = account.get("emp_id");
        StringBuilder json = new StringBuilder("{\"error\":false,\"message\":\"Login successful.\",\"lhv\":{");
        json.append("\"emp_id\":").append(empId)
                .append(",\"cnic\":").append(quote(account.get("cnic")))
                .append(",\"name\":").append(quote(account.get("name")))
                .append(",\"facility_name\":").append(quote(account.get("facility_name")))
                .append(",\"facility_code\":").append(account.get("facility_code"))
                .append(",\"district\":").append(quote(account.get("district"))).append("},");
        // The app reads a patient's LHV as lhv_emp_id and its CNIC as reg_cnic.
        List<Map<String, String>> own = new ArrayList<>();
        for (Map<String, String> patient : patients.values()) {
            if (!empId.equals(patient.get("emp_id"))) continue;
            Map<String, String> out = new LinkedHashMap<>(patient);
            out.put("lhv_emp_id", empId);
            out.put("reg_cnic", patient.get("cnic"));
            own.add(out);
        }
        json.append("\"patient_details\":").append(array(own));
        json.append(",\"past_pregnancies\":").append(array(ofLhv(pregnancies, empId)));
        json.append(",\"antenatal_visits\":").append(array(ofLhv(visits, empId)));
        return json.append("}").toString();
    }

    private List<Map<String, String>> ofLhv(List<Map<String, String>> rows, String empId) {
        List<Map<String, String>> own = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, String> patient = patientOf(row);
            if (patient == null || !empId.equals(patient.get("emp_id"))) continue;
            Map<String, String> out = new LinkedHashMap<>(row);
            out.put("lhv_emp_id", empId);
            if (!out.containsKey("facility_code")) out.put("facility_code", patient.get("facility_code"));
            own.add(out);
        }
        return own;
    }

    private static String array(List<Map<String, String>> rows) {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            if (json.length() > 1) json.append(',');
            json.append('{');
            boolean first = true;
            for (Map.Entry<String, String> field : row.entrySet()) {
                if (!first) json.append(',');
                first = false;
                json.append(quote(field.getKey())).append(':').append(quote(field.getValue()));
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    private static String error(String message) {
        return "{\"error\":true,\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : (text == null ? "" : text).toCharArray()) {
            if (c == '"' || c == '\\') json.append('\\').append(c);
            else if (c < 0x20) json.append(String.format("\\u%04x", (int) c));
            else json.append(c);
        }
        return json.append('"').toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}
