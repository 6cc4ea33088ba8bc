package ixdefen.util;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;

/**
 * ファイル名が図郭名のファイルを図郭の範囲で選ぶ。
 */
public class SheetUtilFile {

	/**
	 * 拡張子を除いたファイル名が図郭名（{@link SheetUtil#getSheetRectMultiple(String)}）で、
	 * その図郭が矩形と交わる（接するものも含む）ファイルを選ぶ。
	 * @param files ファイル
	 * @param rect2d 矩形
	 * @return 選んだファイル、一つも無い場合はnull
	 */
	public static File[] selectFileInRectangle(File[] files, Rect2d rect2d) {
		if (files == null || rect2d == null) {
			return null;
		}
		ArrayList<File> list = new ArrayList<File>(files.length);
		for (int ii = 0; ii < files.length; ii++) {
			Rect2d rect2dSheet = SheetUtil.getSheetRectMultiple(StringUtil.getBodyName(files[ii].getName()));
			if (rect2dSheet == null) {
				Chk.wrt("SheetUtilFile::selectFileInRectangle not sheet name " + files[ii].getName());
				continue;
			}
			if (rect2dSheet.isIntersect(rect2d)) {
				list.add(files[ii]);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new File[list.size()]);
	}
}
