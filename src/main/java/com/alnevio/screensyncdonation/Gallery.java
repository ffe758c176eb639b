/*
 * Lists screenshots either from the folder named by the "spath" setting, newest first, or from the
 * server for the email stored at login, and fills the grid with the matching adapter. The lists
 * sit in static fields, imageList for the device and link and mask for the server. A tap starts
 * ImagePreview with only the position extra, after setting the ImagePreview flag for the source on
 * screen. The static changesSD and changesServer flags make onResume reload the list being shown.
 */
package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The screenshots: a grid of the images in the screenshot folder, newest first, or of the
 * images this account uploaded to the server. A tap opens one in ImagePreview.
 */
public class Gallery extends AppCompatActivity {
    /**
     * Cleared in onDestroy so a destroyed Gallery is not kept reachable through this field.
     */
    static Activity mA;
    /**
     * Set true elsewhere to ask for a reload; onResume reloads only the list now shown and then
     * clears both flags, so a change to the hidden list is dropped.
     */
    static boolean changesSD, changesServer;
    /**
     * One file URI per grid cell, in the newest-first order that loadDevice builds.
     */
    static Uri[] imageList = new Uri[0];
    /** The server list: each uploaded image's URL, and the share link of the same image. */
    static String[] link = new String[0], mask = new String[0];
    static int realx;

    GridView grid;
    /**
     * True only after a server list has loaded; it decides which ImagePreview flag a tap sets and
     * which list onResume reloads.
     */
    boolean server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mA = this;
        realx = getResources().getDisplayMetrics().widthPixels;
        grid = findViewById(R.id.gridview);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (server) {
                    ImagePreview.server = true;
                } else {
                    ImagePreview.gallery = true;
                }
                Intent intent = new Intent(Gallery.this, ImagePreview.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        findViewById(R.id.device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDevice();
            }
        });
        findViewById(R.id.uploads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadServer();
            }
        });
        loadDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (changesSD && !server) {
            loadDevice();
        } else if (changesServer && server) {
            loadServer();
        }
        changesSD = false;
        changesServer = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mA = null;
    }

    /** The images of the screenshot folder, newest first. */
    void loadDevice() {
        // Reset before loading so taps on the device grid set ImagePreview.gallery, not server.
        server = false;
        File[] files = newestFirst(folder(this, "spath", "Screenshots"), new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Case-insensitive, and at least one character must come before the dot: "A.PNG"
                // and "b.jpeg" pass, but "notes.txt" and a bare ".png" do not.
                return file.getName().matches("(?i).+\\.(jpe?g|png|webp)");
            }
        });
        imageList = new Uri[files.length];
        for (int i = 0; i < files.length; i++) {
            imageList[i] = Uri.fromFile(files[i]);
        }
        grid.setAdapter(new ImageAdapter(this));
    }

    /** A folder setting of MyPrefs ("spath", "vspath"), or its default, ScreenSync/name/. */
    static String folder(Context context, String key, String name) {
        String folder = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString(key, "");
        // An unset or empty setting falls back to the default under external storage; any other
        // stored value is returned exactly as saved.
        return folder.equals("") ? Environment.getExternalStorageDirectory() + "/ScreenSync/" + name + "/" : folder;
    }

    /** The files of the folder that the filter takes, newest first. */
    static File[] newestFirst(String folder, FileFilter filter) {
        File[] files = new File(folder).listFiles(filter);
        // listFiles returns null for a missing or unreadable folder; the empty array then gives an
        // empty grid.
        files = files == null ? new File[0] : files;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Arguments are swapped so larger timestamps come first: files modified at 200 and
                // 100 sort as 200, then 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    /** A server list of images, [{"link": image URL, "mask": share link}], as {links, masks}. */
    static String[][] links(String response) throws JSONException {
        JSONArray images = new JSONArray(response);
        // Row 0 holds links and row 1 masks, with index i of both taken from the same JSON object;
        // an element missing either key throws JSONException, which loadServer shows as a toast.
        String[][] links = new String[2][images.length()];
        for (int i = 0; i < images.length(); i++) {
            links[0][i] = images.getJSONObject(i).getString(Config.KEY_LINK);
            links[1][i] = images.getJSONObject(i).getString("mask");
        }
        return links;
    }

    /** This account's uploads, from Config.GALLERY_URL. */
    void loadServer() {
        final String email = getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getString(Config.EMAIL_SHARED_PREF, "");
        StringRequest request = new StringRequest(Request.Method.POST, Config.GALLERY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String[][] images = links(response);
                            link = images[0];
                            mask = images[1];
                            // Reached only after a successful parse, so a failed request or bad
                            // JSON leaves the current grid and mode unchanged.
                            server = true;
                            grid.setAdapter(new ImageAdapterServer(Gallery.this));
                        } catch (JSONException e) {
                            Toast.makeText(Gallery.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, whether a timeout or a server error, shows the no-internet
                // message.
                Toast.makeText(Gallery.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_EMAIL, email);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(request);
    }
}
