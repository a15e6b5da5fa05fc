/*
 * Stand-in WMS server for the terminal: a small HTTP server (JDK only) that speaks the terminal's
 * XML protocol on 127.0.0.1. One POST of an <envelope> per request: .../login checks the operator
 * against data/operators.txt and opens a session, .../exec runs the MAINFORM request or an action
 * code and answers with a form from data/forms (its ${NAME} fields computed from the request and
 * the session's state), an exception or nothing, .../logoff closes the session. The URLs that the
 * login reply hands on are made from the request's own host and port.
 * Run: java stubs/wms/WmsStub.java [port] [data folder]   (defaults 8910, stubs/wms/data)
 */
package wms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class WmsStub {

    private static final String[] SUPPLIERS = {"", "ООО Альфа", "ООО Бета", "ИП Гамма"};
    private static final List<String> LISTS = List.of("LOG", "CELLS", "ZONES", "TASKS");
    private static final String[][] TASKS = {{"T1", "Гвозди 100 мм", "A-01", "12"}, {"T2", "Шурупы 50 мм", "A-02", "30"}, {"T3", "Дюбели 8 мм", "B-01", "25"}};

    /** One logged-in operator's state. */
    private static final class Session {
        final String user;
        final String name;
        final long since = System.currentTimeMillis();
        int docNo;
        String doc = "";
        String supplier = "1";
        String checked = "0";
        BigDecimal total = BigDecimal.ZERO;
        final List<String> lines = new ArrayList<>();
        final List<String> picked = new ArrayList<>();
        int ticks;
        int recovered;
        int infos;
        int pictures;

        Session(String user, String name) {
            this.user = user;
            this.name = name;
        }
    }

    /** A reply part that the exec handlers return instead of a form. */
    private static final class Fault extends Exception {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Path data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private int tickets;
    private int documents;

    public WmsStub(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the server was asked, one line a request: "login ivanov", "exec 11", "logoff ivanov". */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public static void main(String[] args) throws IOException {
        WmsStub stub = new WmsStub(args.length > 0 ? Integer.parseInt(args[0]) : 8910,
                Paths.get(args.length > 1 ? args[1] : "stubs/wms/data"));
        System.out.println("WMS stand-in: login URL http://127.0.0.1:" + stub.port() + "/WMS/login");
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try (InputStream in = ex.getRequestBody()) {
            Element envelope = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(in.readAllBytes())).getDocumentElement();
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf('/') + 1);
            synchronized (this) {
                if (path.endsWith("/login")) reply = login(envelope, base);
                else if (path.endsWith("/logoff")) reply = logoff(envelope);
                else reply = exec(envelope);
            }
        } catch (Exception e) {
            reply = exception(99, String.valueOf(e));
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><envelope>" + reply + "</envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String login(Element envelope, String base) throws IOException {
        String user = text(child(envelope, "session"), "username");
        String password = text(child(envelope, "session"), "password");
        log.add("login " + user);
        for (String line : Files.readAllLines(data.resolve("operators.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 3);
            if (!line.startsWith("#") && f.length == 3 && f[0].equals(user) && f[1].equals(password)) {
                String ticket = "T" + (++tickets) + "-" + Long.toHexString(System.nanoTime());
                sessions.put(ticket, new Session(user, f[2]));
                return "<session><ticket>" + ticket + "</ticket><username>" + esc(user) + "</username><application>terminal</application>"
                        + "<exec_url>" + base + "exec</exec_url><logoff_url>" + base + "logoff</logoff_url></session>";
            }
        }
        return exception(1, "Неверный оператор или пароль");
    }

    private String logoff(Element envelope) {
        Session s = sessions.remove(text(child(envelope, "session"), "ticket"));
        log.add("logoff " + (s == null ? "?" : s.user));
        return "";
    }

    private String exec(Element envelope) throws IOException {
        Session s = sessions.get(text(child(envelope, "session"), "ticket"));
        Element method = child(envelope, "method");
        String action = method == null ? "" : method.getAttribute("action");
        log.add("exec " + (action.isEmpty() ? method == null ? "" : method.getAttribute("facadecode") : action));
        if (s == null) return exception(2, "Сеанс не найден, войдите снова");
        Map<String, String> params = params(child(envelope, "data"));
        Element object = method == null ? null : child(child(method, "objects"), "object");
        Map<String, String> v = new HashMap<>();
        v.put("USER", s.name);
        try {
            if (method != null && "MAINFORM".equals(method.getAttribute("facadecode"))) return form("mainmenu", v, null);
            switch (action) {
                case "10":
                    s.docNo = ++documents;
                    s.doc = "";
                    s.total = BigDecimal.ZERO;
                    s.lines.clear();
                    return receipt(s, v);
                case "11":
                    requireDocument(s, object);
                    BigDecimal qty = params.get("QTY") == null || params.get("QTY").isEmpty() ? BigDecimal.ZERO : new BigDecimal(params.get("QTY"));
                    if (qty.signum() <= 0) throw new Fault(5, "Укажите количество");
                    s.doc = params.getOrDefault("DOC", "");
                    s.supplier = params.getOrDefault("SUPPLIER", "1");
                    s.checked = params.getOrDefault("CHECKED", "0");
                    s.total = s.total.add(qty);
                    int n = Integer.parseInt(params.getOrDefault("LINES", "0")) + 1;
                    s.lines.add(n + ". " + s.doc + " × " + qty.toPlainString() + " " + SUPPLIERS[Integer.parseInt(s.supplier)]
                            + ("1".equals(s.checked) ? " ✓" : ""));
                    return receipt(s, v);
                case "12":
                    requireDocument(s, object);
                    v.put("DOC", params.getOrDefault("DOC", ""));
                    v.put("LINES", String.valueOf(s.lines.size()));
                    v.put("TOTAL", s.total.toPlainString());
                    return form("document", v, null);
                case "20":
                    return form("menu", v, null);
                case "25":
                case "24":
                case "23":
                    if (action.equals("24")) s.recovered++;
                    if (action.equals("23")) s.infos++;
                    v.put("RECOVERED", String.valueOf(s.recovered));
                    v.put("INFOS", String.valueOf(s.infos));
                    String reply = form("errors", v, null);
                    return action.equals("23") ? exception(0, "Сообщение сервера №" + s.infos) + reply : reply;
                case "21":
                    throw new Fault(7, "Ячейка занята другим заданием");
                case "22":
                    throw new Fault(9, "Учётная система не отвечает");
                case "31":
                    String task = params.get("TASKS");
                    if (task != null && !task.isEmpty() && !s.picked.contains(task)) s.picked.add(task);
                case "30":
                    return cells(s, v);
                case "41":
                    s.ticks++;
                case "40":
                    if (action.equals("40")) s.ticks = 0;
                    v.put("TICKS", String.valueOf(s.ticks));
                    return form("timer", v, null);
                case "51":
                    return savedImage(s, params, v);
                case "50":
                    v.put("INFO", "Снимков нет");
                    v.put("ID", "0");
                    v.put("IMAGE", "");
                    return form("image", v, null);
                case "60":
                    return form("settings", v, null);
                case "99":
                    return "";
                default:
                    throw new Fault(3, "Неизвестное действие " + action);
            }
        } catch (Fault f) {
            return exception(f.code, f.getMessage());
        }
    }

    private static void requireDocument(Session s, Element object) throws Fault {
        if (object == null || !"RECEIPT".equals(object.getAttribute("classcode"))
                || !String.valueOf(s.docNo).equals(object.getAttribute("code")))
            throw new Fault(4, "Документ приёмки не найден");
    }

    private String receipt(Session s, Map<String, String> v) throws IOException {
        v.put("DOCNO", String.valueOf(s.docNo));
        v.put("DOC", s.doc);
        v.put("SUPPLIER", s.supplier);
        v.put("CHECKED", s.checked);
        v.put("DATE", String.valueOf(s.since));
        v.put("TOTAL", s.total.toPlainString());
        v.put("LINES", String.valueOf(s.lines.size()));
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < s.lines.size(); i++) log.append(item(String.valueOf(i + 1), "LABEL", s.lines.get(i)));
        v.put("LOG", log.toString());
        return form("receipt", v, "<object classcode=\"RECEIPT\" code=\"" + s.docNo + "\"/>");
    }

    private String cells(Session s, Map<String, String> v) throws IOException {
        StringBuilder cells = new StringBuilder(), zones = new StringBuilder(), tasks = new StringBuilder();
        String current = "";
        for (int i = 0; i < TASKS.length; i++) {
            String[] t = TASKS[i];
            boolean done = s.picked.contains(t[0]);
            if (done) current = String.valueOf(i + 1);
            cells.append("<LIST>").append(field("ID", String.valueOf(i + 1))).append(field("LABEL", t[0])).append(field("PLACE", t[2]))
                    .append(field("PLANCOUNT", t[3])).append(field("FIXEDCOUNT", done ? t[3] : "0"))
                    .append(field("COLOR", done ? "#A5D6A7" : "#FFE082")).append(field("STATUS", done ? "CONTAINER" : "PLAN")).append("</LIST>");
            zones.append(item(t[2], "LABEL", done ? "green" : "yellow"));
            tasks.append("<LIST>").append(field("ID", t[0])).append(field("CODE", t[0] + " " + t[2])).append(field("LABEL", t[1]))
                    .append(field("DESCRIPTION", t[3] + " шт")).append(field("STATUS", done ? "взято" : "новое"))
                    .append(field("STYLE", done ? ",,;,1,#2E7D32;,,;;" : "")).append("</LIST>");
        }
        v.put("CELL", current);
        v.put("CELLS", cells.toString());
        v.put("ZONES", zones.toString());
        v.put("TASKS", tasks.toString());
        v.put("PICKS", String.valueOf(s.picked.size()));
        return form("cells", v, null);
    }

    private String savedImage(Session s, Map<String, String> params, Map<String, String> v) throws IOException, Fault {
        byte[] image;
        try {
            image = Base64.getDecoder().decode(params.getOrDefault("IMAGE", ""));
        } catch (IllegalArgumentException e) {
            throw new Fault(6, "Снимок не в Base64");
        }
        if (image.length == 0) throw new Fault(6, "Снимок пуст");
        String format = image.length > 12 && new String(image, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")
                && new String(image, 8, 4, StandardCharsets.ISO_8859_1).equals("WEBP") ? "WEBP"
                : image.length > 3 && (image[0] & 0xff) == 0x89 && image[1] == 'P' ? "PNG"
                : image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8 ? "JPEG" : "неизвестен";
        s.pictures++;
        v.put("INFO", "Получено " + image.length + " байт, формат " + format + ", снимок №" + s.pictures
                + (params.getOrDefault("ID", "").isEmpty() ? " (новый)" : " (замена " + params.get("ID") + ")"));
        v.put("ID", String.valueOf(s.pictures));
        v.put("IMAGE", params.get("IMAGE"));
        return form("image", v, null);
    }

    /** The form file with each ${NAME} replaced; values are escaped, but for the list items. */
    private String form(String name, Map<String, String> v, String object) throws IOException {
        String text = new String(Files.readAllBytes(data.resolve("forms").resolve(name + ".xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\$\\{(\\w+)}").matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = v.get(m.group(1));
            if (value == null) throw new IllegalStateException("no value for " + m.group(1) + " in " + name);
            m.appendReplacement(out, Matcher.quoteReplacement(LISTS.contains(m.group(1)) ? value : esc(value)));
        }
        m.appendTail(out);
        return out + (object == null ? "" : "<response>" + object + "</response>");
    }

    private static String exception(int code, String message) {
        return "<exception><code>" + code + "</code><message>" + esc(message) + "</message><stack></stack></exception>";
    }

    private static String item(String id, String name, String value) {
        return "<LIST>" + field("ID", id) + field(name, value) + "</LIST>";
    }

    private static String field(String name, String value) {
        return "<" + name + " value=\"" + esc(value) + "\"/>";
    }

    /** data/PARAMS: each control's value attribute, or for lists the value of its ID child. */
    private static Map<String, String> params(Element data) {
        Map<String, String> out = new LinkedHashMap<>();
        Element list = child(data, "PARAMS");
        for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            Element id = child(e, "ID");
            out.put(e.getTagName(), id != null ? id.getAttribute("value") : e.getAttribute("value"));
        }
        return out;
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) return (Element) n;
        return null;
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
