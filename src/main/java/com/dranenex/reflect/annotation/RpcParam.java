/*
 * Runtime-retained parameter annotation giving a name, whether null is allowed (false by default),
 * a description and a logged-in-person flag.
 */
package com.dranenex.reflect.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface RpcParam {
	
	public String value() default "";
	
	public boolean canNull ()default false;
	
	/**
	 * 说明属性的作用
	 */
	public String desc()default "";
	
	/**
	 * 是否是登录人员参数
	 */
	public boolean loginPersonParam()default false;
}
