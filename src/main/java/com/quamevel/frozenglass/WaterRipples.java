/*
 * Runs a fixed-step water-ripple height simulation on a 101x101 grid and draws it as a mesh whose
 * texture coordinates are shifted by the height gradient, so the background image looks refracted.
 * render advances the simulation in 33 ms ticks using two swapped height buffers, blends the last
 * two states, rebuilds the vertices and then draws drifting textured "fly" quads. Touches and
 * accelerometer jolts call touchWater, which dents the water and pushes the flies. create must run
 * before render, because it builds the arrays, meshes, camera and textures that render uses.
 */
package com.quamevel.frozenglass;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Surface;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class WaterRipples extends GdxTemplate implements InputProcessor {
	// config variables
	static final short WIDTH = 100;
	static final short HEIGHT = 100;
	static final short FLY_WIDTH = 12;
	static final short FLY_HEIGHT = 12;
	/**
	 * Precomputed reciprocals turn grid coordinates 0..100 into texture coordinates 0..1.
	 */
	static final float INV_WIDTH = 1.f / WIDTH;
	static final float INV_HEIGHT = 1.f / HEIGHT;
	/**
	 * Each tick every cell keeps 90% of its value, so a ripple fades to about 35% after ten ticks.
	 */
	static final float DAMPING = 0.9f;
	static int debug_tmp = 0;

	// wallpaper settings
	public static String photo_path = "";
	public static String background_path = "";
	public static String frame_name = "";
	public static String frame_size = "";
	public static boolean audio_enable = false;
	public static boolean acc_enable = false;
	public static boolean fly_enable = true;
	public static int ripple_size = 6;
	public static int fly_count = 5;
	public static boolean portrait = true;
	// keep texture data and used by resizing
	static TextureData backupdata = null;
	static String current_path = "";
	static boolean texture_update = true;

	// accelerometer control
	float accel = 0;
	float accel_x = 0, accel_y = 0, accel_z = 0;
	/**
	 * Unconsumed frame time in seconds; render drains it in whole TICK steps and keeps the
	 * remainder for interpolation.
	 */
	float accum;
	/**
	 * Newest completed height state after each swap; the update reads it as the neighbour source.
	 */
	float[][] last;
	/**
	 * Holds the state from one tick earlier; updateWater overwrites it in place with the next
	 * state before the swap.
	 */
	float[][] curr;
	float[][] intp;
	float[][][] lastFly;
	float[][][] currFly;
	float[][][] intpFly;

	float[] vertices;
	float[] fly_vertices;

	boolean initialized = false;
	boolean updated_dollar = false;
	boolean updated_back = false;
	Texture texture = null;
	Texture flyTexture = null;
	Plane plane = new Plane(new Vector3(), new Vector3(1, 0, 0), new Vector3(0, 1, 0));
	Vector3 point = new Vector3();

	Bitmap bmpBackground = null;
	Bitmap bmpFrame = null;
	Pixmap pxm = null;
	Pixmap pxm_rot = null;
	Rect rect1 = new Rect(85, 80, 272, 376);
	Rect rect2 = new Rect(49, 45, 414, 309);
	static final int RADIUS = 1;
	/**
	 * Fixed simulation step of 33 ms, so the ripple speed does not depend on the frame rate.
	 */
	static final float TICK = 33 / 1000f;
	static final int MAX_COUNT = 10;
	int prev_drop = 0;

	// ripple params
	int prev_splash = 0;
	long prev_splash_time = 0;
	final long prev_splash_time_limit = 500;
	/**
	 * Depth of a full-strength touch at its centre, and also the lower clamp in touchWater.
	 */
	static final float DISPLACEMENT = -10;

	long touch_motion_length = 0;
	int touch_start_x = 0, touch_start_y = 0;

	long second = 0;
	Vector3[] flyPos = new Vector3[MAX_COUNT];
	Vector3[] flyAcc = new Vector3[MAX_COUNT];
	Vector3[] flySpeed = new Vector3[MAX_COUNT];
	float[] size = new float[MAX_COUNT];
	float[] rotate = new float[MAX_COUNT];
	int prev_width = 0, prev_height = 0;

	Random r = new Random();

	/**
	 * Scatters every fly over the grid, with x and y in 0..99, a drift push per frame, a scale
	 * from 1.0 to 1.95 and a rotation step from 0.2 to 1.1 degrees per frame. The vectors must
	 * already exist, which create ensures.
	 */
	private void generate() {
		for (int i = 0; i < MAX_COUNT; i++) {
			flyPos[i].x = WIDTH * 0.0f + Math.abs(r.nextInt()) % WIDTH;
			flyPos[i].y = HEIGHT * 0.0f + Math.abs(r.nextInt()) % HEIGHT;
			flySpeed[i].x = 0.0002F + (0.00005F) * (Math.abs(r.nextInt()) % 5);
			flySpeed[i].y = 0.0001F + (0.00003F) * (Math.abs(r.nextInt()) % 5);
			size[i] = 1.0F + (0.05F) * (Math.abs(r.nextInt()) % 20);
			rotate[i] = 0.2F + (1.0F / 10.f) * (Math.abs(r.nextInt()) % 10);
		}
	}

	@Override
	public void resize(int width, int height) {
		// Flies are only re-scattered when the surface size really changes, so repeated resize
		// calls with the same size keep their positions.
		if (width != prev_width || height != prev_height) {
			prev_width = width;
			prev_height = height;
			generate();
		}
	}

	public WaterRipples() {
	}

	long lastTick = TimeUtils.nanoTime();
	int rot = 0;

	@SuppressLint({ "DefaultLocale", "NewApi" })
	@Override
	public void create() {
		// generate flies
		for (int i = 0; i < MAX_COUNT; i++) {
			flyPos[i] = new Vector3();
			flyAcc[i] = new Vector3();
			flySpeed[i] = new Vector3();
		}
		generate();

		// Enables the alpha test; render sets the threshold so that nearly transparent fly pixels
		// are discarded.
		Gdx.gl.glEnable(GL10.GL_ALPHA_TEST);

		prev_width = Gdx.graphics.getWidth();
		prev_height = Gdx.graphics.getHeight();
		// Both viewport sizes are the screen width, so the aspect is 1. With a 90 degree field of
		// view and the camera 50 units above the z=0 plane, the view spans 50 units each way from
		// (50,50), which is exactly the 0..100 grid, stretched to the screen.
		camera = new PerspectiveCamera(90, Gdx.graphics.getWidth(), Gdx.graphics.getWidth());
		camera.position.set(50, 50, 50);
		camera.near = 0.1f;
		camera.far = 1000f;

		// Arrays are indexed as [x][y] even though they are declared [HEIGHT+1][WIDTH+1]; this
		// only fits while WIDTH and HEIGHT are equal.
		last = new float[HEIGHT + 1][WIDTH + 1];
		curr = new float[HEIGHT + 1][WIDTH + 1];
		intp = new float[HEIGHT + 1][WIDTH + 1];
		lastFly = new float[MAX_COUNT][FLY_HEIGHT + 1][FLY_WIDTH + 1];
		currFly = new float[MAX_COUNT][FLY_HEIGHT + 1][FLY_WIDTH + 1];
		intpFly = new float[MAX_COUNT][FLY_HEIGHT + 1][FLY_WIDTH + 1];

		vertices = new float[(WIDTH + 1) * (HEIGHT + 1) * 5];
		fly_vertices = new float[(FLY_WIDTH + 1) * (FLY_HEIGHT + 1) * 5];

		// 101*101 = 10201 vertices, which fits the short indices built by createIndices. Each
		// vertex has 5 floats: x, y, z and u, v.
		mesh = new Mesh(false, ((WIDTH + 1) * (HEIGHT + 1)), (WIDTH * HEIGHT * 6), new VertexAttribute(
				Usage.Position, 3, "a_Position"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));

		// Sets the starting orientation from the display rotation; render later overrides it by
		// comparing the surface width and height.
		switch (LiveWallpaperTemplate.display.getRotation()) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			portrait = false;
			break;
		case Surface.ROTATION_270:
		case Surface.ROTATION_90:
			portrait = true;
			break;
		default:
			break;
		}

		// load background texture
		composeTexture();

		// generate fly
		flyMesh = new Mesh(false, ((FLY_WIDTH + 1) * (FLY_HEIGHT + 1)), (FLY_WIDTH * FLY_HEIGHT * 6),
				new VertexAttribute(Usage.Position, 3, "a_Position"), new VertexAttribute(Usage.TextureCoordinates, 2,
						"a_texCoords"));

		createIndices();
		updateVertices(curr,0);
		for(int i=0;i<fly_count;i++)
			updateVertices(intpFly[i],4);
		initialized = true;
		batch = new SpriteBatch();
	}

	/**
	 * Splits each grid cell into two triangles over a row-major vertex layout of width+1 vertices
	 * per row. For example, the cell at (0,0) with width 100 gives triangles 0,1,101 and
	 * 1,102,101.
	 */
	private void createIndices() {
		int width = WIDTH;
		int height = HEIGHT;
		short indices[] = new short[WIDTH * HEIGHT * 6];
		int idx = 0;
		for (int y = 0; y < height; y++) {
			short vidx = (short) (y * (width + 1));
			for (int x = 0; x < width; x++) {
				indices[idx++] = vidx;
				indices[idx++] = (short) (vidx + 1);
				indices[idx++] = (short) (vidx + width + 1);
				indices[idx++] = (short) (vidx + 1);
				indices[idx++] = (short) (vidx + width + 2);
				indices[idx++] = (short) (vidx + width + 1);
				vidx++;
			}
		}
		mesh.setIndices(indices);

		// fly indices
		width = FLY_WIDTH;
		height = FLY_HEIGHT;
		short fly_indices[] = new short[FLY_WIDTH * FLY_HEIGHT * 6];
		idx = 0;
		for (int y = 0; y < height; y++) {
			short vidx = (short) (y * (width + 1));
			for (int x = 0; x < width; x++) {
				fly_indices[idx++] = vidx;
				fly_indices[idx++] = (short) (vidx + 1);
				fly_indices[idx++] = (short) (vidx + width + 1);
				fly_indices[idx++] = (short) (vidx + 1);
				fly_indices[idx++] = (short) (vidx + width + 2);
				fly_indices[idx++] = (short) (vidx + width + 1);
				vidx++;
			}
		}
		flyMesh.setIndices(fly_indices);
	}

	/**
	 * Writes interleaved position and texture coordinates. Face 0 is the water grid and face 4 is
	 * the fly patch. For interior vertices, the texture lookup is shifted by the height difference
	 * of the left and right neighbours and of the lower and upper neighbours; the outer ring keeps
	 * unshifted coordinates.
	 */
	private void updateVertices(float[][] heights,int face_no) {
		int idx = 0;

		switch(face_no) {
		// background
		case 0:
			for (int y = 0; y <= HEIGHT; y++) {
				for (int x = 0; x <= WIDTH; x++) {
					float h1 = 0;
					float h2 = 0;
					if (x > 0 && x < WIDTH && y > 0 && y < HEIGHT) {
						h1 = heights[x - 1][y] - heights[x + 1][y];
						h2 = heights[x][y - 1] - heights[x][y + 1];
					}
					vertices[idx++] = x;
					vertices[idx++] = y;
					vertices[idx++] = 0;
					// Example: at x=50 with h1=2, u becomes 52/100 = 0.52, so that vertex samples
					// slightly to the right, which gives the refraction look.
					vertices[idx++] = (x + h1) * INV_WIDTH;
					vertices[idx++] = (y + h2) * INV_HEIGHT;
				}
			}
			mesh.setVertices(vertices);
			updated_back=true;
			break;
		// fly 1, vertices are built only once
		case 4:
			// The fly patch is built only on the first call, so later height values passed in have
			// no effect on its shape.
			if(updated_dollar==false) {
				for (int y = 0; y <= FLY_HEIGHT; y++) {
					for (int x = 0; x <= FLY_WIDTH; x++) {
						float h1 = 0;
						float h2 = 0;
						if (x > 0 && x < FLY_WIDTH && y > 0 && y < FLY_HEIGHT) {
							h1 = heights[x - 1][y] - heights[x + 1][y];
							h2 = heights[x][y - 1] - heights[x][y + 1];
						}
						// Subtracting 6 centres the 12x12 patch on the origin, so the later
						// translate and rotate act around the fly's centre. Its texture
						// coordinates reduce to x/12 and y/12, covering the whole fly image.
						fly_vertices[idx++] = x-6;
						fly_vertices[idx++] = y-6;
						fly_vertices[idx++] = 0;
						fly_vertices[idx++] = (x + h1) * INV_WIDTH*WIDTH/FLY_WIDTH;
						fly_vertices[idx++] = (y + h2) * INV_HEIGHT*HEIGHT/FLY_HEIGHT;
					}
				}
				flyMesh.setVertices(fly_vertices);
				updated_dollar =true;
			}
			break;
		}

	}

	/**
	 * Classic two-buffer wave step: the new height is the average of the four neighbours in last
	 * minus the value from two ticks earlier, then damped. Border cells are only damped, which
	 * keeps them near zero.
	 */
	private void updateWater() {
		int x = 0;
		int y = 0;
		for (y = 0; y < HEIGHT + 1; y++) {
			for (x = 0; x < WIDTH + 1; x++) {
				if (x > 0 && x < WIDTH && y > 0 && y < HEIGHT) {
					// Example: neighbours 4, 0, 0 and 0 with an old value of 0 give 1, and after
					// damping 0.9.
					curr[x][y] = (last[x - 1][y] + last[x + 1][y] + last[x][y + 1] + last[x][y - 1]) / 4 - curr[x][y];
				}
				curr[x][y] *= DAMPING;
			}
		}
		for (int i = 0; i < fly_count; i++) {

			for (y = 0; y < FLY_HEIGHT + 1; y++) {
				for (x = 0; x < FLY_WIDTH + 1; x++) {
					if (x > 0 && x < FLY_WIDTH && y > 0 && y < FLY_HEIGHT) {
						currFly[i][x][y] = (lastFly[i][x - 1][y] + lastFly[i][x + 1][y] + lastFly[i][x][y + 1] + lastFly[i][x][y - 1]) / 4 - currFly[i][x][y];
					}
					currFly[i][x][y] *= DAMPING;
				}
			}

		}
	}

	/**
	 * alpha is the unconsumed fraction of a tick. Because the buffers were just swapped, last is
	 * the newest state and gets weight alpha. The last row and column of intp are never written,
	 * so they keep their initial zero.
	 */
	private void interpolateWater(float alpha) {
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				intp[x][y] = last[x][y] * alpha + (1 - alpha) * curr[x][y];
			}
		}

		for (int i = 0; i < fly_count; i++) {
			for (int y = 0; y < FLY_HEIGHT; y++) {
				for (int x = 0; x < FLY_WIDTH; x++) {
					intpFly[i][x][y] = lastFly[i][x][y] * alpha + (1 - alpha) * currFly[i][x][y];
				}
			}
		}

	}

	/**
	 * Pushes every active fly and then dents the grid inside a square of half-size rad around
	 * point.
	 */
	private void touchWater(Vector3 point, int rad) {

		for (int i = 0; i < fly_count; i++) {
			flyAcc[i].z = (float) Math.random() * 0.5f;
			// Adds 0.5/(1+dx), where dx is the fly's offset plus 5 from the touch. For example,
			// fly x 20 and touch x 30 give 0.5/(-4) = -0.125, which the clamps below cut to -0.05.
			flyAcc[i].x += 0.5f / (1.f + (flyPos[i].x + 5 - point.x));
			flyAcc[i].y += 0.5f / (1.f + (flyPos[i].y + 2 - point.y));
			if (flyAcc[i].x > 0.05)
				flyAcc[i].x = 0.05f;
			if (flyAcc[i].y > 0.05)
				flyAcc[i].y = 0.05f;
			if (flyAcc[i].x < -0.05)
				flyAcc[i].x = -0.05f;
			if (flyAcc[i].y < -0.05)
				flyAcc[i].y = -0.05f;

		}

		// Bounds are clamped to the grid and exclude point+rad, so a touch near an edge only
		// changes the cells that exist.
		for (int y = Math.max(0, (int) point.y - rad); y < Math.min(HEIGHT, (int) point.y + rad); y++) {
			for (int x = Math.max(0, (int) point.x - rad); x < Math.min(WIDTH, (int) point.x + rad); x++) {

				// A cosine falloff gives the full -10 at the centre and 0 at distance rad. For
				// example, with rad 6 and distance 3, cos(pi/4) gives about 0.707, so -7.07 is
				// added. The result is clamped to -10..10.
				float val = curr[x][y]
						+ DISPLACEMENT
						* Math.max(0, (float) Math.cos((Math.PI * 0.5) * Math.sqrt(point.dst2(x, y, 0)) / rad));
				if (val < DISPLACEMENT) {
					val = DISPLACEMENT;
				} else if (val > 10) {
					val = 10;
				}
				curr[x][y] = val;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void render() {

		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		camera.update();
		Gdx.gl10.glMatrixMode(GL10.GL_PROJECTION);
		// camera.combined already holds both the view and the projection, so the modelview can
		// stay at identity for the water.
		Gdx.gl10.glLoadMatrixf(camera.combined.val, 0);
		Gdx.gl10.glMatrixMode(GL10.GL_MODELVIEW);
		Gdx.gl10.glLoadIdentity();
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		// Fly pixels with alpha of 0.3 or less are discarded instead of being blended.
		Gdx.gl10.glAlphaFunc(GL10.GL_GREATER, 0.3f);

		accum += Gdx.graphics.getDeltaTime();
		// Runs as many whole ticks as the elapsed time covers. A long frame therefore runs several
		// ticks, and a short one may run none.
		while (accum > TICK) {

			// 第一部分，在每个触点的位置生成波浪
			for (int i = 0; i < 5; i++) {
				if (Gdx.input.isTouched(i)) {
					int tx = Gdx.input.getX(i);
					int ty = Gdx.input.getY(i);
					Ray ray = camera.getPickRay(tx, ty);
					Intersector.intersectRayPlane(ray, plane, point);
					// Casts the touch pixel onto the z=0 water plane and writes the grid
					// coordinate into point.
					touchWater(point, ripple_size * RADIUS);
				}
			}
			// 第二部分，记录第一个触点的移动距离
			if (Gdx.input.isTouched() && audio_enable) {
				// A start of (0,0) marks "no start recorded"; each tick then stores the squared
				// pixel distance moved since the previous tick.
				if (touch_start_x == 0 && touch_start_y == 0) {
					touch_start_x = Gdx.input.getX(0);
					touch_start_y = Gdx.input.getY(0);
				} else {
					touch_motion_length = (Gdx.input.getX(0) - touch_start_x)
							* (Gdx.input.getX(0) - touch_start_x)
							+ (Gdx.input.getY(0) - touch_start_y)
							* (Gdx.input.getY(0) - touch_start_y);
					touch_start_x = Gdx.input.getX(0);
					touch_start_y = Gdx.input.getY(0);
				}
			} else {
				touch_start_x = 0;
				touch_start_y = 0;
			}

			// 第三部分，根据加速度计的变化在随机位置生成波浪
			if (acc_enable) {
				// Squared change of the accelerometer vector since the previous tick.
				accel = (Gdx.input.getAccelerometerX() - accel_x) * (Gdx.input.getAccelerometerX() - accel_x)
						+ (Gdx.input.getAccelerometerY() - accel_y) * (Gdx.input.getAccelerometerY() - accel_y)
						+ (Gdx.input.getAccelerometerZ() - accel_z) * (Gdx.input.getAccelerometerZ() - accel_z);
				accel_x = Gdx.input.getAccelerometerX();
				accel_y = Gdx.input.getAccelerometerY();
				accel_z = Gdx.input.getAccelerometerZ();

				// One drop per whole unit above 1. For example, accel 3.5 gives drops at rr 1, 2
				// and 3.
				for (int rr = 1; rr < accel; rr++) {
					Ray ray = camera.getPickRay((int) (Math.random() * Gdx.graphics.getWidth()), (int) (Math.random() * Gdx.graphics.getHeight()));
					Intersector.intersectRayPlane(ray, plane, point);
					// Integer radius that shrinks as the jolt grows. For example, accel 3.5 with
					// ripple_size 6 gives 7*6/3 = 14. From accel 10 upward the radius is 0 or
					// negative, so only the flies are pushed.
					touchWater(point, (10 - (int) accel) * RADIUS * ripple_size / 3);
				}
			}

			updateWater();

			// exchange current and old frame
			float[][] tmp = curr;
			curr = last;
			last = tmp;

			for (int i = 0; i < fly_count; i++) {
				float[][] tmpFly = currFly[i];
				currFly[i] = lastFly[i];
				lastFly[i] = tmpFly;
			}

			accum -= TICK;
		}

		float alpha = accum / TICK;
		interpolateWater(alpha);
		updateVertices(intp,0);
		// render background
		Gdx.gl.glEnable(GL10.GL_TEXTURE_2D);
		// solve resize problem
		if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
			if (portrait == true) {
				portrait = false;
				composeTexture();
			}
		} else {
			if (portrait == false) {
				portrait = true;
				composeTexture();
			}
		}

		// Rebuilds the texture from the kept texture data when the texture object is missing.
		if (texture == null&&backupdata!=null) {
			texture = new Texture(backupdata);
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		texture.bind();

		mesh.render(GL10.GL_TRIANGLES);

		// render fly
		if (fly_enable) {
			for (int i = 0; i < fly_count; i++) {
				// Per frame, z stores the accumulated rotation angle in degrees. The push from
				// touches decays by 1% per frame, while flySpeed adds a steady drift toward +x and
				// +y.
				flyPos[i].z += rotate[i];
				flyPos[i].x += flyAcc[i].x;
				flyPos[i].y += flyAcc[i].y;
				flyAcc[i].x *= 0.99f;
				flyAcc[i].y *= 0.99f;
				flyAcc[i].z *= 0.99f;

				flyAcc[i].x += flySpeed[i].x;
				flyAcc[i].y += flySpeed[i].y;

				// A fly is respawned once it leaves past the right, top or bottom edge, allowing
				// for its size.
				if (flyPos[i].x - size[i] > WIDTH || flyPos[i].y - size[i] > HEIGHT || flyPos[i].y + size[i] < 0) {
					// Negation binds before %, so x lands in (-20, 0], just left of the view, and
					// y lands in 10..89.2.
					flyPos[i].x = -Math.abs(r.nextInt()) % WIDTH * 0.2f;
					flyPos[i].y = HEIGHT * 0.1f + Math.abs(r.nextInt()) % HEIGHT * 0.8f;
					flySpeed[i].x = 0.0002F + (0.00005F) * (Math.abs(r.nextInt()) % 5);
					flySpeed[i].y = 0.0001F + (0.00003F) * (Math.abs(r.nextInt()) % 5);
					size[i] = 1.0F + (0.05F) * (Math.abs(r.nextInt()) % 20);
					rotate[i] = 0.2F + (1.0F / 10.f) * (Math.abs(r.nextInt()) % 10);
				}

				updateVertices(intpFly[i],4);
				// Each fly resets the modelview, so transforms do not accumulate. They are applied
				// as translate, then scale, then rotation about the patch centre.
				Gdx.gl10.glLoadIdentity();
				Gdx.gl10.glTranslatef(flyPos[i].x, flyPos[i].y, 0);
				if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
					// The square projection stretches the grid to the screen, so the shorter axis
					// is scaled by the aspect ratio to keep the fly undistorted.
					Gdx.gl10.glScalef(size[i], size[i] * Gdx.graphics.getWidth() / Gdx.graphics.getHeight(), 1);
				} else {
					Gdx.gl10.glScalef(size[i] * Gdx.graphics.getHeight() / Gdx.graphics.getWidth(), size[i], 1);
				}
				Gdx.gl10.glRotatef(flyPos[i].z, 0, 0, 1);
				flyTexture.bind();
				flyMesh.render(GL10.GL_TRIANGLES);
			}
		}

		batch.begin();
		batch.end();

	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	@Override
	public boolean needsGL20() {
		// Returning false selects the fixed-function path that the gl10 matrix and alpha-test
		// calls in render rely on.
		return false;
	}

	@Override
	public void pause() {
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	/**
	 * Round-trips the Bitmap through PNG bytes because Pixmap decodes encoded image data. It
	 * returns null if the compression fails.
	 */
	public static Pixmap bitmapToPixmap(Bitmap bitmap) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		Pixmap pixmap = null;
		if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, outStream)) {
			byte[] img = outStream.toByteArray();
			pixmap = new Pixmap(img, 0, img.length);
		}

		return pixmap;
	}

	/**
	 * Only sets the flag; composeTexture is what clears it.
	 */
	public void updateTexture() {
		texture_update = true;
	}

	/**
	 * Loads p.jpg or l.jpg by orientation, replacing the previous texture and the kept texture
	 * data, and loads the fly texture once. Any exception is only printed.
	 */
	private void composeTexture() {

		try {
			if (portrait == true) {
				background_path = "p.jpg";
			} else {
				background_path = "l.jpg";
			}

			if (texture != null) {
				texture.dispose();
			}
			texture = new Texture(Gdx.files.internal(background_path));
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			// Frees the pixmap of the previous texture data before the new data replaces it.
			if (backupdata != null) {
				backupdata.disposePixmap();
			}
			backupdata = texture.getTextureData();
			texture_update = false;

			// flies
			if (flyTexture == null) {
				// The format string has no specifiers, so the name stays "dollar.png" and the
				// extra argument is ignored.
				flyTexture = new Texture (Gdx.files.internal(String.format("dollar.png",second)));
				flyTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	SpriteBatch batch;
	PerspectiveCamera camera;
	Mesh mesh, flyMesh;

}
