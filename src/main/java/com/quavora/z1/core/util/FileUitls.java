/*
 * Static helpers for local file work: walking directory trees with an optional regular-expression
 * name filter, reading and writing text, creating and recursively deleting files and folders,
 * packing and unpacking zip archives through Commons Compress, resolving upload, classpath and JRE
 * paths, and gzip-plus-Base64 string packing. The methods share no state beyond the public
 * separator constants and the zip read limit, and most String overloads just build a File and
 * delegate. Every upload path starts from the root of the DfsLocalImp bean taken from Context, so
 * those methods need the application context to be running. Text is read as UTF-8 but written with
 * the platform default charset.
 */
package com.quavora.z1.core.util;

import com.google.common.collect.Lists;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.filesystem.impl.DfsLocalImp;
import com.quavora.z1.core.security.entity.UserVo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.ResourceUtils;

import java.util.Base64;

public class FileUitls {
	private static final Logger logger =  LoggerFactory.getLogger(FileUitls.class);

	public static String SEPARATOR = "/";// 路径分隔符
	public static String WIN_SEPARATOR = "\\";// 路径分隔符
	/**
	 * Holds "/" and the platform File.separator. On Unix both are "/", so trailing-backslash
	 * checks that use this array only match on Windows.
	 */
	public static String[] SEPARATORS = new String[] { FileUitls.SEPARATOR,
			File.separator };// 路径分隔符
	/**
	 * 20971520 bytes is 20 × 1024 × 1024, the upper bound on the uncompressed entry size that
	 * readZipFile will read. The field is public and not final, so it can be changed at runtime.
	 */
	public static int MAX_ZIE_READ_FILE_SIZE = 20971520;

	/**
	 * 检查并修正路径：替换路径中的n个\ 成 1个/
	 * @param path
	 * @return
	 */
	public static String formatWebPath(String path) {
		if (StringUtils.endsWithAny(path, SEPARATORS)) {
			path = path.replace("/$", "");
			path = path.replace("\\\\$", "");//windows下的转义
		}
		// Backslashes become slashes first. The last replace is a single non-overlapping pass, so
		// "a\\b" with two backslashes ends as "a/b", while "a///b" ends as "a//b".
		return path.replace("\\", "/").replace("\\\\", "//").replace("//", "/");
	}

	/**
	 * 文件是否存在
	 * @param filename
	 * @return
	 */
	public static Boolean fileExists(String filename) {
		// A null or blank name yields false without touching the filesystem.
		if (StringUtils.isNotBlank(filename)) {
			File file = new File(filename);
			return file.exists();
		}
		return false;
	}


	/**
	 * 读取目录及下级目录下的文件列表
	 * @param dir
	 * @param filtes 文件名正则表达式，*.* 表示所有文件
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<File> getFiles(String dir,String filtes) throws Exception {
		// "*.*" in any case means "take every file". Any other value is compiled as a regex and
		// tested with find() on the bare file name, so it matches a substring: "\\.xml" picks both
		// "a.xml" and "a.xml.bak". The pattern is recompiled at each recursion level.
		Pattern pan = filtes.equalsIgnoreCase("*.*") ? null : Pattern.compile(filtes);
		ArrayList<File> fileList = new ArrayList<File>();
		File file = new File(dir);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null when the directory cannot be read, and that case is treated
			// as an empty folder.
			if(files == null){
				return fileList;
			}
			for (File f : files) {
				if (f.isDirectory()) {
					// The walk is depth-first, and only files are collected; directories
					// themselves never enter the list.
					fileList.addAll(getFiles(f.getPath(), filtes));
				} else {
					if (filtes.equalsIgnoreCase("*.*")) {
						fileList.add(f);
					} else {
						Matcher matcher = pan.matcher(f.getName());
						if (matcher.find()) {
							fileList.add(f);
						}
					}
				}
			}
		}
		return fileList;
	}

	/**
	 * 读取目录及下级目录下的文件列表(字符串格式)
	 * @param dir
	 * @param filtes
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<String> getFilePaths(String dir,String filtes) throws Exception {
		// Same walk as getFiles with a filter, but it collects getPath strings. These keep the
		// form of the dir argument, so a relative start gives relative results.
		Pattern pan = filtes.equalsIgnoreCase("*.*") ? null : Pattern.compile(filtes);
		ArrayList<String> fileList = new ArrayList<String>();
		File file = new File(dir);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if(files == null){
				return fileList;
			}
			for (File f : files) {
				if (f.isDirectory()) {
					fileList.addAll(getFilePaths(f.getPath(), filtes));
				} else {
					if (filtes.equalsIgnoreCase("*.*")) {
						fileList.add(f.getPath());
					} else {
						Matcher matcher = pan.matcher(f.getName());
						if (matcher.find()) {
							fileList.add(f.getPath());
						}
					}
				}
			}
		}
		return fileList;
	}

	public static String readFileContent(String sPath) throws IOException {
		File file = new File(sPath);
		return readFileContent(file);
	}

	/**
	 * 读取文件内容到字符串中
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static String readFileContent(File file) throws IOException {
		// The FileInputStream opened here is closed by the stream overload when it closes its
		// reader.
		return readFileContent(new FileInputStream(file));
	}


	/**
	 * Reads line by line as UTF-8 and rejoins the lines with "\n". CRLF endings become LF, a last
	 * line without a terminator gains one, and an empty stream gives "". The caller's stream is
	 * closed at the end.
	 */
	public static String readFileContent(InputStream in) throws IOException {

		InputStreamReader isr = new InputStreamReader(in, "UTF-8");

		BufferedReader bReader = new BufferedReader(isr);

		StringBuilder sb = new StringBuilder();

		String s = "";
		while ((s = bReader.readLine()) != null) {
			sb.append(s + "\n");
		}
		bReader.close();
		return sb.toString();
	}

