/*
 * Tests ClassUtils end to end on the sample services: loading by package scan or properties, the
 * four call styles (values, JSON, name map, method id), refusals with their exact texts, and how
 * instances are made. Most failures are checked through message, which requires a CustomException
 * and returns its text.
 */
package com.dranenex.reflect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.reflect.annotation.RpcClass;
import com.dranenex.reflect.enums.RpcClassType;
import com.dranenex.reflect.meta.ClassMeta;
import com.dranenex.reflect.meta.StatusParam;
import com.dranenex.reflect.services.TestInstanceGet;
import com.dranenex.reflect.utils.Utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Each test loads what it calls: the loaded map, the ReflectInstanceGet and the Singleton cache
 * are static.
 */
class ClassUtilsTest {

	/**
	 * Scanning this package yields calc, multi, local and NoNameService.
	 */
	private static final String CALC = "com.dranenex.reflect.services.calc";

	@BeforeEach
	void loadCalc() throws CustomException {
		ClassUtils.load(CALC, RpcClass.class);
	}

	/**
	 * Fails the test unless a CustomException is thrown, and returns its message so the exact text
	 * can be compared.
	 */
	private static String message(Executable executable) {
		return assertThrows(CustomException.class, executable).getMessage();
	}

	/**
	 * Arguments alternate key and value, so an odd count throws on keyValues[i + 1]; LinkedHashMap
	 * keeps insertion order, which the name-matching tests vary on purpose.
	 */
	private static LinkedHashMap<String, Object> map(Object... keyValues) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	@Test
	void loadReadsTheProperties() throws CustomException {
		// An RpcClass without a value is keyed by its full class name; load() reads the
		// properties, and load with a ReflectInstanceGet class name yields the same keys.
		Set<String> names = Set.of("calc", "multi", "local", CALC + ".NoNameService");
		assertEquals(names, ClassUtils.load().keySet());
		assertEquals(names, ClassUtils.load(TestInstanceGet.class.getName()).keySet());
	}

	@Test
	void loadKeysByValueOrClassName() throws CustomException {
		// load returns the very map that getClassMetaMap gives afterwards.
		Map<String, ClassMeta> map = ClassUtils.load(new TestInstanceGet(), CALC, RpcClass.class);
		assertSame(map, ClassUtils.getClassMetaMap());
		assertEquals(CALC + ".NoNameService", map.get(CALC + ".NoNameService").getClazzName());
		assertEquals(CALC + ".CalcService", map.get("calc").getClazzName());
	}

	@Test
	void loadRefusesDuplicatesAndWrongInstanceGet() {
		// Two classes both keyed "same" make load fail; a class that is not a ReflectInstanceGet
		// is refused by load(name).
		assertTrue(message(() -> ClassUtils.load("com.dranenex.reflect.services.repeat", RpcClass.class))
				.startsWith("服务装载失败,服务标记【same】出现重复！"));
		assertEquals("【java.lang.StringBuilder】没有实现com.dranenex.reflect.client.ReflectInstanceGet接口！",
				message(() -> ClassUtils.load("java.lang.StringBuilder")));
	}

	@Test
	void callWithValuesChoosesTheOverloadByType() throws CustomException {
		// The runtime types of the values pick the add overload; 1 with "y" fits neither. Both
		// pick overloads accept "x", and the call is refused rather than resolved to the more
		// specific one.
		assertEquals("整数3", ClassUtils.callMethodObjs("calc", "add", false, 1, 2));
		assertEquals("文本xy", ClassUtils.callMethodObjs("calc", "add", false, "x", "y"));
		assertTrue(message(() -> ClassUtils.callMethodObjs("calc", "add", false, 1, "y"))
				.startsWith("服务名【calc】的方法名【add】参数的类型和参数的值不匹配>>"));
		assertEquals("出现多个冲突的方法！", message(() -> ClassUtils.callMethodObjs("calc", "pick", false, "x")));
	}

	@Test
	void callWithJson() throws CustomException {
		// item becomes CalcService.Item, items a List of Item, scores a Map of Integer lists;
		// scores.x[1] is 2, plus 1 gives "a|b|3".
		String json = "{\"item\":{\"name\":\"a\"},\"items\":[{\"name\":\"b\"}],\"scores\":{\"x\":[1,2]}}";
		assertEquals("a|b|3", ClassUtils.callMethodJson("calc", "json", json));
		// A method with no parameters accepts a blank string or "{}".
		assertEquals("无参", ClassUtils.callMethodJson("calc", "none", true, " "));
		assertEquals("无参", ClassUtils.callMethodJson("calc", "none", "{}"));
	}

	@Test
	void callWithJsonThatDoesNotParse() {
		// one overload: the parse error itself; several: none fits
		assertTrue(message(() -> ClassUtils.callMethodJson("calc", "order", "{bad")).startsWith("JSON"));
		assertTrue(message(() -> ClassUtils.callMethodJson("calc", "add", "{bad")).endsWith("1|{bad"));
	}

