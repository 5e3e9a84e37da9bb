package com.quavora.z1.core.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Title: 文件系统接口
 * </p>
 * 文件系统提供静态文件的创建、读取、删除、修改等功能
 * 
 */
public interface FileSystem {

    /**
     * 创建文件
     * 
     * @param reativePath 文件路径
     * @return
     * @throws Exception
     */
    public File createFile(final String reativePath) throws Exception;
    
    /**
     * 删除文件
     * 
     * @param path 文件所在的实际路径
     * @throws Exception
     */
    public void deleteFile(final String path) throws Exception;

    /**
     * 保存/修改文件
     * 
     * @param path 文件所在的实际路径
     * @throws Exception
     */
    public void updateFile(final String path) throws Exception;

    /**
     * 读取文件，返回文件的输入流
     * 
     * @param path 文件所在的实际路径
     * @return
     * @throws Exception
     */
    public InputStream readFile(final String path) throws Exception;

    /**
     * 读取文件，返回文件内容
     * 
     * @param path 文件所在的实际路径
     * @return
     * @throws Exception
     */
    public String readFileToString(final String path) throws Exception;

    /**
     * 读取文件，返回文件内容
     * 
     * @param path 文件所在的实际路径
     * @param ecoding 编码格式
     * @return
     * @throws Exception
     */
    public String readFileToString(final String path, final String ecoding) throws Exception;

    /**
     * 文件上传路径
     * 
     * @param reativePath 文件相对路径
     * @return
     * @throws IOException
     */
    public String getUploadRealPath(final String reativePath) throws IOException;

    /**
     * 文件Web访问路径
     * 
     * @param reativePath 文件相对路径
     * @return
     */
    public String getWebPath(final String reativePath);

    /**
     * 获取系统启动文件的绝对路径
     * 
     * @param reativePath 相对路径
     * @return
     * @throws Exception
     */
    public String getSysoptRealPath(final String reativePath) throws Exception;
}
