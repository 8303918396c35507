/*
 * Loads the services from the scan package, then calls the "shop" service four ways: plain values,
 * a JSON object keyed by parameter name, a name-to-value map, and a method id read from the loaded
 * metadata. load must run first, since every call looks up the map it fills.
 */
package com.dranenex.example;

import com.dranenex.reflect.client.ClassUtils;

import java.util.LinkedHashMap;

public class Main {

	public static void main(String[] args) throws Exception {
		// scanPackage comes from dranenex.reflect.properties
		ClassUtils.load();

		// 12 and 3 fill price and count in order, giving 36.
		System.out.println("values: " + ClassUtils.callMethodObjs("shop", "total", false, 12, 3));

		System.out.println("json: " + ClassUtils.callMethodJson("shop", "order",
				"{\"item\":{\"name\":\"茶\",\"count\":2},\"gifts\":[{\"name\":\"杯\",\"count\":1}]}"));

		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("count", 4);
		map.put("price", 5);
		System.out.println("map: " + ClassUtils.callMethodMap("shop", "total", map));

		String methodId = ClassUtils.getClassMetaMap().get("shop").getMethodMetas("total").get(0).getMethodId();
		System.out.println("id: " + ClassUtils.callMethodId("shop", methodId, 7, 6));
	}
}
