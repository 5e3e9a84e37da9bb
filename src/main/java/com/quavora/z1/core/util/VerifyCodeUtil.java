/*
 * Generates four-digit numeric captcha images as PNG into an HTTP response and later checks user
 * input against the stored text. outputCaptcha builds a freshly configured captcha service per
 * call and picks a ripple filter by VCTtype. It writes the image and stores the drawn text in the
 * servlet session under a key made from a fixed prefix plus the optional vcodekey request
 * parameter. getValidCode and checkValidCode build the same key and read it from the session that
 * Context's security service reports as current.
 */
package com.quavora.z1.core.util;

import com.github.bingoohuang.patchca.background.MyCustomBackgroundFactory;
import com.github.bingoohuang.patchca.color.ColorFactory;
import com.github.bingoohuang.patchca.custom.ConfigurableCaptchaService;
import com.github.bingoohuang.patchca.filter.predefined.CurvesRippleFilterFactory;
import com.github.bingoohuang.patchca.filter.predefined.DiffuseRippleFilterFactory;
import com.github.bingoohuang.patchca.filter.predefined.DoubleRippleFilterFactory;
import com.github.bingoohuang.patchca.filter.predefined.MarbleRippleFilterFactory;
import com.github.bingoohuang.patchca.filter.predefined.WobbleRippleFilterFactory;
import com.github.bingoohuang.patchca.font.RandomFontFactory;
import com.github.bingoohuang.patchca.utils.encoder.EncoderHelper;
import com.github.bingoohuang.patchca.word.RandomWordFactory;
import com.quavora.z1.core.context.Context;

