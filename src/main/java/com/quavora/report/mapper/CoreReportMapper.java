package com.quavora.report.mapper;

import com.quavora.report.entity.CoreReport;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 报表管理 Mapper（表 CORE_REPORT）
 */
@Repository
public interface CoreReportMapper extends BaseMapper<CoreReport> {
	/**
	 * 按 RWID 列表查询报表，父节点在前
	 */
	List<CoreReport> selectAll(@Param("ids") List<String> ids);
}
