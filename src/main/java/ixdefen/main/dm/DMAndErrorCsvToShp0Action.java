/*
 * Builds 3D shapefiles from CSV lists in which each data row names two DM elements, each by sheet
 * name, class code and recognition number. processDialog or processDialogForBatch sets up the
 * dialog, then process00 runs process01 and process02. process02 resolves the CSV files and the DM
 * data, which comes either from a folder or from the data already open in the mediator. For each
 * CSV, process03 prepares a PolyLineZ and a PointZ data set that share six attribute fields.
 * process04 parses each row, finds both elements through process05, and adds shapefile records and
 * confirm entries; each non-empty set is then written together with a .prj file.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.csv.CSVTokenizer;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class DMAndErrorCsvToShp0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L; // シリアルバージョンUID
	private static final String MENU_NAME = "DMとエラーCSVからシェープファイル";
	/**
	 * Attribute field names shared by both output data sets. process03 declares them and process04
	 * fills them by the same constants, so a rename here stays consistent in both places. LINE
	 * holds the 1-based CSV line number and STRING holds the whole raw row.
	 */
	private static final String FIELD_NAME_LINE = "LINE";
	private static final String FIELD_NAME_STRING = "STRING";

	/**
	 * CODE_1 and NUMBER_1 come from CSV indices 5 and 6 (the first element); CODE_2 and NUMBER_2
	 * come from indices 8 and 9 (the second element).
	 */
	private static final String FIELD_NAME_CLASS_CODE_1 = "CODE_1";
	private static final String FIELD_NAME_CLASS_CODE_2 = "CODE_2";
	private static final String FIELD_NAME_NUMBER_1 = "NUMBER_1";
	private static final String FIELD_NAME_NUMBER_2 = "NUMBER_2";

	/**
	 * Created on the first dialog call and reused afterwards. process02 and process03 read every
	 * input path and option from it, so one of the dialog methods must run before process00.
	 */
	private DMAndErrorCsvToShp0Dialog dmAndErrorCsvToShp0Dialog; // ダイアログ

	/**
	 * Only ever sets hasLicense to true and never resets it, so once a check succeeds the flag
	 * stays set for this action instance.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * コンストラクタ
	 */
	public DMAndErrorCsvToShp0Action(boolean is2dAction, AppMediator appMediator) {
		super(MENU_NAME, is2dAction, appMediator);
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user may still go on after confirming; the shapefiles are then
		// written with the license-problem flag passed to SHPWriteUtil.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、結果の一部を改変します")) {
				return false;
			}
		}

		final String callerClassName = Util.getClassName(); // 呼出クラス名
		final LandFrame landFrame = appMediator.getLandFrame(); // フレーム
		// The first call builds, sizes and centres the dialog; later calls only reinitialize it,
		// keeping its size and position.
		if (dmAndErrorCsvToShp0Dialog == null) {
			dmAndErrorCsvToShp0Dialog = new DMAndErrorCsvToShp0Dialog(MENU_NAME, callerClassName, null,
					appMediator);
			dmAndErrorCsvToShp0Dialog.initialize(); // ダイアログの初期化
			dmAndErrorCsvToShp0Dialog.pack(); // コンポーネントのサイズ決定
			dmAndErrorCsvToShp0Dialog.setLocationToCenter(landFrame); // 中央に配置
		} else {
			dmAndErrorCsvToShp0Dialog.initialize(); // ダイアログの初期化
		}

		// ダイアログを表示・入力待ち
		dmAndErrorCsvToShp0Dialog.setVisible(true);
		// OKボタン以外は終了
		if (!dmAndErrorCsvToShp0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Batch variant: the dialog is never shown and no license confirmation is asked. On reuse,
	 * updateIni loads the given ini file before initialize so the new settings take effect.
	 */
	public void processDialogForBatch(File iniFile, Reportable fileReport) {
		processCheckLicense();
		final String callerClassName = Util.getClassName(); // 呼出クラス名
		final LandFrame landFrame = appMediator.getLandFrame(); // フレーム
		if (dmAndErrorCsvToShp0Dialog == null) {
			dmAndErrorCsvToShp0Dialog = new DMAndErrorCsvToShp0Dialog(MENU_NAME, callerClassName, iniFile,
					appMediator);
			dmAndErrorCsvToShp0Dialog.initialize(); // ダイアログの初期化
			dmAndErrorCsvToShp0Dialog.pack(); // コンポーネントのサイズ決定
			dmAndErrorCsvToShp0Dialog.setLocationToCenter(landFrame); // 中央に配置
		} else {
			dmAndErrorCsvToShp0Dialog.updateIni(true, iniFile);
			dmAndErrorCsvToShp0Dialog.initialize(); // ダイアログの初期化
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
		// Returns true whatever happened, including runs that stop early on missing input or write
		// no file.
		process01(checkInfo, confirmInfo);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo) {
		if (!hasLicense) {
			// Reported as a warning only; processing continues and the output is still produced.
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo, confirmInfo);
	}

	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo) {
		String strOpenCsv = dmAndErrorCsvToShp0Dialog.getOpenCsv(); // CSVファイル(入力)
		// An empty CSV path ends the run silently, without a report.
		if (strOpenCsv == null || strOpenCsv.length() == 0) {
			return;
		}
		File openCsv = new File(strOpenCsv); // CSVファイル(入力)

		File[] fileArray = CSVFileUtil.listupCsvFiles(openCsv, landReport); // CSVファイルリスト
		if (fileArray == null) {
			return;
		}

		// The storage flag selects reading DM files from a folder; otherwise the DM data already
		// open in the mediator is used.
		final boolean isDMFolder = dmAndErrorCsvToShp0Dialog.isDmDataStorage();
		final boolean isOpenedDM = dmAndErrorCsvToShp0Dialog.isDmDataMemory();
		landReport.report(3, "フォルダ指定 = " + isDMFolder);
		landReport.report(3, "開いているDM = " + isOpenedDM);

		// DMデータ
		DMData[] dmDataArray = null; // DMデータ
		if (isDMFolder) {
			String strOpenDm = dmAndErrorCsvToShp0Dialog.getOpenDm(); // DMファイル
			if (strOpenDm == null || strOpenDm.length() == 0) {
				landReport.report(4, "DMの入力ファイルが指定されていません");
				return;
			}
			File openDm = new File(strOpenDm); // DMフォルダ
			if (!openDm.exists()) {
				landReport.report(4, strOpenDm + "　ファイルがありません");
				return;
			}
			File[] dmFileArray = DMFileUtil.listupDmFiles(openDm, landReport); // DMファイルリスト
			if (dmFileArray == null) {
				landReport.report(4, openDm.getAbsolutePath() + "に.dmあるいは.kihがありません");
				return;
			}
			// A null result ends the whole run, so no CSV is processed when the DM files cannot be
			// read.
			dmDataArray = DMReadAction.createDmData(dmFileArray, true, appMediator); // ＤＭデータ
			if (dmDataArray == null) {
				return;
			}
		} else {
			dmDataArray = appMediator.getDmDataArray();
			if (dmDataArray == null || dmDataArray.length == 0) {
				landReport.report(4, "開いてあるDMデータがありません");
				return;
			}
		}

		// 出力フォルダ（SHPファイル）
		String strSaveShpFolder = dmAndErrorCsvToShp0Dialog.getSaveShp(); // SHPフォルダ（出力）
		// A null folder leaves saveShpFolder null. process03 then builds no SHPData, so rows are
		// still checked and confirm entries added, but no shapefile is written.
		File saveShpFolder = null; // SHPフォルダ（出力）
		if (strSaveShpFolder != null) {
			saveShpFolder = new File(strSaveShpFolder);

			if (!saveShpFolder.exists()) {
				landReport.report(4, saveShpFolder.getAbsolutePath() + " シェープファイルの出力フォルダがありません");
				return;
			}
		}

		// Every CSV is matched against the same DM data; the progress text reads like "2 / 5
		// name.csv".
		for (int i = 0; i < fileArray.length; i++) {
			measureString0 = (i + 1) + " / " + fileArray.length + " " + fileArray[i].getName(); // 現在処理中の文字列
			process03(fileArray[i], dmDataArray, saveShpFolder, checkInfo, confirmInfo);
		}
	}

	private void process03(File fileCsv, DMData[] dmDataArray, File saveShpFolder, CheckInfo checkInfo,
			CheckInfo confirmInfo) {
		String[] lineStringArray = TXTFileUtil.readTxtToStrings(fileCsv, landReport); // CSV入力行配列
		if (lineStringArray == null) {
			return;
		}
		final int LINE_COUNT = lineStringArray.length; // テキスト行数
		landReport.reportOpen(fileCsv, "行数=" + Fmt.insertComma(LINE_COUNT));

		// Step1
		// 出力ファイル（SHPファイル）

		File shpPolylineFile = null; // 出力ファイル、ポリライン
		File shpPointFile = null; // 出力ファイル、ポイント

		SHPData shpPolylineData = null; // ＳＨＰ出力データ（ポリライン）
		SHPData shpPointData = null; // ＳＨＰ出力データ（ポイント）

		if (saveShpFolder != null) {
			String bodyName = StringUtil.getBodyName(fileCsv.getName()); // ボデー名
			shpPolylineFile = new File(saveShpFolder, bodyName + "_polyline.shp"); // 出力ファイル、ポリライン
			shpPointFile = new File(saveShpFolder, bodyName + "_point.shp"); // 出力ファイル、ポイント
			// 出力データ
			String[] outputFieldNameArray; // 出力フィールド名のリスト
			char[] outputFieldTypeArray; // 出力フィールドタイプのリスト
			int[] outputFieldLengthArray; // 出力データの桁数
			int[] outputFieldDecimalArray; // 出力データの文字数
			int[] outputFieldOffsetArray; // 出力データのオフセット
			int[] dBaseFieldAStartIndexArray; // ＤＢＦフィールドの開始位置
			// 出力データ
			int fieldCount = 6;
			outputFieldNameArray = new String[fieldCount];
			outputFieldTypeArray = new char[fieldCount];
			outputFieldLengthArray = new int[fieldCount];
			outputFieldDecimalArray = new int[fieldCount];
			outputFieldOffsetArray = new int[fieldCount];
			dBaseFieldAStartIndexArray = new int[fieldCount];

			// Field order: LINE N(9), STRING C(254), CODE_1 N(4), NUMBER_1 N(9), CODE_2 N(4),
			// NUMBER_2 N(9). STRING holds the raw line, limited to the declared 254 characters.
			int arrayIndex = 0;
			outputFieldNameArray[arrayIndex] = FIELD_NAME_LINE;
			outputFieldTypeArray[arrayIndex] = 'N'; // INTEGER
			outputFieldLengthArray[arrayIndex] = 9;
			arrayIndex++;

			outputFieldNameArray[arrayIndex] = FIELD_NAME_STRING;
			outputFieldTypeArray[arrayIndex] = 'C'; // CHARACTER
			outputFieldLengthArray[arrayIndex] = 254;
			arrayIndex++;

			outputFieldNameArray[arrayIndex] = FIELD_NAME_CLASS_CODE_1;
			outputFieldTypeArray[arrayIndex] = 'N'; // INTEGER
			outputFieldLengthArray[arrayIndex] = 4;
			arrayIndex++;

			outputFieldNameArray[arrayIndex] = FIELD_NAME_NUMBER_1;
			outputFieldTypeArray[arrayIndex] = 'N'; // INTEGER
			outputFieldLengthArray[arrayIndex] = 9;
			arrayIndex++;

			outputFieldNameArray[arrayIndex] = FIELD_NAME_CLASS_CODE_2;
			outputFieldTypeArray[arrayIndex] = 'N'; // INTEGER
			outputFieldLengthArray[arrayIndex] = 4;
			arrayIndex++;

			outputFieldNameArray[arrayIndex] = FIELD_NAME_NUMBER_2;
			outputFieldTypeArray[arrayIndex] = 'N'; // INTEGER
			outputFieldLengthArray[arrayIndex] = 9;

			// ポリライン（シェープタイプ 13 = PolyLineZ）
			shpPolylineData = new SHPData(13, shpPolylineFile.getName(),
					shpPolylineFile.getAbsolutePath(), outputFieldNameArray, outputFieldTypeArray,
					outputFieldLengthArray, outputFieldDecimalArray, outputFieldOffsetArray, dBaseFieldAStartIndexArray,
					landReport);
			// Both data sets receive the same field array instances and need setEditable before
			// process04 adds records.
			shpPolylineData.setEditable(); // データ編集可能にする
			// ポイント（シェープタイプ 11 = PointZ）
			shpPointData = new SHPData(11, shpPointFile.getName(), shpPointFile.getAbsolutePath(),
					outputFieldNameArray, outputFieldTypeArray, outputFieldLengthArray, outputFieldDecimalArray,
					outputFieldOffsetArray, dBaseFieldAStartIndexArray, landReport);
			shpPointData.setEditable(); // データ編集可能にする
		}

		// The progress total excludes the header row at index 0.
		measureCountAll = LINE_COUNT - 1;
		// Step2
		// １番目の要素は項目名
		for (int i = 1; i < LINE_COUNT; i++) {
			measureString1 = i + " / " + (LINE_COUNT - 1); // 現在処理中の文字列
			measureCountCurrent = i;
			process04(i + 1, lineStringArray[i], dmDataArray, shpPolylineData, shpPointData, checkInfo, confirmInfo);
		}

		// SHPファイルに書き込む
		if (shpPolylineData != null) {
			// Only data sets holding at least one live record are written, so a CSV with no
			// polyline matches yields no _polyline.shp. The .prj is written only after a
			// successful write, using the coordinate system number chosen in the dialog.
			final int RECORD_COUNT_ALIVE = shpPolylineData.getRecordCountAlive(); // 生きてるレコード数
			if (RECORD_COUNT_ALIVE > 0) {
				final boolean isLicenseProblem = !hasLicense; // ライセンス問題
				final boolean writeResult = SHPWriteUtil.writeShpFile(shpPolylineData, shpPolylineFile, landReport,
						"レコード数=" + Fmt.insertComma(RECORD_COUNT_ALIVE), isLicenseProblem);
				if (writeResult) {
					int coordSystemNumber = dmAndErrorCsvToShp0Dialog.getCoordSystemNumber();
					PRJWriter.writePrjFile(shpPolylineData.getFullName(), coordSystemNumber, landReport);
				}
			}
		}
		// SHPファイルに書き込む
		if (shpPointData != null) {
			final int RECORD_COUNT_ALIVE = shpPointData.getRecordCountAlive(); // 生きてるレコード数
			if (RECORD_COUNT_ALIVE > 0) {
				final boolean isLicenseProblem = !hasLicense; // ライセンス問題
				final boolean writeResult = SHPWriteUtil.writeShpFile(shpPointData, shpPointFile, landReport,
						"レコード数=" + Fmt.insertComma(RECORD_COUNT_ALIVE), isLicenseProblem);
				if (writeResult) {
					int coordSystemNumber = dmAndErrorCsvToShp0Dialog.getCoordSystemNumber();
					PRJWriter.writePrjFile(shpPointData.getFullName(), coordSystemNumber, landReport);
				}
			}
		}
	}

	private void process04(final int LINE_NUMBER, String lineString, DMData[] dmDataArray, SHPData shpPolylineData,
			SHPData shpPointData, CheckInfo checkInfo, CheckInfo confirmInfo) {
		final ArrayList<String> STRING_ARRAY_LIST = new ArrayList<String>(); // 文字列リスト
		CSVTokenizer csvTokenizer = new CSVTokenizer(lineString); // CSVトークナイザ
		while (csvTokenizer.hasMoreTokens()) {
			STRING_ARRAY_LIST.add(csvTokenizer.nextToken());
		}
		// A line with no tokens is logged and skipped without a user report.
		if (STRING_ARRAY_LIST.isEmpty()) {
			Chk.wrt("DMAndErrorCsvToShp0Action::process04 arrayList is empty");
			return;
		}
		String[] stringArray = StringUtil.systemArraycopy(STRING_ARRAY_LIST);
		if (stringArray == null || stringArray.length == 0) {
			return;// すべて空列はあるかもしれない
		}
		// 合計はスキップ
		if (stringArray[0] != null && stringArray[0].length() > 0) {
			if (stringArray[0].indexOf("合計") >= 0) {
				return;
			}
		}
		// Indices 4 to 9 are read below, so fewer than 10 columns skips the row with a report.
		if (stringArray.length < 10) {
			Chk.wrt("DMAndErrorCsvToShp0Action::process04 string2.length = " + stringArray.length);
			landReport
					.report(3, "10列ありません 行番号=" + LINE_NUMBER);
			return;
		}

		// 要素
		boolean isCleared = true;
		// Layout: index 4 is the sheet, 5 the class code and 6 the recognition number of the first
		// element; 7, 8 and 9 hold the same for the second.
		final String SHEET_NAME_1 = stringArray[4];
		final String SHEET_NAME_2 = stringArray[7];

		final String CLASS_CODE_STRING_1 = stringArray[5];
		final String CLASS_CODE_STRING_2 = stringArray[8];
		if (!StringUtil.isIntegerNumber(CLASS_CODE_STRING_1)) {
			landReport.report(3,
					"整数ではありません 行番号=" + LINE_NUMBER + " 列番号=" + (5 + 1) + " " + CLASS_CODE_STRING_1);
			isCleared = false;
		}
		if (!StringUtil.isIntegerNumber(CLASS_CODE_STRING_2)) {
			landReport.report(3,
					"整数ではありません 行番号=" + LINE_NUMBER + " 列番号=" + (8 + 1) + " " + CLASS_CODE_STRING_2);
			isCleared = false;
		}
		if (!isCleared) {
			return;
		}
		final int CLASS_CODE_1 = StringUtil.parseInt(CLASS_CODE_STRING_1);
		final int CLASS_CODE_2 = StringUtil.parseInt(CLASS_CODE_STRING_2);

		final String RECOG_NUMBER_STRING_1 = stringArray[6];
		final String RECOG_NUMBER_STRING_2 = stringArray[9];
		if (!StringUtil.isIntegerNumber(RECOG_NUMBER_STRING_1)) {
			landReport.report(3,
					"整数ではありません 行番号=" + LINE_NUMBER + " 列番号=" + (6 + 1) + " " + RECOG_NUMBER_STRING_1);
			isCleared = false;
		}
		if (!StringUtil.isIntegerNumber(RECOG_NUMBER_STRING_2)) {
			landReport.report(3,
					"整数ではありません 行番号=" + LINE_NUMBER + " 列番号=" + (9 + 1) + " " + RECOG_NUMBER_STRING_2);
			isCleared = false;
		}
		if (!isCleared) {
			return;
		}
		final int RECOG_NUMBER_1 = StringUtil.parseInt(RECOG_NUMBER_STRING_1);
		final int RECOG_NUMBER_2 = StringUtil.parseInt(RECOG_NUMBER_STRING_2);

		// Both elements must be found; if either is missing the whole row is reported and nothing
		// is added.
		DMElem dmElem1 = process05(dmDataArray, SHEET_NAME_1, CLASS_CODE_1, RECOG_NUMBER_1);
		DMElem dmElem2 = process05(dmDataArray, SHEET_NAME_2, CLASS_CODE_2, RECOG_NUMBER_2);
		if (dmElem1 == null || dmElem2 == null) {
			landReport.report(3, "該当する要素がありません 行番号=" + LINE_NUMBER);
			return;
		}
		DMPolyline dmPolyline1 = null;
		DMPolyline dmPolyline2 = null;
		DMTuple dmTuple1 = null;
		DMTuple dmTuple2 = null;

		// Each side is either a polyline, a tuple, or neither. For example, polyline on side 1 and
		// tuple on side 2 gives one polyline record with one part and one point record with one
		// point, both carrying the same attributes.
		if (dmElem1 instanceof DMPolyline) {
			dmPolyline1 = (DMPolyline) dmElem1;
		}
		if (dmElem2 instanceof DMPolyline) {
			dmPolyline2 = (DMPolyline) dmElem2;
		}
		if (dmElem1 instanceof DMTuple) {
			dmTuple1 = (DMTuple) dmElem1;
		}
		if (dmElem2 instanceof DMTuple) {
			dmTuple2 = (DMTuple) dmElem2;
		}
		// ポリライン
		if (shpPolylineData != null && (dmPolyline1 != null || dmPolyline2 != null)) {
			SHPRecord shpRecord = shpPolylineData.createNewRecord(); // シェープファイル、レコード
			shpRecord.setAttributeInt(FIELD_NAME_LINE, LINE_NUMBER);
			shpRecord.setAttributeString(FIELD_NAME_STRING, lineString);
			shpRecord.setAttributeInt(FIELD_NAME_CLASS_CODE_1, CLASS_CODE_1);
			shpRecord.setAttributeInt(FIELD_NAME_CLASS_CODE_2, CLASS_CODE_2);
			shpRecord.setAttributeInt(FIELD_NAME_NUMBER_1, RECOG_NUMBER_1);
			shpRecord.setAttributeInt(FIELD_NAME_NUMBER_2, RECOG_NUMBER_2);

			if (dmPolyline1 != null) {
				SHPRecordUtil.addPolyline3d(shpRecord, dmPolyline1.createPolyline3d());
			}
			if (dmPolyline2 != null) {
				SHPRecordUtil.addPolyline3d(shpRecord, dmPolyline2.createPolyline3d());
			}
			shpPolylineData.addRecord(shpRecord);
		}
		// ポイント
		if (shpPointData != null && (dmTuple1 != null || dmTuple2 != null)) {
			SHPRecord shpRecord = shpPointData.createNewRecord(); // シェープファイル、レコード
			shpRecord.setAttributeInt(FIELD_NAME_LINE, LINE_NUMBER);
			shpRecord.setAttributeString(FIELD_NAME_STRING, lineString);
			shpRecord.setAttributeInt(FIELD_NAME_CLASS_CODE_1, CLASS_CODE_1);
			shpRecord.setAttributeInt(FIELD_NAME_CLASS_CODE_2, CLASS_CODE_2);
			shpRecord.setAttributeInt(FIELD_NAME_NUMBER_1, RECOG_NUMBER_1);
			shpRecord.setAttributeInt(FIELD_NAME_NUMBER_2, RECOG_NUMBER_2);

			if (dmTuple1 != null) {
				SHPRecordUtil.addPoint3d(shpRecord, dmTuple1.getReferPoint());
			}
			if (dmTuple2 != null) {
				SHPRecordUtil.addPoint3d(shpRecord, dmTuple2.getReferPoint());
			}
			shpPointData.addRecord(shpRecord);
		}
		// Incremented once per matched row, so both halves of a row share one confirm number and
		// are told apart by the "1/2" and "2/2" labels. It is also incremented when neither
		// element is a polyline or a tuple.
		consecutiveConfirm++;
		if (dmPolyline1 != null) {
			confirmInfo.addInfo(consecutiveConfirm, LINE_NUMBER + " 1/2 " + lineString, dmPolyline1,
					dmPolyline1.createPoint3dFirst(), dmPolyline1.createPolyline3d());
		}
		if (dmTuple1 != null) {
			confirmInfo.addInfo(consecutiveConfirm, LINE_NUMBER + " 1/2 " + lineString, dmTuple1, dmTuple1.getReferPoint());
		}
		if (dmPolyline2 != null) {
			confirmInfo.addInfo(consecutiveConfirm, LINE_NUMBER + " 2/2 " + lineString, dmPolyline2,
					dmPolyline2.createPoint3dFirst(), dmPolyline2.createPolyline3d());
		}
		if (dmTuple2 != null) {
			confirmInfo.addInfo(consecutiveConfirm, LINE_NUMBER + " 2/2 " + lineString, dmTuple2, dmTuple2.getReferPoint());
		}
	}

	/**
	 * 要素をみつける
	 * @param dmDataArray
	 * @param SHEET_NAME
	 * @param CLASS_CODE
	 * @param RECOG_NUMBER
	 */
	private DMElem process05(DMData[] dmDataArray, final String SHEET_NAME, final int CLASS_CODE,
			final int RECOG_NUMBER) {
		// The first DM data whose file body name equals the sheet name, ignoring case, is used;
		// later data with the same name is never searched.
		DMData dmData = null;
		for (int i = 0; i < dmDataArray.length; i++) {
			if (StringUtil.getBodyName(dmDataArray[i].getFileName()).compareToIgnoreCase(SHEET_NAME) == 0) {
				dmData = dmDataArray[i];
				break;
			}
		}
		if (dmData == null) {
			return null;
		}
		DMElem[] dmElemArray = dmData.getDmElemArray();
		if (dmElemArray == null) {
			return null;
		}
		// Returns the first element matching both class code and recognition number, so duplicates
		// later in the array are never found.
		for (int i = 0; i < dmElemArray.length; i++) {
			if (dmElemArray[i].getClassCode() == CLASS_CODE) {
				if (dmElemArray[i].getRecogNumberInt() == RECOG_NUMBER) {
					return dmElemArray[i];
				}
			}
		}

		// A non-match is logged only for the developer and returns null; process04 then reports
		// the row to the user.
		Chk.wrt("DMAndErrorCsvToShp0Action::process05 not match sheetName0=" + SHEET_NAME + " classCode=" + CLASS_CODE
				+ " recogNumber0=" + RECOG_NUMBER);
		return null;
	}
}
