// Stand-in for the shop's web back end (the vendor's server, which cannot be had here): a small
// program on 127.0.0.1 that serves the company list, the pictures, the description pages, the
// "more apps" list, the error-log upload (ArbError), the web-SQL endpoint ArbSQLUrl speaks,
// really running the SQL it is sent on an SQLite file made from BackendData.SCRIPT, and the SMS
// gateway the activation codes go through. Not the vendor's server.
package com.taldavik.backend;

import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbGlobal;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    // the key text com.taldavik.shoplibs.Global.encrypt gives ArbAES for the web password
    static final String KEY = "AES_KEY_PLACEHOLDER";

    private final HttpServer http;
    private final Connection db;

    private BackendServer(HttpServer http, Connection db) {
        this.http = http;
        this.db = db;
    }

    /**
     * Port from the first argument or -Dbackend.port (default 8765), data folder from the second
     * argument or -Dbackend.data (default target/backend).
     */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8765"));
        File dataDir = new File(args.length > 1 ? args[1] : System.getProperty("backend.data", "target/backend"));
        BackendServer server = start(port, dataDir);
        System.out.println("Back end stand-in: http://127.0.0.1:" + server.getPort() + "/multi_shop/ (data "
                + new File(dataDir, "backend.db") + ")");
    }

    /**
     * Port 0 takes a free port (see getPort). The SQLite file dataDir/backend.db is made from
     * BackendData.SCRIPT when it is missing.
     */
    public static BackendServer start(int port, File dataDir) throws Exception {
        dataDir.mkdirs();
        File file = new File(dataDir, "backend.db");
        boolean isNew = !file.exists();
        Connection db = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
        if (isNew) {
            try {
                createData(db);
            } catch (Exception e) {
                db.close();
                file.delete();
                throw e;
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer server = new BackendServer(http, db);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void createData(Connection db) throws Exception {
        db.setAutoCommit(false);
        try (Statement st = db.createStatement()) {
            for (String sql : BackendData.SCRIPT.split(";\\s*\\n"))
                if (!sql.trim().equals(""))
                    st.executeUpdate(sql);
        }
        // one solid-colour picture for every row that shows one, and for every ad
        List<String> names = new ArrayList<>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(
                "select guid from companies union all select GUID from gallery where IsImage = 1"
                        + " union all select GUID from groups where IsImage = 1 union all select GUID from mats where IsImage = 1"
                        + " union all select GUID from branches where IsImage = 1")) {
            while (rs.next())
                names.add(rs.getString(1));
        }
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("select Package from ads")) {
            while (rs.next())
                names.add(adImageName(rs.getString(1)));
        }
        try (PreparedStatement ps = db.prepareStatement("insert into images (GUID, Data) values (?, ?)")) {
            for (String name : names) {
                ps.setString(1, name);
                ps.setBytes(2, picture(name.hashCode() & 0xFFFFFF));
                ps.executeUpdate();
            }
        }
        db.commit();
        db.setAutoCommit(true);
    }

    private static byte[] picture(int rgb) throws IOException {
        int size = 64;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[size * size];
        java.util.Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // the name ArbMoreOnline.syncTextWeb takes from a package: the text after its second '.'
    private static String adImageName(String packName) {
        int pos = packName.indexOf(".", packName.indexOf(".") + 1);
        return packName.substring(pos + 1);
    }

    //-------------------------------------------------------------------------------------------
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/info/upload.php")) {
                send(ex, 200, "text/plain; charset=UTF-8", upload(ex));
                return;
            }
            Map<String, String> p = params(ex);
            if (path.equals("/multi_shop/index.php")) {
                send(ex, 200, "text/plain; charset=UTF-8", companies(p.getOrDefault("hl", "en")));
            } else if (path.equals("/ads.php")) {
                send(ex, 200, "text/plain; charset=UTF-8", ads(p.getOrDefault("ty", "")));
            } else if (path.contains("/images/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (name.lastIndexOf('.') > 0)
                    name = name.substring(0, name.lastIndexOf('.'));
                byte[] data = image(name);
                if (data == null)
                    send(ex, 404, "text/plain; charset=UTF-8", "not found");
                else
                    send(ex, 200, "image/png", data);
            } else if (path.matches("/[^/]+/description(/|/index\\.php)?")) {
                String html = description(p.getOrDefault("guid", ""));
                if (html == null)
                    send(ex, 404, "text/html; charset=UTF-8", "<html><body>Not found</body></html>");
                else
                    send(ex, 200, "text/html; charset=UTF-8", html);
            } else if (path.equals("/sms/api")) {
                send(ex, 200, "application/json; charset=UTF-8", sms(p));
            } else if (path.matches("/[^/]+/sql\\.php")) {
                send(ex, 200, "text/plain; charset=UTF-8", sql(path.substring(1, path.indexOf("/sql.php")), p));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", e.toString());
        } finally {
            ex.close();
        }
    }

    // query string and form-urlencoded body fields, UTF-8
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String text = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : new String[]{text, body}) {
            if (s == null || s.equals("")) continue;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0)
                    p.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), "");
                else
                    p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0)
            ex.getResponseBody().write(data);
    }

    private String setting(String key, String def) throws Exception {
        try (PreparedStatement ps = db.prepareStatement("select Name from backend where KeyName = ?")) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : def;
            }
        }
    }

    //-------------------------------------------------------------------------------------------
    /**
     * "v:<minVersion>;" then one "key=value,...;" entry per company, as MainApp.startMultiShop
     * and AdapterCompany read it. AdapterCompany.getKey takes the first place a key's text
     * appears, so "name" goes first (usernameWeb holds it too). -Dbackend.minVersion overrides
     * the MinVersion of the data.
     */
    private String companies(String lang) throws Exception {
        boolean ar = lang.equals("ar");
        StringBuilder res = new StringBuilder("v:" + System.getProperty("backend.minVersion", setting("MinVersion", "1")) + ";");
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("select * from companies order by Ord")) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                res.append("name=").append(rs.getString(ar ? "nameAr" : "name")).append(',');
                res.append("description=").append(rs.getString(ar ? "descriptionAr" : "description")).append(',');
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String key = md.getColumnLabel(i);
                    if (key.equals("ID") || key.equals("Folder") || key.equals("Ord") || key.startsWith("name")
                            || key.startsWith("description"))
                        continue;
                    String value = rs.getString(i);
                    res.append(key).append('=').append(value == null ? "" : value).append(',');
                }
                res.append("serverWeb=127.0.0.1:").append(getPort()).append('/').append(rs.getString("Folder")).append(",;");
            }
        }
        return res.toString();
    }

    /**
     * The "more apps" list as ArbMoreOnline.syncTextWeb reads it: a header holding
     * "versionCode", then "NameEn,NameAr,Package,;" per app of the page type.
     */
    private String ads(String ty) throws Exception {
        StringBuilder res = new StringBuilder("versionCode=" + setting("AdsVersion", "1") + ";");
        try (PreparedStatement ps = db.prepareStatement("select NameEn, NameAr, Package from ads where Ty = ? order by ID")) {
            ps.setString(1, ty);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    res.append(rs.getString(1)).append(',').append(rs.getString(2)).append(',')
                            .append(rs.getString(3)).append(",;");
            }
        }
        return res.toString();
    }

    /**
     * The error log ArbError.uploadFileInfo posts: one multipart part holding a text file; its
     * file name and text are kept in the uploads table.
     */
    private String upload(HttpExchange ex) throws Exception {
        String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int start = body.indexOf("\r\n\r\n") + 4;
        int end = body.indexOf("\r\n--" + boundary + "--", start);
        String head = body.substring(0, start);
        String name = head.substring(head.indexOf("filename=\"") + 10, head.lastIndexOf('"'));
        try (PreparedStatement ps = db.prepareStatement("insert into uploads (Name, Data) values (?, ?)")) {
            ps.setString(1, name);
            ps.setString(2, body.substring(start, end).replace("\uFEFF", ""));
            ps.executeUpdate();
        }
        return "o@k;";
    }

    private byte[] image(String guid) throws Exception {
        try (PreparedStatement ps = db.prepareStatement("select Data from images where GUID = ?")) {
            ps.setString(1, guid);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getBytes(1) : null;
            }
        }
    }

    private String description(String guid) throws Exception {
        try (PreparedStatement ps = db.prepareStatement("select Html from description where MatGUID = ?")) {
            ps.setString(1, guid);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return null;
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                        + rs.getString(1) + "</body></html>";
            }
        }
    }

    //-------------------------------------------------------------------------------------------
    /**
     * The SMS gateway (Const.smsURL) Register.sendMessageCode sends the activation code through:
     * a company's activationPhoneUser / activationPhonePass may send (cmd=send) a text to a phone.
     * Each message is kept in the sms table, where the phone (a test) reads what it received.
     */
    private String sms(Map<String, String> p) throws Exception {
        try (PreparedStatement ps = db.prepareStatement("select count(*) from companies"
                + " where activationPhoneUser <> '' and activationPhoneUser = ? and activationPhonePass = ?")) {
            ps.setString(1, p.getOrDefault("username", ""));
            ps.setString(2, p.getOrDefault("password", ""));
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next() && rs.getInt(1) == 0)
                    return "{\"error_code\":5,\"error_message\":\"Invalid username & password combination\"}";
            }
        }
        String phone = p.getOrDefault("phone", "");
        if (!p.getOrDefault("cmd", "").equals("send") || !phone.matches("\\+?[0-9]+"))
            return "{\"error_code\":10,\"error_message\":\"Wrong command or phone\"}";
        try (PreparedStatement ps = db.prepareStatement("insert into sms (Phone, Text, Date) values (?, ?, datetime('now'))")) {
            ps.setString(1, phone);
            ps.setString(2, p.getOrDefault("text", ""));
            ps.executeUpdate();
        }
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("select last_insert_rowid()")) {
            rs.next();
            return "{\"message_id\":{\"" + rs.getLong(1) + "\":\"" + phone + "\"},\"parts_count\":1}";
        }
    }

    //-------------------------------------------------------------------------------------------
    /**
     * The web-SQL endpoint: the fields database, username and password (encrypted as
     * Global.encrypt does) must match the shop's company row; the replies are those ArbSQLServer
     * sends ("o@k;", "err@r;", the row text of a select, a picture in Base64).
     */
    private String sql(String folder, Map<String, String> p) {
        try {
            try (PreparedStatement ps = db.prepareStatement(
                    "select databaseWeb, usernameWeb, passwordWeb from companies where Folder = ?")) {
                ps.setString(1, folder);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()
                            || !rs.getString(1).equals(p.get("database"))
                            || !rs.getString(2).equals(p.get("username"))
                            || !rs.getString(3).equals(decrypt(p.getOrDefault("password", ""))))
                        return "err@r;";
                }
            }
            String operation = p.getOrDefault("operation", "");
            String data = p.getOrDefault("data", "");
            if (operation.equals("open")) {
                return "o@k;";
            } else if (operation.equals("select")) {
                return select(data);
            } else if (operation.equals("sxec_sql")) {
                try (Statement st = db.createStatement()) {
                    st.execute(data);
                }
                return "o@k;";
            } else if (operation.equals("statement_execute") || operation.equals("statement_execute_insert")) {
                statementExecute(data);
                return "o@k;";
            } else if (operation.equals("image")) {
                byte[] image = image(data.trim());
                return image == null ? "err@r;" : Base64.getEncoder().encodeToString(image);
            }
            return "err@r;";
        } catch (Exception e) {
            System.err.println("sql.php: " + e + " [" + p.get("operation") + ": " + p.get("data") + "]");
            return "err@r;";
        }
    }

    private static String decrypt(String text) {
        try {
            return new ArbAES().decrypt(text, KEY);
        } catch (Exception e) {
            return "";
        }
    }

    // the row text of ArbSQLServer.receiveSelect: "col1,col2,;v1,v2,;", NULL as ""
    private String select(String sql) throws Exception {
        StringBuilder res = new StringBuilder();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            int count = md.getColumnCount();
            for (int i = 1; i <= count; i++)
                res.append(md.getColumnLabel(i)).append(',');
            res.append(';');
            while (rs.next()) {
                for (int i = 1; i <= count; i++)
                    res.append(ArbGlobal.currectString(rs.getString(i))).append(',');
                res.append(';');
            }
        }
        return res.toString();
    }

    // "sql;pos,type,value,;..." as ArbStatement sends it, read as ArbSQLServer.receiveStatementExecute
    // does: type 1 long, 2 double, otherwise an escaped string
    private void statementExecute(String data) throws Exception {
        PreparedStatement query = null;
        try {
            int ind = -1;
            while (data.indexOf(";") > 0) {
                int pos = data.indexOf(";");
                String s = data.substring(0, pos).trim();
                data = data.substring(pos + 1);
                ind += 1;
                if (ind == 0) {
                    query = db.prepareStatement(s);
                } else {
                    int sn = s.indexOf(",");
                    int bindNumber = Integer.parseInt(s.substring(0, sn).trim());
                    String rest = s.substring(sn + 1);
                    sn = rest.indexOf(",");
                    int bindTypeValue = Integer.parseInt(rest.substring(0, sn).trim());
                    rest = rest.substring(sn + 1);
                    sn = rest.indexOf(",");
                    String bindValue = rest.substring(0, sn).trim();
                    if (bindTypeValue == 1)
                        query.setLong(bindNumber, Long.parseLong(bindValue));
                    else if (bindTypeValue == 2)
                        query.setDouble(bindNumber, Double.parseDouble(bindValue));
                    else
                        query.setString(bindNumber, ArbGlobal.restoreCurrect(bindValue));
                }
            }
            query.executeUpdate();
        } finally {
            if (query != null) query.close();
        }
    }
}
