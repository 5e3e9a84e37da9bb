/*
 * Replaces Activiti's user lookup with stubs: finding a user by code always yields null, and a
 * user's groups are always a new empty list.
 */
package com.quavora.z1.core.workflow.usermanager;

import org.activiti.engine.identity.Group;
import org.activiti.engine.impl.persistence.entity.UserEntity;
import org.activiti.engine.impl.persistence.entity.UserEntityManager;

import java.util.ArrayList;
import java.util.List;

//自定义用户管理器
public class CustomUserEntityManager extends UserEntityManager {

  @Override
  public UserEntity findUserById(final String userCode) {
    return null;
  }

  public List<Group> findGroupsByUser(final String userCode) {
    return new ArrayList<Group>();
  }
}
