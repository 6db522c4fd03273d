/*
 * Wraps the Universal Image Loader library: getInstance configures and initializes the library's
 * global ImageLoader once, and the display methods load server-relative image paths into
 * ImageViews. Each display method prepends URL_PREFIX to the given path and passes a
 * DisplayImageOptions set that is built on first use and kept in a static field. The option sets
 * differ in placeholders, circular cropping and bitmap format. Display calls go straight to the
 * library singleton, so they rely on getInstance having initialized it first. fixImageURL is a
 * separate string helper that swaps the size segment in an artwork URL.
 */
package com.caltazo.radio.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.caltazo.radio.App;
import com.caltazo.radio.R;

import java.io.File;

public class ImageLoaderMgr {
    private static final String TAG = LogHelper.makeLogTag(ImageLoaderMgr.class);

    /**
     * Read once at class load from the JVM system property caltazo.server, falling back to the
     * built-in default host.
     */
    public static final String URL_PREFIX = System.getProperty("caltazo.server", "https://static.images.example");
    private static ImageLoaderMgr instance = null;
    private static DisplayImageOptions simpleDisplayOptions;
    private static DisplayImageOptions locationDisplayOptions;
    private static DisplayImageOptions fullScreenOtions;
    private static DisplayImageOptions genresDisplayOptions;

    /**
     * Checks for the size segments in a fixed order, 50_50, then 100_100, then original, and
     * rewrites with the first match. For example, ".../50_50/a.jpg" with "300_300" gives
     * ".../300_300/a.jpg". A null or empty URL, or one with none of the three segments, gives "".
     */
    public static String fixImageURL(String artWorkImgUrl, String imgSizeToDownload) {
        boolean isGot50x50 = false;
        boolean isGot100x100 = false;
        boolean isGotOrigin = false;

        if (!TextUtils.isEmpty(artWorkImgUrl)) {
            isGot50x50 = artWorkImgUrl.contains("/50_50/");
            isGot100x100 = artWorkImgUrl.contains("/100_100/");
            isGotOrigin = artWorkImgUrl.contains("/original/");
        }

        if (isGot50x50) {
            // String.replace swaps every occurrence of the bare token, not only the path segment
            // that was matched.
            return artWorkImgUrl.replace("50_50", imgSizeToDownload);
        } else if (isGot100x100) {
            return artWorkImgUrl.replace("100_100", imgSizeToDownload);
        } else if (isGotOrigin) {
            return artWorkImgUrl.replace("original", imgSizeToDownload);
        } else {
            return "";
        }
    }

