package com.quavora.z1.core.util.serialize;

/**
 * 
 * @Description: 自定义序列化实现
 */
public interface Serializer {
	/**
	 * 自定义对象序列化为String格式
	 * @param obj
	 * @return
	 */
	public Object serialize(Object obj) throws Exception;
	/**
	 * 自定义String格式反序列化为对象
	 * @param obj
	 * @param clazz
	 * @return
	 */
	Object deserialize(String obj, Class<?> clazz) throws Exception;
}
