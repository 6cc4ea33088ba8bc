/*
 * Converts a folder of DM files into shapefiles. Each input file yields up to three outputs: a
 * polyline file of its lines, a point file of its points, arcs and directions, and a point file of
 * its annotations, each carrying the DM attributes as columns and followed by a .prj file. After
 * every file has been read, the building outlines of class codes 3001 to 3004 from all files are
 * pooled. Open outlines are closed where their ends meet or joined through a network, and the
 * result is written as one building polygon file plus the leftover open lines and their end
 * points. The dialog must exist, created by processDialog or processDialogForBatch, before
 * process00 runs the chain process01, process02 and process03; when the license flag is false
 * every write passes alterData so part of the data is changed.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMAttribute;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Besides the constants, the only field here is the dialog that is created once and reused;
 * hasLicense, landReport, appMediator, menuName and the measure progress fields are inherited from
 * WelraTroAction.
 */
public class DMToShpLXTtatemono0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L; 

	/**
	 * Passed to the superclass as the action name and reused as the dialog title and the license
	 * confirmation title.
	 */
	private static final String MENU_NAME = "DMからシェープファイルへ変換(LXTtatemono)"; 

	// L - フィールド名

	private static final String FIELD_NAME_L_01_CODE = "CODE";

	/**
	 * The L_, X_ and T_ constants are the dBase column names of the line, point and annotation
	 * files; a record is filled by column name, so the constant used in a schema block must be the
	 * same one used in the matching setAttribute call.
	 */
	private static final String FIELD_NAME_L_02_ZUKEI = "ZUKEI";

	private static final String FIELD_NAME_L_03_SEIDO = "SEIDO";

	private static final String FIELD_NAME_L_04_TENI = "TENI";

	private static final String FIELD_NAME_L_05_KANDAN = "KANDAN";

	private static final String FIELD_NAME_L_06_ZOKUSEI = "ZOKUSEI";

	private static final String FIELD_NAME_L_07_SHUTOKU = "SHUTOKU";

	private static final String FIELD_NAME_L_08_AREA = "AREA";

	private static final String FIELD_NAME_L_09_INFO = "INFO";

	private static final String FIELD_NAME_L_10_UPDATE = "UPDATE";

	private static final String FIELD_NAME_L_11_DELETE = "DELETE";

	// X - フィールド名

	private static final String FIELD_NAME_X_01_CODE = "CODE";

	private static final String FIELD_NAME_X_02_ZUKEI = "ZUKEI";

	private static final String FIELD_NAME_X_03_SEIDO = "SEIDO";

	private static final String FIELD_NAME_X_04_TENI = "TENI";

	private static final String FIELD_NAME_X_05_KANDAN = "KANDAN";

	private static final String FIELD_NAME_X_06_ZOKUSEI = "ZOKUSEI";

	private static final String FIELD_NAME_X_07_SHUTOKU = "SHUTOKU";

	/**
	 * Only the point and annotation files have an angle column; the line file has no KAKUDO.
	 */
	private static final String FIELD_NAME_X_08_KAKUDO = "KAKUDO";

	private static final String FIELD_NAME_X_09_AREA = "AREA";

	private static final String FIELD_NAME_X_10_INFO = "INFO";

	private static final String FIELD_NAME_X_11_UPDATE = "UPDATE";

	private static final String FIELD_NAME_X_12_DELETE = "DELETE";

	// T - フィールド名

	private static final String FIELD_NAME_T_01_CODE = "CODE";

	private static final String FIELD_NAME_T_02_ZUKEI = "ZUKEI";

	private static final String FIELD_NAME_T_03_SEIDO = "SEIDO";

	private static final String FIELD_NAME_T_04_TENI = "TENI";

	private static final String FIELD_NAME_T_05_KANDAN = "KANDAN";

	private static final String FIELD_NAME_T_06_ZOKUSEI = "ZOKUSEI";

	private static final String FIELD_NAME_T_07_SHUTOKU = "SHUTOKU";

	/**
	 * TATE holds 1 for vertical annotation text and 0 otherwise, as set in processSaveShpT0.
	 */
	private static final String FIELD_NAME_T_08_TATE = "TATE";

	private static final String FIELD_NAME_T_09_KAKUDO = "KAKUDO";

	private static final String FIELD_NAME_T_10_JIDAI = "JIDAI";

	private static final String FIELD_NAME_T_11_JIKAKU = "JIKAKU";

	private static final String FIELD_NAME_T_12_SENGOU = "SENGOU";

	private static final String FIELD_NAME_T_13_TEXT = "TEXT";

	private static final String FIELD_NAME_T_14_AREA = "AREA";

	private static final String FIELD_NAME_T_15_INFO = "INFO";

	private static final String FIELD_NAME_T_16_UPDATE = "UPDATE";

	private static final String FIELD_NAME_T_17_DELETE = "DELETE";

	// 分類コード

	private static final int CLASS_CODE_3001 = 3001;

	/**
	 * The four building class codes are both indexes into the per-code polyline lists and the
	 * bounds of the inclusive loop in processSaveShpTatemono0, which walks 3001, 3002, 3003, 3004
	 * in order, so they must stay consecutive.
	 */
	private static final int CLASS_CODE_3002 = 3002;

	private static final int CLASS_CODE_3003 = 3003;

	private static final int CLASS_CODE_3004 = 3004;

	// 表示桁数

	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Created on the first processDialog or processDialogForBatch call and reused afterwards;
	 * every later step reads folders, file names, field names and the coordinate system number
	 * from it.
	 */
	private DMToShpLXTtatemono0Dialog dmToShpLXTtatemono0Dialog;


	/**
	 * The flag b is handed to the superclass unchanged together with the menu name.
	 */
	public DMToShpLXTtatemono0Action(boolean b, AppMediator appMediator) {

		super(MENU_NAME, b, appMediator);
	}

	/**
	 * Sets hasLicense to true if either of the two checks passes; this method never sets it back
	 * to false, so a flag already true stays true.
	 */
	private void processCheckLicense() {

		if (OptOpt.option_c_aas_co_jp_20220211()) {

			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {

			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {

		// The license check comes first so the warning below can be shown before the dialog opens.
		processCheckLicense();

		if (!hasLicense) { // ライセンスが設定されていない

			String title = MENU_NAME;
			String message = "ライセンスが設定されていないので、一部のデータを改変します";

			// Choosing cancel on the warning ends the action with false and the conversion dialog
			// is never shown.
			if (!appMediator.showConfirmDialog(title, message))
				return false;
		}

		String confKey = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// Only the first call builds, packs and centres the dialog; later calls just re-initialize
		// it, so its size and position from the previous run are kept.
		if (dmToShpLXTtatemono0Dialog == null) {

			dmToShpLXTtatemono0Dialog = new DMToShpLXTtatemono0Dialog(MENU_NAME, confKey, null, appMediator);
			dmToShpLXTtatemono0Dialog.initialize();
			dmToShpLXTtatemono0Dialog.pack();
			dmToShpLXTtatemono0Dialog.setLocationToCenter(landFrame);
		}
		else {
			dmToShpLXTtatemono0Dialog.initialize();
		}

		dmToShpLXTtatemono0Dialog.setVisible(true);

		// Only an OK close of the dialog lets the caller go on to process00.
		if (!dmToShpLXTtatemono0Dialog.isOK())
			return false;

		return true;
	}

	/**
	 * Batch variant: prepares the dialog from a batch file without showing it and without the
	 * license confirmation, even when the license flag is false.
	 */
	public void processDialogForBatch(File dmBatchFile, Reportable landReport) {

		processCheckLicense();

		String confKey = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (dmToShpLXTtatemono0Dialog == null) {

			dmToShpLXTtatemono0Dialog = new DMToShpLXTtatemono0Dialog(MENU_NAME, confKey, dmBatchFile, appMediator);
			dmToShpLXTtatemono0Dialog.initialize();
			dmToShpLXTtatemono0Dialog.pack();
			dmToShpLXTtatemono0Dialog.setLocationToCenter(landFrame);
		}
		else {
			// On a reused dialog the batch file is applied with updateIni before initialize runs;
			// on first creation the file goes straight into the constructor instead.
			dmToShpLXTtatemono0Dialog.updateIni(true, dmBatchFile);
			dmToShpLXTtatemono0Dialog.initialize();
		}
	}

	/**
	 * Always returns true; problems in the run are only written to landReport, never reported back
	 * through the return value.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3dUnion) {

		process01(checkInfo0, checkInfo1, rect3dUnion);
		return true;
	}

	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3dUnion) {

		// An unlicensed run is reported at level 4 but still goes on; the flag later becomes
		// alterData for every shapefile write.
		if (!hasLicense) {

			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo0, checkInfo1, rect3dUnion);
	}

	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3dUnion) {

		// The number is only logged here; each writer reads it again from the dialog when it
		// writes its .prj file.
		int coordSystemNumber = dmToShpLXTtatemono0Dialog.getCoordSystemNumber();

		landReport.report(3, "平面直角座標系番号 = " + coordSystemNumber);

		// The optional field names are logged only when their option is enabled in the dialog.
		if (dmToShpLXTtatemono0Dialog.isFieldNameClassCode()) {

			String fieldNameClassCode = dmToShpLXTtatemono0Dialog.getFieldNameClassCode();
			landReport.report(3, "フィールド名 = " + fieldNameClassCode);
		}

		if (dmToShpLXTtatemono0Dialog.isFieldNameLayer()) {

			String fieldNameLayer = dmToShpLXTtatemono0Dialog.getFieldNameLayer();
			landReport.report(3, "フィールド名 = " + fieldNameLayer);
		}

		if (dmToShpLXTtatemono0Dialog.isFieldNameArea()) {

			String fieldNameArea = dmToShpLXTtatemono0Dialog.getFieldNameArea();
			landReport.report(3, "フィールド名 = " + fieldNameArea);
		}

		process03(checkInfo0, checkInfo1);
	}

	/**
	 * Checks the input folder and the three optional output folders, converts each DM file on its
	 * own, then runs the building pass over all files together.
	 */
	private void process03(CheckInfo checkInfo0, CheckInfo checkInfo1) {

		// 入力フォルダの指定

		String dirNameInputDm = dmToShpLXTtatemono0Dialog.getOpenDm();

		if (dirNameInputDm == null || dirNameInputDm.length() == 0) {

			landReport.report(4, "入力のDMのフォルダが指定されていません");
		}

		File dirInputDm = new File(dmToShpLXTtatemono0Dialog.getOpenDm());

		// A missing input folder stops the run before any file is listed.
		if (!dirInputDm.exists()) {

			landReport.report(4, dirInputDm.getAbsolutePath() + " 入力のDMフォルダがありません");
			return;
		}

		// A null file list ends the run with nothing written.
		File[] dmFiles = DMFileUtil.listupDmFiles(dirInputDm, landReport);
		if (dmFiles == null)
			return;

		// 出力フォルダの指定

		File dirOutputLXT = null;

		// Each output folder is optional: a blank name leaves it null and that kind of shapefile
		// is skipped, while a named folder that does not exist stops the whole run before any DM
		// file is read, so no partial output is left.
		if (true) {

			String dirNameOutputShpL = dmToShpLXTtatemono0Dialog.getSaveShpL();

			if (dirNameOutputShpL != null && dirNameOutputShpL.length() > 0) {

				dirOutputLXT = new File(dirNameOutputShpL);

				if (!dirOutputLXT.exists()) {

					landReport.report(4, dirOutputLXT.getAbsolutePath() + " 出力フォルダがありません");
					return;
				}
			}
		}

		File dirOutputShpX = null;

		if (true) {

			String dirNameOutputShpX = dmToShpLXTtatemono0Dialog.getSaveShpX();

			if (dirNameOutputShpX != null && dirNameOutputShpX.length() > 0) {

				dirOutputShpX = new File(dirNameOutputShpX);

				if (!dirOutputShpX.exists()) {

					landReport.report(4, dirOutputShpX.getAbsolutePath() + " 出力フォルダがありません");
					return;
				}
			}
		}

		File dirOutputShpT = null;

		if (true) {

			String dirNameOutputShpT = dmToShpLXTtatemono0Dialog.getSaveShpT();

			if (dirNameOutputShpT != null && dirNameOutputShpT.length() > 0) {

				dirOutputShpT = new File(dirNameOutputShpT);

				if (!dirOutputShpT.exists()) {

					landReport.report(4, dirOutputShpT.getAbsolutePath() + " 出力フォルダがありません");
					return;
				}
			}
		}

		// ＤＭファイルの処理

		ArrayList dmDataList = new ArrayList(dmFiles.length);

		// A file that cannot be read gives null and is skipped entirely, so it appears neither in
		// the per-file outputs nor in the building pass.
		for (int i = 0; i < dmFiles.length; i++) {

			DMData dmData = DMReadAction.createDmData(dmFiles[i], appMediator);
			if (dmData == null)
				continue;

			// 線のシェープファイル

			if (dirOutputLXT != null)
				processSaveShpL0(dmFiles[i], dmData, dirOutputLXT, checkInfo0, checkInfo1);

			// 点のシェープファイル

			if (dirOutputShpX != null)
				processSaveShpX0(dmFiles[i], dmData, dirOutputShpX, checkInfo0, checkInfo1);

			// 文字のシェープファイル

			if (dirOutputShpT != null)
				processSaveShpT0(dmFiles[i], dmData, dirOutputShpT, checkInfo0, checkInfo1);

			// 建物ポリゴン用

			dmDataList.add(dmData);
		}

		// 建物ポリゴン

		DMData[] dmDataArray = DMDataUtil.systemArraycopy(dmDataList);

		// The building pass runs even when no per-file output folder was given, because it writes
		// to file names of its own from the dialog.
		if (dmDataArray != null)
			processSaveShpTatemono0(dmDataArray, checkInfo0, checkInfo1);
	}

	/**
	 * Writes one polyline shapefile for one DM file, one record per DM polyline with its eleven
	 * attributes, then the matching .prj file.
	 */
	private void processSaveShpL0(File dmFile, DMData dmData, File dirOutputShpL, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray();
		// A file without polylines produces no line shapefile at all.
		if (dmPolylineArray == null || dmPolylineArray.length == 0)
			return;

		// The array length must equal the number of schema blocks below, eleven, or fieldCount
		// would run past the end or leave a column without a name.
		String[] fieldNameArray = new String[11];
		char[] fieldTypeArray = new char[fieldNameArray.length];
		int[] fieldSizeArray = new int[fieldNameArray.length];
		int[] fieldDecimalArray = new int[fieldNameArray.length];
		int[] fieldReserve0 = new int[fieldNameArray.length];
		int[] fieldReserve1 = new int[fieldNameArray.length];

		int fieldCount = 0;

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_L_01_CODE;

			fieldTypeArray[fieldCount] = 'N';

			// In dBase, N marks a numeric column and C a character column; CODE is five digits
			// wide, and its decimal count stays 0 from the array's default.
			fieldSizeArray[fieldCount] = 5;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_L_02_ZUKEI;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_L_03_SEIDO;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_L_04_TENI;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_L_05_KANDAN;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 1;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_L_06_ZOKUSEI;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 7;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_L_07_SHUTOKU;

			fieldTypeArray[fieldCount] = 'C';

			fieldSizeArray[fieldCount] = 4;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) { // AREA

			fieldNameArray[fieldCount] = FIELD_NAME_L_08_AREA;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_L_09_INFO;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 4;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_L_10_UPDATE;

			fieldTypeArray[fieldCount] = 'C';

			fieldSizeArray[fieldCount] = 4;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) { // DELETE

			fieldNameArray[fieldCount] = FIELD_NAME_L_11_DELETE;

			fieldTypeArray[fieldCount] = 'C';

			fieldSizeArray[fieldCount] = 4;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		// The output takes the body name of the DM file plus "_L", so each input file gets its own
		// line shapefile in the chosen folder.
		String bodyName = StringUtil.getBodyName(dmFile.getName());
		File fileOutputShpL = new File(dirOutputShpL, bodyName + "_L" + ".shp");

		// Shape type 3 is the shapefile code for polylines; the schema arrays built above define
		// the attribute table.
		SHPData shpDataOutput = new SHPData(
				3,
				fileOutputShpL.getName(),
				fileOutputShpL.getAbsolutePath(),
				fieldNameArray,
				fieldTypeArray,
				fieldSizeArray,
				fieldDecimalArray,
				fieldReserve0,
				fieldReserve1,
				landReport);

		// Every polyline becomes a record, with no filtering by class code or figure kind.
		for (int i = 0; i < dmPolylineArray.length; i++) {

			DMPolyline dmPolyline = dmPolylineArray[i];

			SHPRecord shpRecord = shpDataOutput.createNewRecord();

			if (true) {

				int fieldValueCODE = dmPolyline.getClassCode();

				shpRecord.setAttributeInt(FIELD_NAME_L_01_CODE, fieldValueCODE);
			}

			if (true) {

				int fieldValueZUKEI = dmPolyline.getFigureKind();

				shpRecord.setAttributeInt(FIELD_NAME_L_02_ZUKEI, fieldValueZUKEI);
			}

			if (true) {

				String fieldValueSEIDO = dmPolyline.getPreciseKind();

				shpRecord.setAttributeString(FIELD_NAME_L_03_SEIDO, fieldValueSEIDO);
			}

			if (true) {

				int fieldValueTENI = dmPolyline.getShiftKindValue();

				shpRecord.setAttributeInt(FIELD_NAME_L_04_TENI, fieldValueTENI);
			}

			if (true) {

				int fieldValueKANDAN = dmPolyline.getHiddenKind();

				shpRecord.setAttributeInt(FIELD_NAME_L_05_KANDAN, fieldValueKANDAN);
			}

			if (true) {

				String fieldValueZOKUSEI = dmPolyline.getAttributeString();

				shpRecord.setAttributeString(FIELD_NAME_L_06_ZOKUSEI, fieldValueZOKUSEI);
			}

			if (true) {

				String fieldValueSHUTOKU = dmPolyline.getDateGet();

				shpRecord.setAttributeString(FIELD_NAME_L_07_SHUTOKU, fieldValueSHUTOKU);
			}

			if (true) {

				String fieldValueAREA = dmPolyline.getRegionClass();

				shpRecord.setAttributeString(FIELD_NAME_L_08_AREA, fieldValueAREA);
			}

			if (true) {

				String fieldValueINFO = dmPolyline.getInfoClass();

				shpRecord.setAttributeString(FIELD_NAME_L_09_INFO, fieldValueINFO);
			}

			if (true) {

				String fieldValueUPDATE = dmPolyline.getDateUpdate();

				shpRecord.setAttributeString(FIELD_NAME_L_10_UPDATE, fieldValueUPDATE);
			}

			if (true) {

				String fieldValueDELETE = dmPolyline.getDateDelete();

				shpRecord.setAttributeString(FIELD_NAME_L_11_DELETE, fieldValueDELETE);
			}

			// The DM polyline's vertices become the record's geometry after its attributes have
			// been set.
			Polyline3d polyline3d = dmPolyline.createPolyline3d();

			if (true) {

				SHPRecordUtil.addPolyline3d(shpRecord, polyline3d);
			}

			shpDataOutput.addRecord(shpRecord);
		}

		// ライセンスがなければ一部のデータを改変する

		boolean alterData = !hasLicense;

		// シェープファイルの出力

		if (shpDataOutput.hasAliveShape()) {

			// Nothing is written unless at least one record is alive; the alive count goes into
			// the report text, for example 12345 shown as 12,345 by insertComma.
			int countAlive = shpDataOutput.getRecordCountAlive();

			// The last argument is the license-derived flag, so an unlicensed run writes altered
			// data here.
			boolean isOk = SHPWriteUtil.writeShpFile(
					shpDataOutput,
					new File(shpDataOutput.getFullName()),
					landReport,
					"レコード数=" + Fmt.insertComma(countAlive),
					alterData);

			// The .prj file is written only after the shapefile itself was written successfully,
			// using the coordinate system number from the dialog.
			if (isOk) {

				int coordSystemNumber = dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpDataOutput.getFullName(), coordSystemNumber, landReport);
			}
		}
	}

	/**
	 * Writes one point shapefile for one DM file, built from its tuples with twelve attribute
	 * columns including an angle.
	 */
	private void processSaveShpX0(File dmFile, DMData dmData, File dirOutputShpX, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		DMTuple[] dmTupleArray = dmData.getDmTupleArray();
		if (dmTupleArray == null || dmTupleArray.length == 0)
			return;

		// Twelve schema blocks follow, one more than the line file because of KAKUDO.
		String[] fieldNameArray = new String[12];
		char[] fieldTypeArray = new char[fieldNameArray.length];
		int[] fieldSizeArray = new int[fieldNameArray.length];
		int[] fieldDecimalArray = new int[fieldNameArray.length];
		int[] fieldReserve0 = new int[fieldNameArray.length];
		int[] fieldReserve1 = new int[fieldNameArray.length];

		int fieldCount = 0;

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_X_01_CODE;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 5;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_X_02_ZUKEI;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_X_03_SEIDO;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_X_04_TENI;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_X_05_KANDAN;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 1;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_X_06_ZOKUSEI;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 7;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_X_07_SHUTOKU;

			fieldTypeArray[fieldCount] = 'C';

			fieldSizeArray[fieldCount] = 4;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) { // KAKUDO

			fieldNameArray[fieldCount] = FIELD_NAME_X_08_KAKUDO;

			fieldTypeArray[fieldCount] = 'N';

			// Eight characters with three decimals hold angles such as 270.500, seven characters
			// in all.
			fieldSizeArray[fieldCount] = 8;
			fieldDecimalArray[fieldCount] = 3;
			fieldCount++;
		}

		if (true) { // AREA

			fieldNameArray[fieldCount] = FIELD_NAME_X_09_AREA;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_X_10_INFO;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 4;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_X_11_UPDATE;

			fieldTypeArray[fieldCount] = 'C';

			fieldSizeArray[fieldCount] = 4;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_X_12_DELETE;

			fieldTypeArray[fieldCount] = 'C';

			fieldSizeArray[fieldCount] = 4;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		String bodyName = StringUtil.getBodyName(dmFile.getName());
		// The point file takes the same body name with "_X".
		File fileOutputShpX = new File(dirOutputShpX, bodyName + "_X" + ".shp");

		// Shape type 1 is the shapefile code for single points.
		SHPData shpDataOutput = new SHPData(
				1,
				fileOutputShpX.getName(),
				fileOutputShpX.getAbsolutePath(),
				fieldNameArray,
				fieldTypeArray,
				fieldSizeArray,
				fieldDecimalArray,
				fieldReserve0,
				fieldReserve1,
				landReport);

		for (int i = 0; i < dmTupleArray.length; i++) {

			DMTuple dmTuple = dmTupleArray[i];

			// Annotations are skipped here because processSaveShpT0 writes them to their own file.
			if (dmTuple instanceof DMAnnotation)
				continue;

			// Arcs, directions and points go on to become records; attribute tuples are skipped,
			// and any other tuple type is logged and skipped.
			if (dmTuple instanceof DMArc) {
			}
			else if (dmTuple instanceof DMAttribute) {

				continue;
			}
			else if (dmTuple instanceof DMDirection) {
			}
			else if (dmTuple instanceof DMPoint) {
			}
			else {
				// An unknown tuple type only reaches the error log and is left out of the file.
				ErrorLog.println("DMToShpLXTtatemono0Action::processSaveShpX0 unknown " + dmTuple.toString());
				continue;
			}

			SHPRecord shpRecord = shpDataOutput.createNewRecord();

			// Only directions carry an angle; arcs and points get 0.0 in the KAKUDO column.
			double kakudo = 0.0;

			if (dmTuple instanceof DMDirection)
				kakudo = ((DMDirection) dmTuple).getAngleDegree();

			if (true) {

				int fieldValueCODE = dmTuple.getClassCode();

				shpRecord.setAttributeInt(FIELD_NAME_X_01_CODE, fieldValueCODE);
			}

			if (true) {

				int fieldValueZUKEI = dmTuple.getFigureKind();

				shpRecord.setAttributeInt(FIELD_NAME_X_02_ZUKEI, fieldValueZUKEI);
			}

			if (true) {

				String fieldValueSEIDO = dmTuple.getPreciseKind();

				shpRecord.setAttributeString(FIELD_NAME_X_03_SEIDO, fieldValueSEIDO);
			}

			if (true) {

				int fieldValueTENI = dmTuple.getShiftKindValue();

				shpRecord.setAttributeInt(FIELD_NAME_X_04_TENI, fieldValueTENI);
			}

			if (true) {

				int fieldValueKANDAN = dmTuple.getHiddenKind();

				shpRecord.setAttributeInt(FIELD_NAME_X_05_KANDAN, fieldValueKANDAN);
			}

			if (true) {

				String fieldValueZOKUSEI = dmTuple.getAttributeString();

				shpRecord.setAttributeString(FIELD_NAME_X_06_ZOKUSEI, fieldValueZOKUSEI);
			}

			if (true) {

				String fieldValueSHUTOKU = dmTuple.getDateGet();

				shpRecord.setAttributeString(FIELD_NAME_X_07_SHUTOKU, fieldValueSHUTOKU);
			}

			if (true) {

				// The angle is stored as text rounded to three decimals to match the 8.3 column.
				String fieldValueKAKUDO = Fmt.fmt(kakudo, DECIMAL_PLACE_3);

				shpRecord.setAttributeString(FIELD_NAME_X_08_KAKUDO, fieldValueKAKUDO);
			}

			if (true) {

				String fieldValueAREA = dmTuple.getRegionClass();

				shpRecord.setAttributeString(FIELD_NAME_X_09_AREA, fieldValueAREA);
			}

			if (true) {

				String fieldValueINFO = dmTuple.getInfoClass();

				shpRecord.setAttributeString(FIELD_NAME_X_10_INFO, fieldValueINFO);
			}

			if (true) {

				String fieldValueUPDATE = dmTuple.getDateUpdate();

				shpRecord.setAttributeString(FIELD_NAME_X_11_UPDATE, fieldValueUPDATE);
			}

			if (true) {

				String fieldValueDELETE = dmTuple.getDateDelete();

				shpRecord.setAttributeString(FIELD_NAME_X_12_DELETE, fieldValueDELETE);
			}

			// Each record holds the tuple's single point as its geometry.
			Point3d point3d = dmTuple.createPoint3d();

			if (true) {

				SHPRecordUtil.addPoint3d(shpRecord, point3d);
			}

			shpDataOutput.addRecord(shpRecord);
		}

		// ライセンスがなければ一部のデータを改変する

		boolean alterData = !hasLicense;

		// シェープファイルの出力

		if (shpDataOutput.hasAliveShape()) {

			int countAlive = shpDataOutput.getRecordCountAlive();

			boolean isOk = SHPWriteUtil.writeShpFile(
					shpDataOutput,
					new File(shpDataOutput.getFullName()),
					landReport,
					"レコード数=" + Fmt.insertComma(countAlive),
					alterData);

			if (isOk) {

				int coordSystemNumber = dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpDataOutput.getFullName(), coordSystemNumber, landReport);
			}
		}
	}

	/**
	 * Writes one point shapefile for one DM file's annotations, with seventeen attribute columns
	 * that add vertical flag, angle, text size, spacing, line size and the text itself.
	 */
	private void processSaveShpT0(File dmFile, DMData dmData, File dirOutputShpT, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		DMAnnotation[] dmAnnotationArray = dmData.getDmAnnotationArray();
		if (dmAnnotationArray == null || dmAnnotationArray.length == 0)
			return;

		// Seventeen schema blocks follow, one per T_ field constant.
		String[] fieldNameArray = new String[17];
		char[] fieldTypeArray = new char[fieldNameArray.length];
		int[] fieldSizeArray = new int[fieldNameArray.length];
		int[] fieldDecimalArray = new int[fieldNameArray.length];
		int[] fieldReserve0 = new int[fieldNameArray.length];
		int[] fieldReserve1 = new int[fieldNameArray.length];

		int fieldCount = 0;

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_01_CODE;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 5;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_02_ZUKEI;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_03_SEIDO;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_04_TENI;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_05_KANDAN;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 1;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_06_ZOKUSEI;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 7;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_07_SHUTOKU;

			fieldTypeArray[fieldCount] = 'C';

			fieldSizeArray[fieldCount] = 4;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_08_TATE;

			// TATE is one digit wide, enough for the 0 or 1 written below.
			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 1;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_09_KAKUDO;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 8;
			fieldDecimalArray[fieldCount] = 3;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_10_JIDAI;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 5;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_11_JIKAKU;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 5;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_12_SENGOU;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_13_TEXT;

			fieldTypeArray[fieldCount] = 'C';

			// The annotation text column is 64 characters wide.
			fieldSizeArray[fieldCount] = 64;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) { // AREA

			fieldNameArray[fieldCount] = FIELD_NAME_T_14_AREA;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 2;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_15_INFO;

			fieldTypeArray[fieldCount] = 'N';

			fieldSizeArray[fieldCount] = 4;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) {

			fieldNameArray[fieldCount] = FIELD_NAME_T_16_UPDATE;

			fieldTypeArray[fieldCount] = 'C';

			fieldSizeArray[fieldCount] = 4;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		if (true) { // DELETE

			fieldNameArray[fieldCount] = FIELD_NAME_T_17_DELETE;

			fieldTypeArray[fieldCount] = 'C';

			fieldSizeArray[fieldCount] = 4;
			fieldDecimalArray[fieldCount] = 0;
			fieldCount++;
		}

		String bodyName = StringUtil.getBodyName(dmFile.getName());
		// The annotation file takes the body name with "_T".
		File fileOutputShpT = new File(dirOutputShpT, bodyName + "_T" + ".shp");

		// Shape type 1, so each annotation is stored as a single point.
		SHPData shpDataOutput = new SHPData(
				1,
				fileOutputShpT.getName(),
				fileOutputShpT.getAbsolutePath(),
				fieldNameArray,
				fieldTypeArray,
				fieldSizeArray,
				fieldDecimalArray,
				fieldReserve0,
				fieldReserve1,
				landReport);

		for (int i = 0; i < dmAnnotationArray.length; i++) {

			DMAnnotation dmAnnotation = dmAnnotationArray[i];

			SHPRecord shpRecord = shpDataOutput.createNewRecord();

			if (true) {

				int fieldValueCODE = dmAnnotation.getClassCode();

				shpRecord.setAttributeInt(FIELD_NAME_T_01_CODE, fieldValueCODE);
			}

			if (true) {

				int fieldValueZUKEI = dmAnnotation.getFigureKind();

				shpRecord.setAttributeInt(FIELD_NAME_T_02_ZUKEI, fieldValueZUKEI);
			}

			if (true) {

				String fieldValueSEIDO = dmAnnotation.getPreciseKind();

				shpRecord.setAttributeString(FIELD_NAME_T_03_SEIDO, fieldValueSEIDO);
			}

			if (true) {

				int fieldValueTENI = dmAnnotation.getShiftKindValue();

				shpRecord.setAttributeInt(FIELD_NAME_T_04_TENI, fieldValueTENI);
			}

			if (true) {

				int fieldValueKANDAN = dmAnnotation.getHiddenKind();

				shpRecord.setAttributeInt(FIELD_NAME_T_05_KANDAN, fieldValueKANDAN);
			}

			if (true) {

				String fieldValueZOKUSEI = dmAnnotation.getAttributeString();

				shpRecord.setAttributeString(FIELD_NAME_T_06_ZOKUSEI, fieldValueZOKUSEI);
			}

			if (true) {

				String fieldValueSHUTOKU = dmAnnotation.getDateGet();

				shpRecord.setAttributeString(FIELD_NAME_T_07_SHUTOKU, fieldValueSHUTOKU);
			}

			if (true) {

				// The vertical writing flag becomes 1 for true and 0 for false.
				int fieldValueTATE = dmAnnotation.isTategaki() ? 1 : 0;

				shpRecord.setAttributeInt(FIELD_NAME_T_08_TATE, fieldValueTATE);
			}

			if (true) {

				// The annotation's direction in degrees is stored as text with three decimals,
				// like the X file's angle.
				String fieldValueKAKUDO = Fmt.fmt(dmAnnotation.getDirectionDegree(), DECIMAL_PLACE_3);

				shpRecord.setAttributeString(FIELD_NAME_T_09_KAKUDO, fieldValueKAKUDO);
			}

			if (true) {

				int fieldValueJIDAI = dmAnnotation.getTextHeight();

				shpRecord.setAttributeInt(FIELD_NAME_T_10_JIDAI, fieldValueJIDAI);
			}

			if (true) {

				int fieldValueJIKAKU = dmAnnotation.getTextSpace();

				shpRecord.setAttributeInt(FIELD_NAME_T_11_JIKAKU, fieldValueJIKAKU);
			}

			if (true) {

				int fieldValueSENGOU = dmAnnotation.getLineSize();

				shpRecord.setAttributeInt(FIELD_NAME_T_12_SENGOU, fieldValueSENGOU);
			}

			if (true) {

				String fieldValueTEXT = dmAnnotation.getAnnotation();

				shpRecord.setAttributeString(FIELD_NAME_T_13_TEXT, fieldValueTEXT);
			}

			if (true) {

				String fieldValueAREA = dmAnnotation.getRegionClass();

				shpRecord.setAttributeString(FIELD_NAME_T_14_AREA, fieldValueAREA);
			}

			if (true) {

				String fieldValueINFO = dmAnnotation.getInfoClass();

				shpRecord.setAttributeString(FIELD_NAME_T_15_INFO, fieldValueINFO);
			}

			if (true) {

				String fieldValueUPDATE = dmAnnotation.getDateUpdate();

				shpRecord.setAttributeString(FIELD_NAME_T_16_UPDATE, fieldValueUPDATE);
			}

			if (true) {

				String fieldValueDELETE = dmAnnotation.getDateDelete();

				shpRecord.setAttributeString(FIELD_NAME_T_17_DELETE, fieldValueDELETE);
			}

			// The annotation's anchor point becomes the record's geometry.
			Point3d point3d = dmAnnotation.createPoint3d();

			if (true) {

				SHPRecordUtil.addPoint3d(shpRecord, point3d);
			}

			shpDataOutput.addRecord(shpRecord);
		}

		// ライセンスがなければ一部のデータを改変する

		boolean alterData = !hasLicense;

		// シェープファイルの出力

		if (shpDataOutput.hasAliveShape()) {

			int countAlive = shpDataOutput.getRecordCountAlive();

			boolean isOk = SHPWriteUtil.writeShpFile(
					shpDataOutput,
					new File(shpDataOutput.getFullName()),
					landReport,
					"レコード数=" + Fmt.insertComma(countAlive),
					alterData);

			if (isOk) {

				int coordSystemNumber = dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpDataOutput.getFullName(), coordSystemNumber, landReport);
			}
		}
	}

	/**
	 * Collects building polylines from every DM file, reports counts per class code and figure
	 * kind, builds polygons per class code, and then writes the polygon, leftover line and end
	 * point files.
	 */
	private void processSaveShpTatemono0(
			DMData[] dmDataArray,
			CheckInfo checkInfo0,
			CheckInfo checkInfo1) {

		// Both arrays are indexed directly by class code; only the slots 3001 to 3004 get a list
		// below and every other slot stays null.
		ArrayList[] polyline3dArrayListClosed = new ArrayList[10000]; // 分類コードで引く
		ArrayList[] polyline3dArrayListOpen = new ArrayList[10000]; // 分類コードで引く

		// Each of the eight lists reserves room for a million entries up front.
		polyline3dArrayListClosed[CLASS_CODE_3001] = new ArrayList(1000000);
		polyline3dArrayListClosed[CLASS_CODE_3002] = new ArrayList(1000000);
		polyline3dArrayListClosed[CLASS_CODE_3003] = new ArrayList(1000000);
		polyline3dArrayListClosed[CLASS_CODE_3004] = new ArrayList(1000000);

		polyline3dArrayListOpen[CLASS_CODE_3001] = new ArrayList(1000000);
		polyline3dArrayListOpen[CLASS_CODE_3002] = new ArrayList(1000000);
		polyline3dArrayListOpen[CLASS_CODE_3003] = new ArrayList(1000000);
		polyline3dArrayListOpen[CLASS_CODE_3004] = new ArrayList(1000000);

		// 集計

		int[] classCodes = new int[10000]; // 分類コード
		// Counters indexed by figure kind, filled for every building polyline that has at least
		// two points.
		int[] figureKinds = new int[100]; // 図形区分

		// The measure fields drive progress display, one step per DM file.
		measureCountAll = dmDataArray.length;

		for (int i = 0; i < dmDataArray.length; i++) {

			measureCountCurrent = i;

			measureString0 = "建物 " + (i + 1) + " / " + dmDataArray.length + " " + dmDataArray[i].getFileName();

			DMData dmData = dmDataArray[i];

			// The sheet rectangle of every file is recorded in checkInfo0, numbered from 1, even
			// for a file without polylines.
			Rect2d rect2d = dmData.getSheetRect();

			Polyline3d polyline3d = rect2d.createPolyline3d();
			Point3d point3d = rect2d.createPoint3d();

			checkInfo0.addInfo(i + 1, dmData.getFileName(), polyline3d, point3d, polyline3d);

			DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray();
			// A file with no polylines is skipped before its building count is reported.
			if (dmPolylineArray == null)
				continue;

			int buildingCount = 0;

			for (int j = 0; j < dmPolylineArray.length; j++) {

				int classCode = dmPolylineArray[j].getClassCode();

				// Only polylines whose class code DMInfo.isBuilding accepts are considered.
				if (DMInfo.isBuilding(classCode)) {

					Polyline3d polyline3dTemp = dmPolylineArray[j].createPolyline3d();
					// A polyline with fewer than two points is dropped before it is counted in
					// either tally.
					if (polyline3dTemp == null || polyline3dTemp.size() < 2) {

						continue;
					}

					// Both tallies count every building polyline of two or more points, while
					// buildingCount counts only figure kinds 0 and 31: a file with building
					// polylines of figure kinds 0, 31 and 1 adds three to the tallies but reports
					// 2.
					classCodes[classCode]++;

					int figureKind = dmPolylineArray[j].getFigureKind();
					figureKinds[figureKind]++;

					// Case 0 falls through into case 31, so both figure kinds are collected the
					// same way; any other figure kind is counted but not collected.
					switch (figureKind) {

						case 0:

						case 31:

							// Closed outlines are already polygons; open ones need closing or
							// network building in processSaveShpTatemono1.
							if (polyline3dTemp.isClosed())
								polyline3dArrayListClosed[classCode].add(polyline3dTemp);
							else
								polyline3dArrayListOpen[classCode].add(polyline3dTemp);

							buildingCount++;
							break;
					}
				}
			}

			String msg = dmData.getFileName() + " 建物の数=" + Fmt.insertComma(buildingCount);
			landReport.report(3, msg);
		}

		// Only codes and figure kinds that actually occurred are reported.
		for (int i = 0; i < classCodes.length; i++) {

			if (classCodes[i] > 0)
				landReport.report(3, "分類コード = " + i + " 要素数 = " + Fmt.insertComma(classCodes[i]));
		}

		for (int i = 0; i < figureKinds.length; i++) {

			if (figureKinds[i] > 0)
				landReport.report(3, "図形区分 = " + i + " 要素数 = " + Fmt.insertComma(figureKinds[i]));
		}

		appMediator.showReportLastRow();

		// 建物ポリゴン（仮）

		ArrayList polygonOutsideArrayListTmp = new ArrayList(100000);

		// 経路網

		ArrayList netPolyline3sArrayList = new ArrayList(100000);

		// The two shared lists gather polygons and leftover lines from all four codes; each item
		// is tagged with its class code inside processSaveShpTatemono2.
		for (int i = CLASS_CODE_3001; i <= CLASS_CODE_3004; i++) {

			// 閉合か未閉合でも、ひとつもなければ処理する意味がない

			if (polyline3dArrayListClosed[i].isEmpty() && polyline3dArrayListOpen[i].isEmpty()) {

				// A class code with neither closed nor open outlines is reported at level 6 and
				// skipped.
				landReport.report(6, "DMの中に建物がありません 分類コード= " + i);
				continue;
			}

			// 閉合か未閉合か両方を正式な配列へコピーする

			Polyline3d[] polyline3dClosedArrayCopy = Polyline3dUtil.systemArraycopy(polyline3dArrayListClosed[i]);
			// The copies may be null, which the counting below and processSaveShpTatemono1 both
			// check for.
			Polyline3d[] polyline3dOpenArrayCopy = Polyline3dUtil.systemArraycopy(polyline3dArrayListOpen[i]);

			// The total is closed plus open outlines of this class code, before any closing or
			// merging.
			int countAlive = 0;

			if (polyline3dClosedArrayCopy != null) {
				countAlive += polyline3dClosedArrayCopy.length;
			}

			if (polyline3dOpenArrayCopy != null) {
				countAlive += polyline3dOpenArrayCopy.length;
			}

			landReport.report(3, "分類コード = " + i + " 建物の総数数=" + Fmt.insertComma(countAlive));

			appMediator.showReportLastRow();

			processSaveShpTatemono1(
					i,
					polyline3dClosedArrayCopy,
					polyline3dOpenArrayCopy,
					polygonOutsideArrayListTmp,
					netPolyline3sArrayList,
					checkInfo0,
					checkInfo1);
		}

		// The polygon file is written only when some polygon was built, with all class codes in
		// one file ordered from largest area down.
		if (!polygonOutsideArrayListTmp.isEmpty()) { // 建物ポリゴンが正式に完成

			PolygonOutside[] polygonOutsideArray = PolygonOutsideUtil.systemArraycopy(polygonOutsideArrayListTmp);

			PolygonOutsideUtil.sortFromLargestArea(polygonOutsideArray);

			processSaveShpTatemonoPolygon(polygonOutsideArray);
		}

		// The leftover line file and the end point file come from the same array, so record i of
		// one matches record i of the other.
		if (netPolyline3sArrayList != null) {

			Polyline3s[] polyline3sArray = Polyline3sUtil.systemArraycopy(netPolyline3sArrayList);

			processSaveShpTatemonoPolyline(polyline3sArray);
			processSaveShpTatemonoPoint(polyline3sArray);
		}
	}

	/**
	 * Prepares the outlines of one class code for processSaveShpTatemono2: open polylines whose
	 * two ends meet are closed, then everything is split again into closed and open arrays.
	 */
	private void processSaveShpTatemono1(
			int classCodeTmp,
			Polyline3d[] polyline3dArrayInputClosed, // 閉合
			Polyline3d[] polyline3dArrayInputOpen, // 未閉合
			ArrayList polygonOutsideArrayListTmp, // 建物ポリゴン（仮）
			ArrayList netPolyline3sArrayList,
			CheckInfo checkInfo0,
			CheckInfo checkInfo1) {

		// 未閉合が０

		if (polyline3dArrayInputOpen == null) {

			// With no open outlines there is nothing to close, so the closed ones go straight on
			// with a null open array.
			processSaveShpTatemono2(
					classCodeTmp,
					polyline3dArrayInputClosed,
					polyline3dArrayInputOpen,
					polygonOutsideArrayListTmp,
					netPolyline3sArrayList,
					checkInfo0,
					checkInfo1);

			return;
		}

		Polyline3d[] polyline3dArrayClipOper = null;

		if (true) { // 両端が同じ点の未閉合を閉じる

			// For example an open polyline whose last point equals its first can come back closed;
			// the results are re-split by isClosed below.
			polyline3dArrayClipOper = Polyline3dUtil.closePolylineAtBothSameTerminal(polyline3dArrayInputOpen);
		}

		// 閉合と未閉合とする

		ArrayList polyline3dArrayListTmpClosed = new ArrayList(1000000);
		ArrayList polyline3dArrayListTmpOpen = new ArrayList(1000000);

		// Closed outlines from the input come first in the closed list, followed by any that were
		// closed by the step above.
		if (polyline3dArrayInputClosed != null) {

			for (int i = 0; i < polyline3dArrayInputClosed.length; i++) {

				polyline3dArrayListTmpClosed.add(polyline3dArrayInputClosed[i]);
			}
		}

		if (polyline3dArrayClipOper != null) {

			for (int i = 0; i < polyline3dArrayClipOper.length; i++) {

				if (polyline3dArrayClipOper[i].isClosed())
					polyline3dArrayListTmpClosed.add(polyline3dArrayClipOper[i]);
				else
					polyline3dArrayListTmpOpen.add(polyline3dArrayClipOper[i]);
			}
		}

		Polyline3d[] polyline3dArrayClosed = Polyline3dUtil.systemArraycopy(polyline3dArrayListTmpClosed);
		Polyline3d[] polyline3dArrayOpen = Polyline3dUtil.systemArraycopy(polyline3dArrayListTmpOpen);

		// The four traces give the closed and open counts before and after closing.
		if (polyline3dArrayInputClosed != null) // 閉合
			Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono1 polyline3dClosed0.length = " + Fmt.insertComma(polyline3dArrayInputClosed.length));

		if (polyline3dArrayClosed != null) // 閉合
			Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono1 polyline3dClosed1.length = " + Fmt.insertComma(polyline3dArrayClosed.length));

		if (polyline3dArrayInputOpen != null) // 未閉合
			Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono1 polyline3dOpen0.length = " + Fmt.insertComma(polyline3dArrayInputOpen.length));

		if (polyline3dArrayOpen != null) // 未閉合
			Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono1 polyline3dOpen1.length = " + Fmt.insertComma(polyline3dArrayOpen.length));

		processSaveShpTatemono2(
				classCodeTmp,
				polyline3dArrayClosed,
				polyline3dArrayOpen,
				polygonOutsideArrayListTmp,
				netPolyline3sArrayList,
				checkInfo0,
				checkInfo1);
	}

	/**
	 * Turns one class code's outlines into building polygons: open outlines form a network whose
	 * polygons join the closed ones, and the network paths that stay open are kept as leftover
	 * lines.
	 */
	private void processSaveShpTatemono2(
			int classCodeTmp,
			Polyline3d[] polyline3dArrayInputClosed, // 閉合
			Polyline3d[] polyline3dArrayInputOpen, // 未閉合
			ArrayList polygonOutsideArrayListTmp, // 建物ポリゴン（仮）
			ArrayList netPolyline3sArrayList,
			CheckInfo checkInfo0,
			CheckInfo checkInfo1) {

		Polyline3d[] polyline3dOkArray = null;
		Polyline3d[] polyline3dNgArray = null;

		// One boxed class code is shared by every leftover line and polygon of this call; the
		// writers read it back by casting getSource or getTemporary to Integer.
		Integer classCodeTmpObj = new Integer(classCodeTmp);

		if (polyline3dArrayInputOpen != null) {

			Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono2 polyline3dOpen.length = " + Fmt.insertComma(polyline3dArrayInputOpen.length));

			// Only open outlines feed the network; closed ones bypass it and are merged in after.
			NetWork netWork = Polyline3dUtil.createNetWork(polyline3dArrayInputOpen);

			netWork.createPolygon(false, null, "");

			NetPolygon[] netPolygonArray = netWork.getNetPolygon();

			// ネットワークのポリゴンの線分タイル

			CheckSegmentTile polygonBox = null;

			// The segment tile over the network polygon outlines lets each path be tested for
			// lying on a polygon edge.
			if (netPolygonArray != null) {

				Polyline3d[] polyline3dTmpArray = new Polyline3d[netPolygonArray.length];

				for (int i = 0; i < netPolygonArray.length; i++) {

					polyline3dTmpArray[i] = netPolygonArray[i].createPolyline3d();
				}

				polygonBox = CheckSegmentTileUtil.createCheckSegmentTile(polyline3dTmpArray);
			}

			NetPath[] netPathArray = netWork.getNetPath();

			Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono2 netPath.length = " + Fmt.insertComma(netPathArray.length));

			ArrayList listOk = new ArrayList(netPathArray.length);
			ArrayList listNg = new ArrayList(netPathArray.length);

			// ネットワークのポリゴン

			if (netPolygonArray != null) {

				// Every network polygon counts as a good closed outline.
				for (int i = 0; i < netPolygonArray.length; i++) {

					listOk.add(netPolygonArray[i].createPolyline3d());
				}
			}

			// ネットワークの網外線分

			for (int i = 0; i < netPathArray.length; i++) {

				// Each network path is kept only if it does not lie along a polygon edge.
				Polyline3d path3d = netPathArray[i].createPolyline3d();

				boolean isOnPolygon = false;

				// ポリゴンの線分上なら省く

				if (polygonBox != null) {

					int size = path3d.size();

					double[] pathDx = path3d.getX();
					double[] pathDy = path3d.getY();

					// Tests the midpoint of each segment, for example (5, 0) for a segment from
					// (0, 0) to (10, 0).
					for (int p0 = 0, p1 = 1; p1 < size; p0++, p1++) {

						double dx = (pathDx[p0] + pathDx[p1]) / 2;
						double dy = (pathDy[p0] + pathDy[p1]) / 2;

						// One midpoint on a polygon edge is enough to drop the whole path as a
						// duplicate of that polygon's boundary.
						if (polygonBox.isOnSegment(dx, dy)) {

							isOnPolygon = true;

							break;
						}
					}
				}

				if (!isOnPolygon) {

					// A surviving path closed in plan joins the good outlines; an open one becomes
					// a leftover line.
					if (path3d.isClosed2D()) // 閉合
						listOk.add(path3d);
					else // 未閉合
						listNg.add(path3d);
				}
			}

			polyline3dOkArray = Polyline3dUtil.systemArraycopy(listOk);
			polyline3dNgArray = Polyline3dUtil.systemArraycopy(listNg); // 未閉合ども

			if (polyline3dOkArray != null)
				Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono2 polyline3dOk.length = " + Fmt.insertComma(polyline3dOkArray.length));

			if (polyline3dNgArray != null) {

				Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono2 polyline3dNg.length = " + Fmt.insertComma(polyline3dNgArray.length));

				// Each leftover line is wrapped with this call's class code and added to the
				// shared list, which is later written as the leftover line file and its end point
				// file.
				for (int i = 0; i < polyline3dNgArray.length; i++) {

					Polyline3s polyline3s = new Polyline3s(polyline3dNgArray[i], classCodeTmpObj);

					netPolyline3sArrayList.add(polyline3s);
				}
			}
		}

		// 閉合と網被覆の閉合線分をあわせる

		Polyline3d[] polyline3dTmpArray = Polyline3dUtil.mergePolyline3d(
				polyline3dArrayInputClosed,
				polyline3dOkArray);

		// With nothing to merge this class code yields no polygons, though its leftover lines were
		// already added above.
		if (polyline3dTmpArray == null)
			return;

		// The merged closed outlines, input closed ones plus good network outlines, are built into
		// outer polygons.
		PolygonOutside[] polygonOutsideArray = PolygonCheckerUtil.createPolygonOutside(polyline3dTmpArray);

		if (polygonOutsideArray == null)
			return;

		Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono2 polyline3dTmp.length = " + Fmt.insertComma(polyline3dTmpArray.length));
		Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono2 polygonOutside.length = " + Fmt.insertComma(polygonOutsideArray.length));

		// 建物ポリゴン（仮）へ

		for (int i = 0; i < polygonOutsideArray.length; i++) {

			// The class code rides on each polygon so processSaveShpTatemonoPolygon can write it
			// after the polygons of all codes are mixed and sorted.
			polygonOutsideArray[i].setTemporary(classCodeTmpObj);

			polygonOutsideArrayListTmp.add(polygonOutsideArray[i]);
		}
	}

	/**
	 * Writes all building polygons to the polygon file named in the dialog, with a class code
	 * column and optional layer and area columns.
	 */
	private void processSaveShpTatemonoPolygon(PolygonOutside[] polygonOutsideArray) {

		if (polygonOutsideArray == null && polygonOutsideArray == null)
			return;

		// Without a file name in the dialog the polygon output is skipped.
		String fileNameSave = dmToShpLXTtatemono0Dialog.getSaveShpTatemonoPolygon();

		if (fileNameSave == null || fileNameSave.length() == 0)
			return;

		// A name without the shp extension gets it appended, so bldg becomes bldg.shp.
		if (!StringUtil.isSameExtension(fileNameSave, "shp"))
			fileNameSave += ".shp";

		boolean hasFieldNameClassCode = dmToShpLXTtatemono0Dialog.isFieldNameClassCode();
		String fieldNameClassCode = dmToShpLXTtatemono0Dialog.getFieldNameClassCode();

		boolean hasFieldNameLayer = dmToShpLXTtatemono0Dialog.isFieldNameLayer();
		String fieldNameLayer = dmToShpLXTtatemono0Dialog.getFieldNameLayer();

		boolean hasFieldNameArea = dmToShpLXTtatemono0Dialog.isFieldNameArea();
		String fieldNameArea = dmToShpLXTtatemono0Dialog.getFieldNameArea();

		// Starts at 1 because the class code column is always written, whether or not
		// isFieldNameClassCode is set; the layer and area options each add one.
		int fieldCount = 1;

		if (hasFieldNameLayer)
			fieldCount++;

		if (hasFieldNameArea)
			fieldCount++;

		String[] fieldNameArray = new String[fieldCount];
		char[] fieldTypeArray = new char[fieldNameArray.length];
		int[] fieldSizeArray = new int[fieldNameArray.length];
		int[] fieldDecimalArray = new int[fieldNameArray.length];
		int[] fieldReserve0 = new int[fieldNameArray.length];
		int[] fieldReserve1 = new int[fieldNameArray.length];

		int fieldCount2 = 0;

		// CLASS_CODE

		fieldNameArray[fieldCount2] = fieldNameClassCode;
		fieldTypeArray[fieldCount2] = 'N';
		fieldSizeArray[fieldCount2] = 5;
		fieldDecimalArray[fieldCount2] = 0;
		fieldCount2++;

		// LAYER

		if (hasFieldNameLayer) {

			fieldNameArray[fieldCount2] = fieldNameLayer;
			fieldTypeArray[fieldCount2] = 'N';
			// LAYER is eight digits wide, room for the seven-digit value written below.
			fieldSizeArray[fieldCount2] = 8;
			fieldCount2++;
		}

		// AREA

		if (hasFieldNameArea) {

			fieldNameArray[fieldCount2] = fieldNameArea;
			fieldTypeArray[fieldCount2] = 'N';
			// AREA is thirteen wide with three decimals.
			fieldSizeArray[fieldCount2] = 13;
			fieldDecimalArray[fieldCount2] = DECIMAL_PLACE_3;
			fieldCount2++;
		}

		File fileSave = new File(fileNameSave);

		// Shape type 5 is the shapefile code for polygons.
		SHPData shpDataOutput = new SHPData(
				5,
				fileSave.getName(),
				fileSave.getAbsolutePath(),
				fieldNameArray,
				fieldTypeArray,
				fieldSizeArray,
				fieldDecimalArray,
				fieldReserve0,
				fieldReserve1,
				landReport);

		if (polygonOutsideArray != null) {

			for (int i = 0; i < polygonOutsideArray.length; i++) {

				SHPRecord shpRecord = shpDataOutput.createNewRecord();

				Integer classCodeTmpObj = (Integer) polygonOutsideArray[i].getTemporary();

				// The same code also forms the layer value: 3002 becomes the text 3002000.
				int classCode = classCodeTmpObj.intValue();

				// CLASS_CODE

				shpRecord.setAttributeInt(fieldNameClassCode, classCode);

				// LAYER

				if (hasFieldNameLayer)
					shpRecord.setAttributeString(fieldNameLayer, "" + classCode + "000");

				// AREA

				if (hasFieldNameArea) {

					// The plan area of the polygon is stored as text rounded to three decimals.
					String value = Fmt.fmt(polygonOutsideArray[i].getArea2D(), DECIMAL_PLACE_3);

					shpRecord.setAttributeString(fieldNameArea, value);
				}

				// The polygon's geometry is added after its attributes, as in the other writers.
				SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutsideArray[i]);

				shpDataOutput.addRecord(shpRecord);
			}
		}

		// ライセンスがなければ一部のデータを改変する

		boolean alterData = !hasLicense;

		// シェープファイルの出力

		if (shpDataOutput.hasAliveShape()) {

			int countAlive = shpDataOutput.getRecordCountAlive();

			boolean isOk = SHPWriteUtil.writeShpFile(
					shpDataOutput,
					new File(shpDataOutput.getFullName()),
					landReport,
					"レコード数=" + Fmt.insertComma(countAlive),
					alterData);

			if (isOk) {

				int coordSystemNumber = dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpDataOutput.getFullName(), coordSystemNumber, landReport);
			}
		}
	}

	/**
	 * Writes the network paths that stayed open as a polyline file with one class code column.
	 */
	private void processSaveShpTatemonoPolyline(Polyline3s[] polyline3sArray) {

		if (polyline3sArray == null)
			return;

		// Without a file name in the dialog the leftover line output is skipped.
		String fileNameSave = dmToShpLXTtatemono0Dialog.getSaveShpTatemonoPolyline();

		if (fileNameSave == null || fileNameSave.length() == 0)
			return;

		if (!StringUtil.isSameExtension(fileNameSave, "shp"))
			fileNameSave += ".shp";

		String fieldNameClassCode = dmToShpLXTtatemono0Dialog.getFieldNameClassCode();

		int fieldCount = 0;
		fieldCount++;

		String[] fieldNameArray = new String[fieldCount];
		char[] fieldTypeArray = new char[fieldNameArray.length];
		int[] fieldSizeArray = new int[fieldNameArray.length];
		int[] fieldDecimalArray = new int[fieldNameArray.length];
		int[] fieldReserve0 = new int[fieldNameArray.length];
		int[] fieldReserve1 = new int[fieldNameArray.length];

		int fieldCount2 = 0;

		// CLASS_CODE

		fieldNameArray[fieldCount2] = fieldNameClassCode;
		fieldTypeArray[fieldCount2] = 'N';
		// Four digits hold the class codes 3001 to 3004 attached in processSaveShpTatemono2.
		fieldSizeArray[fieldCount2] = 4;
		fieldDecimalArray[fieldCount2] = 0;
		fieldCount2++;

		File fileSave = new File(fileNameSave);

		// Shape type 3, polylines, as in the per-file line output.
		SHPData shpDataOutput = new SHPData(
				3,
				fileSave.getName(),
				fileSave.getAbsolutePath(),
				fieldNameArray,
				fieldTypeArray,
				fieldSizeArray,
				fieldDecimalArray,
				fieldReserve0,
				fieldReserve1,
				landReport);

		for (int i = 0; i < polyline3sArray.length; i++) {

			SHPRecord shpRecord = shpDataOutput.createNewRecord();

			// CLASS_CODE

			int classCode = ((Integer) polyline3sArray[i].getSource()).intValue();

			shpRecord.setAttributeInt(fieldNameClassCode, classCode);

			// A clone of each leftover line, cast to Polyline3d, becomes the record geometry.
			SHPRecordUtil.addPolyline3d(shpRecord, (Polyline3d) polyline3sArray[i].clone());

			shpDataOutput.addRecord(shpRecord);
		}

		// ライセンスがなければ一部のデータを改変する

		boolean alterData = !hasLicense;

		// シェープファイルの出力

		if (shpDataOutput.hasAliveShape()) {

			int countAlive = shpDataOutput.getRecordCountAlive();

			boolean isOk = SHPWriteUtil.writeShpFile(
					shpDataOutput,
					new File(shpDataOutput.getFullName()),
					landReport,
					"レコード数=" + Fmt.insertComma(countAlive),
					alterData);

			if (isOk) {

				int coordSystemNumber = dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpDataOutput.getFullName(), coordSystemNumber, landReport);
			}
		}
	}

	/**
	 * Writes the first and last points of each leftover network line, one record per line, with
	 * the same class code column.
	 */
	private void processSaveShpTatemonoPoint(Polyline3s[] polyline3sArray) {

		if (polyline3sArray == null)
			return;

		// Without a file name in the dialog the end point output is skipped.
		String fileNameSave = dmToShpLXTtatemono0Dialog.getSaveShpTatemonoPoint();

		if (fileNameSave == null || fileNameSave.length() == 0)
			return;

		if (!StringUtil.isSameExtension(fileNameSave, "shp"))
			fileNameSave += ".shp";

		String fieldNameClassCode = dmToShpLXTtatemono0Dialog.getFieldNameClassCode();

		int fieldCount = 0;
		fieldCount++;

		String[] fieldNameArray = new String[fieldCount];
		char[] fieldTypeArray = new char[fieldNameArray.length];
		int[] fieldSizeArray = new int[fieldNameArray.length];
		int[] fieldDecimalArray = new int[fieldNameArray.length];
		int[] fieldReserve0 = new int[fieldNameArray.length];
		int[] fieldReserve1 = new int[fieldNameArray.length];

		int fieldCount2 = 0;

		// CLASS_CODE

		fieldNameArray[fieldCount2] = fieldNameClassCode;
		fieldTypeArray[fieldCount2] = 'N';
		fieldSizeArray[fieldCount2] = 4;
		fieldDecimalArray[fieldCount2] = 0;
		fieldCount2++;

		File fileSave = new File(fileNameSave);

		// 始点と終点の2点を持つマルチポイント
		SHPData shpDataOutput = new SHPData(
				8,
				fileSave.getName(),
				fileSave.getAbsolutePath(),
				fieldNameArray,
				fieldTypeArray,
				fieldSizeArray,
				fieldDecimalArray,
				fieldReserve0,
				fieldReserve1,
				landReport);

		// Records follow the same order as the leftover line file.
		for (int i = 0; i < polyline3sArray.length; i++) {

			SHPRecord shpRecord = shpDataOutput.createNewRecord();

			// CLASS_CODE

			int classCode = ((Integer) polyline3sArray[i].getSource()).intValue();

			shpRecord.setAttributeInt(fieldNameClassCode, classCode);

			// Only the two end points are kept; any vertices between them are not written.
			Point3d pointA = polyline3sArray[i].getFirstPoint();
			Point3d pointZ = polyline3sArray[i].getLastPoint();

			// Both points go into the same record, making a two-point multipoint.
			SHPRecordUtil.addPoint3d(shpRecord, pointA);
			SHPRecordUtil.addPoint3d(shpRecord, pointZ);

			shpDataOutput.addRecord(shpRecord);
		}

		// ライセンスがなければ一部のデータを改変する

		boolean alterData = !hasLicense;

		// シェープファイルの出力

		if (shpDataOutput.hasAliveShape()) {

			int countAlive = shpDataOutput.getRecordCountAlive();

			boolean isOk = SHPWriteUtil.writeShpFile(
					shpDataOutput,
					new File(shpDataOutput.getFullName()),
					landReport,
					"レコード数=" + Fmt.insertComma(countAlive),
					alterData);

			// As elsewhere, the .prj file follows only a successful shapefile write.
			if (isOk) {

				int coordSystemNumber = dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpDataOutput.getFullName(), coordSystemNumber, landReport);
			}
		}
	}
}
