// Test support: drops a program singleton that still holds an earlier test's application.
package com.box.llgj.android;

import java.lang.reflect.Field;

public final class Statics {
	public static void clear(Class<?> type, String... fields) throws Exception {
		for (String name : fields) {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
