/*
 * Spring MVC entry points for SSO login under /web/ssologin. Both handlers pass the organization
 * code and the request to CommonSsoService and return its string as the view.
 */
package com.quavora.z1.core.sso.common;

import com.quavora.z1.core.sso.common.service.CommonSsoService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * SSO Common登录接口
 */

@Controller
@RequestMapping(value = "/web/ssologin")
public class CoreCommonSsoController extends SsoClientController {

    /**
     * Injection is optional, so the controller starts even when no bean named commonSSOServiceImpl
     * exists.
     */
    @Autowired(required = false)
    @Qualifier("commonSSOServiceImpl")
    CommonSsoService commonSsoService;

    /**
     * Only GET paths whose segment starts with a digit match, such as /web/ssologin/123abc, while
     * /web/ssologin/common goes to commonlogin.
     */
    @RequestMapping(value = "/{orgcode:^[0-9].*$}",method = RequestMethod.GET)
    public String login(@PathVariable("orgcode")String orgcode ,HttpServletRequest request){
        return commonSsoService.login(orgcode,request);
    }

	/**
	 * Accepts any HTTP method and needs the orgcode query parameter.
	 */
	@RequestMapping(value = "common")
	public String commonlogin(@RequestParam("orgcode") String orgcode , HttpServletRequest request, HttpServletResponse response){
		return commonSsoService.commonLogin(orgcode,request,response);
	}

}
