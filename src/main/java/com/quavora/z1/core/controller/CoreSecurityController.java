/*
 * Exposes HTTP endpoints under /core/security for logging in, registering accounts and reading the
 * current user's menu and phone permissions. Password, SMS, OpenID and Weix openid logins each
 * build a ZlUserToken and pass it to the security service held by Context. innerlogin and slogin
 * then read the resulting Subject, store org code and org id in the session and, when the org's
 * one-login option is "1", call killSessionByUserid with the user's id. Picture codes are checked
 * through VerifyCodeUtil before any token is built, and SMS codes through an SmsService chosen by
 * a config key. Every answer goes back as a RetVo with an OK or ERROR state.
 */
package com.quavora.z1.core.controller;

import com.quavora.admin.entity.CoreRightRes;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.common.service.CoreCommonService;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.SecurityServiceImpl;
import com.quavora.z1.core.security.entity.CoreUser;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.CoreUserService;
import com.quavora.z1.core.security.shiro.token.ZlUserToken;
import com.quavora.z1.core.sms.service.SmsService;
import com.quavora.z1.core.util.Const;
import com.quavora.z1.core.util.CookieUtil;
import com.quavora.z1.core.util.VerifyCodeUtil;
import com.quavora.z1.core.util.WebUtils;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/core/security")
public class CoreSecurityController extends BaseController {
    @Autowired
    private CoreOrgService coreOrgService;

    @Autowired
    private CoreUserService coreUserService;

    /**
     * Used directly by the kill and online-user endpoints, while the login paths go through the
     * security service on Context instead.
     */
    @Autowired
    private SecurityServiceImpl securityServiceImpl;

    /**
     * Injected by the bean name shirosessionmanager, so a SessionManager bean with exactly that
     * name must exist in the Spring context.
     */
    @Autowired
    @Qualifier("shirosessionmanager")
    private  SessionManager sessionManager;

    @Autowired
    private CoreCommonService coreCommonService;

    /**
     * Reports ctClient, but the login endpoints in this class pass their own type to innerlogin or
     * slogin for each path rather than reading this value.
     */
    public ZlUserToken.ValidateType getValidateType() {
        return ZlUserToken.ValidateType.ctClient;
    }

    @ResponseBody
    @RequestMapping(value="login" , method = RequestMethod.POST)
    public RetVo login(CoreUser coreUser, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String orgCode = request.getParameter("orgCode");
        String loginUrl = request.getParameter("loginUrl");
        // 验证码验证
        String vcode = request.getParameter("validCode");
        String vcodekey = request.getParameter("vcodekey");
        String orgId =null;
        if(StringUtils.isNotBlank(coreUser.getORGID())){
            orgId = coreUser.getORGID();
        }
        // orgCode is looked up only when the bound ORGID was blank. The found id is written back
        // onto coreUser because innerlogin reads the org id from it, not from the request.
        if(StringUtils.isNotBlank(orgCode) && StringUtils.isBlank(orgId)){
            orgId = coreOrgService.getOrgId(orgCode);
            coreUser.setORGID(orgId);
        }
        if(StringUtils.isBlank(orgId)){
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误机构编号", null);
        }
        // This is set before authentication, so a failed login still leaves this org id in the
        // session.
        Context.getInstance().securityService.getCurrentSession().setAttribute("orgid",orgId);

        Context cxt = Context.getInstance();

        //短信登录
        String isSms = request.getParameter("isSms");
        String openSms = "1";
        if(openSms.equals(isSms)){
            // A per-org value of "1" also requires the picture code on SMS login. Any other value,
            // including null, skips that check.
            String vcodeEnabled = Context.getInstance().config.getConfig(orgId,"798EFF7D10A2417D825E6FF457C02842");
            if("1".equals(vcodeEnabled) ){
                if(true!=VerifyCodeUtil.checkValidCode(vcodekey, vcode,true)){
                    return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的验证码", null);
                }
            }
            SmsService smsService = coreCommonService.getSmsServiceImplByConfigKey(Const.OPT_LOGIN_SMS_CODE_ID);
            if(null==smsService){
                return RetVo.getNewInstance(RetVo.retstate.ERROR, "无法获取短信服务平台实现类", null);
            }
            String phone = request.getParameter("ZHANGHM");
            String smsCode = request.getParameter("smsCode");
            // The phone comes from the ZHANGHM parameter and the code is checked under the purpose
            // "login". An ERROR state from the SMS service is returned to the caller unchanged.
            RetVo retVo = smsService.checkSmsCode(phone, smsCode,"login");
            if(RetVo.retstate.ERROR==retVo.getState()){
                return retVo;
            }

            // Uses type ctSSO rather than ctWEB, which tells the security service how to validate
            // this token after the SMS check passed.
            return innerlogin(coreUser, request, response, ZlUserToken.ValidateType.ctSSO);
        }

        String managerUrl = "/manager/";
        String noValidCode = "none";
        //管理后台，且验证码配置非none（none为不需要验证），则判断验证码
        if( ( noValidCode.equals(cxt.config.getConfig(orgId, Const.OPT_VALID_CODE_ID) ) && (loginUrl ==null || !loginUrl.contains(managerUrl)) ) ||
            VerifyCodeUtil.checkValidCode(vcodekey, vcode,true)){

            return innerlogin(coreUser, request, response, ZlUserToken.ValidateType.ctWEB);
        }

        return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的验证码", null);

    }


