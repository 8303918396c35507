/*
 * Sample service keyed "calc" with serviceType 2, whose methods cover the cases under test:
 * reversed parameter names (order), an array, overloads that runtime types separate (add) or can't
 * (pick), no parameters, generic parameters read from JSON, a static method with a primitive, the
 * instance itself, and a renamed and a hidden method.
 */
package com.dranenex.reflect.services.calc;

import com.dranenex.reflect.annotation.RpcClass;
import com.dranenex.reflect.annotation.RpcMethod;
import com.dranenex.reflect.annotation.RpcParam;
import com.dranenex.reflect.enums.RpcMethodSystemType;

import java.util.List;
import java.util.Map;

@RpcClass(value = "calc", desc = "计算", serviceType = 2)
public class CalcService {

	/** A nested class gives CalcService a NestMembers attribute. */
	public static class Item {

		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Parameters run b then a, so only matching by name gives "x7" for b=x, a=7.
	 */
	public String order(String b, Integer a) {
		return b + a;
	}

	public String join(String[] parts) {
		return String.join("-", parts);
	}

	public String add(Integer a, Integer b) {
		return "整数" + (a + b);
	}

	public String add(String a, String b) {
		return "文本" + a + b;
	}

	public String pick(Object value) {
		return "object";
	}

	public String pick(String value) {
		return "string";
	}

	public String none() {
		return "无参";
	}

	public String json(Item item, List<Item> items, Map<String, List<Integer>> scores) {
		return item.getName() + "|" + items.get(0).getName() + "|" + (scores.get("x").get(1) + 1);
	}

	public static String twice(String text, int times) {
		return String.join("", List.of(text, text)) + times;
	}

	public Object self() {
		return this;
	}

	@RpcMethod(value = "greet", desc = "问候", systemType = RpcMethodSystemType.Cpu, loginValidate = false)
	public String hello(@RpcParam(value = "who", desc = "谁", canNull = true) String name,
			@RpcParam(loginPersonParam = true) String user) {
		return name + user;
	}

	@RpcMethod(load = false)
	public String hidden() {
		return "hidden";
	}
}
