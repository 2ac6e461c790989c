/*
 * Loads remote images into ImageViews through Glide, optionally shaping them as circles or rounded
 * rectangles via RoundedBitmapDrawable. The public entry points funnel into loadImageWithOptions
 * or loadImageWithRadius. These build a StringSignature with buildCacheKey, so a cached copy is
 * reused only while the time bucket of the chosen CachePolicy stays the same. Every load runs
 * inside a try block whose exceptions are swallowed, so a failing setup call never reaches the
 * caller.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.samsung.android.game.gamelive.R;

import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;

import org.joda.time.DateTime;

public class ImageLoader {

    /**
     * Width of the time bucket that buildCacheKey prefixes to the URL. NONE adds no prefix, ALWAYS
     * uses the full timestamp, and the others truncate it to the second, minute, hour or day.
     */
    public enum CachePolicy {
        NONE,
        ALWAYS,
        EVERY_SECOND,
        EVERY_MINUTE,
        EVERY_HOUR,
        EVERY_DAY
    }

    /**
     * Plain load with the day-bucketed key and square corners (radius 0).
     */
    public static void loadImage(ImageView imgView, String url) {
        loadImageWithOptions(imgView, url, false, 0);
    }

    /**
     * Same as loadImage, except that isProfileImage true selects the per-call signature branch.
     */
    public static void loadImageCached(ImageView imgView, String url, boolean isProfileImage) {
        loadImageWithOptions(imgView, url, isProfileImage, 0);
    }

    /**
     * Load downloaded data to view.
     *
     * @param imageView      view to load the data.
     * @param url            url of the image
     * @param isProfileImage the image to display is whether profile image or thumbnail
     */
    public static void loadImageWithOptions(ImageView imageView, String url,
                                            boolean isProfileImage, int corner_radius) {
        // Branches in order: profile images first, then corner_radius 0 for a plain centre-cropped
        // bitmap, otherwise a rounded bitmap.
        try {
            Context context = imageView.getContext();
            if (isProfileImage) {
                // The signature is the current millisecond count, so each call gets its own key
                // and never matches an earlier cached result.
                StringSignature signature = new StringSignature(String.valueOf(System
                        .currentTimeMillis()));
                Glide.with(context).load(url).signature(signature).into(imageView);
            } else if (corner_radius == 0) {
                StringSignature signature = buildCacheKey(url, CachePolicy.EVERY_DAY);
                // SOURCE keeps the downloaded original on disk. With the day key, one URL maps to
                // one cache entry for the whole local day, and a new day yields a new key.
                Glide.with(context).load(url).asBitmap().centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).signature(signature).into(imageView);
            } else {
                StringSignature signature = buildCacheKey(url, CachePolicy.EVERY_DAY);
                Glide.with(context).load(url).asBitmap().centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).signature(signature)
                        .into(new BitmapImageViewTarget(imageView) {
                            @Override
                            protected void setResource(Bitmap bitmap) {
                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                // Example: corner_radius -1 takes the
                                // discovery_videocard_thumbnail_corner_radius dimension in pixels,
                                // while corner_radius 12 uses 12 px as given.
                                drawable.setCornerRadius(corner_radius < 0 ?
                                        context.getResources().getDimensionPixelSize(
                                                R.dimen.discovery_videocard_thumbnail_corner_radius) : corner_radius);
                                imageView.setImageDrawable(drawable);
                            }
                        });
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    public static void loadImageWithPolicy(Context context, ImageView imageView, String url,
                                        CachePolicy cachePolicy, boolean circle) {
        loadImageWithRadius(context, imageView, url, cachePolicy, circle, 0);
    }

    public static void loadRoundedImage(Context context, ImageView imageView, String url,
                                         CachePolicy cachePolicy, int corner_radius) {
        loadImageWithRadius(context, imageView, url, cachePolicy, false, corner_radius);
    }

    public static void loadCircularImage(Context context, ImageView imageView, String url,
                                           boolean circle) {
        loadImageWithRadius(context, imageView, url, CachePolicy.NONE, circle, 0);
    }

    /**
     * context supplies the Resources for the drawable, while Glide is bound to the view's own
     * context. circle wins over corner_radius, and a radius of 0 in the else branch yields square
     * corners with centre-crop.
     */
    public static void loadImageWithRadius(Context context, final ImageView imageView, String url,
                                           CachePolicy cachePolicy, boolean circle, final int corner_radius) {
        try {
            Context tmpContext = imageView.getContext();
            StringSignature signature = buildCacheKey(url, cachePolicy);
            if (circle) {
                Glide.with(tmpContext).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .signature(signature).into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        drawable.setCircular(true);
                        imageView.setImageDrawable(drawable);
                    }
                });
            } else {
                Glide.with(tmpContext).load(url).asBitmap().centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).signature(signature)
                        .into(new BitmapImageViewTarget(imageView) {
                            @Override
                            protected void setResource(Bitmap bitmap) {
                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                drawable.setCornerRadius(corner_radius);
                                imageView.setImageDrawable(drawable);
                            }
                        });
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Builds "prefix|url", where prefix is the current local time formatted to the policy's
     * precision. Example: with EVERY_HOUR, loads at 10:15 and 10:45 share one key and reuse the
     * cache, while a load at 11:05 gets a new key and refetches. NONE matches no case, leaves the
     * prefix empty, and the key is the URL alone. A null policy throws inside the switch, which
     * both callers catch.
     */
    private static StringSignature buildCacheKey(String url, CachePolicy cachePolicy) {
        String prefix = "";
        DateTime now = DateTime.now();
        switch (cachePolicy) {
            case ALWAYS:
                // DateTime.toString gives ISO format with milliseconds, so ALWAYS changes the key
                // on nearly every call.
                prefix = now.toString();
                break;
            case EVERY_SECOND:
                prefix = now.toString("yyyy-MM-dd'T'HH:mm:ss");
                break;
            case EVERY_MINUTE:
                prefix = now.toString("yyyy-MM-dd'T'HH:mm");
                break;
            case EVERY_HOUR:
                prefix = now.toString("yyyy-MM-dd'T'HH");
                break;
            case EVERY_DAY:
                prefix = now.toString("yyyy-MM-dd");
                break;
        }

        String key = !TextUtils.isEmpty(prefix)
                ? prefix + "|" + url : url;
        return new StringSignature(key);
    }
}
