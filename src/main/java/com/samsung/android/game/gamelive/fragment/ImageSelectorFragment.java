/*
 * Lets the user pick an image from the gallery or take one with the camera, sends it through a
 * crop activity, and tracks the cropped result as a temp file in the external cache directory.
 * setImage should run before a pick, because it sets the target view, the crop size and aspect
 * ratio, and which crop temp file is used. getImageFromGallery or getImageFromCamera starts an
 * external activity, and onActivityResult dispatches on the request code to orientation correction
 * and cropping, then records whether the crop output file exists. When no crop activity resolves,
 * doFinalProcess downsamples and resizes the image to at most mImageSizeBoundary pixels on its
 * long side, writes it as PNG to the camera temp file and shows it in the ImageView. saveImage
 * later loads a path through ImageLoader2 and stores the result as the user profile image.
 */
package com.samsung.android.game.gamelive.fragment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.android.game.gamelive.model.SettingData;
import com.samsung.android.game.gamelive.utility.BitmapFileCache;
import com.samsung.android.game.gamelive.utility.FileSystemUtil;
import com.samsung.android.game.gamelive.utility.ImageLoader2;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

public class ImageSelectorFragment extends BaseFragment {
    /**
     * Thrown by rotateImage when it has no bitmap to return; correctCameraOrientation catches and
     * logs it.
     */
    public static class RotateImageFailException extends Exception {
        public RotateImageFailException(String reason) {
            super(reason);
        }
    }

    /**
     * Callback held in the listener field, set through setImage or setOnCompleteListener.
     */
    public interface OnCompleteListener {
        void onComplete(boolean isResult, String msg);
    }

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQ_SELECT_FROM_GALLERY = 1;

    private static final int REQ_TAKE_A_PICTURE = 2;

    private static final int REQ_CROP_FROM_RESULT = 8;

    /**
     * The file type constants select a temp file name in getFileName; any other value maps to
     * crop_temp.jpg.
     */
    private static final int FILE_TYPE_CAMERA = 10;

    /**
     * Records the last request started; onActivityResult switches on the code handed back to it,
     * not on this field.
     */
    private int request_code = REQ_SELECT_FROM_GALLERY;

    /**
     * Crop output size and aspect ratio from setImage, forwarded as extras by both crop methods.
     */
    private int width, height, aspectX, aspectY;

    /**
     * Set by setImage, then replaced after each crop result by whether the crop output file
     * exists.
     */
    protected boolean isExistSettingImage;

    /**
     * True when setImage got a positive _resId; it picks the loader arguments in saveImage.
     */
    private boolean isExistDefaultImage;

    private ImageView imageview;

    private static final int FILE_TYPE_CROP = 11;

    private static final int FILE_TYPE_CROP_BG = 12;

    /**
     * Long-side limit in pixels, used both for the decode sample size and for the final resize.
     */
    private int mImageSizeBoundary = 600;

    private SettingsManager mSharedPref;

    /**
     * FILE_TYPE_CROP or FILE_TYPE_CROP_BG once setImage has run; before that it is 0, which
     * getFileName maps to crop_temp.jpg.
     */
    private int cropFileType;

    private BitmapFileCache mBitmapCache;

    /**
     * Absolute path of the crop output file, set on REQ_CROP_FROM_RESULT; an empty string until
     * then.
     */
    protected String mTempImagePath;

    protected ImageLoader2 imgLoader;

