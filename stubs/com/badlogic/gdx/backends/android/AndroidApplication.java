/*
 * Stand-in for libGDX's Android backend (gdx-backend-android). The real AndroidApplication needs a
 * GLSurfaceView, a GL thread and libGDX's Android natives; this one runs the game's listener on the
 * main looper with libGDX's desktop natives (so Box2D, pixmaps and buffers are real) and a GL20 that
 * draws nothing. It is a support FragmentActivity, so game layouts can hold support fragments, and it
 * calls the initializeCustomUI(View) hook with the game view. As the real backend does, it hands the
 * game view's touches to the input processor and reads the device's accelerometer while the game runs.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an ApplicationListener inside the activity: create() and resize(320, 480) at the first
 * onResume, then render() every 16 ms on the main looper while resumed; pause(), resume() and
 * dispose() follow the activity. The game view's touches go to Gdx.input's processor as they come;
 * the accelerometer is listened to from onResume to onPause.
 */
public class AndroidApplication extends FragmentActivity implements Application {
	public static final int WIDTH = 320;
	public static final int HEIGHT = 480;
	private static final long FRAME_MILLIS = 16;

	/** What Gdx.graphics.getDeltaTime() reports for every frame. */
	public float deltaTime = 1 / 60f;
	/** What the device's accelerometer read last (x, y, z), and whether it is listened to. */
	final float[] accelerometer = new float[3];
	boolean accelerometerAvailable;
	/** The file path of every Sound and Music played, in order. */
	public final List<String> playedSounds = new ArrayList<String>();
	/** Frames rendered so far; also Gdx.graphics.getFrameId(). */
	public long frames;

	private ApplicationListener listener;
	private Graphics graphics;
	private Input input;
	private Audio audio;
	private Files files;
	private GL20 gl;
	private ApplicationLogger logger;
	private int logLevel = LOG_INFO;
	private boolean created;
	private boolean running;
	private final Array<Runnable> runnables = new Array<Runnable>();
	private SensorManager sensors;
	private final SensorEventListener accelerometerListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			System.arraycopy(event.values, 0, accelerometer, 0, accelerometer.length);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	/** Passes the game view's touches to the input processor: pointer 0, button 0. */
	private final View.OnTouchListener touches = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			InputProcessor processor = input.getInputProcessor();
			if (processor == null) return true;
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				processor.touchDown(x, y, 0, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				processor.touchDragged(x, y, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				processor.touchUp(x, y, 0, 0);
				break;
			}
			return true;
		}
	};
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running) return;
			render();
			handler.postDelayed(this, FRAME_MILLIS);
		}
	};

	public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
		GdxNativesLoader.load();
		this.listener = listener;
		gl = AndroidStandIns.gl20();
		graphics = AndroidStandIns.graphics(this, gl);
		input = AndroidStandIns.input(this);
		audio = AndroidStandIns.audio(this);
		files = AndroidStandIns.files(getAssets());
		installGdx();
		sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		View view = new View(this);
		view.setOnTouchListener(touches);
		initializeCustomUI(view);
	}

	/** Places the game view; subclasses may wrap it in their own layout. */
	protected void initializeCustomUI(View view) {
		setContentView(view);
	}

	private void installGdx() {
		Gdx.app = this;
		Gdx.graphics = graphics;
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		Gdx.gl30 = null;
		Gdx.input = input;
		Gdx.audio = audio;
		Gdx.files = files;
	}

	private void render() {
		Array<Runnable> queued;
		synchronized (runnables) {
			queued = new Array<Runnable>(runnables);
			runnables.clear();
		}
		for (Runnable runnable : queued) {
			runnable.run();
		}
		frames++;
		listener.render();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listener == null) return;
		installGdx();
		if (!created) {
			created = true;
			listener.create();
			listener.resize(WIDTH, HEIGHT);
		} else {
			listener.resume();
		}
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		accelerometerAvailable = sensor != null
				&& sensors.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		running = true;
		handler.removeCallbacks(frame);
		handler.postDelayed(frame, FRAME_MILLIS);
	}

	@Override
	protected void onPause() {
		running = false;
		handler.removeCallbacks(frame);
		if (sensors != null) sensors.unregisterListener(accelerometerListener);
		if (created) listener.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		running = false;
		handler.removeCallbacks(frame);
		if (created) listener.dispose();
		super.onDestroy();
	}

	@Override
	public ApplicationListener getApplicationListener() {
		return listener;
	}

	@Override
	public Graphics getGraphics() {
		return graphics;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	@Override
	public Input getInput() {
		return input;
	}

	@Override
	public Files getFiles() {
		return files;
	}

	@Override
	public Net getNet() {
		return null;
	}

	@Override
	public void log(String tag, String message) {
		if (logLevel >= LOG_INFO) Log.i(tag, message);
	}

	@Override
	public void log(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_INFO) Log.i(tag, message, exception);
	}

	@Override
	public void error(String tag, String message) {
		if (logLevel >= LOG_ERROR) Log.e(tag, message);
	}

	@Override
	public void error(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_ERROR) Log.e(tag, message, exception);
	}

	@Override
	public void debug(String tag, String message) {
		if (logLevel >= LOG_DEBUG) Log.d(tag, message);
	}

	@Override
	public void debug(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_DEBUG) Log.d(tag, message, exception);
	}

	@Override
	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public int getLogLevel() {
		return logLevel;
	}

	@Override
	public void setApplicationLogger(ApplicationLogger applicationLogger) {
		logger = applicationLogger;
	}

	@Override
	public ApplicationLogger getApplicationLogger() {
		return logger;
	}

	@Override
	public ApplicationType getType() {
		return ApplicationType.Android;
	}

	@Override
	public int getVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	@Override
	public long getJavaHeap() {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	@Override
	public long getNativeHeap() {
		return android.os.Debug.getNativeHeapAllocatedSize();
	}

	@Override
	public Preferences getPreferences(String name) {
		return null;
	}

	@Override
	public Clipboard getClipboard() {
		return null;
	}

	/** Runs the runnable on the main looper before the next frame. */
	@Override
	public void postRunnable(Runnable runnable) {
		synchronized (runnables) {
			runnables.add(runnable);
		}
	}

	@Override
	public void exit() {
		finish();
	}

	@Override
	public void addLifecycleListener(LifecycleListener listener) {
	}

	@Override
	public void removeLifecycleListener(LifecycleListener listener) {
	}
}
