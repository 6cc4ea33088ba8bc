package ixdefen.file.jpg;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * JPEG ファイルの一覧と大きさ。
 */
public class JPGFileUtil {

	/**
	 * フォルダ直下の .jpg, .jpeg ファイルを名前順に返す。
	 * 無い場合の報告は呼び出し側がする。
	 * @param folder フォルダ
	 * @param reportable 報告先（使わない）
	 * @return ファイル、フォルダが無い・ファイルが無い場合は null
	 */
	public static File[] listupJpgFiles(File folder, Reportable reportable) {
		return listupFiles(folder, new String[] { "jpg", "jpeg" });
	}

	/**
	 * フォルダ直下の、拡張子（大文字・小文字を区別しない）が合うファイルを名前順に返す。
	 * @return ファイル、フォルダが無い・ファイルが無い場合は null
	 */
	public static File[] listupFiles(File folder, String[] extensions) {
		File[] files = folder.listFiles();
		if (files == null) {
			ErrorLog.println("JPGFileUtil::listupFiles not a folder " + folder.getAbsolutePath());
			return null;
		}
		ArrayList<File> list = new ArrayList<File>(files.length);
		for (int ii = 0; ii < files.length; ii++) {
			for (int jj = 0; jj < extensions.length; jj++) {
				if (files[ii].isFile() && StringUtil.isSameExtension(files[ii].getName(), extensions[jj])) {
					list.add(files[ii]);
					break;
				}
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return FileFileUtil.sortFile(list.toArray(new File[list.size()]));
	}

	/**
	 * 画像の大きさ（画素数）を、画素を読まずに返す。
	 * @param imageFile 画像ファイル
	 * @param reportable 報告先
	 * @return 大きさ、読めない場合は報告して null
	 */
	public static Dimension getDimension(File imageFile, Reportable reportable) {
		try (ImageInputStream imageInputStream = ImageIO.createImageInputStream(imageFile)) {
			Iterator<ImageReader> iterator = (imageInputStream == null) ? null : ImageIO.getImageReaders(imageInputStream);
			if (iterator == null || !iterator.hasNext()) {
				reportable.report(4, imageFile.getAbsolutePath() + " 画像の大きさが読めません");
				return null;
			}
			ImageReader imageReader = iterator.next();
			try {
				imageReader.setInput(imageInputStream, true, true);
				return new Dimension(imageReader.getWidth(0), imageReader.getHeight(0));
			} finally {
				imageReader.dispose();
			}
		} catch (IOException e) {
			reportable.report(4, imageFile.getAbsolutePath() + " 画像の大きさが読めません");
			return null;
		}
	}
}
