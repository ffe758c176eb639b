/*
 * Shows one image in a zoomable view and offers rotate, draw, crop, save, delete, share and upload
 * actions on it. load() picks the image source from static flags set before the activity starts: a
 * media picker or a passed intent when flag is set, remote gallery links when server is set, local
 * gallery entries when gallery is set, and otherwise the file at ScreenShot.path. Static fields
 * such as edit, diadromi, position, getlink, cLink, height and width hold the current image's
 * state where other classes can read it. Uploads go through Volley, and logged-in users have their
 * stored credentials checked first. onDestroy clears the static flags and deletes the temporary
 * files so the next opening starts fresh.
 */
package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ImagePreview extends AppCompatActivity{
    private static final int SELECT_PHOTO = 100;
    /**
     * Name of the private preferences file loaded into prefs, which holds the diafimiseis
     * counters, the "penabled" proxy switch and the "imagepreviewfirstopen" marker.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    static SharedPreferences prefs;
    /**
     * Opened from Config.SHARED_PREF_NAME. It holds the login state under "loggedin", "email" and
     * "pass", which checklogin and uploadImage read.
     */
    static SharedPreferences sharedPreferences;
    static ImageViewTouch imageView;
    /**
     * Static, so the bitmap taken from the view before rotate, draw and save stays reachable from
     * other classes after this call returns.
     */
    static Bitmap edit;
    Bitmap bitmap;
    Bitmap bmp;
    /**
     * Index into the Gallery arrays. load() treats 0 as not yet read and then takes the "position"
     * intent extra, where -1 means the extra was missing. onDestroy resets it to 0.
     */
    static int position;
    ProgressDialog loading;
    /**
     * Request code compared in onActivityResult. Only a RESULT_OK result with this code is handed
     * to onSelectFromGalleryResult.
     */
    int SELECT_FILE=1;
    static Boolean diafimisi=false;
    int diafimiseis = 0,scrolldiafimiseis = 0,rotation = 0;
    static Button btn;
    Toolbar toolbarBottom;
    /**
     * flag selects the picker or intent source, and server selects remote gallery links. save and
     * reset both branch on them, and onDestroy clears them.
     */
    static boolean flag,server;
    static boolean gallery;
    boolean changed_l = false;
    private String KEY_IMAGE = "image";
    private String KEY_UNAME = "username";
    /**
     * One-shot request: the next onCreate starts ChatHeadService and then clears it.
     */
    static boolean chatHS;
    String name = "uploader";
    RequestQueue requestQueue = null;
    StringRequest stringRequest;
    RequestQueue mrequestQueue;
    private boolean loggedIn = false;
    /**
     * Once set, it is reused by later calls to onSelectFromGalleryResult instead of being read
     * from the intent again. It is cleared only in onDestroy.
     */
    static Uri selectedImageUri = null;
    String currentImageFile;
    /**
     * True when cLink holds a link for the shown image. The sharel button then copies cLink
     * instead of uploading, and its icon switches to the link icon.
     */
    static boolean getlink;
    static String cLink = "";
    static String diadromi = "";
    static String previousDiadromi = "";
    static boolean getD = false;
    /**
     * Intent whose EXTRA_STREAM carries the image. When it is non-null, load() skips the media
     * picker and feeds this intent straight to onSelectFromGalleryResult.
     */
    static Intent imageI = null;
    Bitmap pickbitmap = null;
    /**
     * Static reference to the most recently created instance, set at the start of onCreate.
     */
    static Activity IP;
    /**
     * Intrinsic size of the shown drawable, captured just before DrawActivity is opened.
     */
    static int height, width;
    private Display mDisplay;
    /**
     * Last display rotation seen by OrientationChangeCallback. It is handed to DrawActivity when
     * drawing starts.
     */
    private int mRotation;
    private OrientationChangeCallback mOrientationChangeCallback;
    static boolean getvisionlink;
    /**
     * Set by the Picasso callbacks and by rotate. The rotate button is ignored while it is false,
     * so a second tap cannot act on an image that has not finished loading.
     */
    Boolean imageReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // Stored before anything else so IP already points to this instance while the rest of
        // onCreate runs.
        IP = this;
        if(chatHS) {
            startService(new Intent(getApplicationContext(), ChatHeadService.class));
            chatHS = false;
        }
        prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Read once here. This value decides whether the sharel button runs checklogin before
        // uploading.
        loggedIn = sharedPreferences.getBoolean("loggedin", false);
        diafimiseis = prefs.getInt("diafimiseis", 0);
        scrolldiafimiseis = prefs.getInt("scrolldiafimiseis", 0);
        // The view must be found before load(), because every load path draws into imageView.
        imageView = (ImageViewTouch) findViewById(R.id.imageView);
        load();
        toolbarBottom = (Toolbar) findViewById(R.id.toolbar_bottom);
        toolbarBottom.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.share) {
                    DialogFragment newFragment = new ShareDialog();
                    newFragment.show(getFragmentManager(), "missiles");
                }
                else if (item.getItemId() == R.id.send) {
                    send();
                }
                else if (item.getItemId() == R.id.rotate) {
                    if (imageReady) {
                        getlink = false;
                        // Works on the bitmap currently shown. getlink is cleared because the
                        // rotated image no longer matches any uploaded link, and imageReady is
                        // cleared until rotate sets it again.
                        edit = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        imageReady = false;
                        rotate(90, edit);
                    }
                }
                else if (item.getItemId() == R.id.crop) {
                    Intent intent = new Intent(getApplicationContext(), ImageCrop.class);
                    startActivity(intent);
                }
                else if (item.getItemId() == R.id.draw) {
                    Intent intent = new Intent(getApplicationContext(), DrawActivity.class);
                    // The bitmap, its intrinsic size and the current display rotation are stored
                    // in static fields before DrawActivity starts, so they are set when that
                    // screen opens.
                    edit = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    height = imageView.getDrawable().getIntrinsicHeight();
                    width = imageView.getDrawable().getIntrinsicWidth();
                    DrawActivity.orientation = mRotation;
                    startActivity(intent);
                }
                else if (item.getItemId() == R.id.sharel) {
                    // First tap uploads the image. After a successful upload getlink is true, so
                    // later taps only copy cLink to the clipboard.
                    if (!getlink) {
                        if (isNetworkAvailable()) {
                            // For a logged-in user, checklogin verifies the stored credentials and
                            // calls uploadImage only when the server answers "success". Anonymous
                            // users upload directly.
                            if (loggedIn) {
                                checklogin();
                            } else {
                                uploadImage();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied Text", ImagePreview.cLink);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(ImagePreview.this,"Link added to clipboard", Toast.LENGTH_LONG).show();
                    }
                }
                else if (item.getItemId() == R.id.sharevision) {
                    // getvisionlink blocks a second upload to Vision. onDestroy clears it.
                    if (!ImagePreview.getvisionlink) {
                        if (isNetworkAvailable()) {
                            DialogFragment newFragment = new VisionAskDialog();
                            newFragment.show(getFragmentManager(), "missiles");
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(ImagePreview.this,"Already uploaded to Vision", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }
        });
        // Inflate a menu to be displayed in the toolbar
        toolbarBottom.inflateMenu(R.menu.image);

        // Runs after inflateMenu, because findItem needs the items the inflated menu provides.
        if (ImagePreview.getlink){
            toolbarBottom.getMenu().findItem(R.id.sharel).setIcon(R.drawable.getlink);
        }

        // mDisplay must be set before the listener is enabled, since onOrientationChanged reads
        // it.
        mDisplay = this.getWindowManager().getDefaultDisplay();
        mOrientationChangeCallback = new OrientationChangeCallback(getApplicationContext());
        // The listener is enabled only on devices with an orientation sensor. onDestroy disables
        // it.
        if (mOrientationChangeCallback.canDetectOrientation()) {
            mOrientationChangeCallback.enable();
        }
        //Show the intro dialog the first time this activity opens
        if (prefs.getInt("imagepreviewfirstopen",0)==0){
            DialogFragment newFragment = new ImagePreviewFirstOpen();
            newFragment.show(getFragmentManager(), "missiles");
        }
    }

    /**
     * Tracks the display rotation rather than the raw sensor angle. On each sensor event it copies
     * the display's current rotation constant into mRotation, and it ignores the angle parameter.
     */
    private class OrientationChangeCallback extends OrientationEventListener {

        public OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Locks on the listener instance, so two events cannot update mRotation at the same
            // time through this method.
            synchronized (this) {
                final int rotation = mDisplay.getRotation();
                if (rotation != mRotation) {
                    mRotation = rotation;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Top menu with the reset, save and delete actions handled in onOptionsItemSelected.
        inflater.inflate(R.menu.imagem, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reset discards view-only edits such as rotation. Sources other than the picker are
        // reloaded through load(). A picked image is reloaded from the file at diadromi with no
        // memory cache, so the unedited file is read again.
        if (id == R.id.reset) {
            if (!flag)
                load();
            else {
                Picasso.get()
                        .load(Uri.fromFile(new File(diadromi)))
                        .fit()
                        .centerInside()
                        .noFade()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                imageReady = true;
                                // loading is the dialog created in load() on the flag path.
                                loading.dismiss();
                                diadromi = currentImageFile;
                            }

                            @Override
                            public void onError(Exception e) {
                                loading.dismiss();
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.importImage), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
            }
            return true;
        }
        if (id == R.id.save){
            // edit is refreshed first, so the save dialogs see the image as it is now shown,
            // rotations included.
            edit = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            // Only a screenshot, where neither flag nor server is set, gets SaveDialog. Picked and
            // remote images get SaveToDialog.
            if (!flag && !server) {
                DialogFragment newFragment = new SaveDialog();
                newFragment.show(getFragmentManager(), "missiles");
            }
            else {
                DialogFragment newFragment = new SaveToDialog();
                newFragment.show(getFragmentManager(), "missiles");
            }
            return true;
        }
         if (id == R.id.delete){
             DialogFragment newFragment = new DeleteDialog();
             newFragment.show(getFragmentManager(), "missiles");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Restores the upload icon whenever no link is held, for example after a rotate has
        // cleared getlink.
        if (!getlink){
        toolbarBottom.getMenu().findItem(R.id.sharel).setIcon(android.R.drawable.ic_menu_upload);}
    }


    /**
     * Posts the shown image as a Base64 JPEG together with an uploader name. The response body is
     * taken as the link: it is copied to the clipboard, stored in cLink, and getlink is set so the
     * button switches to copy mode.
     */
    private void uploadImage(){
        // This local dialog hides the loading field, so it is separate from the dialog that load()
        // creates.
        final ProgressDialog loading = ProgressDialog.show(this,"Uploading...","Please wait...",false,false);
        stringRequest=new StringRequest(Request.Method.POST, "https://uploads.example/appupload.php",
            new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                //Disimissing the progress dialog
                loading.dismiss();
                //clipboard
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", s);
                clipboard.setPrimaryClip(clip);
                cLink = s;
                //Showing toast message of the response
                Toast.makeText(ImagePreview.this,"Link added to clipboard", Toast.LENGTH_LONG).show();
                toolbarBottom.getMenu().findItem(R.id.sharel).setIcon(R.drawable.getlink);
                getlink = true;
                // Each upload builds its own queue, so its cache is cleared once the single
                // request has finished.
                requestQueue.getCache().clear();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //Dismissing the progress dialog
                        loading.dismiss();
                        //Showing toast
                        Toast.makeText(ImagePreview.this,volleyError.getMessage(), Toast.LENGTH_LONG).show();
                        requestQueue.getCache().clear();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Converting Bitmap to String
                bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                String image = getStringImage(bitmap);
                //Getting uploader name
                SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
                loggedIn = sharedPreferences.getBoolean("loggedin", false);

                // The uploader name is the trimmed stored email when logged in, and "uploader"
                // otherwise.
                if(loggedIn) {
                    name = sharedPreferences.getString("email", "Not Available");
                    name = name.trim();
                }
                else {
                    name = "uploader";
                }
                //Creating parameters
                Map<String,String> params = new Hashtable<String, String>();
                //Adding parameters
                params.put(KEY_IMAGE, image);
                params.put(KEY_UNAME, name);
                //returning parameters
                return params;
            }
        };
        // Timeout of 20000 ms with zero retries: the POST is sent at most once, and a timeout goes
        // straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        if (!(ImagePreview.prefs.getBoolean("penabled", false))) {
            requestQueue = Volley.newRequestQueue(this);
        }
        else {
            requestQueue = Volley.newRequestQueue(this, new ProxiedHurlStack());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Compresses at JPEG quality 90 and encodes with Base64.DEFAULT, which wraps the output with
     * line breaks. The result is the "image" POST field.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Writes the shown bitmap to cache/images/scrnsync.jpeg and shares it through FileProvider
     * with a text extra. The file name must match the one saveBitmapnewWay writes.
     */
    public void send(){
        bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // The write must finish before getUriForFile and the share. A failed write is only printed
        // as a stack trace, so the share still points at that path.
        saveBitmapnewWay(bitmap);
        File imagePath = new File(getApplication().getCacheDir(), "images");
        File newFile = new File(imagePath, "scrnsync.jpeg");
        // getUriForFile needs this authority to match the FileProvider declared for the app. The
        // cache "images" folder must be one of the paths it exposes.
        Uri contentUri = FileProvider.getUriForFile(getApplication(), "com.alnevio.screensyncdonation.fileprovider", newFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#Screensync\nhttps://play.google.com/store/apps/details?id=com.alnevio.screensyncdonation");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.setDataAndType(contentUri, getApplicationContext().getContentResolver().getType(contentUri));
        // Grants the receiving app read access to the content URI, which it could not open
        // otherwise.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent,"Share"));
    }

    /**
     * Uses a fixed file name, so each call overwrites the copy from the previous share. mkdirs is
     * harmless when the folder already exists.
     */
    public void saveBitmapnewWay(Bitmap bmp) {
        try {
            File imagePath = new File(getApplication().getCacheDir(), "images");
            imagePath.mkdirs();
            FileOutputStream out = new FileOutputStream(imagePath + "/scrnsync.jpeg");
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the given path. Failures are logged under "GREC"
     * and not thrown, so the caller cannot tell whether the file was written.
     */
    public void saveBitmap(Bitmap bitmap, String path) {
        File imagePath = new File(path);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
        catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With RESULT_OK, only the SELECT_FILE request code is handled. A cancelled picker
        // finishes the activity, since there is then no image to show.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
        }
        else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * Re-checks the stored email and password with the server. A response of "success", compared
     * without case, leads to uploadImage. Any other response clears the stored login, shows a
     * notice and opens the LogIn dialog. A network error only shows a toast and uploads nothing.
     */
    private void checklogin(){
        final String email = sharedPreferences.getString("email", "Not Available");
        final String password = sharedPreferences.getString("pass", "Not Available");
        StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://uploads.example/android/androidlogin.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equalsIgnoreCase("success")) {
                            uploadImage();
                            // mrequestQueue is assigned before the request is added, and the
                            // response arrives only after that, so the queue is set when this line
                            // runs.
                            mrequestQueue.getCache().clear();
                        }
                        else {
                            //If the server response is not success
                            //Displaying an error message on toast
                            SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
                            //Creating editor to store values to shared preferences
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            //Adding values to editor
                            editor.putBoolean("loggedin", false);
                            // Clearing "loggedin", "email" and "pass" together means the next
                            // sharel tap skips checklogin until the user logs in again.
                            editor.putString("email", "");
                            editor.putString("pass", "");
                            //Saving values to editor
                            editor.apply();
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.pass_changed),Toast.LENGTH_LONG).show();
                            mrequestQueue.getCache().clear();
                            DialogFragment newFragment = new LogIn();
                            newFragment.show(getFragmentManager(), "missiles");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Adding parameters to request
                Map<String, String> params = new HashMap<>();
                params.put("username", email);
                params.put("password",password);
                return params;
            }

        };


        //Adding request to the queue
        if (!(prefs.getBoolean("penabled", false))) {
            mrequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        else {
            mrequestQueue = Volley.newRequestQueue(getApplicationContext(), new ProxiedHurlStack());
        }
        mrequestQueue.add(loginRequest);
    }

    /**
     * True only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Takes the image URI from the picker result (getData) or, when imageI is set, from
     * EXTRA_STREAM. It decodes the bitmap, resolves a file path and reads the EXIF orientation,
     * then loads that file into the view through Picasso, which dismisses loading when it
     * finishes.
     */
    public void onSelectFromGalleryResult(Intent data) {
        final String tmpPath = Environment.getExternalStorageDirectory() + "/ScreenSync/tmp.jpg";
        if (selectedImageUri==null) {
            if (imageI==null)
                selectedImageUri = data.getData();
            else selectedImageUri = data.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        try {
            pickbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
            // When no path can be read from the URI, the decoded bitmap is written to tmpPath. For
            // that file URI, getRealPathFromURI returns the URI's own path when the query gives a
            // null cursor.
            try {currentImageFile = getRealPathFromURI(selectedImageUri, this);}catch (Exception e){
                saveBitmap(pickbitmap,tmpPath);
                currentImageFile = getRealPathFromURI(Uri.fromFile(new File(tmpPath)), this);
            }
            ExifInterface ei = new ExifInterface(currentImageFile);
            // Maps the EXIF tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
            // ROTATE_270 gives 270. NORMAL and any other value, such as flips, leave 0.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: rotationAngle = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: rotationAngle = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: rotationAngle = 270; break;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            // With filtering on, a 90° turn swaps the dimensions. For example, a 4000x3000 bitmap
            // becomes 3000x4000.
            pickbitmap = Bitmap.createBitmap(pickbitmap, 0, 0, pickbitmap.getWidth(), pickbitmap.getHeight(), matrix, true);

            Picasso.get()
                    .load(Uri.fromFile(new File(currentImageFile)))
                    .fit()
                    .centerInside()
                    .noFade()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            imageReady = true;
                            // loading was created by load() before this method ran. It is
                            // dismissed on success, on error and in the IOException branch alike.
                            loading.dismiss();
                            diadromi = currentImageFile;
                        }

                        @Override
                        public void onError(Exception e) {
                            loading.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.importImage), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
        }
        catch (IOException e) {
            loading.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.importImage), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Turns the given bitmap clockwise by angle degrees into a new bitmap and shows it. Only the
     * view changes, never a file. Each tap adds 90°, so four taps bring the image back to where it
     * started, and a 1080x1920 image shows as 1920x1080 after one tap.
     */
    public void rotate(int angle, Bitmap bmp) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        Resources res = getResources();
        BitmapDrawable drawable = new BitmapDrawable(res,bmp);
        // set the Drawable on the ImageViewTouch
        imageView.setImageDrawable(drawable);
        // The new drawable is set synchronously, so the image is ready again as soon as
        // setImageDrawable returns.
        imageReady = true;
    }

    /**
     * Turns a URI into a file path. A null cursor falls back to the URI's own path, and otherwise
     * the DATA column of the first row is used.
     */
    public static String getRealPathFromURI(Uri contentUri, Activity activity) {
        Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
        String res;
        if (cursor==null) {
            // For a file URI, getPath is the filesystem path itself.
            res = contentUri.getPath();
        }
        else {
            // This assumes the query returned at least one row. An empty cursor or a missing DATA
            // column makes getString throw, after the cursor is closed. The caller above catches
            // that and takes the temp-file path.
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                res = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return res;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        ImagePreview.getlink = false;
        ImagePreview.getvisionlink = false;
        // Stops sensor callbacks, which would otherwise keep writing mRotation after the screen is
        // gone.
        mOrientationChangeCallback.disable();
        File file = new File(Environment.getExternalStorageDirectory() + "/screensync.jpg");
        if (file.exists()) {
            file.delete();
        }
        file = new File(Environment.getExternalStorageDirectory() + "/ScreenSync/tmp.jpg");
        if (file.exists()) {
            file.delete();
        }
        // Resetting position to 0 makes the next load() read the "position" intent extra again.
        position = 0;
        if (imageI!=null)
            imageI = null;
        if (selectedImageUri!=null)
            selectedImageUri = null;
        if (currentImageFile!=null)
            currentImageFile = null;
        if (pickbitmap!=null)
            pickbitmap = null;
        flag = false;
        server = false;
        gallery = false;
    }

    /**
     * Chooses the image source. flag uses the picker or imageI. Otherwise server shows remote
     * links with their masks, gallery shows local URIs, and neither shows the screenshot file.
     * Both gallery paths attach swipe navigation that wraps around the ends of the Gallery arrays.
     */
    public void load(){
        if (flag) {
            // The progress dialog is only needed on the picker path, where it is dismissed by the
            // Picasso callbacks in onSelectFromGalleryResult or reset.
            loading = ProgressDialog.show(this, getResources().getString(R.string.progress_t),
                    getResources().getString(R.string.progress_m), false, false);
            loading.setIndeterminate(true);
            Drawable drawable = getResources().getDrawable(R.drawable.progressbar);
            loading.setIndeterminateDrawable(drawable);
            if (imageI==null) {
                ImagePickUpUtil.openMediaSelector(this);
            }
            else {
                onSelectFromGalleryResult(imageI);
            }
        }
        else {
            if ((gallery || server)) {
                // Position 0 doubles as not yet set, so an index of 0 is simply read again from
                // the intent. A missing extra gives -1.
                if (position == 0)
                    position = getIntent().getIntExtra("position", -1);
                if (server){
                    getlink = true;
                    // Gallery.link and Gallery.mask share indexes: the mask entry becomes cLink,
                    // and getlink is set so sharel copies it without uploading again.
                    cLink = Gallery.mask[position];
                    Picasso.get()
                            .load(Gallery.link[position])
                            .placeholder(R.drawable.logo)
                            .error(R.drawable.logo) // optional
                            .centerInside()
                            .fit()
                            .noFade()
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    imageReady = true;
                                }

                                @Override
                                public void onError(Exception e) {
                                    imageReady = false;
                                }
                            });
                    // Swipes change the image only at minimum zoom, so dragging a zoomed image
                    // pans it instead. A right swipe goes back and a left swipe goes forward, each
                    // keeping cLink in step with position.
                    imageView.setOnTouchListener(new OnSwipeTouchListener() {

                        public boolean onSwipeRight() {
                            if (imageView.getScale() <= imageView.getMinScale()) {
                                if (position > 0) {
                                    position--;
                                    getlink = true;
                                    cLink = Gallery.mask[position];
                                    Picasso.get()
                                            .load(Gallery.link[position])
                                            .placeholder(R.drawable.logo)
                                            .error(R.drawable.logo) // optional
                                            .centerInside()
                                            .fit()
                                            .noFade()
                                            .into(imageView);
                                } else if (position == 0) {
                                    // Wraps from the first image to the last. For example, with 5
                                    // links a right swipe at 0 moves to 4.
                                    position = Gallery.link.length - 1;
                                    getlink = true;
                                    cLink = Gallery.mask[position];
                                    Picasso.get()
                                            .load(Gallery.link[position])
                                            .placeholder(R.drawable.logo)
                                            .error(R.drawable.logo) // optional
                                            .centerInside()
                                            .fit()
                                            .noFade()
                                            .into(imageView);
                                }
                            }
                            return true;
                        }

                        public boolean onSwipeLeft() {
                            if (imageView.getScale() <= imageView.getMinScale()) {
                                if (position < (Gallery.link.length - 1)) {
                                    position++;
                                    getlink = true;
                                    cLink = Gallery.mask[position];
                                    Picasso.get()
                                            .load(Gallery.link[position])
                                            .placeholder(R.drawable.logo)
                                            .error(R.drawable.logo) // optional
                                            .centerInside()
                                            .fit()
                                            .noFade()
                                            .into(imageView);
                                } else {
                                    // Wraps from the last image to the first. For example, with 5
                                    // links a left swipe at 4 moves to 0.
                                    position = 0;
                                    getlink = true;
                                    cLink = Gallery.mask[position];
                                    Picasso.get()
                                            .load(Gallery.link[position])
                                            .placeholder(R.drawable.logo)
                                            .error(R.drawable.logo) // optional
                                            .centerInside()
                                            .fit()
                                            .noFade()
                                            .into(imageView);
                                }
                            }
                            return true;
                        }

                        // Vertical swipes are consumed and do nothing.
                        public boolean onSwipeBottom() {

                            return true;
                        }


                        public boolean onSwipeTop() {
                            return true;
                        }
                    });
                }
                else {
                    // -1 means no index was passed, so only the logo is shown and no swipe
                    // listener is attached.
                    if (position != -1) {
                        Picasso.get()
                                .load(Gallery.imageList[position])
                                .placeholder(R.drawable.logo)
                                .noFade()
                                .error(R.drawable.logo) // optional
                                .into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // diadromi is set only after the image has loaded, from
                                        // the local URI at the index current at that moment.
                                        diadromi = getRealPathFromURI(Gallery.imageList[position],ImagePreview.this);
                                        imageReady = true;
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        imageReady = false;
                                    }
                                });
                        // Same wrap-around navigation as the server branch, over
                        // Gallery.imageList, with no link handling.
                        imageView.setOnTouchListener(new OnSwipeTouchListener() {

                            public boolean onSwipeRight() {
                                if (imageView.getScale() <= imageView.getMinScale()) {
                                    if (position > 0) {
                                        position--;
                                        Picasso.get()
                                                .load(Gallery.imageList[position])
                                                .placeholder(R.drawable.logo)
                                                .noFade()
                                                .error(R.drawable.logo) // optional
                                                .into(imageView);
                                    } else {
                                        // Right swipe at index 0 wraps to the last local image.
                                        position = Gallery.imageList.length - 1;
                                        Picasso.get()
                                                .load(Gallery.imageList[position])
                                                .placeholder(R.drawable.logo)
                                                .noFade()
                                                .error(R.drawable.logo) // optional
                                                .into(imageView);
                                    }
                                }
                                return true;
                            }

                            public boolean onSwipeLeft() {
                                if (imageView.getScale() <= imageView.getMinScale()) {
                                    if (position < (Gallery.imageList.length - 1)) {
                                        position++;
                                        Picasso.get()
                                                .load(Gallery.imageList[position])
                                                .placeholder(R.drawable.logo)
                                                .noFade()
                                                .error(R.drawable.logo) // optional
                                                .into(imageView);
                                    } else {
                                        // Left swipe at the last local image wraps to index 0.
                                        position = 0;
                                        Picasso.get()
                                                .load(Gallery.imageList[position])
                                                .placeholder(R.drawable.logo)
                                                .noFade()
                                                .error(R.drawable.logo) // optional
                                                .into(imageView);
                                    }
                                }
                                return true;
                            }

                            public boolean onSwipeBottom() {
                                return true;
                            }


                            public boolean onSwipeTop() {
                                return true;
                            }
                        });
                    }
                    else {
                        Picasso.get()
                                .load(R.drawable.logo)
                                .noFade()
                                .fit()
                                .into(imageView);
                    }
                }
            }
            else {
                // Screenshot mode loads ScreenShot.path without the memory cache, so the file is
                // read fresh each time.
                Picasso.get()
                        .load(Uri.fromFile(new File(ScreenShot.path)))
                        .placeholder(R.drawable.logo) // optional
                        .error(R.drawable.logo) // optional
                        .centerInside()
                        .fit()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                imageReady = true;
                            }

                            @Override
                            public void onError(Exception e) {
                                imageReady = false;
                            }
                        });
                // diadromi is set immediately, without waiting for the load callback, because the
                // path is already known.
                diadromi = ScreenShot.path;
                // Asks the media scanner to index the screenshot file so other apps can find it.
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(ScreenShot.path))));
            }
        }
    }
}
