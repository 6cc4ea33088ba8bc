package ixdefen.file.shp;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.StringUtil;

/**
 * ファイル選択のシェープファイル(.shp)のフィルタ。フォルダは常に表示する。
 */
public class SHPFileFilter extends FileFilter {

	static final String STRING_SHP = "shp";

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		return StringUtil.isSameExtension(file.getName(), STRING_SHP);
	}

	@Override
	public String getDescription() {
		return "シェープファイル (*.shp)";
	}
}
