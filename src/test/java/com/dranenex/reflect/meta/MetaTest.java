/*
 * Builds ClassMeta straight from the sample services, without load, and checks what it reads from
 * annotations and signatures, the nullable-parameter handling of Utils.isCallMethod_1, refusal of
 * canNull on a primitive, and ParameterNameASMUtils reading parameter names from class files,
 * including a class compiled during the test.
 */
package com.dranenex.reflect.meta;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.reflect.enums.RpcClassType;
import com.dranenex.reflect.enums.RpcMethodSystemType;
import com.dranenex.reflect.services.calc.CalcService;
import com.dranenex.reflect.services.primitive.PrimitiveService;
import com.dranenex.reflect.utils.ParameterNameASMUtils;
import com.dranenex.reflect.utils.Utils;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

class MetaTest {

	@Test
	void metadataFromTheAnnotations() throws CustomException {
		// serviceType 2 comes from the annotation; with no type given, the class is Singleton.
		ClassMeta calc = new ClassMeta(CalcService.class);
		assertEquals("计算", calc.getDesc());
		assertEquals(2, calc.getServiceType());
		assertEquals(RpcClassType.Singleton, calc.getRpcClassType());
		// hello is listed only under its RpcMethod value "greet"; load = false leaves hidden out,
		// and Object's methods such as toString are not listed.
		assertNull(calc.getMethodMetas("hello"));
		assertNull(calc.getMethodMetas("hidden"));
		assertNull(calc.getMethodMetas("toString"));

		// The parameter key "who" comes from RpcParam's value, not the Java name; user, with no
		// desc, maps to an empty string.
		MethodMeta greet = calc.getMethodMetas("greet").get(0);
		assertEquals("问候", greet.getDesc());
		assertEquals(RpcMethodSystemType.Cpu, greet.getRpcMethodSystemType());
		assertFalse(greet.isLoginValidate());
		assertEquals("user", greet.getLoginPersonParam());
		assertEquals(List.of("who"), greet.getParamCanNullList());
		assertEquals(Map.of("who", "谁", "user", ""), greet.getParamDescMap());
		assertEquals("java.lang.String", greet.getReturnClazz());

		// paramMap keeps declaration order; paramMap1 holds the generic arguments, so scores gets
		// String and the raw List.
		MethodMeta json = calc.getMethodMetas("json").get(0);
		assertEquals(List.of("item", "items", "scores"), List.copyOf(json.getParamMap().keySet()));
		assertArrayEquals(new Class<?>[] { String.class, List.class }, json.getParamMap1().get("scores"));
		// The primitive int of static twice is recorded as Integer.
		assertEquals(Integer.class, calc.getMethodMetas("twice").get(0).getParamMap().get("times"));
	}

	@Test
	void isCallMethod_1SkipsNullableParameters() throws CustomException {
		// With only user given, the nullable who is inserted as null ahead of user, so the map
		// follows parameter order; 5 for the String user gives false.
		MethodMeta greet = new ClassMeta(CalcService.class).getMethodMetas("greet").get(0);
		LinkedHashMap<String, Object> values = new LinkedHashMap<>(Map.of("user", "u"));
		assertTrue(Utils.isCallMethod_1(greet, values));
		assertEquals(List.of("who", "user"), List.copyOf(values.keySet()));
		assertNull(values.get("who"));
		assertFalse(Utils.isCallMethod_1(greet, new LinkedHashMap<>(Map.of("user", 5))));
	}

	@Test
	void canNullOnAPrimitiveIsRefused() {
		// The refusal comes while building the ClassMeta, before any call.
		CustomException e = assertThrows(CustomException.class, () -> new ClassMeta(PrimitiveService.class));
		assertTrue(e.getMessage().endsWith("参数为基本类型int不能设置canNull"));
	}

	@Test
	void parameterNamesFromTheClassFile() throws Exception {
		// Both readers must give the source names, and the Asm4 one must still do so after
		// clearClassReaderMap.
		Method order = CalcService.class.getMethod("order", String.class, Integer.class);
		Method twice = CalcService.class.getMethod("twice", String.class, int.class);
		assertArrayEquals(new String[] { "b", "a" }, ParameterNameASMUtils.getMethodParamNames(order));
		assertArrayEquals(new String[] { "text", "times" }, ParameterNameASMUtils.getMethodParamNames(twice));
		ParameterNameASMUtils.clearClassReaderMap();
		assertArrayEquals(new String[] { "text", "times" }, ParameterNameASMUtils.getMethodParameterNamesByAsm4(twice));
		assertArrayEquals(new String[] { "b", "a" }, ParameterNameASMUtils.getMethodParameterNamesByAsm4(order));

		// a class that only its own loader sees, with a two-slot long parameter
		Path dir = Files.createTempDirectory("outside");
		// -g keeps the local variable table; in the instance method put, this is slot 0 and long
		// at fills slots 1 and 2, so size sits in slot 3.
		Path source = Files.writeString(dir.resolve("Outside.java"), "public class Outside { public void put(long at, int size) {} }");
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", "-d", dir.toString(), source.toString());
		Method put = new URLClassLoader(new URL[] { dir.toUri().toURL() }).loadClass("Outside").getMethod("put", long.class, int.class);
		assertArrayEquals(new String[] { "at", "size" }, ParameterNameASMUtils.getMethodParamNames(put));
		assertArrayEquals(new String[] { "at", "size" }, ParameterNameASMUtils.getMethodParameterNamesByAsm4(put));
	}
}
