/*
 * Implements FileSystem with no storage behind it. createFile, readFile, both readFileToString
 * overloads and the path methods return null, while deleteFile and updateFile return without
 * acting.
 */
package com.quavora.z1.core.filesystem.impl;

import com.quavora.z1.core.filesystem.FileSystem;

import java.io.File;
import java.io.InputStream;

/**
 * fastdfs存储实现，尚未实现，各方法均为空
 */
public class DfsFastImpl implements FileSystem {

    @Override
    public File createFile(String realPath) {
    	// Callers get a null File here and nothing is created, so any code using this backend must
    	// handle null results.
    	return null;
    }

	@Override
	public void deleteFile(String realPath) {
	}

	@Override
	public void updateFile(String realPath) {
	}

	@Override
	public InputStream readFile(String realPath) {
		return null;
	}

	@Override
	public String getUploadRealPath(String reativePath) {
		return null;
	}

	@Override
	public String readFileToString(String realPath) throws Exception {
		return null;
	}

	@Override
	public String readFileToString(String realPath, String ecoding) throws Exception {
		return null;
	}

    @Override
    public String getWebPath(String reativePath) {
        return null;
    }

    @Override
    public String getSysoptRealPath(String reativePath) {
        return null;
    }
	
}
