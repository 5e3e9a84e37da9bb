/*
 * Local-disk FileSystem backend. Creating, deleting, resolving upload paths and resolving system
 * paths are delegated to FileUitls, while reads open the given real path directly. The root field
 * is used only to build web paths, and encoding is the charset the one-argument readFileToString
 * passes on.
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
 * Title: 以本地文件形式上传
 * </p>
 * 
 */
public class DfsLocalImp implements FileSystem {

    /**
     * Read only by getWebPath; it must be set before that call, since root.replace is invoked on
     * it directly.
     */
    private String root;
    
    /**
     * Has no default here, so unless it is configured, the one-argument readFileToString passes a
     * null charset name, which Commons IO treats as the platform default charset.
     */
    private String encoding;
    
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
    public File createFile(String realPath) throws Exception {
        return FileUitls.createFile(realPath);
    }

    @Override
    public void deleteFile(String realPath) throws IOException {
        FileUitls.deleteFile(realPath);
    }

    @Override
    public String getUploadRealPath(String reativePath) throws IOException {
        return FileUitls.getUploadDirRealPath(reativePath);
    }

    @Override
    public void updateFile(String realPath) {
    }

    @Override
    public InputStream readFile(String realPath) throws FileNotFoundException {
        File file = new File(realPath);
        // The caller owns the returned stream and must close it; a path that does not exist raises
        // FileNotFoundException.
        return new FileInputStream(file);
    }

	@Override
	public String readFileToString(String realPath) throws Exception {
		// Delegates with the configured encoding field, so both overloads share one reading path.
		return readFileToString(realPath,encoding);
	}
	
	@Override
	public String readFileToString(String realPath,String ecoding) throws Exception {
		File file =  new File(realPath);
		return FileUtils.readFileToString(file,ecoding);
	}

    /**
     * Web访问路径：去掉根路径中的 WEB-INF/ 后拼接相对路径
     */
    @Override
    public String getWebPath(String reativePath) {
        // Every WEB-INF/ segment is removed from root before joining, for example root
        // "/app/WEB-INF/upload/" and "/img/a.png" become "/app/upload" + "/" + "img/a.png", giving
        // "/app/upload/img/a.png".
        return StringUtils.removeEnd(root.replace("WEB-INF/", ""), "/") + "/" + StringUtils.removeStart(reativePath, "/");
    }

    @Override
    public String getSysoptRealPath(String reativePath) throws Exception {
        return FileUitls.getSysoptRealPath(reativePath);
    }

}
