package com.solrevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solrevel.Core.Engine;
import com.solrevel.IO.Obj.tMaterialInfo;
import com.solrevel.Marbles.MarblesActivity;
import com.solrevel.Marbles.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.gl.StubGL;

/**
 * Plays the device's part for MarblesActivity under Robolectric: the activity's lifecycle, the GL
 * thread (the renderer's callbacks on the GPU stand-in, about 60 frames a second), the UI thread
 * (the overlay drawn each frame, the main looper run for the frame's 16 ms) and the user's touches
 * and keys. Its media player plays the app's raw sounds (WAV files) for their length. Toasts,
 * sounds as they start and started intents are printed and kept as they come.
 */
public class Device {
	public static final int WIDTH = 480, HEIGHT = 320;

	public ActivityController<MarblesActivity> controller;
	public MarblesActivity activity;
	public final StubGL gpu = new StubGL();
	public final List<String> toasts = new ArrayList<String>();
	public final List<Intent> intents = new ArrayList<Intent>();
	public final List<String> sounds = new ArrayList<String>();
	public final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	/** The texts the overlay drew in the last frame. */
	public final List<Label> labels = new ArrayList<Label>();

	public static class Label {
		public String text;
		public float x, y;
		public int color;
	}
	final PrintStream out;

	public Device(PrintStream out) {
		this.out = out;
		for (Field f : R.raw.class.getFields())
			addSound(f);
		start();
	}

	/** Starts a new MarblesActivity and gives it the GL surface at the screen's size. */
	void start() {
		controller = Robolectric.buildActivity(MarblesActivity.class).setup();
		activity = controller.get();
		Engine.instance().getRenderer().surfaceCreated(gpu.gl);
		Engine.instance().getRenderer().sizeChanged(gpu.gl, WIDTH, HEIGHT);
	}

	/** Tells the media player the sound's length (from its WAV header) and prints the sound as it starts. */
	void addSound(Field f) {
		try {
			int id = f.getInt(null);
			ByteBuffer wav;
			try (InputStream is = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
				wav = ByteBuffer.wrap(is.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
			}
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0);
			// The player runs the events after the position it starts from, so 1 ms is the first.
			info.scheduleEventAtOffset(1, (mp, smp) -> {
				sounds.add(f.getName());
				out.println("sound: " + f.getName());
			});
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id), info);
		} catch (IOException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One frame: the GL thread's drawFrame, the overlay's draw, then the main looper. */
	public void frame() {
		long end = System.nanoTime() + 16000000;
		gpu.beginFrame();
		Engine.instance().getRenderer().drawFrame(gpu.gl);
		Object[] c = gpu.last.get("glClearColor");
		screen.eraseColor(c == null ? 0 : android.graphics.Color.argb(255, (int) ((Float) c[0] * 255), (int) ((Float) c[1] * 255), (int) ((Float) c[2] * 255)));
		labels.clear();
		Engine.instance().getOverlayView().draw(new Canvas(screen) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				Label l = new Label();
				l.text = text;
				l.x = x;
				l.y = y;
				l.color = paint.getColor();
				labels.add(l);
				super.drawText(text, x, y, paint);
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		while (toasts.size() < ShadowToast.shownToastCount()) {
			toasts.add(ShadowToast.getTextOfLatestToast());
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
			intents.add(i);
			out.println("intent: " + i.getAction() + " " + i.getDataString());
		}
		// Robolectric turns Thread.sleep into a step of its own clock; the engine reads real time.
		LockSupport.parkNanos(end - System.nanoTime());
	}

	/** The last label drawn with this text, or null. */
	public Label label(String text) {
		Label found = null;
		for (Label l : labels)
			if (l.text.equals(text))
				found = l;
		return found;
	}

	/**
	 * In the last frame, argument arg of the latest call named name before each call that draw
	 * takes (its name and arguments); before any such call, the value given as before.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> lastBefore(String name, int arg, T before, BiPredicate<String, Object[]> draw) {
		List<T> r = new ArrayList<T>();
		T value = before;
		for (Object[] c : gpu.calls) {
			Object[] a = (Object[]) c[1];
			if (c[0].equals(name))
				value = (T) a[arg];
			else if (draw.test((String) c[0], a))
				r.add(value);
		}
		return r;
	}

	/** The texture bound at each draw of that many short indices in the last frame. */
	public List<Integer> boundAt(int indices) {
		return lastBefore("glBindTexture", 1, 0, (n, a) -> n.equals("glDrawElements") && (Integer) a[1] == indices && (Integer) a[2] == GL10.GL_UNSIGNED_SHORT);
	}

	/** The texture a material binds when it is applied. */
	public int textureOf(tMaterialInfo mat) {
		tMaterialInfo.ClearCache();
		gpu.last.remove("glBindTexture");
		mat.Apply(gpu.gl);
		return (Integer) gpu.last.get("glBindTexture")[1];
	}

	/** Runs frames until the condition holds, at most max frames; returns whether it held. */
	public boolean until(BooleanSupplier condition, int max) {
		for (int i = 0; i < max && !condition.getAsBoolean(); i++)
			frame();
		return condition.getAsBoolean();
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	public void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
		frame();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frame();
	}

	/** Loads an asset scene: it is parsed in the next frame, and its game draws from the second. */
	public void scene(String file) {
		Engine.instance().LoadFile(file);
		frames(2);
	}

	/** Writes the last frame's overlay to a PNG file and prints that frame's GL draw calls. */
	public void shot(String file) throws IOException {
		try (FileOutputStream os = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		out.println("shot " + file + ": " + gpu.draws() + " GL draw calls");
	}

	/** Ends the activity as the system does: pause, stop, destroy. */
	public void finish() {
		controller.pause().stop().destroy();
	}

	/**
	 * Runs a script, one command a line: tap X Y | down X Y | move X Y | up X Y | key CODE (a
	 * number or KEYCODE_ name) | wait FRAMES | scene FILE (an asset scene to load) | shot FILE.png
	 * | pause | resume | restart (the app ends and starts again in the same process, as a user
	 * closes and reopens it; its preferences stay). Blank lines and lines starting with # are
	 * skipped; files are taken relative to dir.
	 */
	public void run(List<String> lines, File dir) throws IOException {
		for (String line : lines) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			switch (w[0]) {
			case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
			case "down": touch(MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
			case "move": touch(MotionEvent.ACTION_MOVE, Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
			case "up": touch(MotionEvent.ACTION_UP, Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
			case "key": key(KeyEvent.keyCodeFromString(w[1])); break;
			case "wait": frames(Integer.parseInt(w[1])); break;
			case "scene": scene(w[1]); break;
			case "shot": shot(dir.toPath().resolve(w[1]).toString()); break;
			case "pause": controller.pause(); break;
			case "resume": controller.resume(); break;
			case "restart": finish(); start(); break;
			default: throw new IllegalArgumentException("unknown command: " + line);
			}
		}
	}
}
