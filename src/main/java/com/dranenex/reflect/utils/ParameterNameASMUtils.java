/*
 * Reads a method's parameter names from the local variable table in its declaring class's
 * bytecode, using ASM. Each entry point loads the class file once per class into a shared cache.
 * It then runs one ClassReader pass in which a ClassVisitor picks the methods whose name and
 * argument types match, and a MethodVisitor maps each local variable's slot to a parameter
 * position through paramIndex. Names stay null wherever the class file carries no local variable
 * entry for a parameter. The two entry points differ in how they locate the class file and in what
 * they return for a method with no parameters.
 */
package com.dranenex.reflect.utils;

import com.dranenex.myqdp.server.utils.exception.CustomException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * 使用字节码技术动态获取方法参数名称
 */
public final class ParameterNameASMUtils {

    /**
     * Keyed by declaring class and shared by both lookups, so a reader loaded by one is reused by
     * the other; entries leave only through clearClassReaderMap.
     */
    private static Map<Class<?>, ClassReader> classReaderMap = new HashMap<>();//防止重复装载字节码

    private ParameterNameASMUtils() {

    }

    /**
     * 清空装载
     */
    public static void clearClassReaderMap() {
        classReaderMap.clear();
    }

    /**
     * 判断asm Type 和 Class 是否同类型
     *
     * @param types 字节码类型
     * @param clazzes Class 类型
     * @return boolean
     */
    static boolean sameType(Type[] types, Class<?>[] clazzes) {
        // A length mismatch rules out an overload before any per-type comparison.
        if (types.length != clazzes.length) {
            return false;
        }

        for (int i = 0; i < types.length; i++) {
            if (!Type.getType(clazzes[i]).equals(types[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a local slot, counted from the first parameter, into a parameter index. long and double
     * take two slots, so foo(long a, int b) has b at slot 2 and index 1. Gives -1 for the receiver;
     * a local declared in the body gives -1 or an index past the parameters.
     */
    static int paramIndex(Type[] types, int slot) {
        int i = 0;
        // Each step consumes one parameter's width. With (long, int), slot 1 becomes -1 after the
        // long, so -1 is returned; slot 3 consumes both and gives 2, past the parameters.
        while (slot > 0 && i < types.length) {
            slot -= types[i++].getSize();
        }
        return slot == 0 ? i : -1;
    }

    /**
     * 获取方法的参数名称
     *
     * @param m 方法
     * @return String[]
     */
    public static String[] getMethodParamNames(final Method m) throws CustomException {
        // Filled as a side effect while accept runs, which is why the array is final and captured
        // by the anonymous visitors.
        final String[] paramNames = new String[m.getParameterTypes().length];
        final Class<?> clazz = m.getDeclaringClass();
        final String n = clazz.getName();
        ClassReader cr = classReaderMap.get(clazz);
        if (cr == null) {
            // Logs to stderr only on a cache miss, that is once per class until the cache is
            // cleared.
            System.err.println(n + "|" + m.getName() + "==字节码装载啦=" + cr);
            // The class file is read through the declaring class's own loader, and closed after.
            try (InputStream is = clazz.getResourceAsStream("/" + n.replace('.', '/') + ".class")) {
                cr = new ClassReader(is);
            } catch (IOException e) {
                e.printStackTrace();
                throw new CustomException("", "装载字节码【" + n + "】失败！");
            }
            // Cached only after a successful read, so a failed load is attempted again on the next
            // call.
            classReaderMap.put(clazz, cr);
        }
        // Flags 0 keep debug information, which includes the local variable table; skipping debug
        // info would leave every name null.
        cr.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature, final String[] exceptions) {
                final Type[] args = Type.getArgumentTypes(desc);

                // 方法名相同并且参数类型相同
                if (!name.equals(m.getName()) || !sameType(args, m.getParameterTypes())) {
                    // With no delegate visitor, super.visitMethod returns null, and ASM then skips
                    // the body of every non-matching method.
                    return super.visitMethod(access, name, desc, signature, exceptions);
                }

                // v is null here as well, but the wrapper returned below still receives this
                // method's events.
                MethodVisitor v = super.visitMethod(access, name, desc, signature, exceptions);

                return new MethodVisitor(Opcodes.ASM9, v) {
                    @Override
                    public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
                        // Parameters follow the receiver in the local slots. For an instance
                        // method foo(String a, int b), a is slot 1 and becomes name 0, and b is
                        // slot 2 and becomes name 1. A static method has no receiver, so a is slot
                        // 0. A long or double parameter takes two slots.
                        int i = index - 1;
                        // 如果是静态方法，第一个参数就是方法参数，非静态方法，第一个参数是this，然后才是方法的参数
                        if (Modifier.isStatic(m.getModifiers())) {
                            i = index;
                        }
                        // Locals declared in the body come back as -1 or past the last parameter,
                        // and the bounds check below drops them.
                        i = paramIndex(args, i);
                        if (i >= 0 && i < paramNames.length) {
                            paramNames[i] = name;
                        }
                        super.visitLocalVariable(name, desc, signature, start, end, index);
                    }
                };
            }
        }, 0);
        return paramNames;
    }

    /**
     * 获取方法的参数名称
     *
     * @param method Method
     * @return String[]
     */
    public static String[] getMethodParameterNamesByAsm4(final Method method) throws CustomException {
        final Class[] parameterTypes = method.getParameterTypes();
        // Unlike getMethodParamNames, which gives an empty array, a method without parameters
        // yields null here.
        if (parameterTypes == null || parameterTypes.length == 0) {
            return null;
        }
        // Converted once up front so each local variable event reuses the same descriptors.
        final Type[] types = new Type[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            types[i] = Type.getType(parameterTypes[i]);
        }
        final String[] parameterNames = new String[parameterTypes.length];

        Class<?> clazz = method.getDeclaringClass();
        ClassReader classReader = classReaderMap.get(clazz);
        if (classReader == null) {
            String className = clazz.getName();
            int lastDotIndex = className.lastIndexOf(".");
            // A name without a leading slash is resolved by Class.getResourceAsStream against the
            // class's own package, so the simple name plus .class is enough.
            className = className.substring(lastDotIndex + 1) + ".class";
            try (InputStream is = clazz.getResourceAsStream(className)) {
                classReader = new ClassReader(is);
            } catch (IOException e) {
                e.printStackTrace();
                throw new CustomException("", "装载字节码【" + className + "】失败！");
            }
            classReaderMap.put(clazz, classReader);
        }

        classReader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(final int access, final String name,
                                             final String desc, final String signature,
                                             final String[] exceptions) {
                final Type[] args = Type.getArgumentTypes(desc);
                // 方法名相同并且参数类型相同
                if (!name.equals(method.getName()) || !ParameterNameASMUtils.sameType(args, parameterTypes)) {
                    return super.visitMethod(access, name, desc, signature, exceptions);
                }
                MethodVisitor v = super.visitMethod(access, name, desc, signature, exceptions);
                return new MethodVisitor(Opcodes.ASM9, v) {
                    @Override
                    public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
                        int i = index - 1;
                        // 如果是静态方法，则第一就是参数
                        // 如果不是静态方法，则第一个是"this"，然后才是方法的参数
                        if (Modifier.isStatic(method.getModifiers())) {
                            i = index;
                        }
                        i = paramIndex(types, i);
                        if (i >= 0 && i < parameterNames.length) {
                            parameterNames[i] = name;
                        }
                        super.visitLocalVariable(name, desc, signature, start, end, index);
                    }

                };
            }
        }, 0);
        return parameterNames;
    }

    /**
     * Times 10000 calls of each entry point on getMethodParamNames itself; both loops hit the same
     * cached reader after the first load, so they mostly measure the visiting pass.
     */
    public static void main(String[] args)
            throws SecurityException, NoSuchMethodException, CustomException {

        int i = 10000;
        String[] s = null;
        long t = System.currentTimeMillis();
        for (int j = 0; j < i; j++) {
            s = getMethodParamNames(ParameterNameASMUtils.class.getMethod("getMethodParamNames", new Class[]{Method.class}));
        }
        System.out.println(Arrays.toString(s));
        System.err.println("耗时1：" + (System.currentTimeMillis() - t));

        long t1 = System.currentTimeMillis();
        for (int j = 0; j < i; j++) {
            s = getMethodParameterNamesByAsm4(ParameterNameASMUtils.class.getMethod("getMethodParamNames", new Class[]{Method.class}));
        }
        System.out.println(Arrays.toString(s));
        System.err.println("耗时2：" + (System.currentTimeMillis() - t1));

    }
}
