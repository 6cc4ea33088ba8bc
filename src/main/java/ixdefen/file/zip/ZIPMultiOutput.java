package ixdefen.file.zip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 幾つかの zip ファイルに分けて書く出力。1つの zip に entryLimit 個のエントリを書くと、
 * 次のエントリから「{本体}_1.zip」「{本体}_2.zip」…に書く。{@link ZIPMultiInput} で読む。
 */
public class ZIPMultiOutput {

	private final File file;
	private final int entryLimit;
	private ZipOutputStream zipOutputStream = null;
	private int partIndex = 0;
	private int entryCount = 0;

	/**
	 * @param file 最初の zip ファイル
	 * @param entryLimit 1つの zip のエントリの数の上限
	 */
	public ZIPMultiOutput(File file, int entryLimit) {
		this.file = file;
		this.entryLimit = Math.max(1, entryLimit);
	}

	/**
	 * 分けた zip の番号のファイルを返す。0 は最初のファイル。
	 */
	static File getPartFile(File file, int partIndex) {
		if (partIndex == 0) {
			return file;
		}
		String name = file.getName();
		String body = StringUtil.getBodyName(name);
		String extension = StringUtil.getExtension(name);
		String partName = body + "_" + partIndex + ((extension == null || extension.length() == 0) ? "" : "." + extension);
		return new File(file.getAbsoluteFile().getParentFile(), partName);
	}

	/**
	 * エントリを1つ書く。
	 * @param path エントリのパス
	 * @param byteArrayOutputStream 内容
	 * @param reportable 報告先
	 * @return 書けたら true
	 */
	public synchronized boolean writeEntry(String path, ByteArrayOutputStream byteArrayOutputStream, Reportable reportable) {
		try {
			if (zipOutputStream == null || entryCount >= entryLimit) {
				if (zipOutputStream != null) {
					zipOutputStream.close();
					partIndex++;
				}
				zipOutputStream = new ZipOutputStream(new FileOutputStream(getPartFile(file, partIndex)));
				entryCount = 0;
			}
			zipOutputStream.putNextEntry(new ZipEntry(path));
			byteArrayOutputStream.writeTo(zipOutputStream);
			zipOutputStream.closeEntry();
			entryCount++;
			return true;
		} catch (IOException e) {
			ErrorLog.println("ZIPMultiOutput::writeEntry IOException " + e.getMessage());
			if (reportable != null) {
				reportable.report(4, getPartFile(file, partIndex).getAbsolutePath() + " に " + path + " を書けませんでした");
			}
			return false;
		}
	}

	/**
	 * 書き終える。
	 * @return 閉じられたら true
	 */
	public synchronized boolean close() {
		if (zipOutputStream == null) {
			return true;
		}
		try {
			zipOutputStream.close();
			zipOutputStream = null;
			return true;
		} catch (IOException e) {
			ErrorLog.println("ZIPMultiOutput::close IOException " + e.getMessage());
			return false;
		}
	}
}
