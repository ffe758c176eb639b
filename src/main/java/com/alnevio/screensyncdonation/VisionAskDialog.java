/*
 * Asks whether to publish the previewed picture. On yes, upload() takes the bitmap shown in
 * ImagePreview.imageView, encodes it with the activity's getStringImage and posts it as form
 * fields. The fields are the image, the stored account email (or "uploader") and vision=1. Success
 * sets ImagePreview.getvisionlink and shows a toast; failure shows the error message.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks whether to publish the previewed picture to the public Vision gallery, and uploads it as
 * ImagePreview uploads, marked for Vision.
 */
public class VisionAskDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.visionask)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog must be shown from an ImagePreview; the cast fails otherwise.
                        upload((ImagePreview) getActivity());
                    }
                })
                .setNegativeButton(R.string.no, null);
        return builder.create();
    }

    private static void upload(final ImagePreview preview) {
        // The application context lets the toasts and queue work after the dialog and activity
        // close.
        final Context context = preview.getApplicationContext();
        // Requires the image view's drawable to be a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ImagePreview.imageView.getDrawable()).getBitmap();
        final String image = preview.getStringImage(bitmap);
        // Falls back to "uploader" when no email is stored; getParams also maps an empty string to
        // "uploader".
        final String name = context.getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getString(Config.EMAIL_SHARED_PREF, "uploader");
        StringRequest request = new StringRequest(Request.Method.POST, "https://uploads.example/appupload.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String link) {
                        ImagePreview.getvisionlink = true;
                        Toast.makeText(context, R.string.visiondone, Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // to the toast.
                Toast.makeText(context, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("image", image);
                params.put(Config.KEY_EMAIL, name.equals("") ? "uploader" : name);
                params.put("vision", "1");
                return params;
            }
        };
        // 20,000 ms timeout and zero retries, so a slow upload is not posted a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(request);
    }
}
