/*
 * Runs the SMS-code endpoints end to end over HTTP. Users are added through the admin endpoint,
 * codes are requested with send(), and the code that the local SMS service recorded is read back
 * with sms.sentCode(phone, kind) to finish an SMS login, a password reset or a registration. Phone
 * numbers are random and start with 139, so runs rarely collide with users added earlier. Before
 * every test, checkOrgConfig seeds two option rows for CHECK_ORG. The registration test must open
 * an anonymous session first, so that it can write the image code into that session before it asks
 * for a code.
 */
package com.quavora.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavora.WebTestBase;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.sms.vo.SendSmsResVo;
import com.quavora.z1.core.sms.service.impl.LocalSmsServiceImpl;
import com.quavora.z1.core.util.VerifyCodeUtil;
import com.quavora.z1.core.util.serialize.imp.FastJsonSerializeImp;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * SMS codes (core/sms) through the SMS gateway stand-in the org config names: sending the four kinds of code, SMS login,
 * password reset by SMS, registration with the SMS check, the phone-exists check and the image code asked by the config.
 */
class SmsCodeTest extends WebTestBase {

	/**
	 * Org that addUser puts each added user in, and that the send, login and reset tests pass as
	 * orgid.
	 */
	static final String ORG = "9C876276D8884BFF94DF343E2A4EED7D";
	/** 本测试的机构：发短信前要图形验证码(798EFF7D…=1)，注册要短信验证(95B8961A…=sms) */
	static final String CHECK_ORG = "A10E5A5CC0DE4E0F9E2B5A7D3C1F0A10";

	/**
	 * The tests read a sent code back through this bean's sentCode(phone, kind); they treat null
	 * as nothing sent for that phone and kind.
	 */
	@Autowired
	LocalSmsServiceImpl sms;


	/**
	 * Cast later to DefaultWebSessionManager so its SessionDAO can write an attribute straight
	 * into a live session.
	 */
	@Autowired
	@Qualifier("shirosessionmanager")
	SessionManager sessionManager;



	@BeforeEach
	void checkOrgConfig() {
		// INSERT IGNORE skips rows whose key already exists, so this can run before every test and
		// on every later run without failing.
		sql("INSERT IGNORE INTO CORE_SYSOPT (RWID,K,V,ORGID,OBJNAME) VALUES (?,?,?,?,?),(?,?,?,?,?)",
				"A10E5A5CC0DE4E0F9E2B5A7D3C1F0A11", "798EFF7D10A2417D825E6FF457C02842", "1", CHECK_ORG, "短信图形验证码",
				"A10E5A5CC0DE4E0F9E2B5A7D3C1F0A12", "95B8961A59F8461FAB780FE4FDDD5EB8", "sms", CHECK_ORG, "注册验证方式");
	}

	/**
	 * Only NotSms's static initializer sets this, so it stays false unless something initializes
	 * that class.
	 */
	static boolean notSmsLoaded;

	/** 不是短信服务的类 */
	static class NotSms {
		static {
			// Runs the first time NotSms is initialized.
			notSmsLoaded = true;
		}
	}

	static String newPhone() {
		// 139 plus eight zero-padded digits from 0 to 99,999,999, so always 11 digits; for
		// example, a draw of 42 gives 13900000042.
		return "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100_000_000));
	}

	JSONObject getJson(String path) {
		// Parses the body of a GET; the answers here carry state, msg and obj.
		return JSON.parseObject(get(path).getBody());
	}

	JSONObject send(String kind, String phone, String org) {
		// vcodekey is always k and vcode is always empty, so an org that asks for an image code
		// refuses this request; the registration test builds its own URL with the right vcode.
		return getJson("/core/sms/send/" + kind + "/smscode?phone=" + phone + "&vcodekey=k&vcode=&orgid=" + org);
	}

	/** A user of the seeded org with this phone, added by the admin. */
	String addUser(String phone, String psw) {
		// The account is "sms" plus the phone, which the reset test later uses to log in with a
		// password.
		Map<String, Object> user = new HashMap<>();
		user.put("ZHANGHM", "sms" + phone);
		user.put("OBJNAME", "短信" + phone);
		user.put("SHOUJH", phone);
		user.put("PSW", psw);
		user.put("ORGID", ORG);
		user.put("ISUSED", 1);
		user.put("ISPASSED", 1);
		// The answer's obj.rwid is the new user's id, which the SMS login test compares with the
		// id it logs in as.
		JSONObject ret = json(HttpMethod.PUT, "/admin/coreuser/add", user);
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		String id = ret.getJSONObject("obj").getString("rwid");
		// 角色“所有人”，登录要求用户有角色
		sql("INSERT INTO CORE_USERDEPT (RWID,USERID,DEPTID,ROLEID,ORGID) VALUES (?,?,?,?,?)", UUID.randomUUID().toString().replace("-", ""),
				id, "0A1D5E7B3C2F4E6A9B8C7D6E5F4A3B21", "5E383DEF8BDF452CA17CB4FD31F659A9", ORG);
		return id;
	}

