package com.quavora.z1.core.sms.service;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.sms.vo.SendSmsResVo;
import com.quavora.z1.core.sms.vo.SmsMessage;

import java.util.List;
import java.util.Map;

/**
 * 短信接口定义类
 */
public interface SmsService {

    /**
     * 动态短信接口
     * @param mobile 手机号
     * @param templateCode 短信模版code
     * @param params 动态参数
     * @return SendSmsResVo 短信发送结果
     * @throws Exception exception 异常
     */
    SendSmsResVo sendSms(String mobile, String templateCode, Map<String, Object> params) throws Exception;

    /**
     * 校验短信验证码
     * @param mobile 手机号
     * @param smsCode 短信验证码
     * @param type 短信类型
     * @return RetVo
     * @throws Exception exception 异常
     */
    RetVo checkSmsCode(String mobile, String smsCode, String type) throws Exception;

    /**
     * 批量发送短信
     * @param smsMessageList 待发送短信model
     * @return RetVo
     * @throws Exception exception 异常
     */
    RetVo sendSms(List<SmsMessage> smsMessageList) throws Exception;

}
