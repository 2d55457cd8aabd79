/*
 * Stand-in for the game's order server (not available here): a plain HTTP server on 127.0.0.1,
 * at the port and path of pay.wx.orderurl, that makes a WeChat prepay order for each request.
 */
package com.talveto.stub.order;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderServer {
    /**
     * The merchant id and signing key are fixed values. WeChat Pay issues each merchant its own id
     * and API key.
     */
    private static final String PARTNER_ID = "1000000001";
    private static final String SIGN_KEY = "order-server-stand-in-key";

    private final HttpServer server;

    private OrderServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts serving orders on 127.0.0.1 at the port and path of orderUrl.
     */
    public static OrderServer start(String orderUrl) throws IOException {
        URL url = new URL(orderUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = order(exchange.getRequestURI().getRawQuery()).toString()
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return new OrderServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A positive price and a product name give a signed prepay order; anything else gives an
     * error object without prepayid.
     */
    static JSONObject order(String query) {
        Map<String, String> params = parseQuery(query);
        double price;
        try {
            price = Double.parseDouble(params.get("price"));
        } catch (NumberFormatException | NullPointerException e) {
            price = 0;
        }
        String productName = params.get("productName");
        JSONObject json = new JSONObject();
        try {
            if (!(price > 0) || productName == null || productName.isEmpty()) {
                json.put("retcode", -1);
                json.put("retmsg", "a positive price and a product name are needed");
                return json;
            }
            Map<String, String> fields = new TreeMap<>();
            fields.put("appid", params.get("appid"));
            fields.put("partnerid", PARTNER_ID);
            // The prepay id is a random value made locally and never registered with WeChat Pay.
            // Real prepay ids are issued by WeChat Pay's unified order API.
            fields.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
            fields.put("package", "Sign=WXPay");
            fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            fields.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                json.put(field.getKey(), field.getValue());
                signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
            json.put("sign", md5(signed.append("key=").append(SIGN_KEY).toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
