/*
 * Runtime-retained method annotation holding an optional name, a load flag defaulting to true, a
 * system type, a description and a login-validation flag defaulting to true.
 */
package com.dranenex.reflect.annotation;

import com.dranenex.reflect.enums.RpcMethodSystemType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface RpcMethod {

	
	public String value() default "";
	
	public boolean load() default true;
	
	/**
	 * 该方法是否属于系统
	 */
	public RpcMethodSystemType systemType() default RpcMethodSystemType.Normal;
	
	/**
	 * 方法说明
	 */
	public String desc()default "";
	
	/**
	 * 是否登录校验
	 */
	public boolean loginValidate()default true;
}
