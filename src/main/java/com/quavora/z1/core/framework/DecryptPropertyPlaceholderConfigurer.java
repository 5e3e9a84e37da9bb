/*
 * Spring placeholder configurer that decrypts selected properties with AesUtils and the static key
 * as values are converted. It also gives the cacheManager and sessionDAO properties default bean
 * names when they are blank or missing. encryptString produces the ciphertext that convertProperty
 * later decrypts for the names listed in jdbcPasswordKey.
 */
package com.quavora.z1.core.framework;

import com.google.common.collect.Lists;
import com.quavora.z1.core.util.AesUtils;

import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 对于部分属性(数据库密码等)进行加密的Spring加解密处理程序类
 * 
 */
public class DecryptPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer  {
    
    private static Logger log = LoggerFactory.getLogger(DecryptPropertyPlaceholderConfigurer.class);
    
    /**
     * Shared by encryptString and decncryptString, so a stored value decrypts only if it was
     * encrypted with this same key.
     */
    private static String key = "REPLACE_WITH_KEY";
    //处理Key 可能为空时，为CacheManager、sessionDao等属性提供默认值
    private List<String> jdbcPasswordKey = Lists.newArrayList("spring.datasource.password");
    /**
     * Property names that receive a default cache manager bean name when blank or missing.
     */
    private List<String> cacheManagerKey = Lists.newArrayList("cacheManager");
    /**
     * Property names that receive a default session DAO bean name when blank or missing.
     */
    private List<String> sessionDAOKey = Lists.newArrayList("sessionDAO");

    public static String encryptString(String str) throws Exception{
        return AesUtils.aesEncode(key, str, AesUtils.CHARSETNAME).trim();
    }
    
    public static String decncryptString(String str) throws Exception{
        return AesUtils.aesDecode(key, str, AesUtils.CHARSETNAME).trim();
    }
    
    @Override
    protected String convertProperty(String propertyName, String propertyValue) {
        // The encryption check comes first, so a listed property is always decrypted, even when
        // its value is blank.
        if(isEncryptPropertyVal(propertyName)){
            String ret = null;
            try {
                ret = decncryptString(propertyValue);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            if(null == ret){
                log.error("属性[" + propertyName + "]的密文错误!");
            }
            // When decryption throws, the error is logged and null is returned instead of an
            // exception, so the property resolves to null.
            return ret;
        }else if(StringUtils.isBlank(propertyValue)) {
            //处理Key 可能为空时，为CacheManager、sessionDao等属性提供默认值
            if(cacheManagerKey.contains(propertyName)) {
                // A blank cacheManager falls back to this bean name; blank values for names in
                // neither list pass through unchanged.
                propertyValue = "ehCacheObjectCacheManager";
            }else if(sessionDAOKey.contains(propertyName)) {
                propertyValue = "ehcacheSessionDAO";
            }
        }
        return propertyValue;
    }
    
    private boolean isEncryptPropertyVal(String propertyName){
        return jdbcPasswordKey.contains(propertyName);
    }
    
    @Override
    protected String resolvePlaceholder(String placeholder, Properties props) {
        // 处理Key 可能为空时，为CacheManager、sessionDao等属性提供默认值
        if (!props.containsKey(placeholder)) {
            // Defaults apply only when the key is absent from props; a key that exists keeps its
            // own value here.
            if (cacheManagerKey.contains(placeholder)) {
                return "ehCacheObjectCacheManager";
            } else if (sessionDAOKey.contains(placeholder)) {
                return "ehcacheSessionDAO";
            }
        }
        // Any other absent key yields null, which the base class treats as an unresolved
        // placeholder.
        return props.getProperty(placeholder);
    }

}
