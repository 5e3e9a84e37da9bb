/*
 * Replaces Activiti's group lookup with stubs that find nothing: both finders return a new empty
 * list whatever user code, query or page is passed.
 */
package com.quavora.z1.core.workflow.usermanager;

import org.activiti.engine.identity.Group;
import org.activiti.engine.impl.GroupQueryImpl;
import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.persistence.entity.GroupEntityManager;

import java.util.ArrayList;
import java.util.List;

//自定义组管理器
public class CustomGroupEntityManager extends GroupEntityManager {
  public List<Group> findGroupsByUser(final String userCode) {
    return new ArrayList<Group>();
  }

  public List<Group> findGroupByQueryCriteria(GroupQueryImpl query, Page page) {
      return new ArrayList<Group>();
  }
}
