package uk.co.lorsalin.eyewitness.util.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import dk.nodes.utils.NLog;

import java.io.File;

/**
 * Files and intents for the report photos: where the camera and the cropper write, and the
 * scaled, upright bitmap shown for a photo.
 */
public class ImageController {

    private static final String TAG = ImageController.class.getSimpleName();

    /**
     * A file Uri for a new jpg in the app's external cache dir, or its internal cache dir when
     * there is no external storage. The file itself is not created.
     */
    public static Uri makeImageUri(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        dir.mkdirs();
        return Uri.fromFile(new File(dir, "lorsalin" + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * The crop intent for the image at path, writing its result to output. The cropper answers
     * with output as the result's action. Returns null when no installed app can crop.
     */
    public static Intent makeIntentForCropping(Context context, String path, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);

        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty())
            return null;
        return intent;
    }

    /**
     * Decodes the file with its longer side at most maxSize pixels, turned upright by its EXIF
     * orientation. Returns null when the file is not a readable image.
     */
    public static Bitmap decodeScaleAndRotate(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        // Power-of-two subsampling first keeps memory low; the exact scale follows.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize)
            sample *= 2;

        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) return null;

        Matrix matrix = new Matrix();
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) matrix.postScale(scale, scale);
        matrix.postRotate(getRotation(file));

        if (matrix.isIdentity()) return bitmap;
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int getRotation(File file) {
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            NLog.e(TAG + " getRotation", e);
            return 0;
        }
    }
}
