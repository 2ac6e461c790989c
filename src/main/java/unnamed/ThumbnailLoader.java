/*
 * Loads the thumbnail for the first VideoInfo passed to execute on a background thread and shows
 * it in one ImageView. The sources are tried in order: the in-memory bitmap cache keyed by start
 * time, a saved screenshot file, a frame from the local video with its uniform border trimmed, and
 * a cropped YouTube preview image. The placeholder is used when all of these fail. Each result is
 * sent through publishProgress, so onProgressUpdate sets it on the UI thread and shows the view,
 * which the constructor hid.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.BitmapUtil;
import com.samsung.android.game.gamelive.utility.FileSystemUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ThumbnailLoader extends AsyncTask<VideoInfo, Bitmap, Void> {

	private ImageView imageView;
	/**
	 * Target size for every decode and scale, read once from the display when the task is built.
	 */
	private Point displaySize;
	private static final String TAG = "GameLive-MyStreamsThumbnailLoader";
	private Context context;
	
	public ThumbnailLoader(ImageView thumbnail, Context context) {
		imageView=thumbnail;
		this.context=context;
		displaySize = BitmapUtil.getDisplaySize(context);
		// Hidden until onProgressUpdate sets an image. If the OutOfMemoryError branch runs,
		// nothing is published and the view stays hidden.
		imageView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected Void doInBackground(VideoInfo... sList) {
		loadThumbnail(sList);
		return null;
	}

	protected Void loadThumbnail(VideoInfo... sList) {
		// Only sList[0] is read. Bitmaps cached by earlier loaders for the same start time are
		// shown at once, skipping the file, video and network work.
		Bitmap b = BitmapUtil.getFromCache(sList[0].getStartTime());
		if(b == null){
			try 
			{
				File f = FileSystemUtil.getScreenshotFile(context, sList[0].getPkgName(), sList[0].getStartTime());
				if ((f != null) && f.exists())
				{
					// The decode is bounded to the display size before scaling, which keeps large
					// screenshots from being fully decoded.
					Bitmap t = BitmapUtil.scale(BitmapUtil.decodeFile(f, displaySize.x, displaySize.y), displaySize.x, displaySize.y);
					if(t != null)
					{
						AppLog.debug(TAG, Thread.currentThread().getId() + ": Thumbnail from screenshot cache wxh=" + t.getWidth() +"x"+ t.getHeight());
						publishProgress(t);
						// Caching under the start time lets the next loader for this video return
						// from the lookup at the top.
						BitmapUtil.putInCache(sList[0].getStartTime(), t);
						
						return null;
					}
				}
				String videoString = sList[0].getLocalVideoPath();
				Bitmap b1=null;
				if(videoString!=null){
					// getLocalVideoThumbnail and trimBitmap both return null on failure, so a
					// missing or unreadable video falls through to the URL step.
					b1 = BitmapUtil.scale(trimBitmap(getLocalVideoThumbnail(new File(videoString))), displaySize.x, displaySize.y);
					if(b1!=null){
						Bitmap t=b1;
						AppLog.debug(TAG, Thread.currentThread().getId() + ": Thumbnail from local video wxh=" + t.getWidth() +"x"+ t.getHeight());
						publishProgress(t);
						BitmapUtil.putInCache(sList[0].getStartTime(), t);
						
						return null;
					}
				}
				
				// This is null for any link that is not an http or https YouTube link, or when the
				// download fails.
				Bitmap Url_Bitmap = getBitmapFromUrl(sList[0].getServer(), sList[0].getUrl());
				if(Url_Bitmap!=null){
					AppLog.debug(TAG, Thread.currentThread().getId() + ": Thumbnail from url wxh=" + Url_Bitmap.getWidth() +"x"+ Url_Bitmap.getHeight());
					publishProgress(Url_Bitmap);
					BitmapUtil.putInCache(sList[0].getStartTime(), Url_Bitmap);
				}
				else{
					Bitmap default_b = getDefaultBitmap();
					if(default_b!=null){
						AppLog.debug(TAG, Thread.currentThread().getId() + ": Thumbnail default wxh=" + default_b.getWidth() +"x"+ default_b.getHeight());
					}
					// Published even when null, because onProgressUpdate then falls back to the
					// placeholder resource. It is not cached under the start time, so later loads
					// of this video run the whole chain again.
					publishProgress(default_b);
				}
			}
			catch(OutOfMemoryError e)
			{
				AppLog.error(TAG, "OutOfMemoryError,recycletest->> clearing memcache "+ e);
				AppLog.error(TAG, "OutOfMemoryError,recycletest->> count=" + BitmapUtil.getCacheCount() +
						" size=" + BitmapUtil.getCacheSize());
				// Passes half the current entry count, so with 10 entries the call receives 5.
				BitmapUtil.trimCache(BitmapUtil.getCacheCount() / 2);
				AppLog.error(TAG, "OutOfMemoryError,recycletest->> count2=" + BitmapUtil.getCacheCount()
						);
			}
		}
		else{
			publishProgress(b);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Bitmap... values) {
		// A null bitmap shows the placeholder without CENTER_CROP. Either branch makes the view
		// visible.
		if(values[0] != null)
		{
			imageView.setImageBitmap(values[0]);
			imageView.setScaleType(ScaleType.CENTER_CROP);
		}
		else
		{
			imageView.setImageResource(R.drawable.stream_placeholder);
			AppLog.debug(TAG, "onProgressUpdate Bitmap values[0]=null");
		}
		imageView.setVisibility(View.VISIBLE);
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
	
	/**
	 * Returns null when the file is absent or the retriever throws. The release in finally runs
	 * whether or not a frame was read.
	 */
	private Bitmap getLocalVideoThumbnail( File theFile ) {
	    Bitmap b = null;
	    if(theFile != null && theFile.exists()){
	    	AppLog.debug(TAG, "getLocalVideoThumbnail "+theFile.getAbsolutePath());
	    	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    	try {
	    		retriever.setDataSource( theFile.getAbsolutePath() );
	    		// A negative time asks the retriever for any frame it considers representative
	    		// rather than one at a set position.
	    		b = retriever.getFrameAtTime( -1 );
	    	} catch (IllegalArgumentException ex) {
	    		;
	    	} catch (RuntimeException ex) {
	    		;
	    	}finally {
	    		try {
	    			retriever.release();
	    		} catch (RuntimeException | IOException ex) {
	    		}
	    	}        
	    }
	    return b;
	  }
	
	private Bitmap getDefaultBitmap(){
		AppLog.debug(TAG, "getDefaultBitmap ");
		// All loaders share the placeholder under one fixed key, so it is decoded once until the
		// cache drops it.
		Bitmap b = BitmapUtil.getFromCache("default_bitmap");
		if(b==null){
			b = BitmapUtil.decodeResource(R.drawable.stream_placeholder, context, BitmapUtil.getDisplaySize(context).x,BitmapUtil.getDisplaySize(context).y);
			if(b!=null)
				BitmapUtil.putInCache("default_bitmap", b);
		}
		
		return b;
	}
	
	private Bitmap getBitmapFromUrl(Constants.STREAM_SERVER mServer, String urlStr){
		Bitmap b = null;
		if(URLUtil.isHttpUrl(urlStr) || URLUtil.isHttpsUrl(urlStr)){
			// Only YouTube links are handled. For any other server or host, b stays null.
			if(urlStr.contains("youtu.be") || mServer == Constants.STREAM_SERVER.YOUTUBE){
				// e.g. http://i.ytimg.com/vi/<videoId>/hqdefault.jpg
				String videoId = GameLiveUtil.extractYoutubeVideoId(urlStr);
				
				String yTube_thumbs= "http://i.ytimg.com/vi/"+videoId+"/hqdefault.jpg";
				
				HttpURLConnection connection = null;
				try {
					URL url = new URL(yTube_thumbs); 
			        connection = (HttpURLConnection) url.openConnection();
			        connection.setDoInput(true);
			        connection.connect();
			        int responseCode = connection.getResponseCode();
			        // Any status other than 200 leaves b null, so the caller shows the
			        // placeholder.
			        if (responseCode == 200) {
			           InputStream inputStream = connection.getInputStream();
			           try {
			            b = BitmapFactory.decodeStream(inputStream);
			           } finally {
			            inputStream.close();
			           }
			        } 
			        
			        if(b!=null){
			        	// The crop runs before scaling, so the fixed margins are measured in the
			        	// downloaded image's own pixels.
			        	b = cropBitmap(b);
			        }
			        if(b!=null){
			        	b = BitmapUtil.scale(b, displaySize.x, displaySize.y);
			        }
			        AppLog.debug(TAG, "getBitmapFromUrl "+urlStr+ ", imageUrl="+yTube_thumbs);
			        
				} catch (MalformedURLException e) {
					AppLog.error(TAG, "getBitmapFromUrl MalformedURLException"+e);
				} catch (IOException e) {
					AppLog.error(TAG, "getBitmapFromUrl IOException"+e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
		        
			}
		}
      
		return b;
	}
	
	// Cuts a fixed margin of 170px left/right and 50px top/bottom, if the image is large enough
	private Bitmap cropBitmap(Bitmap b){
        int oriWidth = b.getWidth();
        int oriHeight = b.getHeight();
        int cropX = 170, cropY = 50;
        int newWidth = oriWidth-cropX*2;
    	int newHeight = oriHeight-cropY*2;
        // For example, a 480x360 image becomes a 140x260 region at (170,50). A 300-pixel-wide
        // image fails the width check and comes back uncropped.
        if(newWidth>0 && newHeight>0){
        	b = Bitmap.createBitmap(b, cropX, cropY, newWidth, newHeight);
        }
        return b;
	}
	
	// Removes leading and trailing pixels that have the same colour as the first pixel
    private Bitmap trimBitmap(Bitmap bmp) {
        int w = bmp != null?bmp.getWidth():0;
        int h = bmp != null?bmp.getHeight():0;
        // A null or empty bitmap skips everything and returns null.
        if(bmp!=null && w>0 && h>0){
	        int[] imgPixels = new int[w * h];
	        
	        bmp.getPixels(imgPixels, 0, w, 0, 0, w, h);
	 
	        int imgPixelsLength=imgPixels.length;
	        // lastPixelValue equals the first pixel, so both scans look for the border colour,
	        // taken from the top-left pixel.
	        int firstPixelValue = imgPixels[0], lastPixelValue = firstPixelValue;
	        
	        int startCrop = 0, stopCrop = 0;
	        
	        for (int i = 0; i < imgPixelsLength; i++) {
	            if (imgPixels[i] != firstPixelValue) {
	            	startCrop = i;
	                break;
	            }
	        }
	        
	        for (int i = imgPixelsLength - 1; i >= 0; i--) {
	            if (imgPixels[i] != lastPixelValue) {
	            	// This counts the pixels after the differing one.
	            	stopCrop = imgPixelsLength - 1 - i;
	                break;
	            }
	        }
	        
	        // frow and erow count whole rows of border colour at the top and bottom. For a 4x3
	        // image that is black except for red pixels at indexes 5 and 6, startCrop and stopCrop
	        // are both 5, which gives frow=1, erow=1 and starting columns of 1.
	        int fcol = startCrop % w;
	        int ecol = stopCrop % w;
	        int frow = startCrop / w;
	        int erow = stopCrop / w;
	        // The left and right cuts stop at the leftmost and rightmost differing columns.
	        for (int i = 0; i < imgPixelsLength; i++) {
	            if (imgPixels[i] != firstPixelValue) {
	            	fcol = Math.min(fcol, i % w);
	            	// In the 4x3 example, the red pixels in columns 1 and 2 leave fcol=1 and
	            	// ecol=1. The result is a 2x1 bitmap at (1,1).
	            	ecol = Math.min(ecol, w - 1 - i % w);
	            }
	        }
	        int newWidth = w - fcol - ecol;
	        int newHeight = h - frow - erow;
	        // A bitmap of one colour finds no differing pixel. All cuts stay 0 and the full-size
	        // copy is returned.
	        if(newWidth>0 && newHeight>0){
	        	return Bitmap.createBitmap(bmp, fcol, frow, newWidth, newHeight);
	        }
        }
        
        return null;

    }
	
}
