/*
 * Runs a libGDX live wallpaper service. On creation it stores the default display and the service
 * itself in static fields, then starts the engine with a listener built on WaterRipples and a
 * config that turns GL 2.0 off. The listener accepts preview and scroll-offset callbacks but does
 * nothing with them. The static fields are set only in onCreateApplication, so code reading them
 * earlier gets null.
 */
package com.quamevel.frozenglass;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;

public class LiveWallpaperTemplate extends AndroidLiveWallpaperService {
	
	public final static String appid = "YOUR_APP_ID";        
	
	public static String tmp_path = "";
	
	
	public static Display display = null;
	
	public static final String SHARED_PREFS_NAME="ripples_settings";
	
	public static LiveWallpaperTemplate instance = null;
	
	public static boolean google_licenced = true; //licenced by default.
	
	@Override
	public void onCreateApplication() 
	{
			
		super.onCreateApplication();
		
		
		WindowManager window = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Stored statically so other code can read screen properties; stays null until the service
		// is created.
		display = window.getDefaultDisplay();
		
		instance = this;
		
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

		// With false, the libGDX backend uses the OpenGL ES 1.x path.
		cfg.useGL20 = false;

        ApplicationListener listener = new MyLiveWallpaperListener();
		
		// Passes the listener and config to the backend, which then calls the listener's lifecycle
		// and render methods.
		initialize(listener, cfg);
	}

	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	}

	
	public static class MyLiveWallpaperListener extends WaterRipples implements AndroidWallpaperListener 
	{
		@Override
		public void previewStateChange(boolean isPreview) 
		{
			
		}

		/**
		 * Homescreen scroll offsets are ignored, so the wallpaper does not pan.
		 */
		@Override
		public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{
			
		}
	}
	
	
}