    @ResponseBody
    @RequestMapping(value="checkcode",method = RequestMethod.GET)
    public RetVo checkcode(@RequestParam("vcodekey") String vcodekey,@RequestParam("vcode") String vcode) throws Exception {
        if(true==VerifyCodeUtil.checkValidCode(vcodekey, vcode,false)){
            return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
        }

        return RetVo.getNewInstance(RetVo.retstate.ERROR, "验证码错误", null);

    }

    /**
     * Shared by the password, SMS and loginByOpenId2 logins, and the caller must already have put
     * the org id on coreUser. An AuthenticationException message becomes the ERROR text. A null or
     * unauthenticated Subject with no exception gives ERROR with an empty message.
     */
    public RetVo innerlogin(CoreUser coreUser, HttpServletRequest request, HttpServletResponse response, ZlUserToken.ValidateType vtType) throws SQLException {
        String orgCode = request.getParameter("orgCode");
        String loginUrl = request.getParameter("loginUrl");
        String orgId = coreUser.getORGID();

        Context cxt = Context.getInstance();
        ZlUserToken userToken = new ZlUserToken(coreUser.getORGID(), coreUser.getZHANGHM(), coreUser.getPSW()
                , false, WebUtils.getRemoteAddr(request),vtType,WebUtils.getClientType(request), loginUrl);

        // OPENID is set only when it is not blank. loginByOpenId2 relies on this because it fills
        // in no account or password.
        if(StringUtils.isNotBlank(coreUser.getOPENID())){
            userToken.setOpenId(coreUser.getOPENID());
        }

        String stret = "";
        Subject subject =null;
        try {
            subject = cxt.securityService.login(userToken);
        }catch (AuthenticationException uae){
            stret = uae.getMessage();
            uae.printStackTrace();
        }
        if(StringUtils.isNotBlank(stret)|| (subject==null || !subject.isAuthenticated()) ){
            return RetVo.getNewInstance(RetVo.retstate.ERROR, stret, null);
        }

        // The principal is cast to UserVo, so the realm behind the security service must store a
        // UserVo as the principal or this line throws ClassCastException.
        UserVo user = (UserVo)subject.getPrincipal();
        cxt.securityService.getCurrentSession().setAttribute("orgcode", user.getCurrentOrgCode());
        // Stores the org id taken from coreUser, whereas slogin stores the user's current org id.
        cxt.securityService.getCurrentSession().setAttribute("orgid", orgId);

        // The cookie carries the raw orgCode parameter, which is null when the client posted ORGID
        // directly.
        CookieUtil.setCookie("orgcode",orgCode,request,response);
        CookieUtil.setCookie("orgid",orgId,request,response);

        //如果需要将以前的登录用户踢出
        if("1".equals(cxt.config.getConfig(orgId,Const.OPT_ONLYONE_LOGIN_ID))){
            //设置单点登录
            cxt.securityService.killSessionByUserid(user.getId());
        }

        return RetVo.getNewInstance(RetVo.retstate.OK, stret, user);

    }

