package ixdefen.main.lod;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * ファイル選択で、フォルダと拡張子が gc1（大文字小文字を問わない）のファイルを見せる。
 */
public class GC1FileFilter extends FileFilter {

	/** 拡張子 */
	private static final String[] EXTENSIONS = { "gc1" };

	@Override
	public boolean accept(File file) {
		// フォルダは中に入れるように見せる
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName();
		int index = name.lastIndexOf('.');
		// 「.」がない、先頭にしかない、最後にある名前は見せない
		if (index <= 0 || index >= name.length() - 1) {
			return false;
		}
		String extension = name.substring(index + 1).toLowerCase();
		for (String candidate : EXTENSIONS) {
			if (candidate.equals(extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return "GC1ファイル (*.gc1)";
	}
}
