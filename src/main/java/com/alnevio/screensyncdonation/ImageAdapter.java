/*
 * Builds one grid cell for each address in Gallery.imageList, so Gallery owns the data and this
 * adapter only renders it. Each getView call sizes the ImageView by the Gallery.realx tier and
 * stores that tier's divisor in divider. It then starts a Picasso load, with the logo shown while
 * loading and on failure. When the load succeeds with a square image, the callback loads the same
 * address again at its intrinsic size divided by divider.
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

class ImageAdapter extends BaseAdapter {
    private Context mContext;

    public ImageAdapter(Context c) {
        mContext = c;
    }

    /**
     * Gallery.imageList must be non-null whenever the grid asks for the count, since its length is
     * read directly.
     */
    public int getCount() {
        return Gallery.imageList.length;
    }

    /**
     * No item object or stable id is offered (null and 0 for every row), so callers can only work
     * by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Set on each getView call and read later in the load callback. It therefore holds the value
     * written by the most recent getView call, which is 1, 2 or 3.
     */
    int divider = 0;

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageView imageView;
        // A recycled cell is reused as is, so its layout params and drawable are replaced below.
        if (convertView == null) {
            imageView = new ImageView(mContext);
        } else {
            imageView = (ImageView) convertView;
        }

        // With realx 1200, the first test fails and the second passes, so the cell becomes 400x400
        // and divider becomes 2.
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
                .load(Gallery.imageList[position])
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                        // square images are reloaded scaled down for the screen size
                        int height = imageView.getDrawable().getIntrinsicHeight();
                        int width = imageView.getDrawable().getIntrinsicWidth();
                        // An 800x600 result is left alone. An 800x800 result with divider 2 is
                        // fetched again resized to 400x400.
                        if (height == width) {
                            Picasso.get()
                                    .load(Gallery.imageList[position])
                                    .placeholder(R.drawable.logo)
                                    .error(R.drawable.logo)
                                    .resize(width/divider, height/divider)
                                    .into(imageView);
                        }

                    }

                    // Picasso has already shown the logo error drawable, so nothing more is done
                    // on failure.
                    @Override
                    public void onError(Exception e) {
                    }
                });

        return imageView;
    }

}
