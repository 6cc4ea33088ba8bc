package ixdefen.file.dxf;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.ProgressMonitorInputStream;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * アスキーDXFを読む。
 * HEADER は読み飛ばし（範囲はエンティティから求める）、TABLES からレイヤと文字スタイル、
 * BLOCKS はグループコードと値の組のまま、ENTITIES から
 * POINT, LINE, POLYLINE, LWPOLYLINE, TEXT, CIRCLE, ARC, INSERT, 3DFACE, SOLID を読む。
 * 文字コードは $ACADVER が AC1021 (2007) 以降なら UTF-8、それより前はシフトJIS。
 */
public class DXFReaderUtil {
	/** 文字コードを決めるために先頭から見るバイト数 */
	private static final int PEEK_SIZE = 65536;
	/** この版から文字コードは UTF-8 */
	private static final String ACADVER_UTF8 = "AC1021";

	/**
	 * グループコードと値の組の読み手
	 */
	private static class PairReader {
		private final BufferedReader reader;
		/** 読んだ行の数 */
		private int lineNumber = 0;
		/** 戻した組 */
		private boolean isPushedBack = false;
		int code;
		String value;

		PairReader(BufferedReader reader_) {
			reader = reader_;
		}

		/**
		 * 次の組を読む
		 * @return ファイルの終わりなら false
		 */
		boolean next() throws IOException, DXFFormatError {
			if (isPushedBack) {
				isPushedBack = false;
				return true;
			}
			String codeLine = reader.readLine();
			while (codeLine != null && codeLine.trim().length() == 0 && lineNumber == 0) {
				// 先頭の空行は読み飛ばす
				lineNumber++;
				codeLine = reader.readLine();
			}
			if (codeLine == null) {
				return false;
			}
			lineNumber++;
			String codeString = codeLine.trim();
			try {
				code = Integer.parseInt(codeString);
			} catch (NumberFormatException e) {
				throw new DXFFormatError(lineNumber, "グループコード[" + codeString + "]が数字ではありません");
			}
			value = reader.readLine();
			if (value == null) {
				throw new DXFFormatError(lineNumber, "グループコード" + code + "の値がありません");
			}
			lineNumber++;
			return true;
		}

		/** 読んだ組を戻す（次の next() が同じ組を返す） */
		void pushBack() {
			isPushedBack = true;
		}

		boolean is(int code_, String value_) {
			return code == code_ && value.trim().equals(value_);
		}
	}

	/**
	 * DXFとして読めないところ
	 */
	private static class DXFFormatError extends Exception {
		private static final long serialVersionUID = 1L;
		final int lineNumber;

		DXFFormatError(int lineNumber_, String message) {
			super(message);
			lineNumber = lineNumber_;
		}
	}

	/**
	 * エンティティ（またはテーブルの1行）の組
	 */
	private static class Record {
		final String type;
		final int lineNumber;
		final ArrayList<Integer> codeList = new ArrayList<Integer>();
		final ArrayList<String> valueList = new ArrayList<String>();

		Record(String type_, int lineNumber_) {
			type = type_;
			lineNumber = lineNumber_;
		}

		String getString(int code, String defaultValue) {
			int index = codeList.indexOf(Integer.valueOf(code));
			return (index < 0) ? defaultValue : valueList.get(index);
		}

		double getDouble(int code, double defaultValue) throws DXFFormatError {
			String value = getString(code, null);
			return (value == null) ? defaultValue : parseDouble(code, value);
		}

		int getInt(int code, int defaultValue) throws DXFFormatError {
			String value = getString(code, null);
			if (value == null) {
				return defaultValue;
			}
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				throw new DXFFormatError(lineNumber, type + " のグループコード" + code + "の値[" + value + "]が整数ではありません");
			}
		}

		double parseDouble(int code, String value) throws DXFFormatError {
			try {
				return Double.parseDouble(value.trim());
			} catch (NumberFormatException e) {
				throw new DXFFormatError(lineNumber, type + " のグループコード" + code + "の値[" + value + "]が数値ではありません");
			}
		}

		String getLayerName() {
			String layerName = getString(8, "0").trim();
			return (layerName.length() == 0) ? "0" : layerName;
		}

