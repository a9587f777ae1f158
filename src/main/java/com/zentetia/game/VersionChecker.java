package com.zentetia.game;

import android.os.AsyncTask;
import android.util.Log;

import com.zentetia.util.PropertiesUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the latest published version as plain text from version_check_url in config.properties.
 * The result is null when it can't be had.
 */
public class VersionChecker extends AsyncTask<String, String, String> {
    private static final String TAG = "FlowersTag VersionChecker";

    @Override
    protected String doInBackground(String... params) {
        String url = PropertiesUtils.getString("version_check_url");
        if (url == null) {
            return null;
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String version = response.isSuccessful() ? response.body().string().trim() : "";
            return version.isEmpty() ? null : version;
        } catch (Exception e) {
            Log.d(TAG, "version check failed: " + e);
            return null;
        }
    }
}
