/*
 * Service contract for reading, saving and removing user authorizations.
 */
package com.quavora.admin.service;

import com.quavora.admin.entity.CoreRightRes;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.entity.CoreUserDept;

import java.util.List;

public interface CoreRoleAuthService {
	RetVo findUserAuth(CoreRightRes condition);

	/**
	 * Declared to throw Exception; callers must handle a failed save.
	 */
	RetVo saveUserAuth(List<CoreRightRes> list) throws Exception;

	void removeauth(CoreUserDept core);
}
