/*
 * Factory methods for the CustomException raised while looking up and dispatching services. Each
 * pairs a fixed code string with a message naming the service and, where relevant, the method.
 * Each call returns a new exception for the caller to throw, and ClassUtils uses six of them.
 */
package com.dranenex.reflect.client;

import com.dranenex.myqdp.server.utils.exception.CustomException;

/**
 * 服务调用中的异常
 */
public class ReflectExceptionS {

	/**
	 * The code constants share names with the factory methods. Java keeps fields and methods in
	 * separate namespaces, so each method passes the field of the same name.
	 */
	public static final String RpcClassNoFound = "30026";
	public static final String ServiceNoFound = "30008";
	public static final String ServiceDisable = "30021";
	
	public static final String MethodNoFound = "30010";
	public static final String MethodDisable = "30022";
	public static final String ParamError = "30018";
	public static final String HttpDisable = "30025";
	
	public static final CustomException RpcClassNoFound(String serviceName) {
		return new CustomException(RpcClassNoFound, "【" + serviceName + "】没有加上RPC注解，不是服务类。");
	}
	
	
	public static final CustomException ServiceNoFound(String serviceName) {
		return new CustomException(ServiceNoFound, "服务名【" + serviceName + "】不存在");
	}

	public static final CustomException ServiceDisable(String serviceName) {
		return new CustomException(ServiceDisable, "服务名【" + serviceName + "】被禁用");
	}
	
	public static final CustomException HttpDisable(String serviceName) {
		return new CustomException(HttpDisable, "服务名【" + serviceName + "】不支持HTTP方式调用");
	}

	public static final CustomException MethodNoFound(String serviceName, String methodName) {
		return new CustomException(MethodNoFound, "服务名【" + serviceName + "】的方法名【" + methodName + "】不存在");
	}

	public static final CustomException MethodDisable(String serviceName, String methodName) {
		return new CustomException(MethodDisable, "服务名【" + serviceName + "】的方法名【" + methodName + "】被禁用");
	}

	/**
	 * paramError is appended as given after ">>".
	 */
	public static final CustomException ParamError(String serviceName, String methodName, String paramError) {
		return new CustomException(ParamError,
				"服务名【" + serviceName + "】的方法名【" + methodName + "】参数的类型和参数的值不匹配>>" + paramError);
	}
}
