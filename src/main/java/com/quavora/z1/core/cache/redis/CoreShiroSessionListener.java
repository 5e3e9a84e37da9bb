/*
 * A Shiro session listener that prints the session id to standard output when a session stops or
 * expires, and ignores session start.
 */
package com.quavora.z1.core.cache.redis;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListener;

public class CoreShiroSessionListener implements SessionListener {

  @Override
  public void onStart(Session session) {
  }

  @Override
  public void onStop(Session session) {
    System.out.println("onStop===" + session.getId());
  }

  @Override
  public void onExpiration(Session session) {
    System.out.println("onExpiration===" + session.getId());
  }

}
