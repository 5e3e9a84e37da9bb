/*
 * MyBatis mapper for CoreWorkflowFunctions records that adds two record-based statements to the
 * shared operations inherited from BaseMapper.
 */
package com.quavora.z1.core.workflow.mapper;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.workflow.entity.CoreWorkflowFunctions;

import org.springframework.stereotype.Repository;

@Repository
public interface CoreWorkflowFunctionsMapper extends BaseMapper<CoreWorkflowFunctions> {
    int deletebyContion(CoreWorkflowFunctions record);

    int updateQiy(CoreWorkflowFunctions record);
}
