package com.quamevel.frozenglass;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;

import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	WallpaperHost host;
	WaterRipples water;

	@Before
	public void attach() throws Exception {
		// attach() skips the test through Assume when libGDX's native library cannot load.
		host = WallpaperHost.attach(480, 800);
		water = host.water();
	}

	@After
	public void settings() {
		WaterRipples.acc_enable = false;
		WaterRipples.fly_enable = true;
	}

	/** How much the water moves: the sum of its heights' sizes. */
	static float motion(float[][] heights) {
		// The result is 0 only when every cell is flat, which the shake and decay checks rely on.
		float motion = 0;
		for (float[] column : heights) {
			for (float height : column) {
				motion += Math.abs(height);
			}
		}
		return motion;
	}

	@Test
	public void startHandsAListenerToLibGdxOnOpenGlEs1() {
		assertSame(host.service, LiveWallpaperTemplate.instance);
		assertNotNull(LiveWallpaperTemplate.display);
		assertTrue(water instanceof LiveWallpaperTemplate.MyLiveWallpaperListener);
		assertNotNull(Gdx.gl10);
		// Asking for OpenGL ES 2.0 would have made libGDX look for an ES 2.0 configuration.
		assertFalse(EGLContext.CALLS.contains("eglChooseConfig"));
	}

	@Test
	public void sceneUploadsTheBackgroundAndTheFlyThenDrawsWaterAndFlies() throws Exception {
		// Rotation 0 counts as landscape in create; the first frame sees the portrait surface.
		assertEquals(asList("glTexImage2D 512x256", "glTexImage2D 64x64", "glTexImage2D 256x512"),
				WallpaperHost.calls("glTexImage2D", 0));
		// Marks where this test's calls begin, so that the upload calls made during attach are
		// excluded.
		int from = EGLContext.CALLS.size();
		host.frames(1);
		List<String> draws = WallpaperHost.calls("glDrawElements", from);
		// The first draw is the water mesh; 100 x 100 quads at 6 indices each give 60000.
		assertEquals("glDrawElements 60000", draws.get(0));
		// Every later draw in the frame is one fly, fly_count of them, each with 864 indices.
		assertEquals(Collections.nCopies(WaterRipples.fly_count, "glDrawElements 864"), draws.subList(1, draws.size()));
	}

	@Test
	public void touchMovesTheWaterUnderItAndRefractsThePhotoThere() throws Exception {
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		host.frames(1);
		// A touch at the centre of the 480x800 surface lands on grid cell [50][50], while cell
		// [30][50] is still flat after one frame.
		assertNotEquals(0, water.last[50][50], 0);
		assertEquals(0, water.last[30][50], 0);
		// Each vertex holds 5 floats in rows of 101 vertices, and index 3 is the horizontal
		// texture coordinate. Flat water keeps it at column/100, so a different value shows
		// refraction.
		assertNotEquals(53 / 100f, water.vertices[(50 * 101 + 53) * 5 + 3], 1e-4);
		assertEquals(30 / 100f, water.vertices[(50 * 101 + 30) * 5 + 3], 1e-6);
		// The test expects a touch at the top-left corner to raise cell [2][97].
		host.touch(MotionEvent.ACTION_MOVE, 0, 0);
		host.frames(1);
		assertNotEquals(0, water.last[2][97], 0);
	}

	@Test
	public void wavesSpreadAndDieDownAfterTheFingerLifts() throws Exception {
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		host.frames(1);
		host.touch(MotionEvent.ACTION_UP, 240, 400);
		host.frames(1);
		// Captures the total motion one frame after the lift, as the baseline for the decay check.
		float motion = motion(water.last) + motion(water.curr);
		assertEquals(0, water.last[70][50], 0);
		// At 40 ms per frame, 30 frames let the wave reach cell [70][50] while the total motion
		// falls.
		host.frames(30);
		assertNotEquals(0, water.last[70][50], 0);
		assertTrue(motion(water.last) + motion(water.curr) < motion);
	}

	void shake() throws Exception {
		SensorManager sensors = (SensorManager) host.service.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Sends an accelerometer reading of 2 on the x axis to every registered listener.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 2, 0, 0 }).build());
		host.frames(1);
	}

	@Test
	public void shakingRipplesTheWaterOnlyWithAccEnable() throws Exception {
		shake();
		// With acc_enable false, the shake must leave the water flat.
		assertEquals(0, motion(water.last), 0);
		WaterRipples.acc_enable = true;
		shake();
		assertNotEquals(0, motion(water.last), 0);
	}

	@Test
	public void turningReloadsTheBackgroundForTheNewSides() throws Exception {
		int from = EGLContext.CALLS.size();
		host.turn(800, 480);
		host.frames(1);
		// Landscape sides load the 512x256 background, and portrait sides load 256x512.
		assertEquals(asList("glTexImage2D 512x256"), WallpaperHost.calls("glTexImage2D", from));
		// The texture that the reload replaces is deleted on the GPU.
		assertEquals(asList("glDeleteTextures"), WallpaperHost.calls("glDeleteTextures", from));
		from = EGLContext.CALLS.size();
		host.turn(480, 800);
		host.frames(1);
		assertEquals(asList("glTexImage2D 256x512"), WallpaperHost.calls("glTexImage2D", from));
	}

	@Test
	public void fliesDriftComeBackFromTheLeftFollowResizeAndCanBeOff() throws Exception {
		float x = water.flyPos[0].x;
		host.frames(1);
		assertNotEquals(x, water.flyPos[0].x, 0);
		// An x of 200 is expected to wrap, so one frame later the fly sits just left of 0.
		water.flyPos[0].x = 200;
		host.frames(1);
		assertTrue(water.flyPos[0].x <= 0 && water.flyPos[0].x > -20);
		water.flyPos[0].x = 200;
		host.turn(800, 480);
		// A resize must bring the fly back inside the new width.
		assertTrue(water.flyPos[0].x < WaterRipples.WIDTH);
		WaterRipples.fly_enable = false;
		int from = EGLContext.CALLS.size();
		host.frames(1);
		assertEquals(asList("glDrawElements 60000"), WallpaperHost.calls("glDrawElements", from));
	}

	@Test
	public void bitmapToPixmapKeepsSizeAndColour() {
		Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Pixmap pixmap = WaterRipples.bitmapToPixmap(bitmap);
		assertEquals(4, pixmap.getWidth());
		assertEquals(2, pixmap.getHeight());
		// Pixmap.getPixel returns RGBA8888, so Android's ARGB red must read back as 0xff0000ff.
		assertEquals(0xff0000ff, pixmap.getPixel(1, 1));
	}
}
