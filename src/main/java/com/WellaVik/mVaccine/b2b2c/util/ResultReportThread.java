/*
 * Sends the given vList to a URL as one form-encoded POST on its own thread: the app's package
 * name as device, then one package field per entry. The response code is only logged and any
 * failure is printed, so the caller gets no result back.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import com.secureland.smartmedic.VLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

// posts the detected packages to the report target as a form
public final class ResultReportThread extends Thread {
    private final Context context;
    private final String target;
    private final ArrayList list;

    public ResultReportThread(Context context, String target, ArrayList list) {
        this.context = context;
        this.target = target;
        this.list = list;
    }

    @Override
    public void run() {
        try {
            // Each value is URL-encoded in UTF-8; entries a.b and c.d give
            // device=<app>&package=a.b&package=c.d.
            StringBuilder body = new StringBuilder("device=" + URLEncoder.encode(context.getPackageName(), "utf-8"));
            for (Object item : list)
                body.append("&package=").append(URLEncoder.encode(String.valueOf(((Map) item).get(DBManager.COLUMN_PACKAGE)), "utf-8"));

            // The target must be a full URL; a malformed one throws and lands in the catch.
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Closing the stream completes the request body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("utf-8"));
            }
            // getResponseCode waits for the server's answer.
            VLog.d(KeyTable.decode(""), "report " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
