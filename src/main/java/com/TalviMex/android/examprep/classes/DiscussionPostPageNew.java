/*
 * Shows the paged question list of one discussion forum and lets a signed-in user post a text
 * question, with or without answer options, or an image question with a caption. loadDiscussions
 * sends a form request through ServiceCallTask, and onResult parses each JSON page, appends Post
 * objects to the shared posts list and binds them to a DiscussionPostAdapter. Image questions pass
 * through the camera or gallery, onActivityResult, compressImage and then AskQuestionTask. Text
 * questions are sent from showAskQuestionDialog as an ASK_QUESTION request, and a successful one
 * resets paging and reloads the list.
 */
package com.TalviMex.android.examprep.classes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.DiscussionPostAdapter;
import com.TalviMex.android.examprep.backgroundservices.AskQuestionTask;
import com.TalviMex.android.examprep.callbacks.EndlessScrollListener;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.Post;
import com.TalviMex.android.examprep.mba_user_screen.MBA_Login1;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.sufficientlysecure.HtmlTextView;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import okhttp3.FormBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the floating button, the try-again view and each added
 * option's cross view. It is also the ResultCallback for both request types and the adapter's
 * listener for taps on a post.
 */
public class DiscussionPostPageNew extends AppCompatActivity implements View.OnClickListener, ResultCallback, DiscussionPostAdapter.PostActionListener, View.OnLayoutChangeListener {

    RecyclerView recyclerView;
    HtmlTextView descriptionView;
    TextView errorView;
    /**
     * Absolute path of the file the camera app was told to write. Being static, it is shared by
     * every instance of this activity in the process, so onActivityResult can still read it if the
     * activity is recreated while the camera is open.
     */
    static String currentPhotoPath;
    FloatingActionButton fab;

    TextView titleView, messageView, tryAgainView;
    ImageView networkImage, noNetworkView;
    View networkLayer, questionTitleView;

    String userId, forumId, discussionTopic,
            option1Text, option2Text, option3Text;
    /**
     * currentPage is pre-incremented when a request is built and then replaced by the page number
     * the server returns. totalPages comes from the last response and limits how far endless
     * scrolling loads.
     */
    int totalPages = 1, currentPage = 0;
    /**
     * Number of extra option rows currently in the ask dialog. It also supplies the view id of the
     * next row, so rows carry ids 0, 1, 2 in the order they were added.
     */
    private int optionCount = 0;
    LinearLayoutManager layoutManager;
    Toolbar toolbar;
    /**
     * Every post loaded so far across all pages. Its size decides whether a network failure gets a
     * snackbar (list already shown) or the full-screen no-network layer (nothing shown yet).
     */
    ArrayList<Post> posts;
    DiscussionPostAdapter adapter;
    LinearLayout topicDetailsHolder;
    /**
     * Shared between the listing and ask requests; whichever request built it last is the one
     * reported with a JSON parse failure in onResult.
     */
    FormBody.Builder requestParams;
    ServiceCallTask discussionTask;
    /**
     * Set when the user opens the options section of the ask dialog; askButton reads option fields
     * only when it is true.
     */
    private boolean hasOptions = false;
    private EditText questionEdit,
            option1Edit, option2Edit;
    private Button cancelButton, askButton;
    private TextView dialogTitleView;
    private LinearLayout optionsLayer,
            addMoreOptionsLayout;
    private TextView addOptionsView, option1Cross,
            option2Cross, addMoreView;
    private View optionView;
    private TextView optionCrossView;
    private ArrayList<String> optionList;
    private ServiceCallTask uploadTask;
    private EditText optionEdit;
    /**
     * imagePath holds the compressed image that AskQuestionTask uploads; description comes from
     * the launching intent and is shown as HTML and sent with image questions.
     */
    private String imagePath = "", description = "";

    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;

    /**
     * Uri of the camera output file, used as the preview in the caption dialog for camera results.
     */
    private Uri photoUri;

    private RelativeLayout parentLayout;

    CoordinatorLayout rootLayout;

