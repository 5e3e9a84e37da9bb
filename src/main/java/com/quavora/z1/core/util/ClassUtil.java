/*
 * Finds classes under com.quavora that can be assigned to a given type, using Spring's classpath
 * scanner. It also calls a no-arg method by name, searching the class hierarchy.
 */
package com.quavora.z1.core.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * 类工具：查找接口的实现类、调用受保护方法
 */
public class ClassUtil {

	/** 项目类的根包 */
	private static final String BASE_PACKAGE = "com.quavora";

	/**
	 * 取项目中实现（继承）指定接口（类）的所有非抽象类
	 */
	@SuppressWarnings("rawtypes")
	public static List<Class> getAllClassByInterface(Class c) {
		return getClassByInterface(c, BASE_PACKAGE);
	}

	/**
	 * 取平台包（com.quavora）下实现指定接口的所有非抽象类
	 */
	@SuppressWarnings("rawtypes")
	public static List<Class> getkdayunClassByInterface(Class c) {
		// Scans the same package as getAllClassByInterface, so both return the same result.
		return getClassByInterface(c, BASE_PACKAGE);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List<Class> getClassByInterface(Class c, String basePackage) {
		// false turns off the default @Component filters, so assignability to c is the only test.
		ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
		provider.addIncludeFilter(new AssignableTypeFilter(c));
		List<Class> ret = new ArrayList<Class>();
		ClassLoader loader = ClassUtils.getDefaultClassLoader();
		// The scanner reports only concrete, independent classes, so abstract classes are not
		// returned.
		for (BeanDefinition bd : provider.findCandidateComponents(basePackage)) {
			try {
				Class cls = ClassUtils.forName(bd.getBeanClassName(), loader);
				// A concrete c matches itself, so it is removed from the result.
				if (!c.equals(cls)) {
					ret.add(cls);
				}
			} catch (ClassNotFoundException | LinkageError e) {
				// 无法加载的类跳过
			}
		}
		return ret;
	}

	/**
	 * 反射调用对象（含父类）中无参的受保护/私有方法
	 */
	public static Object invokeProtectedMethod(Object obj, String methodName) throws Exception {
		// Searching starts at the runtime class, so a method declared in a subclass hides one with
		// the same name higher up.
		Class<?> cls = obj.getClass();
		while (cls != null) {
			try {
				Method method = cls.getDeclaredMethod(methodName);
				method.setAccessible(true);
				return method.invoke(obj);
			} catch (NoSuchMethodException e) {
				cls = cls.getSuperclass();
			}
		}
		// Reached only after Object has been searched. Exceptions thrown by the invoked method are
		// not caught and arrive wrapped in InvocationTargetException.
		throw new NoSuchMethodException(obj.getClass().getName() + "." + methodName + "()");
	}
}
