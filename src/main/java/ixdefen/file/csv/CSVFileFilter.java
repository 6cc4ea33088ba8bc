package ixdefen.file.csv;

import java.io.File;

import javax.swing.filechooser.FileFilter;

//---------------------------------------
// CSVのファイルフィルタ
//---------------------------------------
public class CSVFileFilter extends FileFilter {
	static final String STRING_CSV = "csv";

	// accept は合致するときtrue
	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String s = file.getName();
		int i = s.lastIndexOf('.');
		if (i > 0 && i < s.length() - 1) {
			return STRING_CSV.equals(s.substring(i + 1).toLowerCase());
		}
		return false;
	}

	@Override
	public String getDescription() {
		return "CSVファイル (*.csv)";
	}
}
