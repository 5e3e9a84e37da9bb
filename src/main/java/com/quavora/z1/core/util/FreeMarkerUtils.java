/*
 * Wraps a class's static fields and methods as a FreeMarker hash model that templates can read.
 * Each call builds a fresh BeansWrapper with 2.3.32 behaviour. If the lookup throws
 * TemplateModelException, the exception is printed and the method returns null.
 */
package com.quavora.z1.core.util;

import freemarker.ext.beans.BeansWrapper;
import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.Configuration;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModelException;

/**
 * FreeMarker 工具：把类的静态成员包装为模板可用的对象
 */
public class FreeMarkerUtils {

	/**
	 * 取类的静态成员包装（模板中 ${Global.XXX} 访问），类不存在时返回 null
	 * @param className 类全名
	 */
	public static TemplateHashModel useStaticPacker(String className) {
		BeansWrapper wrapper = new BeansWrapperBuilder(Configuration.VERSION_2_3_32).build();
		TemplateHashModel staticModels = wrapper.getStaticModels();
		try {
			return (TemplateHashModel) staticModels.get(className);
		} catch (TemplateModelException e) {
			e.printStackTrace();
		}
		return null;
	}
}
