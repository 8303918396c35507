/*
 * Creates instances for reflective calls and checks whether supplied arguments fit a method's
 * parameters as described by MethodMeta. generatorInstance either keeps one instance per class for
 * the Singleton type or builds a new one each call; it asks the getter installed by
 * setSpringBeanGet first and falls back to the no-argument constructor. The two isCallMethod
 * checks compare values against the ordered parameter map, one by name and one by position. Method
 * ids join a name, a generated part and the name's absolute hash, and isMethodId checks that hash.
 */
package com.dranenex.reflect.utils;

import com.dranenex.myqdp.print.utils.Print;
import com.dranenex.myqdp.server.utils.StringUtils;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.reflect.client.ReflectInstanceGet;
import com.dranenex.reflect.enums.RpcClassType;
import com.dranenex.reflect.meta.ClassMeta;
import com.dranenex.reflect.meta.MethodMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Utils {

    /**
     * Holds one instance per class for the Singleton type; the first instance created is returned
     * on every later call. It is used only while locked, so two first calls at the same time still
     * make only one.
     */
    private static Map<Class<?>, Object> classInstanceMap = new HashMap<>();//默认实例容器
    /**
     * Installed through setSpringBeanGet and consulted only when a Singleton instance is first
     * built.
     */
    private static ReflectInstanceGet reflectInstance;

    /**
     * @TODO 实例化对象
     * @param classMeta
     * @return
     * @throws CustomException
     */
    public static Object generatorInstance(ClassMeta classMeta) throws CustomException {
        return generatorInstance(classMeta.getRpcClassType(), classMeta.getClazz(), classMeta.getSpringBean());
    }

    /**
     * @TODO 生成一个实例
     * @param rpcClassType
     * @param clazz
     * @param springBean
     * @return
     * @throws CustomException
     */
    public static Object generatorInstance(RpcClassType rpcClassType, Class<?> clazz, String springBean) throws CustomException {
        Object instance = null;
        // Other class types bypass both the cache and the lock and get a fresh instance on each
        // call.
        if (RpcClassType.Singleton == rpcClassType) {//单例
            synchronized (classInstanceMap) {
                instance = classInstanceMap.get(clazz);
                if (instance != null) {
                    return instance;
                }
                if (reflectInstance != null) {//IOC容器
                    // springBean is passed as the bean name; a null answer falls back to the
                    // no-argument constructor.
                    instance = reflectInstance.get(springBean, clazz);
                    if (instance == null) {//统一使用默认方式
                        instance = getInstance(clazz);
                    }
                } else {
                    instance = getInstance(clazz);
                }
                classInstanceMap.put(clazz, instance);
                return instance;
            }
        }
        return getInstance(clazz);
    }

    /**
     * @TODO 实例化 对象
     * @param clazz
     * @return
     * @throws CustomException
     */
    private static Object getInstance(Class<?> clazz) throws CustomException {
        try {
            // Class.newInstance needs an accessible no-argument constructor; its two checked
            // reflection exceptions are logged and wrapped in CustomException.
            return clazz.newInstance();
        } catch (InstantiationException e) {
            Print.error("反射错误1  ：" + clazz.getName());
            throw new CustomException(e);
        } catch (IllegalAccessException e) {
            Print.error("反射错误  2：" + clazz.getName());
            throw new CustomException(e);
        }
    }

    public static void setSpringBeanGet(ReflectInstanceGet reflectInstance) {
        // A null argument is ignored, so once a getter is installed this method cannot remove it.
        if (reflectInstance != null)
            Utils.reflectInstance = reflectInstance;
    }

    /**
     * @TODO 判断方法是否能被调用
     * @param methodMeta
     * @param valueMap
     * @return
     */
    public static boolean isCallMethod_1(MethodMeta methodMeta, LinkedHashMap<String, Object> valueMap) {
        if (methodMeta == null) {
            return false;
        }
        LinkedHashMap<String, Class<?>> paramMap = methodMeta.getParamMap();
        valueMap = valueMap == null ? new LinkedHashMap<String, Object>() : valueMap;
        paramMap = paramMap == null ? new LinkedHashMap<String, Class<?>>() : paramMap;
        // No parameters and no values means the method can be called; exactly one side empty
        // reaches the final false.
        if (valueMap.isEmpty() && paramMap.isEmpty()) {
            return true;
        }
        if (!valueMap.isEmpty() && !paramMap.isEmpty()) {
            List<String> paramCanNullList = methodMeta.getParamCanNullList();
            int paramCanNullSize = paramCanNullList == null ? 0 : paramCanNullList.size();
            int valueSize = valueMap.size();
            // Every parameter must be covered by a value or be nullable. With parameters a, b, c,
            // nullable [c] and values {a}, 3 > 1 + 1 rejects early.
            if (paramMap.size() > valueSize + paramCanNullSize) {
                return false;
            }
            List<String> valueKeyList = new ArrayList<>(valueMap.keySet());
            int valueKeyIndex = 0, paramCanNullIndex = 0;
            LinkedHashMap<String, Object> newValueMap = new LinkedHashMap<>();
            // Walks parameters in declared order; value keys must follow that same order, and a
            // skipped parameter must be the next nullable one. For parameters a, b, c, nullable
            // [b] and values {a, c}, the result is {a, b=null, c}.
            for (String key : paramMap.keySet()) {
                if (valueSize > valueKeyIndex) {
                    String valueKey = valueKeyList.get(valueKeyIndex);
                    if (valueKey.equals(key)) {
                        Object value = valueMap.get(valueKey);
                        if (!validateValueClass(paramMap.get(key), value)) {
                            return false;
                        }
                        valueKeyIndex++;
                        newValueMap.put(key, value);
                        continue;
                    } else {
                        if (paramCanNullIndex < paramCanNullSize && paramCanNullList.get(paramCanNullIndex).equals(key)) {
                            paramCanNullIndex++;
                            newValueMap.put(key, null);
                            continue;
                        }
                    }
                } else if (paramCanNullIndex < paramCanNullSize && paramCanNullList.get(paramCanNullIndex).equals(key)) {
                    paramCanNullIndex++;
                    newValueMap.put(key, null);
                    continue;
                }
                // Reached when a parameter neither matches the next value key nor the next
                // nullable name.
                return false;
            }
            // The caller's map is rewritten in parameter order, with nulls filled in; value
            // entries left after the last parameter are not carried over. A null valueMap was
            // replaced locally, so that caller sees no change.
            valueMap.clear();
            valueMap.putAll(newValueMap);
            return true;
        }
        return false;
    }

    /**
     * 验证值和类型是否匹配
     * @param paramClass
     * @param value
     * @return
     */
    private static boolean validateValueClass(Class<?> paramClass, Object value) {
        // A null value or a parameter with no recorded class is accepted without a type check.
        if (paramClass == null || value == null) {
            return true;
        }
        if (value != null && !paramClass.isAssignableFrom(value.getClass())) {
            Print.error("【反射】 验证类型 " + value + "|" + value.getClass() + "|-----------|" + paramClass + "|" + paramClass.isAssignableFrom(value.getClass()));
            return false;
        }
        return true;
    }

    /**
     * @TODO 判断方法是否能够被调用
     * @param methodMeta
     * @param values
     * @return
     */
    public static boolean isCallMethod(MethodMeta methodMeta, Object... values) {
        if (methodMeta == null) {
            return false;
        }
        LinkedHashMap<String, Class<?>> paramMap = methodMeta.getParamMap();
        // Both sides empty falls through to true, and only one side empty returns false. Matching
        // is positional, and extra values beyond the parameters are not checked, so parameters
        // (String) with values ("x", 5) pass.
        if ((values != null && values.length != 0) || (paramMap != null && !paramMap.isEmpty())) {
            if (values != null && values.length != 0 && paramMap != null && !paramMap.isEmpty()) {
                if (paramMap.size() > values.length) {
                    return false;
                }
                int i = 0;
                for (String key : paramMap.keySet()) {
                    if (!validateValueClass(paramMap.get(key), values[i++])) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public static Class<?> intxx(int x) {
        return null;
    }

    /**
     * Times one billion isPrimitive calls and prints the elapsed milliseconds to stderr.
     */
    public static void main(String[] args) {
        long t = System.currentTimeMillis();
        for (int i = 0; i < 1000000000; i++) {
            int.class.isPrimitive();
        }
        System.err.println("xxxxxxxx=" + (System.currentTimeMillis() - t));
    }

    /**
     * 生成方法唯一的ID
     * @param methodName
     * @return
     */
    public static String generatorMethodId(String methodName) {
        // Math.abs keeps the hash free of a minus sign in the usual case, so isMethodId can
        // compare it as plain digits.
        return methodName + "=" + StringUtils.generatoryId(20) + Math.abs(methodName.hashCode());
    }

    /**
     * 判断methodId是否合法
     * @param methodId
     * @return
     * @throws CustomException
     */
    public static boolean isMethodId(String methodId) throws CustomException {
        if (StringUtils.isNull(methodId)) {
            throw new CustomException("", "方法Id不能为空！");
        }
        // A name that itself contains '=' splits into more than two parts and is rejected.
        String ms[] = methodId.split("=");
        if (ms.length != 2) {
            return false;
        }
        try {
            // Skips the first 20 characters after '=', the generated part, and compares the rest
            // with the hash. For foo the hash is 101574, so the id must end with it; a second part
            // shorter than 20 characters throws and is caught as false.
            if (!(Math.abs(ms[0].hashCode()) + "").equals(ms[1].substring(20, ms[1].length()))) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
