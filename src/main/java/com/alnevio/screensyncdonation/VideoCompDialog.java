/*
 * Dialog shown for the just-finished video whose path is in NewStopVideo.path. While the dialog is
 * being built, it loads that file's thumbnail through a Picasso handler for "video:" URIs and
 * sends a media scan broadcast so the file is indexed. Its buttons send the file through a share
 * chooser, open separate delete and share dialogs, or open the video in VideoPreview or
 * VideoEditor. Preview and edit put VideoGallery underneath the new screen. Any dismissal finishes
 * the NewStopVideo.stop activity if it is set.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;

public class VideoCompDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.video_comp_dialog,null);
        builder.setView(view);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.proep);
        Button sendButton = view.findViewById(R.id.button33);
        Button deleteButton = view.findViewById(R.id.button34);
        Button closeButton = view.findViewById(R.id.button35);
        Button shareButton = view.findViewById(R.id.button32);
        Button previewButton = view.findViewById(R.id.button36);
        Button editButton = view.findViewById(R.id.button27);
        VideoRequestHandler videoRequestHandler = new VideoRequestHandler();
        Picasso mPicasso = new Picasso.Builder(getActivity())
                .addRequestHandler(videoRequestHandler)
                .build();
        // Builds "video:" plus the file path, so VideoRequestHandler below extracts a frame from
        // the saved file.
        mPicasso.load(videoRequestHandler.SCHEME_VIDEO+":"+NewStopVideo.path).into(thumbnail);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting is left to VideoCompDeleteDialog. This dialog stays open behind it.
                new VideoCompDeleteDialog().show(getFragmentManager(),"missiles");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new VideoShareDialog().show(getFragmentManager(),"missiles");
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),VideoGallery.class);
                Intent intent1 = new Intent(getActivity(),VideoPreview.class);
                intent1.putExtra("videostring",NewStopVideo.path);
                // startActivities builds a back stack with VideoGallery under VideoPreview, so
                // pressing back from the preview lands in the gallery.
                getActivity().startActivities(new Intent[]{intent,intent1});
                dismiss();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),VideoGallery.class);
                Intent intent1 = new Intent(getActivity(),VideoEditor.class);
                intent1.putExtra("videostring",NewStopVideo.path);
                // "from" = 2 together with the "videostring" extra hands the path over directly,
                // unlike the grid's 1, which passes it through VideoGallery.sharePath.
                intent1.putExtra("from",2);
                getActivity().startActivities(new Intent[]{intent,intent1});
                dismiss();
            }
        });

        // Asks the media scanner to index the new file each time this dialog is created.
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(NewStopVideo.path))));
        return builder.create();
    }

    /**
     * Accepts only the "video" scheme and returns a MINI_KIND frame from the file at the URI's
     * path, reported as loaded from disk.
     */
    public class VideoRequestHandler extends RequestHandler {
        public String SCHEME_VIDEO = "video";
        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            return (SCHEME_VIDEO.equals(scheme));
        }

        @Override
        public Result load(Request data, int arg1) throws IOException {
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
            return new Result(bm, Picasso.LoadedFrom.DISK);
        }
    }

    public void send(){
        String path = NewStopVideo.path;
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "#ScreenSync\nhttps://play.google.com/store/apps/details?id=com.alnevio.screensyncdonation");
        // Content URI from the app's FileProvider. The read flag below grants the receiving app
        // access to it.
        sharingIntent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getActivity(),"com.alnevio.screensyncdonation.fileprovider",new File(path)));
        sharingIntent.setType("video/*");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent,"Share"));

    }

    /**
     * Runs for the close, preview and edit buttons and for any other dismissal, so
     * NewStopVideo.stop is finished in each case when it is set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(NewStopVideo.stop != null){
            NewStopVideo.stop.finish();
        }
    }
}
