/*
 * 省级上报平台的替身（stand-in for the provincial reporting platform）, for trying shsyn on this machine.
 * It is not the real platform: it decrypts what the service sends with the private half of the
 * key pair whose public half is the setting key of application.yml, checks it and keeps it.
 *
 *   POST {base}GetToken    {"userId", "encryptedUserSecret"} -> {"token"} when user and password match
 *   POST {base}ReportData  header token, {"dataType", "dataContent"} -> {"code": 200, "id"}; 401 for an
 *                          unknown token, 400 for a payload without addvcd, time and the part of its type
 * Every accepted report is printed and appended as "dataType<TAB>json" to the report file.
 *
 * Start: java -cp <fastjson jar> stubs/ReportPlatform.java [port] [userId] [password] [report file]
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class ReportPlatform {
    /** PKCS#8 private key (1024-bit RSA), the pair of the setting key in application.yml. */
    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBALNJBTmnCe6gsYMKPxBVVT00TBDhZPcOuW/tAEn28+yfrldeGWUlWw8KawmNG+000XPKJabDSjoOSaR6vTubvXdpdZzuZXEaTzypv/kPCGMnv8XGTHkAZmQ4dI9AajVH+0zjd55O6FE6TNn3LbOrLZTAZUz1LUxLrp5DnAQ7E+idAgMBAAECgYBZBHyPr5yC207IHaJKXdRA22KZTxBuiuUP6cEm+HMMngxWXOaHDhE0Wpvi1ilzkbIdp9UiA/0q7kUqYbbrjdx4RSUkpBJc+T4kaW9x58ZkSxEP3EBxtVoBl4c0bPR7FVR6arf1nONXK9BUnvyxbH4uf4+f1RbkB4vpexTDWlVikQJBANkQktZ3aImpXiT2wGJPeYDNXHe0xQpCUBWX38uLJ6pmF608iYxRymZrAxlRmHoMP4rVb6bbIaEw1fL2fLqnU78CQQDTcaT5YZxYq+4BNyXMqTWLNkxgbt9PxEuiprdquy2i/7t2+aeOX5zk4RyznjwpfIGhM1m6hXPH2jLgeTu7Q+qjAkEApJnlz45TDnkJtBwNfT9pEtwnr3q8JHBuzEET6wTF+nhaofqTD34CbrHdcrimWH6rPLtnZG8tTE99HjX+FYjHfwJBAKoRyXkQqvmjaG8v1UZ1f2y2wt35r8JwB8oOwI6neUCW40kB62SXwRFTg4txpcBUtctcCzr8ZjEEb1GgEYxBR3MCQQCVts6xKUI0AMVI83EpGG37r/dmtJ/LR+zMFPri7LEfM3AMTC+S8gVF+xcSYaWySsxCXKgATuHP6klv5bInR0M8";

    private static final Map<String, String> PARTS = Map.of("1", "stdata", "2", "raindata", "3", "warndata");
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private static String userId;
    private static String password;
    private static String reportFile;
    private static PrivateKey privateKey;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        userId = args.length > 1 ? args[1] : "shsyn";
        password = args.length > 2 ? args[2] : "shsyn123";
        reportFile = args.length > 3 ? args[3] : "stubs/reports.txt";
        privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/GetToken", ReportPlatform::getToken);
        server.createContext("/ReportData", ReportPlatform::reportData);
        server.start();
        System.out.println("reporting platform stand-in on http://127.0.0.1:" + port + "/, reports go to " + reportFile);
    }

    private static void getToken(HttpExchange exchange) {
        respond(exchange, () -> {
            JSONObject body = JSON.parseObject(readBody(exchange));
            String secret = new String(decrypt(body.getString("encryptedUserSecret")), StandardCharsets.UTF_8);
            if (!userId.equals(body.getString("userId")) || !password.equals(secret)) {
                return reply(401, "message", "user or password wrong");
            }
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            return reply(200, "token", token);
        });
    }

    private static void reportData(HttpExchange exchange) {
        respond(exchange, () -> {
            if (!TOKENS.contains(String.valueOf(exchange.getRequestHeaders().getFirst("token")))) {
                return reply(401, "message", "invalid token");
            }
            JSONObject body = JSON.parseObject(readBody(exchange));
            String dataType = body.getString("dataType");
            String json = new String(decrypt(body.getString("dataContent")), StandardCharsets.UTF_8);
            JSONObject content = JSON.parseObject(json);
            if (!PARTS.containsKey(dataType) || !content.containsKey("addvcd") || !content.containsKey("time")
                    || !content.containsKey(PARTS.get(dataType))) {
                return reply(400, "message", "bad payload");
            }
            String line = dataType + "\t" + json;
            System.out.println(line);
            Files.write(Paths.get(reportFile), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return reply(200, "id", UUID.randomUUID().toString());
        });
    }

    /** Base64 text of RSA blocks, each of the key's size (128 bytes), decrypted and joined. */
    private static byte[] decrypt(String base64) throws Exception {
        byte[] data = Base64.getDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += 128) {
            out.write(cipher.doFinal(data, offset, Math.min(128, data.length - offset)));
        }
        return out.toByteArray();
    }

    private static String readBody(HttpExchange exchange) throws Exception {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JSONObject reply(int code, String name, String value) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put(name, value);
        return reply;
    }

    private interface Handler {
        JSONObject handle() throws Exception;
    }

    /** Runs a handler and sends its JSON reply; anything it can't read is a 400. */
    private static void respond(HttpExchange exchange, Handler handler) {
        JSONObject reply;
        try {
            reply = handler.handle();
        } catch (Exception e) {
            reply = reply(400, "message", String.valueOf(e));
        }
        try {
            byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(reply.getIntValue("code"), bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }
}
