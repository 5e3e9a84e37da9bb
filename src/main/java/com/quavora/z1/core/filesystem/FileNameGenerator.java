/*
 * Builds unique file names from the UUID that UtilServiceImpl.getUUID returns, with an optional
 * extension; the folder variants put the name under a subdirectory named by the UUID's first two
 * characters.
 */
package com.quavora.z1.core.filesystem;

import com.quavora.z1.core.util.UtilServiceImpl;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Title: 文件名称生成器
 * </p>
 * 
 */
public class FileNameGenerator {
    
    public static String generateGuid(String ext) {
        // A null or blank extension gives the bare UUID with no trailing dot.
        return UtilServiceImpl.getUUID() + (StringUtils.isBlank(ext) ? "" : "." + ext);
    }
    
    public static String generateFolderGuid(String ext) {
        String guid = UtilServiceImpl.getUUID();
        return guid.substring(0, 2) + "/" + guid + (StringUtils.isBlank(ext) ? "" : "." + ext);
    }
    
    public static String generateFolderGuid(String root, String ext) {
        String guid = UtilServiceImpl.getUUID();
        return guid.substring(0, 2) + "/" + guid + (StringUtils.isBlank(ext) ? "" : "." + ext);
    }
}
