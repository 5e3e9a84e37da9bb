/*
 * Response envelope carrying an OK or ERROR state, a message, a payload object and a code, with
 * Swagger and fastjson annotations describing the wire form. Static factories build instances.
 * toString renders the object through a pluggable Serializer, which defaults to a shared Jackson
 * implementation.
 */
package com.quavora.z1.core.base;

import com.alibaba.fastjson.annotation.JSONField;
import com.quavora.z1.core.util.serialize.Serializer;
import com.quavora.z1.core.util.serialize.imp.JacksonSerializeImpl;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiModel(description = "请求返回参数")
public class RetVo implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum retstate {
		OK, ERROR
	};

	private static Logger log = LoggerFactory.getLogger(RetVo.class);

	/**
	 * Public, mutable and static, so replacing it changes what every no-argument toString() call
	 * produces.
	 */
	public static Serializer defaultSerizlizer = new JacksonSerializeImpl();

	@ApiModelProperty("请求状态(OK 正确，ERROR 错误)")
	private retstate state;

	/**
	 * Kept out of fastjson output and hidden in the Swagger docs.
	 */
	@JSONField(serialize = false)
	@ApiModelProperty(value = "错误代码", hidden = true)
	private Integer code;
	@ApiModelProperty("请求返回的消息")
	private String msg;

	@ApiModelProperty("请求返回的数据对象")
	@JSONField(ordinal=3)
	private Object obj;

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public retstate getState() {
		return state;
	}

	public void setState(retstate state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		// Stays at its initial value if serialization throws, because the exception is only
		// printed and never rethrown.
		String ret = "";
		try {
			ret = this.toString(defaultSerizlizer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The result is logged at debug level before it is returned. The serializer must return a
	 * String, or the cast throws ClassCastException.
	 */
	public String toString(Serializer serizlizer) throws Exception {
		String ret = (String) serizlizer.serialize(this);
		log.debug(ret);
		return (String) serizlizer.serialize(this);
	}

	public static RetVo getNewInstance(retstate state, String msg, Object obj) {
		RetVo vo = new RetVo();
		vo.setState(state);
		vo.setMsg(msg);
		vo.setObj(obj);
		return vo;
	}

	public static RetVo success(String msg, Object obj) {
		return getNewInstance(retstate.OK, msg, obj);
	}

	public static RetVo error(String msg, Object obj) {
		return getNewInstance(retstate.ERROR, msg, obj);
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

}
