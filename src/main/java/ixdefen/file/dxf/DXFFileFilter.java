package ixdefen.file.dxf;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.StringUtil;

/**
 * ファイル選択でDXFファイル（.dxf）とフォルダを見せる。
 */
public class DXFFileFilter extends FileFilter {
	public boolean accept(File file) {
		return file.isDirectory() || StringUtil.isSameExtension(file.getName(), "dxf");
	}

	public String getDescription() {
		return "DXFファイル (*.dxf)";
	}
}
