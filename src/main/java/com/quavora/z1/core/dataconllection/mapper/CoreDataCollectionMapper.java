/*
 * Repository interface for data-collection records, adding one primary-key update to the base
 * mapper's operations.
 */
package com.quavora.z1.core.dataconllection.mapper;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.dataconllection.entity.CoreDataCollection;

import org.springframework.stereotype.Repository;

@Repository
public interface CoreDataCollectionMapper extends BaseMapper<CoreDataCollection> {

	void updateByPrimaryKeyWithBLOBs(CoreDataCollection coreDataCollection);

	
}