    /**
     * Shows a transparent image while loading and a placeholder for empty or failed URLs; RGB_565
     * halves bitmap memory compared with ARGB_8888.
     */
    private static DisplayImageOptions getFullScreenOptions() {
        if (fullScreenOtions == null) {
            fullScreenOtions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(android.R.color.transparent) // display transparent on loading
                    .showImageForEmptyUri(R.drawable.placeholder_img) // display icon on empty url
                    .showImageOnFail(R.drawable.placeholder_img) // display icon on fail
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565) // Bitmap.Config.RGB_565 to use less memory
                    .build();
        }
        return fullScreenOtions;
    }

    private static DisplayImageOptions getGenresDisplayOptions() {
        if (genresDisplayOptions == null) {
            genresDisplayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.placeholder_lighter)// resource or drawable
                    .build();
        }
        return genresDisplayOptions;
    }

    /**
     * The configuration is built and the library initialized only inside the first-call branch.
     * Images are scaled to at most 500x500 for both caches, tasks run FIFO on threads two steps
     * below normal priority, and disk files are named by URL hash code.
     */
    public static ImageLoaderMgr getInstance() {
        if (instance == null) {
            instance = new ImageLoaderMgr();

            // StorageUtils picks the app's cache directory, which backs the UnlimitedDiskCache
            // below.
            File cacheDir = StorageUtils.getCacheDirectory(App.getInstance());
            // Configure and initialize the ImageLoader singleton
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(App.getInstance())
                    // Max width and height to scale images to in the memory cache
                    .memoryCacheExtraOptions(500, 500)
                    // Max width and height to scale images to in the disk cache
                    .diskCacheExtraOptions(500, 500, null)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .memoryCacheSizePercentage(13)
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100)
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) // Can change naming system
                    .imageDownloader(new BaseImageDownloader(App.getInstance()))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .build();

            // The library's ImageLoader is a process-wide singleton, so it is initialized here
            // exactly once, together with this wrapper's creation.
            ImageLoader.getInstance().init(config);
        }
        return instance;
    }

    /**
     * Crops images to a circle and uses the lighter placeholder for both empty and failed URLs.
     */
    private static DisplayImageOptions getLoactionPageOptiopns() {
        if (locationDisplayOptions == null) {
            locationDisplayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new CircleBitmapDisplayer())
                    .showImageForEmptyUri(R.drawable.placeholder_lighter) // resource or drawable
                    .showImageOnFail(R.drawable.placeholder_lighter) // resource or drawable
                    .build();
        }
        return locationDisplayOptions;
    }

    private static DisplayImageOptions getRoundedImageOptiopns() {
        if (locationDisplayOptions == null) {
            locationDisplayOptions = new DisplayImageOptions.Builder()
                    .displayer(new CircleBitmapDisplayer())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.placeholder_lighter) // resource or drawable
                    .build();
        }
        return locationDisplayOptions;
    }

    /**
     * Cached in memory and on disk, with the standard placeholder for empty or failed URLs and no
     * custom displayer.
     */
    private static DisplayImageOptions getSimpleDisplayOptions() {
        if (simpleDisplayOptions == null) {
            simpleDisplayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.placeholder_img) // resource or drawable
                    .showImageOnFail(R.drawable.placeholder_img) // resource or drawable
                    .build();
        }
        return simpleDisplayOptions;
    }

    /**
     * The path is appended to URL_PREFIX; loading is asynchronous, so download failures show the
     * placeholder from the options rather than reaching this catch.
     */
    public void DisplayImage(String imgURL, ImageView imageView) {
        try {
            ImageLoader.getInstance().displayImage(URL_PREFIX + imgURL, imageView, getSimpleDisplayOptions());
        } catch (Exception e) {
            LogHelper.e(TAG, "failed loading image: " + imgURL);
        }
    }

    /**
     * Uses the full-screen options: transparent while loading, with a lower-memory bitmap format.
     */
    public void showFullScreenImage(String artWorkImgUrl, ImageView artworkImge) {
        try {
            ImageLoader.getInstance().displayImage(URL_PREFIX + artWorkImgUrl, artworkImge, getFullScreenOptions());
        } catch (Exception e) {
            LogHelper.e(TAG, "failed loading image: " + artWorkImgUrl);
        }
    }

    public void showGenresImage(String sImageUrl, ImageView imageView) {
        try {
            ImageLoader.getInstance().displayImage(URL_PREFIX + sImageUrl, imageView, getRoundedImageOptiopns());
        } catch (Exception e) {
            LogHelper.e(TAG, "failed loading image: " + sImageUrl);
        }
    }

    public void showLocationImage(String artWorkImgUrl, ImageView artworkImge) {
        try {
            ImageLoader.getInstance().displayImage(URL_PREFIX + artWorkImgUrl, artworkImge, getLoactionPageOptiopns());
        } catch (Exception e) {
            LogHelper.e(TAG, "failed loading image: " + artWorkImgUrl);
        }
    }

    /**
     * A null suffix sets the placeholder directly with no request; an empty string still goes to
     * the loader as the bare prefix.
     */
    public void showRoundedImage(String imgUrlSuffix, ImageView artworkImge) {
        try {
            if (imgUrlSuffix != null) {
                ImageLoader.getInstance().displayImage(URL_PREFIX + imgUrlSuffix, artworkImge, getRoundedImageOptiopns());
            } else {
                artworkImge.setImageResource(R.drawable.placeholder_lighter);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "failed loading image: " + imgUrlSuffix);
        }
    }
}
