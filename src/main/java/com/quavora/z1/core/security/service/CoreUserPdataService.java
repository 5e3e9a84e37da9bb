/*
 * Service for CoreUserPdata records: update and list them keyed by user id and UpdId, and count
 * records matching a comment name.
 */
package com.quavora.z1.core.security.service;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.security.entity.CoreUserPdata;

import java.util.List;

public interface CoreUserPdataService extends BaseService<CoreUserPdata> {
    int modifyByUidAndUpdId(CoreUserPdata userPdata) throws Exception;

    /**
     * The update id comes first and the user id second, the reverse of the order in the method
     * name.
     */
    List<CoreUserPdata> findListByUidAndUpdId(String updId, String userId) throws Exception;

    int findCountByCommet(String name);
}
