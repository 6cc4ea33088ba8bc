package ixdefen.file.nif;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * NIF2ファイル（.dat）を読む。書式は {@link NIFWriter} が書くもの。
 * 要素の点を順につないだ線分を、要素番号・分類コード・座標系と一緒に NIFData に加える。
 */
public class NIFReader {
	/** 読むときの文字コード */
	private static final String CHARSET = "MS932";

	/** 書式の誤り（行番号付き） */
	private static class NIFFormatError extends Exception {
		private static final long serialVersionUID = 1L;

		NIFFormatError(int lineNumber, String message) {
			super(lineNumber + "行目 " + message);
		}
	}

	/**
	 * NIF2ファイルを読む
	 * @param reportable 報告
	 * @return 読めないときは null
	 */
	public static NIFData readNifFile(File file, Reportable reportable) {
		if (!file.isFile()) {
			reportable.report(4, file.getAbsolutePath() + " がありません");
			return null;
		}
		NIFData nifData = new NIFData(file.getAbsolutePath(), file.getName());
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), CHARSET));
			readRecords(reader, nifData);
			return nifData;
		} catch (NIFFormatError e) {
			reportable.report(4, file.getAbsolutePath() + " " + e.getMessage());
			return null;
		} catch (IOException e) {
			ErrorLog.println("NIFReader::readNifFile " + e);
			reportable.report(4, file.getAbsolutePath() + " がリードできません " + e.getMessage());
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					ErrorLog.println("NIFReader::readNifFile close " + e);
				}
			}
		}
	}

	/**
	 * 見出しから END までのレコードを読む
	 */
	private static void readRecords(BufferedReader reader, NIFData nifData) throws IOException, NIFFormatError {
		String line = reader.readLine();
		if (line == null || !line.startsWith("NIF2,")) {
			throw new NIFFormatError(1, "NIF2のファイルではありません");
		}
		int lineNumber = 1;
		while ((line = reader.readLine()) != null) {
			lineNumber++;
			String[] field = line.trim().split(",");
			if (field[0].equals("END")) {
				return;
			} else if (field[0].equals("SHEET") && field.length == 5) {
				nifData.setSheetRect(new Rect2d(toDouble(field[1], lineNumber), toDouble(field[2], lineNumber),
				    toDouble(field[3], lineNumber), toDouble(field[4], lineNumber)));
			} else if (field[0].equals("SCALE") && field.length == 3) {
				nifData.setScale((int) toLong(field[1], lineNumber), (int) toLong(field[2], lineNumber));
			} else if (field[0].equals("ELEMENT") && field.length == 6) {
				int id = (int) toLong(field[1], lineNumber);
				long code = toLong(field[2], lineNumber);
				int coordinateSystem = (int) toLong(field[3], lineNumber);
				boolean is3D = toLong(field[4], lineNumber) == 3;
				long count = toLong(field[5], lineNumber);
				if (count < 2) {
					throw new NIFFormatError(lineNumber, "要素の点の数が2より少ない [" + line + "]");
				}
				double[] prev = null;
				for (long ii = 0; ii < count; ii++) {
					line = reader.readLine();
					lineNumber++;
					if (line == null) {
						throw new NIFFormatError(lineNumber, "要素の点の途中でファイルが終わっています");
					}
					String[] coord = line.trim().split(",");
					if (coord.length != (is3D ? 3 : 2)) {
						throw new NIFFormatError(lineNumber, "座標の数が次元と合いません [" + line + "]");
					}
					double[] point = { toDouble(coord[0], lineNumber), toDouble(coord[1], lineNumber),
					    is3D ? toDouble(coord[2], lineNumber) : 0.0 };
					if (prev != null) {
						nifData.addPolyline(id, code, coordinateSystem, prev[0], prev[1], prev[2],
						    point[0], point[1], point[2], is3D);
					}
					prev = point;
				}
			} else {
				throw new NIFFormatError(lineNumber, "読めないレコード [" + line + "]");
			}
		}
		throw new NIFFormatError(lineNumber, "ENDがありません");
	}

	private static double toDouble(String text, int lineNumber) throws NIFFormatError {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			throw new NIFFormatError(lineNumber, "数値ではありません [" + text + "]");
		}
	}

	private static long toLong(String text, int lineNumber) throws NIFFormatError {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			throw new NIFFormatError(lineNumber, "整数ではありません [" + text + "]");
		}
	}
}
