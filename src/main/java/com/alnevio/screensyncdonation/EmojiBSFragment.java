/*
 * Shows the emoji string array from resources as a grid inside a bottom sheet; a tap passes the
 * chosen emoji string to the listener set through setEmojiListener, if there is one, and then
 * closes the sheet.
 */
package com.alnevio.screensyncdonation;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/**
 * Bottom sheet with a grid of emoji; the tapped one goes to DrawActivity.
 */
public class EmojiBSFragment extends BottomSheetDialogFragment {

    public interface EmojiListener {
        void onEmojiClick(String emojiUnicode);
    }

    /**
     * Null until setEmojiListener is called; a tap with no listener only dismisses the sheet.
     */
    private EmojiListener mEmojiListener;

    public void setEmojiListener(EmojiListener emojiListener) {
        mEmojiListener = emojiListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sticker_emoji_dialog, container, false);
        GridView grid = view.findViewById(R.id.rvEmoji);
        final String[] emojis = getResources().getStringArray(R.array.photo_editor_emoji);
        // Each array entry fills one row_emoji cell, so a grid position indexes emojis directly:
        // tapping the fourth cell sends emojis[3].
        grid.setAdapter(new ArrayAdapter<>(getContext(), R.layout.row_emoji, emojis));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                if (mEmojiListener != null) {
                    mEmojiListener.onEmojiClick(emojis[position]);
                }
                dismiss();
            }
        });
        return view;
    }
}
