/*
 * Lets the user draw, type text, add emoji and erase over the image held in ImagePreview.edit,
 * then hands the result back to ImagePreview. onCreate wires a PhotoEditor onto the editor view
 * and routes bottom-toolbar items to its modes. The properties sheet, the emoji sheet and the text
 * editor dialog report back through the listener methods, which forward each change to the same
 * PhotoEditor. Choosing OK renders the edits to a bitmap, stores it in the media store and loads
 * that Uri into ImagePreview.imageView before closing. Each launch also advances a counter kept in
 * the MyPrefs preferences.
 */
package com.alnevio.screensyncdonation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Toast;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.squareup.picasso.Picasso;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.OnSaveBitmap;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.ByteArrayOutputStream;

/**
 *  Photo Editing from ja.burhanrashid52.photoeditor
 */

public class DrawActivity extends AppCompatActivity implements OnPhotoEditorListener, EmojiBSFragment.EmojiListener, PropertiesBSFragment.Properties {
    static int d;
    Bitmap bitmap;
    static int fig;
    static int orientation;
    static int t;
    public static final String MyPREFERENCES = "MyPrefs" ;
    static int txtc;
    static int txts;
    static int txtt;
    static String txt;
    static int figc;
    static int figs;
    int ddiafimiseis = 0;
    /**
     * Opened on the MyPrefs file in onCreate; here it only reads and writes the ddiafimiseis
     * counter.
     */
    SharedPreferences prefs;

    boolean fopen = true;
    int x = 0;
    int y = 0;

    private PropertiesBSFragment mPropertiesBSFragment;
    private EmojiBSFragment mEmojiBSFragment;
    PhotoEditorView mPhotoEditorView;
    Typeface mEmojiTypeFace;
    PhotoEditor mPhotoEditor;
    Toolbar toolbarBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        prefs = getApplicationContext().getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // The stored counter cycles 0, 1, 2: a stored 0 becomes 1, 1 becomes 2, and a stored 2
        // sets ImagePreview.diafimisi and resets to 0, so from a fresh counter the flag is set on
        // every third launch. Any value above 2 is reset to 0 without setting it.
        ddiafimiseis = prefs.getInt("ddiafimiseis", 0);
        if (ddiafimiseis==2){
            ImagePreview.diafimisi=true;
            ddiafimiseis=0;
        }else if (ddiafimiseis>2){
            ddiafimiseis=0;
        }else{
            ddiafimiseis=ddiafimiseis+1;
        }
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("ddiafimiseis", ddiafimiseis);
        e.apply();

        mPropertiesBSFragment = new PropertiesBSFragment();
        mPropertiesBSFragment.setPropertiesChangeListener(this);
        mEmojiBSFragment = new EmojiBSFragment();
        mEmojiBSFragment.setEmojiListener(this);

        // The image shown for editing is taken from the static ImagePreview.edit bitmap.
        BitmapDrawable bd = new BitmapDrawable(getResources(), ImagePreview.edit);

        mPhotoEditorView = findViewById(R.id.photoEditorView);
        mPhotoEditorView.getSource().setImageDrawable(bd);
        mPhotoEditor = new PhotoEditor.Builder(this, mPhotoEditorView)
                .setPinchTextScalable(true) // set flag to make text scalable when pinch
                .build(); // build photo editor sdk
        // Brush mode is on from the start, so touches draw until another tool is picked.
        mPhotoEditor.setBrushDrawingMode(true);
        mPhotoEditor.setOnPhotoEditorListener(this);


