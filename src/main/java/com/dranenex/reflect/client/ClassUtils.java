/*
 * Scans a package for public classes annotated with RpcClass, keeps a ClassMeta for each in a
 * static map keyed by service name, and dispatches calls to their methods by service and method
 * name. A load method must run before any call, since every lookup reads the static classMetaMap,
 * and each load replaces that map. A call passes through findMethodBefore, which checks service
 * and method status and HTTP permission. It then goes through findMethodObjs, findMethodJson or
 * findMethodMap, which match the argument values against each overload, and ends in callMethod,
 * which needs exactly one match. Arguments can arrive as an array, a JSON string or a
 * name-to-value map.
 */
package com.dranenex.reflect.client;

import com.dranenex.json.utils.JsonUtil;
import com.dranenex.myqdp.classes.utils.ClassScanUtil;
import com.dranenex.myqdp.server.utils.StringUtils;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.reflect.annotation.RpcClass;
import com.dranenex.reflect.meta.ClassMeta;
import com.dranenex.reflect.meta.MethodMeta;
import com.dranenex.reflect.meta.MethodValueMeta;
import com.dranenex.reflect.meta.ReflectParam;
import com.dranenex.reflect.meta.StatusParam;
import com.dranenex.reflect.utils.ParameterNameASMUtils;
import com.dranenex.reflect.utils.Utils;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 描述：实现方法的回调
 */
public class ClassUtils {

	/**
	 * Service name to ClassMeta; null until a load method runs, and replaced as a whole by each
	 * load rather than merged.
	 */
	private static Map<String, ClassMeta> classMetaMap;

	/**
	 * Returns the shared map itself, so a caller that changes it changes what every later lookup
	 * sees.
	 */
	public static Map<String, ClassMeta> getClassMetaMap() {
		return classMetaMap;
	}

	/**
	 * An empty factory class name from ReflectParam loads with no instance factory; otherwise
	 * load(String) creates the factory by reflection.
	 */
	public static Map<String, ClassMeta> load() throws CustomException {
		String reflectInstanceGet = ReflectParam.getReflectInstanceGet();
		if (StringUtils.isNull(reflectInstanceGet)) {
			return load_(null);
		}
		return load(reflectInstanceGet);
	}

