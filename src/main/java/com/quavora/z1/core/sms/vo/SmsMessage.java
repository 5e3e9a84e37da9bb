/*
 * Holds one SMS of a batch: the class name of the SmsService implementation that handles it, the
 * mobile number, the template code and a map of named parameters. It is a plain JavaBean, so it
 * can be bound from a request body.
 */
package com.quavora.z1.core.sms.vo;

import java.io.Serializable;
import java.util.Map;

/**
 * 批量短信发送的单条短信(POST /sendsms 的请求体元素)
 * className: 处理该短信的 SmsService 实现类全名
 */
public class SmsMessage implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible as long as the fields stay
	 * the same.
	 */
	private static final long serialVersionUID = 1L;

	/** 短信服务实现类 */
	private String className;

	/** 手机号 */
	private String mobile;

	/** 短信模版code */
	private String templateCode;

	/** 动态参数 */
	private Map<String, Object> params;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTemplateCode() {
		return templateCode;
	}

	public void setTemplateCode(String templateCode) {
		this.templateCode = templateCode;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
