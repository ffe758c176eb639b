/*
 * Feeds a list from VisionImagePreview's static parallel arrays. The row count is the length of
 * comment, and row i shows comment[i] under a line built from commentFrom[i] and commentdate[i]
 * with the R.string.from and R.string.at texts, so those two arrays must be at least as long.
 */
package com.alnevio.screensyncdonation;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class CommentAdapter extends BaseAdapter {
    private Context mContext;


    public CommentAdapter( Context c) {
        mContext = c;
    }

    public int getCount() {
        return VisionImagePreview.comment.length;
    }

    public Object getItem(int position) {
        // Rows carry no item object or stable id; getView reads the arrays by position instead.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused, and only a missing one is inflated.
        if (convertView == null) {
            grid = inflater.inflate(R.layout.comment_item, null);

        } else {
            grid = convertView;
        }
        TextView fromat = (TextView) grid.findViewById(R.id.fromat);
        TextView comment = (TextView) grid.findViewById(R.id.comment);

        fromat.setText(mContext.getResources().getString(R.string.from)+" "+VisionImagePreview.commentFrom[position]+" "+mContext.getResources().getString(R.string.at)+" "+VisionImagePreview.commentdate[position]);
        comment.setText(VisionImagePreview.comment[position]);
        Log.d("getcomments",fromat.getText().toString());
        return grid;
    }

}
