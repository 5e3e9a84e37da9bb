/*
 * Serves the web front end's page and JSON endpoints for login, logout, profile, password,
 * registration and messages. The login entry pages put a fresh vcodekey and, when configured, the
 * SM2 public key into request attributes for the view. The org-code entry also resolves the org id
 * and saves the code and id in cookies. Logout, role switching and org switching are delegated to
 * SecurityServiceImpl. The QR endpoints write a PNG straight to the response and return null.
 */
package com.quavora.z1.web.controller;

import com.quavora.admin.entity.CoreRightRes;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.SecurityServiceImpl;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.shiro.filter.ForegroundAuthenticationFilter;
import com.quavora.z1.core.util.CookieUtil;
import com.quavora.z1.core.util.QrCodeUtil;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.util.VerifyCodeUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CoreWebHomeController extends BaseController {

    /**
     * Shared by both logout endpoints, which log a failed logout here instead of failing the
     * request.
     */
    private static Logger log = LoggerFactory.getLogger(CoreWebHomeController.class);


    @Autowired
    private SecurityServiceImpl securityServiceImpl;

    @Autowired
    private CoreOrgService coreOrgService;

    /**
     * Injected from the security.sm2.publickey property; when it is blank, the login views get no
     * sm2_publickey attribute, so they must handle its absence.
     */
    @Value("${security.sm2.publickey}")
    public String sm2_publickey;

    /**
     * 主界面
     *
     * @param request
     * @return
     */
    @RequestMapping("/index")
    public String index(HttpServletRequest request) {
        return "web/index";
    }

    /**
     * 主入口页面，用于系统登录
     *
     * @param request
     */
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String main(HttpServletRequest request) {
        // A new UUID is made on every render, so each load of the login page carries its own
        // vcodekey to pair with the captcha.
        request.setAttribute("vcodekey", UtilServiceImpl.getUUID());
        if (StringUtils.isNotBlank(sm2_publickey)) {
            request.setAttribute("sm2_publickey", sm2_publickey);
        }
        return "web/login";
    }

    /**
     * 按机构代码进入时的页面
     *
     * @param orgCode 机构代码
     * @param request
     * @return
     */
    @RequestMapping(value = "/{orgCode:^[0-9].*$}", method = RequestMethod.GET)
    public String mainOrgCode(
            @PathVariable("orgCode") String orgCode,
            HttpServletRequest request,
            HttpServletResponse response) {
        String orgId = null;
        // The path pattern only admits codes that start with a digit, so /0101 reaches this
        // handler while /about or /index do not.
        orgId = coreOrgService.getOrgId(orgCode);
        // An unknown code gives a blank id; the exception view is shown, and no attributes or
        // cookies are set.
        if (StringUtils.isBlank(orgId)) {
            request.setAttribute("exceptionInfo", "错误的机构代码");
            return "base/exception";
        }
        request.setAttribute("orgid", orgId);
        request.setAttribute("orgcode", orgCode);
        request.setAttribute("vcodekey", UtilServiceImpl.getUUID());
        // The version attribute is set only on this org-code entry, not on the plain "/" login
        // page.
        request.setAttribute("version", "3.0");
        if (StringUtils.isNotBlank(sm2_publickey)) {
            request.setAttribute("sm2_publickey", sm2_publickey);
        }
        //将机构代码和机构id存入cookie
        CookieUtil.setCookie("orgcode", orgCode, request, response);
        // The cookies are written only after the code has resolved, so only codes with a known org
        // id are stored.
        CookieUtil.setCookie("orgid", orgId, request, response);
        return "web/login";
    }


    /**
     * 注销
     *
     * @return
     */
    @RequestMapping("/logout")
    public String logOutToLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Stays null if getCurrentUser throws, and then the redirect falls back to the authc
        // filter's login URL.
        UserVo user = null;
        try {
            // The user is fetched before logOut is called, so its login URL is still at hand for
            // the redirect afterward.
            user = Context.getInstance().securityService.getCurrentUser();
            securityServiceImpl.logOut();
        } catch (Exception e) {
            // An exception from either call is logged and swallowed, so logout always ends in a
            // redirect.
            log.error("登出发生错误：", e);
        }
        if (user != null && StringUtils.isNotBlank(user.getLoginUrl())) {
            response.sendRedirect(user.getLoginUrl());
            // sendRedirect has already committed the response, so null is returned to skip view
            // resolution.
            return null;
        }
        // The fallback asks the Shiro filter registered as "authc" for the login URL of this
        // request; the filter is cast to ForegroundAuthenticationFilter to reach getLoginUrl.
        ShiroFilterFactoryBean shiroFilterFactoryBean = Context.getInstance().getBean(ShiroFilterFactoryBean.class);
        ForegroundAuthenticationFilter authc = (ForegroundAuthenticationFilter) shiroFilterFactoryBean.getFilters().get("authc");
        String loginUrl = authc.getLoginUrl(request);
        return "redirect:" + loginUrl;
    }

    @ResponseBody
    @RequestMapping(value = "/dircetlogout", method = RequestMethod.GET)
    public RetVo dircetLogout(HttpServletRequest request) {
        try {
            securityServiceImpl.logOut();
        } catch (Exception e) {
            log.error("登出发生错误：", e);
        }
        // The reply is OK even when logOut threw, because the exception was only logged.
        return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
    }

    /**
     * 修改个人信息界面
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/info", method = RequestMethod.GET)
    public String info(HttpServletRequest request) {
        return "web/info";
    }

    /**
     * 修改密码界面
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/password", method = RequestMethod.GET)
    public String password(HttpServletRequest request) {
        return "web/password";
    }


    /**
     * 忘记密码页面
     *
     * @param request
     */
    @RequestMapping(value = "/forget", method = RequestMethod.GET)
    public String forget(HttpServletRequest request) {
        // The orgid parameter is passed through unchecked and is null when the parameter is
        // absent.
        String orgId = request.getParameter("orgid");
        request.setAttribute("vcodekey", UtilServiceImpl.getUUID());
        request.setAttribute("orgid", orgId);
        return "web/forget";
    }

    /**
     * 注册用户页面
     *
     * @param request
     */
    @RequestMapping(value = "/regedit", method = RequestMethod.GET)
    public String regedit(HttpServletRequest request) {
        String orgId = request.getParameter("orgid");
        request.setAttribute("orgid", orgId);
        request.setAttribute("vcodekey", UtilServiceImpl.getUUID());
        return "web/regedit";
    }

    @RequestMapping(value = "/message", method = RequestMethod.GET)
    public String message(HttpServletRequest request) {
        return "web/message";
    }

    @RequestMapping(value = "/messagemx", method = RequestMethod.GET)
    public String messagemx(HttpServletRequest request) {
        return "web/messagemx";
    }


    /**
     * 首次修改密码
     *
     * @param request
     */
    @RequestMapping(value = "/firstChangePwd", method = RequestMethod.GET)
    public String firstChangePwd(HttpServletRequest request) {

        return "web/firstChangePwd";
    }


    @ResponseBody
    @RequestMapping("/switchRole")
    public RetVo switchRole(@RequestParam Map<String, Object> params) throws Exception {
        // Both roleid and deptid must be present in the parameters; an exception from switchRole
        // propagates, and OK is returned only when it completes.
        securityServiceImpl.switchRole(params.get("roleid").toString(), params.get("deptid").toString());
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResponseBody
    @RequestMapping("/switchOrg")
    public RetVo switchOrg(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String orgId = request.getParameter("orgid");
        // The request and response go to the service unchanged, and its RetVo is returned as is.
        return securityServiceImpl.switchOrg(orgId, request, response);
    }

    @ResponseBody
    @RequestMapping(value = "core/appsetQr", method = RequestMethod.GET)
    public RetVo appsetQr(HttpServletRequest request, HttpServletResponse response) throws Exception {

        String qrcontentString = request.getParameter("content");
        response.setContentType("image/png");
        // These three headers disable caching, so each request draws a new image for the given
        // content.
        response.setHeader("Pragma", "no-cahce");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        // Encodes the raw content parameter as a PNG QR code at size 100, written to the servlet
        // output stream.
        QrCodeUtil.createQrCode(response.getOutputStream(), qrcontentString, 100, "PNG");
        //图片已写入响应, 不再输出json(响应类型已是image/png)
        return null;
    }

    @ResponseBody
    @RequestMapping(value = "core/appdownQr", method = RequestMethod.GET)
    public RetVo appdowdQr(HttpServletRequest request, HttpServletResponse response) throws Exception {

        String orgid = request.getParameter("orgid");
        String downloadKey = "4221FECB02DD4E778CE2A80B11A7935C";
        // The download URL is read from the per-org configuration under a fixed key, and that URL
        // becomes the QR content.
        String downloadUrl = Context.getInstance().config.getConfig(orgid, downloadKey);
        response.setContentType("image/png");
        response.setHeader("Pragma", "no-cahce");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        QrCodeUtil.createQrCode(response.getOutputStream(), downloadUrl, 100, "PNG");
        //图片已写入响应, 不再输出json(响应类型已是image/png)
        return null;
    }

    /**
     * 图形验证码, 验证码按 vcodekey 存入会话
     */
    @ResponseBody
    @RequestMapping(value = "/captcha.jpg", method = RequestMethod.GET)
    public void captcha(HttpServletRequest request, HttpServletResponse response) {
        // Uses the common captcha type; the image is written to the response by VerifyCodeUtil.
        VerifyCodeUtil.outputCaptcha(request, response, VerifyCodeUtil.VCTtype.common);
    }

    @RequestMapping(value = "core/updateinfo", method = RequestMethod.GET)
    public String updateInfo(HttpServletRequest request) {
        return "web/updateinfo";
    }

    /**
     * 导向管理菜单
     *
     * @param request
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "core/queryindex", method = RequestMethod.POST)
    public RetVo queryIndex(HttpServletRequest request) {
        String orgid = request.getParameter("orgid");
        // This per-org flag enables the manager check only when it equals "1"; null or any other
        // value leads to /index.
        String value = Context.getInstance().config.getConfig(orgid, "4E2D96C6E8D64A978DDB31E63DFDC8D9");
        if ("1".equals(value)) {
            List<CoreRightRes> list = securityServiceImpl.getsysAuth();
            // For example, a flag of "1" with two system resources returns
            // /manager/coreproject/show, while an empty list returns /index; the target path goes
            // in the RetVo data for the client to navigate to.
            if (list.size() > 0) {
                return RetVo.getNewInstance(RetVo.retstate.OK, null, "/manager/coreproject/show");
            } else {
                return RetVo.getNewInstance(RetVo.retstate.OK, null, "/index");
            }
        } else {
            return RetVo.getNewInstance(RetVo.retstate.OK, null, "/index");
        }
    }

    /**
     * 关于我们界面
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/about", method = RequestMethod.GET)
    public String about(HttpServletRequest request) {
        return "web/about";
    }
}
