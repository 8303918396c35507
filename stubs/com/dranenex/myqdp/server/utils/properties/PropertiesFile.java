// Stand-in for the maker's server utilities library, which no registry serves: only the members
// that this project calls.
package com.dranenex.myqdp.server.utils.properties;

import com.dranenex.myqdp.server.utils.exception.CustomException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class PropertiesFile {

	private PropertiesFile() {

	}

	/**
	 * Reads name.properties from the classpath.
	 */
	public static Map<String, String> properties2Map(String name) throws CustomException {
		String file = name + ".properties";
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(file);
		if (is == null) {
			throw new CustomException("", "配置文件【" + file + "】不存在");
		}
		Properties properties = new Properties();
		try (Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException e) {
			throw new CustomException(e);
		}
		Map<String, String> map = new HashMap<>();
		for (String key : properties.stringPropertyNames()) {
			map.put(key, properties.getProperty(key));
		}
		return map;
	}
}
