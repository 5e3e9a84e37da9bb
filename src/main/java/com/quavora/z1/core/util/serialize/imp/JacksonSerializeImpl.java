/*
 * Serializer backed by one Jackson ObjectMapper per instance; serialize returns JSON text,
 * deserialize binds JSON to the given class, and Jackson's exceptions reach the caller.
 */
package com.quavora.z1.core.util.serialize.imp;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavora.z1.core.util.serialize.Serializer;

public class JacksonSerializeImpl implements Serializer {
	private ObjectMapper mapper = new ObjectMapper(); //转换器   
	@Override
	public Object serialize(Object object) throws Exception {
		return mapper.writeValueAsString(object); //转换成json
	}

	@Override
	public Object deserialize(String json,Class<?> clazz) throws Exception {
		return mapper.readValue(json, clazz);
	}

}
