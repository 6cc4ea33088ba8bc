package ixdefen.file.sim;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SIMA共通フォーマット(.sim)を読み込む<br>
 * 1行1レコードのカンマ区切り(Shift_JIS)。読み込むレコードは次のとおり。
 * <ul>
 * <li>A01,点番号,点名,X座標(北),Y座標(東),標高, : 座標</li>
 * <li>D00,画地番号,地番,閉合区分(1:閉合), ... B01,点番号,点名, ... D99 : 画地</li>
 * <li>F00,路線番号,グループ番号,路線名称,路線種別,開始追加距離,ステーションピッチ,中間ピッチ, ... B01 ... F99 : 路線</li>
 * <li>K00,管理番号,路線名, ... K01,測点名,追加距離,標高,種別, ... K99 : 縦断成果</li>
 * <li>H00,管理番号,路線名,測点名, ... H01,点名,離れ,標高, ... H99 : 横断成果</li>
 * </ul>
 * それ以外(G00,Z00,A00,A99など)は読み飛ばす。数値の読めないレコードは行番号を報告して飛ばす。
 */
public class SIMReader {

	/** 文字コード */
	static final String CHARSET = "MS932";

	/** 標高が無い場合の値 */
	static final double UNDEF_Z = -999.0;

	private SIMData simData;
	private Reportable reportable;
	private String fileName;
	/** 数値が読めずに飛ばしたレコードの数 */
	private int errorCount;

	// 画地・路線の読み込み中の内容
	private String[] headRecord;
	private int headLineNumber;
	private ArrayList<Integer> numberList = new ArrayList<Integer>();
	private ArrayList<String> nameList = new ArrayList<String>();
	private ArrayList<double[]> valueList = new ArrayList<double[]>();
	private ArrayList<Integer> typeList = new ArrayList<Integer>();

