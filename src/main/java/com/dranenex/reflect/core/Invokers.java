package com.dranenex.reflect.core;

import java.lang.reflect.Method;

/**
 * 方法调用器
 */
public final class Invokers {

	private Invokers() {

	}

	/**
	 * 调用一个方法
	 */
	public interface Invoker {

		/**
		 * A wrong argument throws IllegalArgumentException; an exception of the called method
		 * arrives as the cause of an InvocationTargetException.
		 */
		Object invoke(Object target, Object... args) throws Exception;

		Method method();
	}

	public static Invoker newInvoker(final Method method) {
		return new Invoker() {
			@Override
			public Object invoke(Object target, Object... args) throws Exception {
				return method.invoke(target, args);
			}

			@Override
			public Method method() {
				return method;
			}
		};
	}
}
