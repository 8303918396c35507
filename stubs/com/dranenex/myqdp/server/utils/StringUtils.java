// Stand-in for the maker's server utilities library, which no registry serves: only the members
// that this project calls.
package com.dranenex.myqdp.server.utils;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

public final class StringUtils {

	private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	private StringUtils() {

	}

	/**
	 * null or blank
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNull(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNull(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	/**
	 * n random letters and digits, never '='.
	 */
	public static String generatoryId(int n) {
		StringBuilder id = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
		}
		return id.toString();
	}
}
