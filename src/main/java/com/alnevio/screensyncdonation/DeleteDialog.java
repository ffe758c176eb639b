package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

//Dialog for confirmation of deletion
public class DeleteDialog extends DialogFragment{
    RequestQueue mrequestQueue; //Request queue of volley for the server connection
    SharedPreferences sharedPreferences; //Shared preferences
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View v=inflater.inflate(R.layout.dialog_delete,null);
        builder.setView(v);
        final Button yes=v.findViewById(R.id.yes);
        final Button no=v.findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //If yes dismiss the dialog itself
                dismiss();
                //Delete based on what we are currently watching
                //If we are seeing something from our device just delete the one we have here
                if(ImagePreview.flag){
                    File file = new File(ImagePreview.diadromi);
                    if(file.exists()){
                        file.delete();
                        // Removes the MediaStore row as well, so gallery queries stop listing the
                        // deleted path.
                        getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{file.getPath()});
                        Intent re = new Intent(getActivity(), MainActivity.class);
                        re.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(re);
                    }
                    //If it's from server delete it from server and request the fragment that is a list to be refreshed
                }else if(ImagePreview.server){
                    // The preview closes at once. The server request finishes later and only
                    // dismisses the dialog.
                    delete();
                    // The refresh flag is only set when the gallery has been created.
                    if(Gallery.mA != null) {
                        Gallery.changesServer = true;
                    }
                    ImagePreview.IP.finish();
                    //Here is when deleting from device gallery and not others
                }else if(ImagePreview.gallery){
                    if(Gallery.mA != null){
                        Gallery.changesSD = true;
                    }
                    //Get the path
                    String path=ImagePreview.getRealPathFromURI(Gallery.imageList[ImagePreview.position],getActivity());
                    //Delete the file
                    File file=new File(path);
                    if(file.exists()){
                        file.delete();
                        getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{file.getPath()});
                    }
                    //Close the preview
                    ImagePreview.IP.finish();
                    //Otherwise delete the local file and mark the gallery list as changed
                }else {
                    if(Gallery.mA != null){
                        Gallery.changesSD=true;
                    }
                    File file=new File(ImagePreview.diadromi);
                    if(file.exists()){
                        file.delete();
                        getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.ImageColumns.DATA + "=?",new String[]{file.getPath()});
                    }
                    ImagePreview.IP.finish();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return builder.create();
    }
    //Delete from server
    private void delete(){
        //Send a delete request to the server
        String username=ImagePreview.sharedPreferences.getString("email","Not Available");
        String link=Gallery.link[ImagePreview.position];
        //check result
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://gallery-host.example/android/androidgallerydelete.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success is recognised only by this exact text, ignoring case. Any other
                        // reply leaves the dialog as it is.
                        if(response.equalsIgnoreCase(Config.DELETE_SUCCESS)){
                            dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> arguments = new HashMap<>();
                arguments.put("username",username);
                arguments.put("link",link);
                return arguments;
            }
        };
        //Check if we need proxy
        if(!(ImagePreview.prefs.getBoolean("penabled",false))) {
            mrequestQueue = Volley.newRequestQueue(getActivity());//Creating the RequestQueue
        }else{
            mrequestQueue = Volley.newRequestQueue(getActivity(), new ProxiedHurlStack());//Creating the RequestQueue
        }
        mrequestQueue.add(stringRequest);
    }
}
