// Stand-in for the servers the app talks to, on one small HTTP server on this machine: the account
// server (POST /vpn), the public-IP echo (GET /ip), the IP-info service (GET /json/<ip>) and the VPN
// gateway (GET /gateway, basic sign-in). Each answers from its file in the data folder, read anew
// on each request: accounts.txt, ipinfo.txt, gateway.txt.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class StandInServers {
    private final HttpServer server;
    private final File dataDir;

    private StandInServers(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServers start(File dataDir) throws IOException {
        return new StandInServers(dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/vpn") && exchange.getRequestMethod().equals("POST")) {
            send(exchange, 200, login(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
        } else if (path.equals("/ip")) {
            // The echo answers with the address the request came from. The server listens only on
            // the loopback address, so that address is this machine's loopback address, not the
            // public address a real echo service reports.
            send(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress());
        } else if (path.startsWith("/json/")) {
            JsonObject info = new JsonObject();
            String as = lookup("ipinfo.txt", path.substring(6));
            if (as == null) {
                info.addProperty("status", "fail");
            } else {
                info.addProperty("as", as);
            }
            send(exchange, 200, info.toString());
        } else if (path.equals("/gateway")) {
            String[] user = basicUser(exchange.getRequestHeaders().getFirst("Authorization"));
            boolean accepted = user != null && user[1].equals(lookup("gateway.txt", user[0]));
            send(exchange, accepted ? 200 : 403, accepted ? "up" : "refused");
        } else {
            send(exchange, 404, "not found");
        }
    }

    /** accounts.txt: user password active days-to-expiry (counted from today; negative is past). */
    private String login(Map<String, String> form) throws IOException {
        JsonObject answer = new JsonObject();
        String[] account = null;
        String line = lookup("accounts.txt", form.get("username"));
        if (line != null) {
            account = line.split(" ");
        }
        boolean auth = account != null && account[0].equals(form.get("password"));
        answer.addProperty("auth", auth);
        answer.addProperty("active", auth && Boolean.parseBoolean(account[1]));
        if (auth) {
            int days = Integer.parseInt(account[2]);
            Calendar expiry = Calendar.getInstance();
            expiry.add(Calendar.DATE, days);
            answer.addProperty("expired", days < 0);
            answer.addProperty("expiry_date", new SimpleDateFormat("dd/MM/yyyy").format(expiry.getTime()));
        } else {
            answer.addProperty("expired", false);
        }
        return answer.toString();
    }

    /** The rest of the first line in the file that starts with the key and a space, or null. */
    private String lookup(String file, String key) throws IOException {
        for (String line : Files.readAllLines(new File(dataDir, file).toPath())) {
            if (key != null && line.startsWith(key + " ")) {
                return line.substring(key.length() + 1).trim();
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String[] basicUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] user = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return user.length == 2 ? user : null;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
