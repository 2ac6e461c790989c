package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that decodes cached image files into ImageViews on a fixed pool of 5 worker threads.
 * Results are posted back through a Handler, and each image is scaled to a square edge chosen by a
 * size key.
 */
public final class ImageLoader2 {
	private SparseArray<Integer> pixelSizes = new SparseArray<Integer>();
	private BitmapMemoryCache memoryCache = new BitmapMemoryCache();
	private ExecutorService executor = null;
	private Handler handler = null;
	private Context context;
	private BitmapFileCache fileCache;

	/**
	 * Holds the url each view last asked for. A load whose url no longer matches is stale and gets
	 * dropped. Keys are weak so views can still be collected. The map is synchronized because
	 * worker threads read it.
	 */
	private Map<ImageView, String> viewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Urls currently being decoded. Other tasks wait on this list so that one file is not decoded
	 * by two threads at once.
	 */
	private List<String> loadingUrls = Collections.synchronizedList(new ArrayList<String>());

	private static ImageLoader2 instance = null;

	private ImageLoader2(Context context) {
		this.context = context;
		fileCache = BitmapFileCache.getInstance(this.context);

		// size key -> target edge length in pixels
		pixelSizes.append(10, UiUtil.dpToPx(this.context, 54.0));
		pixelSizes.append(11, UiUtil.dpToPx(this.context, 34.0));
		pixelSizes.append(12, UiUtil.dpToPx(this.context, 24.0));
		pixelSizes.append(13, UiUtil.dpToPx(this.context, 95.0));
		pixelSizes.append(14, UiUtil.dpToPx(this.context, 66.0));
		pixelSizes.append(15, UiUtil.dpToPx(this.context, 80.0));
		pixelSizes.append(20, UiUtil.dpToPx(this.context, 33.0));
		pixelSizes.append(21, UiUtil.dpToPx(this.context, 61.0));
		pixelSizes.append(22, UiUtil.dpToPx(this.context, 36.0));
		pixelSizes.append(23, UiUtil.dpToPx(this.context, 105.0));
		pixelSizes.append(24, UiUtil.dpToPx(this.context, 22.0));
		pixelSizes.append(26, UiUtil.dpToPx(this.context, 65.0));
		// Keys 26 and 25 are out of order. SparseArray.append falls back to a normal insert for
		// such keys, so lookups still work.
		pixelSizes.append(25, UiUtil.dpToPx(this.context, 25.0));
		pixelSizes.append(27, UiUtil.dpToPx(this.context, 54.0));
		pixelSizes.append(28, UiUtil.dpToPx(this.context, 40.0));
		pixelSizes.append(30, UiUtil.dpToPx(this.context, 120.0));
		pixelSizes.append(31, UiUtil.dpToPx(this.context, 87.0));
		pixelSizes.append(32, UiUtil.dpToPx(this.context, 271.0));
		pixelSizes.append(33, UiUtil.dpToPx(this.context, 204.0));
		pixelSizes.append(40, UiUtil.dpToPx(this.context, 360.0));
		pixelSizes.append(41, UiUtil.dpToPx(this.context, 334.0));

		// The Handler binds to the looper of the thread that first calls getInstance. That thread
		// must be the main thread for DrawableSetter to touch views safely.
		this.handler = new Handler();
		executor = Executors.newFixedThreadPool(5);
	}
	

	/**
	 * Only the context from the first call is kept. Contexts passed on later calls are ignored.
	 */
	public synchronized static ImageLoader2 getInstance(Context parent) {
		if (instance == null) {
			instance = new ImageLoader2(parent);
		}
		return instance;
	}

