/*
 * Reads, writes and removes serializable values in a named cache. Each call to getCacheManager
 * reads the spring.cache.type setting through Context and picks Redis or Ehcache from it. put, get
 * and remove all resolve the manager first and throw when the setting matches neither backend.
 * clean does not use that setting: it empties every Ehcache, concurrent-map and Redis cache it can
 * reach, each in its own try block, and keeps caches whose names contain shiro-activeSession.
 */
package com.quavora.z1.core.cache;

import com.quavora.z1.core.base.ManagerService;
import com.quavora.z1.core.context.Context;

import java.io.Serializable;
import java.util.Collection;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.Cache;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.cache.support.SimpleCacheManager;
import org.springframework.cache.transaction.AbstractTransactionSupportingCacheManager;
import org.springframework.data.redis.cache.RedisCache;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CacheServiceImpl implements ManagerService {
  private static Logger log = LoggerFactory.getLogger(CacheServiceImpl.class);
  public BaseDataCacheContainer<Object> baseDataCacheContainer =
      BaseDataCacheContainer.getInsance();
  /**
   * Bound from the cacheManager property, falling back to ehCacheObjectCacheManager when that
   * property is not set.
   */
  @Value("${cacheManager:ehCacheObjectCacheManager}")
  private String cacheManagerName;

  @Override
  public void init() {
    log.info("缓存管理开始初始化...");
  }

  @Override
  public void unInit() {
  }

  /**
   * For Redis the value goes through Spring's Cache abstraction; for Ehcache it is wrapped in an
   * Element under the same key. cacheName must name an existing Ehcache cache, since getEhcache
   * gives null for an unknown name.
   */
  public void put(String cacheName, String key, Serializable value) throws Exception {
    AbstractTransactionSupportingCacheManager cacheManager = getCacheManager();
    if (cacheManager == null) {
      throw new Exception("无法获取缓存cacheManager");
    }
    if (cacheManager instanceof RedisCacheManager) {
      Cache cache = cacheManager.getCache(cacheName);
      RedisCache redisCache = (RedisCache) cache;
      redisCache.put(key, value);
    } else if (cacheManager instanceof EhCacheCacheManager) {
      CacheManager ecacheManager = ((EhCacheCacheManager) cacheManager).getCacheManager();
      Ehcache ehcache = ecacheManager.getEhcache(cacheName);
      ehcache.put(new Element(key, value));
    }
  }

  /**
   * The return type depends on the backend: Redis yields Spring's Cache.ValueWrapper and Ehcache
   * yields its Element, so callers must unwrap the value to match. Null comes back when the key is
   * absent or, for Ehcache, when no cache has that name.
   */
  public Object get(String cacheName, String key) throws Exception {
    AbstractTransactionSupportingCacheManager cacheManager = getCacheManager();
    if (cacheManager == null) {
      throw new Exception("无法获取缓存cacheManager");
    }
    if (cacheManager instanceof RedisCacheManager) {
      Cache cache = cacheManager.getCache(cacheName);
      RedisCache redisCache = (RedisCache) cache;
      return redisCache.get(key);
    } else if (cacheManager instanceof EhCacheCacheManager) {
      CacheManager ecacheManager = ((EhCacheCacheManager) cacheManager).getCacheManager();
      Ehcache ehcache = ecacheManager.getEhcache(cacheName);
      if (ehcache != null)
        return ehcache.get(key);
    }
    return null;
  }

  /**
   * Mirrors put: Redis entries are evicted through Spring's Cache and Ehcache entries are removed
   * natively, with the same existing-cache precondition.
   */
  public void remove(String cacheName, String key) throws Exception {
    AbstractTransactionSupportingCacheManager cacheManager = getCacheManager();
    if (cacheManager == null) {
      throw new Exception("无法获取缓存cacheManager");
    }
    if (cacheManager instanceof RedisCacheManager) {
      Cache cache = cacheManager.getCache(cacheName);
      RedisCache redisCache = (RedisCache) cache;
      redisCache.evict(key);
    } else if (cacheManager instanceof EhCacheCacheManager) {
      CacheManager ecacheManager = ((EhCacheCacheManager) cacheManager).getCacheManager();
      Ehcache ehcache = ecacheManager.getEhcache(cacheName);
      ehcache.remove(key);
    }
  }

  /**
   * Looks the type up again on every call and compares it case-insensitively, so EhCache selects
   * the Ehcache bean and REDIS selects the Redis one. Any other value, or none, returns null,
   * which the three callers above turn into an exception.
   */
  public AbstractTransactionSupportingCacheManager getCacheManager() {
    AbstractTransactionSupportingCacheManager cacheManager = null;
    String cacheType = Context.getInstance().config.getConfigInfo("spring.cache.type");// 缓存类型
    if ("ehcache".equalsIgnoreCase(cacheType)) {
      EhCacheCacheManager manager = Context.getInstance()
          .getBean(EhCacheCacheManager.class);
      cacheManager = manager;
    } else if ("redis".equalsIgnoreCase(cacheType)) {
      RedisCacheManager manager = Context.getInstance().getBean(RedisCacheManager.class);
      cacheManager = manager;
    }
    return cacheManager;
  }

  /**
   * REQUIRES_NEW runs the clearing in a fresh transaction and suspends any caller transaction. The
   * three backends sit in separate try blocks, so a missing bean or a failure in one does not stop
   * the others from being cleared.
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void clean() {
    try {
      // 清理ehcache
      EhCacheCacheManager manager = Context.getInstance()
          .getBean(EhCacheCacheManager.class);
      CacheManager cacheManager = manager.getCacheManager();
      String[] cacheAllNames = cacheManager.getCacheNames();
      for (String cacheName : cacheAllNames) {
        // Caches whose name contains shiro-activeSession are skipped and keep their entries; the
        // Redis loop below applies the same rule.
        if (cacheName.contains("shiro-activeSession"))
          continue;
        Ehcache cache = cacheManager.getEhcache(cacheName);
        cache.removeAll();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      // Looked up by bean name and expected to be a SimpleCacheManager. Any exception here,
      // including an absent bean, is ignored without output, and every cache it lists is cleared
      // with no name exceptions.
      SimpleCacheManager simpleCacheManager = Context.getInstance()
          .getBean("concurrentMapCacheManager");
      Collection<String> cacheNames = simpleCacheManager.getCacheNames();
      for (String cacheName : cacheNames) {
        simpleCacheManager.getCache(cacheName).clear();
      }
    } catch (Exception ex) {}
    try {
      RedisCacheManager redisCacheManager =
          Context.getInstance().getBean(RedisCacheManager.class);
      Collection<String> cacheNames = redisCacheManager.getCacheNames();
      for (String cacheName : cacheNames) {
        if (cacheName.contains("shiro-activeSession"))
          continue;
        redisCacheManager.getCache(cacheName).clear();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


}
