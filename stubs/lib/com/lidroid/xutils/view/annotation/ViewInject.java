// Stand-in for xUtils' ViewInject: view id and optional size in 768x1280 design pixels.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	int width() default Integer.MIN_VALUE;

	int height() default Integer.MIN_VALUE;
}
