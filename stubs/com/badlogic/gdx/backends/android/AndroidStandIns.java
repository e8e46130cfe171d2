/*
 * Stand-in for libGDX's Android backend (gdx-backend-android): the Graphics, GL20, Input, Audio and
 * Files that AndroidApplication installs in Gdx. Each is a java.lang.reflect.Proxy that answers the
 * few calls the game and libGDX make and gives zero, false or null for the rest. GL draws nothing.
 */
package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

final class AndroidStandIns {
	private AndroidStandIns() {
	}

	/** Answers one call, or returns NONE to get the default value of the method's return type. */
	private interface Answer {
		Object answer(String method, Object[] args);
	}

	private static final Object NONE = new Object();

	private static <T> T standIn(final Class<T> type, final Answer answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("equals") && method.getParameterTypes().length == 1) return proxy == args[0];
				if (name.equals("hashCode") && method.getParameterTypes().length == 0) return System.identityHashCode(proxy);
				if (name.equals("toString") && method.getParameterTypes().length == 0) return type.getSimpleName() + " stand-in";
				Object result = answer.answer(name, args);
				return result != NONE ? result : defaultValue(method.getReturnType());
			}
		}));
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		if (type == float.class) return 0f;
		if (type == double.class) return 0d;
		if (type == String.class) return "";
		return null;
	}

	/** Hands out names for glGen and glCreate calls and reports every shader compiled and program linked. */
	static GL20 gl20() {
		return standIn(GL20.class, new Answer() {
			private int names;

			@Override
			public Object answer(String method, Object[] args) {
				if (method.startsWith("glGen") || method.startsWith("glCreate")) {
					if (args != null && args.length == 2 && args[1] instanceof IntBuffer) {
						IntBuffer buffer = (IntBuffer) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) buffer.put(buffer.position() + i, ++names);
						return NONE;
					}
					return ++names;
				}
				if (method.equals("glGetShaderiv") || method.equals("glGetProgramiv")) {
					int pname = (Integer) args[1];
					boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
					((IntBuffer) args[2]).put(0, ok ? 1 : 0);
				}
				return NONE;
			}
		});
	}

	static Graphics graphics(final AndroidApplication app, final GL20 gl) {
		return standIn(Graphics.class, new Answer() {
			@Override
			public Object answer(String method, Object[] args) {
				if (method.equals("getDeltaTime") || method.equals("getRawDeltaTime")) return app.deltaTime;
				if (method.equals("getWidth") || method.equals("getBackBufferWidth")) return AndroidApplication.WIDTH;
				if (method.equals("getHeight") || method.equals("getBackBufferHeight")) return AndroidApplication.HEIGHT;
				if (method.equals("getFramesPerSecond")) return Math.round(1 / app.deltaTime);
				if (method.equals("getFrameId")) return app.frames;
				if (method.equals("getGL20")) return gl;
				return NONE;
			}
		});
	}

	/** Keeps the input processor, which the app hands the game view's touches, and reads the app's accelerometer. */
	static Input input(final AndroidApplication app) {
		return standIn(Input.class, new Answer() {
			private Object processor;

			@Override
			public Object answer(String method, Object[] args) {
				if (method.equals("setInputProcessor")) processor = args[0];
				if (method.equals("getInputProcessor")) return processor;
				if (method.equals("isPeripheralAvailable")) return args[0] == Input.Peripheral.Accelerometer && app.accelerometerAvailable;
				if (method.equals("getAccelerometerX")) return app.accelerometer[0];
				if (method.equals("getAccelerometerY")) return app.accelerometer[1];
				if (method.equals("getAccelerometerZ")) return app.accelerometer[2];
				return NONE;
			}
		});
	}

	/** Sounds and music that play nothing; each play adds the file's path to the app's playedSounds. */
	static Audio audio(final AndroidApplication app) {
		return standIn(Audio.class, new Answer() {
			@Override
			public Object answer(String method, Object[] args) {
				if (method.equals("newSound")) return sound(Sound.class, app, (FileHandle) args[0]);
				if (method.equals("newMusic")) return sound(Music.class, app, (FileHandle) args[0]);
				return NONE;
			}
		});
	}

	private static <T> T sound(Class<T> type, final AndroidApplication app, final FileHandle file) {
		return standIn(type, new Answer() {
			@Override
			public Object answer(String method, Object[] args) {
				if (method.equals("play") || method.equals("loop")) app.playedSounds.add(file.path());
				return NONE;
			}
		});
	}

	static Files files(final AssetManager assets) {
		return standIn(Files.class, new Answer() {
			@Override
			public Object answer(String method, Object[] args) {
				if (method.equals("internal")) return new AndroidFileHandle(assets, (String) args[0]);
				if (method.equals("getFileHandle") && args[1] == Files.FileType.Internal) return new AndroidFileHandle(assets, (String) args[0]);
				return NONE;
			}
		});
	}
}