	/**
	 * 読み込む
	 * @param fileName ファイルのパス
	 * @param simData 格納先
	 * @param reportable 報告先
	 * @param parent 親(メッセージの位置に使う)
	 * @return 読めた場合true
	 */
	public boolean read(String fileName, SIMData simData, Reportable reportable, Component parent)
			throws FileNotFoundException {
		this.simData = simData;
		this.reportable = reportable;
		this.fileName = fileName;
		this.errorCount = 0;
		FileInputStream fileInputStream = new FileInputStream(fileName);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(fileInputStream, CHARSET));
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				processLine(line, lineNumber);
			}
		} catch (IOException e) {
			reportable.report(4, fileName + " の読み込みでエラーが発生しました");
			ErrorLog.println("SIMReader::read IOException " + e.getMessage());
			return false;
		} finally {
			try {
				if (reader != null) reader.close();
				else fileInputStream.close();
			} catch (IOException e) {
				ErrorLog.println("SIMReader::read close IOException");
			}
		}
		if (errorCount > 0) {
			reportable.report(4, fileName + " 読めないレコードが " + errorCount + " 行ありました");
		}
		boolean changed = SIMReadUtil.processTo3D(simData);
		Chk.wrt("SIMReader::read processTo3D " + changed + " parent=" + (parent != null));
		return true;
	}

	private void processLine(String line, int lineNumber) {
		String[] record = StringUtil.parseCommaToString(line);
		if (record.length == 0) return;
		String code = record[0].trim();
		if (code.length() == 0) return;
		try {
			if (code.equals("A01")) {
				readPoint(record, lineNumber);
			} else if (code.equals("D00") || code.equals("F00") || code.equals("K00") || code.equals("H00")) {
				startBlock(record, lineNumber);
			} else if (code.equals("B01")) {
				numberList.add(Integer.valueOf(parseInt(record, 1)));
				nameList.add(get(record, 2));
			} else if (code.equals("K01")) {
				double[] value = new double[] { parseDouble(record, 2), parseDouble(record, 3) };
				String type = get(record, 4);
				Integer typeValue = Integer.valueOf(type.length() == 0 ? 0 : parseInt(record, 4));
				nameList.add(get(record, 1));
				valueList.add(value);
				typeList.add(typeValue);
			} else if (code.equals("H01")) {
				nameList.add(get(record, 1));
				valueList.add(new double[] { parseDouble(record, 2), parseDouble(record, 3) });
			} else if (code.equals("D99")) {
				endField();
			} else if (code.equals("F99")) {
				endRoute();
			} else if (code.equals("K99")) {
				endVertical();
			} else if (code.equals("H99")) {
				endCross();
			}
		} catch (NumberFormatException e) {
			errorCount++;
			reportable.report(4, fileName + " " + lineNumber + "行目 数値が読めません [" + line + "]");
		}
	}

	private void readPoint(String[] record, int lineNumber) {
		int pointNumber = parseInt(record, 1);
		String pointName = get(record, 2);
		String strY = get(record, 3); // X座標(北)
		String strX = get(record, 4); // Y座標(東)
		String strZ = get(record, 5);
		double coordY = parseDouble(record, 3);
		double coordX = parseDouble(record, 4);
		double coordZ = (strZ.length() == 0) ? UNDEF_Z : parseDouble(record, 5);
		SIMPoint simPoint = new SIMPoint(pointNumber, pointName, strX, strY,
				(strZ.length() == 0) ? null : strZ, coordX, coordY, coordZ, simData, lineNumber);
		simData.addPoint(simPoint);
	}

	private void startBlock(String[] record, int lineNumber) {
		headRecord = record;
		headLineNumber = lineNumber;
		numberList.clear();
		nameList.clear();
		valueList.clear();
		typeList.clear();
	}

	/**
	 * 点番号の並びからポリラインを作る。見つからない点は報告して除く
	 */
	private Polyline3d createPolyline(boolean isClosed) {
		Polyline3d polyline3d = new Polyline3d(numberList.size() + 1);
		for (Integer number : numberList) {
			SIMPoint simPoint = simData.getSimPoint(number.intValue());
			if (simPoint == null) {
				reportable.report(4, fileName + " " + headLineNumber + "行目からの要素の点番号 " + number + " の座標がありません");
				continue;
			}
			simPoint.setRefered();
			double z = simPoint.is3D() ? simPoint.getCoordZ() : UNDEF_Z;
			polyline3d.add(simPoint.getCoordX(), simPoint.getCoordY(), z);
		}
		if (isClosed && polyline3d.size() > 0) {
			polyline3d.add(polyline3d.getFirstX(), polyline3d.getFirstY(), polyline3d.getFirstZ());
		}
		return polyline3d;
	}

	private int[] getNumberArray() {
		int[] result = new int[numberList.size()];
		for (int ii = 0; ii < result.length; ii++) result[ii] = numberList.get(ii).intValue();
		return result;
	}

	private boolean isHead(String code) {
		if (headRecord == null || !headRecord[0].trim().equals(code)) {
			ErrorLog.println("SIMReader::isHead no " + code + " in " + fileName);
			return false;
		}
		return true;
	}

	private void endField() {
		if (!isHead("D00")) return;
		int fieldNumber = parseInt(headRecord, 1);
		String placeName = get(headRecord, 2);
		boolean isClosed = get(headRecord, 3).equals("1");
		Polyline3d polyline3d = createPolyline(isClosed);
		SIMField simField = new SIMField(fieldNumber, placeName, isClosed, getNumberArray(), polyline3d,
				simData, headLineNumber);
		simData.addField(simField);
		headRecord = null;
	}

	private void endRoute() {
		if (!isHead("F00")) return;
		String startDistance = get(headRecord, 5);
		SIMRoute simRoute = new SIMRoute(parseInt(headRecord, 1), parseInt(headRecord, 2), get(headRecord, 3),
				parseInt(headRecord, 4), startDistance.length() == 0 ? null : startDistance, get(headRecord, 6),
				get(headRecord, 7), getNumberArray(), createPolyline(false), simData, headLineNumber);
		simData.addRoute(simRoute);
		headRecord = null;
	}

	private void endVertical() {
		if (!isHead("K00")) return;
		int size = valueList.size();
		Polyline2d polyline2d = new Polyline2d(size);
		Polyline3d polyline3d = new Polyline3d(size);
		int[] type = new int[size];
		for (int ii = 0; ii < size; ii++) {
			double[] value = valueList.get(ii);
			polyline2d.add(value[0], value[1]);
			polyline3d.add(0.0, value[0], value[1]);
			type[ii] = typeList.get(ii).intValue();
		}
		SIMVertical simVertical = new SIMVertical(get(headRecord, 1), get(headRecord, 2), polyline2d, polyline3d,
				nameList.toArray(new String[nameList.size()]), type, simData, headLineNumber);
		simData.addVertical(simVertical);
		headRecord = null;
	}

	private void endCross() {
		if (!isHead("H00")) return;
		Polyline3d polyline3d = new Polyline3d(valueList.size());
		for (double[] value : valueList) {
			polyline3d.add(value[0], 0.0, value[1]);
		}
		SIMCross simCross = new SIMCross(get(headRecord, 1), get(headRecord, 2), get(headRecord, 3), polyline3d,
				simData, headLineNumber);
		simData.addCross(simCross);
		headRecord = null;
	}

	// ------------------------------
	// 項目
	// ------------------------------

	private static String get(String[] record, int index) {
		if (index >= record.length) return "";
		return record[index].trim();
	}

	private static int parseInt(String[] record, int index) {
		return Integer.parseInt(get(record, index));
	}

	private static double parseDouble(String[] record, int index) {
		return Double.parseDouble(get(record, index));
	}
}
