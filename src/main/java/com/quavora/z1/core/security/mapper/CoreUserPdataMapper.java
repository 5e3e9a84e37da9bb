/*
 * MyBatis mapper for CoreUserPdata rows. It updates, counts and checks content keyed by user id
 * and the UPD_SHIYCJID value.
 */
package com.quavora.z1.core.security.mapper;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.CoreUserPdata;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CoreUserPdataMapper extends BaseMapper<CoreUserPdata> {
    int updateByUidAndUpdId(CoreUserPdata record) throws Exception;

    /**
     * The SQL receives the arguments as UPD_USERID and UPD_SHIYCJID, not as uid and appid.
     */
    long getCountByUidAndUpdId(@Param("UPD_USERID") String uid,@Param("UPD_SHIYCJID") String appid) throws Exception;

    int selectCountByCommet(@Param("UPD_CONTENT") String name);
}
