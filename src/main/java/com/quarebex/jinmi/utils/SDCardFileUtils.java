/*
 * File helpers for external storage. They catch IOException and log it through Logs, so a failure
 * reaches the caller as a step left undone rather than as an exception. createFile makes the
 * directory and an empty file under the storage root; the other helpers delete, copy, and turn a
 * bitmap into JPEG bytes.
 */
package com.quarebex.jinmi.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡文件工具类；出错只记日志，不抛出受检异常
 */
public class SDCardFileUtils {

	private static final String TAG = "SDCardFileUtils";

	public static File getSDCardRoot() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * 在SD卡根目录下的dir中创建文件（目录不存在时一并创建），返回其绝对路径
	 */
	public static String createFile(String dir, String fileName) {
		// dir is joined to the root path as text, so it needs a leading "/": "/quarebex/download"
		// gives <root>/quarebex/download. mkdirs creates any missing parents, and its result is
		// not checked.
		File folder = new File(getSDCardRoot().getPath() + dir);
		folder.mkdirs();
		File file = new File(folder, fileName);
		try {
			// If the file already exists, createNewFile leaves it as it is, and the path is
			// returned either way.
			file.createNewFile();
		} catch (IOException e) {
			Logs.e(TAG, "createFile--e:" + e.toString());
		}
		return file.getAbsolutePath();
	}

	/** 删除 dirPath/fileName；fileName为空时不做任何事 */
	public static void deletePhotoAtPathAndName(String dirPath, String fileName) {
		if (Utility.isEmpty(fileName)) {
			return;
		}
		File file = new File(dirPath, fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void copy(File src, File dst) {
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			Logs.e(TAG, "copy--e:" + e.toString());
		}
	}

	/** 图片压缩为JPEG后的输入流 */
	public static InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the JPEG maximum. The bytes are kept in memory and copied once more by
		// toByteArray.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
}