    private OnCompleteListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Retaining the instance keeps the crop parameters and temp path across activity
        // recreation while an external activity is in front.
        setRetainInstance(true);
        imgLoader = ImageLoader2.getInstance(getActivity());
        mBitmapCache = BitmapFileCache.getInstance(getActivity());
        // Reset on every view creation, so a path from an earlier crop does not carry over to a
        // new view.
        mTempImagePath = "";
        mSharedPref = SettingsManager.getInstance(getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Initializes the target view, crop size, aspect ratio and listener.
     *
     * @param imgView the ImageView used to display cropped image.
     * @param _resId a positive value selects the crop file type, otherwise the background crop file type.
     * @param _isSetImage whether a setting image already exists.
     * @param _listener the listener to handle this event callback.
     */
    public void setImage(ImageView imgView, int _w, int _h, int _x, int _y, int _resId,
            boolean _isSetImage, OnCompleteListener _listener) {
        imageview = imgView;
        listener = _listener;
        // A positive resource id means a default image exists and the foreground crop file is
        // used; zero or negative selects the background crop file.
        if (_resId > 0) {
            isExistDefaultImage = true;
            cropFileType = FILE_TYPE_CROP;
        } else {
            isExistDefaultImage = false;
            cropFileType = FILE_TYPE_CROP_BG;
        }
        isExistSettingImage = _isSetImage;

        width = _w;
        height = _h;
        aspectX = _x;
        aspectY = _y;
    }

    /**
     * Change the ImageView used to set cropped image.
     */
    public void setImageView(ImageView imgView) {
        imageview = imgView;
    }

    public void setOnCompleteListener(OnCompleteListener _listener) {
        listener = _listener;
    }

    /**
     * The pick is limited to the gallery package; the returned content URI is handled under
     * REQ_SELECT_FROM_GALLERY.
     */
    public void getImageFromGallery() {
        request_code = REQ_SELECT_FROM_GALLERY;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setPackage("com.sec.android.gallery3d");
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, request_code);
    }

