// Stand-in for xUtils' ACache: a file cache under the cache dir, one file per key.
package com.lidroid.xutils.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	/**
	 * Files here are never evicted or expired, unlike ACache, which caps total size and file count
	 * and drops the oldest files.
	 */
	private File file(String key) {
		dir.mkdirs();
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		try {
			Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, JSONObject value) {
		put(key, value.toString());
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString());
	}

	public void put(String key, Serializable value) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
			out.writeObject(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getAsString(String key, String defaultValue) {
		try {
			return new String(Files.readAllBytes(file(key).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return defaultValue;
		}
	}

	public long getAsLong(String key, long defaultValue) {
		Object value = getAsObject(key);
		return value instanceof Long ? (Long) value : defaultValue;
	}

	public JSONObject getAsJSONObject(String key) {
		String json = getAsString(key, null);
		try {
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public JSONArray getAsJSONArray(String key) {
		String json = getAsString(key, null);
		try {
			return json == null ? null : new JSONArray(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public Object getAsObject(String key) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	public void remove(String key) {
		file(key).delete();
	}

	public void clear() {
		File[] files = dir.listFiles();
		if (files != null) for (File f : files) f.delete();
	}
}