	/** Anonymous POST /core/security/login; the session it opened becomes the current cookie. */
	JSONObject anonLogin(Map<String, String> fields) {
		// Cleared so that no earlier session goes along with this login request.
		cookie = null;
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		fields.forEach(form::add);
		ResponseEntity<String> res = exchange(HttpMethod.POST, "/core/security/login", form, MediaType.APPLICATION_FORM_URLENCODED);
		// Keeps only the name=value part of the JSESSIONID header; for example, "JSESSIONID=abc;
		// Path=/" becomes "JSESSIONID=abc". The result is null if the answer set no such cookie.
		cookie = res.getHeaders().get(HttpHeaders.SET_COOKIE).stream().filter(c -> c.startsWith("JSESSIONID="))
				.map(c -> c.substring(0, c.indexOf(';'))).findFirst().orElse(null);
		return JSON.parseObject(res.getBody());
	}

	@Test
	void sendsLoginRegisterForgotAndCommonCodes() {
		// Only known gets a user, which decides which kinds of code each phone may ask for.
		String known = newPhone();
		String unknown = newPhone();
		addUser(known, "Aa123456");
		// Each kind is recorded under its own name, so each send is checked with the sentCode key
		// of the same kind.
		assertEquals("OK", send("login", known, ORG).getString("state"));
		assertNotNull(sms.sentCode(known, "login"));
		assertEquals("OK", send("regedit", unknown, ORG).getString("state"));
		assertNotNull(sms.sentCode(unknown, "regedit"));
		assertEquals("OK", send("forgetpwd", known, ORG).getString("state"));
		assertNotNull(sms.sentCode(known, "forgetpwd"));
		assertEquals("OK", send("common", unknown, ORG).getString("state"));
		assertNotNull(sms.sentCode(unknown, "common"));
		// 登录/忘记密码须为已注册手机号，注册须为未注册手机号
		assertEquals("该手机号未注册，请先进行注册", send("login", unknown, ORG).getString("msg"));
		// The refusal texts differ from kind to kind, so each one is matched exactly.
		assertEquals("发送失败：该手机号未注册", send("forgetpwd", unknown, ORG).getString("msg"));
		assertEquals("该手机号已注册，不可重复注册", send("regedit", known, ORG).getString("msg"));
	}

	/** An SMS answer written by a serializer made with a date format has its dates in that format. */
	@Test
	void answerSerializerWritesDatesInItsFormat() throws Exception {
		// The date goes into the obj field, so the way obj is written shows the format the
		// serializer was built with.
		SendSmsResVo res = new SendSmsResVo(RetVo.retstate.OK, "", null, new GregorianCalendar(2024, 0, 2).getTime());
		assertEquals("2024/01/02", JSON.parseObject(res.toString(new FastJsonSerializeImp("yyyy/MM/dd"))).getString("obj"));
	}

	@Test
	void logsInWithTheSmsCodeOnlyOnce() {
		String phone = newPhone();
		String id = addUser(phone, "Aa123456");
		// A login code has to exist before the SMS login form can use it.
		assertEquals("OK", send("login", phone, ORG).getString("state"));
		Map<String, String> form = new HashMap<>();
		// With isSms set, ZHANGHM holds the phone rather than the account "sms"+phone, and the
		// test still expects the added user's id back.
		form.put("orgCode", "000");
		form.put("ZHANGHM", phone);
		form.put("isSms", "1");
		form.put("smsCode", "x");
		// A wrong code does not use up the real one, since the next login with the recorded code
		// succeeds.
		JSONObject wrong = anonLogin(form);
		assertEquals("ERROR", wrong.getString("state"));
		assertEquals("短信验证码错误", wrong.getString("msg"));
		form.put("smsCode", sms.sentCode(phone, "login"));
		JSONObject ok = anonLogin(form);
		assertEquals("OK", ok.getString("state"), ok.toJSONString());
		assertEquals(id, ok.getJSONObject("obj").getString("id"));
		// 验证码只能用一次
		assertEquals("短信验证码已失效，请重新获取", anonLogin(form).getString("msg"));
	}

