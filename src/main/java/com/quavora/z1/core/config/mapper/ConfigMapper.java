/*
 * MyBatis mapper for option lookups by org and key, a full option listing and version lookup. The
 * SQL binds the names orgId and key from @Param, not the Java parameter names cssdw and keys.
 */
package com.quavora.z1.core.config.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public  interface ConfigMapper {


    String getGetOpt(@Param("orgId") String cssdw, @Param("key") String keys);


    String getGetOptExt(@Param("orgId") String cssdw, @Param("key") String keys);


    String getGetRealOpt(@Param("orgId") String cssdw, @Param("key") String keys);


    // 获取真正的opt配置值
    String getGetRealOptValue(@Param("orgId")String cssdw, @Param("key")String keys);


    List<Map<String, Object>> getAllOpt();


    public List<String> selectVersion(String suosxt);
}