	/**
	 * Nothing is read here. The caller owns the returned reader and must close it, which also
	 * closes the stream.
	 */
	public static BufferedReader readFileContentReader(InputStream in) throws IOException {
		InputStreamReader isr = new InputStreamReader(in, "UTF-8");
		return new BufferedReader(isr);
	}

	/**
	 * 删除单个文件
	 *
	 * @param sPath
	 *            被删除文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	public static Boolean deleteFile(String sPath) throws IOException {
		logger.info("deleteFile {}", sPath);
		File file = new File(sPath);
		Boolean ret=false;
		// Only regular files are deleted. A directory or a missing path returns false.
		if (file.isFile() && file.exists()) {
			ret=file.delete();
		}
		return ret;
	}

	/**
	 * 删除多个文件
	 * @param sPaths
	 * @throws IOException
	 */
	public static void deleteFiles(List<String> sPaths) throws IOException {
		for(String path:sPaths){
			deleteFile(path);
		}
	}

	/**
	 * 创建单个文件
	 *
	 * @param destFileName
	 *            目标文件名（完整路径名） 如：c:/fqf.txt
	 * @return 文件对象，父目录创建失败时返回null
	 * @throws IOException
	 */
	public static File createFile(String destFileName) throws IOException {
		File file = new File(destFileName);
		return createFile(file);
	}

	public static void rename(String srcFileName, String destFileName)
			throws IOException {
		logger.info("rename {} {}", srcFileName, destFileName);
		// 获取文件的父路径，防止重命名的时候由于destFile不是全路径导致文件移位到了程序根目录路径下
		String newFileName = extractPath(srcFileName) + destFileName;
		new File(srcFileName).renameTo(new File(newFileName));
	}

	public static String createFileAndWrite(String destFileName, String filecontent)
			throws IOException {

		File file = new File(destFileName);
		// createFile only prepares the parent directories; the file itself comes into being when
		// writeFileContent opens its output stream.
		createFile(file);

		writeFileContent(destFileName, filecontent);
		return file.getPath();
	}

	/**
	 * 追加模式写文件
	 * @param destFileName
	 * @param filecontent
	 * @return
	 * @throws IOException
	 */
	public static String createFileAndWriteAdd(String destFileName, String filecontent)
			throws IOException {

		File file = new File(destFileName);
		createFile(file);

		// Appends to the end of any existing content, because writeFileContentAdd opens the stream
		// with append set to true.
		writeFileContentAdd(file, filecontent);
		return file.getPath();
	}

	public static boolean writeFileContent(String filepath, String filecontent)
			throws IOException {
		// ret is never set on any path, so the result is always false; success shows only as the
		// absence of an exception.
		boolean ret=false;
		File file = new File(filepath);
		if (!file.exists()) {
			createFile(file);
		}

		writeFileContent(file, filecontent);
		return ret;
	}

