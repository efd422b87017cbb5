/*
 * Lets the user get a photo from the camera (through EasyImage) or the gallery, decodes it twice
 * into a small and a big bitmap with rotation corrected, and previews the big one. On submit, both
 * bitmaps are JPEG-compressed, Base64-encoded and wrapped by PhotoHandler into JSON with the
 * index, nickname, description and price. HttpHelper posts that JSON, and the photo count that
 * UserCommentHandler keeps for the index goes up by one. onActivityResult, doSubmmit and onDestroy
 * share the two cached bitmaps. The nickname persists between visits in the "nickname"
 * SharedPreferences file.
 */
package com.pelrovel.app.delicacy.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.Base64;
import com.pelrovel.app.delicacy.common.EventHelper;
import com.pelrovel.app.delicacy.common.PermissionHelper;
import com.pelrovel.app.delicacy.common.PhotoHandler;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.network.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class CameraActivity extends GAnalyticBaseActivity {
    /**
     * Read from the launching intent; passed to PhotoHandler and used as the key for the cached
     * per-index photo count.
     */
    private String index = null;
    /**
     * Passed to EasyImage as the "type" of a camera request and checked again in onImagePicked, so
     * camera results are told apart by type rather than by request code.
     */
    private static final int CAMERA_PIC_REQUEST = 1313;
    /**
     * Request code for the gallery ACTION_PICK intent, handled directly in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1919;
    private static final int REQUEST_CHOOSE = 2121;

    private ImageView imgTakenPhoto;
    private Button btnTakePhoto;
    private EditText posterText = null;
    private EditText photoDesText = null;
    private EditText itemPrice = null;

    private String selectedImagePath;

    /**
     * Each new pick replaces both bitmaps; submit needs both to be non-null, and onDestroy
     * recycles them.
     */
    private Bitmap cachedSmallImg = null;
    private Bitmap cachedBigImg = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity_layout);
        getSupportActionBar().setTitle(" 相片上傳");
        imgTakenPhoto = (ImageView) findViewById(R.id.camera_page_photo_img);
        btnTakePhoto = (Button) findViewById(R.id.btn_camera_page_take_pic);
        posterText = (EditText) findViewById(R.id.camera_page_photo_poster);
        photoDesText = (EditText) findViewById(R.id.camera_page_photo_des);
        itemPrice = (EditText) findViewById(R.id.camera_page_photo_item_price);

        // getExtras() is null when the intent has no extras, so the launching intent must carry
        // the "index" extra.
        index = getIntent().getExtras().getString("index");
        // Pre-fills the poster field with the last saved nickname, or leaves it empty when none
        // was saved.
        String localNickname = getNicknameFromLocal();
        posterText.setText(localNickname);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is RESULT_CANCELED; any cancelled request, camera or gallery, only shows a toast.
        if(resultCode == 0){
            Toast toast = Toast.makeText(this,
                    getString(R.string.common_cancel), Toast.LENGTH_LONG);
            toast.show();
        }else {
            // EasyImage recognises its own results and reports camera images through this
            // callback; picker errors are ignored, so the preview stays unchanged.
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                }

                @Override
                public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                    Log.e("QQQQ", "xxxxxxxxxx image picked");
                    if (type == CAMERA_PIC_REQUEST) {
                        // Both bitmaps are decoded from the same file with different size caps
                        // (200 px small, 500 px big), and only the big one is previewed.
                        cachedSmallImg = getCorrectlyOrientedImage(getBaseContext(), Uri.fromFile(imageFile), false);
                        cachedBigImg = getCorrectlyOrientedImage(getBaseContext(), Uri.fromFile(imageFile), true);
                        imgTakenPhoto.setImageBitmap(cachedBigImg);
                    }
                }
            });

            // Runs after EasyImage has seen the result, but only acts on a successful gallery
            // pick.
            if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE) {
                try {
                    Uri selectedImageUri = data.getData();
                    // Turns the content URI into a file path so the file's existence can be
                    // checked; the bitmaps themselves are still decoded from the URI.
                    selectedImagePath = getPath(selectedImageUri);
                    File imgFile = new File(selectedImagePath);
                    if (imgFile.exists()) {
                        cachedSmallImg = getCorrectlyOrientedImage(this, selectedImageUri, false);
                        cachedBigImg = getCorrectlyOrientedImage(this, selectedImageUri, true);
                        imgTakenPhoto.setImageBitmap(cachedBigImg);
                    }
                }catch (Exception e){
                    // Any failure in the gallery branch sends a "user_commit/photo_upload"
                    // analytics event labelled "error" and asks the user to pick from another
                    // album.
                    Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("user_commit")
                            .setAction("photo_upload")
                            .setLabel("error")
                            .setValue(0)
                            .build());

                    e.printStackTrace();
                    new AlertDialog.Builder(this,R.style.AlertDialogTheme)
                            .setTitle("訊息")
                            .setMessage("發生錯誤，請由其他相簿選取相片")
                            .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create().show();
                }
            }
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns the first row; managedQuery lets
     * the activity manage the cursor's lifecycle.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Bound as a click handler; it checks the network, reads and trims the three fields, then
     * uploads only when both bitmaps exist, finishing the activity after a successful post.
     */
    public void doSubmmit(View view) {
        // With no network the helper shows its own toast and nothing else happens.
        if(!ErrorHelper.checkNetworkWithToast(this)){
            return;
        }
        if(posterText == null || photoDesText == null || imgTakenPhoto == null || itemPrice == null){
            return;
        }

        String poster = posterText.getText().toString().trim();
        String photoDes = photoDesText.getText().toString().trim();
        String price = itemPrice.getText().toString().trim();

        // A blank nickname is replaced by the default no-nickname string for this upload only, and
        // is not saved; a non-blank one is saved for next time.
        if(poster == null || poster.equals("")) {
            poster = getString(R.string.user_message_leave_message_no_nickname);
        }else {
            setNicknameToLocal(poster);
        }

        ByteArrayOutputStream baoSmall = new ByteArrayOutputStream();
        ByteArrayOutputStream baoBig = new ByteArrayOutputStream();
        // Both bitmaps must be present; otherwise the user is told there is no picture.
        if (cachedSmallImg != null && cachedBigImg != null) {
            // Quality 100 is the highest JPEG quality, so the Base64 payload stays as large as the
            // bitmaps allow.
            cachedSmallImg.compress(Bitmap.CompressFormat.JPEG, 100, baoSmall);
            cachedBigImg.compress(Bitmap.CompressFormat.JPEG, 100, baoBig);
            byte[] photoByteSmall = baoSmall.toByteArray();
            byte[] photoByteBig = baoBig.toByteArray();
            String photoBase64SmallImgStr = Base64.encodeBytes(photoByteSmall);
            String photoBase64BigImgStr = Base64.encodeBytes(photoByteBig);

            String uploadPhotoJsonStr = PhotoHandler.getPostPhotoJSON(this, index, photoBase64SmallImgStr, photoBase64BigImgStr, poster, photoDes, price);
            // An empty JSON string means nothing is sent, so the activity stays open and no event
            // or count update happens.
            if(uploadPhotoJsonStr.length() != 0) {
                Tracker mTracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("user_commit")
                        .setAction("photo_upload")
                        .setLabel("success")
                        .setValue(0)
                        .build());

                // The count is checked before addPhotoNumToCache raises it, so a count of 0 marks
                // the first photo for this index and triggers addPhotoUploadCount.
                if(UserCommentHandler.getPhotosNum(index) == 0){
                    EventHelper.addPhotoUploadCount(getBaseContext());
                }

                // After posting, the cached count for the index goes up by one and the page
                // closes.
                HttpHelper.postData(getBaseContext(), uploadPhotoJsonStr, "http://upload-host.example/food/upload_image.php", true);
                addPhotoNumToCache(index);
                finish();
            }
        }else{
            showNoPictureDialog();
        }
    }

    /**
     * Raises the cached photo count for the index by one; for example, a count of 2 becomes 3.
     */
    private void addPhotoNumToCache(String index){
        int finalPhotoNum = UserCommentHandler.getPhotosNum(index)+1;
        UserCommentHandler.updatePhotoNumToCache(index, finalPhotoNum);
    }

    private void showNoPictureDialog(){
        new AlertDialog.Builder(this,R.style.AlertDialogTheme)
                .setTitle(getString(R.string.common_dialog_title))
                .setMessage(getString(R.string.camera_no_pic_dialog_msg))
                .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

    @Override
    public void onBackPressed(){
        // Back is routed through the same confirmation dialog as the back button, so leaving
        // always needs a second tap.
        doBack(null);
    }

    /**
     * The positive button only closes the dialog and keeps editing; the negative button finishes
     * the activity and drops the unsent photo.
     */
    public void doBack(View view) {
        new AlertDialog.Builder(this,R.style.AlertDialogTheme)
                .setTitle("訊息")
                .setMessage("尚未完成，是否要離開？")
                .setPositiveButton("繼續編輯", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * Returns an empty string when no nickname has been saved yet.
     */
    private String getNicknameFromLocal(){
        SharedPreferences nicknamePref = getSharedPreferences("nickname", MODE_PRIVATE);
        if(nicknamePref.contains(UserCommentHandler.ITEM_USER_NICKNAME)){
            return nicknamePref.getString(UserCommentHandler.ITEM_USER_NICKNAME, "");
        }
        return "";
    }

    private void setNicknameToLocal(String nickName){
        SharedPreferences nicknamePref = getSharedPreferences("nickname", MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = nicknamePref.edit();
        settingsEditor.putString(UserCommentHandler.ITEM_USER_NICKNAME, nickName);
        // commit() writes synchronously, so the nickname is stored before the upload goes ahead.
        settingsEditor.commit();
    }

    /**
     * On platforms that need runtime permissions, storage is requested first (code 8) and camera
     * second (code 3); each request returns without opening the camera, so the user must tap again
     * once it is granted.
     */
    public void DoGetFromCamera(View view){
        if(PermissionHelper.needPermissionGranted()) {
            if (!PermissionHelper.checkStoragePermission(this)) {
                PermissionHelper.requestPermission(this, 8);
                return;
            } else if (!PermissionHelper.checkCameraPermission(this)) {
                PermissionHelper.requestPermission(this, 3);
                return;
            }
        }
        EasyImage.openCamera(this, CAMERA_PIC_REQUEST);
    }

    /**
     * The gallery needs only the storage permission; after it is granted the user must tap again.
     */
    public void DoGetFromGallery(View view){
        if(PermissionHelper.needPermissionGranted()) {
            if (!PermissionHelper.checkStoragePermission(this)) {
                PermissionHelper.requestPermission(this, 8);
                return;
            }
        }
        // The result comes back to onActivityResult with SELECT_PICTURE.
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PICTURE);
    }

    /**
     * Runs the same permission checks and camera launch as DoGetFromCamera.
     */
    public void doChoosePhoto(View view){
        if(PermissionHelper.needPermissionGranted()) {
            if (!PermissionHelper.checkStoragePermission(this)) {
                PermissionHelper.requestPermission(this, 8);
                return;
            } else if (!PermissionHelper.checkCameraPermission(this)) {
                PermissionHelper.requestPermission(this, 3);
                return;
            }
        }
        EasyImage.openCamera(this, CAMERA_PIC_REQUEST);
    }

    /**
     * The positive button goes to the camera and the negative button to the gallery, each with the
     * same permission checks as the direct handlers.
     */
    public void ShowGetPhotoDialog(View view){
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.common_dialog_title))
                .setMessage(getString(R.string.camera_page_take_pic_dialog_msg))
                .setPositiveButton(getString(R.string.camera_page_take_pic_dialog_from_camera),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DoGetFromCamera(null);
                            }
                        })
                .setNegativeButton(getString(R.string.camera_page_take_pic_dialog_from_gallery),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DoGetFromGallery(null);
                            }
                        })
                .create().show();
    }

    /**
     * Decodes in two passes: a bounds-only pass reads the size, and a second pass decodes with a
     * sample size chosen so the rotated image fits the cap. The result is then rotated upright; it
     * is null if reading fails.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri, boolean isBigSize) {
        // The cap applies to the larger scaled side: 500 px for the big bitmap and 200 px for the
        // small one.
        int MAX_IMAGE_DIMENSION = isBigSize ? 500 : 200;
        int orientation = 0;
        Bitmap srcBitmap = null;
        try {
            InputStream is = context.getContentResolver().openInputStream(photoUri);
            BitmapFactory.Options dbo = new BitmapFactory.Options();
            dbo.inJustDecodeBounds = true;
            // With inJustDecodeBounds, only outWidth and outHeight are filled in and no pixels are
            // allocated; the stream is used up, so it is opened again below.
            BitmapFactory.decodeStream(is, null, dbo);
            is.close();

            int rotatedWidth, rotatedHeight;
            orientation = getOrientation(context, photoUri);

            // For a 90 or 270 degree photo the stored width and height are swapped, so the cap is
            // checked against the size the photo will have after rotation.
            if (orientation == 90 || orientation == 270) {
                rotatedWidth = dbo.outHeight;
                rotatedHeight = dbo.outWidth;
            } else {
                rotatedWidth = dbo.outWidth;
                rotatedHeight = dbo.outHeight;
            }

            Bitmap srcBitmapTemp;
            is = context.getContentResolver().openInputStream(photoUri);
            if (rotatedWidth > MAX_IMAGE_DIMENSION || rotatedHeight > MAX_IMAGE_DIMENSION) {
                // Example: 4000x3000 with the 500 cap gives ratios 8 and 6, and inSampleSize 8
                // decodes 500x375. With the 200 cap the ratios are 20 and 15; BitmapFactory rounds
                // 20 down to the power of two 16, giving 250x187.
                float widthRatio = ((float) rotatedWidth) / ((float) MAX_IMAGE_DIMENSION);
                float heightRatio = ((float) rotatedHeight) / ((float) MAX_IMAGE_DIMENSION);
                float maxRatio = Math.max(widthRatio, heightRatio);

                // Create the bitmap from file
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The cast truncates the ratio, so a ratio of 1.9 gives 1 and the image is decoded
                // at full size.
                options.inSampleSize = (int) maxRatio;
                srcBitmapTemp = BitmapFactory.decodeStream(is, null, options);
            } else {
                srcBitmapTemp = BitmapFactory.decodeStream(is);
            }
            is.close();
            srcBitmap = srcBitmapTemp;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Negative results from getOrientation (-1) and 0 both skip the rotation.
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            // Makes a rotated copy with filtering turned on; the width and height of the copy are
            // swapped for 90 and 270 degrees.
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight(), matrix, true);
        }

        return srcBitmap;
    }

    /**
     * File URIs are read from the file's EXIF tag, and content URIs from the MediaStore
     * orientation column. A content query that does not return exactly one row gives -1, and any
     * other scheme gives 0.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        int result = 0;

        // Determine the orientation for this image
        if (photoUri.getScheme().equals("file")) {
            Log.e("QQQQ","camera uri is file");
            try {
                // A read error leaves the result at 0, so the photo is used as stored.
                result = (int) exifOrientationToDegrees(
                        new ExifInterface(photoUri.getPath())
                                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (photoUri.getScheme().equals("content")) {
            Log.e("QQQQ","camera uri is content");
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor cursor = context.getContentResolver().query(photoUri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() != 1) {
                    cursor.close();
                    return -1;
                }

                cursor.moveToFirst();
                // The MediaStore column already holds degrees (0, 90, 180 or 270), so no mapping
                // is needed.
                result = cursor.getInt(0);
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Only the three pure rotations map to degrees; normal, flipped, transposed and unknown EXIF
     * values all give 0.
     */
    private static float exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

    private File getCacheImgFile(){
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "temp" + File.separator);
        if (!root.exists())
            root.mkdirs();
        File tempImgFile = new File(root, "tmpImg.jpg");
        return tempImgFile;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Recycling happens only when both bitmaps exist; a half-set pair is left for the garbage
        // collector.
        if(cachedSmallImg != null && cachedBigImg != null){
            cachedSmallImg.recycle();
            cachedBigImg.recycle();
        }
    }

    private void uploadSinglePhotoByURL(Uri uri){
        String localNickname = getNicknameFromLocal();

        selectedImagePath = getPath(uri);
        Log.e("QQQQ","xxxxxxx img path:"+selectedImagePath);
        File imgFile = new File(selectedImagePath);
        if(imgFile.exists()) {
            cachedSmallImg = getCorrectlyOrientedImage(this, uri, false);
            cachedBigImg = getCorrectlyOrientedImage(this, uri, true);

            ByteArrayOutputStream baoSmall = new ByteArrayOutputStream();
            ByteArrayOutputStream baoBig = new ByteArrayOutputStream();
            if (cachedSmallImg != null && cachedBigImg != null) {
                cachedSmallImg.compress(Bitmap.CompressFormat.WEBP, 100, baoSmall);
                cachedBigImg.compress(Bitmap.CompressFormat.WEBP, 100, baoBig);
                byte[] photoByteSmall = baoSmall.toByteArray();
                byte[] photoByteBig = baoBig.toByteArray();
                String photoBase64SmallImgStr = Base64.encodeBytes(photoByteSmall);
                String photoBase64BigImgStr = Base64.encodeBytes(photoByteBig);

                String uploadPhotoJsonStr = PhotoHandler.getPostPhotoJSON(this, index, photoBase64SmallImgStr, photoBase64BigImgStr, localNickname, "", "");

                if(uploadPhotoJsonStr.length() != 0) {
                    HttpHelper.postData(getBaseContext(), uploadPhotoJsonStr, "http://upload-host.example/food/upload_image.php", true);
                    addPhotoNumToCache(index);
                }
            }

        }
    }

    private void uploadMultiplePhotosByURIArrInBackground(ArrayList<Uri> arr){
        for(int i=0;i<arr.size();i++){
            uploadSinglePhotoByURL(arr.get(i));
        }
    }


}
