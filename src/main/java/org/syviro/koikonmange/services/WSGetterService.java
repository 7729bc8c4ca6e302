package org.syviro.koikonmange.services;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Calls a web service and hands back its answer as text.
 */
public class WSGetterService {
    /**
     * Makes an HTTP GET of the address and returns the body, or an empty string if the request
     * fails, which the caller's JSON parsing then rejects.
     */
    public static String getStringFromWS(String address) {
        try (InputStream in = new URL(address).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("WSGetterService", address, e);
            return "";
        }
    }
}