	@Test
	void resetsAPasswordBySms() {
		String phone = newPhone();
		addUser(phone, "Aa123456");
		assertEquals("OK", send("forgetpwd", phone, ORG).getString("state"));
		Map<String, Object> body = new HashMap<>();
		body.put("SHOUJH", phone);
		body.put("ORGID", ORG);
		body.put("PSW", "Bb654321");
		// Picks a code that surely differs from the one sent: 111111 if the sent code happens to
		// be 000000, otherwise 000000.
		body.put("smscode", "000000".equals(sms.sentCode(phone, "forgetpwd")) ? "111111" : "000000");
		assertEquals("ERROR", json(HttpMethod.POST, "/admin/coreuser/forgetpsw", body).getString("state"));
		// The refused reset must leave the old password working.
		assertNotNull(login("000", "sms" + phone, "Aa123456"));
		body.put("smscode", sms.sentCode(phone, "forgetpwd"));
		JSONObject ret = json(HttpMethod.POST, "/admin/coreuser/forgetpsw", body);
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		assertNotNull(login("000", "sms" + phone, "Bb654321"));
		// After the reset only the new password logs in, and the test expects null from login with
		// the old one.
		assertEquals(null, login("000", "sms" + phone, "Aa123456"));
	}

	@Test
	void registersWithTheImageAndSmsChecksTheOrgAsksFor() {
		String phone = newPhone();
		Map<String, String> form = new HashMap<>();
		form.put("ORGID", CHECK_ORG);
		form.put("ZHANGHM", "nobody");
		anonLogin(form);// 匿名会话记下机构
		// With no image code in the session, the request is refused before any SMS goes out, as
		// the next check shows.
		assertEquals("图形验证码错误", send("regedit", phone, CHECK_ORG).getString("msg"));
		assertEquals(null, sms.sentCode(phone, "regedit"));
		// The session id is the cookie value after "JSESSIONID=", and the stored session is read
		// through the DAO.
		SessionDAO sessionDAO = ((DefaultWebSessionManager) sessionManager).getSessionDAO();
		Session session = sessionDAO.readSession(cookie.substring("JSESSIONID=".length()));
		session.setAttribute(VerifyCodeUtil.getValidCodeKey("k"), "4321");// 图形验证码图片上显示的内容
		// Without update the stored session would not hold the attribute that the next request
		// reads.
		sessionDAO.update(session);
		// Same session cookie, and vcode 4321 now matches what was stored under key k, so the code
		// is sent.
		JSONObject sent = getJson("/core/sms/send/regedit/smscode?phone=" + phone + "&vcodekey=k&vcode=4321&orgid=" + CHECK_ORG);
		assertEquals("OK", sent.getString("state"), sent.toJSONString());
		Map<String, Object> user = new HashMap<>();
		user.put("ZHANGHM", "reg" + phone);
		user.put("OBJNAME", "注册" + phone);
		user.put("PSW", "Aa123456");
		user.put("SHOUJH", phone);
		user.put("ORGID", CHECK_ORG);
		// Registration checks the image code again with the same key and value, and also takes the
		// SMS code that the org's registration option asks for.
		user.put("vcodekey", "k");
		user.put("validCode", "4321");
		user.put("smscode", sms.sentCode(phone, "regedit"));
		JSONObject ret = json(HttpMethod.PUT, "/core/security/regedit", user);
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		assertEquals(phone, ret.getJSONObject("obj").getString("shoujh"));
		// hasExisted is 1 for the phone just registered, and 0 for a fresh random phone, whose
		// answer also carries the not-registered message.
		JSONObject exists = getJson("/core/sms/phone/hasexisted?phone=" + phone + "&orgid=" + CHECK_ORG);
		assertEquals(1, exists.getJSONObject("obj").getIntValue("hasExisted"));
		JSONObject none = getJson("/core/sms/phone/hasexisted?phone=" + newPhone() + "&orgid=" + CHECK_ORG);
		assertEquals(0, none.getJSONObject("obj").getIntValue("hasExisted"));
		assertEquals("该手机号未注册", none.getString("msg"));
	}

	@Test
	void sendsMessagesOnlyThroughAnSmsService() {
		String phone = newPhone();
		Map<String, Object> msg = new HashMap<>();
		// className picks the sending service by class name; the local SMS service is accepted and
		// records the message under templateCode.
		msg.put("className", LocalSmsServiceImpl.class.getName());
		msg.put("mobile", phone);
		msg.put("templateCode", "notice");
		assertEquals("OK", json(HttpMethod.POST, "/core/sms/sendsms", List.of(msg)).getString("state"));
		assertNotNull(sms.sentCode(phone, "notice"));
		// A class that is not an SMS service is refused with ERROR, and notSmsLoaded staying false
		// shows that its static block never ran.
		msg.put("className", NotSms.class.getName());
		assertEquals("ERROR", json(HttpMethod.POST, "/core/sms/sendsms", List.of(msg)).getString("state"));
		assertFalse(notSmsLoaded);
	}
}
