package com.quavora.z1.core.sso.common.service.impl;

import com.quavora.z1.core.sso.common.service.CommonSsoService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;

/**
 * STAND-IN (stub): the real provider talks to an outside single-sign-on service that is not available here.
 * No sign-in is performed or faked: both entry points send the browser to the ordinary login page of the org.
 */
@Service("commonSSOServiceImpl")
public class CommonSsoServiceImpl implements CommonSsoService {

	@Override
	public String login(String orgcode, HttpServletRequest request) {
		return loginPage(orgcode);
	}

	@Override
	public String commonLogin(String orgcode, HttpServletRequest request, HttpServletResponse response) {
		return loginPage(orgcode);
	}

	/** 机构登录页 /{orgCode}（机构代码以数字开头），否则为登录首页 / */
	private String loginPage(String orgcode) {
		return orgcode != null && orgcode.matches("^[0-9].*$") ? "redirect:/" + orgcode : "redirect:/";
	}
}
