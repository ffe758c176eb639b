/*
 * Shows VisionGallery.link[position] through Picasso, with the logo as placeholder and error
 * image. It loads the comments by POSTing the matching mask and parsing the JSON reply into three
 * parallel static arrays that CommentAdapter reads. loadagain() is static and works through the
 * static comments list. onDestroy nulls that list, which turns later calls and late replies into
 * no-ops.
 */
package com.alnevio.screensyncdonation;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One Vision picture with its comments; AddCommentDialog adds one.
 */
public class VisionImagePreview extends AppCompatActivity {
    static int position;
    /** Set when a comment was posted, so the list is read again. */
    static boolean changes;
    /**
     * Index i across the three arrays is one comment's text, author and date.
     */
    static String[] comment = new String[0], commentFrom = new String[0], commentdate = new String[0];
    static ListView comments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vision_preview);
        Picasso.get().load(VisionGallery.link[position]).placeholder(R.drawable.logo).error(R.drawable.logo)
                .into((ImageView) findViewById(R.id.visionImage));
        comments = findViewById(R.id.comments);
        findViewById(R.id.addComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddCommentDialog posts a new comment from here.
                new AddCommentDialog().show(getFragmentManager(), "missiles");
            }
        });
        loadagain();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that a later loadagain() or a late reply does nothing once the screen is
        // gone.
        comments = null;
    }

    /** Reads the picture's comments from Config.VISION_GETCOMMENTS into the lists. */
    static void loadagain() {
        if (comments == null) {
            return;
        }
        // The list view's context is the activity that owns it.
        final Context context = comments.getContext();
        Volley.newRequestQueue(context).add(new StringRequest(Request.Method.POST, Config.VISION_GETCOMMENTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects an array of objects with comment, name and date keys. A
                            // JSONException drops the reply silently, leaving changes and the
                            // adapter untouched.
                            JSONArray list = new JSONArray(response);
                            comment = new String[list.length()];
                            commentFrom = new String[list.length()];
                            commentdate = new String[list.length()];
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.getJSONObject(i);
                                comment[i] = item.getString("comment");
                                commentFrom[i] = item.getString("name");
                                commentdate[i] = item.getString("date");
                            }
                            // Cleared only after a full successful parse.
                            changes = false;
                            // Checked again because the activity may have closed while the request
                            // ran.
                            if (comments != null) {
                                comments.setAdapter(new CommentAdapter(context));
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("p1", VisionGallery.mask[position].replace("http://", "https://"));
                return params;
            }
        });
    }
}
