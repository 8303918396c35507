// Stand-in for the maker's server utilities library, which no registry serves: only the members
// that this project calls.
package com.dranenex.myqdp.server.utils;

import java.lang.invoke.MethodType;

public final class TypeUtils {

	private TypeUtils() {

	}

	public static boolean isPrimitive(Class<?> clazz) {
		return clazz.isPrimitive();
	}

	/**
	 * The wrapper class for a primitive, else the class itself.
	 */
	public static Class<?> type2Class(Class<?> clazz) {
		return MethodType.methodType(clazz).wrap().returnType();
	}
}
