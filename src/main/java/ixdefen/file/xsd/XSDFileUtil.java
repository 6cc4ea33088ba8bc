/*
 * Collects the regular files directly inside a folder whose names StringUtil.isSameExtension
 * matches against "xsd" and returns them as an array, or null when there are none, sending a
 * message to the optional Reportable for each case that returns null.
 */
package ixdefen.file.xsd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class XSDFileUtil {

	/**
	 * フォルダを調べて.xsdファイルを列挙する
	 * 
	 * @param file		調べるフォルダ
	 * @param reportable	作業結果の報告。　　null にできる。
	 * @return .xsdファイルの配列。見つからない場合は null
	 */
	public final static File[] listupXsdFiles(File file, Reportable reportable) {
		if (!file.exists()) {
			if (reportable != null)
				reportable.report(4, file
						.getAbsolutePath()
						+ " フォルダがありません");
			return null;
		}
		// listFiles returns null when the path is not a folder or cannot be read, so an existing
		// plain file also ends here.
		File[] fs = file.listFiles();
		if (fs == null) {
			if (reportable != null)
				reportable.report(4, file
						.getAbsolutePath()
						+ " にファイルがありません");
			return null;
		}
		ArrayList list = new ArrayList(fs.length);

		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isFile()) {
				if (StringUtil.isSameExtension(fs[i].getName(), "xsd"))
					list.add(fs[i]);
			}
		}
		if (list.isEmpty()) {
			if (reportable != null)
				reportable.report(4, file
						.getAbsolutePath()
						+ " フォルダに.xsdファイルがありません");
			return null;
		}
		Object[] os = list.toArray();
		File[] xsdFiles = new File[os.length];
		System.arraycopy(os, 0, xsdFiles, 0, os.length);
		return xsdFiles;
	}
}
