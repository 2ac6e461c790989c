/*
 * Loads one stream's thumbnail off the UI thread and shows it in an ImageView. doInBackground
 * tries sources in a fixed order: an in-memory bitmap cache keyed by the stream's start time, a
 * saved screenshot file, a frame of the local video, then a YouTube thumbnail fetched over HTTP,
 * falling back to a bundled placeholder. Each result is handed to onProgressUpdate through
 * publishProgress. The constructor hides the view and onProgressUpdate shows it again, so the view
 * stays hidden until something is published. Bitmaps from the screenshot, video and web sources
 * are stored in the shared cache under the start time, so later loads of the same stream return at
 * the first check.
 */
package com.samsung.android.game.gamelive.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.database.MyStreamData;
import com.samsung.android.game.gamelive.utility.BitmapUtil;
import com.samsung.android.game.gamelive.utility.FileSystemUtil;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Each instance serves one ImageView and one stream. Only the first element passed to execute is
 * read, so at least one must be given, and as an AsyncTask an instance can run once.
 */
class MyStreamsThumbnailLoader extends AsyncTask<MyStreamData, Bitmap, Void> {

    private static final String TAG = "GameLive-MyStreamsThumbnailLoader";

    private ImageView mImageView;
    private Context mContext;
    /**
     * Target thumbnail width (x) and height (y), read once in the constructor and used for every
     * decode and scale below.
     */
    private Point mThumbnailSize;

