package ixdefen.file.nmea0183;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.StringUtil;

/**
 * ファイル選択の NMEA0183(.nmea) のフィルタ。フォルダは常に表示する。
 */
public class NMEAFileFilter extends FileFilter {

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		return StringUtil.isSameExtension(file.getName(), "nmea");
	}

	@Override
	public String getDescription() {
		return "NMEA0183 (*.nmea)";
	}
}
