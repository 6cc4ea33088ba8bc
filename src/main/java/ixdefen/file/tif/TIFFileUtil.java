package ixdefen.file.tif;

import java.io.File;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.util.Reportable;

/**
 * TIFF ファイルの一覧。
 */
public class TIFFileUtil {

	/**
	 * フォルダ直下の .tif, .tiff ファイルを名前順に返す。
	 * フォルダが無い、またはファイルが無い場合は報告して null。
	 */
	public static File[] listupTifFiles(File folder, Reportable reportable) {
		return ImageFileUtil.listupImageFiles("tif,tiff", folder, reportable);
	}
}
