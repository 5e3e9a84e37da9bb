/*
 * Supplies a CustomUserEntityManager as the session for user identity: the factory registers under
 * UserEntityManager and each openSession call returns the single instance injected through the
 * setter.
 */
package com.quavora.z1.core.workflow.usermanager;

import org.activiti.engine.impl.interceptor.Session;
import org.activiti.engine.impl.interceptor.SessionFactory;
import org.activiti.engine.impl.persistence.entity.UserEntityManager;

public class CustomUserEntityManagerFactory implements SessionFactory {
  private CustomUserEntityManager customUserEntityManager;

  public CustomUserEntityManager getCustomUserEntityManager() {
    return customUserEntityManager;
  }

  public void setCustomUserEntityManager(CustomUserEntityManager customUserEntityManager) {
    this.customUserEntityManager = customUserEntityManager;
  }

  @Override
  public Class<?> getSessionType() {
    // Keyed by the UserEntityManager base class, so lookups of that session type receive the
    // custom subclass.
    return UserEntityManager.class;
  }

  @Override
  public Session openSession() {
    return customUserEntityManager;
  }
}
