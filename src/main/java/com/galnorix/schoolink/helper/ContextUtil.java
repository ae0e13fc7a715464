/*
 * Application subclass that runs once at process start. It publishes itself through static fields,
 * initialises the Baidu map SDK and JPush with debug mode on, then prepares storage and the image
 * loader. onCreate must set cacheDirs before initImageLoader runs, because the disk cache is built
 * from that directory. initCacheDirPath creates the image, download, recording and cache folders
 * under external storage only when that storage is mounted, and it records the cache path that
 * getCacheDirPath returns.
 */
package com.galnorix.schoolink.helper;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ContextUtil extends Application {

    /**
     * applicationContext, mApp and instance all refer to the same object, and they stay null until
     * onCreate runs.
     */
    public static Context applicationContext;

    public static ContextUtil mApp;
    
    private static String cacheDir;

    private static ContextUtil instance;
    
    static File cacheDirs;
    private static final String TAG = "JPush";

    /**
     * A single LayoutParams object kept for the app's lifetime and returned by getMywmParams, so
     * every caller receives the same instance.
     */
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    
    public static ContextUtil getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
    	
        super.onCreate();
        applicationContext = this;
        instance = this;
        mApp = this;
        
        SDKInitializer.initialize(this);
        
        JPushInterface.init(getApplicationContext());
        JPushInterface.setDebugMode(true);
        
        cacheDirs = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Schoolink/image");
        
    	//缓存初始化
		initCacheDirPath();
    	initImageLoader(getApplicationContext() );
    	
    }
    
   
    public WindowManager.LayoutParams getMywmParams(){
        return wmParams;
    }

    /**
     * Configures the global ImageLoader with five worker threads at lowered priority, a 10 MiB
     * frequency-limited memory cache that keeps one size per image, and newest requests served
     * first. It also sets an unbounded disk cache in cacheDirs and 10 s connect and 30 s read
     * timeouts. Calling this before onCreate has set cacheDirs passes a null directory to the disk
     * cache.
     */
    public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiscCache(cacheDirs))
				.defaultDisplayImageOptions(
						DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 10000, 30000))
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	} 
    
    
    /**
     * 在外部存储上创建应用使用的目录。
     */
    private void initCacheDirPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	File sdcardDir = Environment.getExternalStorageDirectory();
        	
        	
        	String pathi =sdcardDir.getPath() + "/Schoolink/image/";
        	
        	 File pathii = new File(pathi);
             if(!pathii.exists()){
                 pathii.mkdirs();
             }
             String pathd =sdcardDir.getPath() + "/Schoolink/download/";
        	 File pathdd = new File(pathd);
        	 if(!pathdd.exists()){
        		 pathdd.mkdirs();
        	 }
        	 
        	 String pathr =sdcardDir.getPath() + "/Schoolink/recording/";
        	 File pathrr = new File(pathr);
        	 if(!pathrr.exists()){
        		 pathrr.mkdirs();
        	 }
        	 
        	 String pathc =sdcardDir.getPath() + "/Schoolink/cache/";
        	 // cacheDir is assigned only here, so getCacheDirPath returns null when external
        	 // storage is not mounted.
        	 cacheDir = pathc;
        	 File pathcc =new File(pathc);
        	 if(!pathcc.exists()){
        		 pathcc.mkdirs();
        	 }
        }
        
    }

    public String getCacheDirPath() {
        return cacheDir;
    }

}