    @ResponseBody
    @RequestMapping(value="regedit", method = RequestMethod.PUT)
    public RetVo regedit(@RequestBody Map<String,Object> params, HttpServletRequest request) throws Exception {
        CoreUser ret = null;

        Context cxt = Context.getInstance();
        String conf = cxt.config.getConfig(Const.OPT_REG_VALID_CODE_ID);
        String vodeName = "vcode";
        if(vodeName.equals(conf)){
         //校验图片验证码
            String vcode = (String) params.get("validCode");
            String vcodekey = (String) params.get("vcodekey");
            if(true!=VerifyCodeUtil.checkValidCode(vcodekey, vcode,true)){
                return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的图形验证码", null);
            }
        }

        String smsName = "sms";
        //手机验证码
        if(smsName.equals(conf)){
            //校验图片验证码
            String vcode = (String) params.get("validCode");
            String vcodekey = (String) params.get("vcodekey");
            if(true!=VerifyCodeUtil.checkValidCode(vcodekey, vcode,true)){
                return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的图形验证码", null);
            }

            SmsService smsService = coreCommonService.getSmsServiceImplByConfigKey(Const.OPT_REGEDIT_SMS_CODE_ID);
            if(null==smsService){
                return RetVo.getNewInstance(RetVo.retstate.ERROR, "无法获取短信服务平台实现类", null);
            }
            String phone = (String) params.get("SHOUJH");
            String smscode = (String) params.get( "smscode");
            RetVo retVo = smsService.checkSmsCode(phone, smscode,"regedit");
            if(RetVo.retstate.ERROR==retVo.getState()){
                return retVo;
            }
        }

        CoreUser user = new CoreUser();
        //只取注册页填写的字段，审核、状态、角色等由系统设置
        for (String key : new String[]{"ORGID", "ZHANGHM", "OBJNAME", "SHOUJH", "PSW"}) {
            BeanUtils.setProperty(user, key, params.get(key));
        }
        // The payload is whatever addEntity returns, not the user object built above.
        ret = coreUserService.addEntity(user);

        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResponseBody
    @RequestMapping(value="/querymenuauth", method = RequestMethod.POST)
    public RetVo querymenuauth(HttpServletRequest request) throws SQLException {
        // The menu list depends on the client type read from the request, so one user can receive
        // different menus from different clients.
        ZlUserToken.ClientType clientType = WebUtils.getClientType(request);
        List<Map<String, Object>> auth = Context.getInstance().securityService.getMenuAuth(clientType);
        return RetVo.getNewInstance(RetVo.retstate.OK,"",auth);
    }

    @ResponseBody
    @RequestMapping("/querymenuurl")
    public RetVo querymenuurl(String menuCode,HttpServletRequest request) throws SQLException {
        // A null resource counts as no permission, and the menu code is echoed into the error
        // text.
        CoreRightRes authRes = Context.getInstance().securityService.getMenuAuthByMenuCode(menuCode);
        if(authRes!=null){
            // Four resource fields are mapped to the short keys url, resid, name and modelid.
            // querymenuurlbyId returns the same shape.
            Map<String, String> ret = new HashMap<>();
            ret.put("url",authRes.getRES_ACTION());
            ret.put("resid",authRes.getRESRWID());
            ret.put("name",authRes.getOBJNAME());
            ret.put("modelid",authRes.getRELE_RES_ID());
            return RetVo.getNewInstance(RetVo.retstate.OK,"",ret);
        }else{
            return RetVo.getNewInstance(RetVo.retstate.ERROR,"本用户无权限操作["+menuCode+"]的菜单功能",null);
        }

    }

    @ResponseBody
    @RequestMapping("/querymenuurlById")
    public RetVo querymenuurlbyId(String menuId, HttpServletRequest request) throws SQLException, MalformedURLException {
        // Same as querymenuurl, except the resource is looked up by menu id.
        CoreRightRes authRes = Context.getInstance().securityService.getMenuAuthByMenuId(menuId);
        if(authRes!=null){
            Map<String, String> ret = new HashMap<>();
            ret.put("url",authRes.getRES_ACTION());
            ret.put("resid",authRes.getRESRWID());
            ret.put("name",authRes.getOBJNAME());
            ret.put("modelid",authRes.getRELE_RES_ID());
            return RetVo.getNewInstance(RetVo.retstate.OK,"",ret);
        }else{
            return RetVo.getNewInstance(RetVo.retstate.ERROR,"本用户无权限操作["+menuId+"]的菜单功能",null);
        }
    }

    @ResponseBody
    @RequestMapping(value="/queryphoneauth", method = RequestMethod.POST)
    public RetVo queryphoneauth() throws SQLException {
        // Reads the phone resources from the current user object. queryphonemenuauth, by contrast,
        // asks the security service for them.
        List<CoreRightRes> auth = Context.getInstance().securityService.getCurrentUser().getPhoneRightRes();
        return RetVo.getNewInstance(RetVo.retstate.OK,"",auth);
    }

    @ResponseBody
    @RequestMapping(value="/queryphonemenuauth", method = RequestMethod.POST)
    public RetVo queryphonemenuauth(HttpServletRequest request) throws SQLException {
        List<Map<String, Object>> auth = Context.getInstance().securityService.getPhoneMenuAuth();
        return RetVo.getNewInstance(RetVo.retstate.OK,"",auth);
    }


    /**
     * All three online-user endpoints carry the same resource id, so one permission covers the
     * listing, the page and ending sessions.
     */
    @ResourceCode(resId = "C8F434A2B4634499B92BF0DBE8E21A50")
    @ResponseBody
    @RequestMapping(value="kill", method = RequestMethod.DELETE)
    public RetVo kill(@RequestBody ArrayList<CoreUser> coreUsers) throws Exception {
        // The reply is OK whenever killUserBySessionId returns without throwing.
        securityServiceImpl.killUserBySessionId(coreUsers);
        return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
    }

    @ResourceCode(resId = "C8F434A2B4634499B92BF0DBE8E21A50")
    @ResponseBody
    @RequestMapping(value="/queryOnlineUser", method = RequestMethod.POST)
    public RetVo queryOnlineUser(@RequestParam  Map<String, Object> map) throws SQLException {
        // Only the ORGID form parameter is used; any other parameters in the map are ignored.
        return RetVo.getNewInstance(RetVo.retstate.OK, "", securityServiceImpl.findOnlineUser((String)map.get("ORGID")));
    }

    @ResourceCode(resId = "C8F434A2B4634499B92BF0DBE8E21A50")
    @RequestMapping(value="coreonlineuser/",method = RequestMethod.GET)
    public String onlineUserMain(HttpServletRequest request)
    {
        return "manager/coreonlineuser/main_coreonlineuser";
    }

    @ResponseBody
    @RequestMapping(value="loginbyweixopenid" , method = RequestMethod.POST)
    public RetVo loginByWeixOpenid(String openid, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Fixes the validation type to ctWeixGongzh for this endpoint.
        return innerWeixlogin(openid, request, response, ZlUserToken.ValidateType.ctWeixGongzh);
    }

    private RetVo innerWeixlogin(String openid, HttpServletRequest request, HttpServletResponse response, ZlUserToken.ValidateType vtType) throws SQLException {
        String loginUrl = request.getParameter("loginUrl");

        if(StringUtils.isBlank(openid)){
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "openId不允许为空", null);
        }

        // The openid must split into exactly two colon-separated parts. For example, "abc:xyz"
        // gives Weix id abc and openid xyz. "abc", "a:b:c" and "abc:" are rejected, the last
        // because split drops the trailing empty part.
        String[] s = openid.split(":");
        if(s.length!=2){
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "openId格式不正确", null);
        }

