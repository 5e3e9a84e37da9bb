/*
 * MyBatis mapper for CoreRes rows and their detail records, adding lookups by parent,
 * organization, id list and model on top of BaseMapper.
 */
package com.quavora.admin.mapper;

import com.quavora.admin.entity.CoreRes;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @描述：菜单管理 Mapper
 * 
 */
@Repository
public interface CoreResMapper extends BaseMapper<CoreRes> {




	CoreRes selectWithOptionsByPrimaryKey(String objID);

	List<CoreRes> selectFunction(Map<String,Object> param);

	/** 插入功能相关明细信息 */
	int insertCoreresmx(CoreRes coreResmx);

	/** 只加载菜单、且不是目录  */
	List<CoreRes> selectMenu(Map<String,Object> param);

	void delCoreresmx(CoreRes coreResmx);

	/**
	 * Declared as a primitive int, so MyBatis throws a BindingException if the query yields no
	 * value, rather than returning zero.
	 */
	int selectMaxCount();

	int updateByPrimaryKeyWithBLOBs(CoreRes coreRes);

	int selectFunLinkMenu(@Param("RWID") String objID);

	List<CoreRes> selectOrgResData(@Param("ORGID") String orgid);

	List<CoreRes> selectOrgmxResData(@Param("ORGID") String orgid);

	List<CoreRes> selectByPid(@Param("SYS_PARENTID") String sYS_PARENTID);

	/** 获取功能列表 */
	List<CoreRes> selectMxList(Map<String,Object> param);

	String selectModelValue(@Param("RWID") String mID);

	/** 查询某功能点建模功能 */
	List<Map<String,Object>> selectMenuModelValue(Map<String,Object> param);

	List<CoreRes> selectSystem();

	List<CoreRes> selectMenuLinkModel(Map<String,Object> param);

	List<CoreRes> selectByIds(@Param("modelList") List<String> modelList);

	List<String> selectByParents(@Param("id") String resParentId);

	void deleteBySysParentid(@Param("SYS_PARENTID")String rWID);



}