	@Test
	void callWithMapReadsStringsAsJson() throws CustomException {
		// String values are parsed as JSON into each parameter's type and matched by name, not map
		// order: scores.x[1] is 6, plus 1 gives 7.
		LinkedHashMap<String, Object> values = map("scores", "{\"x\":[5,6]}", "items", "[{\"name\":\"d\"}]",
				"item", "{\"name\":\"c\"}");
		assertEquals("c|d|7", ClassUtils.callMethodMap("calc", "json", false, values));
		// The JSON text becomes the String[] that join needs.
		assertEquals("a-b", ClassUtils.callMethodMap("calc", "join", map("parts", "[\"a\",\"b\"]")));
	}

	@Test
	void callWithMapMatchesValuesByName() throws CustomException {
		// order takes b then a; keys are matched by name in any order, and the string "7" is
		// converted to Integer 7, giving "x7".
		assertEquals("x7", ClassUtils.callMethodMap("calc", "order", map("b", "x", "a", "7")));
		assertEquals("y8", ClassUtils.callMethodMap("calc", "order", map("a", "8", "b", "y")));
		assertEquals("整数3", ClassUtils.callMethodMap("calc", "add", map("b", 2, "a", 1)));
		// Leaving out a, which has no canNull, makes the call fail.
		assertTrue(message(() -> ClassUtils.callMethodMap("calc", "order", map("b", "x"))).endsWith("2|{b=x}"));
	}

	@Test
	void callById() throws CustomException {
		// The id comes from the first order overload's metadata; isMethodId rejects "order=short",
		// and an extra character after '=' makes the id invalid.
		String methodId = ClassUtils.getClassMetaMap().get("calc").getMethodMetas("order").get(0).getMethodId();
		assertTrue(Utils.isMethodId(methodId));
		assertEquals("x7", ClassUtils.callMethodId("calc", methodId, "x", 7));
		assertFalse(Utils.isMethodId("order=short"));
		assertEquals("方法Id不合法！", message(() -> ClassUtils.callMethodId("calc", "order=" + methodId.split("=")[1] + "1")));
		assertEquals("方法Id不能为空！", message(() -> ClassUtils.callMethodId("calc", " ")));
		// Unlike the JSON and map calls, which report an unknown service as a missing method,
		// callMethodId names the missing service.
		assertEquals("服务名【nobody】不存在", message(() -> ClassUtils.callMethodId("nobody", methodId)));
	}

	@Test
	void refusals() throws CustomException {
		// Blank service and method names are refused before any lookup.
		assertEquals("服务名称不能为空！", message(() -> ClassUtils.callMethodObjs("", "none", false)));
		assertEquals("方法名称不能为空！", message(() -> ClassUtils.callMethodObjs("calc", " ", false)));
		assertEquals("服务名【calc】的方法名【nothing】不存在", message(() -> ClassUtils.callMethodObjs("calc", "nothing", false)));
		assertEquals("服务名【nobody】的方法名【none】不存在", message(() -> ClassUtils.callMethodJson("nobody", "none", "{\"a\":1}")));
		assertEquals("服务名【nobody】的方法名【none】不存在", message(() -> ClassUtils.callMethodMap("nobody", "none", map("a", 1))));
		// local has http = false: a call with the flag false works, one with true is refused.
		assertEquals("pong", ClassUtils.callMethodObjs("local", "ping", false));
		assertEquals("服务名【local】不支持HTTP方式调用", message(() -> ClassUtils.callMethodObjs("local", "ping", true)));
		ClassMeta calc = ClassUtils.getClassMetaMap().get("calc");
		// Status changes on the loaded metadata take effect on the next call; a disabled class
		// refuses even its enabled methods.
		calc.getMethodMetas("none").get(0).setStatus(StatusParam.disable);
		assertEquals("服务名【calc】的方法名【none】被禁用", message(() -> ClassUtils.callMethodObjs("calc", "none", true)));
		calc.setStatus(StatusParam.disable);
		assertEquals("服务名【calc】被禁用", message(() -> ClassUtils.callMethodObjs("calc", "order", false, "x", 1)));
	}

	@Test
	void instances() throws Exception {
		// calc is Singleton by default, so self gives the same object twice; multi is Multiton and
		// gives a new one per call.
		assertSame(ClassUtils.callMethodObjs("calc", "self", false), ClassUtils.callMethodObjs("calc", "self", false));
		assertNotSame(ClassUtils.callMethodObjs("multi", "self", false), ClassUtils.callMethodObjs("multi", "self", false));
		// MadeService names springBean "madeBean", and TestInstanceGet builds it with "容器", so
		// from returns that text instead of the no-argument constructor's.
		ClassUtils.load(new TestInstanceGet(), "com.dranenex.reflect.services.provided", RpcClass.class);
		assertEquals("madeBean", ClassUtils.getClassMetaMap().get("made").getSpringBean());
		assertEquals("容器", ClassUtils.callMethodObjs("made", "from", false));
		// Two threads ask for a Singleton Slow at once; the 200 ms constructor makes them overlap,
		// and both must get one instance.
		Callable<Object> first = () -> Utils.generatorInstance(RpcClassType.Singleton, Slow.class, null);
		List<Future<Object>> made = Executors.newFixedThreadPool(2).invokeAll(List.of(first, first));
		assertSame(made.get(0).get(), made.get(1).get());
	}

	/** Slow to make, so that two first calls overlap. */
	public static class Slow {

		public Slow() throws InterruptedException {
			Thread.sleep(200);
		}
	}
}
