/*
 * Serves HTTP endpoints that send SMS verification codes for login, registration, forgotten and
 * reset passwords and general use, plus a raw batch send and a phone-registration check. Each code
 * endpoint fills in a missing organisation id from the context's current one and may first check
 * user records by phone through CoreUserService. It then reads a per-organisation SMS service
 * class name from config. Phone, image-code key and code, a purpose tag and that name go to
 * SmsUtil.commonSendSmsCode, whose RetVo is returned as the response body.
 */
package com.quavora.z1.core.controller;

import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreUser;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.service.CoreUserService;
import com.quavora.z1.core.sms.service.SmsService;
import com.quavora.z1.core.sms.vo.SmsMessage;
import com.quavora.z1.core.util.Const;
import com.quavora.z1.core.util.SmsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="core/sms")
public class CoreSmsController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(CoreSmsController.class);

    /**
     * Looks up users by phone and organisation for the existence checks.
     */
    @Autowired
    private CoreUserService coreUserService;

    /**
     * 发送登录短信验证码
     * @param phone
     * @param vcodekey
     * @param vcode
     * @param orgid
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/send/login/smscode")
    public RetVo sendLoginSmsCode(@RequestParam("phone") String phone,@RequestParam("vcodekey") String vcodekey,@RequestParam("vcode") String vcode,@RequestParam(value = "orgid",required = false) String orgid) throws Exception{
        // A blank or absent orgid falls back to the current organisation, so the user lookup and
        // the config lookup below use the same id.
        if(StringUtils.isBlank(orgid)){
            orgid = Context.getInstance().config.getCurrentOrgID();
        }
        // The lookup result gates the send: a null list means no user is on record for this phone
        // in the organisation, and the request ends with an error before any SMS goes out.
        List<CoreUser> list= coreUserService.findByPhone(phone,orgid);
        if(null == list){
            return RetVo.getNewInstance(RetVo.retstate.ERROR,"该手机号未注册，请先进行注册",null);
        }

        // The config value under OPT_LOGIN_SMS_CODE_ID names the SMS service class for this
        // organisation, and the purpose tag "login" is passed along with it.
        String smsServiceClassName=Context.getInstance().config.getConfig(orgid,Const.OPT_LOGIN_SMS_CODE_ID);
        return SmsUtil.commonSendSmsCode(phone,vcodekey,vcode,"login",smsServiceClassName,orgid);
    }

    /**
     * 发送登录短信验证码,用于没有账号的新用户
     * @param phone
     * @param vcodekey
     * @param vcode
     * @param orgid
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/send/login/smscodenouser")
    public RetVo sendLoginSmsCodeNoUser(@RequestParam("phone") String phone,@RequestParam("vcodekey") String vcodekey,@RequestParam("vcode") String vcode,@RequestParam(value = "orgid",required = false) String orgid) throws Exception{
        if(StringUtils.isBlank(orgid)){
            orgid = Context.getInstance().config.getCurrentOrgID();
        }
        // This works like the login endpoint but has no user lookup, so a phone with no account
        // can still receive a login code.
        String smsServiceClassName=Context.getInstance().config.getConfig(orgid,Const.OPT_LOGIN_SMS_CODE_ID);
        return SmsUtil.commonSendSmsCode(phone,vcodekey,vcode,"login",smsServiceClassName,orgid);
    }

    /**
     * 发送注册短信验证码
     * @param phone
     * @param vcodekey
     * @param vcode
     * @param orgid
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/send/regedit/smscode")
    public RetVo sendRegeditSmsCode(@RequestParam("phone") String phone,@RequestParam("vcodekey") String vcodekey,@RequestParam("vcode") String vcode,@RequestParam(value = "orgid",required = false) String orgid) throws Exception{
        if(StringUtils.isBlank(orgid)){
            orgid = Context.getInstance().config.getCurrentOrgID();
        }
        // This is the inverse of the login check: any existing user with this phone, meaning a
        // non-null, non-empty list, blocks the registration code.
        List<CoreUser> list = coreUserService.findByPhone(phone,orgid);
        if(null != list && list.size()> 0){
            return RetVo.getNewInstance(RetVo.retstate.ERROR,"该手机号已注册，不可重复注册",null);
        }
        // Registration reads its own key, OPT_REGEDIT_SMS_CODE_ID, so it can name a different
        // service class than login.
        String smsServiceClassName=Context.getInstance().config.getConfig(orgid,Const.OPT_REGEDIT_SMS_CODE_ID);
        return SmsUtil.commonSendSmsCode(phone,vcodekey,vcode,"regedit",smsServiceClassName,orgid);
    }

    /**
     * 发送忘记密码短信验证码
     * @param phone
     * @param vcodekey
     * @param vcode
     * @param orgid
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "/send/forgetpwd/smscode", method = RequestMethod.GET)
    public RetVo sendForgetPwdSmsCode(@RequestParam("phone") String phone,@RequestParam("vcodekey") String vcodekey,@RequestParam("vcode") String vcode,@RequestParam(value = "orgid",required = false) String orgid) throws Exception{
        if(StringUtils.isBlank(orgid)){
            orgid = Context.getInstance().config.getCurrentOrgID();
        }
        List<CoreUser> list= coreUserService.findByPhone(phone,orgid);
        if(null == list){
            return RetVo.getNewInstance(RetVo.retstate.ERROR,"发送失败：该手机号未注册",null);
        }
        // The forget-password config key is shared with the reset endpoint below.
        String smsServiceClassName=Context.getInstance().config.getConfig(orgid,Const.OPT_FORGET_SMS_CODE_ID);
        return SmsUtil.commonSendSmsCode(phone,vcodekey,vcode,"forgetpwd",smsServiceClassName,orgid);
    }

    /**
     * 发送重置密码短信验证码
     * @param vcodekey
     * @param vcode
     * @param orgid
     * @return
     */
    @RequestMapping("/send/resetpwd/smscode")
    @ResponseBody
    public RetVo sendResetPwdSmsCode(@RequestParam("vcodekey")String vcodekey,@RequestParam("vcode")String vcode,@RequestParam(value = "orgid",required = false) String orgid)throws Exception{

        // No phone parameter is taken, because the target phone comes from the logged-in user, so
        // an anonymous call ends here with an error.
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        if (null == user) {
            logger.info("发送重置密码的短信验证码失败：用户未登录");
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "用户未登录，请重新登录", null);
        }

        // A user whose phone field is blank gets an error instead of a send.
        String phone=user.getUserCursor().getSHOUJH();
        if (StringUtils.isBlank(phone)) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "用户未绑定手机号", null);
        }
        if(StringUtils.isBlank(orgid)){
            orgid = Context.getInstance().config.getCurrentOrgID();
        }
        // The forget-password config key is reused here, but the send is tagged "resetpwd".
        String smsServiceClassName=Context.getInstance().config.getConfig(orgid,Const.OPT_FORGET_SMS_CODE_ID);
        return SmsUtil.commonSendSmsCode(phone,vcodekey,vcode,"resetpwd",smsServiceClassName,orgid);

    }

    @RequestMapping(value = "/sendsms", method = RequestMethod.POST)
    @ResponseBody
    public RetVo sendsms(@RequestBody List<SmsMessage> smsmessage,@RequestParam(required = false,defaultValue="")String vcodekey ,@RequestParam(required = false,defaultValue="")String vcode)throws Exception{
        // An empty body list is rejected before anything else. The image code is checked only when
        // a vcodekey is given, so with the default empty key the check is skipped.
        if(smsmessage.size() == 0){
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "短信参数为空", null);
        }
        if(StringUtils.isNotBlank(vcodekey)) {
            if (!SmsUtil.checkVCode(vcodekey, vcode)) {
                return RetVo.getNewInstance(RetVo.retstate.ERROR, "图形验证码错误", null);
            }
        }
        // The first message's class name picks the service for the whole batch, and class names on
        // later messages are not read.
        String smsServiceClassName = smsmessage.get(0).getClassName();
        //只接受短信服务实现类，不初始化其他类
        Class smsServiceClass = Class.forName(smsServiceClassName, false, SmsService.class.getClassLoader());
        // If the name does not resolve, Class.forName throws ClassNotFoundException, which
        // propagates out of the method. A class that resolves but is not an SmsService ends with
        // an error, so getBean is reached only for SmsService types.
        if (!SmsService.class.isAssignableFrom(smsServiceClass)) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "无法获取短信服务平台实现类", null);
        }
        // The service instance is fetched from the context as a bean of that class, and its
        // sendSms result is returned unchanged.
        SmsService smsService = (SmsService)Context.getInstance().getBean(smsServiceClass);
        return smsService.sendSms(smsmessage);
    }

    /**
     * 发送常用短信验证码
     * @param phone
     * @param vcodekey
     * @param vcode
     * @param orgid
     * @return
     * @throws Exception
     */
    @RequestMapping("/send/common/smscode")
    @ResponseBody
    public RetVo sendComonSmsCode(@RequestParam("phone") String phone,@RequestParam("vcodekey") String vcodekey,@RequestParam("vcode") String vcode,@RequestParam(value = "orgid",required = false) String orgid)throws Exception{
        if(StringUtils.isBlank(orgid)){
            orgid = Context.getInstance().config.getCurrentOrgID();
        }
        // The service name for the common code is read under a fixed config key written inline
        // rather than from a Const field, and the purpose tag is "common".
        String smsServiceClassName=Context.getInstance().config.getConfig(orgid,"0E35E6BD4A0642A68F19C95EDA49ECA2");
        return SmsUtil.commonSendSmsCode(phone,vcodekey,vcode,"common",smsServiceClassName,orgid);
    }

    /**
     * 判断手机号是否注册
     * @return
     */
    @RequestMapping(value = "/phone/hasexisted", method = RequestMethod.GET)
    @ResponseBody
    public RetVo hasExisted(@RequestParam("phone")String phone,@RequestParam(value = "orgid",required = false) String orgid)throws Exception{
        // Here orgid is passed on as given, with no fallback to the current organisation.
        List<CoreUser> users = coreUserService.findByPhone(phone,orgid);
        Map<String, Integer> map = new HashMap<>(1);
        // The map starts at 0, so an unregistered phone still returns hasExisted=0.
        map.put("hasExisted",0);
        RetVo retVo = RetVo.getNewInstance(RetVo.retstate.OK, "该手机号未注册", null);
        // Both outcomes report state OK, so callers tell them apart by hasExisted, which holds the
        // match count: for example, two users with this phone give hasExisted=2.
        if (null != users && users.size() > 0) {
            retVo.setState(RetVo.retstate.OK);
            retVo.setMsg("该手机号已注册");
            map.put("hasExisted",users.size());
        }
        retVo.setObj(map);
        return retVo;
    }
}
