package com.quavora.z1.core.workflow.usermanager;

import com.quavora.workflow.engine.identity.Group;
import com.quavora.workflow.engine.impl.GroupQueryImpl;
import com.quavora.workflow.engine.impl.Page;
import com.quavora.workflow.engine.impl.persistence.entity.GroupEntityManager;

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
