/*
 * Explains why the Facebook live-video publish permission is needed, and its OK button calls the
 * static DisplayRtmpActivity.fbperm() to make the request. There is no cancel button, but the
 * dialog stays cancelable, so back or an outside tap still closes it.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Explains why ScreenSync asks Facebook for permission to publish live videos, and asks for it.
 */
public class FacebookPublishVideoPermission extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.fbpublish)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DisplayRtmpActivity.fbperm();
                    }
                });
        return builder.create();
    }
}