        toolbarBottom = (Toolbar)findViewById(R.id.toolbar_bottom);
        toolbarBottom.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.draw) {
                    mPhotoEditor.setBrushDrawingMode(true);

                    mPropertiesBSFragment.show(getSupportFragmentManager(), mPropertiesBSFragment.getTag());
                }
                else if (item.getItemId() == R.id.text) {
                    // Drawing is turned off before the text dialog opens; when the dialog reports
                    // done, the entered text and colour are added to the image as new text.
                    mPhotoEditor.setBrushDrawingMode(false);

                    TextEditorDialogFragment.show(DrawActivity.this).setOnTextEditorListener(new TextEditorDialogFragment.TextEditor(){

                        @Override
                        public void onDone(String inputtext, int textcolor) {
                            mPhotoEditor.addText(inputtext, textcolor);
                        }
                    });
                }
                else if (item.getItemId() == R.id.undo) {
                    mPhotoEditor.undo();
                }  else if (item.getItemId() == R.id.redo) {
                    mPhotoEditor.redo();
                }
                else if (item.getItemId() == R.id.eraser) {
                    mPhotoEditor.setBrushDrawingMode(false);
                    mPhotoEditor.brushEraser();
                }
                else if (item.getItemId() == R.id.emoji) {
                    mEmojiBSFragment.show(getSupportFragmentManager(), mEmojiBSFragment.getTag());
                }
                // Every toolbar click is reported as handled, including items that match none of
                // the branches.
                return true;
            }
        });
        toolbarBottom.inflateMenu(R.menu.draw);
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.drawm, menu);
        return true;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // saveAsBitmap reports back later, so true is returned at once and the activity stays open
        // until onBitmapReady finishes it.
        if (id == R.id.ok) {
            ImagePreview.getlink = false;

            mPhotoEditor.saveAsBitmap(new OnSaveBitmap() {
                @Override
                public void onBitmapReady(Bitmap saveBitmap) {
                    // The edited bitmap is put into the media store and the preview loads it by
                    // Uri; the activity closes only once the bitmap is stored.
                    Uri edited = getImageUri(DrawActivity.this, saveBitmap);
                    // A failed media store insert is handled like a failed render: the toast is
                    // shown and the activity stays open with the edits still in place.
                    if (edited == null) {
                        onFailure(null);
                        return;
                    }
                    Picasso.get().load(edited).into(ImagePreview.imageView);
                    finish();
                }

                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(DrawActivity.this, getString(R.string.savefailed), Toast.LENGTH_LONG).show();
                }
            });
            return true;
        }
        else if (id == R.id.cancel) {
            // Cancel closes without saving, then still falls through to the superclass handler.
            finish();

        }else if (id == R.id.reset) {
            mPhotoEditor.clearAllViews();
        }

        return super.onOptionsItemSelected(item);
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage returns null when the media store cannot take the image, and so does this.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    @Override
    public void onEmojiClick(String emojiUnicode) {
        // Called by the emoji sheet with the chosen emoji string, which is then added to the
        // image.
        mPhotoEditor.addEmoji(emojiUnicode);
    }

    /**
     * These three callbacks come from the properties sheet opened by the draw item and apply the
     * chosen colour, opacity and size to the brush.
     */
    @Override
    public void onColorChanged(int colorCode) {
        mPhotoEditor.setBrushColor(colorCode);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        mPhotoEditor.setOpacity(opacity);
    }

    @Override
    public void onBrushSizeChanged(int brushSize) {
        mPhotoEditor.setBrushSize(brushSize);
    }

    @Override
    public void onEditTextChangeListener(final View rootView, String text, int colorCode) {
        // Called when an added text is chosen for editing: the dialog opens prefilled with its
        // current text and colour. On done, that same rootView is updated instead of a new text
        // being added.
        TextEditorDialogFragment textEditorDialogFragment = TextEditorDialogFragment.show(this, text, colorCode);
        textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
            @Override
            public void onDone(String inputText, int colorCode) {
                mPhotoEditor.editText(rootView, inputText, colorCode);
            }
        });
    }
    /**
     * The add, remove and view-change callbacks below are required by OnPhotoEditorListener and do
     * nothing here.
     */
    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onRemoveViewListener(int numberOfAddedViews) {

    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {

    }
}
