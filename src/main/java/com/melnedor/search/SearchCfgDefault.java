/*
 * Runtime parameter annotation carrying SearchCfg's four constructor settings: the chain as value,
 * plus fallback operator, delimiter and ignore prefix, with matching defaults.
 */
package com.melnedor.search;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface SearchCfgDefault {

	String value();
	
	Searchable.Operator fallbackOperator() default Searchable.Operator.EQ;
	
	String delimiter() default "_";
	
	String ignorePrefix() default "";
}
