package com.dranenex.reflect.meta;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.myqdp.server.utils.properties.PropertiesFile;

import java.util.Map;

/**
 * Reads scanPackage and reflectInstanceGet once, from the dranenex.reflect properties, when the
 * class loads. A failed read exits the JVM, and a missing key yields null.
 */
public class ReflectParam {
	
	private static final String scanPackage;
	private static final String reflectInstanceGet;

	static {
		Map<String, String> map = null;
		try {
			map = PropertiesFile.properties2Map("dranenex.reflect");
		} catch (CustomException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		scanPackage = map.get("scanPackage");
		reflectInstanceGet = map.get("reflectInstanceGet");
	}
	
	public static String getScanPackage() {
		return scanPackage;
	}
	
	public static String getReflectInstanceGet() {
		return reflectInstanceGet;
	}

}
