/*
 * Describes one invocable method and calls it by reflection. The reflective constructor reads
 * parameter names through ASM, applies @RpcParam renames and flags, and fills ordered maps of
 * parameter types, generic arguments and descriptions. It also records the single login-person
 * parameter and the parameters allowed to be null. call gets the target object from Utils and runs
 * it through an Invokers.Invoker, turning any failure into a CustomException. The three-argument
 * constructor sets only the final fields, so subclasses such as MethodValueMeta must copy the rest
 * through setters.
 */
package com.dranenex.reflect.meta;

import com.dranenex.myqdp.server.utils.StringUtils;
import com.dranenex.myqdp.server.utils.TypeUtils;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.reflect.annotation.RpcParam;
import com.dranenex.reflect.core.Invokers;
import com.dranenex.reflect.enums.RpcClassType;
import com.dranenex.reflect.enums.RpcMethodSystemType;
import com.dranenex.reflect.utils.ParameterNameASMUtils;
import com.dranenex.reflect.utils.Utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 方法元数据
 *
 */
public class MethodMeta {

	/**
	 * Derived by Utils from the method's name alone.
	 */
	private String methodId;
	/** 服务状态,默认启用 */
	private String status=StatusParam.endable;
	
	/**
	 * Fully qualified return type name, or null when the method returns void.
	 */
	private transient String returnClazz;
	
	private RpcClassType rpcClassType=RpcClassType.Singleton;
	
	private transient Class<?> clazz;
	
	private String springBean;

	private transient Invokers.Invoker invoker;
	
	private transient LinkedHashMap<String,Class<?>> paramMap;
	
	/**
	 * Holds entries only for parameters with parameterized declared types, mapping each to its raw
	 * type arguments.
	 */
	private transient LinkedHashMap<String,Class<?>[]> paramMap1;
	
	/**
	 * Every named parameter gets an entry, set to "" when no description is given.
	 */
	private transient LinkedHashMap<String,String> paramDescMap;
	
	/**
	 * Size of paramMap, so two parameters renamed to the same name count once, and it is 0 when
	 * ASM yields no names.
	 */
	private final int paramCount;

	private String desc;
	
	/** 可为空的参数列表 */
	private List<String> paramCanNullList;
	
	private RpcMethodSystemType rpcMethodSystemType = RpcMethodSystemType.Normal;
	
	/** 用于传入登录人员的参数名 */
	private final String loginPersonParam;
	
	private final boolean loginValidate;
	
	/**
	 * Returns the raw classes of the type arguments, e.g. Map<String, List<Integer>> gives
	 * [String.class, List.class]; returns null for a non-parameterized type and throws for a
	 * wildcard or type-variable argument such as List<T>.
	 */
	private Class<?>[] getGenericClass(Type parameterType) throws CustomException {
		if (parameterType instanceof ParameterizedType) {
			Type[] genericType = ((ParameterizedType) parameterType).getActualTypeArguments();
			Class[] t = new Class[genericType.length];
			for (int i = 0; i < genericType.length; i++) {
				Type tmp = genericType[i];
				if(tmp instanceof Class) {
					t[i] = (Class) tmp;
				}
				else if(tmp instanceof ParameterizedType) {
					t[i] = (Class) ((ParameterizedType) tmp).getRawType();
				}else {
					throw new CustomException("", "联系平台人员不支持类型："+tmp);
				}
			}
			return t;
		}
		return null;
	}
	
	/**
	 * Standalone entry point that only prints two values to standard error.
	 */
	public static void main(String[] args) throws ClassNotFoundException {
		System.err.println(Class.forName("java.lang.String"));
		System.err.println(MethodMeta.class instanceof Class);
	}

	/**
	 * Sets only the final fields and turns an empty loginPersonParam into null; invoker, clazz and
	 * the maps stay unset until the caller supplies them.
	 */
	public MethodMeta(boolean loginValidate, String loginPersonParam, int paramCount) {
		this.loginPersonParam=StringUtils.isNull(loginPersonParam)?null:loginPersonParam;
		this.loginValidate=loginValidate;
		this.paramCount=paramCount;
	}

