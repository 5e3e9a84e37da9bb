/*
 * Keeps Shiro sessions in Redis as a Shiro session DAO. It uses a Jedis pool that setRedisManager
 * builds and stores in the JedisPoolManager, so that setter must run before any session call. Each
 * save writes up to three keys with the same TTL: the serialized session under the session prefix
 * plus id, the user id under the session-id prefix plus id, and an online marker under the uid
 * prefix plus user id. delete removes those keys and the user's permission key, finding the user
 * through the session-id mapping. Reads, key scans and the online check go through
 * JedisPoolManager's get and keys rather than the pool.
 */
package com.quavora.z1.core.cache.redis;

import com.quavora.z1.core.security.entity.UserVo;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.eis.AbstractSessionDAO;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.crazycake.shiro.SerializeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisException;

public class RedisSessionDAO extends AbstractSessionDAO {
  private static Logger logger = LoggerFactory.getLogger(RedisSessionDAO.class);
  /**
   * Shiro会话的前缀
   */
  private String shiro_redis_session_pre = "shiro_redis_session:";
  /**
   * sessionId前缀
   */
  private String shiro_shessionid_pre = "shiro_sessionid:";
  /**
   * 用户ID
   */
  private String uid_pre = "uid:";
  /**
   * session的过期时间
   */
  private long expire = 3600;

  /**
   * Prefix of per-user permission keys; this class never writes them and only deletes them in
   * delete.
   */
  private final String PERMISSION_PRE = "permission:";

  /**
   * Jedis缓存管理器
   */
  private JedisPoolManager redisManager;

  public String getShiro_redis_session_pre() {
    return shiro_redis_session_pre;
  }


  public void setShiro_redis_session_pre(String shiro_redis_session_pre) {
    this.shiro_redis_session_pre = shiro_redis_session_pre;
  }


  /**
   * @return the shiro_shessionid_pre
   */
  public String getShiro_shessionid_pre() {
    return shiro_shessionid_pre;
  }


  /**
   * @param shiro_shessionid_pre
   */
  public void setShiro_shessionid_pre(String shiro_shessionid_pre) {
    this.shiro_shessionid_pre = shiro_shessionid_pre;
  }


  /**
   * @return the uid_pre
   */
  public String getUid_pre() {
    return uid_pre;
  }


  /**
   * @param uid_pre the uid_pre to set
   */
  public void setUid_pre(String uid_pre) {
    this.uid_pre = uid_pre;
  }


  /**
   * @return the expire
   */
  public long getExpire() {
    return expire;
  }


  /**
   * @param expire
   */
  public void setExpire(long expire) {
    this.expire = expire;
  }


  /**
   * @return the redisManager
   */
  public JedisPoolManager getRedisManager() {
    return redisManager;
  }


  /**
   * @param redisManager the redisManager to set
   */
  @SuppressWarnings("resource")
  public void setRedisManager(JedisPoolManager redisManager) {
    // Builds a new pool from the manager's host and port and passes its expire value as the Jedis
    // timeout. When a password is set, it is added with SSL off. The pool is written back into the
    // manager, and every other method reads it from there.
    this.redisManager = redisManager;
    JedisPool jedisPool = null;
    if (this.redisManager.getPassword() != null) {
      jedisPool = new JedisPool(new JedisPoolConfig(), this.redisManager.getHost(),
          this.redisManager.getPort(), this.redisManager.getExpire(), this.redisManager.getPassword(), false);
    } else {
      jedisPool = new JedisPool(new JedisPoolConfig(), this.redisManager.getHost(),
          this.redisManager.getPort(), this.redisManager.getExpire());
    }
    this.redisManager.setJedisPool(jedisPool);
  }

  /**
   * Rewrites all keys of the session, which also resets their TTL to expire.
   */
  public void update(Session session) throws UnknownSessionException {
    saveSession(session);
  }


  /**
   * save session
   * 
   * @param session
   * @throws UnknownSessionException
   */
  private void saveSession(Session session) throws UnknownSessionException {
    if (session != null && session.getId() != null) {

      // redis中保存session本身、sessionid与用户的对应关系以及用户的在线状态
      session.setTimeout(getExpire() * 1000);// set expire time
      Long redisExpire = getExpire();
      // setex takes an int number of seconds, so the long expire is narrowed here.
      int timeout = redisExpire.intValue();
      // 处理会话key 与value
      JedisPool jedisPool = redisManager.getJedisPool();
      Jedis jedis = null;
      try {
        jedis = jedisPool.getResource();
        byte[] userKey = getSessionDatasKey(session);
        jedis.setex(userKey, timeout, SerializeUtils.serialize(session));

        String uid = getUserId(session);
        // Sessions without a principal, for which getUserId gives an empty string, store only the
        // session-data key, with no user mapping or online marker.
        if (null != uid && !"".equals(uid)) {
          byte[] sessionIdKey = getSessionIdKey(session);
          jedis.setex(sessionIdKey, timeout, uid.getBytes());
          // 保存该用户的在线状态
          jedis.setex(getSessionStateKey(uid), timeout, "online".getBytes());
        }
        // The connection goes back to the pool only on success. On failure it is returned as
        // broken and the error is rethrown as a JedisException.
        returnResource(jedis);
      } catch (Exception ex) {
        if (jedis != null) {
          returnBrokenResource(jedis);
        }
        throw new JedisException(ex);
      }

    } else {
      logger.error("session or session id is null");
    }
  }

