/*
 * Builds the callable metadata for one class marked with @RpcClass. The constructor reads the
 * class-level annotation settings, then walks the class's public methods, skipping excluded ones.
 * It groups a MethodMeta for each remaining method under its exposed name, so several overloads or
 * renamed methods can share one entry. For singleton classes it also asks Utils to produce the
 * instance while loading.
 */
package com.dranenex.reflect.meta;

import com.dranenex.myqdp.server.utils.StringUtils;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.reflect.annotation.RpcClass;
import com.dranenex.reflect.annotation.RpcMethod;
import com.dranenex.reflect.enums.RpcClassType;
import com.dranenex.reflect.utils.Utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类元数据
 *
 */
public class ClassMeta {
	
	/**
	 * Transient, so it is left out of any serialized form; only clazzName travels with the object.
	 */
	private transient Class<?> clazz;
	
	private String clazzName;
	
	/** 状态,默认启用 */
	private String status=StatusParam.endable;
	
	/** 是否为http 服务 */
	private final boolean http;
	
	/** key methodName */
	private Map<String, List<MethodMeta>> methodMetaMap=new HashMap<>();
	
	/** 类类型单例或者多例 */
	private final RpcClassType rpcClassType;
	
	/** 全局Bean的名称 */
	private final String springBean;
	
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	String loginPersonName=null;
	private int serviceType = 0;
	private String desc;
	
	/**
	 * Prints only the method map, not the class name or settings.
	 */
	@Override
	public String toString() {
		return methodMetaMap+"";
	}
	
	/**
	 * Method names skipped while scanning, matched by name only, so a business method overloading
	 * one of these names is skipped too.
	 */
	private static List<String> methodNoneList=new ArrayList<>();
	static {
		methodNoneList.add("notify");
		methodNoneList.add("notifyAll");
		methodNoneList.add("wait");
		methodNoneList.add("hashCode");
		methodNoneList.add("equals");
		methodNoneList.add("getClass");
		methodNoneList.add("toString");
	}
	
	public ClassMeta(Class<?> clazz) throws CustomException {
		RpcClass rpcClass = clazz.getAnnotation(RpcClass.class);
		if(rpcClass==null) {
			throw new CustomException("", clazz.getName()+"中不包含@RpcClass注解");
		}
		this.clazz=clazz;
		this.clazzName=clazz.getName();
		Method[] methods = clazz.getMethods();
		
		if (rpcClass != null) {
			// An empty springBean value in the annotation becomes null, so MethodMeta and Utils
			// see either a real bean name or null.
			springBean = StringUtils.isNull(rpcClass.springBean()) ? null : rpcClass.springBean();
			this.desc = rpcClass.desc();
			serviceType = rpcClass.serviceType();
		} else
			springBean = null;
		http=rpcClass.http();
		rpcClassType=rpcClass.type();
		for(Method method:methods) {
			String type = Modifier.toString(method.getModifiers());
			if(type.contains("private")||type.contains("protected")) {
				continue;
			}
			RpcMethod rpcMethod = method.getAnnotation(RpcMethod.class);
			// Only methods whose @RpcMethod sets load to false are dropped; methods with no
			// @RpcMethod are kept.
			if(rpcMethod!=null&&!rpcMethod.load()){
				continue;
			}
			String methodName=method.getName();
			if(methodNoneList.contains(methodName)) {// 非业务方法
				continue;
			}

			boolean loginValidate = true;
			if (rpcMethod != null) {
				// The map key is the annotation value when it is non-empty, otherwise the Java
				// name; e.g. public foo(int) and foo(String) with no values both land in the list
				// under "foo".
				methodName = StringUtils.isNull(rpcMethod.value()) ? method.getName()
						: rpcMethod.value();
				// Methods without @RpcMethod keep loginValidate true.
				loginValidate = rpcMethod.loginValidate();
			}
			method.setAccessible(true);
			List<MethodMeta> methodMetas = methodMetaMap.get(methodName);
			if(methodMetas==null) {
				methodMetas=new ArrayList<>();
				methodMetaMap.put(methodName,methodMetas);
			}
			// Each method inherits the class-level instance type and bean name, so all methods of
			// one class resolve their target the same way.
			MethodMeta methodMeta=new MethodMeta(method,rpcClassType,clazz,springBean,loginValidate);
			if(rpcMethod!=null) {
				methodMeta.setRpcMethodSystemType(rpcMethod.systemType());
				methodMeta.setDesc(rpcMethod.desc());
			}
			methodMetas.add(methodMeta);
		}
		
		// The returned instance is not kept here; MethodMeta.call asks Utils again with the same
		// type, class and bean name on each call.
		if(rpcClassType==RpcClassType.Singleton) {
			Utils.generatorInstance(rpcClassType, clazz, springBean);
		}
	}
	
	public Class<?> getClazz() {
		return clazz;
	}
	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}
	public Map<String, List<MethodMeta>> getMethodMetaMap() {
		return methodMetaMap;
	}
	public boolean isHttp() {
		return http;
	}
	public void setMethodMetaMap(Map<String, List<MethodMeta>> methodMetaMap) {
		this.methodMetaMap = methodMetaMap;
	}
	
	/**
	 * Returns null for a name with no registered methods.
	 */
	public final List<MethodMeta> getMethodMetas(String methodName) {
		return methodMetaMap.get(methodName);
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getClazzName() {
		return clazzName;
	}

	public void setClazzName(String clazzName) {
		this.clazzName = clazzName;
	}

	public RpcClassType getRpcClassType() {
		return rpcClassType;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public String getSpringBean() {
		return this.springBean;
	}
	
	

}
