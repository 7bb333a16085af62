/*
 * Stand-in for the patient portal server, which can't be had here: a small working replacement
 * for runs and tests, not the real service. It serves, on loopback, the endpoints that the app's
 * Network.APIService calls, over its own seed data (portal-seed.json), and keeps what the app
 * changes (accounts, passwords, votes, surveys) while it runs. It cannot send SMS: each message
 * it would send is kept in `sms` for a run or test to deliver to the app.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PortalServer {
    public static final int PAGE_SIZE = 10;
    /** Endpoints that APIService sends an Authorization header to, in lower case. */
    private static final Set<String> AUTHORIZED = Set.of("login/signin", "login/forgotpassword",
            "registerpatient/getcities", "registerpatient/getregions",
            "registerpatient/checkpatientdecreebynidinsmc", "registerpatient/signup",
            "registerpatient/verifysmscode", "decrees/getpatientdecrees", "surveys/createsurvey");

    /** cities (with their REGIONS), patients (with their accounts), decrees, categories, questions, surveys. */
    public final JsonObject data;
    /** Messages that would have gone out by SMS: {mobile, body}. */
    public final List<String[]> sms = new ArrayList<>();

    private final String clientName;
    private final String clientPassword;
    private final Set<String> tokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public PortalServer(String clientName, String clientPassword) {
        this.clientName = clientName;
        this.clientPassword = clientPassword;
        data = new Gson().fromJson(new InputStreamReader(
                PortalServer.class.getResourceAsStream("/portal-seed.json"), StandardCharsets.UTF_8), JsonObject.class);
        data.add("surveys", new JsonArray());
    }

    /** Serves on the given loopback port (0 for any) and returns the root the app is pointed at. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/portalhub/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/portalhub/".length()).toLowerCase();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        Object reply;
        synchronized (this) {
            String api = path.startsWith("api/") ? path.substring(4) : null;
            if (path.equals("token")) {
                reply = token(params(body));
                if (reply == null) {
                    reply = Map.of("error", "invalid_client");
                    status = 400;
                }
            } else if (api != null && AUTHORIZED.contains(api)
                    && (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7)))) {
                status = 401;
                reply = Map.of("Message", "Authorization has been denied for this request.");
            } else {
                try {
                    reply = api == null ? null : route(api, query, body);
                } catch (RuntimeException e) {
                    reply = Map.of("Message", "The request is invalid.");
                    status = 400;
                }
                if (reply == null) {
                    reply = Map.of("Message", "No resource was found that matches the request.");
                    status = 404;
                }
            }
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object route(String api, Map<String, String> q, String body) {
        switch (api) {
            case "login/signin": return signIn(q.get("UserName"), q.get("Password"));
            case "login/forgotpassword": return forgotPassword(q.get("NID"), q.get("UserName"), q.get("Phone"), q.get("Password"));
            case "registerpatient/getcities": return cities();
            case "registerpatient/getregions": return regions(Integer.parseInt(q.get("cityId")));
            case "registerpatient/checkpatientdecreebynidinsmc": return checkId(q.get("nationalId"));
            case "registerpatient/signup": return signUp(new Gson().fromJson(body, JsonObject.class), q.get("username"), q.get("password"));
            case "registerpatient/verifysmscode": return verify(q.get("username"), q.get("mobileNo"), q.get("verficationCode"));
            case "questionbank/getquestionscategories": return data.get("categories");
            case "questionbank/questionsbanksearch": return search(q.getOrDefault("QUESTION", ""),
                    Integer.parseInt(q.get("QUESTIONBANKCATEGORYIDFK")), q.getOrDefault("ANSWER", ""), Integer.parseInt(q.get("page")));
            case "questionbank/ratequestion": return rate(new BigDecimal(q.get("QuestionBankID")), Integer.parseInt(q.get("RateType")));
            case "decrees/getpatientdecrees": return find("decrees", "NID", q.get("nid"));
            case "surveys/createsurvey": return createSurvey(new Gson().fromJson(body, JsonObject.class), q.get("userID"), q.get("userName"));
            default: return null;
        }
    }

    /** A new random access token for the configured client; null for any other. */
    private Object token(Map<String, String> form) {
        if (!"password".equals(form.get("grant_type")) || !clientName.equals(form.get("username"))
                || !clientPassword.equals(form.get("password"))) {
            return null;
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.add(token);
        return Map.of("access_token", token, "token_type", "bearer");
    }

    private Object signIn(String userName, String password) {
        JsonObject patient = account(userName);
        if (patient == null || !patient.has("VERIFIED") || !patient.get("VERIFIED").getAsBoolean()
                || !patient.get("PASSWORD").getAsString().equals(password)) {
            return Map.of("Code", "wrong");
        }
        return user(patient, "success");
    }

    private String forgotPassword(String nid, String userName, String phone, String password) {
        JsonObject owner = account(userName);
        if (owner != null && !owner.get("CITIZENSSN").getAsString().equals(nid)) return "duplicatedusername";
        if (owner == null || !owner.get("PHONE").getAsString().equals(phone)) return "notuser";
        owner.addProperty("PASSWORD", password);
        return "success";
    }

    private JsonArray cities() {
        JsonArray cities = new JsonArray();
        for (JsonElement city : data.getAsJsonArray("cities")) {
            JsonObject copy = city.getAsJsonObject().deepCopy();
            copy.remove("REGIONS");
            cities.add(copy);
        }
        return cities;
    }

    private JsonElement regions(int cityId) {
        JsonObject city = first("cities", "ID", String.valueOf(cityId));
        return city == null ? new JsonArray() : city.get("REGIONS");
    }

    /** "success" where the ID has decrees and no account yet. */
    private String checkId(String nid) {
        if (find("decrees", "NID", nid).size() == 0) return "nodecree";
        JsonObject patient = first("patients", "CITIZENSSN", nid);
        return patient != null && patient.has("USERNAME") ? "registered" : "success";
    }

    /** Creates an unverified account and "sends" it a new verification code by SMS. */
    private Object signUp(JsonObject form, String userName, String password) {
        if (account(userName) != null) return Map.of("Code", "duplicatedusername");
        String nid = form.get("NATIONALID").getAsString();
        JsonObject patient = first("patients", "CITIZENSSN", nid);
        if (patient != null && patient.has("USERNAME")) return Map.of("Code", "registered");
        JsonArray patients = data.getAsJsonArray("patients");
        if (patient == null) {
            patient = new JsonObject();
            patient.addProperty("ID", patients.size() + 100);
            patient.addProperty("CITIZENSSN", nid);
            patients.add(patient);
        }
        patient.addProperty("USERID", patient.get("ID").getAsInt() + 1000);
        patient.addProperty("USERFULLNAME", form.get("FULLNAME").getAsString());
        patient.addProperty("BIRTHDATE", form.get("BIRTHDATE").getAsString() + "T00:00:00");
        patient.addProperty("GENDER", form.get("GENDER").getAsString());
        patient.addProperty("PHONE", form.get("PHONE").getAsString());
        patient.add("CITYIDFK", form.get("CITYIDFK"));
        patient.add("REGIONIDFK", form.get("REGIONIDFK"));
        patient.addProperty("USERNAME", userName);
        patient.addProperty("PASSWORD", password);
        patient.addProperty("VERIFIED", false);
        String code = String.valueOf(10000 + random.nextInt(90000));
        patient.addProperty("VERIFYCODE", code);
        sms.add(new String[]{patient.get("PHONE").getAsString(), code});
        return user(patient, "success");
    }

    private String verify(String userName, String mobile, String code) {
        JsonObject patient = account(userName);
        if (patient == null || !patient.has("VERIFYCODE") || !patient.get("PHONE").getAsString().equals(mobile)
                || !patient.get("VERIFYCODE").getAsString().equals(code)) {
            return "wrongcode";
        }
        patient.remove("VERIFYCODE");
        patient.addProperty("VERIFIED", true);
        return "success";
    }

    /** One page (from 1) of the questions in the category (0 for all) whose text holds the search words. */
    private Map<String, Object> search(String question, int categoryId, String answer, int page) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("questions")) {
            JsonObject q = element.getAsJsonObject();
            if ((categoryId == 0 || q.get("QUESTIONBANKCATEGORYIDFK").getAsInt() == categoryId)
                    && q.get("QUESTION").getAsString().contains(question) && q.get("ANSWER").getAsString().contains(answer)) {
                found.add(q);
            }
        }
        int from = Math.min(found.size(), (Math.max(page, 1) - 1) * PAGE_SIZE);
        int to = Math.min(found.size(), from + PAGE_SIZE);
        Map<String, Object> result = new HashMap<>();
        result.put("data", found.subList(from, to));
        result.put("hasnext", to < found.size());
        return result;
    }

    /** RateType 1 adds a like, 2 a dislike. */
    private Object rate(BigDecimal questionId, int rateType) {
        JsonObject question = first("questions", "ID", questionId.toPlainString());
        if (question == null) return null;
        if (rateType != 1 && rateType != 2) throw new IllegalArgumentException("RateType");
        String field = rateType == 1 ? "RATEUP" : "RATEDOWN";
        question.addProperty(field, question.has(field) ? question.get(field).getAsInt() + 1 : 1);
        return Map.of("Code", "success");
    }

    /** Stores the survey for its decree, whose SURVEYID and answers are then set. */
    private Object createSurvey(JsonObject survey, String userId, String userName) {
        JsonObject decree = first("decrees", "DECREEID", new BigDecimal(survey.get("DECREEIDFK").getAsString()).toPlainString());
        if (decree == null) return Map.of("Code", "notfound");
        if (decree.has("SURVEYID")) return Map.of("Code", "duplicated");
        try {
            LocalDate.parse(survey.get("DECREEDATE").getAsString());
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException(e);
        }
        JsonArray surveys = data.getAsJsonArray("surveys");
        int id = surveys.size() + 1;
        survey.addProperty("ID", id);
        survey.addProperty("USERID", userId);
        survey.addProperty("USERNAME", userName);
        surveys.add(survey);
        decree.addProperty("SURVEYID", id);
        decree.add("PROCEDUREEXECUTED", survey.get("PROCEDUREEXECUTED"));
        decree.add("MONEYCOLLECTED", survey.get("MONEYCOLLECTED"));
        decree.add("NOTES", survey.get("NOTES"));
        decree.addProperty("SATISFYRATE", Integer.parseInt(survey.get("SATISFYRATE").getAsString()));
        return Map.of("Code", "success", "ID", id, "USERID", userId);
    }

    private JsonObject user(JsonObject patient, String code) {
        JsonObject user = new JsonObject();
        user.addProperty("Code", code);
        for (String field : new String[]{"ID", "USERID", "USERFULLNAME", "CITIZENSSN", "BIRTHDATE", "GENDER", "PHONE"}) {
            user.add(field, patient.get(field));
        }
        JsonObject city = first("cities", "ID", patient.get("CITYIDFK").getAsString());
        user.add("CITYNAME", city.get("NAME"));
        for (JsonElement region : city.getAsJsonArray("REGIONS")) {
            if (region.getAsJsonObject().get("ID").equals(patient.get("REGIONIDFK"))) {
                user.add("REGIONNAME", region.getAsJsonObject().get("NAME"));
            }
        }
        return user;
    }

    private JsonObject account(String userName) {
        return userName == null ? null : first("patients", "USERNAME", userName);
    }

    private JsonObject first(String table, String field, String value) {
        JsonArray rows = find(table, field, value);
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    /** The rows of a table whose field, as text, equals the value. */
    public synchronized JsonArray find(String table, String field, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : data.getAsJsonArray(table)) {
            JsonElement cell = row.getAsJsonObject().get(field);
            if (cell != null && !cell.isJsonNull() && cell.getAsString().equals(value)) rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