import java.awt.Color;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyCodeUtil {
	private static Logger log = LoggerFactory.getLogger(VerifyCodeUtil.class);
	/**
	 * Shared by every request; it picks color channels and, for the complex type, which distortion
	 * filter to use.
	 */
	private static Random random = new Random();

	private static final String VALID_CODE = "validCode_";

	/**
	 * none has no case in either switch, so it yields a null service and outputCaptcha returns
	 * null without writing anything.
	 */
	public enum VCTtype {
		none("none"), // 无验证码
		simple("simple"), // 简单验证码，无背景
		common("common"), // 普通验证码
		complex("complex"); // 复杂验证码，5种干扰线效果

		private String action;

		private VCTtype(String action) {
			this.action = action;
		}

		public String getAction() {
			return action;
		}
	}

	/**
	 * 获取验证码
	 * 
	 */
	private static ConfigurableCaptchaService getConfigurableCaptchaServiceNewInstance(VCTtype vcTtype) {
		ConfigurableCaptchaService cs = new ConfigurableCaptchaService();
		// Each color gets one randomly chosen channel held to 0..70 while the other two span
		// 0..255; for example i=1 keeps green at 70 or below, so no drawn color is bright in all
		// three channels.
		cs.setColorFactory(new ColorFactory() {
			@Override
			public Color getColor(int x) {
				int[] c = new int[3];
				int i = random.nextInt(c.length);
				for (int fi = 0; fi < c.length; fi++) {
					if (fi == i)
						c[fi] = random.nextInt(71);
					else
						c[fi] = random.nextInt(256);
				}
				return new Color(c[0], c[1], c[2]);
			}
		});
		RandomWordFactory wf = new RandomWordFactory();
		// The three real types share the digit alphabet; any other value returns null, and the
		// caller must not use the service.
		switch (vcTtype) {
		case simple:
			wf.setCharacters("0123456789");
			break;
		case common:
			wf.setCharacters("0123456789");
			break;
		case complex:
			wf.setCharacters("0123456789");
			break;
		default:
			return null;
		}
		// Min and max are both 4, so every code is exactly four digits, drawn at 32 px on a 90x40
		// image.
		wf.setMaxLength(4);
		wf.setMinLength(4);
		cs.setWordFactory(wf);
		cs.setWidth(90);
		cs.setHeight(40);

		((RandomFontFactory) cs.getFontFactory()).setMaxSize(32);
		((RandomFontFactory) cs.getFontFactory()).setMinSize(32);

		// simple keeps the library's default background, while common and complex get the custom
		// background.
		if (!vcTtype.equals(VCTtype.simple)) {
			MyCustomBackgroundFactory background = new MyCustomBackgroundFactory();
			cs.setBackgroundFactory(background);
		}
		return cs;
	}

	/**
	 * Turns off caching and sets Last-Modified, Date and Expires to the same current time, so the
	 * browser requests a new image each time.
	 */
	static protected void setResponseHeaders(HttpServletResponse response) {
		response.setContentType("image/png");
		response.setHeader("Cache-Control", "no-cache, no-store");
		response.setHeader("Pragma", "no-cache");
		long time = System.currentTimeMillis();
		response.setDateHeader("Last-Modified", time);
		response.setDateHeader("Date", time);
		response.setDateHeader("Expires", time);
	}

	public static String outputCaptcha(HttpServletRequest request, HttpServletResponse response, VCTtype vcTtype) {
		// cs is null for none, but the default branch below returns before cs is used.
		ConfigurableCaptchaService cs = getConfigurableCaptchaServiceNewInstance(vcTtype);
		String vcodekey =  request.getParameter("vcodekey");
		switch (vcTtype) {
		case simple:
			cs.setFilterFactory(new CurvesRippleFilterFactory(cs.getColorFactory()));
			break;
		case common:
			switch (random.nextInt(2)) {
			case 0:
				cs.setFilterFactory(new MarbleRippleFilterFactory());
				break;
			case 1:
				cs.setFilterFactory(new MarbleRippleFilterFactory());
				break;
			}
			break;
		case complex:
			// One of five filters is chosen with equal chance for each image.
			switch (random.nextInt(5)) {
			case 0:
				cs.setFilterFactory(new CurvesRippleFilterFactory(cs.getColorFactory()));
				break;
			case 1:
				cs.setFilterFactory(new MarbleRippleFilterFactory());
				break;
			case 2:
				cs.setFilterFactory(new DoubleRippleFilterFactory());
				break;
			case 3:
				cs.setFilterFactory(new WobbleRippleFilterFactory());
				break;
			case 4:
				cs.setFilterFactory(new DiffuseRippleFilterFactory());
				break;
			}
			break;
		default:
			return null;
		}

		// Reuses the caller's session if there is one and creates it otherwise, so the code always
		// has a place to be stored.
		HttpSession session = request.getSession(false);
		if (session == null)
			session = request.getSession();

		// Headers go out before the image bytes, since a servlet response cannot change headers
		// once the body is committed.
		setResponseHeaders(response);
		String verifyCode = "";
		try {
			// The code is stored only after the image is written; on any exception nothing is
			// stored, the error is logged and "...." is returned.
			verifyCode = EncoderHelper.getChallangeAndWriteImage(cs, "png", response.getOutputStream());
			session.setAttribute(getValidCodeKey(vcodekey), verifyCode);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			verifyCode = "....";
		}
		return verifyCode;
	}
	/**
	 * A null key maps to the bare prefix, so callers without a vcodekey share one slot per
	 * session; "login" becomes "validCode_login".
	 */
	public static String getValidCodeKey(String vcodekey) {
		return VALID_CODE + (null == vcodekey? "":vcodekey);
	}
	/**
	 * 获取当前验证码
	 * 
	 * @param vcodekey：验证码标识
	 * @return String：验证码字符串
	 */
	public static String getValidCode(String vcodekey) {
		String key = getValidCodeKey(vcodekey);
		return (String) Context.getInstance().securityService.getCurrentSession().getAttribute(key);
	}

	/**
	 * 验证验证码是否正确
	 * 
	 * @param vcodekey：验证码标识
	 * @param vcode：填入的验证码
	 * @param bRemove：为true时将当前验证码删除
	 * @return boolean：验证是否成功
	 */
	public static boolean checkValidCode(String vcodekey, String vcode, Boolean bRemove) {
		// Fails on blank input, on a missing stored code, or on a case-insensitive mismatch; the
		// finally block still removes the code when bRemove is true, so a removing check spends
		// the code even when it fails.
		String key = getValidCodeKey(vcodekey);
		Session session = Context.getInstance().securityService.getCurrentSession();
		try {
			if (StringUtils.isBlank(vcode)) {
				return false;
			}
			String sessionVcode = (String) session.getAttribute(key);
			if (StringUtils.isBlank(sessionVcode)) {
				return false;
			}
			if (!(sessionVcode.equalsIgnoreCase(vcode))) {
				return false;
			}
		} finally {
			if (bRemove != null && bRemove == true) {
				session.removeAttribute(key);
			}
		}
		return true;
	}

	/**
	 * Leaves the stored code in place, so the same code can be checked again.
	 */
	public static boolean checkValidCode(String vcodekey,  String vcode) {
		return checkValidCode(vcodekey,vcode, false);
	}
}
