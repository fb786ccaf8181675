/*
 * Marks a handler method parameter to be filled from the session attribute named by value, or by
 * the parameter's own name when value is empty.
 */
package com.melnedor.web;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Session储存位置
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface SessionScope {
	String value() default "";
}
