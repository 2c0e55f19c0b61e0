/*
 * Method-only annotation with an optional free-text comment, empty by default.
 */
package com.welvitix.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface OldOpenGLDeadMethod {
	public String comment() default "";

}
