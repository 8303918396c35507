// Stand-in for the maker's class scanning library, which no registry serves: only the members
// that this project calls. ClassGraph does the scanning.
package com.dranenex.myqdp.classes.utils;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfoList;
import io.github.classgraph.ScanResult;

import java.util.List;

public final class ClassScanUtil {

	private ClassScanUtil() {

	}

	/**
	 * The classes in basePackage and its subpackages that carry all the given annotations.
	 */
	public static List<Class<?>> scan(String basePackage, Class<?>... annotations) {
		try (ScanResult scanResult = new ClassGraph().enableAnnotationInfo().acceptPackages(basePackage).scan()) {
			ClassInfoList classes = scanResult.getAllClasses();
			for (Class<?> annotation : annotations) {
				classes = classes.filter(classInfo -> classInfo.hasAnnotation(annotation.getName()));
			}
			return classes.loadClasses();
		}
	}
}
