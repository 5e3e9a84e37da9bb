/*
 * Sends an SMS verification code once several checks pass: an organisation id (taken from the
 * current session when not given), an image captcha check switched on per organisation through
 * configuration, and a named SmsService bean. Each failed check returns an error RetVo instead of
 * throwing. The send result's state and message are copied into the returned RetVo.
 */
package com.quavora.z1.core.util;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.sms.service.SmsService;
import com.quavora.z1.core.sms.vo.SendSmsResVo;

public class SmsUtil {

    /**
     * 短信发送验证码 （共用函数）
     * @param phone
     * @param vcodekey
     * @param vcode
     * @param smsType
     * @param smsServiceClassName
     * @param orgid
     * @return
     * @throws Exception
     */
    public static RetVo commonSendSmsCode(String phone, String vcodekey,String vcode, String smsType, String smsServiceClassName, String orgid) throws Exception {
        // A blank orgid argument falls back to the session's orgid attribute; if that is also
        // blank, the call stops with an error.
        if(org.apache.commons.lang3.StringUtils.isBlank(orgid)){
            orgid = (String)Context.getInstance().securityService.getCurrentSession().getAttribute("orgid");
        }
        if(org.apache.commons.lang3.StringUtils.isBlank(orgid)){
            return RetVo.getNewInstance(RetVo.retstate.ERROR,"错误的机构编号预算代码",null);
        }

        String vcodeEnabled = Context.getInstance().config.getConfig(orgid,"798EFF7D10A2417D825E6FF457C02842");//图形验证码开关
        // Only the exact config value "1" turns on the captcha check; any other value, or null,
        // skips it.
        if("1".equals(vcodeEnabled)) {
            if (!checkVCode(vcodekey, vcode)) {
                //图形验证码验证失败
                return RetVo.getNewInstance(RetVo.retstate.ERROR, "图形验证码错误", null);
            }
        }
        if(org.apache.commons.lang3.StringUtils.isBlank(smsServiceClassName)){
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "验证码发送失败：未配置短信服务平台接口类", null);
        }

        // The class is resolved with Class.forName, so an unknown name throws
        // ClassNotFoundException to the caller instead of returning an error RetVo.
        Class smsServiceClass =Class.forName(smsServiceClassName);
        SmsService smsService = (SmsService) Context.getInstance().getBean(smsServiceClass);
        if(null == smsService){
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "验证码发送失败：无法获取短信服务平台接口类", null);
        }

        // Only phone and smsType reach the SMS service; vcodekey and vcode serve the captcha check
        // alone.
        SendSmsResVo smsResVo = smsService.sendSms(phone,smsType,null);
        return RetVo.getNewInstance(smsResVo.getState(), smsResVo.getMsg(), null);
    }


    /**
     * 图形验证码校验
     * @param vcodekey
     * @param vcode
     * @return
     * @throws Exception
     */
    public static boolean checkVCode(String vcodekey, String vcode) throws Exception{
        // A blank code fails without calling VerifyCodeUtil.
        if(org.apache.commons.lang3.StringUtils.isBlank(vcode)){
            return false;
        }
        if(VerifyCodeUtil.checkValidCode(vcodekey,vcode,false)) {
            //图形验证码验证匹配成功
            return true;
        }else{
            //图形验证码验证错误
            return false;
        }
    }

}
