/*
 * Serializer backed by fastjson: serialize returns a JSON string with null values written as empty
 * strings and uses a fixed feature set. A custom date pattern applies only when a non-blank one is
 * given to the constructor. deserialize hands the text and target class straight to
 * JSON.parseObject.
 */
package com.quavora.z1.core.util.serialize.imp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.quavora.z1.core.util.serialize.Serializer;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * @Description: json序列化
 */
public class FastJsonSerializeImp implements Serializer {
	/**
	 * Used on every serialize call: it keeps maps sorted and nulls written, and formats dates as
	 * text rather than timestamps.
	 */
	private static final SerializerFeature[] FEATURES = {
			// 关闭循环引用检测
			SerializerFeature.DisableCircularReferenceDetect,
			// 输出值为null的Map字段
			SerializerFeature.WriteMapNullValue,
			// 用date format方式来格式化日期
			SerializerFeature.WriteDateUseDateFormat,
			// Map按key排序输出
			SerializerFeature.MapSortField,
			// 字符串为null时输出空字符串
			SerializerFeature.WriteNullStringAsEmpty };
	/**
	 * Blank means the default date format that WriteDateUseDateFormat applies.
	 */
	private String dateFormat = "";
	/**
	 * Replaces every null property value with an empty string before output, so no field is
	 * written as null.
	 */
	private static final ValueFilter FILTER = new ValueFilter() {
		@Override
		public Object process(Object obj, String s, Object v) {
			if (v == null)
				return "";
			return v;
		}
	};

	/**
	 * constructor for FastJsonSerializeImp
	 *
	 * @param dateFormat
	 *            the dateFormat to set
	 */
	public FastJsonSerializeImp(String dateFormat) {
		super();
		this.dateFormat = dateFormat;
	}

	/**
	 * constructor for FastJsonSerializeImp
	 */
	public FastJsonSerializeImp() {
		super();
	}

	@Override
	public Object serialize(Object obj) {
		// A non-blank pattern needs the overload that takes a date format, which also needs an
		// explicit config; a new SerializeConfig is built on each such call.
		if (StringUtils.isNotBlank(dateFormat)) {
			SerializeConfig config = new SerializeConfig();
			return JSON.toJSONString(obj, config, new SerializeFilter[] { FILTER }, dateFormat, JSON.DEFAULT_GENERATE_FEATURE, FEATURES);
		} else {
			return JSON.toJSONString(obj, FILTER, FEATURES);
		}
	}

	@Override
	public Object deserialize(String obj, Class<?> clazz) {
		return JSON.parseObject(obj, clazz);
	}
}