	public static boolean writeFileContent(File file, String filecontent)
			throws IOException {
		boolean ret=false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// getBytes() uses the platform default charset, unlike the readers in this class,
			// which decode as UTF-8.
			fos.write(filecontent.getBytes());
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		return ret;
	}
	public static boolean writeFileContentAdd(File file, String filecontent)
			throws IOException {
		boolean ret=false;
		FileOutputStream fos = null;
		try {
			// The second argument true opens the stream in append mode instead of truncating the
			// file.
			fos = new FileOutputStream(file,true);
			fos.write(filecontent.getBytes());
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		return ret;
	}
	/**
	 * Does not create the file on disk. It returns an existing path as is, even a directory, and
	 * otherwise only makes sure the parent directories exist.
	 */
	public static File createFile(File file) throws IOException {
		if (file.exists()) {
			return file;
		}

		if (file.isDirectory()) {
			throw new IOException("创建文件["+file.getCanonicalPath()+"]不能是目录");
		}

		// 判断目标文件所在的目录是否存在
		if (!file.getParentFile().exists()) {
			// 如果目标文件所在的目录不存在，则创建父目录
			if (!file.getParentFile().mkdirs()) {
				// null means the parent directories could not be made. Callers in this class that
				// ignore the result will fail later, when they open the output stream.
				return null;
			}
		}

		// The returned File may not exist yet; it appears once something writes to it.
		return file;
	}

	/**
	 * Returns null both when the child is missing and when it is a directory.
	 */
	public static File getFile(File parent, String fileName) throws IOException {
		File f=new File(parent,fileName);
		if(f.exists() && f.isFile()){
			return f;
		}
		return null;
	}

	/**
	 * 删除文件夹以及目录下的文件	 */
	public static void deleteFolder(String sPath) throws IOException {
		logger.info("deleteFolder {} ", sPath);
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (file.exists()){
			// 为文件时调用删除文件方法
			if (file.isFile()) {
				// Plain files go through deleteFile, and folders go through the recursive
				// deleteDirectory.
				deleteFile(sPath);
			} else {
				// 为目录时调用删除目录方法
				deleteDirectory(sPath);
			}
		}
	}
	/**
	 * 创建目录
	 * @param destDirName
	 * @return
	 * @throws IOException
	 */
	public static File createDir(String destDirName) throws IOException {
		File dir = new File(destDirName);
		return createDir(dir);
	}

	/**
	 * 创建目录
	 * @param dir
	 * @return
	 * @throws IOException
	 */
	public static File createDir(File dir) throws IOException {
		// Every branch returns dir, whether it existed, was made, or mkdirs failed, so a caller
		// that needs the directory must check exists() itself.
		if (dir.exists()) {// 判断目标目录是否存在
			return dir;
		}

		// 创建目标目录

		if (dir.mkdirs()) {
			return dir;
		} else {
			return dir;
		}
	}

	/**
	 * 根据路径获取分割符
	 * @param path 文件路径
	 * @return
	 */
	public static String getPathSeparator(String path){
		// A forward slash wins whenever one is present, so a mixed path such as "C:\\a/b" is
		// treated as using "/".
		if(path.indexOf(SEPARATOR)>=0){
			return SEPARATOR;
		} else if(path.indexOf(WIN_SEPARATOR)>=0){
			return WIN_SEPARATOR;
		}
		return SEPARATOR;
	}

	/**
	 * 从绝对路径提取目录 如：c:/fqf/fdsa => c:/fqf/
	 *
	 * @param fullFilePath
	 * @return
	 */
	public static String extractPath(String fullFilePath) {

		// The trailing separator is kept: "c:/fqf/fdsa" gives "c:/fqf/". With no separator
		// lastIndexOf is -1, so the result is "".
		String pathSeparator = getPathSeparator(fullFilePath);
		return fullFilePath.substring(0,
				fullFilePath.lastIndexOf(pathSeparator) + 1);
	}
	/**
	 * 从绝对路径中提取文件名 如：c:/fqf/fdsa => fdsa
	 *
	 * @param fullFilePath
	 * @return
	 */
	public static String extractFileNameWithExt(String fullFilePath) {
		//获取分割符
		String pathSeparator = getPathSeparator(fullFilePath);
		// With no separator, lastIndexOf + 1 is 0 and the whole string comes back.
		return fullFilePath.substring(fullFilePath.lastIndexOf(pathSeparator) + 1,
				fullFilePath.length());
	}

	/**
	 * 从绝对路径中提取文件名（不带扩展名）
	 * @param fullFilePath
	 * @return
	 */
	public static String extractFileNameWithNoExt(String fullFilePath) {
		// Only the last dot is cut, so "a/b.tar.gz" gives "b.tar", and a name like ".bashrc" gives
		// "".
		String fileName = extractFileNameWithExt(fullFilePath);
		return fileName.lastIndexOf(".") >= 0 ? fileName.substring(0,
				fileName.lastIndexOf(".")) : fileName;
	}

	/**
	 * 除去文件的扩展名，返回文件的真实路径名
	 * @param fullFilePath
	 * @return
	 */
	public static String extractFileNamePath(String fullFilePath) {
		// Looks for the last dot in the whole path, not only in the file name: "/x/pkg.zip" gives
		// "/x/pkg", but "a.d/file" gives "a". unZip(File) uses this to name its output folder.
		return fullFilePath.lastIndexOf(".") >= 0 ? fullFilePath.substring(0,
				fullFilePath.lastIndexOf(".")) : fullFilePath;
	}

	/**
	 * 从绝对路径中提取文件的扩展名
	 *
	 * @param fileName
	 * @return
	 */
	public static String getFileNameExt(String fileName) {
		// With no dot, lastIndexOf is -1 and the whole name is returned.
		return fileName.substring(fileName.lastIndexOf('.') + 1);
	}

	/**
	 * 删除多个目录
	 * @param sPath
	 * @throws IOException
	 */
	public static void deleteDirectorys(List<String> sPath) throws IOException {
		for(String dir:sPath){
			deleteDirectory(dir);
		}
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 *
	 * @param sPath
	 *            被删除目录的文件路径
	 */
	public static void deleteDirectory(String sPath) throws IOException {
		logger.info("deleteDirectory {} ", sPath);
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!StringUtils.endsWithAny(sPath, SEPARATOR)) {
			// "/" is appended even to Windows-style paths; the File constructor accepts either
			// form.
			sPath = sPath + SEPARATOR;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			// A missing path or a plain file is ignored quietly; deleteFolder is the method that
			// handles plain files.
			return;
		}
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// Children are removed before the folder itself, because File.delete only removes empty
		// directories.
		if(files!=null){
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					// 删除子文件
					deleteFile(files[i].getAbsolutePath());
				} else {
					// 删除子目录
					deleteDirectory(files[i].getAbsolutePath());
				}
			}
		}

