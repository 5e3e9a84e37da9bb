/*
 * Sets up file storage beans: a file-system service backed by the local store, plus Windows-style
 * and Fast stores that are created but not attached to that service here. The upload-path property
 * is the local store's root and the Windows store's domain.
 */
package com.quavora.boot.configuration;

import com.quavora.z1.core.filesystem.FileSystemServiceImpl;
import com.quavora.z1.core.filesystem.impl.DfsFastImpl;
import com.quavora.z1.core.filesystem.impl.DfsLocalImp;
import com.quavora.z1.core.filesystem.impl.DfsWinImpl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FileSystemConfig {

	/**
	 * Required at startup: with no upload-path property and no default given, the placeholder
	 * cannot resolve and context creation fails.
	 */
	@Value("${upload-path}")
	private String uploadurl;
	
	@Bean
	FileSystemServiceImpl getFileSystemServiceImpl() {
		FileSystemServiceImpl fileSystem = new FileSystemServiceImpl();
		// Inside a @Configuration class this call goes through the bean-method proxy, so the
		// service gets the singleton local store, not a second instance.
		fileSystem.setFileSystem(getLocalDFSImp());
		return fileSystem;
	}
	
	@Bean
	DfsWinImpl getDfsWinImpl() {
		DfsWinImpl fs=new DfsWinImpl();
		fs.setRoot("/appdata");
		fs.setDomain(uploadurl);
		fs.setEncoding("UTF-8");
		return fs;
	}
	
	@Bean
	DfsLocalImp getLocalDFSImp() {
		DfsLocalImp fs=new DfsLocalImp();
		fs.setRoot(uploadurl);
		fs.setEncoding("UTF-8");
		return fs;
	}
	
	@Bean
	DfsFastImpl getDfsFastImpl() {
		return new DfsFastImpl();
	}
	
}
