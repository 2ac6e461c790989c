/*
 * Lets the user pick an image from a gallery app or take one with the camera, optionally passes it
 * to a crop activity, then shrinks it, writes it to a temp file in the external cache and shows it
 * in the given ImageView. setParams must run before either launch method, because it supplies the
 * view, the crop sizes and the temp file type used later. Results come back through
 * onActivityResult, keyed by request code. Both gallery picks and camera shots go through
 * cropImageFromGallery. That method either starts a crop activity or, when no crop app is found or
 * the copy fails, decodes and scales the image directly in doFinalProcess. imagePath and
 * hasImageFile record the resulting file, while saveProfileIcon separately loads a bitmap from a
 * URL, saves it as a JPEG in the file cache and stores its path in app preferences.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.BitmapFileCache;
import com.samsung.android.game.gamelive.utility.FileSystemUtil;
import com.samsung.android.game.gamelive.utility.ImageLoader2;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;

/**
 * Keeps state between launching an external activity and receiving its result: the request code,
 * the crop parameters and the temp file type.
 */
public class ImageSelectorFragment extends BaseFragment {
    private static final String TAG = "GameLive-ImageSelectorFragment";

    /**
     * Authority for every content URI handed to the camera and crop apps; it must match a
     * FileProvider the app declares, or getUriForFile throws IllegalArgumentException.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.samsung.android.game.gamelive.provider";

    /**
     * Declares no methods, and this class only stores the instance passed to setParams.
     */
    public interface ImageSelectedCallback {
    }
    private ImageSelectedCallback callback;

    protected ImageLoader2 imageLoader;
    private BitmapFileCache fileCache;

    /**
     * Output size and aspect ratio, set by setParams and sent as extras to the crop activity.
     */
    private int outputX;
    private int outputY;
    private int aspectX;
    private int aspectY;

    private ImageView imageView;
    private SettingsManager prefsManager;

    public static class RotateException extends Exception {
        public RotateException (String message) {
            super(message);
        }
    }

    /**
     * onActivityResult switches on these codes to choose how to handle each returned result.
     */
    private static final int REQ_SELECT_FROM_GALLERY = 1;
    private static final int REQ_TAKE_A_PICTURE = 2;
    private static final int REQ_CROP_PICTURE = 8;

    /**
     * setParams picks one of these two. getTempFileName also accepts 10 for the camera file and 13
     * (TYPE_NORMAL_IMAGE + 1) for the gallery copy.
     */
    private static final int TYPE_NORMAL_IMAGE = 12;
    private static final int TYPE_PROFILE_ICON = 11;

    private static final String TEMP_FILE_NAME = "crop_temp.jpg";
    private static final String TEMP_FILE_NAME_CAMERA = "camera_temp.jpg";
    private static final String TEMP_FILE_NAME_CROP_BIGBG = "crop_bg_temp.jpg";
    private static final String TEMP_FILE_NAME_GALLERY = "gallery_selected.jpg";
    private static final String ICON_FILE_NAME = "icon_profile.jpg";

    /**
     * Each launch method overwrites this field, but onActivityResult branches on its own parameter
     * of the same name.
     */
    private int requestCode = REQ_SELECT_FROM_GALLERY;

    /**
     * Pixel limit on the longer side. It is used both for the coarse sampling in
     * decodeSampledBitmap and the exact scaling in scaleToMaxSize.
     */
    private int maxSize = 600;

    /**
     * isCropMode chooses the loadBitmap arguments in saveProfileIcon, and tempFileType names the
     * file the final image is written to.
     */
    private boolean isCropMode;
    private int tempFileType;

    /**
     * Stays empty until a crop result or doFinalProcess sets it to the temp file path.
     */
    protected String imagePath;
    protected boolean hasImageFile;

    public ImageSelectorFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps the parameters and request code across activity recreation
        // while an external app is in front.
        setRetainInstance(true);

