/*
 * Offers a choice between image and video, and each of its three buttons closes the dialog after
 * its action. Image sets ImagePreview.flag to true and then starts ImagePreview. Video passes
 * MainActivity.mA to VideoPickUpUtil.openMediaSelector. Cancel only closes.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ImgOrVideoDialog extends DialogFragment {


    /**
     * The framework recreates dialog fragments through a public no-argument constructor, for
     * example after a configuration change.
     */
    public ImgOrVideoDialog() {
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View myview = getActivity().getLayoutInflater().inflate(R.layout.imgorvid, null);

        builder.setView(myview);





        final Button image = myview.findViewById(R.id.button11);
        final Button video = myview.findViewById(R.id.video);
        final Button cancel = myview.findViewById(R.id.cancel);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The static flag is set before the activity starts, so ImagePreview can already
                // read it while starting.
                ImagePreview.flag = true;
                Intent myIntent = new Intent(getActivity(), ImagePreview.class);
                // With CLEAR_TOP, an ImagePreview already in the task has the activities above it
                // removed and is reused instead of a second copy being stacked. NEW_TASK is
                // included with it.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                dismiss();
            }
        });

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selector is opened through MainActivity.mA rather than this dialog's own
                // getActivity().
                VideoPickUpUtil.openMediaSelector(MainActivity.mA);

                dismiss();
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
}
