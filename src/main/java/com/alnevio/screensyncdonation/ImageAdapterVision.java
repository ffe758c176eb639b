/*
 * Supplies grid cells for the addresses in VisionGallery.link, each an ImageView sized to 500, 400
 * or 300 pixels by screen-width tier. Picasso fills each cell with the logo as placeholder and
 * error image. When the loaded image is square and has a real size, the success callback fetches
 * it again scaled down by the tier's divider. That divider is kept in a field shared by all cells,
 * written in getView and read in the callback.
 */
package com.alnevio.screensyncdonation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageAdapterVision extends BaseAdapter {
    private Context mContext;

    public ImageAdapterVision(Context c) {
        mContext = c;
    }

    /**
     * Count tracks VisionGallery.link directly, so that array must be set before the adapter is
     * attached.
     */
    public int getCount() {
        return VisionGallery.link.length;
    }

    /**
     * No item objects or distinct ids exist; callers work from the position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the divisor for the most recent getView call and is read later by the asynchronous
     * success callback.
     */
    int divider = 0;

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
        } else {
            imageView = (ImageView) convertView;
        }

        // For example, a VisionGallery.realx of 1440 or more gives a 500x500 cell and divider 1,
        // so a square image is reloaded at its own full size.
        if (VisionGallery.realx >= 1440) {

            imageView.setLayoutParams(new LinearLayout.LayoutParams(500,500));
            divider =1;

        }
        else
        if (Gallery.realx >= 1080) {

            imageView.setLayoutParams(new LinearLayout.LayoutParams(400,400));
            divider =2;
        }
        else
        {
            imageView.setLayoutParams(new LinearLayout.LayoutParams(300,300));
            divider =3;
        }



        Picasso.get()
                .load(VisionGallery.link[position])
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo)
                .into(imageView, new Callback(){
                    @Override
                    public void onSuccess() {

                        // square images are reloaded scaled down for the screen size
                        int height = imageView.getDrawable().getIntrinsicHeight();
                        int width = imageView.getDrawable().getIntrinsicWidth();
                        // A drawable with no intrinsic size reports -1 for both sides, which would
                        // pass the equality test alone. The positive-height check skips the reload
                        // in that case.
                        if (height == width && height>0) {
                            Picasso.get()
                                    .load(VisionGallery.link[position])
                                    .placeholder(R.drawable.logo)
                                    .error(R.drawable.logo)
                                    .resize(width/divider, height/divider)
                                    .into(imageView);
                        }

                    }

                    // On failure the error drawable already shows the logo, and nothing else is
                    // done.
                    @Override
                    public void onError(Exception e) {
                    }
                });








        return imageView;
    }

}