        imageLoader = ImageLoader2.getInstance(getActivity());
        fileCache = BitmapFileCache.getInstance(getActivity());
        imagePath = "";
        prefsManager = SettingsManager.getInstance(getActivity());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Any positive isCropMode turns crop mode on and sends the result to crop_temp.jpg; zero or
     * negative sends it to crop_bg_temp.jpg.
     */
    public void setParams(ImageView imgView, int outputX, int outputY, int aspectX, int aspectY, int isCropMode, boolean hasImageFile, ImageSelectorFragment.ImageSelectedCallback callback) {
        imageView = imgView;
        this.callback = callback;

        if (isCropMode > 0) {
            this.isCropMode = true;
            tempFileType = TYPE_PROFILE_ICON;
        } else {
            this.isCropMode = false;
            tempFileType = TYPE_NORMAL_IMAGE;
        }

        this.hasImageFile = hasImageFile;
        this.outputX = outputX;
        this.outputY = outputY;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    public void pickFromGallery() {
        requestCode = REQ_SELECT_FROM_GALLERY;
        // Launch gallery
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setPackage("com.sec.android.gallery3d");
        intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);

        // Prefer the Samsung gallery, fall back to any picker
        ComponentName componentName = null;
        Context context = getContext();
        if (context != null) {
            componentName = intent.resolveActivity(context.getPackageManager());
        }
        AppLog.debug(TAG, "getImageFromGallery componentName1=" + componentName);

        // If the preferred gallery package has no matching activity, clearing the package lets any
        // app that handles picking images resolve the intent.
        if (componentName == null) {
            intent.setPackage(null);
        }

        // The intent is resolved a second time after any fallback. If it still resolves to
        // nothing, nothing is launched and only an error is logged.
        if(context != null) componentName = intent.resolveActivity(context.getPackageManager());
        AppLog.debug(TAG, "getImageFromGallery componentName2=" + componentName);

        if (componentName!= null) {
            startActivityForResult(intent, requestCode);
        } else {
            AppLog.error(TAG, "getImageFromGallery No activity found for image choosing");
        }
    }

