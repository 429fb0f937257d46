/*
 * Sends one JSON body by HTTP POST with the token in a "token" header and returns the response
 * body as UTF-8 text whatever the status code. A new default client is opened for each call and
 * closed afterwards.
 */
package com.telbelio.shsyn.sh.utils;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {

    /**
     * POST 提交 JSON，token 放在请求头 token 中，返回响应体
     */
    public static String doPost(String url, String json, String token) throws IOException {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("token", token);
        httpPost.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        // The body is read before the response and client close in reverse order, and an I/O
        // failure reaches the caller as IOException.
        try (CloseableHttpClient httpClient = HttpClients.createDefault();
             CloseableHttpResponse response = httpClient.execute(httpPost)) {
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        }
    }
}
