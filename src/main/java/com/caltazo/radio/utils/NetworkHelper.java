/*
 * Checks connectivity and sends API requests. Each fetch joins type and params with a comma and
 * encrypts the text with Encryptor. It posts the result as the form field val to BASE_URL, then
 * decrypts the reply and parses it with Gson into a JsonResponsObj or a UserJsonRespons. The two
 * fetch methods differ only in the target class and in how a failed read of the reply is handled.
 * Any failure ends in a null result rather than an exception.
 */
package com.caltazo.radio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.model.UserJsonRespons;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network Helper class
 */
public class NetworkHelper {
    private static final String TAG = LogHelper.makeLogTag(NetworkHelper.class);

    // The system property caltazo.server (e.g. http://127.0.0.1:8080) points the API and the image hosts at another server.
    private static final String BASE_URL = System.getProperty("caltazo.server", "https://api.radio.example") + "/getdata/";

    /**
     * This method checks if network is available
     * @param context Context is needed in order to retrieve the ConnectivityManager
     * @return True if network is available, false otherwise.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Both no active network and a network that is present but not connected count as offline.
        return ((netInfo != null) && netInfo.isConnected());
    }

    /**
     * Posts the encrypted "type,params" request to the API and parses the decrypted response.
     * Read errors on the response are ignored; returns null if the request or parsing fails.
     */
    public static JsonResponsObj fetchJSONFromUrl(String type, String params) {

        JsonResponsObj jsonResponsObj = null;
        String response = "";

        HttpURLConnection connection = null;
        try {

            URL url = new URL(BASE_URL);
            connection = (HttpURLConnection) url.openConnection(); // Open the connection
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            String encryptedParams = Encryptor.encryptAES128(type+","+params);

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("val", encryptedParams);
            // The Uri builder percent-encodes the encrypted value, giving a request body of the
            // form val=<encoded text>.
            String query = builder.build().getEncodedQuery();

            // The debug line shows the request as plain type,params after the URL, not the
            // encrypted body that is actually sent.
            Log.d(TAG, "radio_api: \n"+connection.getURL().toString()+"?"+"val="+type+","+params);

            OutputStream os = connection.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);

            writer.flush();
            writer.close();
            os.close();

            // getResponseCode sends the request and waits for the status line.
            int responseCode = connection.getResponseCode();

            // Lines are joined without separators, so a reply split into ab and cd is read as
            // abcd. For any status other than 200, response stays empty and still goes through
            // decryption and parsing.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    String line;
                    BufferedReader br=new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while ((line=br.readLine()) != null) {
                        response+=line;
                    }
                    br.close();
                } catch (Exception ignored) {
                }
            }

            response = Encryptor.decryptAES128(response);

            Gson gson = new Gson();
            // Gson maps fields by name onto JsonResponsObj and returns null for empty input; a
            // reply that does not parse throws into the catch below, which leaves the result null.
            jsonResponsObj = gson.fromJson(response, JsonResponsObj.class);

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Failed to parse the json for media list", e);
        } finally {
            // Runs on both success and failure to release the connection.
            connection.disconnect();
        }

        return jsonResponsObj;
    }


    /**
     * Posts the encrypted "type,params" request to the API and parses the decrypted user response.
     * Returns null if the request or parsing fails.
     */
    public static UserJsonRespons fetchUserJsonFromURL(String type, String params) {

        UserJsonRespons jsonRespons = null;
        String response = "";

        HttpURLConnection connection = null;
        try {

            URL url = new URL(BASE_URL);
            connection = (HttpURLConnection) url.openConnection(); // Open the connection
            connection.setRequestMethod("POST");
            // Unlike in fetchJSONFromUrl, input is enabled explicitly here; this is already the
            // HttpURLConnection default.
            connection.setDoInput(true);
            connection.setDoOutput(true);

            String encryptedParams = Encryptor.encryptAES128(type+","+params);

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("val", encryptedParams);
            String query = builder.build().getEncodedQuery();

            Log.d(TAG, "user_api: \n"+connection.getURL().toString()+"?"+"val="+type+","+params);

            OutputStream os = connection.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);

            writer.flush();
            writer.close();
            os.close();

            int responseCode = connection.getResponseCode();

            // Here a read error is not caught locally, so it reaches the outer catch and the
            // method returns null instead of a partial reply.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br=new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while ((line=br.readLine()) != null) {
                    response+=line;
                }
                br.close();
            }

            response = Encryptor.decryptAES128(response);

            Gson gson = new Gson();
            jsonRespons = gson.fromJson(response, UserJsonRespons.class);

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Failed to parse the json for media list", e);
        } finally {
            connection.disconnect();
        }

        return jsonRespons;
    }

}