	public MethodMeta(Method method,RpcClassType rpcClassType, Class<?> clazz, String springBean,boolean loginValidate) throws CustomException {
		String methodName = method.getName();
		this.methodId = Utils.generatorMethodId(methodName);
		this.invoker = Invokers.newInvoker(method);
		this.rpcClassType=rpcClassType;
		this.clazz=clazz;
		this.springBean=springBean;
		this.returnClazz = "void".equals(method.getReturnType().getName())?null: method.getReturnType().getName();
		this.loginValidate=loginValidate;
		Class[] paramTypes = method.getParameterTypes();
		Type[] genericParamTypes = method.getGenericParameterTypes();
		String loginPersonParam = null;
		// The maps stay null and paramCount ends at 0 when the method has no parameters or ASM
		// returns no names.
		if(paramTypes.length>0) {
			String[] paramNames = ParameterNameASMUtils.getMethodParameterNamesByAsm4(method);
			if(paramNames!=null&&paramNames.length>0) {
				paramMap= new LinkedHashMap<>();
				paramMap1=new LinkedHashMap<>();
				paramDescMap=new LinkedHashMap<>();
				Annotation[][] annotations = method.getParameterAnnotations();
				// Indexes paramTypes, genericParamTypes and annotations by the same i, so the ASM
				// name array must be exactly as long as the parameter list.
				for (int i = 0; i < paramNames.length; i++) {
					String paramName = paramNames[i];
					Class<?> paramType = paramTypes[i];
					Annotation[] ans = annotations[i];
					if(ans!=null&&ans.length>0) {
						for(Annotation tmp:ans) {
							if(tmp instanceof RpcParam) {
								RpcParam rpcParam=(RpcParam) tmp;
								// An empty @RpcParam value keeps the compiled name, and the new
								// name is used for every map below.
								paramName = StringUtils.isNull(rpcParam.value())?paramName:rpcParam.value();
								if(rpcParam.loginPersonParam()) {
									// A second loginPersonParam on the same method stops loading.
									if(loginPersonParam!=null) {
										throw new CustomException("", clazz+"方法"+method.getName()+"中不能出现多个配置loginPersonParam！");
									}
									// Records the name after the rename, so callers must supply
									// the login person under that name.
									loginPersonParam=paramName;
								}
								if(!StringUtils.isNull(rpcParam.desc())) {
									paramDescMap.put(paramName, rpcParam.desc());
								}
								if(rpcParam.canNull()) {
									// Primitives are rejected because a null argument cannot be
									// passed to a primitive parameter.
									if(TypeUtils.isPrimitive(paramTypes[i])) {
										throw new CustomException("", clazz+"中"+methodName+"方法"+paramName+"参数为基本类型"+paramTypes[i]+"不能设置canNull");
									}
									if(paramCanNullList==null)
										paramCanNullList=new ArrayList<>();
									paramCanNullList.add(paramName);
									// Ends the scan of this parameter's annotations once canNull
									// is handled.
									break;
								}
							}
						}
					}
					if(paramDescMap.get(paramName)==null) {
						paramDescMap.put(paramName, "");
					}
					paramMap.put(paramName,TypeUtils.type2Class(paramType));
					Class[] genericClass = getGenericClass(genericParamTypes[i]);
					if (genericClass != null) {
						paramMap1.put(paramName, genericClass);
					}
						
				}
			}
		}
		// Assigned once after the loop because the field is final.
		this.loginPersonParam=loginPersonParam;
		if(paramMap!=null)
			paramCount=paramMap.size();
		else
			paramCount=0;
	}
	
	public int getParamCount() {
		return paramCount;
	}

	/**
	 * Fetches the target instance on every call, then invokes with params in paramMap order. An
	 * IllegalArgumentException is reported with the parameter map. Any other failure is unwrapped
	 * to its deepest cause: a CustomException root, e.g. one wrapped in an
	 * InvocationTargetException, is rethrown unchanged, and any other root is wrapped with its
	 * message.
	 */
	public Object call(Object... params) throws CustomException {
		try {
			Object instance=Utils.generatorInstance(getRpcClassType(), clazz, springBean);
			return invoker.invoke(instance, params);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new CustomException("", getClazz().getName()+"类"+invoker.method().getName()+"方法调用参数异常"+
						paramMap);
		} catch (Throwable e) {
			e.printStackTrace();
			while (e.getCause() != null)
				e = e.getCause();
			if (e instanceof CustomException) {
				throw (CustomException) e;
			}
			e.printStackTrace();
			String msg = e.getMessage();
			throw new CustomException("", getClazz().getName()+"类"+invoker.method().getName()+"方法调用异常"+
				paramMap+"|"+Arrays.asList(params)+"!原始错误："+msg, msg);
		}
	}
	
	/**
	 * Requires the invoker to be set; the three-argument constructor leaves it null.
	 */
	public Method getMethod() {
		return invoker.method();
	}

	public RpcClassType getRpcClassType() {
		return rpcClassType;
	}

	public void setRpcClassType(RpcClassType rpcClassType) {
		this.rpcClassType = rpcClassType;
	}

	public LinkedHashMap<String,Class<?>> getParamMap() {
		return paramMap;
	}

	public void setParamMap(LinkedHashMap<String,Class<?>> paramMap) {
		this.paramMap = paramMap;
	}

	public void setInvoker(Invokers.Invoker invoker) {
		this.invoker = invoker;
	}

	public Invokers.Invoker getInvoker() {
		return invoker;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public List<String> getParamCanNullList() {
		return paramCanNullList;
	}

	public void setParamCanNullList(List<String> paramCanNullList) {
		this.paramCanNullList = paramCanNullList;
	}

	public RpcMethodSystemType getRpcMethodSystemType() {
		return rpcMethodSystemType;
	}

	public void setRpcMethodSystemType(RpcMethodSystemType rpcMethodSystemType) {
		this.rpcMethodSystemType = rpcMethodSystemType;
	}

	public String getMethodId() {
		return methodId;
	}
	public void setMethodId(String methodId) {
		this.methodId = methodId;
	}

	public String getSpringBean() {
		return springBean;
	}

	public void setSpringBean(String springBean) {
		this.springBean = springBean;
	}

	public String getReturnClazz() {
		return returnClazz;
	}

	public void setReturnClazz(String returnClazz) {
		this.returnClazz = returnClazz;
	}
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public LinkedHashMap<String,String> getParamDescMap() {
		return paramDescMap;
	}

	public void setParamDescMap(LinkedHashMap<String,String> paramDescMap) {
		this.paramDescMap = paramDescMap;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	public LinkedHashMap<String,Class<?>[]> getParamMap1() {
		return paramMap1;
	}
	public void setParamMap1(LinkedHashMap<String,Class<?>[]> paramMap1) {
		this.paramMap1 = paramMap1;
	}

	public String getLoginPersonParam() {
		return loginPersonParam;
	}

	public boolean isLoginValidate() {
		return loginValidate;
	}
	
}
