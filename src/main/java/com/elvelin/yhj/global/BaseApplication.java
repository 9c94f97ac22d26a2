/*
 * Sets up Universal Image Loader once when the process starts. It publishes the loader and three
 * sets of display options as static fields, so any screen can load pictures without its own setup.
 * initImageLoader configures the disk cache, thread priority and task order, initialises the
 * shared loader, then builds the option sets. All four statics are null until onCreate has run.
 */
package com.elvelin.yhj.global;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.elvelin.yhj.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 初始化图片加载（Universal Image Loader），提供全局的加载器和显示参数
 */
public class BaseApplication extends Application {

    /**
     * Holds the same object that ImageLoader.getInstance() returns, so callers can use it without
     * repeating the lookup.
     */
    public static ImageLoader universalImageLoader;

    /** 商品、店铺等普通图片 */
    public static DisplayImageOptions options;

    /** 首页轮播图 */
    public static DisplayImageOptions optionsVp;

    /** 欢迎页图片：加载前不显示占位图 */
    public static DisplayImageOptions optionsWelcome;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is passed so the loader configuration does not keep any activity
        // alive.
        initImageLoader(getApplicationContext());
    }

    private void initImageLoader(Context context) {
        // 图片缓存在 SD 卡的 yihaoji/cache/images 下，不能写 SD 卡时用应用自己的缓存目录
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "yihaoji/cache/images");
        // NORM_PRIORITY - 2 is 5 - 2 = 3, which keeps decoding below normal-priority threads.
        // Denying multiple sizes keeps one decoded size per URL in memory. Cache files are named
        // by the MD5 of the URL. LIFO order runs the newest request first, which favours images
        // just scrolled into view. The disk cache has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        universalImageLoader = ImageLoader.getInstance();
        // init must run before any displayImage call, or the library refuses to load.
        universalImageLoader.init(config);

        // RGB_565 uses 2 bytes per pixel instead of 4, halving each bitmap's memory.
        // considerExifParams rotates photos by their EXIF orientation. The same default_img shows
        // while loading, for an empty URL and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Differs from options in two ways: it scales the decoded image down exactly to the target
        // size instead of by a power of two, and it ignores EXIF orientation.
        optionsVp = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // No placeholders are set, so nothing shows until the picture arrives. The image is cached
        // only on disk, so it is not kept in memory after it is shown.
        optionsWelcome = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