	/**
	 * main usage, display thumbnail with module style
	 * @param url image url, or null/empty to show only the default image
	 * @param imageView target view
	 * @param defImage default drawable resource, or -1 for none
	 * @param rounded wrap the image in a rounded drawable
	 * @param fade fade the loaded image in
	 * @param sizeKey key of the target pixel size
	 */
	public void loadImage(String url, ImageView imageView, int defImage, boolean rounded, boolean fade, int sizeKey) {
		if(url == null || url.length() == 0) {
			viewUrls.remove(imageView);
			if(defImage != -1) {
				BitmapDrawable defDrawable = (BitmapDrawable) imageView.getResources().getDrawable(defImage);
				if(rounded) {
					imageView.setImageDrawable(new RoundedImageDrawable(context.getResources(), defDrawable));
				} else {
					imageView.setImageDrawable(defDrawable);
				}
			}
			return;
		}
		// The url is recorded before the cache lookup, so any pending load for an older url on
		// this view turns stale.
		viewUrls.put(imageView, url);
		BitmapDrawable drawable = memoryCache.get(url, sizeKey);
		if (drawable != null) {
			if (rounded) {
				imageView.setImageDrawable(new RoundedImageDrawable(context
						.getResources(), drawable));
			} else {
				imageView.setImageDrawable(drawable);
			}
		} else {
			// The default image is shown while the load runs. DrawableSetter replaces it when the
			// load is neither stale nor failed.
			this.loadAsync(url, imageView, rounded, fade, sizeKey);
			if (defImage != -1) {
				BitmapDrawable defDrawable = (BitmapDrawable) imageView
						.getResources().getDrawable(defImage);
				if (rounded) {
					imageView.setImageDrawable(new RoundedImageDrawable(context
							.getResources(), defDrawable));
				} else {
					imageView.setImageDrawable(defDrawable);
				}
			}
		}
	}

	
	/**
	 * convenient file -> Drawable loader - via path only (not memory cache)
	 * @param path file path
	 * @param rounded wrap the image in a rounded drawable
	 * @param size target edge length in pixels
	 * @return the drawable, or null if the file could not be decoded
	 */
	public Drawable loadImage(String path, boolean rounded, int size) {
		// Takes a pixel size directly, not a size key, and never reads or fills the memory cache.
		// Returns null for a missing or empty file.
		Drawable drawable = null;
		File file = new File(path);
		if (file.exists()) {
			if (file.length() > 0) {
				Bitmap b = this.decodeSampledBitmapFromFile(file, size, null);
				if (b != null) {
					drawable = new RecyclingBitmapDrawable(
							context.getResources(), b);
					if(rounded)
						drawable = new RoundedImageDrawable(context.getResources(), (BitmapDrawable) drawable);
				}
			}
		}
		return drawable;
	}
	
	/**
	 * convenient file -> bitmap loader - via path only
	 * @param path file path
	 * @param sizeKey key of the target pixel size
	 * @param rounded not used
	 * @return the bitmap, or null if the file could not be decoded
	 */
	public Bitmap loadBitmap(String path, int sizeKey, boolean rounded) {
		BitmapDrawable drawable = null;
		Bitmap bitmap = null;
		File file = new File(path);
		if (file.exists()) {
			if (file.length() > 0) {
				int desiredSize = 0;
				// sizeKey must be one of the keys registered in the constructor. An unknown key
				// gives null, which throws when unboxed.
				desiredSize = this.pixelSizes.get(sizeKey);
				bitmap = this.decodeSampledBitmapFromFile(file, desiredSize, null);
				if (bitmap != null) {
					drawable = new RecyclingBitmapDrawable(context.getResources(), bitmap);
				}
			}
		}
		if(drawable != null)
			bitmap = drawable.getBitmap();
		return bitmap;
	}
	
	private void loadAsync(String url, ImageView view, boolean rounded, boolean fade, int sizeKey) {
		LoadRequest request = new LoadRequest(url, view, rounded, fade, sizeKey);
		executor.submit(new BitmapLoadTask(request));
	}

	/**
	 * Polls every 10 ms while another task holds the same url. It gives up with null once the
	 * request is stale or the thread is interrupted.
	 */
	private Bitmap getBitmap(LoadRequest request, String url, int sizeKey) {
		Bitmap bitmap = null;
		// wait while another task is loading the same url
		while(loadingUrls.contains(url)) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				AppLog.debug("GameLive-BitmapFileCache", "Exception during getBitmap " + e);
				// The interrupt flag is restored so the executor still sees it.
				Thread.currentThread().interrupt();
				return null;
			}
			
