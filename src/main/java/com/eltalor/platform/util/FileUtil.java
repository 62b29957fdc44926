/*
 * Path helpers for app storage: temp photo names, writing bytes to a file, copying the bundled
 * asset archive, and renaming a product's numbered images under STORAGE_PATH/item. The image
 * methods take an index and a count, with file 0 being the default picture.
 */
package com.eltalor.platform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtil {
	// 随程序发布的资源包(菜单图标等), 位于assets, 首次启动解压到ConfigData.STORAGE_PATH
	public static String ASSETS_NAME = "asclient.zip";

	public static boolean exited(String path) {
		return new File(path).exists();
	}

	public static void makeDir(String path) {
		new File(path).mkdirs();
	}

	/** 临时文件全路径(拍照用) */
	public static String getTempFileName() {
		makeDir(ConfigData.TEMPFILE_PATH);
		// The name comes from the current milliseconds, so two calls in the same millisecond
		// return the same path.
		return ConfigData.TEMPFILE_PATH + System.currentTimeMillis() + ".jpg";
	}

	public static Bitmap ResultImg(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static void byteToFile(byte[] data, String path) throws IOException {
		File file = new File(path);
		// Parent folders are created first. path must contain a parent part, or getParentFile
		// returns null.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/** 把assets中的资源包ASSETS_NAME拷贝到ConfigData.STORAGE_PATH */
	public static void copyBigDataBase(Context context) throws IOException {
		InputStream in = context.getAssets().open(ASSETS_NAME);
		// The copy lands under STORAGE_PATH with the asset's own name. A false result becomes an
		// IOException after the stream is closed.
		boolean copied = LoadNetImageOperate.parseResponse(in, ConfigData.STORAGE_PATH + ASSETS_NAME);
		in.close();
		if (!copied) {
			throw new IOException("copy " + ASSETS_NAME);
		}
	}

	// 商品图片: STORAGE_PATH/item/<公司>_<商品>_<序号>.jpg, 序号0为默认图片
	private static File itemImg(String companyId, String id, int index) {
		return new File(ConfigData.STORAGE_PATH + "item/" + companyId + "_" + id + "_" + index + ".jpg");
	}

	/** 第index张置为默认(与第0张互换) */
	public static void change(String companyId, String id, int index, int count) {
		// Swaps through a temporary name at position count, one past the last image. Trace with
		// count 3, index 2: file 0 goes to 3, file 2 goes to 0, then file 3 goes to 2. renameTo
		// results are not checked.
		File tmp = itemImg(companyId, id, count);
		itemImg(companyId, id, 0).renameTo(tmp);
		itemImg(companyId, id, index).renameTo(itemImg(companyId, id, 0));
		tmp.renameTo(itemImg(companyId, id, index));
	}

	/** 重拍第index张: 删除旧图 */
	public static void mod(String companyId, String id, int index, int count) {
		itemImg(companyId, id, index).delete();
	}

	/** 删除第index张, 后面的依次前移 */
	public static void del(String companyId, String id, int index, int count) {
		// Delete, then shift down. Trace with count 4, index 1: file 1 is deleted, 2 becomes 1,
		// and 3 becomes 2, leaving no file 3.
		itemImg(companyId, id, index).delete();
		for (int i = index + 1; i < count; i++) {
			itemImg(companyId, id, i).renameTo(itemImg(companyId, id, i - 1));
		}
	}
}
