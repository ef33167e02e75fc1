// Stand-in for the trash rules server at https://trash.example/gc/get, which cannot be had: a small
// HTTPS server that reads the request the way TrashCloudManager writes it and answers from its own
// rules file. The app reaches it through the JVM proxy settings (https.proxyHost=127.0.0.1,
// https.proxyPort=<port>): the port takes the proxy's CONNECT and tunnels it to the HTTPS server,
// whose certificate for trash.example is made by keytool at start and is the one a client must
// trust. The XOR key is the app's own setting trash_cloud_token, read from the same resource file.
package master.app.libcleaner.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import master.app.libcleaner.utils.StreamUtils;
import master.app.libcleaner.utils.StringCompress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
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
    /** The password of the key store, which is also the trust store of a client. */
    public static final String STORE_PASSWORD = "trash-rules";

    private final File rulesFile;
    private final String token;
    private final File keyStoreFile;
    private final KeyStore keyStore;

    public TrashRulesServer(File rulesFile) throws IOException {
        this.rulesFile = rulesFile;
        this.token = readToken(new File(TOKEN_FILE));
        this.keyStoreFile = File.createTempFile("trash-example", ".p12");
        keyStoreFile.delete();
        keyStoreFile.deleteOnExit();
        this.keyStore = makeKeyStore(keyStoreFile);
    }

    /** A key pair and a self-signed certificate for trash.example, made by the JDK's keytool. */
    private static KeyStore makeKeyStore(File file) throws IOException {
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "trash.example", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=trash.example", "-ext", "SAN=dns:trash.example",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        try {
            byte[] output = StreamUtils.readAllBytes(keytool.getInputStream());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(file);
            try {
                store.load(in, STORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            return store;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The key store file: a client's trust store (javax.net.ssl.trustStore). */
    public File getKeyStoreFile() {
        return keyStoreFile;
    }

    /** What a client that trusts this server's certificate connects with. */
    public SSLContext clientContext() throws GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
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

    /**
     * Starts the proxy port on 127.0.0.1 (port 0 takes a free port) and the HTTPS server behind it.
     * Returns the proxy port.
     */
    public int start(int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext("/gc/get", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        final int httpsPort = server.getAddress().getPort();
        final ServerSocket proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        tunnel(proxy.accept(), httpsPort);
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "TrashRulesServer proxy");
        accept.setDaemon(true);
        accept.start();
        return proxy.getLocalPort();
    }

    /** Reads the proxy's CONNECT request up to its blank line, then relays both ways to the HTTPS port. */
    private static void tunnel(final Socket client, final int httpsPort) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = client.getInputStream();
                    StringBuilder head = new StringBuilder();
                    while (head.indexOf("\r\n\r\n") < 0) {
                        int b = in.read();
                        if (b < 0) {
                            client.close();
                            return;
                        }
                        head.append((char) b);
                    }
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsPort);
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    relay(server.getInputStream(), client.getOutputStream(), server, client);
                    relay(in, server.getOutputStream(), client, server);
                } catch (IOException e) {
                    try {
                        client.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }).start();
    }

    /** Copies from one socket to the other on its own thread until either ends, then closes both. */
    private static void relay(final InputStream from, final OutputStream to, final Socket a, final Socket b) {
        Thread copy = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    from.transferTo(to);
                } catch (IOException ignored) {
                } finally {
                    try {
                        a.close();
                        b.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        copy.setDaemon(true);
        copy.start();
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
        TrashRulesServer server = new TrashRulesServer(rules);
        server.start(port);
        System.out.println("TrashRulesServer on 127.0.0.1:" + port + " with " + rules
                + "; start the app with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port
                + " -Djavax.net.ssl.trustStore=" + server.getKeyStoreFile()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
    }
}
