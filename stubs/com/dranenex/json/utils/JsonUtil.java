// Stand-in for the maker's JSON library, which no registry serves: only the members that this
// project calls. Jackson does the parsing.
package com.dranenex.json.utils;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JsonUtil() {

	}

	public static <T> T jsonString2Object(String json, Class<T> clazz) {
		return read(json, MAPPER.constructType(clazz));
	}

	public static <T> List<T> jsonString2List(String json, Class<T> clazz) {
		return read(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
	}

	/**
	 * A typed array of the element class, such as String[] or int[].
	 */
	public static Object jsonString2Array(String json, Class<?> clazz) {
		return read(json, MAPPER.getTypeFactory().constructArrayType(clazz));
	}

	/**
	 * Reads a JSON object keyed by parameter name and returns its values in paramMap's order, each
	 * converted to its parameter's class with the generic arguments from paramMap1. A missing key
	 * gives null.
	 */
	public static Object[] jsonString2Array(String json, LinkedHashMap<String, Class<?>> paramMap,
			LinkedHashMap<String, Class<?>[]> paramMap1) throws CustomException {
		if (paramMap == null) {
			return new Object[0];
		}
		try {
			JsonNode node = MAPPER.readTree(json);
			Object[] values = new Object[paramMap.size()];
			int i = 0;
			for (Map.Entry<String, Class<?>> entry : paramMap.entrySet()) {
				Class<?>[] generics = paramMap1 == null ? null : paramMap1.get(entry.getKey());
				JavaType type = generics == null ? MAPPER.constructType(entry.getValue())
						: MAPPER.getTypeFactory().constructParametricType(entry.getValue(), generics);
				values[i++] = MAPPER.convertValue(node.get(entry.getKey()), type);
			}
			return values;
		} catch (JsonProcessingException | IllegalArgumentException e) {
			throw new CustomException("", "JSON转换失败：" + e.getMessage());
		}
	}

	private static <T> T read(String json, JavaType type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
