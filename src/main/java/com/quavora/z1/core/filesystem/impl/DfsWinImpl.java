/*
 * FileSystem backend for a Windows-style disk layout. File creation, deletion and system-path
 * lookup go through FileUitls, and reads open the real path directly. Upload paths are built from
 * domain, root and the relative path, while web paths use root alone. Reading defaults to UTF-8
 * unless setEncoding overrides it.
 */
package com.quavora.z1.core.filesystem.impl;

import com.quavora.z1.core.filesystem.FileSystem;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Title: Windows 文件存储实现
 * </p>
 * 
 */
public class DfsWinImpl implements FileSystem {

    /**
     * 实际根路径，绝对路径
     */
    private String root;
    
    /**
     * First segment of every upload path built by getUploadRealPath; it must be set before that
     * method is called.
     */
    private String domain;
    
    /**
     * Charset used by the one-argument readFileToString; setEncoding replaces this UTF-8 default.
     */
    private String encoding = "UTF-8";
    
    /**
     * @return the encoding
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * @param encoding the encoding to set
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * @return the root
     */
    public String getRoot() {
        return root;
    }

    /**
     * @param root the root to set
     */
    public void setRoot(String root) {
        this.root = root;
    }

    @Override
    public File createFile(String realPath) throws IOException {
    	return FileUitls.createFile(realPath);
    }

    @Override
    public InputStream readFile(String realPath) throws FileNotFoundException {
    	File file = new File(realPath);
    	// The caller must close the returned stream; a missing file raises FileNotFoundException.
    	return new FileInputStream(file);
    }

    @Override
    public void deleteFile(String realPath) throws IOException {
    	FileUitls.deleteFile(realPath);
    }

    @Override
    public void updateFile(String realPath) {
    }

    /**
     * 上传路径：domain + root + 相对路径
     */
    @Override
    public String getUploadRealPath(String reativePath) {
    	// Slashes are trimmed at each joint so exactly one separates the parts, for example domain
    	// "D:/", root "/data/up/" and "/x.txt" become "D:" + "/" + "data/up" + "/" + "x.txt",
    	// giving "D:/data/up/x.txt".
    	return StringUtils.removeEnd(domain, "/")+"/"+StringUtils.removeStart(StringUtils.removeEnd(root, "/"), "/")+"/"+StringUtils.removeStart(reativePath, "/");
    }

	@Override
	public String readFileToString(String realPath) throws Exception {
		return readFileToString(realPath,encoding);
	}
	
	@Override
	public String readFileToString(String realPath,String ecoding) throws Exception {
		File file =  new File(realPath);
		return FileUtils.readFileToString(file,ecoding);
	}

    @Override
    public String getWebPath(String reativePath) {
        // Unlike getUploadRealPath, the domain is not included here, for example root "/data/up/"
        // and "a.png" give "/data/up/a.png".
        return StringUtils.removeEnd(root, "/") + "/" + StringUtils.removeStart(reativePath, "/");
    }

    @Override
    public String getSysoptRealPath(String reativePath) throws Exception {
        return FileUitls.getSysoptRealPath(reativePath);
    }

	/**
	 * @return the domain
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @param domain the domain to set
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}
    
}
