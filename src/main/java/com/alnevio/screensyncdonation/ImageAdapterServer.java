/*
 * Renders one grid cell for each entry of Gallery.link. Each cell is an ImageView whose side is
 * picked from Gallery.realx: 500 at 1440 or more, 400 at 1080 or more, and 300 otherwise. The cell
 * is loaded through Picasso with the logo as placeholder and error image. The shared divider field
 * carries the chosen tier into the success callback, which reloads square images at a reduced
 * size.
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

class ImageAdapterServer extends BaseAdapter {
    private Context mContext;

    public ImageAdapterServer(Context c) {
        mContext = c;
    }

    /**
     * The cell count is simply the length of Gallery.link, which must already be assigned before
     * the grid first queries the adapter.
     */
    public int getCount() {
        return Gallery.link.length;
    }

    /**
     * Rows have no backing object and all share id 0, so only the position identifies an entry.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Written by getView before the load starts and read inside the callback when the load
     * completes, so it carries whatever tier the latest getView chose.
     */
    int divider = 0;

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageView imageView;
        // Grid views hand back previously built cells. Those are cast and reused, so only new
        // positions allocate an ImageView.
        if (convertView == null) {
            imageView = new ImageView(mContext);
        } else {
            imageView = (ImageView) convertView;
        }

        // A realx of exactly 1080 falls to the middle tier, giving 400x400 and divider 2. A realx
        // of 720 gives 300x300 and divider 3.
        if (Gallery.realx >= 1440) {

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
                            .load(Gallery.link[position])
                            .placeholder(R.drawable.logo)
                            .error(R.drawable.logo)
                            .into(imageView, new Callback(){
                                @Override
                                public void onSuccess() {

                                    // square images are reloaded scaled down for the screen size
                                    int height = imageView.getDrawable().getIntrinsicHeight();
                                    int width = imageView.getDrawable().getIntrinsicWidth();
                                    // Integer division truncates: a 1000x1000 image with divider 3
                                    // is fetched again at 333x333. A 1000x700 image keeps its
                                    // first load.
                                    if (height == width) {
                                        Picasso.get()
                                                .load(Gallery.link[position])
                                                .placeholder(R.drawable.logo)
                                                .error(R.drawable.logo)
                                                .resize(width/divider, height/divider)
                                                .into(imageView);
                                    }

                                }

                                // Failures are left to the error drawable already set on the
                                // request.
                                @Override
                                public void onError(Exception e) {
                                }
                            });








        return imageView;
    }

}
