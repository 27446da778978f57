/*
 * Fetches the location search results as XML, cuts them into places with plain string searches,
 * and lists one row per place; picking a row returns that place. The places list and the adapter's
 * names are filled in the same loop, so a row's position is also its index in places. The shared
 * result Intent starts as canceled, and finishWith overwrites it with RESULT_OK and five extras
 * for both the recent-search shortcut and a row click.
 */
package com.quamemex.siphorsepowerdynofree.weatherxml;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quamemex.siphorsepowerdynofree.main.NewSettingsActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the places that the location search finds for "xmlcitysearch" and returns the picked
 * one's latitude, longitude, area, country and region. With the recent-search marker it returns
 * the "new*" values it was given. It always hands back a result Intent.
 */
public class XmlList extends ListActivity {

    static final String RECENT = "sipdyno_none";
    /**
     * Each entry holds latitude, longitude, area, country and region in that order, the order
     * finishWith reads by index.
     */
    private final List<String[]> places = new ArrayList<String[]>();
    private final Intent result = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String search = intent.getStringExtra("xmlcitysearch");
        // Set before any exit, so leaving with back still returns the Intent as canceled.
        setResult(RESULT_CANCELED, result);
        if (RECENT.equals(search)) {
            finishWith(new String[] {intent.getStringExtra("newlatitude"), intent.getStringExtra("newlongitude"),
                    intent.getStringExtra("newarea"), intent.getStringExtra("newcountry"), intent.getStringExtra("newregion")});
            return;
        }
        // Lets the blocking fetch below run on the main thread, so onCreate does not return until
        // the download ends or a timeout hits.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        String xml = fetch(NewSettingsActivity.weatherServer + "/feed/search.ashx?key=YOUR_API_KEY&format=xml&query=" + search);
        List<String> names = new ArrayList<String>();
        // The piece before the first <result> and any cut-off piece lack </result> and are
        // skipped; an empty reply splits into one empty piece, which gives no rows.
        for (String block : xml.split("<result>")) {
            if (!block.contains("</result>")) {
                continue;
            }
            String[] place = {tag(block, "latitude"), tag(block, "longitude"), tag(block, "areaName"), tag(block, "country"),
                    tag(block, "region")};
            // An empty region becomes "-" so the label reads "Area, -, Country" instead of "Area,
            // , Country".
            if (place[4].length() == 0) {
                place[4] = "-";
            }
            places.add(place);
            names.add(place[2] + ", " + place[4] + ", " + place[3]);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        finishWith(places.get(position));
    }

    private void finishWith(String[] place) {
        result.putExtra("latitude", place[0]);
        result.putExtra("longitude", place[1]);
        result.putExtra("area", place[2]);
        result.putExtra("country", place[3]);
        result.putExtra("region", place[4]);
        setResult(RESULT_OK, result);
        finish();
    }

    private static String tag(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">");
        // For name "region" the open tag "<region>" is 8 characters, name.length() + 2, so the
        // text starts right after it; a missing open tag, or a close tag found before it, gives
        // "".
        return start < 0 || end < start ? "" : xml.substring(start + name.length() + 2, end).trim();
    }

    private static String fetch(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