    public void getImageFromCamera() {
        request_code = REQ_TAKE_A_PICTURE;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Passing true deletes any old camera temp file first, so a file found after the camera
        // returns comes from this capture. The authority string must match the app's FileProvider
        // declaration.
        Uri imgUri = FileProvider.getUriForFile(getContext(), "com.samsung.android.game.gamelive.provider",
                getTempImageFile(true, FILE_TYPE_CAMERA));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, request_code);
    }

    /**
     * Maps a file type to a fixed name, so each type reuses one file that each new run overwrites.
     */
    private String getFileName(int fileType) {
        String fileName = null;
        switch (fileType) {
            case FILE_TYPE_CROP_BG:
                fileName = "crop_bg_temp.jpg";
                break;
            case FILE_TYPE_CAMERA:
                fileName = "camera_temp.jpg";
                break;
            default:
                fileName = "crop_temp.jpg";
                break;
        }
        return fileName;
    }

    /**
     * Builds the path inside the external cache directory and returns the File whether or not it
     * exists. With delTemp it deletes an existing file first; any exception from the delete is
     * printed and ignored.
     */
    private File getTempImageFile(boolean delTemp, int fileType) {
        File external_cache = FileSystemUtil.getExternalCacheDirectory(getActivity().getApplicationContext());
        File temp = new File(external_cache.getAbsolutePath(), getFileName(fileType));
        if (delTemp && temp.exists()) {
            try {
                temp.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Start Gallery app to crop image fetched from gallery or camera.
     *
     * @throws Exception if no crop activity is found in the Gallery app.
     */
    private void cropImageFromSamsungGallery(Uri imgUri, int width, int height, int aspectX,
            int aspectY) throws Exception {

        // The package is fixed to the gallery and the handlers are queried first, so a missing
        // crop tool becomes an exception that onActivityResult catches before it falls back to
        // cropImage.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setPackage("com.sec.android.gallery3d");
        intent.setDataAndType(imgUri, "image/*");

        List<ResolveInfo> cropToolLists = getActivity().getPackageManager()
                .queryIntentActivities(intent, 0);
        int size = cropToolLists.size();

        if (size == 0) {
            throw new Exception("cropToolLists is empty!");
        }
        intent.putExtra("outputX", (long) width);
        intent.putExtra("outputY", (long) height);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("set-as-contactphoto", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The crop output file is deleted before the URI is built, so the existence check in
        // onActivityResult reflects only this crop. Each resolved package gets read and write
        // permission on the URI so it can write the result.
        Uri uri = FileProvider.getUriForFile(getContext(), "com.samsung.android.game.gamelive.provider", getTempImageFile(true, cropFileType));
        for (ResolveInfo resolveInfo : cropToolLists) {
            String packageName = resolveInfo.activityInfo.packageName;
            getContext().grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // Asks the crop tool for JPEG output; the enum's toString gives the format name.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        request_code = REQ_CROP_FROM_RESULT;
        startActivityForResult(intent, request_code);
    }

    /**
     * Same crop request as the gallery version but open to any handler and with int size extras.
     * With no handler, doFinalProcess handles the image at once and no activity result follows.
     */
    private void cropImage(Uri imgUri, int width, int height, int aspectX, int aspectY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imgUri, "image/*");

        List<ResolveInfo> cropToolLists = getActivity().getPackageManager()
                .queryIntentActivities(intent, 0);
        int size = cropToolLists.size();

        if (size == 0) {
            // No crop tool: process the uncropped image directly.
            doFinalProcess(imgUri);
        } else {
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("scale", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Uri uri = FileProvider.getUriForFile(getContext(), "com.samsung.android.game.gamelive.provider", getTempImageFile(true, cropFileType));
            for (ResolveInfo resolveInfo : cropToolLists) {
                String packageName = resolveInfo.activityInfo.packageName;
                getContext().grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            request_code = REQ_CROP_FROM_RESULT;
            startActivityForResult(intent, request_code);

        }
    }

    /**
     * A file URI is opened in place; any other scheme is copied into the crop temp file first. A
     * failed copy or decode returns silently and leaves the view unchanged.
     */
    private void doFinalProcess(Uri imgUri) {
        File file;
        if ("file".equals(imgUri.getScheme())) {
            URI uri = URI.create(imgUri.toString());
            file = new File(uri);
        } else {
            file = copyUriToFile(imgUri, getTempImageFile(false, cropFileType));
            if (file == null) {
                return;
            }
        }
        Bitmap bitmap = loadImageWithSampleSize(file);
        if (bitmap == null) {
            return;
        }
        // Example: a 4000x3000 file decodes near 1000x750 after sampling, then resizes to 600x450
        // before it is saved.
        bitmap = resizeImageWithinBoundary(bitmap);
        saveBitmapToFile(bitmap);
        // The view shows the bitmap decoded back from the saved camera temp file, so it shows
        // exactly what was written.
        Bitmap bm = BitmapFactory.decodeFile(getTempImageFile(false, FILE_TYPE_CAMERA).getAbsolutePath());
        imageview.setImageBitmap(bm);
    }

    /**
     * Streams the content in 8 KB chunks and overwrites the target. Returns null when the resolver
     * gives no stream or any IOException occurs; the nested finally blocks close both streams even
     * when a copy fails partway.
     */
    private File copyUriToFile(Uri src, File target) {
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(src);
            if (in == null) {
                return null;
            }
            try {
                FileOutputStream fos = new FileOutputStream(target, false);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        fos.write(buf, 0, n);
                    }
                } finally {
                    fos.close();
                }
            } finally {
                in.close();
            }
            return target;
        } catch (IOException e) {
            SLog.e("ImageSelectorFragment", "IOException" + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes twice: first only the bounds, then the pixels with a sample size. Example: 4000x3000
     * with boundary 600 gives 4000 / 600 = 6; the decoder rounds this down to a power of two, 4,
     * giving 1000x750. An undecodable file reports -1 bounds, keeps sample size 1 and returns
     * null.
     */
    private Bitmap loadImageWithSampleSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        int longSide = width > height ? width : height;
        int sampleSize = 1;
        if (longSide > mImageSizeBoundary) {
            sampleSize = longSide / mImageSizeBoundary;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inDither = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Scales so the longer side equals the boundary; a square image takes the height branch.
     * Images already within the boundary are returned unchanged.
     */
    private Bitmap resizeImageWithinBoundary(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
            if (width > mImageSizeBoundary) {
                bitmap = resizeBitmapWithWidth(bitmap, mImageSizeBoundary);
            }
        } else {
            if (height > mImageSizeBoundary) {
                bitmap = resizeBitmapWithHeight(bitmap, mImageSizeBoundary);
            }
        }
        return bitmap;
    }

    /**
     * Scales both sides by wantedHeight / height, keeping the aspect ratio; int casts truncate.
     * Example: 750x1000 to height 600 gives factor 0.6 and 450x600.
     */
    private Bitmap resizeBitmapWithHeight(Bitmap source, int wantedHeight) {
        if (null == source) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        double resizeFactor = 1.0f * wantedHeight / height;
        int newW = (int) (width * resizeFactor);
        int newH = (int) (height * resizeFactor);
        return Bitmap.createScaledBitmap(source, newW, newH, true);
    }

    /**
     * Same as the height version keyed on width. Example: 1000x750 to width 600 gives 600x450.
     */
    private Bitmap resizeBitmapWithWidth(Bitmap source, int wantedWidth) {
        if (null == source) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        double resizeFactor = 1.0f * wantedWidth / width;
        int newW = (int) (width * resizeFactor);
        int newH = (int) (height * resizeFactor);
        return Bitmap.createScaledBitmap(source, newW, newH, true);
    }

    /**
     * Always writes to the camera temp file, deleted first, overwriting the image it came from.
     * PNG is lossless, so the quality argument has no effect; errors are logged and the method
     * returns normally.
     */
    private void saveBitmapToFile(Bitmap bitmap) {
        File target = getTempImageFile(true, FILE_TYPE_CAMERA);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(target, false);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            SLog.e("ImageSelectorFragment", "FileNotFoundException" + e);
            e.printStackTrace();
        } catch (IOException e) {
            SLog.e("ImageSelectorFragment", "IOException" + e);
            e.printStackTrace();
        }
    }

    /**
     * Converts the EXIF rotation tags to clockwise degrees; normal, flipped, transposed and
     * unknown values all give 0.
     */
    private int exifOrientationToDegrees(int exifOrientation) {
        int degree;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degree = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degree = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degree = 270;
        } else {
            degree = 0;
        }
        return degree;
    }

    /**
     * Loads a downsampled copy, reads the EXIF orientation from the same file, rotates and saves
     * it back as PNG over the camera temp file. Even at 0 degrees the file is rewritten in
     * downsampled form. If decoding fails, rotateImage throws and the captured file stays as it
     * was.
     */
    private void correctCameraOrientation(File imgFile) {
        Bitmap bitmap = loadImageWithSampleSize(imgFile);
        try {
            ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int exifRotateDegree = exifOrientationToDegrees(exifOrientation);
            bitmap = rotateImage(bitmap, exifRotateDegree);
            saveBitmapToFile(bitmap);
        } catch (IOException e) {
            SLog.e("ImageSelectorFragment", "IOException" + e);
            e.printStackTrace();
        } catch (RotateImageFailException e) {
            SLog.e("ImageSelectorFragment", "RotateImageFailException" + e);
            e.printStackTrace();
        } finally {
            // Recycled in finally, because the bitmap has been saved or abandoned by this point.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Rotates about the image center with filtering; at 90 or 270 degrees the width and height
     * swap. The source is recycled only when createBitmap returns a new object. On
     * OutOfMemoryError the original, unrotated bitmap is returned; the exception is thrown only
     * for a null bitmap.
     */
    private Bitmap rotateImage(Bitmap mTarget, int rotateDegree) throws RotateImageFailException {
        if (rotateDegree != 0 && mTarget != null) {
            Bitmap bgmp = null;
            Matrix m = new Matrix();

            m.setRotate(rotateDegree, (float) mTarget.getWidth() / 2,
                    (float) mTarget.getHeight() / 2);
            try {
                bgmp = Bitmap.createBitmap(mTarget, 0, 0, mTarget.getWidth(), mTarget.getHeight(),
                        m, true);
                if (mTarget != bgmp) {
                    mTarget.recycle();
                    mTarget = bgmp;
                    bgmp = null;
                }
            } catch (OutOfMemoryError OOM) {
                SLog.e("ImageSelectorFragment", "OutOfMemoryError" + OOM);
            }
        }

        if (mTarget == null) {
            throw new RotateImageFailException("bitmap is null");
        } else {
            return mTarget;
        }
    }

    /**
     * Dispatch depends on requestCode together with the presence of data or of the temp file. A
     * gallery pick that returns no data ends without a crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri imgUri;
        switch (requestCode) {
            case REQ_SELECT_FROM_GALLERY:
                if (data == null) {
                    break;
                }
                imgUri = data.getData();

                try {
                    // Tries the gallery crop tool first; any exception, including no handler,
                    // falls back to the generic crop.
                    cropImageFromSamsungGallery(imgUri, width, height, aspectX, aspectY);
                } catch (Exception e) {
                    e.printStackTrace();
                    cropImage(imgUri, width, height, aspectX, aspectY);
                }
                break;
            case REQ_TAKE_A_PICTURE:
                // Orientation is fixed before cropping so the crop tool receives an upright image
                // in the same camera temp file.
                correctCameraOrientation(getTempImageFile(false, FILE_TYPE_CAMERA));
                File tmpFile = getTempImageFile(false, FILE_TYPE_CAMERA);
                if (tmpFile != null && tmpFile.exists()) {
                    imgUri = FileProvider.getUriForFile(getContext(),
                            "com.samsung.android.game.gamelive.provider", tmpFile);
                    try {
                        cropImageFromSamsungGallery(imgUri, width, height, aspectX, aspectY);
                    } catch (Exception e) {
                        e.printStackTrace();
                        cropImage(imgUri, width, height, aspectX, aspectY);
                    }
                }
                break;
            case REQ_CROP_FROM_RESULT:
                // Stores the crop output path for callers such as saveImage; whether the file
                // exists decides isExistSettingImage.
                mTempImagePath = getTempImageFile(false, cropFileType).getAbsolutePath();
                if (FileSystemUtil.fileExists(mTempImagePath)) {
                    isExistSettingImage = true;
                } else {
                    isExistSettingImage = false;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the path with loader arguments chosen by isExistDefaultImage, writes the bitmap as
     * JPEG to icon_profile.jpg in the bitmap cache, and records that path as the enabled profile
     * image. Each call overwrites the same file; a null bitmap leaves both the file and the
     * settings unchanged.
     */
    protected void saveImage(String path) {
        Bitmap bitmap;
        if (isExistDefaultImage) {
            bitmap = imgLoader.loadBitmap(path, 23, true);
        } else {
            bitmap = imgLoader.loadBitmap(path, 33, false);
        }

        if (bitmap != null) {
            File thumbF = mBitmapCache.getFile("icon_"
                    + "profile" + ".jpg");
            FileOutputStream thumbOut = null;

            try {
                thumbOut = new FileOutputStream(thumbF);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
                // The settings are updated only after the compress call returns, so they point to
                // a file that has just been written.
                SettingData.setUserProfileImage(
                        getActivity().getApplicationContext(), thumbF.getAbsolutePath());
                SettingData.setUserProfileImageEnable(
                        getActivity().getApplicationContext(), true);
            } catch (FileNotFoundException e) {
                SLog.e("ImageSelectorFragment", "FileNotFoundException" + e);
                e.printStackTrace();
            } finally {
                if (thumbOut != null) {
                    try {
                        thumbOut.close();
                    } catch (IOException e) {
                        SLog.e("ImageSelectorFragment", "IOException" + e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the loader's drawable for the path with the given clip flag and a fixed 160;
     * sizeType is not passed on.
     */
    public Drawable getBitmapDrawable(String mImagePath, int sizeType, boolean isClipRound) {
        return imgLoader.loadImage(mImagePath, isClipRound, 160);
    }

    /**
     * Loads resID into mView through the loader with a null path, the flags true and true, and 23.
     */
    public void setImageDrawable(ImageView mView, int resID) {
        imgLoader.loadImage(null, mView, resID, true, true, 23);
    }
}
