/*
 * Gives each new Shiro session the value of UtilServiceImpl.getUUID() as its id; the session
 * argument is not used.
 */
package com.quavora.z1.core.security.shiro.session;

import com.quavora.z1.core.util.UtilServiceImpl;

import java.io.Serializable;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.eis.SessionIdGenerator;

/**
 * 会话ID生成器：32位大写无横线UUID（与系统RWID同一规则）
 */
public class UuidSessionIdGenerator implements SessionIdGenerator {

	@Override
	public Serializable generateId(Session session) {
		return UtilServiceImpl.getUUID();
	}
}
