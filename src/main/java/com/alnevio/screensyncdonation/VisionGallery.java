/*
 * Fetches the public picture list from Config.VISION_URL and splits it with Gallery.links into two
 * parallel arrays. link holds picture URLs and mask holds the keys their comments are fetched by.
 * The grid adapter reads both. A tap stores the index in VisionImagePreview.position before
 * opening the preview, which reads both arrays at that index.
 */
package com.alnevio.screensyncdonation;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONException;

/**
 * The public Vision gallery: a grid of the pictures published to it. A tap opens one with its
 * comments.
 */
public class VisionGallery extends AppCompatActivity {
    /** Each picture's URL, and the share link that its comments hang on. */
    static String[] link = new String[0], mask = new String[0];
    /**
     * Screen width in pixels, read in onCreate.
     */
    static int realx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViewById(R.id.tabs).setVisibility(View.GONE);
        realx = getResources().getDisplayMetrics().widthPixels;
        final GridView grid = findViewById(R.id.gridview);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index travels through a static field, not the intent, so it must be set
                // before startActivity.
                VisionImagePreview.position = position;
                startActivity(new Intent(VisionGallery.this, VisionImagePreview.class));
            }
        });
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET, Config.VISION_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Both arrays are replaced together so their indexes stay aligned.
                            String[][] images = Gallery.links(response);
                            link = images[0];
                            mask = images[1];
                            grid.setAdapter(new ImageAdapterVision(VisionGallery.this));
                        } catch (JSONException e) {
                            // On a parse error the previous arrays stay and no adapter is set.
                            Toast.makeText(VisionGallery.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure shows the same no-internet message.
                Toast.makeText(VisionGallery.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }));
    }
}
