/*
 * Fills a grid with one cell per video described by VideoGallery's static parallel arrays of
 * names, durations, sizes, resolutions and paths. getView fills each cell's labels and loads a
 * thumbnail through a Picasso instance with VideoRequestHandler added, which turns "video:" URIs
 * into frames taken from the file. Tapping a cell opens VideoPreview, and its editor button opens
 * VideoEditor. The edit button opens an action spinner whose picks go to share, which hands the
 * work back to VideoGallery through its static fields and hidden view, or to send, which opens a
 * system share chooser. The adapter-wide flag makes the spinner act only on picks that follow that
 * button.
 */
package com.alnevio.screensyncdonation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class VideoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Set by the edit button just before the dropdown opens, and cleared after an action runs.
     * onItemSelected does nothing while it is false, so the setSelection(3) resets, which also
     * fire the listener, start no action. It is one field for the whole adapter, not one per cell.
     */
    boolean flag = false;


    public VideoAdapter( Context c){
        mContext = c;
    }

    @Override
    public int getCount() {
        // The row count is the length of VideoGallery.videoList, so every per-position array read
        // in getView must hold at least that many entries.
        return VideoGallery.videoList.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView( final int position, View view, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View gridView;

        VideoRequestHandler videoRequestHandler = new VideoRequestHandler();
        Picasso mPicasso = new Picasso.Builder(mContext)
                .addRequestHandler(videoRequestHandler)
                .build();

        // Only a null view inflates a new video_item layout. A recycled cell is reused and all its
        // text, listeners and spinner state are set again below.
        if(view==null){
            gridView = layoutInflater.inflate(R.layout.video_item,null);
        }
        else{
            gridView = view;
        }

        TextView titleText = gridView.findViewById(R.id.title);
        TextView durationText = gridView.findViewById(R.id.duration);
        TextView sizeText = gridView.findViewById(R.id.size);
        TextView resolutionText = gridView.findViewById(R.id.resolution);
        TextView textView4 = gridView.findViewById(R.id.textView50);
        TextView textView5 = gridView.findViewById(R.id.textView51);
        TextView textView6 = gridView.findViewById(R.id.textView52);
        TextView textView7 = gridView.findViewById(R.id.textView53);
        ImageView imageView = gridView.findViewById(R.id.videoItem);
        final Button editor = (Button) gridView.findViewById(R.id.button16);
        final Button editButton = (Button) gridView.findViewById(R.id.button26);
        final Spinner spinner = (Spinner) gridView.findViewById(R.id.spinner8);
        // Opens the spinner's dropdown in code, so the spinner works as a menu behind this button
        // rather than as a visible choice.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = true;
                spinner.performClick();
            }
        });
        String [] strings = new String[] {mContext.getResources().getString(R.string.share),mContext.getResources().getString(R.string.send),mContext.getResources().getString(R.string.sDelete),""};
        List<String> helpers = new ArrayList<>();
        helpers.addAll(Arrays.asList(strings));
        // The trailing empty entry is hidden from the dropdown and serves as the idle selection
        ArrayAdapter<String> dataAdapter =  new ArrayAdapter<String>(mContext,R.layout.listrow,helpers) {

            @Override
            public int getCount() {
                return 3;
            }
        };


        spinner.setAdapter(dataAdapter);

        // Starting on the hidden blank entry means that picking any of the three real entries is a
        // change in selection, so onItemSelected fires.
        spinner.setSelection(3);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(flag){
                    // ArrayAdapter's item id equals the position, so 0 is Share, 1 is Send and 2
                    // is Delete. Picking Delete calls share(position, 1), which sets
                    // VideoGallery.pressed to 1 before the hidden view is clicked.
                    if(spinner.getSelectedItemId() == 0){
                        share(position,0);
                    }
                    else if (spinner.getSelectedItemId() == 1){
                        send(position);
                    }
                    else if (spinner.getSelectedItemId() == 2){
                        share(position,1);
                    }
                    flag = false;
                    // Going back to the blank entry lets the same action be picked again next
                    // time. The callback this causes comes after flag is cleared and is ignored.
                    spinner.setSelection(3);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                flag = false;
            }
        });

        // When VideoGallery.realx is under 1080, all eight labels drop to 12 sp. A wider value
        // leaves their size as it is.
        if(VideoGallery.realx < 1080){
            titleText.setTextSize(12);
            durationText.setTextSize(12);
            sizeText.setTextSize(12);
            resolutionText.setTextSize(12);
            textView4.setTextSize(12);
            textView5.setTextSize(12);
            textView6.setTextSize(12);
            textView7.setTextSize(12);
        }
        titleText.setText(VideoGallery.videoListName[position]);
        durationText.setText(VideoGallery.videoTime[position]);
        sizeText.setText((VideoGallery.videoSize[position]));
        resolutionText.setText(VideoGallery.videoRes[position]);
        // A path such as /x/a.mp4 becomes video:/x/a.mp4. Only VideoRequestHandler accepts that
        // scheme, and the URI's path gives back the file path.
        mPicasso.load(videoRequestHandler.SCHEME_VIDEO+":"+VideoGallery.videoListPath[position]).into(imageView);

        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, VideoPreview.class);
                intent.putExtra("position",position);
                mContext.startActivity(intent);
                // Static flag read by VideoPreview that marks this launch as coming from the grid,
                // alongside the "position" extra.
                VideoPreview.gallery = true;
            }
        });

        editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // VideoEditor gets the video through VideoGallery's static duration and path
                // fields, not through extras. The "from" value 1 marks this entry point, while
                // VideoCompDialog uses 2 and passes the path as an extra.
                VideoGallery.shareDuration = VideoGallery.videoDuration[position];
                VideoGallery.sharePath = VideoGallery.videoListPath[position];
                Intent intent = new Intent(mContext, VideoEditor.class);
                intent.putExtra("from",1);
                mContext.startActivity(intent);
            }
        });


        return gridView;
    }
    /**
     * Picasso handler that accepts only URIs whose scheme is "video". It builds the bitmap with
     * ThumbnailUtils at MINI_KIND size and reports it as loaded from disk.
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

    /**
     * Doesn't share by itself. It stores the path and the pressed code (0 for Share, 1 for Delete
     * from the spinner) in VideoGallery's statics, then clicks VideoGallery.hidden so the
     * gallery's own handler for that view does the work.
     */
    public void share(int position,int pressed){
        VideoGallery.sharePath = VideoGallery.videoListPath[position];
        VideoGallery.pressed = pressed;
        VideoGallery.hidden.performClick();
    }

    public void send(int position){

        String path2 = VideoGallery.videoListPath[position];
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "#ScreenSync\nhttps://play.google.com/store/apps/details?id=com.alnevio.screensyncdonation");
        // The file is wrapped as a content URI through the app's FileProvider authority. The
        // read-permission flag below lets the receiving app open it.
        sharingIntent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(mContext,"com.alnevio.screensyncdonation.fileprovider",new File(path2)));
        sharingIntent.setType("video/*");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(sharingIntent,"Share"));

    }
}
