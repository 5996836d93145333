// Stand-in for xUtils' ViewUtils: injects annotated views (sizes in 768x1280 design pixels) and click handlers.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ImgViewInject;
import com.lidroid.xutils.view.annotation.MarginsInject;
import com.lidroid.xutils.view.annotation.PaddingInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity, null);
	}

	public static void inject(View view) {
		inject(view, null, view);
	}

	public static void inject(Object handler, View root) {
		inject(handler, null, root);
	}

	// Values are set, never added, so injecting twice changes nothing.
	private static void inject(Object handler, Activity activity, View root) {
		// Unlike xUtils' ViewUtils, which only finds views and binds events, this stub also sets
		// images and rescales size, padding and margins from design pixels by screen width over
		// 768: on a 1080-pixel-wide screen the scale is 1.40625, so a design width of 100 becomes
		// 141.
		float scale = (activity != null ? activity : root.getContext()).getResources().getDisplayMetrics().widthPixels / 768f;
		try {
			for (Class<?> c = handler.getClass(); c != Object.class && !c.getName().startsWith("android."); c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					ViewInject vi = f.getAnnotation(ViewInject.class);
					ImgViewInject ii = f.getAnnotation(ImgViewInject.class);
					if (vi == null && ii == null) continue;
					View v = find(activity, root, vi != null ? vi.id() : ii.id());
					if (v == null) continue;
					f.setAccessible(true);
					f.set(handler, v);
					if (ii != null) ((ImageView) v).setImageResource(ii.src());
					PaddingInject pi = f.getAnnotation(PaddingInject.class);
					if (pi != null) v.setPadding(px(pi.left(), v.getPaddingLeft(), scale), px(pi.top(), v.getPaddingTop(), scale),
							px(pi.right(), v.getPaddingRight(), scale), px(pi.bottom(), v.getPaddingBottom(), scale));
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					if (lp == null) continue;
					if (vi != null) {
						lp.width = px(vi.width(), lp.width, scale);
						lp.height = px(vi.height(), lp.height, scale);
					}
					MarginsInject mi = f.getAnnotation(MarginsInject.class);
					if (mi != null && lp instanceof ViewGroup.MarginLayoutParams) {
						ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
						m.setMargins(px(mi.left(), m.leftMargin, scale), px(mi.top(), m.topMargin, scale),
								px(mi.right(), m.rightMargin, scale), px(mi.bottom(), m.bottomMargin, scale));
					}
					v.setLayoutParams(lp);
				}
				for (final Method m : c.getDeclaredMethods()) {
					OnClick oc = m.getAnnotation(OnClick.class);
					OnItemClick oi = m.getAnnotation(OnItemClick.class);
					if (oc == null && oi == null) continue;
					m.setAccessible(true);
					for (int id : oc != null ? oc.value() : oi.value()) {
						View v = find(activity, root, id);
						if (v == null) continue;
						if (oc != null) v.setOnClickListener(x -> call(m, handler, x));
						else ((AdapterView<?>) v).setOnItemClickListener((p, x, pos, rowId) -> call(m, handler, p, x, pos, rowId));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static View find(Activity activity, View root, int id) {
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	// -1/-2 (match/wrap) pass through; Integer.MIN_VALUE means "not given".
	private static int px(int design, int current, float scale) {
		return design == Integer.MIN_VALUE ? current : design < 0 ? design : Math.round(design * scale);
	}

	private static void call(Method m, Object handler, Object... args) {
		try {
			m.invoke(handler, args);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