		// 删除当前目录
		dirFile.delete();
	}

	/**
	 * 解压zip文件
	 * @param zipFile  zip文件
	 * @param destDir 解压到目录
	 */
	public static List<String> unZip(final File zipFile, String destDir)
			throws Exception {
		// One 1 KB buffer size serves both the archive reader and each extracted file's writer.
		int bufferSize = 1024;
		if(StringUtils.isBlank(destDir)){
			// A blank target directory means extracting next to the zip file, into its parent
			// folder.
			destDir=zipFile.getParent();
		}
		destDir = StringUtils.endsWithAny(destDir, SEPARATORS) ? destDir
				: destDir + SEPARATOR;
		// The canonical root ends with a separator so that "/out" does not admit a sibling such as
		// "/out2/x" through a plain prefix check.
		String destRoot = new File(destDir).getCanonicalPath() + File.separator;
		ZipArchiveInputStream is = null;
		List<String> fileNames = new ArrayList<String>();
		try {
			is = new ZipArchiveInputStream(new BufferedInputStream(
					new FileInputStream(zipFile), bufferSize),
					System.getProperty("sun.jnu.encoding"), true);
			ZipArchiveEntry entry = null;
			// Entry names are decoded with the charset named by the sun.jnu.encoding system
			// property, and Unicode extra fields are honoured. The canonical form resolves "..",
			// so names such as "../x" land outside destRoot and are skipped and left out of the
			// returned list.
			while ((entry = is.getNextZipEntry()) != null) {
				// 跳过会解压到目标目录之外的条目
				if (!new File(destDir, entry.getName()).getCanonicalPath().startsWith(destRoot)) {
					continue;
				}
				// Names are recorded exactly as stored in the archive, and directory entries are
				// included.
				fileNames.add(entry.getName());
				if (entry.isDirectory()) {
					File directory = new File(destDir, entry.getName());
					directory.mkdirs();
				} else {
					OutputStream os = null;
					try {
						File destFile = new File(destDir, entry.getName());
						// Parent folders are created here as well, so archives that lack explicit
						// directory entries still extract.
						FileUitls.createFile(destFile);
						os = new BufferedOutputStream(new FileOutputStream(
								destFile), bufferSize);
						// The archive stream stops at the end of the current entry, so this copies
						// only that entry's data before the loop moves on.
						IOUtils.copy(is, os);
					} finally {
						if(os!=null){
							os.close();
						}
					}
				}
			}
		}finally {
			if(is!=null){
				is.close();
			}
		}
		return fileNames;
	}

	/**
	 * The list of extracted names returned by the File overload is discarded here.
	 */
	public static void unZip(String zipFilePath, String destDir)
			throws Exception {
		File zipFile = new File(zipFilePath);
		FileUitls.unZip(zipFile, destDir);
	}

	public static void unZip(String zipFilePath)
			throws Exception {
		File zipFile = new File(zipFilePath);
		FileUitls.unZip(zipFile);
	}

	/**
	 * 解压zip包
	 * @param zipFile
	 * @throws Exception
	 */
	public static void unZip(final File zipFile)
			throws Exception {
		// Extracts into a folder named after the zip without its extension, beside it:
		// "/x/pkg.zip" goes to "/x/pkg".
		String destDir = FileUitls.extractFileNamePath(zipFile.getAbsolutePath());
		FileUitls.unZip(zipFile, destDir);
	}

	/**
	 * Keys are relative archive names joined with "/": a folder "docs" holding "a.txt" yields
	 * "docs" and "docs/a.txt". Two inputs with the same name share a key, and the one listed later
	 * replaces the earlier.
	 */
	private static void list(File f, String parent, Map<String, File> map) {
		String name = f.getName();
		if (parent != null) {
			name = parent + "/" + name;
		}
		map.put(name, f);
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (File file : files) {
					list(file, name, map);
				}
			}
		}
	}

	/**
	 * 压缩文件
	 * @param files 要压缩的文件或目录
	 * @param out 压缩后输出的路径
	 * @throws IOException
	 */
	public static void zip(File[] files, File out) throws IOException {
		if (files != null) {
			// A HashMap does not keep walk order, so the archive may list a folder after the files
			// inside it.
			Map<String, File> map = new HashMap<String, File>(files.length);
			for (File f : files) {
				list(f, null, map);
			}
			// When nothing was collected, no archive file is created.
			if (!map.isEmpty()) {
				ZipArchiveOutputStream zaos = new ZipArchiveOutputStream(out);
				for (Entry<String, File> entry : map.entrySet()) {
					File file = entry.getValue();
					// Commons Compress adds the trailing "/" for directories and takes size and
					// time from the file.
					ZipArchiveEntry zae = new ZipArchiveEntry(file, entry.getKey());
					zaos.putArchiveEntry(zae);
					if (file.isDirectory()) {
						// Directory entries carry no data, so each is closed right after it is
						// opened.
						zaos.closeArchiveEntry();
					} else {
						InputStream is = new FileInputStream(file);
						byte[] b = new byte[5 * 1024];
						int i = -1;
						while ((i = is.read(b)) != -1) {
							zaos.write(b, 0, i);
						}
						is.close();
						zaos.closeArchiveEntry();
					}
				}
				// finish writes the central directory; without it the archive is not readable.
				zaos.finish();
				zaos.close();
			}
		}
	}

	/**
	 * 压缩文件或者文件夹
	 * @param srcPath 要压缩的路径
	 * @throws Exception
	 */
	public static void zip(String srcPath) throws Exception {
		File srcFile = new File(srcPath);
		String descDir = "";
		String zipFileName = "";
		if (srcFile.isDirectory()) {
			// A trailing separator is trimmed so that "/data/docs/" becomes "/data/docs" before it
			// is passed on.
			if (StringUtils.endsWithAny(srcPath, FileUitls.SEPARATORS)) {
				srcPath = srcPath.substring(0, StringUtils.lastIndexOfAny(
						srcPath, FileUitls.SEPARATORS));
			}
			// A folder "/data/docs" produces "/data/docs.zip", and a file "/data/r.txt" produces
			// "/data/r.zip", both in the parent directory.
			zipFileName = srcFile.getName() + ".zip";
			descDir = srcFile.getParentFile().getCanonicalPath();
		} else {
			descDir = srcFile.getParentFile().getCanonicalPath();
			zipFileName = FileUitls.extractFileNameWithNoExt(srcPath) + ".zip";
		}
		zip(srcPath, descDir, zipFileName);
	}

	/**
	 * 遍历目录下（递归）所有文件
	 * @param dir  目录
	 * @return 文件列表
	 */
	public static List<File> getFiles(String dir) {
		// Unlike the filtered overload, directories are included here, each one listed just before
		// its contents.
		List<File> lstFiles = new ArrayList<File>();
		File file = new File(dir);
		File[] files = file.listFiles();
		if(files==null){
			return lstFiles;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				lstFiles.add(f);
				lstFiles.addAll(getFiles(f.getAbsolutePath()));
			} else {
				lstFiles.add(f);
			}
		}
		return lstFiles;
	}

	/**
	 * 遍历目录下（递归）所有文件
	 * @param url  目录
	 * @param filters URL 过滤字符串 支持正则表达式
	 * @return 文件列表
	 */
	public static List<URL> getFiles(URL url,String filters) throws MalformedURLException {
		// The assert only runs when the JVM has assertions enabled.
		assert("file".equals(url.getProtocol()));
		Pattern pattern = null;
		String fileFullName="*.*";
		String fileType=".*";
		String fileName="*";
		// "*.*", ".*" and "*" all mean "take everything". Any other value is a regex that must
		// match the whole path with backslashes turned into "/", so ".*\\.xml" matches "/a/b.xml"
		// but "\\.xml" does not.
		if(fileFullName.equals(filters) || fileType.equals(filters) || fileName.equals(filters)){
		}else {
			pattern=  Pattern.compile(filters);
		}

		List<URL> lstFiles = new ArrayList<URL>();
		File file = FileUtils.toFile(url);
		File[] files = file.listFiles();
		if(files==null){
			return lstFiles;
		}
		for (File f : files) {
			if(pattern==null){
				lstFiles.add(f.toURI().toURL());
				if (f.isDirectory()) {
					lstFiles.addAll(getFiles(f.toURI().toURL(),filters));
				}
			}else {
				String fpath = f.getPath().replace("\\",SEPARATOR);
				if (pattern.matcher(fpath).matches()) {
					lstFiles.add(f.toURI().toURL());
				}
				// Directories are searched whether or not they match, and a directory whose path
				// matches is listed itself.
				if (f.isDirectory()) {
					lstFiles.addAll(getFiles(f.toURI().toURL(),filters));
				}
			}
		}
		return lstFiles;
	}

	/**
	 * 压缩文件或者文件夹
	 *
	 * @param srcPath 要压缩的目录或文件
	 * @param descDir 输出的压缩文件所在的目录
	 * @param zipFileName 压缩文件的名称
	 * @throws Exception 异常
	 */

	public static void zip(String srcPath, String descDir, String zipFileName)
			throws Exception {

		List<File> files = new ArrayList<File>();
		File f = new File(srcPath);
		if(!f.exists()){
			throw new FileNotFoundException(srcPath);
		}
		if (f.isDirectory()) {
			// Only the folder's direct children are listed here; list() in zip(File[], File) walks
			// deeper. Archive names therefore start at the children: a folder docs holding a.txt
			// is stored as "a.txt".
			files.addAll(Lists.newArrayList(f.listFiles()));
			if (files == null || files.size() <= 0) {
				return;
			}
		} else {
			files.add(f);
		}
		if (!StringUtils.endsWithAny(descDir, SEPARATORS)) {
			descDir = descDir + SEPARATOR;
		}
		// A missing separator on descDir was added just before, so the archive lands inside that
		// folder.
		File zipFile = new File(descDir + zipFileName);
		zip(files.toArray(new File[files.size()]), zipFile);
	}

	/**
	 * 从压缩包里直接读取文件内容，避免了解压再读文件
	 *
	 * @param zipFilePath zip文件路径
	 * @param targetFileName 要读取的文件名称 相对路径
	 * @return
	 * @throws Exception
	 */

	public static String readZipFile(String zipFilePath, String targetFileName)
			throws Exception {
		// The archive is opened twice: ZipInputStream walks entry names in stream order, while
		// ZipFile supplies the central-directory size and the entry data.
		ZipFile zf = new ZipFile(zipFilePath);
		InputStream in = new BufferedInputStream(new FileInputStream(
				zipFilePath));
		BufferedReader br = null;
		InputStreamReader inreader = null;
		InputStream inReaderStream = null;
		ZipInputStream zin = null;
		StringBuilder sb = new StringBuilder();

		try {
			zin = new ZipInputStream(in);

			ZipEntry ze;

			while ((ze = zin.getNextEntry()) != null) {
				// The match uses endsWith, so "conf.json" matches both "a/conf.json" and
				// "myconf.json". The first matching entry in stream order that has a positive size
				// wins.
				if (ze.getName().endsWith(targetFileName)) {
					long size = zf.getEntry(ze.getName()).getSize();// 流中的条目可能把大小记在数据之后，取目录中的大小
					// 最大读取20M
					if (size > MAX_ZIE_READ_FILE_SIZE) {
						// Entries above the limit stop the search with an exception instead of
						// being skipped.
						throw new Exception("超过读取zip内部文件的最大限制");
					}
					// A size of 0, or -1 when unknown, skips the entry and the search goes on. If
					// nothing qualifies, the method returns "".
					if (size > 0) {
						inReaderStream = zf.getInputStream(ze);
						inreader = new InputStreamReader(inReaderStream, "UTF-8");
						br = new BufferedReader(inreader);
						String line;
						while ((line = br.readLine()) != null) {
							sb.append(line + "\n");
						}
						br.close();
						return sb.toString();
					}
				}
			}

		} finally {
			if (zin != null) {
				zin.close();
			}

			if (inreader != null) {
				inreader.close();
			}
			if (inReaderStream != null) {
				inReaderStream.close();
			}

			if (in != null) {
				in.close();
			}
			if (br != null) {
				br.close();
			}
			if(null != zf) {
				zf.close();
			}
		}

		return "";
	}
	public static void copyDir(String srcDir, String destDir)
			throws IOException {
		FileUitls.copyDir(new File(srcDir), new File(destDir));
	}

	public static void copyDir(File srcDirFile, File destDirFile)
			throws IOException {
		logger.info("copyDir {} {} ", srcDirFile, destDirFile);
		// copyDirectory merges into a destination that already exists and overwrites files with
		// the same name.
		File destFile = FileUitls.createDir(destDirFile);
		FileUtils.copyDirectory(srcDirFile, destFile);
	}

	/**
	 * A directory's contents are copied into tarFile as the new folder, and a file is copied to
	 * exactly the tarFile path.
	 */
	public static void copy(File srcFile, File tarFile) throws IOException {
		if(srcFile.isDirectory()){
			FileUtils.copyDirectory(srcFile, tarFile);
		}else{
			FileUtils.copyFile(srcFile, tarFile);
		}
	}
	public static void copy(String srcFilePath, String tarFilePath) throws IOException {
		File srcFile = new File(srcFilePath);
		File tarFile = new File(tarFilePath);
		if(srcFile.isDirectory()){
			FileUtils.copyDirectory(srcFile, tarFile);
		}else{
			FileUtils.copyFile(srcFile, tarFile);
		}
	}
	public static String getExcelTemplateRealPath() throws IOException {
		String dir = "static/appdata/filesres/excelTemplate/";
		URL url = new ClassPathResource(dir).getURL();
		// When the classes sit on disk, the real template folder is returned directly.
		if (ResourceUtils.isFileURL(url)) {
			return ResourceUtils.getFile(url).getPath() + SEPARATOR;
		}
		// 在jar包中运行时, 模板复制到上传临时目录下使用
		File tmp = new File(getUploadTempRealPath(), "excelTemplate");
		// From a jar, each template is copied into tmp/excelTemplate under the upload root. A copy
		// is made only when the lengths differ, which includes a missing file (length 0), so a
		// changed template of the same size keeps the old copy.
		for (Resource r : new PathMatchingResourcePatternResolver().getResources("classpath:" + dir + "*")) {
			File f = new File(tmp, r.getFilename());
			if (f.length() != r.contentLength()) {
				FileUtils.copyInputStreamToFile(r.getInputStream(), f);
			}
		}
		return tmp.getPath() + SEPARATOR;
	}
	/**
	 * 获取上传根路径
	 * @return
	 * @throws IOException
	 */
	public static String getUploadPath() throws IOException {
		// Needs a running Spring context. The root may carry a "classpath:" prefix, which
		// getPathFile resolves.
		DfsLocalImp fs = Context.getInstance().getBean(DfsLocalImp.class);
		return getPathFile(fs.getRoot()).getCanonicalPath();
	}

	/**
	 * 机构管理文件路径
	 * @return
	 * @throws IOException
	 */
	public static String getOrgUpdatePath() throws IOException {
		// The returned path always ends in the fixed id below, whatever the current user is.
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		String orgid= "9C876276D8884BFF94DF343E2A4EED7D";
		if(user!=null&&orgid.equalsIgnoreCase(user.getCurrentOrgId())){
		}
		return getUploadPath()+"/"+orgid;
	}

	/**
	 * 获取相对上传路径
	 * @return
	 * @throws IOException
	 */
	public static String getRelativeUploadPath() throws IOException {
		// Returns exactly getUploadPath(), an absolute canonical path.
		return getUploadPath();
	}

	/**
	 * 获取上传临时根路径
	 * @return
	 * @throws IOException
	 */
	public static String getUploadTempRealPath() throws IOException {
		String dir = getUploadPath();
		return dir + FileUitls.SEPARATOR + "tmp";
	}

	/**
	 * 根据相对路径获取Upload真实路径
	 * @param reativePath
	 * @return
	 * @throws IOException
	 */
	public static String getUploadDirRealPath(String reativePath) throws IOException {
		// The path is joined without normalising, so a relative path that starts with "/" produces
		// "//".
		return getUploadPath() + FileUitls.SEPARATOR + reativePath;
	}


	/**
	 * 获取服务端的真实路径
	 * @param reativePath
	 * @return
	 */
	public static String getSysoptRealPath(String reativePath) throws IOException {
		String rootdir = "";
		try {
			// Any failure while reading the setting counts as unset, and the upload directory is
			// used instead.
			rootdir =Context.getInstance().config.getConfig("96AF3F91F5F3402490D83CF046D833F0");
		}catch (Exception e){
			rootdir= "";
		}
		//没有指定根目录默认使用upload目录
		if(StringUtils.isBlank( rootdir)){
			return getUploadDirRealPath(reativePath);
		}
		String serverPath = null;
		if (!StringUtils.endsWithAny(rootdir,
				FileUitls.SEPARATORS)
				&& !StringUtils.startsWithAny(
				reativePath,
				FileUitls.SEPARATORS)) {
			// Neither side has a separator, so "/" is inserted: "/srv" and "a/b" give "/srv/a/b".
			serverPath = FileUitls.formatWebPath(rootdir+ FileUitls.SEPARATOR+ reativePath);
		} else if (StringUtils
				.endsWithAny(
						rootdir,
						FileUitls.SEPARATORS)
				&& StringUtils
				.startsWithAny(
						reativePath,
						FileUitls.SEPARATORS)) {
			// Both sides have a separator. One leading "/", then a leading double backslash, then
			// a single backslash are stripped, so "/srv/" and "/a" give "/srv/a".
			reativePath = StringUtils.removeStart(
					reativePath,
					FileUitls.SEPARATOR);
            reativePath = StringUtils.removeStart(
                    reativePath,
                    "\\\\");
            reativePath = StringUtils.removeStart(
                    reativePath,
                    "\\");
			serverPath = FileUitls.formatWebPath(rootdir+ StringUtils.removeStart(reativePath, FileUitls.SEPARATOR));
		}else{
			// Exactly one side has a separator, so the strings are joined directly: "/srv/" and
			// "a" give "/srv/a".
			serverPath = FileUitls.formatWebPath(rootdir+ reativePath);
		}
		return serverPath;

	}

	/**
	 * 获取系统指定类路径下的真实路径
	 * @param reativePath  相对编译目标目录的路径
	 * 如 <br> 系统类路径：${user.dir}/WebContent/WEB-INF/target/classes/ <br>
	 * 反回路径:${user.dir}/WebContent/WEB-INF/target/classes/excelTemplate/
	 * FileUitls.getClassRealPath("/excelTemplate/");
	 * @return
	 * @throws IOException
	 */
	public static String getClassRealPath(String reativePath) throws IOException {
		Resource resource = new ClassPathResource(reativePath);
		// URL.getPath keeps percent-encoding, so spaces appear as "%20", and inside a jar the path
		// has the "file:...!/..." form.
		return resource.getURL().getPath();
	}

	/**
	 * 获取类路径
	 * @return
	 * @throws FileNotFoundException
	 */
	public static String getClassPath() throws FileNotFoundException {
		return ResourceUtils.getURL("classpath:").getPath();
	}

	/**
	 * 获取jre安装路径
	 * @return
	 */
	public static String getJreHome(){
		Properties pro = System.getProperties();
		return pro.getProperty("java.home");
	}

	/**
	 * 获取JRE的字体配置目录
	 * @return 字体配置目录
	 * @throws IOException IO异常
	 */
	public static String getJreFontDir() throws IOException {
		return getCanonicalPath(getJreHome() + SEPARATOR + "lib/fonts/fallback");
	}


	/**
	 * 通过相对路径获取web访问路径
	 * @param reativePath 相对路径
	 * @return web相对路径
	 */
	public static String getWebPath(String reativePath){
		String webRootPath="/";
		// Only one leading "/" is removed: "/a/b" gives "a/b", and "//a" gives "/a".
		return StringUtils.removeStart(reativePath, webRootPath);
	}

	/**
	 * 获取绝对路径
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static String getCanonicalPath(String path) throws IOException {
		return FileUitls.getPathFile(path).getCanonicalPath();
	}

	public static File getPathFile(String path) throws FileNotFoundException {
		if (path.startsWith("classpath:")) {
			File classPathFile = new File(ResourceUtils.getURL("classpath:").getPath());
			// replace removes every occurrence of "classpath:", not only the prefix.
			// "classpath:conf/x" resolves under the classpath root as "conf/x".
			return new File(classPathFile.getAbsolutePath(), path.replace("classpath:", ""));
		} else {
			return new File(path);
		}
	}

	/**
	 * 获取绝对路径
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static String getAbsolutePath(String path) throws IOException {
		return FileUitls.getPathFile(path).getAbsolutePath();
	}

	public static String gzipStr(String primStr) {   
        // null and "" come back unchanged, not encoded.
        if (primStr == null || primStr.length() == 0) {   
            return primStr;   
        }   
        ByteArrayOutputStream out = new ByteArrayOutputStream();   
        GZIPOutputStream gzip = null;   
        try {   
            gzip = new GZIPOutputStream(out);   
            // Bytes use the platform default charset, which unGzipStr also uses when it decodes.
            gzip.write(primStr.getBytes());   
        } catch (IOException e) {   
            e.printStackTrace();   
        }finally{   
            if(gzip!=null){   
                try {   
                    // Closing before toByteArray is required: close writes the gzip trailer, and
                    // without it the data cannot be unpacked.
                    gzip.close();   
                } catch (IOException e) {   
                    e.printStackTrace();   
                }   
            }   
        }   
        // The MIME encoder breaks lines at 76 characters with CRLF; the MIME decoder in unGzipStr
        // ignores those breaks.
        return Base64.getMimeEncoder().encodeToString(out.toByteArray());   
    }   

    public static String unGzipStr(String compressedStr) {   
        if (compressedStr == null) {   
            return null;   
        }   

        ByteArrayOutputStream out = new ByteArrayOutputStream();   
        ByteArrayInputStream in = null;   
        GZIPInputStream ginzip = null;   
        byte[] compressed = null;   
        String decompressed = null;   
        try {   
            // Malformed Base64 raises IllegalArgumentException, which is not caught here. Input
            // that is not gzip, including "", fails with an IOException, which is printed, and the
            // method returns null.
            compressed = Base64.getMimeDecoder().decode(compressedStr);   
            in = new ByteArrayInputStream(compressed);   
            ginzip = new GZIPInputStream(in);   

            byte[] buffer = new byte[1024];   
            int offset = -1;  
            while ((offset = ginzip.read(buffer)) != -1) {   
                out.write(buffer, 0, offset);   
            }   
            // Decodes with the platform default charset, matching how gzipStr encoded the text.
            decompressed = out.toString();   
        } catch (IOException e) {   
            e.printStackTrace();   
        } finally {   
            if (ginzip != null) {   
                try {   
                    ginzip.close();   
                } catch (IOException e) {   
                }   
            }   
            if (in != null) {   
                try {   
                    in.close();   
                } catch (IOException e) {   
                }   
            }   
            if (out != null) {   
                try {   
                    out.close();   
                } catch (IOException e) {   
                }   
            }   
        }   
        return decompressed;   
    } 
}
