/*
 * Static helpers for bitmaps and views. They cut a drawable resource into a grid of tile
 * drawables, save encoded image bytes into the device gallery, fade a view and place an ImageView
 * by margins. saveWallpaper decodes the bytes, prepares the standard picture folders, then chooses
 * by API level. On API 29 and later it uses saveJpegToGallery, which writes through MediaStore
 * with a pending flag. On older devices it uses MediaStore's insertImage.
 */
package image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import logging.Logger2;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Several helper function for image manipulation
 */
abstract public class ImageUtils {
    private static final Logger2 LOGGER = Logger2.getLogger("ImageHelper");

    /**
     * Split a background image into a series of tiles.
     *
     * @param context Application context
     * @param resourceId image resource id
     * @param tileSize the requested tile size
     * @param tileCount the requested tile count
     * @param rotationAngle optional rotation angle. Use 0 for no rotation
     * @return a vector of the requested tiles
     */
    public static ArrayList createTiles(Context context, int resourceId, ImageSize tileSize, ImageSize tileCount, float rotationAngle) {
        // Decoded without density scaling, so tile coordinates are in the resource's own pixels.
        Bitmap bitmap = loadBitmap(context, resourceId);

        // When no tile count is provided, calculate one
        if (tileCount == null) tileCount = new ImageSize(bitmap.getWidth() / tileSize.width, bitmap.getHeight() / tileSize.height);

        ArrayList result = new ArrayList();
        // Tiles are added row by row, so tile (x, y) sits at index y * tileCount.width + x; with 4
        // columns, tile (1, 2) is index 9.
        for (int y = 0; y < tileCount.height; ++y) {
            for (int x = 0; x < tileCount.width; ++x) {
                int left = Math.round(tileSize.width * x);
                int top = Math.round(tileSize.height * y);

                final Bitmap temp;
                if (rotationAngle != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotationAngle);
                    // The matrix applies only to the cut region, so each tile is rotated on its
                    // own rather than the whole image, and filtering smooths the rotated pixels.
                    temp = Bitmap.createBitmap(bitmap, left, top, tileSize.width, tileSize.height, matrix, true);
                } else {
                    // A region reaching past the bitmap edge makes createBitmap throw
                    // IllegalArgumentException, so a supplied tileCount must fit inside the image.
                    temp = Bitmap.createBitmap(bitmap, left, top, tileSize.width, tileSize.height);
                }
                result.add(new BitmapDrawable(context.getResources(), temp));
            }
        }

        return result;
    }

    public static Bitmap loadBitmap(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the resource at its stored pixel size instead of scaling it to
        // screen density.
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    }

    /*
    Saves the bitmap as a JPEG into the image gallery through the MediaStore.
    On API >= 29 the record is placed in the Pictures folder and kept pending while it is written.
    */
    private static String saveJpegToGallery(Bitmap bmp, String timeStamp, Activity activity) {
        String retval = null;
        Uri uri = null;
        // API 29 (Q) and later use scoped storage, which decides the extra columns and cleanup
        // below.
        boolean isScopedStorage = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        ContentResolver resolver = activity.getContentResolver();
        // Image collection on the primary external storage device
        Uri imageCollection;
        imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            ContentValues newImage = new ContentValues();
            newImage.put(MediaStore.Images.Media.DISPLAY_NAME, timeStamp);
            newImage.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            newImage.put(MediaStore.Images.Media.DESCRIPTION, "");
            if (isScopedStorage) {
                // The RELATIVE_PATH and IS_PENDING columns exist only from API 29, so they are set
                // only under scoped storage.
                newImage.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // Init as pending (value=1).
                newImage.put(MediaStore.Images.Media.IS_PENDING, 1);
            }
            uri = resolver.insert(imageCollection, newImage);
            if (uri == null) {
                LOGGER.warn("SaveWallpaperInternal. uri == null");
                return retval;
            }
            // try-with-resources closes the stream before the record is updated, so the JPEG bytes
            // are complete before the pending flag is cleared.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    LOGGER.warn("SaveWallpaperInternal. out == null");
                    return retval;
                }
                // Quality 90 on the 0 to 100 JPEG scale.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // now update as not pending (value=0).
            newImage.clear();
            if (isScopedStorage) {
                newImage.put(MediaStore.Images.Media.IS_PENDING, 0);
            }
            // On older APIs the values are empty at this point.
            resolver.update(uri, newImage, null, null);
            // The content Uri of the new image becomes the result; null means the save did not
            // complete.
            retval = uri.toString();
        } catch (Exception ex) {
            LOGGER.error("SaveWallpaperInternal. ", ex);
            // If storage failed and the Uri record exists, remove the record,
            // hiding it from the gallery view.
            if (isScopedStorage && uri != null) {
                // Removes the partly written record under scoped storage; on older APIs nothing is
                // removed.
                resolver.delete(uri, null, null);
            }
        }
        return retval;
    }

    public static boolean saveWallpaper(byte[] data, Activity activity) {
        String imageid = null;

        Bitmap bmp = null;

        try {
            // decodeByteArray returns null for bytes it cannot decode, which is handled below. A
            // null array throws on data.length, is caught here, and returns false.
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception ex) {
            Logger2.logError("ImageHelper", "BitmapFactory.decodeByteArray exception", ex);
            return false;
        }

        File dir;
        // Creates Pictures and DCIM/Camera on external storage when it is mounted; any exception
        // is ignored and the save continues.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            try {
                String sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                String path = sdcardRoot + "/" +  Environment.DIRECTORY_PICTURES;
                dir = new File(path);
                if (!dir.isDirectory())
                    dir.mkdirs();

                path = sdcardRoot + "/" +  Environment.DIRECTORY_DCIM + "/Camera";
                dir = new File(path);
                if (!dir.isDirectory())
                    dir.mkdirs();
            } catch (Exception ex) {
            }
        }

        if (bmp == null) {
            Logger2.warn("ImageHelper", "SaveWallpaperJpg: bmp == null");
        } else {
            // The display name is "wallpaper_" followed by the current epoch milliseconds.
            String timeStamp = "wallpaper_" + String.valueOf(System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageid = saveJpegToGallery(bmp, timeStamp, activity);
            } else {
                // Store the bitmap to the EXTERNAL_CONTENT_URI image gallery.
                imageid = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bmp, timeStamp, "");
            }
            // Recycled after saving, so the bitmap's pixels must not be used again.
            bmp.recycle();
        }
        // Success means the store returned a Uri string.
        return (imageid != null);
    }

    public static void fadeView(View view, long duration, float fromAlpha, float toAlpha) {
        // Without setFillAfter, the view returns to its own alpha when the animation ends.
        Animation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(duration);
        view.startAnimation(anim);
    }

    public static void layoutImage(ImageView imageView, ImageSize pos, ImageSize size) {
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // ImageSize doubles as a position here: width becomes the left margin and height the top
        // margin, which take effect inside a FrameLayout parent.
        layout.leftMargin = pos.width;
        layout.topMargin = pos.height;
        imageView.setLayoutParams(layout);
        // The size is written into the params already attached to the view, and requestLayout
        // makes the change take effect.
        imageView.getLayoutParams().width = size.width;
        imageView.getLayoutParams().height = size.height;
        imageView.requestLayout();
    }
}
