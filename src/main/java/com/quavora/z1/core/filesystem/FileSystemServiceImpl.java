/*
 * Holds the FileSystem implementation that callers fetch through getFileSystem; init and unInit
 * only write log lines. The backend arrives through setFileSystem, so getFileSystem returns null
 * until the setter has run.
 */
package com.quavora.z1.core.filesystem;

import com.quavora.z1.core.base.ManagerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title: 文件系统服务
 * </p>
 * 进行文件的上传、读取、删除、修改操作
 * 
 */
public class FileSystemServiceImpl implements ManagerService {

    private static Logger log = LoggerFactory.getLogger(FileSystemServiceImpl.class);
    
    private FileSystem fileSystem;
    
    @Override
    public void init() {
        log.info("文件系统服务开始初始化...");
    }

    @Override
    public void unInit() {
        log.info("文件系统服务反初始化...");
    }

    /**
     * @return the fileSystem
     */
    public FileSystem getFileSystem() {
        return fileSystem;
    }

    /**
     * @param fileSystem the fileSystem to set
     */
    public void setFileSystem(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }
}
