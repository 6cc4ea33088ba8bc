/*
 * Writes the .cpg sidecar of a shape file, which holds only a character set name; the shorter
 * overload fills in Shift_JIS and delegates to the full one.
 */
package ixdefen.file.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * Shapeファイルに対応したCPGファイルを作成する
 */
public class CPGWriter {

	/**
	 * @see #writeCpgFile(File, String, Reportable)
	 */
	public static boolean writeCpgFile(final File shpFile2, final Reportable reportable) {
		final String encoding = "Shift_JIS";
		return writeCpgFile(shpFile2, encoding, reportable);
	}

	/**
	 * Shapeファイルに対応したCPGファイルを作成する
	 * @param shpFile2 Shapeファイル
	 * @param encoding 文字セット
	 * @param reportable 報告先
	 * @return true:成功
	 */
	public static boolean writeCpgFile(final File shpFile2, final String encoding, final Reportable reportable) {
		final String shpFileBodyName0 = StringUtil.getBodyName(shpFile2.getName());
		final File shapeFileDirectory = shpFile2.getParentFile();
		// The .cpg path shares the shape file's folder and base name, so roads.shp gives
		// roads.cpg; FileOutputStream overwrites an existing file.
		final File cpgFile = new File(shapeFileDirectory, shpFileBodyName0 + ".cpg");
		try {
			final FileOutputStream fileOutputStream = new FileOutputStream(cpgFile);
			final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			final PrintStream printStream = new PrintStream(bufferedOutputStream);
			// print adds no line break, so the file holds only the encoding text.
			printStream.print(encoding);
			printStream.close();
			// PrintStream swallows I/O errors, so checkError after close is the only way to see a
			// failed write; it is turned into an IOException so it takes the save-failure path
			// below.
			if (printStream.checkError()) {
				throw new IOException(cpgFile.getAbsolutePath());
			}
		} catch (final FileNotFoundException e1) {
			// Each failure returns false after an optional report, because reportable may be null.
			if (reportable != null) {
				reportable.report(4, cpgFile.getAbsolutePath() + " 開くことができません");
			}
			return false;
		} catch (final IOException e2) {
			if (reportable != null) {
				reportable.report(4, cpgFile.getAbsolutePath() + " 保存に失敗しました");
			}
			return false;
		}

		if (reportable != null) {
			reportable.reportSave(cpgFile, "文字コード=" + encoding);
		}
		return true;
	}
}
