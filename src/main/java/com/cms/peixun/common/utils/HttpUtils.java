package com.cms.peixun.common.utils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP requests through Apache HttpClient.
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 20000;

    /**
     * Posts the parameters as a UTF-8 form. The answer's body is read in full, so it can be used
     * after the connection is closed.
     */
    public static HttpResponse performPostRequest(String url, Map<String, String> params) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS).build());
        List<NameValuePair> form = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
        }
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            CloseableHttpResponse response = client.execute(post);
            try {
                if (response.getEntity() != null) {
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                }
                return response;
            } finally {
                response.close();
            }
        } finally {
            client.close();
        }
    }
}
