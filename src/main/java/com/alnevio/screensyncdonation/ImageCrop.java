/*
 * Lets the user crop the picture currently shown in ImagePreview.imageView, whose drawable must be
 * a BitmapDrawable for the cast in onCreate. The crop box starts as a fixed 1:1 rectangle. Two
 * spinners, opened from the bottom toolbar, change the aspect ratio and the crop shape, and a
 * third toolbar item rotates the image by 90 degrees. The crop menu action writes the cropped
 * bitmap back into ImagePreview.imageView, oval-masked when that shape was chosen, sets
 * ImagePreview.getlink to false and closes. Cancel closes without touching the preview.
 */
package com.alnevio.screensyncdonation;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageCrop extends AppCompatActivity {
    CropImageView cropImageView;
    Spinner ratioSpinner;
    SpinnerAdapter ratioAdapter;
    Spinner shapeSpinner;
    SpinnerAdapter shapeAdapter;
    int width = 0;
    int height = 0;
    /**
     * True only after "Oval" is picked. The crop action reads it to decide whether to apply the
     * oval mask to the result.
     */
    boolean shape = false;
    /**
     * Stays false until the first "Free" selection has been turned into 1:1. From then on,
     * choosing "Free" unlocks the ratio.
     */
    boolean flag =false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_crop);


        cropImageView = findViewById(R.id.CropImageView);

        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);

        cropImageView.setScaleType(CropImageView.ScaleType.CENTER_INSIDE);
        // The preview's drawable is cast straight to BitmapDrawable. Any other drawable type fails
        // here with a ClassCastException.
        Drawable draw = ImagePreview.imageView.getDrawable();
        Bitmap bitmap=((BitmapDrawable)draw).getBitmap();

        width =bitmap.getWidth();
        height=bitmap.getHeight();
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setAutoZoomEnabled(true);
        // Starting at a fixed 1:1 matches the "1:1" entry that the ratio listener switches to on
        // its first call.
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setFixedAspectRatio(true);


        ratioSpinner = (Spinner)findViewById(R.id.spinner4);
        // The order matters: index 1 must stay "1:1", because the first-call handling below
        // selects position 1.
        final String[] aspectRatio ={"Free","1:1","3:4","4:3","16:9",};
        ArrayList<String> aspectRatioList = new ArrayList<>();
        aspectRatioList.addAll( Arrays.asList(aspectRatio));
        ratioAdapter = new ArrayAdapter<String>(this.getApplication(), R.layout.listrow, aspectRatioList);
        ratioSpinner.setAdapter(ratioAdapter);

        ratioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {


                if(ratioSpinner.getSelectedItem().toString() == "Free")
                {
                    // the first call comes from the initial selection, which is switched to 1:1
                    if(flag) {
                        cropImageView.setFixedAspectRatio(false);
                    }
                    else {
                        // Selecting position 1 fires the listener again, this time with "1:1",
                        // which applies the fixed square ratio.
                        ratioSpinner.setSelection(1);
                        flag =true;
                    }
                }
                else if(ratioSpinner.getSelectedItem().toString() == "1:1")
                 {
                     cropImageView.setAspectRatio(1, 1);
                     cropImageView.setFixedAspectRatio(true);
                 }
                else if(ratioSpinner.getSelectedItem().toString() == "3:4")
                {
                    // The arguments are width then height, so 3:4 gives a taller-than-wide box and
                    // 4:3 a wider one.
                    cropImageView.setAspectRatio(3, 4);
                    cropImageView.setFixedAspectRatio(true);
                }
                else if(ratioSpinner.getSelectedItem().toString() == "4:3")
                 {
                     cropImageView.setAspectRatio(4, 3);
                     cropImageView.setFixedAspectRatio(true);
                 }
                else if(ratioSpinner.getSelectedItem().toString() == "16:9")
                 {
                     cropImageView.setAspectRatio(16, 9);
                     cropImageView.setFixedAspectRatio(true);
                 }
                // The spinner is made invisible after every choice and is opened only through the
                // toolbar's performClick.
                ratioSpinner.setVisibility(View.INVISIBLE);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                ratioSpinner.setVisibility(View.INVISIBLE);
            }

        });


        shapeSpinner = (Spinner)findViewById(R.id.spinner5);
        final String[] shapeRatio ={"Rectangle","Oval",};
        ArrayList<String> shapeRatioList = new ArrayList<>();
        shapeRatioList.addAll( Arrays.asList(shapeRatio));
        shapeAdapter = new ArrayAdapter<String>(this.getApplication(), R.layout.listrow, shapeRatioList);
        shapeSpinner.setAdapter(shapeAdapter);
        shapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Only the shape flag and the view's outline change here. The oval mask itself is
                // applied to the pixels only at crop time.
                if(shapeSpinner.getSelectedItem().toString() == "Rectangle")
                {
                    shape=false;
                    cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
                }
                else if(shapeSpinner.getSelectedItem().toString() == "Oval")
                {
                    shape=true;
                    cropImageView.setCropShape(CropImageView.CropShape.OVAL);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_bottom);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Two toolbar items only open the hidden spinners' dropdowns; the third rotates
                // the image by a fixed quarter turn each tap.
                if(item.getItemId() == R.id.aratio){
                    ratioSpinner.performClick();
                }
                else if(item.getItemId() == R.id.rotate){
                    cropImageView.rotateImage(90);
                }
                else if(item.getItemId() == R.id.shape){
                    shapeSpinner.performClick();
                }


                return true;
            }

        });
        toolbar.inflateMenu(R.menu.cropm);



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();



        if (id == R.id.crop) {


            // getCroppedImage returns the pixels inside the current crop window. toOvalBitmap then
            // replaces them with an oval-masked copy when the oval shape was chosen.
            Bitmap bitmap = cropImageView.getCroppedImage();
            if(shape) {
                bitmap = CropImage.toOvalBitmap(bitmap);
            }
            BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
            // Results are handed back by writing straight into ImagePreview's static image view
            // rather than through an activity result.
            ImagePreview.imageView.setImageDrawable(ob);
            ImagePreview.getlink = false;
            finish();
            return true;
        }
        else if(id ==R.id.cancel){
            // Cancel closes without changing the preview. Since it does not return here, the
            // superclass handler also receives the item.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
