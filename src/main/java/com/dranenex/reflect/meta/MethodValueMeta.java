/*
 * Binds argument values to an existing MethodMeta so that calling it with no arguments reuses
 * them. The map constructor orders named values by the source method's parameter map and then
 * delegates to the array constructor, which copies the source's invocation settings.
 */
package com.dranenex.reflect.meta;

import com.dranenex.myqdp.server.utils.exception.CustomException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 带参数值的方法元数据
 *
 */
public class MethodValueMeta extends MethodMeta {
	
	private Object[] values;
	
	/**
	 * Builds one slot per paramMap key, with absent names giving null, e.g. keys {id, name} with
	 * {name:"a"} give [null, "a"]; the source must have a non-null paramMap.
	 */
	private static Object[] values(MethodMeta methodMeta,Map<String,Object> valueMap) {
		LinkedHashMap<String, Class<?>> paramMap = methodMeta.getParamMap();
		Set<String> keySet = paramMap.keySet();
		Object[] temp = new Object[keySet.size()];
		int i=0;
		for(String key:keySet) {
			temp[i++]=valueMap.get(key);
		}
		return temp;
	}

	public MethodValueMeta(MethodMeta methodMeta,Map<String,Object> valueMap) {
		this(methodMeta, values(methodMeta,valueMap));
	}
	
	/**
	 * Status, description, return type, description map and generic map are not copied, so they
	 * keep the defaults of the base constructor.
	 */
	public MethodValueMeta(MethodMeta methodMeta,Object[] values) {
		super(methodMeta.isLoginValidate(),methodMeta.getLoginPersonParam(),methodMeta.getParamCount());
		this.values=values;
		setClazz(methodMeta.getClazz());
		setSpringBean(methodMeta.getSpringBean());
		setRpcClassType(methodMeta.getRpcClassType());
		setMethodId(methodMeta.getMethodId());
		setInvoker(methodMeta.getInvoker());
		setParamMap(methodMeta.getParamMap());
		setParamCanNullList(methodMeta.getParamCanNullList());
		setRpcMethodSystemType(methodMeta.getRpcMethodSystemType());
	}
	
	@Override
	public Object call(Object... values) throws CustomException {
		// Non-empty arguments passed here override the stored values for this call only.
		if(values==null||values.length<=0) {
			values=this.values;
		}
		return super.call(values);
	}

	public Object[] getValues() {
		return values;
	}

	public void setValues(Object[] values) {
		this.values = values;
	}

	
}