        // No org, account or password is set, so the token is identified only by the two Weix
        // values.
        ZlUserToken userToken = new ZlUserToken(null, null, null
                , false, WebUtils.getRemoteAddr(request),vtType,WebUtils.getClientType(request), loginUrl);
        userToken.setWeixId(s[0]);
        userToken.setWeixOpenid(s[1]);

        return slogin(userToken);
    }


    /**
     * Unlike innerlogin, it takes the org code and org id from the logged-in user, sets no cookies
     * and does not print the exception. It answers ERROR when the message is non-blank or the
     * Subject is missing or unauthenticated.
     */
    private RetVo slogin(ZlUserToken userToken) {
        String stret = "";

        Subject subject =null;
        Context cxt = Context.getInstance();
        try {
            subject = cxt.securityService.login(userToken);
        }catch (AuthenticationException uae){
            stret = uae.getMessage();
        }
        if(StringUtils.isBlank(stret) && (subject!=null && subject.isAuthenticated()) ){
            //登录成功

            UserVo user = (UserVo)subject.getPrincipal();
            cxt.securityService.getCurrentSession().setAttribute("orgcode", user.getCurrentOrgCode());
            cxt.securityService.getCurrentSession().setAttribute("orgid", user.getCurrentOrgId());

            //如果需要将以前的登录用户踢出
            if("1".equals(cxt.config.getConfig(user.getCurrentOrgId(),Const.OPT_ONLYONE_LOGIN_ID))){
                //设置单点登录
                cxt.securityService.killSessionByUserid(user.getId());
            }
            return RetVo.getNewInstance(RetVo.retstate.OK, stret, user);

        }

        return RetVo.getNewInstance(RetVo.retstate.ERROR, stret, null);

    }

    @ResponseBody
    @RequestMapping(value="loginByOpenId" , method = RequestMethod.POST)
    public RetVo loginByOpenId(String openid, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return innerOpenIdlogin(openid, request, response, ZlUserToken.ValidateType.ctOpenId);
    }

    @ResponseBody
    @RequestMapping(value="loginByOpenId2" , method = RequestMethod.POST)
    public RetVo loginByOpenId2(String openid, String orgid, HttpServletRequest request, HttpServletResponse response) throws Exception {
        CoreUser coreUser = new CoreUser();
        coreUser.setORGID(orgid);
        coreUser.setOPENID(openid);
        return innerlogin(coreUser, request, response, ZlUserToken.ValidateType.ctOpenId2);
    }

    private RetVo innerOpenIdlogin(String openId, HttpServletRequest request, HttpServletResponse response, ZlUserToken.ValidateType vtType) throws SQLException {
        // Differs from loginByOpenId2 in that no org id is supplied and the login goes through
        // slogin, so the org values come from the matched user.
        String loginUrl = request.getParameter("loginUrl");

        if(StringUtils.isBlank(openId)){
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "openId不允许为空", null);
        }

        ZlUserToken userToken = new ZlUserToken(null, null, null
                , false, WebUtils.getRemoteAddr(request),vtType,WebUtils.getClientType(request), loginUrl);
        userToken.setOpenId(openId);

        return slogin(userToken);
    }

}
