/*
 * Runtime-retained type annotation that marks a class as a service. ClassUtils.load registers each
 * public class carrying it under value(), or under the fully qualified class name when value() is
 * empty, and rejects two classes that end up with the same name.
 */
package com.dranenex.reflect.annotation;

import com.dranenex.reflect.enums.RpcClassType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention is required because ClassUtils reads this through clazz.getAnnotation during
 * the scan, which would find nothing otherwise.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface RpcClass {

	/**
	 * 服务名称
	 */
	public String value() default "";

	/**
	 * 获取实例的方式
	 */
	public RpcClassType type() default RpcClassType.Singleton;

	/**
	 * 实例获取的spring beanName
	 */
	public String springBean() default "";

	public String desc() default "";

	/**
	 * 服务类型
	 */
	public int serviceType() default 0;

	/**
	 * 是否可用HTTP请求调用
	 */
	public boolean http() default true;

	/**
	 * servletInit-paramName
	 */
	public String[] paramNames() default {};

	/**
	 * servletInit-paramValue
	 */
	public String[] paramValues() default {};

	/**
	 * servletInit-index
	 */
	public int servletInit() default -1;

	/**
	 * filter-mapping-url-pattern
	 */
	public String filterMapping() default "";
}
