/*
 * Stand-in for Android's wallpaper manager and for the GL thread that draws a wallpaper, and the wallpaper's
 * start: mvn -q test -Dtest=WallpaperHost. attach() creates LiveWallpaperTemplate with Robolectric and shows its
 * engine on a surface as Android would; touch() and turn() pass the user's touches and the device's turns; frames()
 * draws as the GL thread would, through libGDX's renderer with the GPU stand-in's GL (see EGLContext).
 */
package com.quamevel.frozenglass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphicsLiveWallpaper;
import com.badlogic.gdx.utils.SharedLibraryLoader;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	static final String NO_NATIVES = "libGDX 0.9.9 ships its native library for x86-64 alone, and cannot load it on "
			+ System.getProperty("os.arch");

	LiveWallpaperTemplate service;
	Engine engine;
	AndroidGraphicsLiveWallpaper renderer;
	GL10 gl = EGLContext.gl();

	static boolean nativesLoad() {
		try {
			new SharedLibraryLoader().load("gdx");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Creates the service on a device with an accelerometer, shows its engine on a surface of this size and draws
	 * the first frame.
	 */
	static WallpaperHost attach(int width, int height) throws InterruptedException {
		Assume.assumeTrue(NO_NATIVES, nativesLoad());
		EGLContext.CALLS.clear();
		WallpaperHost host = new WallpaperHost();
		host.service = Robolectric.setupService(LiveWallpaperTemplate.class);
		SensorManager sensors = (SensorManager) host.service.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		host.engine = host.service.onCreateEngine();
		host.engine.onCreate(host.engine.getSurfaceHolder());
		host.engine.onSurfaceCreated(host.engine.getSurfaceHolder());
		host.renderer = (AndroidGraphicsLiveWallpaper) host.service.getLiveWallpaper().getGraphics();
		host.renderer.onSurfaceCreated(host.gl, null);
		host.turn(width, height);
		host.engine.onVisibilityChanged(true);
		host.frames(1);
		return host;
	}

	void turn(int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGB_565, width, height);
		renderer.onSurfaceChanged(gl, width, height);
	}

	void touch(int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Draws frames 40 ms apart, so that each runs at least one 33 ms tick of the water. */
	void frames(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			Thread.sleep(40);
			renderer.onDrawFrame(gl);
		}
	}

	WaterRipples water() {
		return (WaterRipples) service.getLiveWallpaper().getListener();
	}

	/** The stand-in GL's calls from index from on whose text starts with call. */
	static List<String> calls(String call, int from) {
		List<String> found = new ArrayList<String>();
		for (String each : EGLContext.CALLS.subList(from, EGLContext.CALLS.size())) {
			if (each.startsWith(call)) {
				found.add(each);
			}
		}
		return found;
	}

	@Test
	public void start() throws InterruptedException {
		if (!nativesLoad()) {
			System.out.println(NO_NATIVES);
			return;
		}
		WallpaperHost host = attach(480, 800);
		System.out.println("LiveWallpaperTemplate runs on a 480x800 surface; textures uploaded: " + calls("glTexImage2D", 0));
		int from = EGLContext.CALLS.size();
		host.frames(1);
		System.out.println("one frame draws: " + calls("glDrawElements", from));
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		host.frames(1);
		host.touch(MotionEvent.ACTION_UP, 240, 400);
		float[][] heights = host.water().last;
		int moved = 0, mx = 0, my = 0;
		for (int x = 0; x < heights.length; x++) {
			for (int y = 0; y < heights[x].length; y++) {
				if (heights[x][y] != 0) {
					moved++;
				}
				if (Math.abs(heights[x][y]) > Math.abs(heights[mx][my])) {
					mx = x;
					my = y;
				}
			}
		}
		System.out.println("a touch at the screen's centre (240, 400) moved " + moved + " cells of the 101x101 water, the most at grid cell ("
				+ mx + ", " + my + ") to height " + heights[mx][my]);
	}
}
