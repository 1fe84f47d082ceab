/*
 * Stand-in for the attendance server and its HTTP DNS service, for local runs and tests; not the
 * real service. It answers the app's /api3/<action> requests, the /d HTTP DNS look-up and the
 * /page/kid page on 127.0.0.1, working from a plain-text data file (accounts, kindergartens,
 * children and their cards).
 *
 * Run by hand from the repository root (plain JDK, no libraries):
 *   java stubs/server/attendance/AttendanceServer.java [port] [dataFile] [stateFile]
 * defaults: 18080, stubs/server/attendance-data.txt, target/attendance-state.txt.
 *
 * Use in-process (tests):
 *   AttendanceServer server = AttendanceServer.start(port, dataFile, stateFile);
 *   server.stop();     // stops listening; the in-memory state is kept
 *   server.restart();  // listens again on the same port with that state (the state file is not re-read)
 * A port of 0 picks a free port; port() tells which.
 *
 * State that matters across a process restart (issued access tokens -> account, each account's
 * machine token, device bindings auth_code -> kid, recorded kicks) is rewritten to the state file
 * after each change and loaded by start(...) when the file exists.
 *
 * Only kicks answered with respCode 200 are recorded (see kicks()); unknown cards are only logged.
 */
package attendance;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttendanceServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String EXPIRED =
            "{\"errcode\":40001,\"errmsg\":\"Login expired, please log in again\",\"respCode\":40001}";
    private static final int DNS_TTL_SECONDS = 300;

    private static final class Account {
        String mobile;
        String password;
        List<Integer> kids = new ArrayList<>();
    }

    private static final class Child {
        int kid;
        String name;
        String className;
        String photo;
        List<String> cardnums = new ArrayList<>();
    }

    /** One logged-in session, keyed by its access token. */
    private static final class Session {
        String mobile;
        String openid;
    }

    /** What a request gets back, plus a short note for the console log. */
    private static final class Answer {
        final int status;
        final String type;
        final String body;
        final String note;

        Answer(int status, String type, String body, String note) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.note = note;
        }
    }

    // Data file content, read once.
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, String> kindergartens = new LinkedHashMap<>();
    private final List<Child> children = new ArrayList<>();

    // State, persisted in stateFile.
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, String> machineTokens = new LinkedHashMap<>();
    private final Map<String, Integer> bindings = new LinkedHashMap<>();
    private final List<String> kicks = new ArrayList<>();

    private final File stateFile;
    private final SecureRandom random = new SecureRandom();
    private int port;
    private HttpServer http;

    private AttendanceServer(File dataFile, File stateFile) throws IOException {
        this.stateFile = stateFile;
        loadData(dataFile);
        loadState();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String dataFile = args.length > 1 ? args[1] : "stubs/server/attendance-data.txt";
        String stateFile = args.length > 2 ? args[2] : "target/attendance-state.txt";
        AttendanceServer server = start(port, dataFile, stateFile);
        System.out.println("AttendanceServer listening on http://127.0.0.1:" + server.port()
                + "/ (data " + dataFile + ", state " + stateFile + ")");
    }

    /** Loads the data file and the state file (if present) and starts listening on 127.0.0.1:port. */
    public static AttendanceServer start(int port, String dataFile, String stateFile) throws IOException {
        return start(port, new File(dataFile), new File(stateFile));
    }

    public static AttendanceServer start(int port, File dataFile, File stateFile) throws IOException {
        AttendanceServer server = new AttendanceServer(dataFile, stateFile);
        server.port = port;
        server.listen();
        return server;
    }

    /** Stops listening. The in-memory state is kept for restart(). */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            log("stopped listening on port " + port);
        }
    }

    /** Listens again on the same port, with the state this instance already holds. */
    public synchronized void restart() throws IOException {
        if (http == null) {
            listen();
        }
    }

    /** The port this server listens (or listened) on. */
    public synchronized int port() {
        return port;
    }

    /** Each recorded kick as a line, e.g. "card=3735928559 child=Tom Li time=2026-12-16 08:01:02 live". */
    public synchronized List<String> kicks() {
        return new ArrayList<>(kicks);
    }

    /** The kid the device auth_code is bound to, as a decimal string, or null when unbound. */
    public synchronized String boundKid(String authCode) {
        Integer kid = bindings.get(authCode);
        return kid == null ? null : String.valueOf(kid);
    }

    private synchronized void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
        port = http.getAddress().getPort();
    }

    // ---- request handling ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Answer answer;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(readBody(exchange.getRequestBody()), params);
            answer = route(path, params);
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Answer(500, JSON, "{\"errcode\":500,\"errmsg\":" + q(String.valueOf(e)) + "}", "error " + e);
        }
        log(exchange.getRequestMethod() + " " + path + keyParams(params) + " -> " + answer.note);
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(String path, Map<String, String> params) {
        if (path.equals("/d")) {
            return dns(params.get("dn"));
        }
        if (path.equals("/page/kid")) {
            return page(params.get("kid"));
        }
        if (path.startsWith("/api3/")) {
            String action = path.substring("/api3/".length());
            if (action.isEmpty() && params.containsKey("action")) {
                action = params.get("action");
            }
            synchronized (this) {
                switch (action) {
                    case "login":
                        return login(params);
                    case "bindSchool":
                    case "sync":
                    case "kick":
                    case "settings":
                    case "logout":
                    case "changeKid":
                        Session session = sessions.get(value(params, "accesstoken"));
                        if (session == null) {
                            return json(EXPIRED, "errcode 40001 (unknown accesstoken)");
                        }
                        return loggedIn(action, session, params);
                    default:
                        break;
                }
            }
        }
        return new Answer(404, JSON, "{\"errcode\":404,\"errmsg\":\"Not found\"}", "404 not found");
    }

    private Answer loggedIn(String action, Session session, Map<String, String> params) {
        String authCode = value(params, "auth_code");
        switch (action) {
            case "bindSchool":
                return bindSchool(session, authCode, params.get("kid"));
            case "sync":
                return sync(session, authCode, params);
            case "kick":
                return kick(session, authCode, params);
            case "settings":
                return settings(authCode);
            case "logout":
                return logout(authCode, value(params, "accesstoken"));
            default:
                return changeKid(authCode, params.get("kid"));
        }
    }

    private Answer login(Map<String, String> params) {
        Account account = accounts.get(value(params, "mobile"));
        if (account == null || !account.password.equals(value(params, "password"))) {
            return json("{\"errcode\":1001,\"errmsg\":\"Wrong phone number or password\"}", "errcode 1001");
        }
        String accesstoken = randomHex();
        Session session = new Session();
        session.mobile = account.mobile;
        session.openid = md5Hex("openid:" + account.mobile);
        sessions.put(accesstoken, session);
        // One machine token an account, issued on its first login and kept afterwards.
        String machineToken = machineTokens.get(account.mobile);
        if (machineToken == null) {
            machineToken = randomHex();
            machineTokens.put(account.mobile, machineToken);
        }
        saveState();
        StringBuilder sb = new StringBuilder("{\"errcode\":0,\"errmsg\":\"\",\"accesstoken\":").append(q(accesstoken))
                .append(",\"openid\":").append(q(session.openid))
                .append(",\"machineToken\":").append(q(machineToken))
                .append(",\"klist\":[");
        for (int i = 0; i < account.kids.size(); i++) {
            int kid = account.kids.get(i);
            sb.append(i > 0 ? "," : "").append("{\"kid\":").append(kid)
                    .append(",\"kname\":").append(q(kindergartens.get(kid))).append('}');
        }
        sb.append("]}");
        return json(sb.toString(), "errcode 0, accesstoken " + accesstoken);
    }

    private Answer bindSchool(Session session, String authCode, String kidParam) {
        Integer kid = parseKid(kidParam);
        if (kid == null || !accounts.get(session.mobile).kids.contains(kid)) {
            return json("{\"errcode\":2001,\"errmsg\":\"This kindergarten is not in your account\"}", "errcode 2001");
        }
        if (authCode.isEmpty()) {
            return json("{\"errcode\":2001,\"errmsg\":\"Missing device id\"}", "errcode 2001 (no auth_code)");
        }
        bindings.put(authCode, kid);
        saveState();
        log("BIND auth_code=" + authCode + " kid=" + kid + " (" + kindergartens.get(kid) + ")");
        return json("{\"errcode\":0,\"errmsg\":\"\"}", "errcode 0, bound to kid " + kid);
    }

    private Answer sync(Session session, String authCode, Map<String, String> params) {
        if (!tokenValid(session, params)) {
            return badToken();
        }
        Integer kid = bindings.get(authCode);
        if (kid == null) {
            return notBound();
        }
        StringBuilder sb = new StringBuilder("{\"errcode\":0,\"respCode\":200,\"errmsg\":\"\",\"data\":[");
        int n = 0;
        for (Child child : children) {
            if (child.kid == kid) {
                sb.append(n++ > 0 ? "," : "");
                childJson(sb, child);
            }
        }
        sb.append("]}");
        return json(sb.toString(), "respCode 200, kid " + kid + ", " + n + " children");
    }

    private Answer kick(Session session, String authCode, Map<String, String> params) {
        if (!tokenValid(session, params)) {
            return badToken();
        }
        Integer kid = bindings.get(authCode);
        if (kid == null) {
            return notBound();
        }
        String cardnum = value(params, "cardnum");
        Child found = null;
        for (Child child : children) {
            if (child.kid == kid && child.cardnums.contains(cardnum)) {
                found = child;
                break;
            }
        }
        if (found == null) {
            return json("{\"errcode\":0,\"respCode\":10000,\"errmsg\":\"Card not registered\"}",
                    "respCode 10000, card " + cardnum + " not registered");
        }
        String line = "card=" + cardnum + " child=" + found.name + " time=" + formatTime(value(params, "time_kick"))
                + " " + ("1".equals(value(params, "delay")) ? "resend" : "live");
        kicks.add(line);
        saveState();
        System.out.println("KICK " + line);
        StringBuilder sb = new StringBuilder("{\"errcode\":0,\"respCode\":200,\"errmsg\":\"\",\"data\":");
        childJson(sb, found);
        sb.append('}');
        return json(sb.toString(), "respCode 200, " + found.name);
    }

    private Answer settings(String authCode) {
        Integer kid = bindings.get(authCode);
        if (kid == null) {
            return json("{\"errcode\":0,\"errmsg\":\"\",\"webUrl\":\"\",\"kidName\":\"\",\"kidDetail\":\"\"}",
                    "errcode 0, device not bound");
        }
        int n = 0;
        for (Child child : children) {
            if (child.kid == kid) {
                n++;
            }
        }
        String body = "{\"errcode\":0,\"errmsg\":\"\",\"webUrl\":"
                + q("http://127.0.0.1:" + port + "/page/kid?kid=" + kid)
                + ",\"kidName\":" + q(kindergartens.get(kid))
                + ",\"kidDetail\":" + q(n + " children") + "}";
        return json(body, "errcode 0, kid " + kid);
    }

    private Answer logout(String authCode, String accesstoken) {
        Integer kid = bindings.remove(authCode);
        sessions.remove(accesstoken);
        saveState();
        if (kid != null) {
            log("UNBIND auth_code=" + authCode + " kid=" + kid + " (logout)");
        }
        return json("{\"errcode\":0,\"errmsg\":\"\"}", "errcode 0, logged out");
    }

    private Answer changeKid(String authCode, String kidParam) {
        Integer kid = parseKid(kidParam);
        Integer bound = bindings.get(authCode);
        if (kid == null || !kid.equals(bound)) {
            return json("{\"errcode\":2002,\"errmsg\":\"Device is not bound to this kindergarten\"}", "errcode 2002");
        }
        bindings.remove(authCode);
        saveState();
        log("UNBIND auth_code=" + authCode + " kid=" + kid + " (changeKid)");
        return json("{\"errcode\":0,\"errmsg\":\"\"}", "errcode 0, unbound from kid " + kid);
    }

    /** HTTP DNS: "ip1;ip2,ttl" from a real look-up (IPv4 only); empty when the host does not resolve. */
    private Answer dns(String host) {
        StringBuilder sb = new StringBuilder();
        try {
            if (host != null && !host.isEmpty()) {
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    if (address instanceof Inet4Address) {
                        sb.append(sb.length() > 0 ? ";" : "").append(address.getHostAddress());
                    }
                }
            }
        } catch (IOException e) {
            sb.setLength(0);
        }
        String body = sb.length() > 0 ? sb + "," + DNS_TTL_SECONDS : "";
        return new Answer(200, TEXT, body, "'" + body + "'");
    }

    private synchronized Answer page(String kidParam) {
        Integer kid = parseKid(kidParam);
        String name = kid == null ? null : kindergartens.get(kid);
        if (name == null) {
            return new Answer(404, HTML, "<html><head><title>Not found</title></head><body>Unknown kindergarten</body></html>",
                    "404 unknown kid");
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(html(name)).append("</title></head>\n<body><h1>").append(html(name)).append("</h1>\n<ul>\n");
        for (Child child : children) {
            if (child.kid == kid) {
                sb.append("<li>").append(html(child.name)).append(" (").append(html(child.className)).append(")</li>\n");
            }
        }
        sb.append("</ul></body></html>\n");
        return new Answer(200, HTML, sb.toString(), "page of kid " + kid);
    }

    // ---- helpers ----

    /** Checks encryptMachineToken against the session account's machine token (EncryptUtil.buildToken rule). */
    private boolean tokenValid(Session session, Map<String, String> params) {
        String machineToken = machineTokens.get(session.mobile);
        String given = params.get("encryptMachineToken");
        if (machineToken == null || given == null) {
            return false;
        }
        return buildToken(machineToken, value(params, "timestamp"), value(params, "random")).equals(given);
    }

    /** md5Hex of machineToken+timestamp+random without the characters at odd-prime indexes (1 counts). */
    static String buildToken(String machineToken, String timestamp, String randomStr) {
        String s = machineToken + timestamp + randomStr;
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (!isOddPrime(i)) {
                kept.append(s.charAt(i));
            }
        }
        return md5Hex(kept.toString());
    }

    private static boolean isOddPrime(int i) {
        if (i % 2 == 0) {
            return false;
        }
        int max = (int) Math.sqrt(i);
        for (int d = 3; d <= max; d += 2) {
            if (i % d == 0) {
                return false;
            }
        }
        return true;
    }

    private Answer badToken() {
        return json("{\"errcode\":0,\"respCode\":401,\"errmsg\":\"Invalid machine token\"}", "respCode 401");
    }

    private Answer notBound() {
        return json("{\"errcode\":0,\"respCode\":10001,\"errmsg\":\"Device is not bound to a kindergarten\"}",
                "respCode 10001");
    }

    private static Answer json(String body, String note) {
        return new Answer(200, JSON, body, note);
    }

    private static void childJson(StringBuilder sb, Child child) {
        sb.append("{\"child_name\":").append(q(child.name))
                .append(",\"child_class\":").append(q(child.className))
                .append(",\"child_photo\":").append(q(child.photo))
                .append(",\"cardnums\":[");
        for (int i = 0; i < child.cardnums.size(); i++) {
            sb.append(i > 0 ? "," : "").append(q(child.cardnums.get(i)));
        }
        sb.append("]}");
    }

    /** A JSON string literal with quotes, backslashes and control characters escaped. */
    static String q(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String value(Map<String, String> params, String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    private static Integer parseKid(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String formatTime(String millis) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return "'" + millis + "'";
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Adds the pairs of an application/x-www-form-urlencoded string (UTF-8) to params. */
    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String keyParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String name : new String[] {"mobile", "kid", "cardnum", "delay", "auth_code", "dn"}) {
            if (params.containsKey(name)) {
                sb.append(' ').append(name).append('=').append(params.get(name));
            }
        }
        return sb.toString();
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String md5Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void log(String message) {
        System.out.println("[attendance] " + message);
    }

    // ---- data and state files ----

    private void loadData(File file) throws IOException {
        int lineNo = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            try {
                if (f[0].equals("kindergarten") && f.length == 3) {
                    kindergartens.put(Integer.valueOf(f[1].trim()), f[2].trim());
                } else if (f[0].equals("account") && f.length == 4) {
                    Account account = new Account();
                    account.mobile = f[1].trim();
                    account.password = f[2].trim();
                    for (String kid : splitList(f[3])) {
                        account.kids.add(Integer.valueOf(kid));
                    }
                    accounts.put(account.mobile, account);
                } else if (f[0].equals("child") && f.length == 6) {
                    Child child = new Child();
                    child.kid = Integer.parseInt(f[1].trim());
                    child.name = f[2].trim();
                    child.className = f[3].trim();
                    child.photo = f[4].trim();
                    child.cardnums.addAll(splitList(f[5]));
                    children.add(child);
                } else {
                    throw new IllegalArgumentException("unknown record");
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + lineNo + ": bad line '" + line + "' (" + e.getMessage() + ")", e);
            }
        }
    }

    private static List<String> splitList(String s) {
        List<String> list = new ArrayList<>();
        for (String item : s.split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /*
     * State file lines:
     *   token|<accesstoken>|<mobile>|<openid>
     *   machine|<mobile>|<machineToken>
     *   bind|<kid>|<auth_code>
     *   kick|<kick line>
     */
    private void loadState() throws IOException {
        if (!stateFile.isFile()) {
            return;
        }
        for (String line : Files.readAllLines(stateFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("token|")) {
                String[] f = line.split("\\|", 4);
                Session session = new Session();
                session.mobile = f[2];
                session.openid = f[3];
                sessions.put(f[1], session);
            } else if (line.startsWith("machine|")) {
                String[] f = line.split("\\|", 3);
                machineTokens.put(f[1], f[2]);
            } else if (line.startsWith("bind|")) {
                String[] f = line.split("\\|", 3);
                bindings.put(f[2], Integer.valueOf(f[1]));
            } else if (line.startsWith("kick|")) {
                kicks.add(line.substring("kick|".length()));
            }
        }
        log("loaded state from " + stateFile + ": " + sessions.size() + " sessions, "
                + bindings.size() + " bindings, " + kicks.size() + " kicks");
    }

    private void saveState() {
        StringBuilder sb = new StringBuilder("# AttendanceServer state, rewritten after each change\n");
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            sb.append("token|").append(e.getKey()).append('|').append(e.getValue().mobile)
                    .append('|').append(e.getValue().openid).append('\n');
        }
        for (Map.Entry<String, String> e : machineTokens.entrySet()) {
            sb.append("machine|").append(e.getKey()).append('|').append(e.getValue()).append('\n');
        }
        for (Map.Entry<String, Integer> e : bindings.entrySet()) {
            sb.append("bind|").append(e.getValue()).append('|').append(e.getKey()).append('\n');
        }
        for (String kick : kicks) {
            sb.append("kick|").append(kick).append('\n');
        }
        try {
            File dir = stateFile.getAbsoluteFile().getParentFile();
            if (dir != null) {
                Files.createDirectories(dir.toPath());
            }
            File tmp = new File(stateFile.getPath() + ".tmp");
            Files.write(tmp.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log("could not write state file " + stateFile + ": " + e);
        }
    }
}
