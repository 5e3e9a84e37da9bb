/*
 * Checks file handling over HTTP and through utility classes: attachment uploads stored under
 * upload-path and refused by extension, the UEditor endpoint's config and image uploads, QR code
 * images and the QrCodeUtil helpers, and FileUitls listing and zip reading. Each test names its
 * files with the uid and deletes the ones it checks afterwards.
 */
package com.quavora.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavora.WebTestBase;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.QrCodeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Uploads behind the extension filter, the UEditor backend and QR codes. */
class UploadEditorQrTest extends WebTestBase {

	@Value("${upload-path}")
	String uploadPath;

	@Autowired
	ServletContext servletContext;


	final String uid = UUID.randomUUID().toString().replace("-", "");

	/**
	 * Uploads a small body starting %PDF under the given field and file name, so only the name's
	 * extension differs between the accepted and refused cases.
	 */
	ResponseEntity<String> upload(String path, String field, String fileName) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add(field, ExcelImportExportTest.file(("%PDF " + uid).getBytes(), fileName));
		return exchange(HttpMethod.POST, path, form, MediaType.MULTIPART_FORM_DATA);
	}

	@Test
	void uploadIsStoredUnderUploadPathAndFilteredByExtension() throws Exception {
		JSONObject ret = JSON.parseObject(upload("/core/workflow/addattachment", "file", "附件" + uid + ".pdf").getBody());
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		JSONObject vo = ret.getJSONArray("obj").getJSONObject(0);
		assertEquals("附件" + uid + ".pdf", vo.getString("oldFileName"));
		// The file lies in a fixed subfolder of upload-path under the server's newFileName;
		// oldFileName keeps the name that was sent.
		File stored = new File(uploadPath, "9C876276D8884BFF94DF343E2A4EED7D/" + vo.getString("newFileName"));
		assertEquals("%PDF " + uid, new String(java.nio.file.Files.readAllBytes(stored.toPath())));
		assertTrue(stored.delete());

		// Counting the folder's files before and after shows that the refused .exe upload,
		// answered 500, wrote nothing there.
		int files = stored.getParentFile().list().length;
		ResponseEntity<String> refused = upload("/core/workflow/addattachment", "file", "run" + uid + ".exe");
		assertEquals(500, refused.getStatusCodeValue(), refused.getBody());
		assertEquals(files, stored.getParentFile().list().length);
	}

	/** Images uploaded through the editor are served back at the url of the upload answer; other types are refused. */
	@Test
	void editorAnswersConfigAndServesUploadedImages() throws Exception {
		JSONObject config = JSON.parseObject(get("/static/libs/ueditor/jsp/getconfig?action=config").getBody());
		assertEquals("uploadimage", config.getString("imageActionName"));

		// Two images, 2x2 and 3x3, so each upload carries different bytes.
		for (int size = 2; size <= 3; size++) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
			MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
			form.add("upfile", ExcelImportExportTest.file(png.toByteArray(), "图" + uid + ".png"));
			JSONObject ret = JSON.parseObject(exchange(HttpMethod.POST, "/static/libs/ueditor/jsp/getconfig?action=uploadimage", form,
					MediaType.MULTIPART_FORM_DATA).getBody());
			assertEquals("SUCCESS", ret.getString("state"), ret.toJSONString());
			// The returned url must serve back the exact PNG bytes; the file is then deleted from
			// below WEB-INF, joined with that url.
			ResponseEntity<byte[]> shown = rest.getForEntity(ret.getString("url"), byte[].class);
			assertEquals(200, shown.getStatusCodeValue(), ret.getString("url"));
			assertArrayEquals(png.toByteArray(), shown.getBody());
			assertTrue(new File(servletContext.getRealPath("/WEB-INF/"), ret.getString("url")).delete());
		}
		// A .pdf sent to the image action does not get SUCCESS.
		JSONObject pdf = JSON.parseObject(upload("/static/libs/ueditor/jsp/getconfig?action=uploadimage", "upfile", "图" + uid + ".pdf").getBody());
		assertNotEquals("SUCCESS", pdf.getString("state"));
	}

	/**
	 * Sends the cookie, requires a PNG content type, and returns the text decoded from the QR code
	 * in the body.
	 */
	String decode(String path) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.COOKIE, cookie);
		ResponseEntity<byte[]> res = rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), byte[].class);
		assertEquals(MediaType.IMAGE_PNG, res.getHeaders().getContentType());
		return QrCodeUtil.readQrCode(new ByteArrayInputStream(res.getBody()));
	}

	@Test
	void qrCodesDecodeToTheirText() throws Exception {
		assertEquals("二维码" + uid, decode("/core/appsetQr?content=二维码" + uid));

		String url = "http://127.0.0.1/app/" + uid + ".apk";
		// appdownQr reads the download URL from a CORE_SYSOPT row for the given organisation; the
		// row is deleted in finally.
		jdbc.update("INSERT INTO CORE_SYSOPT (RWID, K, V, ORGID, OBJNAME) VALUES (?,?,?,?,?)", uid,
				"4221FECB02DD4E778CE2A80B11A7935C", url, "O" + uid, "App下载地址");
		try {
			assertEquals(url, decode("/core/appdownQr?orgid=O" + uid));
		} finally {
			jdbc.update("DELETE FROM CORE_SYSOPT WHERE RWID = ?", uid);
		}
		// 有版本下限的二维码在普通二维码之后也能生成：短内容至少为版本5（37x37）
		assertEquals(37, QrCodeUtil.createQrCodeEx("ex" + uid, 37).getEnclosingRectangle()[2]);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The stream form writes a PNG, with 300 passed as its size, that must decode back to the
		// same text.
		QrCodeUtil.createQrCodeEx(png, "ex" + uid, 300, "png");
		assertEquals("ex" + uid, QrCodeUtil.readQrCode(new ByteArrayInputStream(png.toByteArray())));
	}

	/** Files of a folder are listed with the all-files filter, also below a folder with a space; a file is read whole out of a zip. */
	@Test
	void filesAreListedAndReadOutOfAZip() throws Exception {
		File dir = Files.createTempDirectory("files").toFile();
		// The file sits in a subfolder whose name has a space; *.* from the top folder must find
		// it as a File, as a path and as a URL.
		File file = new File(FileUitls.createFileAndWrite(new File(dir, "a b/" + uid + ".txt").getPath(), uid));
		assertEquals(List.of(file), FileUitls.getFiles(dir.getPath(), "*.*"));
		assertEquals(List.of(file.getPath()), FileUitls.getFilePaths(dir.getPath(), "*.*"));
		assertTrue(FileUitls.getFiles(dir.toURI().toURL(), "*.*").contains(file.toURI().toURL()));
		File zip = new File(dir, "z.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {// 流式写入：大小记在数据之后
			out.putNextEntry(new ZipEntry("d/" + uid + ".txt"));
			out.write((uid + "\n" + uid + "\n").getBytes());
		}
		// readZipFile is given only the entry's file name, without its d/ folder, and returns both
		// lines whole.
		assertEquals(uid + "\n" + uid + "\n", FileUitls.readZipFile(zip.getPath(), uid + ".txt"));
		// Removes the temporary folder with the text file and the zip.
		FileUitls.deleteDirectory(dir.getPath());
	}
}
