// Stand-in for the maker's print library, which no registry serves: only the members that this
// project calls.
package com.dranenex.myqdp.print.utils;

public final class Print {

	private Print() {

	}

	public static void error(String message) {
		System.err.println(message);
	}
}
