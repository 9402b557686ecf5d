package com.valviren.m_pathshala.ui.fragment;

import com.valviren.m_pathshala.Utilities;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with a GET and parses the reply as a JSON object.
 */
public class JSONParser {

    public JSONParser() {
    }

    // Returns null on any failure, so that callers fall back to their cache.
    public JSONObject getJSONFromUrl(String url) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return new JSONObject(Utilities.readStream(urlConnection.getInputStream()));
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