		int getColorNumber() throws DXFFormatError {
			return getInt(62, DXFColorTable.BYLAYER);
		}
	}

	/**
	 * DXFファイルを読む
	 * @return 読めないときは null
	 */
	public static DXFData readDxfFile(File file, Reportable reportable) {
		return readDxfFile(file, reportable, null);
	}

	/**
	 * DXFファイルを読む
	 * @param reportable 報告（null 可）
	 * @param parent 読み込みの進み具合を出す親のウィンドウ（null なら出さない）
	 * @return 読めないときは null
	 */
	public static DXFData readDxfFile(File file, Reportable reportable, JFrame parent) {
		if (!file.isFile()) {
			report(reportable, file.getAbsolutePath() + " がありません");
			return null;
		}
		if (file.length() == 0) {
			report(reportable, file.getAbsolutePath() + " は空です");
			return null;
		}
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			String charset = decideCharset((BufferedInputStream) in);
			if (parent != null) {
				in = new ProgressMonitorInputStream(parent, "リード " + file.getName(), in);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
			PairReader pairReader = new PairReader(reader);
			DXFData dxfData = new DXFData(null, file.getName(), file.getAbsolutePath());
			try {
				readSections(pairReader, dxfData, reportable);
			} catch (DXFFormatError e) {
				report(reportable, file.getAbsolutePath() + " " + e.lineNumber + "行目 " + e.getMessage());
				return null;
			}
			dxfData.updateDataRect();
			return dxfData;
		} catch (IOException e) {
			ErrorLog.println("DXFReaderUtil::readDxfFile " + e);
			report(reportable, file.getAbsolutePath() + " がリードできません " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ErrorLog.println("DXFReaderUtil::readDxfFile close " + e);
				}
			}
		}
	}

	private static void report(Reportable reportable, String message) {
		if (reportable != null) {
			reportable.report(4, message);
		}
	}

	/**
	 * 先頭を見て文字コードを決める（読む位置は戻す）
	 */
	private static String decideCharset(BufferedInputStream in) throws IOException {
		in.mark(PEEK_SIZE);
		byte[] head = new byte[PEEK_SIZE];
		int length = 0;
		int n;
		while (length < PEEK_SIZE && (n = in.read(head, length, PEEK_SIZE - length)) > 0) {
			length += n;
		}
		in.reset();
		String text = new String(head, 0, length, StandardCharsets.ISO_8859_1);
		int index = text.indexOf("$ACADVER");
		if (index >= 0) {
			String[] lines = text.substring(index).split("\r?\n", 4);
			// $ACADVER の次の組 (1 / AC10xx) の値
			if (lines.length >= 3 && lines[2].trim().compareTo(ACADVER_UTF8) >= 0) {
				return "UTF-8";
			}
		}
		return DXFWriteUtil.CHARSET;
	}

	/**
	 * セクションを読む。EOF か ファイルの終わりまで
	 */
	private static void readSections(PairReader pairReader, DXFData dxfData, Reportable reportable)
	    throws IOException, DXFFormatError {
		HashSet<String> verticalStyle = new HashSet<String>();
		TreeMap<String, Integer> skipped = new TreeMap<String, Integer>();
		while (pairReader.next()) {
			if (pairReader.is(0, "EOF")) {
				break;
			}
			if (!pairReader.is(0, "SECTION")) {
				throw new DXFFormatError(pairReader.lineNumber, "SECTION がありません [" + pairReader.value + "]");
			}
			if (!pairReader.next() || pairReader.code != 2) {
				throw new DXFFormatError(pairReader.lineNumber, "セクション名がありません");
			}
			String sectionName = pairReader.value.trim();
			if (sectionName.equals("TABLES")) {
				readTables(pairReader, dxfData, verticalStyle);
			} else if (sectionName.equals("BLOCKS")) {
				readBlocks(pairReader, dxfData);
			} else if (sectionName.equals("ENTITIES")) {
				readEntities(pairReader, dxfData, verticalStyle, skipped);
			} else {
				skipSection(pairReader);
			}
		}
		if (!skipped.isEmpty() && reportable != null) {
			StringBuilder sb = new StringBuilder(dxfData.getFileName() + " 読み飛ばしたエンティティ");
			for (String type : skipped.keySet()) {
				sb.append(" ").append(type).append("=").append(skipped.get(type));
			}
			reportable.report(3, sb.toString());
		}
	}

	private static void skipSection(PairReader pairReader) throws IOException, DXFFormatError {
		while (pairReader.next()) {
			if (pairReader.is(0, "ENDSEC")) {
				return;
			}
		}
		throw new DXFFormatError(pairReader.lineNumber, "ENDSEC がありません");
	}

	/**
	 * 次の組から、次のグループコード0の前までを1つのレコードにする
	 * @return セクションの終わりなら null
	 */
	private static Record readRecord(PairReader pairReader) throws IOException, DXFFormatError {
		if (!pairReader.next()) {
			throw new DXFFormatError(pairReader.lineNumber, "ENDSEC がありません");
		}
		if (pairReader.code != 0) {
			throw new DXFFormatError(pairReader.lineNumber, "グループコード0がありません [" + pairReader.code + "]");
		}
		if (pairReader.is(0, "ENDSEC")) {
			return null;
		}
		Record record = new Record(pairReader.value.trim(), pairReader.lineNumber);
		while (pairReader.next()) {
			if (pairReader.code == 0) {
				pairReader.pushBack();
				return record;
			}
			record.codeList.add(Integer.valueOf(pairReader.code));
			record.valueList.add(pairReader.value);
		}
		throw new DXFFormatError(pairReader.lineNumber, "ENDSEC がありません");
	}

	/**
	 * TABLESセクション。LAYER と STYLE を読む
	 */
	private static void readTables(PairReader pairReader, DXFData dxfData, HashSet<String> verticalStyle)
	    throws IOException, DXFFormatError {
		Record record;
		while ((record = readRecord(pairReader)) != null) {
			if (record.type.equals("LAYER")) {
				String layerName = record.getString(2, "0").trim();
				DXFLayer dxfLayer = dxfData.addLayer(layerName, record.getInt(62, 7), record.getInt(70, 0));
				dxfLayer.setLineKind(record.getString(6, DXFWriteUtil.LINE_KIND_CONTINUOUS).trim());
			} else if (record.type.equals("STYLE")) {
				if ((record.getInt(70, 0) & 4) != 0) {
					verticalStyle.add(record.getString(2, "").trim());
				}
			}
		}
	}

	/**
	 * BLOCKSセクション。組をそのまま持つ
	 */
	private static void readBlocks(PairReader pairReader, DXFData dxfData) throws IOException, DXFFormatError {
		ArrayList<String[]> blockPairList = new ArrayList<String[]>();
		while (pairReader.next()) {
			if (pairReader.is(0, "ENDSEC")) {
				dxfData.setBlockPairList(blockPairList);
				return;
			}
			blockPairList.add(new String[] { Integer.toString(pairReader.code), pairReader.value });
		}
		throw new DXFFormatError(pairReader.lineNumber, "ENDSEC がありません");
	}

	/**
	 * ENTITIESセクション
	 */
	private static void readEntities(PairReader pairReader, DXFData dxfData, HashSet<String> verticalStyle,
	                                 TreeMap<String, Integer> skipped) throws IOException, DXFFormatError {
		Record record;
		while ((record = readRecord(pairReader)) != null) {
			String type = record.type;
			String layerName = record.getLayerName();
			int colorNumber = record.getColorNumber();
			if (type.equals("POINT")) {
				dxfData.addPoint(record.getDouble(10, 0.0), record.getDouble(20, 0.0), record.getDouble(30, 0.0),
				    layerName, colorNumber);
			} else if (type.equals("LINE")) {
				dxfData.addLine(record.getDouble(10, 0.0), record.getDouble(20, 0.0), record.getDouble(30, 0.0),
				    record.getDouble(11, 0.0), record.getDouble(21, 0.0), record.getDouble(31, 0.0),
				    layerName, colorNumber);
			} else if (type.equals("LWPOLYLINE")) {
				readLwPolyline(record, dxfData, layerName, colorNumber);
			} else if (type.equals("POLYLINE")) {
				if (!readPolyline(record, pairReader, dxfData, layerName, colorNumber)) {
					countSkipped(skipped, "POLYLINE(メッシュ)");
				}
			} else if (type.equals("TEXT")) {
				String styleName = record.getString(7, "STANDARD").trim();
				double height = record.getDouble(40, 0.0);
				DXFText text = new DXFText(record.getString(1, ""), styleName,
				    record.getDouble(10, 0.0), record.getDouble(20, 0.0), record.getDouble(30, 0.0),
				    record.getDouble(41, 1.0) * height, height, record.getDouble(50, 0.0),
				    verticalStyle.contains(styleName), colorNumber);
				dxfData.addEntity(text, layerName);
			} else if (type.equals("CIRCLE")) {
				dxfData.addEntity(new DXFCircle(record.getDouble(10, 0.0), record.getDouble(20, 0.0),
				    record.getDouble(30, 0.0), record.getDouble(40, 0.0), record.getDouble(39, 0.0),
				    colorNumber, null), layerName);
			} else if (type.equals("ARC")) {
				dxfData.addEntity(new DXFArc(record.getDouble(10, 0.0), record.getDouble(20, 0.0),
				    record.getDouble(30, 0.0), record.getDouble(40, 0.0),
				    record.getDouble(50, 0.0), record.getDouble(51, 0.0), colorNumber, null), layerName);
			} else if (type.equals("INSERT")) {
				dxfData.addEntity(new DXFInsert(record.getString(2, "").trim(),
				    record.getDouble(10, 0.0), record.getDouble(20, 0.0), record.getDouble(30, 0.0),
				    record.getDouble(41, 1.0), record.getDouble(42, 1.0), record.getDouble(43, 1.0),
				    record.getDouble(50, 0.0), colorNumber, null), layerName);
			} else if (type.equals("3DFACE") || type.equals("SOLID")) {
				double[] x = new double[4];
				double[] y = new double[4];
				double[] z = new double[4];
				for (int ii = 0; ii < 4; ii++) {
					// 4つ目が無ければ3つ目と同じ
					int from = (ii == 3 && record.getString(13, null) == null) ? 2 : ii;
					x[ii] = record.getDouble(10 + from, 0.0);
					y[ii] = record.getDouble(20 + from, 0.0);
					z[ii] = record.getDouble(30 + from, 0.0);
				}
				dxfData.addEntity(new DXFFace(x, y, z, type.equals("SOLID"), colorNumber, null), layerName);
			} else {
				countSkipped(skipped, type);
			}
		}
	}

	private static void countSkipped(TreeMap<String, Integer> skipped, String type) {
		Integer count = skipped.get(type);
		skipped.put(type, Integer.valueOf((count == null) ? 1 : count.intValue() + 1));
	}

	/**
	 * LWPOLYLINE。グループコード10 ごとに頂点、Zは標高(38)
	 */
	private static void readLwPolyline(Record record, DXFData dxfData, String layerName, int colorNumber)
	    throws DXFFormatError {
		double elevation = record.getDouble(38, 0.0);
		boolean closed = (record.getInt(70, 0) & 1) != 0;
		ArrayList<double[]> vertexList = new ArrayList<double[]>();
		for (int ii = 0; ii < record.codeList.size(); ii++) {
			int code = record.codeList.get(ii).intValue();
			String value = record.valueList.get(ii);
			if (code == 10) {
				vertexList.add(new double[] { record.parseDouble(code, value), 0.0 });
			} else if (code == 20 && !vertexList.isEmpty()) {
				vertexList.get(vertexList.size() - 1)[1] = record.parseDouble(code, value);
			}
		}
		addPolyline(vertexList, elevation, false, closed, dxfData, layerName, colorNumber);
	}

	/**
	 * POLYLINE と続く VERTEX、SEQEND。
	 * @return ポリラインとして加えたとき true（メッシュとポリフェースは加えない）
	 */
	private static boolean readPolyline(Record polylineRecord, PairReader pairReader, DXFData dxfData,
	                                    String layerName, int colorNumber) throws IOException, DXFFormatError {
		int flag = polylineRecord.getInt(70, 0);
		boolean closed = (flag & 1) != 0;
		boolean is3D = (flag & 8) != 0;
		boolean isMesh = (flag & (16 | 64)) != 0;
		double elevation = polylineRecord.getDouble(30, 0.0);
		ArrayList<double[]> vertexList = new ArrayList<double[]>();
		Record record;
		while ((record = readRecord(pairReader)) != null) {
			if (record.type.equals("SEQEND")) {
				break;
			}
			if (!record.type.equals("VERTEX")) {
				throw new DXFFormatError(record.lineNumber, "POLYLINE に SEQEND がありません [" + record.type + "]");
			}
			vertexList.add(new double[] { record.getDouble(10, 0.0), record.getDouble(20, 0.0), record.getDouble(30, 0.0) });
		}
		if (record == null) {
			// ENDSEC を読んだので戻す
			pairReader.pushBack();
		}
		if (isMesh) {
			return false;
		}
		addPolyline(vertexList, elevation, is3D, closed, dxfData, layerName, colorNumber);
		return true;
	}

	/**
	 * @param is3D 頂点のZを使うとき true、false なら標高
	 */
	private static void addPolyline(ArrayList<double[]> vertexList, double elevation, boolean is3D, boolean closed,
	                                DXFData dxfData, String layerName, int colorNumber) {
		int count = vertexList.size();
		if (count == 0) {
			return;
		}
		double[] x = new double[count];
		double[] y = new double[count];
		double[] z = new double[count];
		for (int ii = 0; ii < count; ii++) {
			double[] vertex = vertexList.get(ii);
			x[ii] = vertex[0];
			y[ii] = vertex[1];
			z[ii] = is3D ? vertex[2] : elevation;
		}
		dxfData.addEntity(new DXFPolyline(count, x, y, z, closed, colorNumber, null), layerName);
	}
}
