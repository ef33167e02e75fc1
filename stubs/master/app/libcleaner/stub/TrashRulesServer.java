// Stand-in for the trash rules server at http://trash.example/gc/get, which cannot be had: a small
// HTTP server that reads the request the way TrashCloudManager writes it and answers from its own
// rules file. The app reaches it through the JVM proxy settings (http.proxyHost=127.0.0.1,
// http.proxyPort=<port>); the XOR key is the app's own setting trash_cloud_token, read from the
// same resource file.
package master.app.libcleaner.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import master.app.libcleaner.utils.StreamUtils;
import master.app.libcleaner.utils.StringCompress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The rules file is a JSON array of packages: {"pkg", "app_name", "path_info": [rule, ...]}, each
 * rule as handleTrashData reads it ("path", "desc", "inst_sugg", "inst_desc", "unin_sugg",
 * "unin_desc", "lid") plus its own "utime". The request body, XOR-decoded with the token, is
 * "package_lastdate" entries joined by ","; the answer holds only the packages asked for, each with
 * only its rules whose utime is newer than the date sent, and "utime" = the newest of them. The
 * rules file is read on every request, so edits apply at once; an unreadable file gives HTTP 500.
 */
public class TrashRulesServer {
    public static final String TOKEN_FILE = "src/main/res/values/strings.xml";
    public static final String RULES_FILE = "stubs/master/app/libcleaner/stub/trash-rules.json";

    private final File rulesFile;
    private final String token;

    public TrashRulesServer(File rulesFile) throws IOException {
        this.rulesFile = rulesFile;
        this.token = readToken(new File(TOKEN_FILE));
    }

    /** The app's XOR key: string trash_cloud_token of the app's resource file. */
    static String readToken(File resFile) throws IOException {
        try {
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(resFile)
                    .getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                Element e = (Element) strings.item(i);
                if ("trash_cloud_token".equals(e.getAttribute("name"))) {
                    return e.getTextContent();
                }
            }
        } catch (Exception e) {
            throw new IOException("cannot read " + resFile, e);
        }
        throw new IOException("no trash_cloud_token in " + resFile);
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gc/get", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        String request = StringCompress.enCodeString(new String(StreamUtils.readAllBytes(exchange.getRequestBody()),
                StandardCharsets.UTF_8), token);
        System.out.println("TrashRulesServer request: " + exchange.getRequestURI() + " body: " + request);
        try {
            JSONArray rules = new JSONArray(new String(Files.readAllBytes(rulesFile.toPath()),
                    StandardCharsets.UTF_8));
            JSONObject header = new JSONObject().put("status", 200);
            reply = new JSONObject().put("responseHeader", header)
                    .put("response", StringCompress.enCodeString(select(rules, request).toString(), token)).toString();
            status = 200;
        } catch (IOException | JSONException e) {
            status = 500;
            reply = "rules file unreadable: " + e;
        } catch (RuntimeException e) {
            status = 400;
            reply = "bad request: " + e;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The rules of the packages asked for that are newer than the date sent with each. */
    private static JSONArray select(JSONArray rules, String request) throws JSONException {
        Map<String, Long> asked = new HashMap<String, Long>();
        for (String entry : request.split(",")) {
            int sep = entry.lastIndexOf('_');
            asked.put(entry.substring(0, sep), Long.parseLong(entry.substring(sep + 1)));
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < rules.length(); i++) {
            JSONObject pkg = rules.getJSONObject(i);
            Long lastDate = asked.get(pkg.getString("pkg"));
            if (lastDate == null) {
                continue;
            }
            JSONArray newer = new JSONArray();
            long utime = 0;
            JSONArray pathInfo = pkg.getJSONArray("path_info");
            for (int j = 0; j < pathInfo.length(); j++) {
                JSONObject rule = pathInfo.getJSONObject(j);
                if (rule.getLong("utime") > lastDate) {
                    newer.put(rule);
                    utime = Math.max(utime, rule.getLong("utime"));
                }
            }
            if (newer.length() > 0) {
                result.put(new JSONObject().put("pkg", pkg.getString("pkg"))
                        .put("app_name", pkg.optString("app_name")).put("utime", utime)
                        .put("path_info", newer));
            }
        }
        return result;
    }

    /** Arguments: [port, default 8089] [rules file, default the shipped one]. Run from the project root. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File rules = new File(args.length > 1 ? args[1] : RULES_FILE);
        new TrashRulesServer(rules).start(port);
        System.out.println("TrashRulesServer on 127.0.0.1:" + port + " with " + rules
                + "; start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }
}