    /**
     * Tracks the app bar position so the offset listener changes views only when the position
     * moves into a new state.
     */
    private enum CollapseState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the activity is
     * in the foreground.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @SuppressLint("RestrictedApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter action is the message text itself, so only broadcasts sent with exactly
            // that action string, compared ignoring case, reach this branch.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // With posts already on screen the list stays visible and only a snackbar is
                // shown; with an empty list the whole content is swapped for the no-network layer
                // with a try-again view.
                if (posts.size() > 0) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "receiver", " here ");
                    AppUtils.dismissProgress();
                    AppUtils.showNoInternetSnackbar(parentLayout);
                } else {
                    AppUtils.dismissProgress();
                    rootLayout.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noNetworkView.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    titleView.setText("Oops!");
                    messageView.setText("Please check your internet connection.");
                    tryAgainView.setText("Try Again");
                }
            }
        }
    };
    /**
     * Creates an empty JPEG file in the public Pictures directory to receive a camera capture. The
     * name is "author_" plus a yyyyMMdd_HHmmss timestamp; IOException from the directory or file
     * creation reaches the caller.
     */
    private File createImageFile() throws IOException {
        AppUtils.logMessage(AppUtils.LogLevel.e, "createImageFile ",  "createImageFile " );
        String authorOf = "author_";
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = authorOf + timeStamp + "_";
        AppUtils.logMessage(AppUtils.LogLevel.e, "createImageFile ", "imageFileName " + imageFileName);
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        AppUtils.logMessage(AppUtils.LogLevel.e, "createImageFile ", "storageDir " + storageDir.toString());
        // createTempFile inserts a generated string between the prefix and the ".jpg" suffix, so
        // two captures in the same second still get different files.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        AppUtils.logMessage(AppUtils.LogLevel.e, "createImageFile ", "image " + image.toString());
        return image;

    }

    /**
     * Used for gallery picks. It checks that the file decodes, compresses it into imagePath, and
     * warns when offline, because the upload happens later from the caption dialog.
     */
    private void loadImage(String imagePath) {
        try {
            // Decoding once up front rejects files that are not images
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // decodeFile returns null when the file can't be decoded, so getWidth throws and the
            // catch block shows the unsupported-file toast, leaving imagePath unchanged.
            BitmapFactory.decodeFile(imagePath, options).getWidth();

            // Stores the compressed copy's path, not the picked file's, so the upload uses the
            // smaller JPEG.
            this.imagePath = compressImage(imagePath);
            if (!ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
                AppUtils.showNoInternetSnackbar(rootLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Exception Unsupported file");
        }
    }

    /**
     * Returns a file named from the current day and minute in a "TCY" folder on external storage,
     * creating the folder first. Returns null when the folder is missing and can't be created.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/TCY");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        // The timestamp only goes down to minutes, so two saves in the same minute get the same
        // name and the second overwrites the first.
        String mImageName = "MI_" + timeStamp + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + mImageName);
    }

    /**
     * Code 100 starts a camera capture whose result comes back as request code 2; code 101 opens
     * the gallery picker, whose result comes back as request code 1. onActivityResult depends on
     * these request codes.
     */
    private void startImageIntent(int code){
        Intent intent;
        AppUtils.logMessage(AppUtils.LogLevel.e, "proceedAfterPermission ", " code " + code);
        switch (code) {
            case 100:
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Ensure that there's a camera activity to handle the intent
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "photoFile ",  "photoFile " );
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        AppUtils.logMessage(AppUtils.LogLevel.e, "IOException ",  "photoFile " + ex.toString());
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // Saved before launching so onActivityResult can find the written file;
                        // the camera result intent itself is not used to get the path.
                        currentPhotoPath = photoFile.getAbsolutePath();
                        AppUtils.logMessage(AppUtils.LogLevel.e, "mCurrentPhotoPath ",  "photoFile " + currentPhotoPath);
                        Uri photoURI;
                        photoURI = Uri.fromFile(photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        // When createImageFile failed, photoFile is null and nothing is launched;
                        // the failure only appears in the log.
                        startActivityForResult(intent, 2);
                    }
                }
                break;
            case 101:
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picker returns the chosen item's content or file Uri in the result intent's
                // data.
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * Writes a decoded bitmap as PNG to the file from getOutputMediaFile. Returns null only when
     * that file can't be made; a write failure is ignored and the file is still returned.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        File file = getOutputMediaFile();
        if (file == null) {
            return null;
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (IOException ignored) {
        }
        return file;
    }

    /**
     * Picks the decode subsampling factor for the given target size. It starts from the smaller of
     * the rounded height and width ratios, then raises it until the decoded pixel count is at most
     * twice the target. Example: a 4000x3000 source with a 1600x1200 target gives ratios
     * round(2.5)=3 for both, so 3; 12,000,000/9 is about 1.33 million, below the 3,840,000 cap, so
     * 3 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A source already within the target in both dimensions keeps a factor of 1, apart from
        // the pixel-cap loop below.
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Each step increases the factor by one; the loop ends once totalPixels divided by the
        // square of the factor no longer exceeds the cap.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Produces a JPEG copy that fits within 1600x2000, rotated upright from EXIF, and returns its
     * path. It reads only the bounds first, works out the target size keeping the aspect ratio,
     * decodes subsampled, draws onto a bitmap of exactly the target size, rotates, and saves at
     * quality 80.
     */
    public String compressImage(String pathName) {
        Bitmap bm;
        /*********** Decode image size *************/
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // decoded, so bm is not a usable bitmap yet.
        options.inJustDecodeBounds = true;
        bm = BitmapFactory.decodeFile(pathName, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        /********  Finds the ratio that can be used for compressing the image  *********/
        float maxHeight = 2000.0f;
        float maxWidth = 1600.0f;
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        /*Resize the image*/
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Taller-than-limit shapes are scaled by height, wider ones by width. Example:
            // 4000x3000 has ratio 1.33, above 0.8, so the scale is 1600/4000=0.4 and the target is
            // 1600x1200. A 3000x4000 source has ratio 0.75, so the scale is 2000/4000=0.5 and the
            // target is 1500x2000. A ratio equal to 0.8 goes straight to 1600x2000.
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }
        // Here options still holds the source bounds, so the factor is computed from the full-size
        // dimensions against the target.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;

        /************** Create the scaled bitmap *****************/
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            // This second decode produces the real pixels; it also overwrites outWidth and
            // outHeight with the decoded bitmap's size, which the ratios below rely on.
            bm = BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        Bitmap scaledBitmap = null;
        try {
            // The canvas bitmap has exactly the target size, so the final image size is set here
            // and not by the subsampled decode.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // Scale factors from the decoded size to the target size; together with the centred draw
        // below they make the decoded bitmap fill the canvas.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The bitmap is placed centred on the canvas midpoint, which is also the scale pivot, so
        // scaling stretches it evenly to every edge.
        canvas.drawBitmap(bm, middleX - bm.getWidth() / 2, middleY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        /*Rotate the image according to its EXIF orientation*/
        ExifInterface exif;
        try {
            exif = new ExifInterface(pathName);
            // A missing tag yields 0, which leaves the matrix as identity. The values 6, 3 and 8
            // are the EXIF orientations that need 90, 180 and 270 degree rotations to display
            // upright.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // createBitmap with a matrix returns a rotated copy, so a 1600x1200 image tagged 6
            // becomes 1200x1600.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        // The output goes to a new timestamped file, so the source photo is left untouched.
        String filename = createCompressedFile();
        try {
            out = new FileOutputStream(filename);
            // JPEG at quality 80 trades some detail for a smaller upload than the PNG saved by
            // saveBitmapToFile.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Builds the output path as the current epoch milliseconds plus ".jpg" inside a
     * "Compressed_Image" folder on external storage, creating the folder when absent.
     */
    public String createCompressedFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Compressed_Image");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String mImageName = mediaStorageDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        String[] paths = new String[]{mImageName.toString()};
        // Asks the media scanner to index the path so the image can show up in gallery apps.
        MediaScannerConnection.scanFile(this, paths, null, null);
        return mImageName;
    }

    /**
     * Maps a content Uri to a file path by reading the MediaStore DATA column of the first row.
     * The column value may be null, and the caller treats null as an unsupported file.
     */
    public String getImagePath(Uri uri, int mAskSupport) {
        String[] filePath = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, filePath, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(filePath[0]);
        cursor.moveToFirst();
        String path = cursor.getString(columnIndex);
        cursor.close();
        return path;
    }


    /**
     * Requests the next page of questions for forumId when online, otherwise shows the offline
     * state. The response arrives in onResult as DISCUSSION_POSTPAGE.
     */
    @SuppressLint("RestrictedApi")
    public void loadDiscussions(int index) {
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("forum_id", forumId);
            // Pre-increment: after a reset to 0 the first request asks for page 1, and each later
            // call asks for the page after the last one the server reported.
            requestParams.add("current_page", "" + ++currentPage);
            requestParams.add("action", "question_listing");
            requestParams.build();
            AppUtils.logMessage(AppUtils.LogLevel.e, "discussion", "forum_id= " + forumId.toString());
            discussionTask = new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/discussions.php", requestParams, AppUtils.ApiRequestType.DISCUSSION_POSTPAGE, this);
            recyclerView.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            // On the first page the floating button stays hidden until onResult receives a
            // non-empty response and shows it.
            if (currentPage == 1)
                fab.setVisibility(View.GONE);
            // The loading indicator is tied to the task and is closed through
            // AppUtils.dismissProgress in onResult or the network receiver.
            AppUtils.showLoadingWithTask(this, "", discussionTask, false);
            discussionTask.execute();
        } else {
            // currentPage was not incremented on this path, so a later retry requests the same
            // page.
            if (posts.size() > 0) {
                AppUtils.showNoInternetSnackbar(parentLayout);
            } else {
                recyclerView.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleView.setText("Oops!");
                messageView.setText("Please check your internet connection.");
                tryAgainView.setText("Try Again");
            }
        }
    }

    /**
     * Handles a camera capture (request 2) or gallery pick (request 1), puts a compressed copy in
     * imagePath, then opens a caption dialog whose submit uploads the image. Cancelled results do
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri selectedImage = null;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // Broadcasting a scan request for the captured file lets the media store index
                    // the new photo.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(currentPhotoPath);
                    photoUri = Uri.fromFile(file);
                    mediaScanIntent.setData(photoUri);
                    sendBroadcast(mediaScanIntent);
                    imagePath = currentPhotoPath;
                    // The captured file stays in Pictures; only the compressed copy is uploaded.
                    imagePath = compressImage(imagePath);
                    if (!ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
                        AppUtils.showToast(this, "Please check your internet connection.");
                    }
                    break;
                case 1:

                    String imageurl;
                    if (data.getData().toString().startsWith("file:///")) {
                        selectedImage = data.getData();
                        imageurl = selectedImage.toString().replace("file:///", "");
                        loadImage(imageurl);
                    } else {

                        selectedImage = data.getData();

                        // For Uris from this photos provider no DATA path is read. The stream is
                        // decoded and saved locally instead, and an undecodable stream or failed
                        // save leaves imageurl null.
                        if(data.getData().toString().startsWith("content://com.google.android.apps.photos.content")){
                            try {
                                InputStream inputStream = getContentResolver().openInputStream(Uri.parse(selectedImage.toString()));
                                Bitmap bm = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                                File savedFile = bm == null ? null : saveBitmapToFile(bm);
                                imageurl = savedFile == null ? null : savedFile.getAbsolutePath();

                            } catch (IOException e) {
                                e.printStackTrace();
                                imageurl =null;
                            }
                        }else{
                            // All other content Uris are resolved through the MediaStore DATA
                            // column.
                            imageurl = getImagePath(selectedImage, 1);
                        }
                        if (imageurl == null) {
                            AppUtils.showToast(this, "Unsupported file");
                        } else {
                            loadImage(imageurl);
                        }
                    }
                    break;
            }
            // The caption dialog is built for any successful result, even when the image step
            // above showed an unsupported-file toast.
            final AlertDialog.Builder addDialog = new AlertDialog.Builder(this);
            final View addDialogView = LayoutInflater.from(this).inflate(R.layout.ask_image_question, null);
            final ImageView image = (ImageView) addDialogView.findViewById(R.id.image);
            final EditText captionText = (EditText) addDialogView.findViewById(R.id.caption);
            questionTitleView = addDialogView.findViewById(R.id.question_title);
            final CustomTextviews crossIcon = (CustomTextviews) questionTitleView.findViewById(R.id.cross_icon);
            crossIcon.setFontType(AppUtils.FontType.ICON_FONT, 0);
            dialogTitleView = (TextView) questionTitleView.findViewById(R.id.dialog_title_text);
            dialogTitleView.setText("Ask Question");
            final FloatingActionButton submit = (FloatingActionButton) addDialogView.findViewById(R.id.submit);
            // The preview uses the picked Uri for gallery results and photoUri for camera results.
            if (requestCode == 1)
                image.setImageURI(selectedImage);
            else {
                AppUtils.logMessage(AppUtils.LogLevel.e, "content uri", "uri= " + photoUri);
                image.setImageURI((photoUri));
            }
            addDialog.setView(addDialogView);
            final AlertDialog successDialog = addDialog.create();
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank or whitespace-only caption keeps the dialog open and only shows a
                    // toast.
                    if (captionText.getText().toString().trim().length() == 0) {
                        AppUtils.showToast(DiscussionPostPageNew.this, getString(R.string.give_caption));

                    } else {
                        AppUtils.hideKeyboard(DiscussionPostPageNew.this);
                        successDialog.dismiss();

                        if (ConnectivityChecker.getInstance(DiscussionPostPageNew.this).isNetworkAvailable()) {
                            // The upload sends the compressed imagePath, the stored user id,
                            // forumId, an empty string, the caption, the topic and the
                            // description, in the order AskQuestionTask's constructor takes them.
                            AskQuestionTask mFileUpload = new AskQuestionTask(DiscussionPostPageNew.this, imagePath, PrefsHelper.getString(DiscussionPostPageNew.this, "user_id"), forumId, "", captionText.getText().toString(), discussionTopic, description);
                            mFileUpload.execute();
                        } else
                            AppUtils.showToast(DiscussionPostPageNew.this, "Please check your internet connection.");

                    }
                }
            });
            crossIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    successDialog.dismiss();
                }
            });
            successDialog.show();
        }
    }


    /**
     * Handles the floating button, the cross on an added option row, and the try-again view; every
     * option cross shares the same view id and so lands in the same case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens a chooser between a text question and an image question; each choice sends a
            // signed-out user to the login screen with save_back set and keeps the chooser open.
            case R.id.fab:
                final AlertDialog.Builder optionDialog = new AlertDialog.Builder(this);
                final View optionDialogView = LayoutInflater.from(this).inflate(R.layout.ask_question_option, null);
                questionTitleView = optionDialogView.findViewById(R.id.question_title);
                final CustomTextviews crossIcon = (CustomTextviews) questionTitleView.findViewById(R.id.cross_icon);
                crossIcon.setFontType(AppUtils.FontType.ICON_FONT, 0);
                dialogTitleView = (TextView) questionTitleView.findViewById(R.id.dialog_title_text);
                dialogTitleView.setText("Ask Question");
                Button normalTypeQues = (Button) optionDialogView.findViewById(R.id.normal_type_ques);
                Button imageTypeQues = (Button) optionDialogView.findViewById(R.id.image_type_ques);
                optionDialog.setView(optionDialogView);
                final AlertDialog b = optionDialog.create();
                normalTypeQues.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       if(  PrefsHelper.getString(DiscussionPostPageNew.this, "user_id").equalsIgnoreCase("") || PrefsHelper.getString(DiscussionPostPageNew.this, "user_id").isEmpty()) {
                           Intent intent = new Intent(DiscussionPostPageNew.this, MBA_Login1.class).putExtra("save_back", true);
                           startActivity(intent);
                       }else {
                           b.dismiss();
                           showAskQuestionDialog();
                       }
                    }
                });
                imageTypeQues.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(  PrefsHelper.getString(DiscussionPostPageNew.this, "user_id").equalsIgnoreCase("") || PrefsHelper.getString(DiscussionPostPageNew.this, "user_id").isEmpty()) {
                            Intent intent = new Intent(DiscussionPostPageNew.this, MBA_Login1.class).putExtra("save_back", true);
                            startActivity(intent);
                        }else {
                            b.dismiss();
                            showPhotoDialog();
                        }
                    }
                });
                crossIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        b.dismiss();
                    }
                });
                b.show();
                break;
            // Removes one extra option row and relabels the rest. It scans from the last child and
            // removes the first child whose id matches its index. Example: rows with ids 0, 1, 2
            // lose id 2, optionCount drops from 3 to 2, and "add more" shows again because there
            // is now room.
            case R.id.cross:
                int total = addMoreOptionsLayout.getChildCount();

                for (int i = total - 1; i >= 0; i--) {
                    View child = addMoreOptionsLayout.getChildAt(i);
                    if (child.getId() == i) {
                        addMoreView.setVisibility(View.VISIBLE);
                        addMoreOptionsLayout.removeViewAt(i);
                        optionCount--;
                        break;
                    }
                }

                // After removal the remaining rows are renumbered from "Option 3", since the two
                // fixed fields are Options 1 and 2, and only the last row keeps a visible cross,
                // so rows are always removed from the end.
                int count = addMoreOptionsLayout.getChildCount();
                int counter = 2;

                for (int i = 0; i < count; i++) {
                    counter++;
                    View child = addMoreOptionsLayout.getChildAt(i);
                    optionEdit = (EditText) child.findViewById(R.id.option_text);
                    optionEdit.setHint("Option " + counter);

                    TextView cross = (TextView) child.findViewById(R.id.cross);
                    if (i < count - 1) {
                        cross.setVisibility(View.INVISIBLE);
                    } else {
                        cross.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Resetting to 0 makes loadDiscussions request page 1 again.
            case R.id.try_again:
                currentPage = 0;
                loadDiscussions(0);
                break;
        }
    }

    /**
     * Wires up the views, reads discussion_id, discussion_topic and description from the launching
     * intent, requests the first page, and installs the endless scroll and app bar listeners.
     */
    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_post_page_new);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        topicDetailsHolder = (LinearLayout) findViewById(R.id.topic_details_holder);
        posts = new ArrayList<>();
        userId = PrefsHelper.getString(this, "user_id");
        errorView = (TextView) findViewById(R.id.error);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        rootLayout = (CoordinatorLayout) findViewById(R.id.root);
        noNetworkView = (ImageView) findViewById(R.id.no_network);

        networkLayer = findViewById(R.id.network_layer);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainView = (TextView) networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(this, tryAgainView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
        titleView = (TextView) networkLayer.findViewById(R.id.title);
        messageView = (TextView) networkLayer.findViewById(R.id.message);

        tryAgainView.setOnClickListener(this);
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.parent);

        descriptionView = (HtmlTextView) findViewById(R.id.tv_description);

        // getExtras is dereferenced directly, so the activity needs a launching intent with
        // extras; discussion_id becomes the forum_id sent with every request.
        forumId = getIntent().getExtras().getString("discussion_id");
        discussionTopic = getIntent().getExtras().getString("discussion_topic");
        AppUtils.logMessage(AppUtils.LogLevel.e, "discussion_title", "discussion_title = " + discussionTopic);
        description = getIntent().getStringExtra("description");
        getSupportActionBar().setTitle("" + discussionTopic);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The first load runs before the scroll listener is attached; the listener only handles
        // later pages.
        loadDiscussions(currentPage);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // totalPages is the value from the last response, so paging stops once the
                // listener's page number reaches it.
                if (page < totalPages) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "here", " page ");
                    loadDiscussions(page);
                }
            }
        });
        fab.setOnClickListener(this);

        // The description from the intent is rendered as HTML in the collapsible header.
        descriptionView.setHtml(description, new HtmlTextView.HtmlTagHandler());

        // Switches the header between the expanded topic details and a collapsed toolbar title
        // based on the app bar's vertical offset.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts as null, so the first offset callback always applies its state's changes.
            private CollapseState currentState;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                CollapseState newState;
                // An offset of 0 means fully expanded: the details holder shows and the toolbar
                // background becomes transparent.
                if (offset == 0) {
                    newState = CollapseState.EXPANDED;
                    if (currentState != newState) {
                        collapsingToolbar.setTitleEnabled(false);
                        topicDetailsHolder.setVisibility(View.VISIBLE);
                        toolbar.setBackgroundColor(0);
                    }
                } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    // An offset at or beyond the total scroll range means fully collapsed: the
                    // topic becomes the toolbar title over the action bar scrim and the details
                    // are hidden.
                    newState = CollapseState.COLLAPSED;

                    if (currentState != newState) {
                        collapsingToolbar.setTitle("  " + discussionTopic);
                        collapsingToolbar.setTitleEnabled(true);
                        collapsingToolbar.setContentScrim(ContextCompat.getDrawable(DiscussionPostPageNew.this, R.drawable.actionbar_bg));
                        topicDetailsHolder.setVisibility(View.GONE);
                    }
                } else {
                    // Any partial scroll counts as idle; the toolbar background is set on every
                    // idle callback, not just on entering the state.
                    newState = CollapseState.IDLE;
                    if (currentState != newState) {
                        collapsingToolbar.setTitleEnabled(false);
                        topicDetailsHolder.setVisibility(View.VISIBLE);
                    }

                    // setBackground exists from Jelly Bean onward; older versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        toolbar.setBackground(ContextCompat.getDrawable(DiscussionPostPageNew.this, R.drawable.actionbar_bg));
                    } else {
                        toolbar.setBackgroundDrawable(ContextCompat.getDrawable(DiscussionPostPageNew.this, R.drawable.actionbar_bg));
                    }
                }
                currentState = newState;
            }
        });
    }

    /**
     * Shows a dialog with camera and gallery choices. Choosing camera asks for the CAMERA
     * permission first if it is missing; choosing gallery opens the picker directly.
     */
    private void showPhotoDialog() {
        final AlertDialog.Builder addDialog = new AlertDialog.Builder(this);
        final View addDialogView = LayoutInflater.from(this).inflate(R.layout.change_profile, null);
        final View questionTitleView = addDialogView.findViewById(R.id.choose_profile_header);
        final CustomTextviews crossIcon = (CustomTextviews) questionTitleView.findViewById(R.id.cross_icon);
        final TextView takeImage = (TextView) addDialogView.findViewById(R.id.take_image_text);
        takeImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable cam = ContextCompat.getDrawable(DiscussionPostPageNew.this, R.drawable.camera);
                // Bounds are set by hand because setCompoundDrawables, unlike the intrinsic-bounds
                // variant, draws a drawable only with explicit bounds; icons are fixed at 80x80
                // pixels.
                cam.setBounds(0, 0, 80, 80);
                takeImage.setCompoundDrawables(null, cam, null, null);
                takeImage.removeOnLayoutChangeListener(DiscussionPostPageNew.this);
            }
        });
        AppUtils.setTypefaceForView(this, takeImage, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        final TextView uploadImage = (TextView) addDialogView.findViewById(R.id.upload_image_text);
        uploadImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable gallery = ContextCompat.getDrawable(DiscussionPostPageNew.this, R.drawable.gallery);
                gallery.setBounds(0, 0, 80, 80);
                uploadImage.setCompoundDrawables(null, gallery, null, null);
                uploadImage.removeOnLayoutChangeListener(DiscussionPostPageNew.this);
            }
        });
        takeImage.setText(getString(R.string.take_image));
        crossIcon.setFontType(AppUtils.FontType.ICON_FONT, 0);

        takeImage.setText(getString(R.string.take_image));
        addDialog.setView(addDialogView);
        final AlertDialog successDialog = addDialog.create();
        takeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
                // Request code 100 matches the case in onRequestPermissionsResult that starts the
                // camera once access is granted.
                if (ContextCompat.checkSelfPermission(DiscussionPostPageNew.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DiscussionPostPageNew.this, new String[]{Manifest.permission.CAMERA}, 100);
                } else {
                    startImageIntent(100);
                }

            }
        });
        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                successDialog.dismiss();
                startImageIntent(101);
            }
        });
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
            }
        });
        successDialog.show();

    }

    /**
     * Shows the non-cancelable text question dialog. Options 1 and 2 are revealed on demand, and
     * up to three extra option rows can be added. Ask validates the input and sends an
     * insert_question request whose result arrives in onResult as ASK_QUESTION.
     */
    private void showAskQuestionDialog() {
        final AlertDialog.Builder addDialog = new AlertDialog.Builder(this);
        final View addDialogView = LayoutInflater.from(this).inflate(R.layout.ask_question, null);
        hasOptions = false;

        questionTitleView = addDialogView.findViewById(R.id.question_title);
        final CustomTextviews crossIcon = (CustomTextviews) questionTitleView.findViewById(R.id.cross_icon);
        crossIcon.setFontType(AppUtils.FontType.ICON_FONT, 0);
        dialogTitleView = (TextView) questionTitleView.findViewById(R.id.dialog_title_text);
        dialogTitleView.setText("Ask Question");
        questionEdit = (EditText) addDialogView.findViewById(R.id.add_quedata);
        addOptionsView = (TextView) addDialogView.findViewById(R.id.add_options);
        cancelButton = (Button) addDialogView.findViewById(R.id.cancel_question);
        askButton = (Button) addDialogView.findViewById(R.id.ask_question);

        addDialog.setView(addDialogView);
        final AlertDialog b = addDialog.create();
        // Not cancelable, so back presses and outside taps don't close it; only the cross, cancel
        // and a successful ask do, and each of them resets optionCount.
        b.setCancelable(false);
        if (!b.isShowing())
            b.show();
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
                optionCount = 0;
            }
        });
        addOptionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasOptions is a field; it stays true until a new ask dialog resets it.
                hasOptions = true;
                // The option fields are looked up only here, so askButton can read option1Edit and
                // option2Edit only after this view has been tapped.
                optionsLayer = (LinearLayout) addDialogView.findViewById(R.id.options_layer);
                optionsLayer.setVisibility(View.VISIBLE);

                View option1View = addDialogView.findViewById(R.id.option1);
                option1Cross = (TextView) option1View.findViewById(R.id.cross);
                option1Edit = (EditText) option1View.findViewById(R.id.option_text);
                // The two fixed options hide their cross and can't be removed.
                option1Cross.setVisibility(View.INVISIBLE);
                option1Edit.setHint("Option 1");


                View option2View = addDialogView.findViewById(R.id.option2);
                option2Cross = (TextView) option2View.findViewById(R.id.cross);
                option2Edit = (EditText) option2View.findViewById(R.id.option_text);
                option2Cross.setVisibility(View.INVISIBLE);
                option2Edit.setHint("Option 2");

                addMoreView = (TextView) addDialogView.findViewById(R.id.add_more);
                addMoreOptionsLayout = (LinearLayout) addDialogView.findViewById(R.id.add_more_options);
                addMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionView = LayoutInflater.from(DiscussionPostPageNew.this).inflate(R.layout.add_options, null);
                        optionView.setVisibility(View.VISIBLE);
                        optionCrossView = (TextView) optionView.findViewById(R.id.cross);

                        // The new row's id equals the number of rows added before it, which is
                        // what the cross handler matches against.
                        optionView.setId(optionCount);
                        optionCount = optionCount + 1;
                        AppUtils.logMessage(AppUtils.LogLevel.e, "option counter", "option counter after increament= " + optionCount);
                        optionCrossView.setOnClickListener(DiscussionPostPageNew.this);

                        // Rows are attached only while the count is at most 3, giving at most five
                        // options in all; the third row hides "add more" so no further tap is
                        // possible.
                        if (optionCount <= 3) {
                            addMoreOptionsLayout.addView(optionView);

                            if (optionCount == 3) {
                                addMoreView.setVisibility(View.GONE);
                            }
                        }

                        // Renumbers every extra row from "Option 3" and shows the cross only on
                        // the last one, the same pass the cross handler runs after a removal.
                        int count = addMoreOptionsLayout.getChildCount();
                        int counter = 2;

                        for (int i = 0; i < count; i++) {
                            counter++;
                            View child = addMoreOptionsLayout.getChildAt(i);
                            optionEdit = (EditText) child.findViewById(R.id.option_text);
                            optionEdit.setHint("Option " + counter);

                            TextView cross = (TextView) child.findViewById(R.id.cross);
                            if (i < count - 1) {
                                cross.setVisibility(View.INVISIBLE);
                            } else {
                                cross.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
                optionCount = 0;
            }
        });
        // Checks connectivity, reads the trimmed question and options, and sends the question only
        // when the question text is non-empty.
        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityChecker.getInstance(DiscussionPostPageNew.this).isNetworkAvailable()) {
                    String question, options = "";
                    question = questionEdit.getText().toString().trim();

                    // Options are read only once the options section was opened in this dialog;
                    // otherwise the question is sent without an options parameter.
                    if (hasOptions) {
                        option1Text = option1Edit.getText().toString().trim();
                        option2Text = option2Edit.getText().toString().trim();

                        optionList = new ArrayList<>();
                        optionList.add(option1Text);
                        optionList.add(option2Text);
                        options = option1Text + "," + option2Text;
                    }

                    // The form is built before validation; a failed check only shows a toast and
                    // leaves the dialog open for another try.
                    requestParams = new FormBody.Builder();
                    requestParams.add("question_text", question);
                    requestParams.add("action", "insert_question");
                    requestParams.add("forum_id", forumId);
                    requestParams.add("user_id", userId);
                    requestParams.build();

                    if (question.length() == 0) {
                        AppUtils.showToast(DiscussionPostPageNew.this, getString(R.string.write_que));
                    } else {
                        // With both options left blank the question is posted without options
                        if (hasOptions && (option1Text.length() != 0 || option2Text.length() != 0)) {
                            // Once any option is filled in, both fixed options become required and
                            // the first blank one is named in the toast.
                            if (option1Text.length() == 0) {
                                AppUtils.showToast(DiscussionPostPageNew.this, getString(R.string.first_opt_valid));
                                return;
                            }
                            if (option2Text.length() == 0) {
                                AppUtils.showToast(DiscussionPostPageNew.this, getString(R.string.second_opt_valid));
                                return;
                            }
                            int count = addMoreOptionsLayout.getChildCount();
                            AppUtils.logMessage(AppUtils.LogLevel.e, "count", "count= " + count);

                            // Each extra row's trimmed text is appended after the two fixed
                            // options, blank rows included. Example: options "A", "B" and an extra
                            // "C" give the list [A, B, C]. The comma-joined options string built
                            // here is only logged.
                            for (int i = 0; i < count; i++) {
                                View child = addMoreOptionsLayout.getChildAt(i);
                                optionEdit = (EditText) child.findViewById(R.id.option_text);
                                AppUtils.logMessage(AppUtils.LogLevel.e, "index", "i= " + i);
                                option3Text = optionEdit.getText().toString().trim();
                                AppUtils.logMessage(AppUtils.LogLevel.e, "opt3", "txt3 " + option3Text);
                                optionList.add(option3Text);
                                if (i == count) {
                                    AppUtils.logMessage(AppUtils.LogLevel.e, "options", "i " + i);
                                    options = options + optionList.get(i);
                                } else {
                                    AppUtils.logMessage(AppUtils.LogLevel.e, "count", "," + optionList.get(i + 2));
                                    options = options + "," + optionList.get(i + 2);
                                }
                            }

                            // The options are sent as a JSON array string in the "options" form
                            // field, e.g. ["A","B","C"].
                            JSONArray optionsarr = new JSONArray();
                            for (int i = 0; i < optionList.size(); i++) {
                                optionsarr.put(optionList.get(i));
                            }
                            requestParams.add("options", optionsarr + "");

                            AppUtils.logMessage(AppUtils.LogLevel.e, "options", options);
                            AppUtils.logMessage(AppUtils.LogLevel.e, "DiscussionPostPage", "question= " + question + " opt1= " + option1Text + " opt2= " + option2Text + " opt3= " + option3Text);
                        }

                        if (ConnectivityChecker.getInstance(DiscussionPostPageNew.this).isNetworkAvailable()) {
                            uploadTask = new ServiceCallTask(DiscussionPostPageNew.this, AppUtils.getServicesDomain(DiscussionPostPageNew.this) + "/app/exam_prep_app_upgraded/discussions.php", requestParams, AppUtils.ApiRequestType.ASK_QUESTION, DiscussionPostPageNew.this);
                            uploadTask.execute();
                            AppUtils.logMessage(AppUtils.LogLevel.e, "case", "calladdr");
                            // optionCount is cleared so the next dialog starts numbering extra
                            // rows at id 0.
                            optionCount = 0;
                            b.dismiss();
                        } else
                            AppUtils.showToast(DiscussionPostPageNew.this, "Please check your internet connection.");
                    }
                } else
                    AppUtils.showToast(DiscussionPostPageNew.this, "Please check your internet connection.");

            }
        });
    }

    /**
     * Adds the menuwithhome entries, whose home item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    /**
     * The up arrow behaves like back with a slide-out animation; the home action hides the
     * keyboard and returns to the dashboard.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(this, NewDashboard.class);
                // CLEAR_TOP removes the activities above an existing dashboard instance, so this
                // screen is closed instead of kept in the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws when the receiver is not registered, which the catch
            // absorbs.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only 100 is requested in this activity, from the camera choice; a grant for any other code
     * opens the gallery picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.logMessage(AppUtils.LogLevel.e, "requestCode" , " " +requestCode);
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startImageIntent(100);
                }
                break;
            default:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startImageIntent(101);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter action is the same string the receiver compares against, so only broadcasts
        // using that exact action are delivered.
        registerReceiver(networkReceiver,
                new IntentFilter("Please check your internet connection."));
        AppUtils.hideKeyboard(this);
    }

    /**
     * Opens the answers screen for the tapped post, or the login screen with save_back set when no
     * user id is stored.
     */
    @Override
    public void onPostAction(View view, int position, Post post) {
        Intent answerIntent= null;
        if(PrefsHelper.getString(this, "user_id").equalsIgnoreCase("") || PrefsHelper.getString(this, "user_id").isEmpty()) {
            answerIntent = new Intent(this, MBA_Login1.class).putExtra("save_back", true);

        }else{
            answerIntent = new Intent(this, AnswerListDiscussionNew.class);
            answerIntent.putExtra("post_id", post.getPostId());
            answerIntent.putExtra("discussion_topic", post.getTopic());
            // The profile image path in the post is relative and gets the site domain prepended
            // here.
            answerIntent.putExtra("user_profile_img", AppUtils.getWwwDomain(DiscussionPostPageNew.this)+post.getUserImage());
            answerIntent.putExtra("user_name", post.getUserName());
            answerIntent.putExtra("date", post.getDate());
            // The options are passed only when present, and the question image only for posts
            // of type 1.
            if(posts.get(position).getOptions()!=null)
                answerIntent.putExtra("total_discussion_answered", post.getOptions().toString());
            if(posts.get(position).getType()==1)
                answerIntent.putExtra("ques_img", post.getQuestionImage());

        }

        startActivity(answerIntent);

    }

    /**
     * Receives both request types. DISCUSSION_POSTPAGE appends a page of posts and refreshes the
     * list; ASK_QUESTION reports the outcome and reloads from page 1 on success.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onResult(String response, AppUtils.ApiRequestType type) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "Response ", "here " + response + " type " + type);

        try {
            switch (type) {
                case DISCUSSION_POSTPAGE:
                    // An empty response shows an inline error only when nothing is listed yet;
                    // with posts already shown it just closes the loading indicator.
                    if (response.toString().isEmpty()) {
                        if (posts.size() > 0) {
                            AppUtils.dismissProgress();
                        } else {
                            rootLayout.setVisibility(View.VISIBLE);
                            AppUtils.dismissProgress();
                            errorView.setText("An error occurred! Please try again.");
                            errorView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        fab.setVisibility(View.VISIBLE);
                        // currentPage still holds the requested page here, so the first page makes
                        // the content and list visible before parsing.
                        if (currentPage == 1) {
                            rootLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        AppUtils.dismissProgress();
                        JSONObject discussionsObj = new JSONObject(response);

                        // A success value of 0 shows the server message in place of the list and
                        // stops without touching paging state.
                        if (discussionsObj.getInt("success") == 0) {
                            errorView.setText(discussionsObj.getString("message"));
                            errorView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            return;
                        }else {

                            // Paging state is taken from the server, so the next loadDiscussions
                            // asks for current_page + 1.
                            totalPages = discussionsObj.getInt("total_page");
                            currentPage = discussionsObj.getInt("current_page");
                            JSONArray postdata = discussionsObj.getJSONArray("post_data");

                            for (int i = 0; i < postdata.length(); i++) {
                                Post post = new Post();
                                JSONObject postObj = postdata.getJSONObject(i);
                                JSONObject userInfo = postObj.getJSONObject("user_info");
                                // user_id, name and count are read from the top-level response and
                                // copied onto every post; the poster's own id, name and image come
                                // from each post's user_info object.
                                post.setUserId(discussionsObj.getString("user_id"));
                                post.setName(discussionsObj.getString("name"));
                                post.setCount(discussionsObj.getString("count"));
                                post.setPosterId(userInfo.getString("user_id"));
                                post.setPostId(postObj.getString("id"));
                                post.setType(postObj.getInt("type"));
                                post.setQuestionImage(postObj.getString("image"));
                                post.setUserName(userInfo.getString("name"));
                                post.setUserImage(userInfo.getString("image"));
                                post.setAnswerCount(postObj.getInt("count"));

                                post.setDate(postObj.getString("date"));
                                post.setQuestion(postObj.getString("question"));

                                // Posts without an "options" object are added without options
                                try {
                                    AppUtils.logMessage(AppUtils.LogLevel.e, "options", postObj.getJSONObject("options").length() + "");
                                    // getJSONObject throws when the key is missing or is not an
                                    // object, which the catch below absorbs, so setOptions is then
                                    // not called; an empty options object is stored as null.
                                    if (!postObj.has("options")||postObj.getJSONObject("options").length()==0)
                                        post.setOptions(null);
                                    else
                                        post.setOptions(postObj.getJSONObject("options"));

                                } catch (Exception ignored) {

                                }
                                posts.add(post);
                            }
                        }
                        // Page 1 builds a new adapter over the shared posts list; later pages pass
                        // the same, now longer, list to setItems.
                        if (currentPage == 1) {
                            adapter = new DiscussionPostAdapter(this, posts);
                            recyclerView.setAdapter(adapter);
                            adapter.setListener(this);
                        } else
                            adapter.setItems(posts);
                    }
                    break;

                case ASK_QUESTION:
                    if (response.toString().isEmpty()) {
                        rootLayout.setVisibility(View.VISIBLE);
                        AppUtils.dismissProgress();
                        AppUtils.showSuccessSnackbar(rootLayout, "An error occurred! Please try again.");
                    } else {
                        JSONObject questionResponse = new JSONObject(response);
                        // A success value of 0 shows the server's message in a dialog, and the
                        // list is left as it is.
                        if (questionResponse.getInt("success") == 0) {
                            AppUtils.showSimpleDialog(this, "", questionResponse.getString("message"));
                            return;
                        } else {
                            // After a successful post, paging restarts from page 1 and the
                            // accumulated posts are cleared.
                            AppUtils.showSuccessSnackbar(rootLayout, questionResponse.getString("message"));
                            currentPage = 0;
                            loadDiscussions(0);
                            posts.clear();
                            AppUtils.logMessage(AppUtils.LogLevel.e, "ask", "ask....");
                        }

                    }
                    break;
            }
        } catch (JSONException je) {
            je.printStackTrace();
            // JSON parse failures are reported with the request type, the last built form and the
            // raw response.
            AppUtils.reportCrashWithParams(this, type, requestParams, response, je);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
