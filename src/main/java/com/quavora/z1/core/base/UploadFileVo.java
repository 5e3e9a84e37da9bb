/*
 * Records an uploaded file's old and new names and, optionally, where the file was saved.
 */
package com.quavora.z1.core.base;

import java.io.Serializable;

public class UploadFileVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String oldFileName;
	private String newFileName;
	/**
	 * Transient, so Java serialization drops the saved path and a deserialized copy has it as
	 * null.
	 */
	private transient String saveFileName;

	/**
	 * Leaves saveFileName null until setSaveFileName is called.
	 */
	public UploadFileVo(String oldFileName, String newFileName) {
		this.oldFileName = oldFileName;
		this.newFileName = newFileName;
	}

	/**
	 * The third argument is a full path and is stored as saveFileName.
	 */
	public UploadFileVo(String oldFileName, String newFileName, String saveFullPath) {
		this.oldFileName = oldFileName;
		this.newFileName = newFileName;
		this.saveFileName = saveFullPath;
	}

	public String getOldFileName() {
		return oldFileName;
	}

	public void setOldFileName(String oldFileName) {
		this.oldFileName = oldFileName;
	}

	public String getNewFileName() {
		return newFileName;
	}

	public void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}
}
