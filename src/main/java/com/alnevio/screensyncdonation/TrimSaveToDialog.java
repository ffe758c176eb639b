/*
 * Lets the user pick a folder and a file name for a trimmed clip, then moves a fixed temporary
 * video there and opens the video editor on it. The folder starts from the "vspath" preference or
 * a default, and the directory chooser can replace it; the chooser's answer arrives in
 * onActivityResult. On save, the name is validated (including containsIllegals) and the full path
 * is built in teliko. If no file exists at that path, the clip is moved at once. If one does,
 * FileExistsDialog is shown and a Handler polls the static canClose and teleiwse flags. After a
 * successful direct move, or as soon as polling starts, the path is inserted into the media store
 * and this dialog is dismissed.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class TrimSaveToDialog extends DialogFragment {
    TextView path;
    EditText filename;
    Button chPath;
    Button save;
    Button cancel;
    /**
     * Extension appended to the file name. It starts as .png and only turns into .mp4 when the
     * spinner reports its single entry, position 0, as selected.
     */
    String format = ".png";
    /**
     * Full target path built on save. It is a field so the polling runnable reads the same value
     * after the click handler has returned.
     */
    String teliko = "";
    Runnable runnable;
    Handler handler;
    /**
     * The poll runnable reads both static flags, and this class only resets them to false. Polling
     * continues until code elsewhere sets teleiwse true; canClose then decides whether the clip is
     * moved.
     */
    static Boolean canClose = false;
    static Boolean teleiwse = false;

    Spinner formats;
    public static final String MyPREFERENCES = "MyPrefs" ;
    static SharedPreferences prefs;

    /**
     * Request code matched in onActivityResult to recognise the directory chooser's answer.
     */
    int REQUEST_DIRECTORY = 999;
    SpinnerAdapter SpinnerAdapter1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.save_to, null);
        builder.setView(v);
        prefs = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String vspath = prefs.getString("vspath", "");
        path = (TextView) v.findViewById(R.id.textView28);
        filename = (EditText) v.findViewById(R.id.editText5);
        chPath = (Button) v.findViewById(R.id.button19);
        save = (Button) v.findViewById(R.id.button21);
        cancel = (Button) v.findViewById(R.id.button20);
        formats = (Spinner)v.findViewById(R.id.spinner);
        TextView formatsText = (TextView) v.findViewById(R.id.textView30);
        formatsText.setVisibility(View.INVISIBLE);
        // An absent key returns the given empty default, so a missing or empty preference falls
        // back to the default folder.
        if (vspath.equals("")){
            path.setText("/sdcard/ScreenSync/Videos/");
        }else{
            path.setText(vspath);
        }
        // The spinner and its label are hidden and hold one entry, so the user never picks a
        // format; the list only feeds the selection listener.
        String[] formatTypes = {"MP4"};
        ArrayList<String> filesize = new ArrayList<>();
        filesize.addAll(Arrays.asList(formatTypes));
        SpinnerAdapter1 = new ArrayAdapter<String>(getActivity(), R.layout.listrow, filesize);
        formats.setAdapter(SpinnerAdapter1);
        formats.setVisibility(View.INVISIBLE);
        formats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position==0)format=".mp4";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        chPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooserIntent = new Intent(getActivity(), DirectoryChooserActivity.class);

                // The chooser opens at whatever folder the text view shows. It allows read-only
                // folders and offers a new folder named Folder, which the user may rename.
                final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                        .newDirectoryName("Folder")
                        .allowReadOnlyDirectory(true)
                        .allowNewDirectoryNameModification(true)
                        .initialDirectory(path.getText().toString())
                        .build();
                chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
                startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // An empty name, a name with a space, or a name caught by containsIllegals all get
                // the same message and leave the dialog open.
                if(filename.getText().toString().equals("")||filename.getText()==null){
                    Toast.makeText(getActivity(), getString(R.string.filenamenull), Toast.LENGTH_LONG).show();
                }else if (filename.getText().toString().contains(" ")){
                    Toast.makeText(getActivity(), getString(R.string.filenamenull), Toast.LENGTH_LONG).show();
                }else if(containsIllegals(filename.getText().toString())){
                    Toast.makeText(getActivity(), getString(R.string.filenamenull), Toast.LENGTH_LONG).show();
                }else {
                    // Example: the default folder plus the name clip gives
                    // /sdcard/ScreenSync/Videos//clip.mp4. The doubled slash comes from the
                    // default path already ending in one, and File collapses it to a single
                    // separator.
                    teliko = path.getText().toString() + "/" + filename.getText().toString() + format;
                    // The existence check decides between asking first and moving right away. The
                    // source is always ScreenSync/Videos/scrntest.mp4 under external storage.
                    if (new File(teliko).exists())
                    {
                        FileExistsDialog dialog = new FileExistsDialog();
                        dialog.show(getFragmentManager(), "missiles");
                        // The Handler is created on the main thread inside the click. Each pass of
                        // the runnable posts itself again, so the check repeats on every turn of
                        // the main looper until teleiwse turns true.
                        handler = new Handler();
                        // Poll until the overwrite dialog has been answered
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (teleiwse) {
                                    teleiwse = false;
                                    // When canClose is false, nothing is moved and the editor is
                                    // not opened. teleiwse is reset above and canClose here, so a
                                    // later save starts with both false.
                                    if (canClose) {
                                        canClose = false;
                                        // This dialog is already dismissed, so the clicked view's
                                        // context starts the editor. A failed move opens nothing.
                                        if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScreenSync/Videos/scrntest.mp4").renameTo(new File(teliko))) {
                                            Toast.makeText(view.getContext(), view.getContext().getString(R.string.savefailed), Toast.LENGTH_LONG).show();
                                        } else {
                                        // The editor receives the moved file's path under
                                        // videostring and the value 2 under from. NEW_TASK lets a
                                        // non-activity context start it.
                                        Intent editorIntent = new Intent(view.getContext(), VideoEditor.class);
                                        editorIntent.putExtra("videostring", teliko);
                                        editorIntent.putExtra("from", 2);
                                        editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        view.getContext().startActivity(editorIntent);
                                        }
                                    }
                                    // Clears any copy of the runnable still queued once the answer
                                    // has been handled.
                                    handler.removeCallbacks(runnable);
                                    return;
                                }
                                handler.post(runnable);
                            }
                        };
                        handler.post(runnable);
                    } else {
                        // A folder that cannot take the clip, such as one on other storage, keeps
                        // this dialog open with a message.
                        if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScreenSync/Videos/scrntest.mp4").renameTo(new File(teliko))) {
                            Toast.makeText(getActivity(), getString(R.string.savefailed), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent editorIntent = new Intent(getActivity(), VideoEditor.class);
                        editorIntent.putExtra("videostring", teliko);
                        editorIntent.putExtra("from", 2);
                        editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(editorIntent);
                    }
                    // In the overwrite case this runs right after the poll is posted, so the media
                    // store entry and the dismiss happen before the user answers. In the direct
                    // case it runs only after a successful move.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, teliko);
                    getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    dismiss();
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
    /**
     * Returns true if any of ~ # @ * + % { } < > [ ] | " _ ^ appears. For example, my_clip is
     * rejected for its underscore while clip-1 passes. The pattern is compiled again on each call.
     */
    public boolean containsIllegals(String toExamine) {
        Pattern pattern = Pattern.compile("[~#@*+%{}<>\\[\\]|\"\\_^]");
        Matcher matcher = pattern.matcher(toExamine);
        return matcher.find();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a chosen directory updates the label; any other result leaves the previous folder.
        // The choice is not written back to the vspath preference.
        if (requestCode == REQUEST_DIRECTORY){
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED){
                path.setText(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
            }
        }
    }

}
