// Stand-in for easyphotopicker's EasyImage (not served by Maven Central). openCamera asks a camera
// app (ACTION_IMAGE_CAPTURE) to write the photo to a new file, remembered with the caller's type;
// handleActivityResult answers only that request: a photo written there is reported picked, a
// capture that wrote nothing is reported as an error, and any other result is not its own.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class EasyImage {
    public enum ImageSource {
        CAMERA
    }

    private static final int REQ_TAKE_PICTURE = 7459;

    private static File cameraFile;
    private static int cameraType;

    public static void openCamera(Activity activity, int type) {
        cameraFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "camera_" + System.currentTimeMillis() + ".jpg");
        cameraType = type;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, REQ_TAKE_PICTURE);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
            DefaultCallback callback) {
        if (requestCode != REQ_TAKE_PICTURE || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (cameraFile != null && cameraFile.length() > 0) {
            callback.onImagePicked(cameraFile, ImageSource.CAMERA, cameraType);
        } else {
            callback.onImagePickerError(new FileNotFoundException(String.valueOf(cameraFile)), ImageSource.CAMERA,
                    cameraType);
        }
    }
}