    /**
     * Deletes any old camera temp file and passes a content URI for it as EXTRA_OUTPUT, so the
     * camera writes its full image to the file that onActivityResult later reads. With no context,
     * no URI is added and componentName stays null, so nothing starts.
     */
    public void captureFromCamera() {
        requestCode = REQ_TAKE_A_PICTURE;
        ComponentName componentName = null;
        Context context = getContext();
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (context != null) {
            Uri tmpUri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, getTempImageFile(true, 10));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);
        }
        cameraIntent.putExtra("return-data", true);

        if (context != null) {

            componentName = cameraIntent.resolveActivity(context.getPackageManager());
        }

        if (componentName != null) {
            startActivityForResult(cameraIntent, requestCode);
        } else {
            AppLog.error(TAG, "getImageFromCamera No activity found for camera image capture");
        }
    }

    /**
     * Maps a type to a file name in the cache directory, for example TYPE_NORMAL_IMAGE (12) gives
     * crop_bg_temp.jpg. Unknown types fall back to the same name as TYPE_PROFILE_ICON.
     */
    private String getTempFileName(final int fileType) {
        String fileName;
        switch (fileType) {
            case TYPE_PROFILE_ICON:
                fileName = TEMP_FILE_NAME;
                break;
            case TYPE_NORMAL_IMAGE:
                fileName = TEMP_FILE_NAME_CROP_BIGBG;
                break;
            case 10:
                fileName = TEMP_FILE_NAME_CAMERA;
                break;
            case 13:
                fileName = TEMP_FILE_NAME_GALLERY;
                break;
            default:
                fileName = TEMP_FILE_NAME;
                break;
        }

        return fileName;
    }

    /**
     * Builds the path only and never creates the file. With reset set, an existing file is deleted
     * so a writer starts fresh; a failed delete is only logged. It calls getActivity(), so the
     * fragment must be attached.
     */
    private File getTempImageFile(boolean reset, final int fileType) {
        File cacheFilePath = FileSystemUtil.getExternalCacheDirectory(getActivity().getApplicationContext());

        File tempFile = new File(cacheFilePath.getAbsolutePath(), getTempFileName(fileType));
        if (reset && tempFile.exists()) {
            try {
                if (!tempFile.delete()) {
                    AppLog.debug(TAG, "getTempImageFile file delete failed!");
                }
            } catch (NullPointerException e) {
                AppLog.debug(TAG, "getTempImageFile exc e=" + e);
            }
        }
        return tempFile;
    }

    /**
     * Streams the content URI into target in 1 KB chunks and returns true only if the copy and the
     * closes finished without an IOException. If the resolver returns a null stream, target is
     * created empty and true is still returned.
     */
    private boolean copyFile(Uri source, File target) {
        boolean success;
        InputStream input = null;
        OutputStream output = null;

        try {
            input = getContext().getContentResolver().openInputStream(source);
            output = new FileOutputStream(target);
            byte[] buf = new byte[1024];
            int len;
            if (input != null) {
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
            }
            // Closing inside the try makes a close failure count as a failed copy. The finally
            // block closes again so the streams are released when an exception is thrown partway
            // through.
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
            success = true;
        } catch (FileNotFoundException e) {
            AppLog.error(TAG, "copyFile FileNotFoundException" + e);
            success = false;
        } catch (IOException e) {
            AppLog.error(TAG, "copyFile IOException" + e);
            success = false;

        } finally {

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "IOException" + e);
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "IOException" + e);
                }
            }

        }
        return success;
    }

    /**
     * Copies the chosen image into gallery_selected.jpg so the crop app receives a FileProvider
     * URI owned by this app. It then looks for a crop activity in the preferred gallery package,
     * and in any package if none is found there.
     */
    private void cropImageFromGallery(Uri imgUri, int outputX, int outputY, int aspectX, int aspectY) {

        AppLog.debug(TAG, "cropImageFromSamsungGallery imgUri=" + imgUri);

        Uri fileCopyUri = null;

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setPackage("com.sec.android.gallery3d");
        intent.setDataAndType(imgUri, "image/*");

        // TYPE_NORMAL_IMAGE + 1 is 13, which getTempFileName maps to gallery_selected.jpg.
        File targetFile = getTempImageFile(true, TYPE_NORMAL_IMAGE + 1);
        boolean copyRet = copyFile(imgUri, targetFile);
        // The URI is built even when the copy failed, but it is only used when copyRet is true.
        fileCopyUri = FileProvider.getUriForFile(getContext(), FILE_PROVIDER_AUTHORITY, targetFile);

        if (copyRet) {
            intent.setDataAndType(fileCopyUri, "image/*");
            AppLog.debug(TAG, "cropImageFromSamsungGallery fileCopyUri=" + fileCopyUri);
        }

        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent,0);
        int size = list.size();

        if (size == 0) {
            intent.setPackage(null);
            list = getActivity().getPackageManager().queryIntentActivities(intent,0);
            size = list.size();
        }

        // There are three outcomes. Copy succeeded but no crop app was found: process the copy
        // directly. Copy failed: process the original URI whatever apps exist. Otherwise: start
        // the crop activity on the copy.
        if (size == 0 && copyRet) {
            doFinalProcess(fileCopyUri);
        } else {
            if (!copyRet) {
                doFinalProcess(imgUri);
            } else {
                // outputX and outputY are sent as long values, while the aspect values are sent as
                // int.
                intent.putExtra("outputX", (long)outputX);
                intent.putExtra("outputY", (long)outputY);
                intent.putExtra("aspectX", aspectX);
                intent.putExtra("aspectY", aspectY);
                intent.putExtra("scale", true);
                intent.putExtra("set-as-contactphoto", true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Uri tmpUri;
                // The crop output file is cleared before launch, so after the crop only the crop
                // app's output can be at this path.
                tmpUri = FileProvider.getUriForFile(getContext(), FILE_PROVIDER_AUTHORITY, getTempImageFile(true, tempFileType));

                // The intent flags grant access to its data URI, but the output URI travels in an
                // extra, so each matching package gets an explicit read and write grant for it.
                for (ResolveInfo resolveInfo : list) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getContext().grantUriPermission(packageName, tmpUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);

                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                // The result arrives in onActivityResult as REQ_CROP_PICTURE.
                requestCode = REQ_CROP_PICTURE;
                startActivityForResult(intent, requestCode);

            }
        }
    }

    /**
     * Tries to read the URI as a local file first. File(URI) throws IllegalArgumentException for
     * non-file schemes such as content, and then the image is loaded through MediaStore instead. A
     * decoded bitmap is scaled, saved as the tempFileType file, and the file found at that path is
     * shown in imageView.
     */
    private void doFinalProcess(Uri imgUri) {
        Bitmap bitmap = null;
        AppLog.debug(TAG, "doFinalProcess imgUri=" + imgUri + "< path=" + imgUri.getPath());

        URI imgUriPath = URI.create(imgUri.toString());
        try {
            bitmap = decodeSampledBitmap(new File(imgUriPath));
        } catch (IllegalArgumentException e) {
            AppLog.debug(TAG, "IllegalArgumentException doFinalProcess " + e);
        }
        if (bitmap == null) {
            try {
                AppLog.debug(TAG, "doFinalProcess bitmap == null.. use mediastore");
                bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imgUri);
                AppLog.debug(TAG, "doFinalProcess bitmap w =" + bitmap.getWidth());
            } catch (IOException e) {
                AppLog.debug(TAG, "exception doFinalProcess " + e);
            }
        }

        if (bitmap != null) {
            Bitmap scaledBitmap = scaleToMaxSize(bitmap);
            AppLog.debug(TAG, "doFinalProcess bitmap w2 =" + scaledBitmap.getWidth());
            saveBitmap(scaledBitmap, tempFileType);
            AppLog.debug(TAG, "doFinalProcess file saved");
        }

        File tempImgFile = getTempImageFile(false, tempFileType);
        imagePath = tempImgFile.getAbsolutePath();
        // hasImageFile is set from whether the file exists at this path, not from whether the save
        // above ran.
        if (FileSystemUtil.fileExists(imagePath)) {
            hasImageFile = true;
        } else {
            hasImageFile = false;
        }

        Bitmap profileBitmap = BitmapFactory.decodeFile(imagePath);
        if (profileBitmap != null) {
            imageView.setImageBitmap(profileBitmap);
        }
    }

    /**
     * Reads only the bounds first, then decodes with an integer sample size. For example,
     * 4000x3000 with maxSize 600 gives 4000/600 = 6; the decoder rounds that down to a power of
     * two, 4, and returns about 1000x750. If the bounds cannot be read, the size is -1, scale
     * stays 1 and the second decode returns null.
     */
    private Bitmap decodeSampledBitmap(File bitmapFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options);

        int width = options.outWidth;
        int height = options.outHeight;
        int imageMaxSize = width > height ? width : height;
        int scale = 1;

        if (imageMaxSize > maxSize) {
            scale = imageMaxSize / maxSize;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        options.inDither = false;

        return BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options);
    }

    /**
     * Scales the longer side down to maxSize; a square image takes the height branch. For example,
     * 1000x750 goes to scaleToWidth(600) and becomes 600x450. An image already within the limit is
     * returned as the same object.
     */
    private Bitmap scaleToMaxSize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width > height) {
            if (width > maxSize) {
                bitmap = scaleToWidth(bitmap, maxSize);
            }
        } else {
            if (height > maxSize) {
                bitmap = scaleToHeight(bitmap, maxSize);
            }
        }

        return bitmap;
    }

    /**
     * Keeps the aspect ratio. For example, 800x1200 to height 600 gives a ratio of 0.5 and a
     * result of 400x600, with the width truncated to an int.
     */
    private Bitmap scaleToHeight(Bitmap bitmap, int newHeight) {
        Bitmap resultBitmap = null;

        if (bitmap == null)
            return resultBitmap;

        int orgWidth = bitmap.getWidth();
        int orgHeight = bitmap.getHeight();

        double ratio = (double) newHeight / (double) orgHeight;

        int newWidth = (int) (orgWidth * ratio);

        resultBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, (int) (ratio * orgHeight), true);

        return resultBitmap;
    }

    /**
     * Mirrors scaleToHeight. For example, 1000x750 to width 600 gives a ratio of 0.6 and a new
     * height of (int) 450.0, which is 450.
     */
    private Bitmap scaleToWidth(Bitmap bitmap, int newWidth) {
        Bitmap resultBitmap = null;

        if (bitmap == null)
            return resultBitmap;

        int orgWidth = bitmap.getWidth();
        int orgHeight = bitmap.getHeight();

        double ratio = (double) newWidth / (double) orgWidth;
        int newHeight = (int) (ratio * orgHeight);

        resultBitmap = Bitmap.createScaledBitmap(bitmap, (int) (orgWidth * ratio), newHeight, true);

        return resultBitmap;
    }

    /**
     * Clears the target file and then writes the bitmap as PNG; the quality value of 100 has no
     * effect for PNG. Failures are only logged.
     */
    private void saveBitmap(Bitmap bitmap, final int fileType) {
        File targetFile = getTempImageFile(true, fileType);

        try {
            FileOutputStream out = new FileOutputStream(targetFile, false);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            AppLog.error(TAG, "FileNotFoundException" + e);
        } catch (IOException e) {
            AppLog.error(TAG, "IOException" + e);
        }
    }

    /**
     * Only the three pure rotation tags map to degrees. Normal, undefined, flipped and transposed
     * orientations all give 0.
     */
    private int exifToDegrees(int exifOrientation) {
        int exifOrientationToDegrees;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) exifOrientationToDegrees = 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) exifOrientationToDegrees = 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) exifOrientationToDegrees = 270;
        else exifOrientationToDegrees = 0;
        return exifOrientationToDegrees;
    }

    /**
     * Decodes the camera file with sampling and reads its EXIF orientation before saveBitmap
     * deletes and rewrites the same file (type 10). The file is therefore rewritten downsampled
     * and upright as PNG even when no rotation is needed. The bitmap is recycled only after it has
     * been written.
     */
    private void rotateImageFile(File imgFile) {
        Bitmap bitmap = decodeSampledBitmap(imgFile);

        try {
            ExifInterface exifInterface = new ExifInterface(imgFile.getAbsolutePath());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotatedBitmapDegree = exifToDegrees(orientation);
            bitmap = rotateBitmap(bitmap, rotatedBitmapDegree);
            saveBitmap(bitmap, 10);
        } catch (IOException e) {
            AppLog.error(TAG, "IOException" + e);
        } catch (final RotateException e) {
            AppLog.error(TAG, "RotateImageFailException" + e);
        } finally {
            // release resource
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    private Bitmap rotateBitmap(Bitmap bitmap, int rotate) throws RotateException {
        if (rotate != 0 && null != bitmap) {
            Matrix matrix = new Matrix();
            // Rotating about the centre with filtering makes createBitmap return a bitmap sized to
            // the rotated bounds, so 90 or 270 degrees swaps the width and height.
            matrix.setRotate(rotate, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                if (bitmap != bmp) {
                    bitmap.recycle(); // recycle the previous one
                    bitmap = bmp;
                }
            } catch (OutOfMemoryError e) {
                AppLog.error(TAG, "OutOfMemoryError" + e);
            }
        }

        // Reached with null only when the input was null, which becomes a RotateException for
        // rotateImageFile to log.
        if (bitmap == null) {
            throw new RotateException("bitmap is null");
        }

        return bitmap;
    }

    /**
     * Branches only on the request code. A cancelled gallery pick arrives with null data and is
     * skipped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AppLog.debug(TAG, "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);

        switch (requestCode) {
            case REQ_SELECT_FROM_GALLERY:
                if (data != null) {
                    Uri uri = data.getData();
                    AppLog.debug(TAG, "onActivityResult uri=" + uri);

                    try {
                        cropImageFromGallery(uri, outputX, outputY, aspectX, aspectY);

                    } catch (NullPointerException e) {
                        AppLog.error(TAG, "onActivityResult exception while calling REQ_SELECT_FROM_GALLERY =" + e);
                    }
                }
                break;

            case REQ_TAKE_A_PICTURE:
                // Rotating first means the crop step, or doFinalProcess, sees the image upright.
                // The temp file was deleted at launch, so it exists afterwards only if the camera
                // wrote it.
                rotateImageFile(getTempImageFile(false, 10));

                File cameraTempImgFile = getTempImageFile(false, 10);

                if (cameraTempImgFile != null && cameraTempImgFile.exists()) {
                    Uri imgCameraTempUri = FileProvider.getUriForFile(getContext(), FILE_PROVIDER_AUTHORITY, cameraTempImgFile);

                    try {
                        cropImageFromGallery(imgCameraTempUri, outputX, outputY, aspectX, aspectY);
                    } catch (NullPointerException e) {
                        AppLog.error(TAG, "onActivityResult exception while calling REQ_TAKE_A_PICTURE =" + e);
                    }
                }
                break;

            // Only records where the crop app wrote its output and whether that file exists.
            case REQ_CROP_PICTURE:
                File tempImgFile = getTempImageFile(false, tempFileType);
                imagePath = tempImgFile.getAbsolutePath();
                if (FileSystemUtil.fileExists(imagePath)) {
                    hasImageFile = true;
                } else {
                    hasImageFile = false;
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The loadBitmap arguments depend on isCropMode. The bitmap is written as a JPEG to
     * icon_profile.jpg in the file cache, and the path and enabled flag go to AppPrefs once the
     * stream has opened. A failure to open the file skips the preference updates, and the stream
     * is always closed in finally.
     */
    protected void saveProfileIcon(String sourceUrl) {
        Bitmap profileBitmap;

        if (isCropMode) {
            profileBitmap = imageLoader.loadBitmap(sourceUrl, 23, true);
        } else {
            profileBitmap = imageLoader.loadBitmap(sourceUrl, 33, false);
        }

        if (profileBitmap != null) {
            File savedFile = fileCache.getFile(ICON_FILE_NAME);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(savedFile);
                profileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                AppPrefs.setProfileImage(getActivity().getApplicationContext(), savedFile.getAbsolutePath());
                AppPrefs.setProfileImageEnabled(getActivity().getApplicationContext(), true);
            } catch (FileNotFoundException e) {
                AppLog.error(TAG, "FileNotFoundException" + e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        AppLog.error(TAG, "IOException" + e);
                    }
                }
            }
        }
    }
}
