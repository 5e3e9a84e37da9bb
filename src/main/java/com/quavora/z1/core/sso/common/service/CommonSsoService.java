package com.quavora.z1.core.sso.common.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 通用单点登录服务（由外部登录平台的接入实现提供，bean 名 commonSSOServiceImpl）。
 * 返回值为 Spring MVC 视图名（可为 "redirect:..."）。
 */
public interface CommonSsoService {

	/** 按机构代码进入单点登录 */
	String login(String orgcode, HttpServletRequest request);

	/** 单点登录平台回调，完成登录 */
	String commonLogin(String orgcode, HttpServletRequest request, HttpServletResponse response);
}