	/**
	 * 初始化方法
	 * @param springBeanGet 生产对象的类名
	 */
	public static Map<String, ClassMeta> load(String springBeanGet) throws CustomException {
		System.err.println("springBeanGet:" + springBeanGet);
		if (StringUtils.isNull(springBeanGet)) {
			return load_(null);
		}
		ReflectInstanceGet instance = null;
		try {
			// Needs an accessible no-argument constructor. A missing or non-instantiable class is
			// only printed and loading goes on with a null factory, whereas a class that is not a
			// ReflectInstanceGet throws.
			Object newInstance = Class.forName(springBeanGet).newInstance();
			if (!(newInstance instanceof ReflectInstanceGet)) {
				throw new CustomException("",
						"【" + springBeanGet + "】没有实现com.dranenex.reflect.client.ReflectInstanceGet接口！");
			}
			instance = (ReflectInstanceGet) newInstance;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return load_(instance);
	}

	/**
	 * Scans the package named by ReflectParam.getScanPackage, keeping classes that carry RpcClass.
	 */
	private static Map<String, ClassMeta> load_(ReflectInstanceGet springBeanGet) throws CustomException {
		System.err.println(
				Thread.currentThread().getContextClassLoader() + "|" + Thread.currentThread().getContextClassLoader().getParent() + "===累加器：===" + RpcClass.class.getClassLoader());
		
		
		String scanPackage = ReflectParam.getScanPackage();
		System.err.println("。。。。。。服务扫描包位置123：" + scanPackage);
		return load(springBeanGet, scanPackage, RpcClass.class);
	}

	/**
	 * 初始化方法
	 * @param basePackage 包下存在的类
	 * @param clazzs 包下的类要包含的注解
	 * @throws CustomException
	 */
	public static Map<String, ClassMeta> load(String basePackage, Class<?>... clazzs) throws CustomException {
		// Loads with no instance factory.
		return load(null, basePackage, clazzs);
	}

	/**
	 * 初始化方法
	 * @param springBeanGet 生产对象的类
	 * @param basePackage 包下存在的类
	 * @param clazzs 包下的类要包含的注解
	 * @throws CustomException 
	 */
	public static Map<String, ClassMeta> load(ReflectInstanceGet springBeanGet, String basePackage, Class<?>... clazzs)
			throws CustomException {
		
		// Set first so the factory, even a null one, is in place before any ClassMeta below is
		// constructed.
		Utils.setSpringBeanGet(springBeanGet);
		System.err.println("3" + "初始化装载RPC服务类！");
		// A fresh map drops every service from an earlier load; it is then filled in place by the
		// loop below.
		classMetaMap = new HashMap<>();
		// 清除扫描方法参数名的缓存
		ParameterNameASMUtils.clearClassReaderMap();
		System.err.println("----Thread.currentThread().getContextClassLoader()------"+Thread.currentThread().getContextClassLoader());
		List<Class<?>> clazzList = ClassScanUtil.scan(basePackage, clazzs);
		// A null or empty scan result returns the new empty map.
		if (StringUtils.isNull(clazzList)) {
			return classMetaMap;
		}

		for (Class<?> clazz : clazzList) {
			// 判断这个类是否是public的
			String type = Modifier.toString(clazz.getModifiers());
			// Package-private, protected and private classes are skipped by looking for "public"
			// in the modifier text.
			if (!type.contains("public")) {
				continue;
			}
			// load(String, Class...) can scan by other annotations, so classes without RpcClass
			// are filtered out here.
			RpcClass rpcClass = clazz.getAnnotation(RpcClass.class);
			if (rpcClass == null) {
				continue;
			}
			String rpcClassValue = rpcClass.value();
			// Example: a class com.x.A with an empty RpcClass value is registered under "com.x.A".
			if (StringUtils.isNull(rpcClassValue)) {
				rpcClassValue = clazz.getName();
			}
			// A repeated key aborts the whole load with both class names in the message; entries
			// added before it stay in the map.
			if (classMetaMap.containsKey(rpcClassValue)) {
				throw new CustomException("service repeat", "服务装载失败,服务标记【" + rpcClassValue + "】出现重复！"
						+ classMetaMap.get(rpcClassValue).getClazzName() + "|" + clazz.getName());
			}
			classMetaMap.put(rpcClassValue, new ClassMeta(clazz));
		}
		return classMetaMap;
	}

	/**
	 * A null map falls back to the shared classMetaMap; an unknown name gives null.
	 */
	private static ClassMeta get(Map<String, ClassMeta> map, String rpcName) {
		if (map == null) {
			map = classMetaMap;
		}
		return map.get(rpcName);
	}

	/**
	 * 通过唯一服务比对服务名称，方法名称，参数值对服务端方法进行调用
	 * @param rpcName 服务名称
	 * @param methodName 方法名称
	 * @param isHttpCall 是否是HTTP访问
	 * @param values 参数值的集合<br/>
	 */
	public static Object callMethodObjs(String rpcName, String methodName, boolean isHttpCall, Object... values)
			throws CustomException {
		// Stage 1 checks status and HTTP permission, stage 2 matches the values by position, and
		// callMethod needs exactly one match. A null list from stage 1 becomes a MethodNoFound
		// error in findMethodObjs.
		List<MethodMeta> methods = findMethodBefore(classMetaMap, rpcName, methodName, isHttpCall);
		return callMethod(findMethodObjs(rpcName, methodName, methods, values));
	}
	
	/**
	 * 通过唯一服务比对服务名称，方法名称，参数值对服务端方法进行调用
	 * <br/>isHttpCall = false
	 * @param rpcName 服务名称
	 * @param methodName 方法名称
	 * @param jsonValue 参数值的json集合<br/>
	 */
	public static Object callMethodJson(String rpcName, String methodName, String jsonValue) throws CustomException {
		// Delegates as a non-HTTP call, so the service's HTTP flag is not checked.
		return callMethodJson(rpcName, methodName, false, jsonValue);
	}

	/**
	 * 通过唯一服务比对服务名称，方法名称，参数值对服务端方法进行调用
	 * @param rpcName 服务名称
	 * @param methodName 方法名称
	 * @param isHttpCall 是否是HTTP访问
	 * @param jsonValue 参数值的json集合<br/>
	 */
	public static Object callMethodJson(String rpcName, String methodName, boolean isHttpCall, String jsonValue)
			throws CustomException {
		// Same pipeline as callMethodObjs, but each overload parses the JSON with its own
		// parameter types before matching.
		List<MethodMeta> methods = findMethodBefore(classMetaMap, rpcName, methodName, isHttpCall);
		return callMethod(findMethodJson(rpcName, methodName, methods, jsonValue));
	}
	
	public static Object callMethodMap(String rpcName, String methodName, LinkedHashMap<String, Object> valueMap)throws CustomException{
		// Delegates as a non-HTTP call.
		return callMethodMap(rpcName, methodName, false, valueMap);
	}
	
	public static Object callMethodMap(String rpcName, String methodName, boolean isHttpCall, Map<String, Object> valueMap)throws CustomException{
		// Values are bound by parameter name, and each overload converts its own copy of the map.
		List<MethodMeta> methods = findMethodBefore(classMetaMap, rpcName, methodName, isHttpCall);
		return callMethod(findMethodMap(rpcName, methodName, methods, valueMap));
	}

	/**
	 * 通过方法的唯一ID找到方法进行调用
	 * @param rpcName 服务名
	 * @param methodId 方法ID
	 * @param values 参数值的集合<br/>
	 */
	public static Object callMethodId(String rpcName, String methodId, Object... values) throws CustomException {
		// The ID format is checked before any lookup. This path looks only at IDs: the first
		// method whose ID equals the trimmed ID is called with the values as given.
		if (!Utils.isMethodId(methodId)) {
			throw new CustomException("", "方法Id不合法！");
		}
		ClassMeta classMeta = get(classMetaMap, rpcName);
		if (classMeta == null) {
			throw ReflectExceptionS.ServiceNoFound(rpcName);
		}
		Map<String, List<MethodMeta>> methodMetaMap = classMeta.getMethodMetaMap();
		// Trimmed so that whitespace around the ID in a request still matches.
		methodId = methodId.trim();
		for (String method : methodMetaMap.keySet()) {
			List<MethodMeta> methodMetaList = methodMetaMap.get(method);
			if (methodMetaList == null || methodMetaList.isEmpty()) {
				continue;
			}
			for (MethodMeta methodMeta : methodMetaList) {
				if (methodMeta.getMethodId().equals(methodId)) {
					return methodMeta.call(values);
				}
			}
		}
		throw new CustomException("", "x没有找到要合适的调用的方法！");
	}

	/**
	 * Zero matches and two or more both fail. Because the finders stop at the second match while
	 * twoMethodFindReturn is true, a size of two is enough to report a conflict.
	 */
	public static Object callMethod(List<MethodValueMeta> methodMetaList) throws CustomException {
		if (methodMetaList.isEmpty()) {
			throw new CustomException("", "没有找到要合适的调用的方法！");
		}
		if (methodMetaList.size() > 1) {
			throw new CustomException("", "出现多个冲突的方法！");
		}
		return methodMetaList.get(0).call();
	}

	/**
	 * Checks run in this order: an empty name throws, an unknown service returns null, a disabled
	 * service throws, and the HTTP flag is tested only when isHttpCall is true.
	 */
	private static ClassMeta findClassBefore(Map<String, ClassMeta> classMetaMap, String rpcName, boolean isHttpCall)
			throws CustomException {
		if (StringUtils.isNull(rpcName)) {
			throw new CustomException("", "服务名称不能为空！");
		}
		ClassMeta classMeta = get(classMetaMap, rpcName);
		if (classMeta == null) {
			return null;
		}
		if (StatusParam.disable.equals(classMeta.getStatus())) {
			throw ReflectExceptionS.ServiceDisable(rpcName);
		}
		if (!isHttpCall) {
			return classMeta;
		}
		if (!classMeta.isHttp()) {
			throw ReflectExceptionS.HttpDisable(rpcName);
		}
		return classMeta;
	}

	/**
	 * Treats the lookup as a non-HTTP call.
	 */
	public static List<MethodMeta> findMethodBefore(Map<String, ClassMeta> classMetaMap, String rpcName,
			String methodName) throws CustomException {
		return findMethodBefore(classMetaMap, rpcName, methodName, false);
	}

	/**
	 * Uses the shared classMetaMap.
	 */
	public static List<MethodMeta> findMethodBefore(String rpcName, String methodName, boolean isHttpCall)
			throws CustomException {
		return findMethodBefore(classMetaMap, rpcName, methodName, isHttpCall);
	}
	/**
	 * 1.通过服务名称和方法名称找到 MethodMeta对象
	 * @param classMap
	 * @param rpcName
	 * @param methodName
	 * @param isHttpCall
	 * @return
	 * @throws CustomException
	 */
	public static List<MethodMeta> findMethodBefore(Map<String, ClassMeta> classMap, String rpcName, String methodName,
			boolean isHttpCall) throws CustomException {
		if (StringUtils.isNull(methodName)) {
			throw new CustomException("", "方法名称不能为空！");
		}
		if (classMap == null) {
			classMap = classMetaMap;
		}
		ClassMeta classMeta = ClassUtils.findClassBefore(classMap, rpcName, isHttpCall);
		// An unknown service or method name returns null rather than throwing; the stage-2 finders
		// turn that null into MethodNoFound.
		if (classMeta == null) {
			return null;
		}
		List<MethodMeta> methodMetas = classMeta.getMethodMetas(methodName);
		if (methodMetas == null || methodMetas.isEmpty()) {
			return null;
		}
		ArrayList<MethodMeta> returnMethod = new ArrayList<>(1);
		for (MethodMeta methodMeta : methodMetas) {
			// One disabled overload fails the whole call, even when another overload with this
			// name would have matched the values.
			if (StatusParam.disable.equals(methodMeta.getStatus())) {
				throw ReflectExceptionS.MethodDisable(rpcName, methodName);
			}
			returnMethod.add(methodMeta);
		}
		if (returnMethod == null || returnMethod.isEmpty()) {
			return null;
		}
		return returnMethod;
	}

	/**
	 * While true, every finder stops at the second match, which is all callMethod needs to report
	 * a conflict, so the remaining overloads are not tested. Nothing in this class assigns it.
	 */
	private static boolean twoMethodFindReturn = true;

	/**
	 * 2.甄别类型和参数值能否和方法配对
	 * @param rpcName
	 * @param methodName
	 * @param methodMetas
	 * @param values
	 * @return
	 * @throws CustomException
	 */
	public static List<MethodValueMeta> findMethodObjs(String rpcName, String methodName, List<MethodMeta> methodMetas,
			Object... values) throws CustomException {
		// A null or empty candidate list, as findMethodBefore gives for an unknown service or
		// method, is reported as an unknown method.
		if (methodMetas == null || methodMetas.isEmpty()) {
			throw ReflectExceptionS.MethodNoFound(rpcName, methodName);
		}
		List<MethodValueMeta> methodValueMetaList = new ArrayList<>(methodMetas.size());
		for (MethodMeta methodMeta : methodMetas) {
			// Each overload that Utils.isCallMethod accepts is paired with the same values array.
			if (Utils.isCallMethod(methodMeta, values)) {
				methodValueMetaList.add(new MethodValueMeta(methodMeta, values));
				if (twoMethodFindReturn && methodValueMetaList.size() >= 2) {
					return methodValueMetaList;
				}
			}
		}
		if (methodValueMetaList.isEmpty()) {
			// The error lists every overload's parameter map followed by the values. "3|" marks
			// this positional path, and the map and JSON paths use "2|" and "1|".
			String params="";
			for(MethodMeta methodMeta:methodMetas) {
				params+=methodMeta.getParamMap();
			}
			throw ReflectExceptionS.ParamError(rpcName, methodName, params+"3|" + Arrays.toString(values));
		}
		return methodValueMetaList;
	}
	/**
	 * 2.甄别类型和参数值能否和方法配对
	 * @param rpcName
	 * @param methodName
	 * @param methodMetas
	 * @param valueMap
	 * @return
	 * @throws CustomException
	 */
	public static List<MethodValueMeta> findMethodMap(String rpcName, String methodName, List<MethodMeta> methodMetas,
			Map<String, Object> valueMap) throws CustomException {
		// A null or empty map is matched as a call with no arguments, and no candidates as an
		// unknown method.
		if (methodMetas == null || StringUtils.isNull(valueMap)) {
			// With no values, findMethodObjs matches the overloads against an empty argument
			// array.
			return findMethodObjs(rpcName, methodName, methodMetas);
		}
		List<MethodValueMeta> methodValueMetaList = new ArrayList<>(methodMetas.size());
		for (MethodMeta methodMeta : methodMetas) {
			// Each overload converts its own copy because JSON strings become that overload's
			// parameter types, and another overload may declare different ones.
			Map<String, Object> tempValueMap = new HashMap<>(valueMap);
			jsonString2Object(tempValueMap, methodMeta.getParamMap(),methodMeta.getParamMap1());
			// An overload with no parameters takes no values, and one with more parameters than
			// values is left out. The values are checked by parameter name, in the order of the call.
			if (methodMeta.getParamMap() == null || methodMeta.getParamCount() > tempValueMap.size()) {
				continue;
			}
			MethodValueMeta methodValueMeta = new MethodValueMeta(methodMeta, tempValueMap);
			// The check runs on the values array the MethodValueMeta holds for this map, not on
			// the map itself.
			if (Utils.isCallMethod(methodMeta, methodValueMeta.getValues())) {
				methodValueMetaList.add(methodValueMeta);
				if (twoMethodFindReturn && methodValueMetaList.size() >= 2) {
					return methodValueMetaList;
				}
			}
		}
		if (methodValueMetaList.isEmpty()) {
			String params="";
			for(MethodMeta methodMeta:methodMetas) {
				params+=methodMeta.getParamMap();
			}
			// The message shows the caller's original map, not the converted copies.
			throw ReflectExceptionS.ParamError(rpcName, methodName, params+"2|" + valueMap);
		}
		return methodValueMetaList;
	}

	/**
	 * Converts, in place, each String value whose key names a parameter into that parameter's
	 * type. Non-string values, unknown keys and String parameters stay as given. Example: key
	 * "ids" holding "[1,2]" for a List parameter whose paramMap1 entry starts with Long.class
	 * becomes a list parsed with Long elements. Only values of existing keys are replaced, so
	 * writing while iterating keySet does not change the map's structure.
	 */
	private static void jsonString2Object(Map<String, Object> valueMap, Map<String, Class<?>> paramMap,
			Map<String, Class<?>[]> paramMap1) {
		if (valueMap == null || valueMap.isEmpty() || paramMap == null || paramMap.isEmpty()) {
			return;
		}
		Object value;
		Class<?> clazz=null;
		for (String key : valueMap.keySet()) {
			value = valueMap.get(key);
			if (value == null || !(value instanceof String)) {
				continue;
			}
			clazz = paramMap.get(key);
			if (clazz == null) {
				continue;
			}
			// List is compared by identity, so a parameter declared as ArrayList goes through
			// jsonString2Object. Lists take their element type from the first entry in paramMap1,
			// arrays from their component type.
			if (clazz ==List.class) {
				valueMap.put(key, JsonUtil.jsonString2List((String) value,paramMap1.get(key)[0]));
			} else if (clazz.isArray()) {
				valueMap.put(key, JsonUtil.jsonString2Array((String) value,clazz.getComponentType()));
			} else if (clazz==String.class) {
				continue;
			} else {
				// Any other declared type is parsed from the string into that class by JsonUtil.
				valueMap.put(key, JsonUtil.jsonString2Object((String) value, clazz));
			}
		}
	}
	/**
	 * 3.把Json转化为Object的类型
	 * @param rpcName
	 * @param methodName
	 * @param methodMetas
	 * @param jsonValue
	 * @return
	 * @throws CustomException
	 */
	public static List<MethodValueMeta> findMethodJson(String rpcName, String methodName, List<MethodMeta> methodMetas,
			String jsonValue) throws CustomException {
		// Blank JSON or "{}" is treated as a call with no arguments, and no candidates as an
		// unknown method.
		if (methodMetas == null || StringUtils.isNull(jsonValue) || "{}".equals(jsonValue.trim())) {
			return findMethodObjs(rpcName, methodName, methodMetas);
		}
		List<MethodValueMeta> methodValueMetaList = new ArrayList<>(methodMetas.size());
		for (MethodMeta methodMeta : methodMetas) {
			Object[] values = null;
			try {
				// The JSON is parsed separately for each overload using its parameter types. A
				// parse error is rethrown only when there is a single overload; with several, the
				// failing overload is skipped so another may match.
				values = JsonUtil.jsonString2Array(jsonValue, methodMeta.getParamMap(),methodMeta.getParamMap1());
			} catch (CustomException e) {
				if (methodMetas.size() == 1) {
					throw e;
				}
			}
			if (values == null || !Utils.isCallMethod(methodMeta, values)) {
				continue;
			}
			methodValueMetaList.add(new MethodValueMeta(methodMeta, values));
			if (twoMethodFindReturn && methodValueMetaList.size() >= 2) {
				return methodValueMetaList;
			}
		}
		// The message lists every overload's parameter map and the raw JSON.
		if (methodValueMetaList.isEmpty()) {
			String params="";
			for(MethodMeta methodMeta:methodMetas) {
				params+=methodMeta.getParamMap();
			}
			throw ReflectExceptionS.ParamError(rpcName, methodName, params+"1|" + jsonValue);
		}
		return methodValueMetaList;
	}
}
