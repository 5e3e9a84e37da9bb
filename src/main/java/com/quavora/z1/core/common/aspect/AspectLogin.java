/*
 * Wraps the login controller call and, after a successful login, queues a data-collection record
 * describing the client's browser. The record is tied to the logged-in user and a fixed model id.
 * When the collection switch in config is not "1", it stops the DcQueue instead. The login result
 * is returned unchanged in every case.
 */
package com.quavora.z1.core.common.aspect;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.dataconllection.entity.CoreDataCollection;
import com.quavora.z1.core.dataconllection.util.DcQueue;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

//这里面定义了不同的切面对应的方法
@Component
@Aspect
public class AspectLogin {
	//登录之后的切点
	@Around("execution(* com.quavora.z1.core.controller.CoreSecurityController.login(..))")
	public RetVo afterLogin(ProceedingJoinPoint join) throws Throwable {
		// Login runs first so that the returned RetVo carries the user for the record.
		RetVo vo = (RetVo)join.proceed();//执行登录方法
		if(vo.getState( ) ==RetVo.retstate.ERROR)
			return vo;
		// Any config value other than "1", including null, turns collection off.
		if(!"1".equals(Context.getInstance().config.getConfig("1FE75FB5DC5B40B6B6C2F378EA0A92DF"))) {
			//取消
			DcQueue.stopQueue();
			return vo;
		}
		
		// Assumes the call runs on a thread bound to an HTTP request.
		HttpServletRequest  request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String useAget = getClientType(request);
		CoreDataCollection entity = new CoreDataCollection();
		entity.setRWID(UtilServiceImpl.getUUID());
		entity.setDC_VALUE(useAget);
		entity.setDC_TYPE("Aspect");
		entity.setOBJNAME("登录之后的切面");
		entity.setDC_MODELID("2EA64FFE83514ABB95614361A8861267");
		// The returned object is expected to be a UserVo on a successful login.
		entity.setSYS_CREATOR(((UserVo)vo.getObj()).getId());
		Map<String, Object> map = new HashMap<String,Object>(3);
		map.put("DC", entity);
		map.put("USERVO", vo.getObj()); //具体用户类型需要强制类型转换
		map.put("MODELID", "2EA64FFE83514ABB95614361A8861267");
		DcQueue.addQueue(map);
		return vo;
	}

	private String getClientType(HttpServletRequest request) {
		// Null header becomes "", and lowercasing makes every match case-insensitive; an empty
		// agent ends at the fallback.
		String useragent = StringUtils.defaultString(request.getHeader("User-Agent")).toLowerCase();
		String ucName = "ubrowser";
		String chromeName = "chrome";
		String firefoxName = "firefox";
		String ieName = "msie";
		String edgeName = "edge";
		String windowsName = "window";
		String androidName = "android";
		String iphoneName = "iphone";
		String winphoneName = "winphone";
		String managerName = "manager";
		String qqBrowserName = "qqbrowser";
		String jrName = "compatible";
		String quickName = "applewebkit";
		String operaName = "opera";
		String appleName = "safari";
		
		if (useragent.contains(ucName)) {
			return "UC浏览器";
		}
		// Order matters: Edge agents also contain "chrome", and Chrome agents also contain
		// "safari" and "applewebkit", so the more specific names are tested first.
		if (useragent.contains(edgeName)) {
			return "Edge浏览器";
		}
		if (useragent.contains(chromeName)) {
			return "谷歌浏览器";
		}
		if (useragent.contains(firefoxName)) {
			return "火狐浏览器";
		}
		// IE 11 agents omit "msie", so they are found through "trident" plus "rv:11.0".
		boolean isIE11 = useragent.contains("trident") && useragent.contains("rv:11.0");
		if (isIE11) {
			return "IE浏览器,版本为11";
		}
		if (useragent.contains(ieName)) {
			// Takes the version from the second ';' segment, e.g. "mozilla/4.0 (compatible; msie
			// 8.0; windows nt 6.1)" gives " msie 8.0", which yields "8.0".
			String[] stringList = useragent.split(";");
			String verisons = stringList[1];
			String verison = verisons.substring(verisons.indexOf("msie") + 5);
			return "IE浏览器,版本为" + verison;
		}

		if (useragent.contains(qqBrowserName)) {
			return "qq浏览器";
		}
		if (useragent.contains(jrName)) {
			return "360浏览器，兼容模式";
		}
		if (useragent.contains(quickName)) {
			return "360浏览器，急速模式";
		}
		if(useragent.contains(operaName)) {
			return "opera浏览器";
		}
		if(useragent.contains(appleName)) {
			return "苹果浏览器";
		}
		if (useragent.contains(androidName)) {
			return "安卓手机";
		}
		if (useragent.contains(iphoneName)) {
			return "苹果手机";
		}
		if (useragent.contains(winphoneName)) {
			return "Mac";
		}
		if(useragent.contains(managerName)) {
			return "管理端";
		}
		// Any agent that matches nothing is reported as "window".
		return windowsName;
	}

}
