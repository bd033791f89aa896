/*
 * Hosts a native game activity and answers static queries from native code: the app file
 * directory, its free space in kilobytes, device info and screen orientation. onCreate loads the
 * Game library, registers the native classes, stores the instance and builds seven helper objects.
 * The lifecycle callbacks then forward to those helpers, mostly to channel. The file directory is
 * resolved once per process by locateAppFileDirectory, which records its choice in a stamp file in
 * internal storage so that later launches can reuse it. getAppFileDirectory and getAvailableSize
 * share that lazily filled cache. The static queries depend on onCreate having run, because they
 * read instance and dump.
 */
package com.netease.game;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.netease.messiah.CCChat;
import com.netease.messiah.Channel;
import com.netease.messiah.Dump;
import com.netease.messiah.Photo;
import com.netease.messiah.Platform;
import com.netease.messiah.Push;
import com.netease.messiah.Social;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class MessiahNativeActivity extends NativeActivity {
    
	private static String TAG = "Messiah Native Activity";
	/**
	 * Set in onCreate, and the static getters reach the activity through it, so they need onCreate
	 * to have run first.
	 */
	private static MessiahNativeActivity instance;
    
	/**
	 * onCreate creates and initializes each helper, in the order declared here, and the callbacks
	 * below forward to them.
	 */
	private static Channel channel = null;
    private static Dump dump = null;
    private static Platform platform = null;
    private static CCChat ccChat = null;
    private static Photo photo = null;
    private static Social social = null;
    private static Push push = null;
	    
	/**
	 * Set once the directory has been resolved and never reset, so the directory and the single
	 * Photo.initPath call stay fixed for the life of the process.
	 */
	private static boolean appFileDirectoryGuard = false;
	private static String appFileDirectory = "";
    /**
     * Name of the stamp file kept in internal storage, which holds the chosen directory path as
     * its only content.
     */
    private static String APP_FILE_DIRECTORY_STAMP = "messiah_app_file_directory";
    /**
     * 1 GiB, which is 1073741824 bytes. This is the free space the app's external files dir must
     * have before it is chosen without searching other volumes.
     */
    private static long expectFreeSpace = 1024 * 1024 * 1024;
	
	/**
	 * Set after the first lookup even if getDeviceInfoDict returned null, so in that case every
	 * later lookup returns an empty string without asking again.
	 */
	private static boolean deviceInfoGuard = false;
	private static Map<String,String> deviceInfo = null;
	
	private static Semaphore semaphore = new Semaphore(0, true);
	private static String choice = "";
    	
	/**
	 * Runs when the class is initialized, which is before onCreate loads the Game library.
	 */
	static
    {
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
    }
    
    /**
     * Implemented in the Game library, which onCreate loads just before calling this.
     */
    public native static void NativeRegisterClass();
	
	/**
	 * On the first call this resolves the directory and passes it to Photo.initPath once; later
	 * calls return the cached path.
	 */
	static String getAppFileDirectory() {
		if (appFileDirectoryGuard == false) {
			appFileDirectory = instance.locateAppFileDirectory();
			appFileDirectoryGuard = true;
			Photo.initPath(appFileDirectory);
		}
		
		return appFileDirectory;
	}
	
	/**
	 * Shares the resolution step with getAppFileDirectory, so whichever of the two runs first
	 * fixes the directory for both.
	 */
	static int getAvailableSize() {
		if (appFileDirectoryGuard == false) {
			appFileDirectory = instance.locateAppFileDirectory();
			appFileDirectoryGuard = true;
			Photo.initPath(appFileDirectory);
		}
        
        long volumeSize = getVolumeSize(appFileDirectory);
        Log.d(TAG, "getAvailableSize: " + String.valueOf(volumeSize) + " " + appFileDirectory);
        
        // Converts bytes to kilobytes by integer division: 2147483648 bytes gives 2097152 K, and
        // any remainder under 1024 bytes is dropped.
        int availableSize = (int)(volumeSize / 1024);
        Log.d(TAG, "getAvailableSize: " + String.valueOf(availableSize) + "K " + appFileDirectory);
        
        return availableSize;
	}
	
	/**
	 * Returns an empty string for a key the dictionary lacks or when the dictionary is null.
	 */
	static String getDeviceInfo(String key) {
		if (deviceInfoGuard == false) {
			deviceInfo = dump.getDeviceInfoDict();
			deviceInfoGuard = true;
		}
		
		if (deviceInfo != null && deviceInfo.containsKey(key) == true) {
			return deviceInfo.get(key);
		}

		return "";
	}
	
	static int getScreenOrientation() {
        // Returns the orientation constant of the activity's current Configuration, such as
        // ORIENTATION_LANDSCAPE.
        return instance.getResources().getConfiguration().orientation;
	}
	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	static long getVolumeSize(String volumePath) {      
        StatFs stat = new StatFs(volumePath);
        
        long size = 0;
        // The long getters exist from API 18. On older releases the int results are stored in long
        // locals first, so the product is still computed in long arithmetic.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            
            size = blockSize * availableBlocks;
        }
        else {
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            
            size = blockSize * availableBlocks;
        }

        return size;
	}
	
	static String showAlert() {		
        return "";
	}
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    boolean checkExternalStorageEnough(long size) {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(externalStorageDirectory.getPath());
        
        long availableSize = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            
            availableSize = blockSize * availableBlocks;
        }
        else {
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            availableSize = blockSize * availableBlocks;   
        }

        if (availableSize >= size) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Order of choice: internal storage when removable external storage isn't mounted; then a
     * previously recorded path that still exists as a directory; then internal storage when there
     * is no external files dir; then the app's external files dir if it has at least
     * expectFreeSpace free; then the writable mounted volume with the most free space. Every
     * branch except the reused stamp rewrites the stamp.
     */
    String locateAppFileDirectory() {
        // This is both the default result and the directory that always holds the stamp file,
        // wherever the app files themselves end up.
        String internalFilePath = getFilesDir().getPath();
        String appFilePath = internalFilePath;
        
        boolean externalStorageRemovable = Environment.isExternalStorageRemovable();
        String externalStorageState = Environment.getExternalStorageState();
        
        // Removable primary storage that is not mounted cannot hold files now, so internal storage
        // is used and written to the stamp.
        if(externalStorageRemovable == true && !"mounted".equals(externalStorageState)) {
            recordAppFileDirectory(internalFilePath, appFilePath);
        }
        else {
            String appFileDirectoryStamp = null;
            
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(internalFilePath + "/" + APP_FILE_DIRECTORY_STAMP);
            }
            catch(FileNotFoundException fileNotFoundException) {
                // no stamp recorded yet
            }

            if(fileReader != null) {
                try (BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                    // Reads only the first line, which matches recordAppFileDirectory writing the
                    // bare path with no line break.
                    appFileDirectoryStamp = bufferedReader.readLine();
                }
                catch(IOException ioException) {
                    appFileDirectoryStamp = null;
                }        
            }
            
            if(appFileDirectoryStamp != null) {
                File file = new File(appFileDirectoryStamp);
                // A stamped path that no longer exists, or is now a plain file, falls through so
                // that a directory is chosen afresh and re-stamped.
                if(file.exists() && file.isDirectory() == true) {
                    appFilePath = appFileDirectoryStamp;
                    Log.d(TAG, "locateAppFileDirectory, path from file: " + appFilePath);
                    return appFilePath;
                }
            }
            
            File externalFilePath = getExternalFilesDir(null);
            if(externalFilePath == null) {
                // external storage isn't mounted now: internal storage, as for removable storage
                recordAppFileDirectory(internalFilePath, appFilePath);
                return appFilePath;
            }
            String externalFilePathString = externalFilePath.getPath();
            
            // The external files dir is used directly only when it has at least 1 GiB free;
            // otherwise every mounted volume is compared against it.
            if(getVolumeSize(externalFilePathString) >= expectFreeSpace) {
                appFilePath = externalFilePathString;
                recordAppFileDirectory(internalFilePath, appFilePath);
            }
            else {
                // look for the writable mounted volume with the most free space
                long maxVolumeSize = getVolumeSize(externalFilePathString);

                // The external files dir is the baseline. A volume replaces it only with strictly
                // more free space, so on a tie the earlier candidate stays.
                String externalFileDirectory = externalFilePathString;
                StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
   
                Method getVolumePathsMethod = null;
                Method getVolumeStateMethod = null;
                boolean supportApi = true;
                try {
                    // getVolumePaths and getVolumeState are looked up by reflection on the runtime
                    // StorageManager class. If either is missing, the scan is skipped and the
                    // external files dir is used.
                    getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths");
                    getVolumeStateMethod = sm.getClass().getMethod("getVolumeState", new Class[]{String.class});
                }
                catch(NoSuchMethodException e) {
                    supportApi = false;
                }
                
                if(getVolumePathsMethod == null || getVolumeStateMethod == null) {
                    supportApi = false;
                }   
                
                if(supportApi == true) {
                    try {
                        String[] volumePaths = (String[]) getVolumePathsMethod.invoke(sm);
                        for(int i=0; i<volumePaths.length; i++) {
                            Log.d(TAG, "locateAppFileDirectory, iterate volume: " + volumePaths[i]);
                            
                            String volumeState = (String) getVolumeStateMethod.invoke(sm, volumePaths[i]);
                            // Unmounted volumes are skipped, and a mounted volume must also be
                            // writable at its root before it can win.
                            if(volumeState.equals("mounted")) { 
                                long volumeSize = getVolumeSize(volumePaths[i]);
                                Log.d(TAG, "locateAppFileDirectory, volume size: " + String.valueOf(volumeSize));
                                
                                if(volumeSize > maxVolumeSize) {
                                    File vpFile = new File(volumePaths[i]);
                                    if(vpFile.canWrite()) {
                                        // Files go into a directory named after the package under
                                        // the volume root, and that directory is created if it is
                                        // absent.
                                        File dirFile = new File(vpFile, this.getPackageName());
                                        dirFile.mkdirs();
                                        externalFileDirectory = dirFile.getPath();
                                        maxVolumeSize = volumeSize;
                                        Log.d(TAG, "locateAppFileDirectory, create directory: " + externalFileDirectory);
                                    }
                                }
                            }
                        }
                        
                        appFilePath = externalFileDirectory;
                        recordAppFileDirectory(internalFilePath, appFilePath);
            
                    }
                    catch (Exception e) {
                        // If a reflective call throws partway through the scan, the best directory
                        // found so far is kept and recorded.
                        appFilePath = externalFileDirectory;
                        recordAppFileDirectory(internalFilePath, appFilePath);
                    }
                }
                else {
                    appFilePath = externalFileDirectory;
                    recordAppFileDirectory(internalFilePath, appFilePath);                    
                }

            }
        }
        
        return appFilePath;
    }
    
    void recordAppFileDirectory(String internalFilePath, String appFilePath) {
        // The stamp always lives in internal storage, so it stays readable even when the chosen
        // directory is on a volume that later disappears.
        File file = new File(internalFilePath, APP_FILE_DIRECTORY_STAMP);
        
        try (FileWriter fileWriter = new FileWriter(file)) {
            fileWriter.write(appFilePath);
        }
        catch (IOException e) {
            // A write failure only prints a stack trace, and the caller still returns and uses the
            // chosen path.
            e.printStackTrace();
        }
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "native activity onActivityResult");
    	super.onActivityResult(requestCode, resultCode, data);
        // Photo gets the result first, and channel sees it only when photo returns false.
        if (photo.onActivityResult(requestCode, resultCode, data) == false) {
            channel.onActivityResult(requestCode, resultCode, data);  
        }
    }
	
    @Override
    public void onBackPressed() {
		Log.d(TAG, "native activity onBackPressed");
    	super.onBackPressed();
        channel.onBackPressed();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "native activity onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        channel.onConfigurationChanged(newConfig);    	
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);    	
	    
        // Must come before NativeRegisterClass, whose implementation lives in this library.
        System.loadLibrary("Game");
	       
        NativeRegisterClass();
	    
		// Set before the helpers are built; from this point the static getters can reach this
		// activity.
		instance = this;	    
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);      
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);		       
	    setNavigationBarVisibility();
       
        // channel
        channel = new Channel(this);        
        // Each helper is constructed and initialized before the next one is created.
        channel.initialize();
        
        // dump
        dump = new Dump(this);        
        dump.initialize();

        // platform
        platform = new Platform(this);        
        platform.initialize();

        // chat
        ccChat = new CCChat(this);        
        ccChat.initialize();

        // photo
        photo = new Photo(this);        
        photo.initialize();

        // social
        social = new Social(this);        
        social.initialize();

        // push
        push = new Push(this);        
        push.initialize();
    }
    
    @Override
    protected void onDestroy() {
		Log.d(TAG, "native activity onDestroy");
        super.onDestroy();        
        // Only channel, platform and ccChat are notified of destruction; the other helpers stay
        // referenced by the static fields.
        channel.onDestroy();        
        platform.onDestroy();        
        ccChat.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent intent) {
		Log.d(TAG, "native activity onNewIntent");
        super.onNewIntent(intent);       	
        channel.onNewIntent(intent);
    }
    
    @Override
    protected void onPause() {
		Log.d(TAG, "native activity onPause");
        super.onPause();
        channel.OnPause();
    }
    
    @Override
    protected void onRestart() {
		Log.d(TAG, "native activity onRestart");
        super.onRestart();    	
        channel.onRestart();
    }
    
    @Override
    protected void onResume() {
		Log.d(TAG, "native activity onResume");
        super.onResume();       	
		channel.onResume();
		// The system UI flags are reapplied on resume and whenever focus returns, because the
		// system can show the bars again while the app is in the background.
		setNavigationBarVisibility();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "native activity onSaveInstanceState");
        super.onSaveInstanceState(outState);        	
        channel.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onStart() {
		Log.d(TAG, "native activity onStart");
        super.onStart();        	
        channel.onStart();
    }
    
    @Override
    protected void onStop() {
		Log.d(TAG, "native activity onStop");
        super.onStop();       	
        channel.onStop();
    }
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "native activity onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        channel.onWindowFocusChanged(hasFocus);
		if (hasFocus == true) {
			setNavigationBarVisibility();
		}
    }
   
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setNavigationBarVisibility() {
		int uiOptions = 0;
		// IMMERSIVE_STICKY exists from API 19. Before that, the bars are hidden without it, and
		// the system reveals them on user interaction until the next reapply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		else {
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;			
		}
		
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
