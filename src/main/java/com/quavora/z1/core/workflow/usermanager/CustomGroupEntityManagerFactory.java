/*
 * Supplies a CustomGroupEntityManager as the session for group identity: the factory registers
 * under the GroupIdentityManager type and each openSession call returns the one instance injected
 * through the setter.
 */
package com.quavora.z1.core.workflow.usermanager;

import org.activiti.engine.impl.interceptor.Session;
import org.activiti.engine.impl.interceptor.SessionFactory;
import org.activiti.engine.impl.persistence.entity.GroupIdentityManager;

public class CustomGroupEntityManagerFactory implements SessionFactory {

  private CustomGroupEntityManager customGroupEntityManager;

  public CustomGroupEntityManager getCustomGroupEntityManager() {
    return customGroupEntityManager;
  }

  public void setCustomGroupEntityManager(CustomGroupEntityManager customGroupEntityManager) {
    this.customGroupEntityManager = customGroupEntityManager;
  }

  @Override
  public Class<?> getSessionType() {
    return GroupIdentityManager.class;
  }

  @Override
  public Session openSession() {
    // Returns the shared manager rather than a new one; if the setter was never called this is
    // null.
    return customGroupEntityManager;
  }
}
