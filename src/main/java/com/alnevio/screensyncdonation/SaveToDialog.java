/*
 * Saves the bitmap held in ImagePreview.edit to a file whose folder, name and image format the
 * user picks. The folder comes from the "spath" preference or a fixed default, and can be changed
 * through DirectoryChooserActivity, whose result arrives in onActivityResult. The spinner sets the
 * file extension, which saveBitmap later maps back to a compression format. When the target file
 * already exists, FileExistsDialog is shown, and a Runnable re-posted on a Handler waits on the
 * static teleiwse and canClose flags before writing and closing.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class SaveToDialog extends DialogFragment{



    TextView path;
    EditText filename;
    Button chPath,save, cancel;
    /**
     * Starts as .png to match the spinner's first entry; saveBitmap maps it back, and anything
     * other than .png or .jpeg becomes WEBP.
     */
    String format = ".png";

    /**
     * Static flags read by the polling Runnable: teleiwse means the overwrite question has been
     * answered, and canClose that the answer allows writing. The Runnable clears each flag after
     * reading it.
     */
    static Boolean canClose = false;
    static Boolean teleiwse = false;

    public static final String MyPREFERENCES = "MyPrefs" ;
    static SharedPreferences prefs;

    SpinnerAdapter SpinnerAdapter1;

    Spinner formats;

    String teliko = "";
    /**
     * Request code that ties the chooser's result back to this dialog in onActivityResult.
     */
    int REQUEST_DIRECTORY = 999;

    Handler handler;
    Runnable runnable;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        LayoutInflater i = getActivity().getLayoutInflater();
        View v = i.inflate(R.layout.save_to, null);
        b.setView(v);

        prefs = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        String sPath = prefs.getString("spath","");




        path = (TextView) v.findViewById(R.id.textView28);
        filename = (EditText) v.findViewById(R.id.editText5);
        chPath = (Button) v.findViewById(R.id.button19);
        save = (Button) v.findViewById(R.id.button21);
        cancel = (Button) v.findViewById(R.id.button20);
        formats = (Spinner) v.findViewById(R.id.spinner);

        // An empty saved path falls back to the fixed screenshot folder.
        if (sPath.equals(""))
            path.setText("/sdcard/ScreenSync/Screenshots/");
        else
            path.setText(sPath);



        String[] array={"PNG","JPEG","WEBP"};
        List<String> list = new ArrayList<String>();
        list.addAll( Arrays.asList(array) );
        SpinnerAdapter1 =new ArrayAdapter<String>(getActivity(),R.layout.listrow,list);


        formats.setAdapter(SpinnerAdapter1);

        formats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Spinner positions 0, 1 and 2 follow the PNG, JPEG, WEBP order of the array
                // above.
                if (position == 0)
                format = ".png";
                else if (position == 1)
                    format = ".jpeg";
                else
                    format = ".webp";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        chPath.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                final Intent chooserIntent = new Intent(getActivity(), DirectoryChooserActivity.class);

                // The chooser opens at whatever folder the path view currently shows, and lets the
                // user create a new folder whose suggested name "Folder" can be edited.
                final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                        .newDirectoryName("Folder")
                        .allowReadOnlyDirectory(true)
                        .allowNewDirectoryNameModification(true)
                        .initialDirectory(path.getText().toString())
                        .build();

                chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);

                startActivityForResult(chooserIntent, REQUEST_DIRECTORY);

            }});

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // An empty name, a space or any character that containsIllegals finds all give the
                // same toast and leave the dialog open.
                if (filename.getText().toString().equals("") | filename.getText()== null){
                    Toast.makeText(getActivity(),getString(R.string.filenamenull),
                            Toast.LENGTH_LONG).show();} else if (filename.getText().toString().contains(" ")){
                    Toast.makeText(getActivity(),getString(R.string.filenamenull),
                                    Toast.LENGTH_LONG).show();} else if (containsIllegals(filename.getText().toString()))
                    Toast.makeText(getActivity(),getString(R.string.filenamenull),
                            Toast.LENGTH_LONG).show();else {


                        if (Gallery.mA != null)
                            Gallery.changesSD = true;

                        // Example: the default folder plus the name shot with PNG gives
                        // /sdcard/ScreenSync/Screenshots//shot.png, and java.io.File collapses the
                        // doubled slash.
                        teliko = path.getText().toString() + "/" + filename.getText().toString() + format;

                        File file = new File(teliko);
                        if (file.exists()) {


                            // The existing file is not touched until the overwrite dialog sets the
                            // flags that the Runnable below watches.
                            FileExistsDialog fe = new FileExistsDialog();
                            fe.show(getFragmentManager(), "missiles");



                            // Polls until the overwrite dialog has been answered
                            handler = new Handler();
                            // Each pass without an answer posts the Runnable again with no delay,
                            // so the check keeps running on this handler's thread until teleiwse
                            // becomes true. If the answer refuses the overwrite, nothing is saved
                            // and this dialog stays open.
                            runnable = new Runnable() {
                                public void run() {
                                        if (teleiwse == true) {
                                            teleiwse = false;
                                            if (canClose == true) {
                                                canClose = false;
                                                // The overwrite writes the ImagePreview.edit bitmap
                                                // to the path that was fixed when Save was pressed,
                                                // even if the fields changed in the meantime.
                                                saveBitmap(ImagePreview.edit,teliko);
                                                dismiss();
                                            }
                                            handler.removeCallbacks(runnable);
                                            return;
                                        }
                                    handler.post(runnable);
                                }
                            };

                            handler.post(runnable);




                        } else {
                            saveBitmap(ImagePreview.edit,teliko);
                        dismiss();
                    }
                }

            }});

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                dismiss();

            }});


        return b.create();

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_DIRECTORY) {
            // Only a selected folder updates the path. Any other result keeps the folder already
            // shown.
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {


                path.setText(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));}}



    }






    /**
     * Writes the bitmap in the format chosen by the spinner, then registers the file path with
     * MediaStore so galleries can list it. Errors are logged and shown.
     */
    public void saveBitmap(Bitmap bitmap, String temp) {
        Bitmap.CompressFormat tempFormat;
        if (format.equals(".png"))
            tempFormat = Bitmap.CompressFormat.PNG;
        else if (format.equals(".jpeg"))
            tempFormat = Bitmap.CompressFormat.JPEG;
        else
            tempFormat = Bitmap.CompressFormat.WEBP;

        File imagePath = new File(temp);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            // Quality 100 is passed for every format; PNG is lossless and ignores it.
            bitmap.compress(tempFormat, 100, fos);
            fos.flush();
            fos.close();


            // Registering the path with MediaStore lets other apps find the image; this runs only
            // after the file has been written and closed.
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DATA, imagePath.toString());
            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);


        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
            Toast.makeText(getActivity(), getString(R.string.savefailed), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
            Toast.makeText(getActivity(), getString(R.string.savefailed), Toast.LENGTH_LONG).show();
        }
    }

    public boolean containsIllegals(String toExamine) {
        // The set covers ~ # @ * + % { } < > [ ] | " _ ^, and the escaped underscore still counts,
        // so a name like my_shot is rejected.
        Pattern pattern = Pattern.compile("[~#@*+%{}<>\\[\\]|\"\\_^]");
        Matcher matcher = pattern.matcher(toExamine);
        // find succeeds on a match anywhere in the name, not only on a match of the whole name.
        return matcher.find();


    }


    }
