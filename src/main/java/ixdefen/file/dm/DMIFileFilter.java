package ixdefen.file.dm;

import java.io.File;

import javax.swing.filechooser.FileFilter;

//---------------------------------------
// DMのインデックスファイル(.dmi)のファイルフィルタ
//---------------------------------------
public class DMIFileFilter extends FileFilter {
	static final String STRING_DMI = "dmi";

	// accept は合致するときtrue
	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String s = file.getName();
		int i = s.lastIndexOf('.');
		if (i > 0 && i < s.length() - 1) {
			return STRING_DMI.equals(s.substring(i + 1).toLowerCase());
		}
		return false;
	}

	@Override
	public String getDescription() {
		return "DMのインデックスファイル (*.dmi)";
	}
}
