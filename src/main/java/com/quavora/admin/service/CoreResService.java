/*
 * Service contract for menu and function resources that covers querying menus, systems and linked
 * models, maintaining detail records, and removal, layered over BaseService.
 */
package com.quavora.admin.service;

import com.quavora.admin.entity.CoreRes;
import com.quavora.z1.core.base.BaseService;

import java.util.List;
import java.util.Map;

/**
 * @描述：菜单管理 Service
 *
 */
public interface CoreResService extends BaseService<CoreRes> {

	public List<CoreRes> findMenuData(Map<String,Object> condition);

	/**
	 * Declared to throw Exception, so callers must handle or pass on failures during removal.
	 */
	void removeById(CoreRes core) throws Exception;

	void updCoreresmx(CoreRes coreRes);

	void delCoreresmx(CoreRes coreResmx);



	void delAndInsertCoreresmx(CoreRes coreResmx);

	int findMaxFloatSort();

	List<CoreRes> findSystem();

	void doPageModelRights(Map<String,Object> paramObj);

	List<CoreRes> findMenuLinkModel(Map<String,Object> condition);

	List<CoreRes> findByIds(List<String> modelList);

	List<String> findByParents(String sysParentid);
	/**以下菜单不需要登录即可访问**/
	List<CoreRes> findNotLoginFunctions(String url);
}