    MyStreamsThumbnailLoader(ImageView imageView, Context context)
    {
        this.mImageView = imageView;
        this.mContext = context;
        this.mThumbnailSize = BitmapUtil.getThumbnailSize(context);
        // Keeps the view blank while loading; onProgressUpdate is the only place here that makes
        // it visible again.
        imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected Void doInBackground(MyStreamData... params) {
        Void result = null;
        // The cache key is the stream's start time, the same key every source below writes to, so
        // a hit here skips all file, video and network work.
        Bitmap bitmap = BitmapUtil.getFromCache(params[0].startTime);
        if (bitmap == null) {
            File tempFile = null;
            try {
                tempFile = FileSystemUtil.getScreenshotFile(mContext, params[0].pkgName, params[0].startTime);
                if (tempFile != null && tempFile.exists()) { // check if screenshot is saved in cache
                    bitmap = BitmapUtil.decodeFile(tempFile, mThumbnailSize.x, mThumbnailSize.y);
                    // Decoding is sampled to keep memory down, and the scale then brings the result
                    // to the exact thumbnail size. A null bitmap stays null, which is checked
                    // next.
                    bitmap = BitmapUtil.scale(bitmap, mThumbnailSize.x, mThumbnailSize.y);
                    if (bitmap != null) {
                        SLog.d(TAG, Thread.currentThread().getId() + ": Thumbnail from screenshot cache wxh=" + bitmap.getWidth() + "x" + bitmap.getHeight());
                        this.publishProgress(bitmap);
                        BitmapUtil.putInCache(params[0].startTime, bitmap);
                        return result;
                    }
                }
                // check the local video file
                final String localfileLocation = params[0].localFileLocation;
                // Reached when there is no screenshot file or it could not be decoded; a null
                // location goes straight on to the web source.
                if (localfileLocation != null) {
                    File localVideoFile = new File(localfileLocation);
                    bitmap = getLocalVideoThumbnail2(localVideoFile);
                    // The uniform border is trimmed before the scale. Both steps pass a null
                    // bitmap through as null.
                    bitmap = cropBorderFromBitmap(bitmap);
                    bitmap = BitmapUtil.scale(bitmap, mThumbnailSize.x, mThumbnailSize.y);
                    if (bitmap != null) {
                        SLog.d(TAG, Thread.currentThread().getId() + ": Thumbnail from local video wxh=" + bitmap.getWidth() + "x" + bitmap.getHeight());
                        this.publishProgress(bitmap);
                        BitmapUtil.putInCache(params[0].startTime, bitmap);
                        return result;
                    }
                }
                // check the web
                bitmap = getBitmapFromUrl(params[0].server, params[0].url);
                if (bitmap != null) {
                    SLog.d(TAG, Thread.currentThread().getId() + ": Thumbnail from url wxh=" + bitmap.getWidth() + "x" + bitmap.getHeight());
                    this.publishProgress(bitmap);
                    BitmapUtil.putInCache(params[0].startTime, bitmap);
                } else
                {
                    // The placeholder is not cached under the start time, so the next load of this
                    // stream tries every source again.
                    bitmap = getDefaultBitmap(); // get default
                    if (bitmap != null) {
                        SLog.d(TAG, Thread.currentThread().getId() + ": Thumbnail default wxh=" + bitmap.getWidth() + "x" + bitmap.getHeight());
                    }
                    // Published even when null; onProgressUpdate then sets the drawable resource
                    // instead of a bitmap.
                    this.publishProgress(bitmap);
                }
            }
            catch (OutOfMemoryError E) {
                // trimCache is called with half the current cache count, for example 40 gives 20.
                // Nothing is published on this path, so the view keeps the INVISIBLE state set in
                // the constructor.
                SLog.e(TAG, "OutOfMemoryError,recycletest->> clearing memcache "+ E);
                SLog.e(TAG, "OutOfMemoryError,recycletest->> count="+ BitmapUtil.getCacheCount() +" size="+ BitmapUtil.getCacheSize());
                BitmapUtil.trimCache(BitmapUtil.getCacheCount()/2);
                SLog.e(TAG, "OutOfMemoryError,recycletest->> count2="+ BitmapUtil.getCacheCount());
            }

        } else {
            // load from memory cache
            this.publishProgress(bitmap);
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {
        // Runs on the UI thread. A bitmap fills the view with CENTER_CROP, which crops instead of
        // letterboxing when its aspect ratio differs from the view's.
        if (values[0] != null)
        {
            mImageView.setImageBitmap(values[0]);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else
        {
            mImageView.setImageResource(R.drawable.stream_placeholder);
            SLog.d(TAG, "onProgressUpdate Bitmap values[0]=null");
        }
        // Set in both branches, undoing the constructor's INVISIBLE.
        mImageView.setVisibility(View.VISIBLE);
        super.onProgressUpdate(values);
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}.
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(Void result) {
        // Nothing is done after loading; all view updates happen in onProgressUpdate.
        super.onPostExecute(result);
    }

    /**
     * Builds a MINI_KIND thumbnail through ThumbnailUtils for an existing file and returns null
     * otherwise.
     */
    private Bitmap getLocalVideoThumbnail(File fileVideo)
    {
        Bitmap thumb = null;
        if(fileVideo != null && fileVideo.exists()) {
            SLog.d(TAG, "getLocalVideoThumbnail " + fileVideo.getAbsolutePath());
            thumb = ThumbnailUtils.createVideoThumbnail(fileVideo.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return thumb;
    }

    /**
     * Grabs one frame of an existing video with MediaMetadataRetriever; returns null for a missing
     * file or when reading the file or frame fails.
     */
    private Bitmap getLocalVideoThumbnail2(File fileVideo)
    {
        Bitmap bitmap = null;
        if(fileVideo != null && fileVideo.exists()) {
            SLog.d(TAG, "getLocalVideoThumbnail " + fileVideo.getAbsolutePath());
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(fileVideo.getAbsolutePath());
                // A negative time makes the retriever return any frame it considers representative
                // instead of seeking to a timestamp.
                bitmap = retriever.getFrameAtTime(-1);
            }
            catch (IllegalArgumentException ex) {
                // unreadable file, no thumbnail
            }
            catch (RuntimeException ex) {
                // frame could not be retrieved, no thumbnail
            }
            finally {
                try {
                    // Runs in finally so the retriever is released on every path, including the
                    // caught failures.
                    retriever.release();
                }
                catch (RuntimeException | IOException ex) {
                    // ignore failure on release
                }
            }
        }
        return bitmap;
    }


    // for default stream, load from drawable and cache to memory cache
    private Bitmap getDefaultBitmap()
    {
        SLog.d(TAG, "getDefaultBitmap ");
        // Uses the fixed key "default_bitmap" in the same cache as stream thumbnails, so the
        // placeholder is decoded again only when that entry is missing.
        Bitmap bitmap = BitmapUtil.getFromCache("default_bitmap");
        if (bitmap == null)
        {
            // Decoded to the thumbnail size so it matches the other sources; a failed decode
            // returns null and caches nothing.
            bitmap = BitmapUtil.decodeResource(R.drawable.stream_placeholder, mContext, BitmapUtil.getThumbnailSize(mContext).x, BitmapUtil.getThumbnailSize(mContext).y);
            if (bitmap != null)
                BitmapUtil.putInCache("default_bitmap", bitmap);
        }
        return bitmap;
   }

    private Bitmap getBitmapFromUrl(Constants.STREAM_SERVER server, String stream_url)
    {
        Bitmap image_bmp = null;
        // Returns null unless the URL is http or https and counts as YouTube, either by containing
        // "youtu.be" or by the YOUTUBE server tag.
        if (URLUtil.isHttpUrl(stream_url)|| URLUtil.isHttpsUrl(stream_url))
        {
            if (stream_url.contains("youtu.be") || server == Constants.STREAM_SERVER.YOUTUBE)
            {
                String stream_id = Util.extractYouTubeIdFromUrl(stream_url);
                // Builds the high-quality default thumbnail address on YouTube's image host from
                // the extracted video ID.
                String imageUrl = "http://i.ytimg.com/vi/"+stream_id+"/hqdefault.jpg";
                HttpURLConnection conn = null;
                try
                {
                    URL url_temp = new URL(imageUrl);
                    conn = (HttpURLConnection) url_temp.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    // Any status other than 200 leaves image_bmp null without an exception.
                    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        try {
                            image_bmp = BitmapFactory.decodeStream(is);
                        } finally {
                            // The stream is closed even when decoding throws; the connection
                            // itself is released in the outer finally.
                            is.close();
                        }
                    }

                    // Fixed margins are cut first, then the result is scaled to thumbnail size;
                    // both steps are skipped when decoding gave null.
                    if (image_bmp != null)
                        image_bmp = removeBlackBorders2(image_bmp);

                    if (image_bmp != null)
                        image_bmp = BitmapUtil.scale(image_bmp, mThumbnailSize.x,mThumbnailSize.y);

                    SLog.d(TAG, "getBitmapFromUrl " + stream_url+", imageUrl="+imageUrl);
                }
                catch(MalformedURLException e)
                {
                    // Errors are logged and null is returned, so the caller falls back to the
                    // placeholder.
                    SLog.e(TAG, "getBitmapFromUrl MalformedURLException"+ e);
                }
                catch(IOException e1)
                {
                    SLog.e(TAG, "getBitmapFromUrl IOException"+e1);
                    e1.printStackTrace();
                }
                finally
                {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }
        return image_bmp;

    }

    /**
     * Cuts fixed margins of 170 pixels left and right and 50 top and bottom, whatever the content;
     * for example 480x360 becomes 140x260. The source must be wider than 340 and taller than 100
     * for createBitmap to accept the size.
     */
    private Bitmap removeBlackBorders2(Bitmap bitmap){
        int imageWidth =bitmap.getWidth();
        int imageHeight =bitmap.getHeight();
        int leftCrop = 170;
        int rightCrop = 170;
        int topCrop = 50;
        int bottomCrop = 50;
        bitmap = Bitmap.createBitmap(bitmap, leftCrop, topCrop, imageWidth - leftCrop-rightCrop, imageHeight - topCrop-bottomCrop );
        return bitmap;
    }

    /**
     * Treats the top-left pixel's color as the border color. The first differing pixel in raster
     * order gives the top cut, and the last differing one gives the bottom cut; the left and right
     * cuts come from the leftmost and rightmost differing columns.
     * A linear index is split by width into a row and a column. For example, with width 100 and
     * height 80: first diff 305 gives y_top 3 and x_left 5; last diff 7894 gives x_right
     * 8000-1-7894=105, so y_bottom 1 and x_right 5; with no differing pixel further out the result
     * is 90x76. A uniform image is returned uncropped. Null comes back for a null or empty input
     * or a non-positive result.
     */
    private Bitmap cropBorderFromBitmap(Bitmap bmp) {
        int picwidth = bmp != null ? bmp.getWidth() : 0;
        int picheight = bmp != null ? bmp.getHeight() : 0;

        if (bmp != null && picwidth > 0 && picheight > 0) {

            // Copies the pixels row by row with a stride equal to the width, so index i is row i /
            // width and column i % width.
            int[] pix = new int[picwidth * picheight];
            bmp.getPixels(pix, 0, picwidth, 0, 0, picwidth, picheight);

            int len;
            int color;
            int x_left = 0, x_right = 0, y_top, y_bottom;
            int i;
            len = pix.length;

            color = pix[0];


            for (i = 0; i < len; i++) {
                if (pix[i] != color) {
                    x_left = i;
                    break;
                }
            }

            for (i = len - 1; i >= 0; i--) {
                if (pix[i] != color) {
                    // Stored as a distance from the end of the array, so dividing by the width
                    // below gives the number of bottom rows to drop.
                    x_right = len - 1 - i;
                    break;
                }
            }

            y_top = x_left / picwidth;
            y_bottom = x_right / picwidth;
            x_left %= picwidth;
            x_right %= picwidth;

            // The first and last differing pixels only fix the rows; this pass checks every
            // differing pixel to find the outermost columns on each side.
            for (i = 0; i < len; i++) {
                if (pix[i] != color) {
                    x_left = Math.min(x_left, i % picwidth);
                    x_right = Math.min(x_right, picwidth - 1 - i % picwidth);
                }
            }

            picwidth = picwidth - x_left - x_right;
            picheight = picheight - y_top - y_bottom;

            if (picwidth > 0 && picheight > 0) {
                bmp = Bitmap.createBitmap(bmp, x_left, y_top, picwidth, picheight);
                return bmp;
            }
        }
        return null;
    }
}
