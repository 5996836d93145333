// Stand-in for xUtils' MarginsInject: margins in 768x1280 design pixels; a side not given is kept.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MarginsInject {
	int left() default Integer.MIN_VALUE;

	int top() default Integer.MIN_VALUE;

	int right() default Integer.MIN_VALUE;

	int bottom() default Integer.MIN_VALUE;
}
