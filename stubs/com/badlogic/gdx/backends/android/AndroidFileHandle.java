/*
 * Stand-in for libGDX's Android backend (gdx-backend-android): an internal FileHandle that reads the
 * app's assets through the AssetManager.
 */
package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class AndroidFileHandle extends FileHandle {
	private final AssetManager assets;

	AndroidFileHandle(AssetManager assets, String fileName) {
		// The file type is always Internal here, whereas libGDX's AndroidFileHandle takes it as a
		// constructor argument.
		super(fileName.replace('\\', '/'), FileType.Internal);
		this.assets = assets;
	}

	@Override
	public InputStream read() {
		try {
			return assets.open(path());
		} catch (IOException ex) {
			throw new GdxRuntimeException("Error reading file: " + file + " (Internal)", ex);
		}
	}

	@Override
	public FileHandle child(String name) {
		if (path().length() == 0) return new AndroidFileHandle(assets, name);
		return new AndroidFileHandle(assets, new File(file, name).getPath());
	}

	@Override
	public FileHandle sibling(String name) {
		return parent().child(name);
	}

	@Override
	public FileHandle parent() {
		File parent = file.getParentFile();
		return new AndroidFileHandle(assets, parent == null ? "" : parent.getPath());
	}
}
