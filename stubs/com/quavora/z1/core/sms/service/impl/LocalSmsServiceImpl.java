package com.quavora.z1.core.sms.service.impl;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.sms.service.SmsService;
import com.quavora.z1.core.sms.vo.SendSmsResVo;
import com.quavora.z1.core.sms.vo.SmsMessage;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * STAND-IN (stub) for the SMS gateway, an outside service that is not available here: it sends nothing.
 * Each code it is asked to send is kept in memory (per phone and type, valid 5 minutes, used once) so that
 * checkSmsCode works; sentCode returns what the phone would have received.
 * The org config rows 0E35E6BD4A0642A68F19C95EDA49ECA2 / AE4BCDCF0D3F49438F2814DDD987C6F6 name this class.
 */
@Service
public class LocalSmsServiceImpl implements SmsService {
	private static final Logger logger = LoggerFactory.getLogger(LocalSmsServiceImpl.class);
	private static final long VALID_MILLIS = 5 * 60 * 1000L;

	private final Map<String, String[]> codes = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	@Override
	public SendSmsResVo sendSms(String mobile, String templateCode, Map<String, Object> params) {
		if (StringUtils.isBlank(mobile)) {
			return new SendSmsResVo(RetVo.retstate.ERROR, "手机号不能为空");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(templateCode + ":" + mobile, new String[] {code, String.valueOf(System.currentTimeMillis())});
		logger.info("短信未发送(本地替代)：{} 类型 {} 验证码 {}", mobile, templateCode, code);
		return new SendSmsResVo(RetVo.retstate.OK, "验证码已发送", code);
	}

	@Override
	public RetVo checkSmsCode(String mobile, String smsCode, String type) {
		String key = type + ":" + mobile;
		String[] sent = codes.get(key);
		if (sent == null || System.currentTimeMillis() - Long.parseLong(sent[1]) > VALID_MILLIS) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "短信验证码已失效，请重新获取", null);
		}
		if (!sent[0].equals(smsCode)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "短信验证码错误", null);
		}
		codes.remove(key);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}

	@Override
	public RetVo sendSms(List<SmsMessage> smsMessageList) {
		for (SmsMessage m : smsMessageList) {
			sendSms(m.getMobile(), m.getTemplateCode(), m.getParams());
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, "短信已发送" + smsMessageList.size() + "条", null);
	}

	/** 最近一次发往该手机号的该类型验证码（未发送时为 null） */
	public String sentCode(String mobile, String type) {
		String[] sent = codes.get(type + ":" + mobile);
		return sent == null ? null : sent[0];
	}
}