			if(isStale(request)) {
				return null;
			}
		}
		loadingUrls.add(url);
		File f = this.fileCache.getFile(url);
		if (f != null && f.exists()) {
			if (f.length() > 0) {
				int desiredSize = 0;
				// Same rule as loadBitmap: sizeKey must be a registered key.
				desiredSize = this.pixelSizes.get(sizeKey);
				bitmap = this.decodeSampledBitmapFromFile(f, desiredSize, memoryCache);
				if (null != bitmap) {
					loadingUrls.remove(url);
					return bitmap;
				}
			}
		}
		loadingUrls.remove(url);
		return bitmap;
	}
	
	/**
	 * Decodes the file into a dstSize x dstSize bitmap, or returns null on failure.
	 */
	public static Bitmap decodeSampledBitmapFromFile(File file, int dstSize, BitmapMemoryCache parallelCache) {
		Bitmap bitmap = null;
		try {
			String filePath = file.getAbsolutePath();
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// Calculate inSampleSize
			BitmapFactory.Options workOption = new BitmapFactory.Options();
			workOption.inSampleSize = ImageLoader2.calculateInSampleSize(options, dstSize);
			workOption.inJustDecodeBounds = false;
			workOption.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(filePath, workOption);
			if (null != bitmap) {
				bitmap = Bitmap.createScaledBitmap(bitmap, dstSize, dstSize, false);
			}
		} catch (Exception e) {
			AppLog.debug("GameLive-BitmapFileCache", "Exception during decodeSampledBitmapFromFile " + e);
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * decode param 
	 * @param options first time decode with justBounds = true
	 * @param targetSize target edge length in pixels
	 * @return the power of two sample size
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int targetSize) {
	// Raw height and width of image
		int inSampleSize = 1;
		final int src_h = options.outHeight;
		final int src_w = options.outWidth;
		int shortEdge = 0;
		
		shortEdge = Math.min(src_w, src_h);
		
		if(targetSize > 0 && targetSize < shortEdge) {
			final int half = shortEdge/2;
			while(half/inSampleSize > targetSize) {
				inSampleSize *= 2;
			}
		}	
		AppLog.info("GameLive-BitmapFileCache", "inSampleSize:" + inSampleSize + " src_w:" + src_w + " src_h:" + src_h + " size:" + targetSize);
		return inSampleSize;
	}

	/**
	 * Checks staleness before and after decoding. Work for a view that was rebound in the meantime
	 * is skipped, and its result is never posted.
	 */
	class BitmapLoadTask implements Runnable {
		private LoadRequest request;

		BitmapLoadTask(LoadRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			try {
				if (isStale(request)) {
					return;
				}
				Bitmap bitmap = getBitmap(request, request.getUrl(), request.getSizeKey());
				BitmapDrawable bmd = null;
				if (bitmap != null) {
					bmd = new RecyclingBitmapDrawable(context.getResources(),
							bitmap);
				}
				if (!isStale(request)) {
					DrawableSetter result = new DrawableSetter(bmd, request);
					handler.post(result);
				}
			} catch (IllegalArgumentException e) {
				AppLog.debug("GameLive-BitmapFileCache", "PhotosLoader caught IllegalArgumentException" + e);
			}
		}
	}

	/**
	 * Stale when the view has no entry or its current url differs from the request's url.
	 */
	boolean isStale(LoadRequest request) {
		String url = viewUrls.get(request.getView());
		if (url == null || !url.equals(request.getUrl()))
			return true;
		return false;
	}

	/**
	 * Runs on the handler's thread. It rechecks staleness because the view may be rebound between
	 * post and run. It caches only drawables that were actually shown, keyed by url and size key.
	 */
	class DrawableSetter implements Runnable {
		private BitmapDrawable drawable;
		private LoadRequest request;

		public DrawableSetter(BitmapDrawable drawable, LoadRequest request) {
			this.drawable = drawable;
			this.request = request;
		}

		@Override
		public void run() {
			if (isStale(request)) {
				return;
			}
			if (drawable != null) {
				if (request.isFade())
					setImageWithFade(request.getView(), drawable,
							request.isRounded());
				else if (request.isRounded()) {
					request.getView().setImageDrawable(
							new RoundedImageDrawable(context.getResources(),
									drawable));
				} else {
					request.getView().setImageDrawable(drawable);
				}
				if(memoryCache != null) {
					memoryCache.put(request.getUrl(), drawable,
							request.getSizeKey());
				}
			}
		}
	}
	
	/**
	 * Any running animation is cancelled first so two fades never overlap. The new image then
	 * fades in over 400 ms.
	 */
	private void setImageWithFade(ImageView view, BitmapDrawable bitmap,
			Boolean rounded) {
		final Animation cachedAnimation = view.getAnimation();
		if (cachedAnimation != null) {
			cachedAnimation.cancel();
		}
		if (rounded) {
			view.setImageDrawable(new RoundedImageDrawable(context
					.getResources(), bitmap));
		} else {
			view.setImageDrawable(bitmap);
		}
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(400);
		view.startAnimation(fadeIn);
	}

	/**
	 * One asynchronous load: the url, the view it is for and how to show the result.
	 */
	static class LoadRequest {
		private final String url;
		private final ImageView view;
		private final boolean rounded;
		private final boolean fade;
		private final int sizeKey;

		LoadRequest(String url, ImageView view, boolean rounded, boolean fade, int sizeKey) {
			this.url = url;
			this.view = view;
			this.rounded = rounded;
			this.fade = fade;
			this.sizeKey = sizeKey;
		}

		String getUrl() {
			return url;
		}

		ImageView getView() {
			return view;
		}

		boolean isRounded() {
			return rounded;
		}

		boolean isFade() {
			return fade;
		}

		int getSizeKey() {
			return sizeKey;
		}
	}
}
