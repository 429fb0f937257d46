/*
 * Calls the push jobs of Quartz directly against the database and an in-process HTTP server that
 * plays the reporting platform. It then checks what that server decrypted and which SYN_DATA rows
 * the jobs wrote. The server and an RSA key pair are created while the Spring context is being
 * built, and the context gets the server's URL and the public key as the url and key properties.
 * The handlers record secrets, tokens and reports in static lists, and two static flags steer how
 * the server answers.
 */
package com.telbelio.shsyn.sh.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telbelio.shsyn.sh.entity.WarnB;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The jobs of Quartz against MariaDB (database shsyn_test) and a small platform of the test's own,
 * which issues the token "t1", decrypts every report with its private key and answers replyCode.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/shsyn_test?createDatabaseIfNotExist=true")
class QuartzTest {
    /**
     * Generated once per test class: the public half goes to the application and the private half
     * is used by decrypt.
     */
    static KeyPair keyPair;
    static HttpServer platform;
    /**
     * One entry per ReportData call, in arrival order: the decrypted payload with the outer
     * dataType copied in.
     */
    static final List<JSONObject> reports = new ArrayList<>();
    static final List<String> tokens = new ArrayList<>();
    static final List<String> secrets = new ArrayList<>();
    /**
     * When true, GetToken still answers HTTP 200, but with a body that holds code 401 and no token
     * field.
     */
    static boolean refuseToken;
    /**
     * Goes into the code field of the ReportData reply body, while the HTTP status stays 200.
     */
    static int replyCode;

    @Autowired
    Quartz quartz;

    @Autowired
    JdbcTemplate jdbc;

    /** Keeps the cron from firing the jobs while the tests call them. */
    @TestConfiguration
    static class NoCron {
        @Bean
        TaskScheduler taskScheduler() {
            // Only the Trigger overload is replaced. It returns null without running the task, so
            // cron-driven jobs never fire on their own.
            return new ThreadPoolTaskScheduler() {
                @Override
                public ScheduledFuture<?> schedule(Runnable task, Trigger trigger) {
                    return null;
                }
            };
        }
    }