  /**
   * These key helpers append the id or user id to a prefix and encode the string with the platform
   * default charset via getByteKey.
   */
  byte[] getSessionDatasKey(Session session) {
    return getByteKey(shiro_redis_session_pre, session.getId());
  }

  byte[] getSessionIdKey(Session session) {
    return getByteKey(shiro_shessionid_pre, session.getId());
  }

  byte[] getSessionStateKey(String uid) {
    return getByteKey(uid_pre, uid);
  }

  byte[] getSessionPermissionKey(String uid) {
    return getByteKey(PERMISSION_PRE, uid);
  }

  @Override
  public void delete(Session session) {

    if (session == null || session.getId() == null) {
      logger.error("session or session id is null");
      return;
    }
    logger.debug("delete session[" + session.getId() + "]");
    JedisPool jedisPool = redisManager.getJedisPool();
    Jedis jedis = null;
    try {
      jedis = jedisPool.getResource();
      byte[] delKey = getSessionDatasKey(session);
      if (delKey != null)
        jedis.del(delKey);

      // The user id is read before its mapping key is deleted, because it is needed to build the
      // online and permission keys.
      byte[] userKey = getSessionIdKey(session);
      byte[] uid = jedis.get(userKey);
      jedis.del(userKey);

      if (uid != null) {
        jedis.del(getSessionStateKey(new String(uid)));
        jedis.del(getByteKey(PERMISSION_PRE, new String(uid)));
      }
      returnResource(jedis);
    } catch (Exception ex) {
      if (jedis != null) {
        returnBrokenResource(jedis);
      }
      throw new JedisException(ex);
    }

  }

  public void returnResource(Jedis jedis) {
    JedisPool jedisPool = redisManager.getJedisPool();
    jedisPool.returnResource(jedis);
  }

  public void returnBrokenResource(Jedis jedis) {
    JedisPool jedisPool = redisManager.getJedisPool();
    jedisPool.returnBrokenResource(jedis);
  }

  /**
   * Finds every key starting with the session prefix and deserializes each stored value; an empty
   * set comes back when nothing matches.
   */
  @Override
  public Collection<Session> getActiveSessions() {
    Set<Session> sessions = new HashSet<Session>();
    Set<byte[]> keys = redisManager.keys(this.shiro_redis_session_pre + "*");
    if (keys != null && keys.size() > 0) {
      for (byte[] key : keys) {
        Session s = (Session) SerializeUtils.deserialize(redisManager.get(key));
        sessions.add(s);
      }
    }

    return sessions;
  }

  /**
   * True while the user's online marker exists, which lasts until the TTL set by that user's
   * latest session save runs out.
   */
  public boolean isOnLine(String uid) {
    Set<byte[]> keys = redisManager.keys(uid_pre+uid);
    if (keys != null && keys.size() > 0) {
      return true;
    }
    return false;
  }



  /**
   * Generates and assigns an id before saving, since saveSession writes nothing for a session
   * without an id.
   */
  @Override
  protected Serializable doCreate(Session session) {
    Serializable sessionId = this.generateSessionId(session);
    this.assignSessionId(session, sessionId);
    this.saveSession(session);
    return sessionId;
  }

  /**
   * Returns null for a null id or when the session key is absent, for example after its TTL has
   * expired.
   */
  @Override
  protected Session doReadSession(Serializable sessionId) {
    if (sessionId == null) {

      return null;
    }
    byte[] bkey = getByteKey(shiro_redis_session_pre, sessionId);
    byte[] sessionBytes = redisManager.get(bkey);
    if (sessionBytes != null) {
      return (Session) SerializeUtils.deserialize(sessionBytes);
    }
    return null;
  }

  private byte[] getByteKey(String preKey, Serializable sessionId) {
    String key = preKey + sessionId;
    return key.getBytes();
  }

  /**
   * A UserVo principal gives its id, and any other principal is cast to String, so another type
   * throws ClassCastException, which saveSession rethrows as a JedisException. No principal gives
   * an empty string.
   */
  private String getUserId(Session session) {
    SimplePrincipalCollection pricipal = (SimplePrincipalCollection) session
        .getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY);
    if (null != pricipal) {
      Object ret = pricipal.getPrimaryPrincipal();
      if (ret instanceof UserVo)
        return ((UserVo) ret).getId();
      else
        return (String) ret;
    }
    return "";
  }

}
