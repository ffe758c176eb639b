// Stand-in for the file-chooser library (not served): a dialog that lists a folder (folders first,
// ".." to go up), shows only files with the given extensions, opens a folder on a tap and returns
// the tapped file.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    private boolean dirOnly, allowHidden;
    private List<String> suffixes = new ArrayList<>();
    private File current;
    private int titleRes, cancelRes;
    private Result result;
    private AlertDialog dialog;

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... suffixes) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        for (String suffix : suffixes) {
            this.suffixes.add(suffix.toLowerCase(Locale.ROOT));
        }
        return this;
    }

    public ChooserDialog withStartFile(String path) {
        current = new File(path);
        return this;
    }

    /**
     * okRes is ignored and no OK button is added, unlike the library, which uses it for a button
     * that returns the current folder; so with dirOnly set, nothing here can be chosen.
     */
    public ChooserDialog withResources(int titleRes, int okRes, int cancelRes) {
        this.titleRes = titleRes;
        this.cancelRes = cancelRes;
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        return this;
    }

    public ChooserDialog show() {
        final List<File> entries = list();
        List<String> names = new ArrayList<>();
        for (File entry : entries) {
            names.add(entry == null ? ".." : entry.getName() + (entry.isDirectory() ? "/" : ""));
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                File chosen = entries.get(which);
                                if (chosen == null || chosen.isDirectory()) {
                                    current = chosen == null ? current.getParentFile() : chosen;
                                    show();
                                } else {
                                    result.onChoosePath(chosen.getAbsolutePath(), chosen);
                                }
                            }
                        })
                .setNegativeButton(cancelRes, null)
                .show();
        return this;
    }

    /** The folder's entries that pass the filter; null stands for the parent folder. */
    private List<File> list() {
        List<File> folders = new ArrayList<>(), files = new ArrayList<>();
        File[] all = current == null ? null : current.listFiles();
        for (File file : all == null ? new File[0] : all) {
            if (file.isHidden() && !allowHidden) {
                continue;
            }
            if (file.isDirectory()) {
                folders.add(file);
            } else if (!dirOnly && (suffixes.isEmpty() || suffixes.contains(extension(file)))) {
                files.add(file);
            }
        }
        Collections.sort(folders);
        Collections.sort(files);
        List<File> entries = new ArrayList<>();
        if (current != null && current.getParentFile() != null) {
            entries.add(null);
        }
        entries.addAll(folders);
        entries.addAll(files);
        return entries;
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
