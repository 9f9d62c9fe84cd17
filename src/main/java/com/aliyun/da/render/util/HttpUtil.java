/*
 * Posts a request object as JSON over HttpURLConnection and wraps the status, headers and body of
 * a 200 reply in an HttpResponse. Because every other outcome yields null, a caller cannot tell a
 * non-200 status from a network failure.
 */
package com.aliyun.da.render.util;

import com.aliyun.da.render.rest.BaseRequest;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * Sends the request as UTF-8 JSON, with a 5 s connect timeout and a 3 s read timeout. Only
     * status 200 returns the response with its headers and body. Any other status, including other
     * 2xx codes, and any I/O failure return null.
     */
    public static HttpResponse postRequest(String urlString, BaseRequest request) {
        // A new Gson is built on each call, so the method keeps no shared state between calls.
        final Gson gson = new Gson();
        OutputStream stream = null;
        BufferedReader reader = null;
        HttpResponse response = null;
        try {
            // Taken before serialization, so the logged cost covers building the JSON as well as
            // the network round trip.
            long startTimeMsec = System.currentTimeMillis();
            final String requestJson = gson.toJson(request);


            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            // Asks the server not to keep the connection alive, so each call opens a fresh
            // connection.
            con.addRequestProperty("Connection", "close");
            con.addRequestProperty("Content-Type", "application/json");
            con.setConnectTimeout(5000);
            con.setReadTimeout(3000);
            con.setDoInput(true);
            con.setDoOutput(true);
            String responseStr = "";

            int responseCode;
            // getOutputStream already opens the connection, so the later connect() has no further
            // effect. The body must be written before getResponseCode sends it and reads the
            // reply.
            stream = con.getOutputStream();
            stream.write(requestJson.getBytes("utf-8"));
            con.connect();
            response = new HttpResponse();
            responseCode = con.getResponseCode();
            response.setResponseCode(responseCode);

            if (responseCode == 200) {
                long costTime = System.currentTimeMillis() - startTimeMsec;
                LogUtil.i("HttpUtil", "post:" + urlString + "....OK,cost:" + costTime);
                response.setHeaders(con.getHeaderFields());

                // An InputStreamReader with no charset decodes with the platform default, while
                // the request is encoded explicitly as UTF-8.
                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                final StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so a body of "{\n\"a\":1\n}" is stored as
                // "{\"a\":1}".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                responseStr = sb.toString();
                con.disconnect();
                response.setBody(responseStr);
                return response;
            } else {
                LogUtil.w("HttpUtil", urlString + " return :" + response.getResponseCode());
                con.disconnect();
                return null;
            }
        } catch (IOException e) {
            LogUtil.d("HttpUtil", e.getMessage(), e);
            response = null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {

            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {

            }
        }
        // an I/O failure, even after the status was read, yields null
        return response;
    }
}