    /**
     * Runs before the context starts, so the keys and a listening server exist when these
     * properties are resolved. Port 0 lets the system pick a free port.
     */
    @DynamicPropertySource
    static void platform(DynamicPropertyRegistry registry) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        platform = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        platform.createContext("/GetToken", exchange -> {
            JSONObject body = JSON.parseObject(exchange.getRequestBody().readAllBytes(), JSONObject.class);
            // The decrypted secret is recorded whatever the answer, so a test can count the token
            // requests.
            secrets.add(decrypt(body.getString("encryptedUserSecret")));
            reply(exchange, refuseToken ? "{\"code\":401}" : "{\"token\":\"t1\"}");
        });
        platform.createContext("/ReportData", exchange -> {
            tokens.add(exchange.getRequestHeaders().getFirst("token"));
            JSONObject body = JSON.parseObject(exchange.getRequestBody().readAllBytes(), JSONObject.class);
            // dataContent holds the encrypted JSON, while dataType travels in clear in the outer
            // body and is merged in so tests can assert it.
            JSONObject report = JSON.parseObject(decrypt(body.getString("dataContent")));
            report.put("dataType", body.getString("dataType"));
            reports.add(report);
            reply(exchange, "{\"code\":" + replyCode + ",\"id\":\"r1\"}");
        });
        platform.start();
        registry.add("key", () -> Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        // The base URL ends in a slash, with the two contexts above beneath it.
        registry.add("url", () -> "http://127.0.0.1:" + platform.getAddress().getPort() + "/");
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count rather than the character count, so multi-byte text
        // is sent in full.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static String decrypt(String base64) {
        try {
            byte[] data = Base64.getDecoder().decode(base64);
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 1024-bit key works in 128-byte blocks, so each block is decrypted on its own and
            // the results are joined. For example, 384 cipher bytes give blocks at offsets 0, 128
            // and 256.
            for (int offset = 0; offset < data.length; offset += 128) {
                out.write(cipher.doFinal(data, offset, Math.min(128, data.length - offset)));
            }
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeEach
    void clear() {
        for (String table : new String[] {"WARN_B", "ST_PPTN_R", "ST_STBPRP_B", "SYN_DATA"}) {
            jdbc.update("DELETE FROM " + table);
        }
        reports.clear();
        tokens.clear();
        secrets.clear();
        refuseToken = false;
        replyCode = 200;
    }

    /**
     * adcd, addvcd and accp are fixed, and the warning test reads addvcd and accp back as addvcd
     * and wdata.
     */
    void warning(String warnid, String warnstm, String grade) {
        jdbc.update("INSERT INTO WARN_B (warnid, adcd, addvcd, warnstm, warngradeid, accp) VALUES (?, '330106001001', '330106', ?, ?, '35.5')",
                warnid, warnstm, grade);
    }

    List<String> syncMarks(String type) {
        // Dates come back as text to the second, oldest first, so they can be compared with string
        // literals.
        return jdbc.queryForList("SELECT DATE_FORMAT(synDataDate, '%Y-%m-%d %H:%i:%s') FROM SYN_DATA WHERE type = ? ORDER BY synDataDate",
                String.class, type);
    }

    @Test
    void startRegistersTheThreeSchedules(@Autowired ScheduledTaskHolder holder) {
        assertEquals(3, holder.getScheduledTasks().size());
    }

    @Test
    void warningPushSendsNewerWarningsAndRecordsTheNewestTime() {
        warning("w1", "2026-06-01 10:00:00", "4");
        warning("w2", "2026-06-01 10:20:00", "5");
        // The first push sends both rows, newest first, and records the newest warning time as the
        // mark.
        quartz.synWarnData();

        assertEquals(List.of("shsyn123"), secrets);
        assertEquals(List.of("t1"), tokens);
        JSONObject report = reports.get(0);
        assertEquals("3", report.getString("dataType"));
        assertEquals("330106", report.getString("addvcd"));
        JSONArray warndata = report.getJSONArray("warndata");
        assertEquals(2, warndata.size());
        assertEquals("2026-06-01 10:20:00", warndata.getJSONObject(0).getString("tm"));
        // The stored grade 5 is expected as 3 and grade 4 as 2.
        assertEquals("3", warndata.getJSONObject(0).getString("warngrade"));
        assertEquals("2", warndata.getJSONObject(1).getString("warngrade"));
        assertEquals("35.5", warndata.getJSONObject(1).getString("wdata"));
        assertEquals(List.of("2026-06-01 10:20:00"), syncMarks("3"));

        // Only w3 is later than the 10:20 mark, so the second push carries one row and adds a
        // second mark.
        warning("w3", "2026-06-01 10:30:00", "4");
        quartz.synWarnData();
        JSONArray second = reports.get(1).getJSONArray("warndata");
        assertEquals(1, second.size());
        assertEquals("2026-06-01 10:30:00", second.getJSONObject(0).getString("tm"));
        assertEquals(List.of("2026-06-01 10:20:00", "2026-06-01 10:30:00"), syncMarks("3"));
    }

    @Test
    void rainfallPushSendsOnlyTheRowsOfItsWindow() {
        long now = System.currentTimeMillis();
        // Rows are placed 10 minutes ago, 2 hours ago and 10 minutes ahead. Only the first is
        // expected to be sent.
        for (long minutes : new long[] {-10, -120, 10}) {
            jdbc.update("INSERT INTO ST_PPTN_R (stcd, tm) VALUES (?, ?)", "m" + minutes, new Timestamp(now + minutes * 60000));
        }
        quartz.synPptn();

        assertEquals(1, reports.size());
        assertEquals("2", reports.get(0).getString("dataType"));
        JSONArray raindata = reports.get(0).getJSONArray("raindata");
        assertEquals(1, raindata.size());
        assertEquals("m-10", raindata.getJSONObject(0).getString("stcd"));
        assertEquals(1, syncMarks("2").size());
    }

    @Test
    void stationPushSendsEachStationOnceUntilSynced() {
        jdbc.update("INSERT INTO ST_STBPRP_B (stcd, stnm, lgtd) VALUES ('60100100', '东坞', 120.123456), ('60100200', '西村', 120.2)");
        quartz.synStbprp();

        assertEquals(2, reports.size());
        assertEquals("1", reports.get(0).getString("dataType"));
        assertEquals("东坞", reports.get(0).getJSONObject("stdata").getString("stnm"));
        assertEquals("60100200", reports.get(1).getJSONObject("stdata").getString("stcd"));
        assertEquals(2, syncMarks("1").size());

        // Both stations now have sync rows, so a second run posts nothing more.
        quartz.synStbprp();
        assertEquals(2, reports.size());
    }

    @Test
    void refusedReportsWriteNoSyncRowAndStationsGoOn() {
        replyCode = 500;
        jdbc.update("INSERT INTO ST_STBPRP_B (stcd) VALUES ('60100100'), ('60100200')");
        // With code 500, each station is still posted but none is marked as synced, so one failure
        // does not stop the loop.
        quartz.synStbprp();

        assertEquals(2, reports.size());
        assertEquals(0, syncMarks("1").size());
    }

    @Test
    void refusedTokenStillPostsWithAnEmptyToken() {
        refuseToken = true;
        warning("w1", "2026-06-01 10:00:00", "4");
        // GetToken answers without a token, yet the report is still sent with the header present
        // and empty.
        quartz.synWarnData();

        assertEquals(List.of(""), tokens);
        assertEquals(1, reports.size());
    }

    @Test
    void encryptSplitsLongPayloadsIntoBlocks() throws Exception {
        // The UTF-8 payload is 253 bytes (80 three-byte characters plus 13 ASCII ones), more than
        // one 128-byte RSA block holds. The round trip therefore needs block splitting on both
        // sides.
        String json = "{\"remark\":\"" + "准备转移".repeat(20) + "\"}";
        String key = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        assertEquals(json, decrypt(quartz.encrypt(json.getBytes(StandardCharsets.UTF_8), key)));
    }

    @Test
    void jacksonWritesTheStringsOfWarnB(@Autowired ObjectMapper objectMapper) throws Exception {
        WarnB warnB = new WarnB();
        warnB.setWarnid("w1");
        warnB.setWarnDesc("准备转移");
        // The round trip through the application's ObjectMapper checks that warnid and warnDesc
        // keep their names and that the Chinese text survives.
        JsonNode json = objectMapper.readTree(objectMapper.writeValueAsString(warnB));
        assertEquals("w1", json.get("warnid").asText());
        assertEquals("准备转移", json.get("warnDesc").asText());
    }
}
