/*
 * Shows a dialog with two text fields and posts their contents as a comment to a remote endpoint.
 * The save button checks that both fields are non-empty before calling postComment. postComment
 * shows a progress dialog, builds a Volley POST whose form fields come from the two boxes and from
 * static state in VisionGallery and VisionImagePreview, and queues it. On success it flags
 * VisionImagePreview, triggers its reload, clears the request cache and closes; on failure it
 * shows the error and keeps the dialog open.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class AddCommentDialog extends DialogFragment {

    /**
     * Assigned in onCreateDialog and read again in getParams when Volley builds the request body,
     * so the text sent is whatever the boxes hold at send time.
     */
    EditText name,comment;

    /**
     * Created fresh in postComment; the success callback can clear its cache because the queue is
     * assigned before the request is added.
     */
    RequestQueue requestQueue;
    StringRequest stringRequest;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.addcomment_dialog, null);
        builder.setView(view);

        Button save = (Button) view.findViewById(R.id.button46);
        Button cancel = (Button) view.findViewById(R.id.button49);

        name = (EditText)  view.findViewById(R.id.editTextEmail);
        comment = (EditText) view.findViewById(R.id.editTextPassword);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Compares the untrimmed text, so whitespace-only input passes this check and is
                // then sent as an empty string after the trim in getParams.
                if (!name.getText().toString().equals("") && !comment.getText().toString().equals("")) {

                    postComment();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fieldsempty), Toast.LENGTH_LONG).show();

                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return builder.create();
    }


    private void postComment(){
        // Not cancelable (last argument false), so only the two Volley listeners below can close
        // it.
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Posting...","Please wait...",false,false);
        stringRequest = new StringRequest(Request.Method.POST, "https://app-host.example/comment-add.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Marks VisionImagePreview as changed and triggers its reload before this
                        // dialog closes.
                        VisionImagePreview.changes = true;
                        VisionImagePreview.loadagain();
                        loading.dismiss();
                        requestQueue.getCache().clear();
                        dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // The dialog stays open on failure, so the typed text remains for another attempt.
                Toast.makeText(getActivity(), error.toString(),Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();

                params.put("p1", VisionGallery.mask[VisionImagePreview.position].replace("http://","https://"));
                params.put("name",name.getText().toString().trim());
                params.put("comment",comment.getText().toString().trim());
                // This dialog always sends comment_id as "0".
                params.put("comment_id","0");

                return  params;
            }
        };


        // A 3000 ms timeout with zero retries: a slow server reaches the error listener after
        // about three seconds, and the POST is never resent by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }


}
