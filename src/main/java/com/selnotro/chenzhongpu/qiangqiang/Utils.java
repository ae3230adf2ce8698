/*
 * Static helpers that check network state and load the program list. fetchAudioList scrapes the
 * rows of the program page's table with Jsoup and builds one MusicItem per row. For each row it
 * asks getAudioURLByID for the audio file location. Both network methods block, so they must run
 * off the Android main thread.
 */
package com.selnotro.chenzhongpu.qiangqiang;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Utils {

    /**
     * Returns true only when there is an active network and it reports itself connected, and false
     * when there is no active network.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetInfo != null && activeNetInfo.isConnected();

    }

    public static ArrayList<MusicContent.MusicItem> fetchAudioList() {

        try {
            String url = "http://diantai.ifeng.com/index.php/public/programnavDetails?pid=61509";
            Document doc = Jsoup.connect(url).get();
            // Each row is expected to hold the title link and its id in cell 0, the duration in
            // cell 1, and the time text in cell 3.
            Elements elements = doc.select("#content").select("tr");
            ArrayList<MusicContent.MusicItem> list = new ArrayList<>();
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                // A missing cell or element throws, and the catch below then turns the whole
                // result into null.
                String title = element.select("td").get(0).select("a").get(0).text();
                String audioID = element.select("td").get(0).select("a").get(0).attr("id");
                String duration = element.select("td").get(1).select("div").get(0).text();
                String[] durations = duration.split(":");
                // hh:mm:ss or mm:ss; for example, "00:45:30" and "45:30" give 2730.
                long duration_l = 0;
                // A non-numeric field makes Long.valueOf throw, which also ends in null.
                for (String field : durations)
                    duration_l = duration_l * 60 + Long.valueOf(field);
                String time = element.select("td").get(3).select("div").get(0).text();
                // Each row costs one more HTTP request, so n rows take n + 1 requests.
                String musicUrl = getAudioURLByID(audioID);
                // A single row without a URL discards the whole list. The refresh treats the null
                // as a failure.
                if (musicUrl == null)
                    return null;
                MusicContent.MusicItem musicItem = new MusicContent.MusicItem(title, time, duration_l, musicUrl, audioID);
                list.add(musicItem);
            }
            return list;
        } catch (Exception e) {
            Log.d("error", "fetchAudioList error");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a GET with the X-Requested-With header and parses only the first response line as a
     * JSON object. It returns its "filepath" value, or null when the key is absent or anything
     * fails.
     */
    private static String getAudioURLByID(String song_id) {

        String s = null;
        String url_s = "http://diantai.ifeng.com/index.php/audio/GetAudioFind?fid=1&" + "rid=" + song_id + "&pid=61509";

        try {
            URL url = new URL(url_s);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            conn.connect();

            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = rd.readLine();
            rd.close();

            JSONObject json = new JSONObject(line);
            if (json.has("filepath"))
                s = json.getString("filepath");

        } catch (Exception ignored) {}
        return s;
    }

    /**
     * Formats a duration in seconds as minutes and seconds, for example 2730 as "45:30".
     */
    public static String formatDuration(long seconds) {
        // Minutes are not capped at 60, so 3725 gives 62 and 5, that is "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

}
