/*
 * Guards methods annotated with @Idempotent against repeated calls. Before the call it builds a
 * key from the request and arguments and stores it in a shared cache, either a Redisson map cache
 * or an Ehcache, chosen by spring.cache.type. If the key is already there it throws
 * IdempotentException carrying the annotation's info text. After the call it may remove the key
 * when delKey is set. The key and flag pass from the before advice to the after advice through a
 * thread-local map, so both must run on the same thread.
 */
package com.quavora.z1.core.common.aspect;

import com.alibaba.fastjson.JSON;
import com.quavora.z1.core.annotation.Idempotent;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.idempotence.IdempotentException;
import com.quavora.z1.core.security.idempotence.KeyResolver;

import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.redisson.Redisson;
import org.redisson.api.RMapCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
public class AspectIdempotent {

    private static final Logger LOGGER = LoggerFactory.getLogger(AspectIdempotent.class);

    /**
     * Holds "key" and "delKey" for the current thread between beforePointCut and afterPointCut;
     * afterPointCut clears it when it reaches the end.
     */
    private static final ThreadLocal<Map<String, Object>> THREAD_CACHE = ThreadLocal.withInitial(HashMap::new);

    private static final String RMAPCACHE_KEY = "idempotentCache";
    private static final String KEY = "key";
    private static final String DELKEY = "delKey";

    /**
     * Created lazily on the first advised call, because its constructor reads the injected
     * cacheType and context beans, which are not yet set when field initializers run.
     */
    private CacheIdempotent cacheIdempotent = null;

    @Autowired
    private KeyResolver keyResolver;

    @Value("${spring.cache.type}")
    private String cacheType;

    @Pointcut("@annotation(com.quavora.z1.core.annotation.Idempotent)")
    public void pointCut() {

    }

    /**
     * we need cache key expire time ,so  use a class to wrap two cache
     */
    class CacheIdempotent {
        /**
         * After construction only one of the two caches is set, and every method checks redisCache
         * first to pick the backend.
         */
        RMapCache<String, Object> redisCache = null;
        Ehcache echCache = null;

        CacheIdempotent() {
          // Any value other than "redis" selects the Ehcache named "idempotentCache".
          if(cacheType.equals("redis")) {
              redisCache = Context.getInstance()
                      .getBean(Redisson.class)
                      .getMapCache(RMAPCACHE_KEY);
          }else {
               EhCacheCacheManager manager = Context.getInstance()
                       .getBean(EhCacheCacheManager.class);
               CacheManager cacheManager = manager.getCacheManager();
               echCache = cacheManager.getEhcache(RMAPCACHE_KEY);
           }
        }

        Object get(String key) {
            if(redisCache!=null){
                return redisCache.get(key);
            }
            return  echCache.get(key);
        }

        void remove(String key){
            if(redisCache!=null){
                redisCache.fastRemove(key);
            }else {
                echCache.remove(key);
            }
        }

        /**
         * Returns non-null when the key already exists. The Redis path stores with the given TTL,
         * while the Ehcache path ignores ttl and ttlUnit and returns the new value itself as the
         * "present" marker.
         */
        Object putIfAbsent(String key, Object value, long ttl, TimeUnit ttlUnit){
            if(redisCache!=null){
              return  redisCache.putIfAbsent(key, value, ttl, ttlUnit);
            }
            Object val = echCache.get(key);
            if(val!=null) {
                return value;
            }else {
                echCache.put(new Element(key,value));
                return null;
            }
        }

        Integer size(){
            if(redisCache!=null){
                return redisCache.size();
            }
            return  echCache.getSize();
        }
    }

    @Before("pointCut()")
    public void beforePointCut(JoinPoint joinPoint) {
        // Requires a servlet request bound to the current thread, since the URL is used to build
        // the key.
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = requestAttributes.getRequest();

        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();
        if (!method.isAnnotationPresent(Idempotent.class)) {
            return;
        }
        if(cacheIdempotent==null) {
            cacheIdempotent = new CacheIdempotent();
        }
        Idempotent idempotent = method.getAnnotation(Idempotent.class);
        // key一般是由客户端传递过来的，也允许自己通过实现KeyResolver接口定制
        String key;
        // With no key in the annotation, the key is the full request URL followed by the JSON
        // array of arguments. For example, a call to a URL ending in /order/save with arguments
        // (1, "a") gives that URL plus [1,"a"].
        if (!StringUtils.hasLength(idempotent.key())) {
            String url = request.getRequestURL().toString();
            String argString = JSON.toJSONString(joinPoint.getArgs());
            key = url+argString;
        } else {
            // 用户自定义的生成key的方法
            key = keyResolver.resolver(idempotent,joinPoint);
        }
        // The resolver may return null, and then the URL alone is the key, so all calls to that
        // URL share one slot.
        if(key==null) {
            key = request.getRequestURL().toString();
        }
        long expireTime = idempotent.expireTime();
        String info = idempotent.info();
        TimeUnit timeUnit = idempotent.timeUnit();
        boolean delKey = idempotent.delKey();
        // 定义一个缓存值，只要key一样，缓存值就是一样的，这里定义当前时间
        String value = LocalDateTime.now().toString().replace("T", " ");
        // 获取当前key
        if (null != cacheIdempotent.get(key)) {
            throw new IdempotentException(info);
        } else {
            // A cheap lookup runs first, then putIfAbsent under this instance's lock, so two
            // threads in this JVM that passed the lookup cannot both store the key.
            synchronized (this){
                Object v = cacheIdempotent.putIfAbsent(key,value,expireTime,timeUnit);
                if(null!=v) {
                    throw new IdempotentException(info);
                }
                LOGGER.info("[idempotent]:has stored key={},value={},expireTime={}{},now={}",
                        key, value, expireTime, timeUnit, LocalDateTime.now().toString());
            }
        }
        // The key is recorded only once it has been stored, so a rejected call leaves nothing for
        // the after advice to remove.
        Map<String, Object> map = THREAD_CACHE.get();
        map.put(KEY, key);
        map.put(DELKEY,delKey);
    }

    @After("pointCut()")
    public void afterPointCut(JoinPoint joinPoint) {
        Map<String, Object> map = THREAD_CACHE.get();
        // An empty map means the before advice stored no key on this thread.
        if (CollectionUtils.isEmpty(map)) {
            return;
        }
        if(cacheIdempotent.size()==0) {
            return;
        }
        String key = map.get(KEY).toString();
        // With delKey false the key stays until it expires, so repeat calls within expireTime keep
        // being rejected even after success.
        boolean delKey = (boolean) map.get(DELKEY);
        if (delKey) {
            cacheIdempotent.remove(key);
            LOGGER.info("[idempotent]:has removed key={}", key);
        }
        // Clearing matters because pooled request threads would otherwise carry this key into
        // later requests.
        THREAD_CACHE.remove();
    }
}
