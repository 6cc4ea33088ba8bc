/*
 * Adds elevation fields to shapefiles by sampling a folder of TIN text files at each vertex or
 * point and keeping a per-record highest and lowest value. For polylines it can also add two tilt
 * angles and reorder vertices so each line runs from low to high. The output shapefile is written
 * with the source .prj copied next to it. processDialog must run first because it creates the
 * dialog that every later step reads. process00 then walks shapefiles, tiles and records in that
 * order, and a DataSet attached to each record collects results across all tiles until the fields
 * are written.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.IdentityHashMap;

import javax.vecmath.Point3d;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * TINの最高値と最低値を求め、シェープファイルにフィールドを追加する。
 */
public class SHPAddField17Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "シェープにフィールドを追加(TINの最高値と最低値)";

	/**
	 * Elevation fields are 8 characters wide with 3 decimals (e.g. "1234.567"), and angle fields
	 * are 6 wide with 1 decimal (e.g. "  12.3").
	 */
	private static final int FIELD_LENGTH_8 = 8;
	private static final int DECIMAL_PLACE_3 = 3;
	private static final int FIELD_LENGTH_6 = 6;
	private static final int DECIMAL_PLACE_1 = 1;

	/**
	 * Length limit for the second tilt angle, in the same units that getLength2D returns.
	 */
	private static final double METER_200 = 200.0;

	// ******************************************
	private SHPAddField17Dialog shpAddField17Dialog;

	/**
	 * 標準のコンストラクタ
	 * @param hasLicense ライセンスがあるか？
	 * @param appMediator AppMediator
	 */
	public SHPAddField17Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ダイアログ表示
	 * @return boolean true=OKボタンが押された
	 */
	public boolean processDialog() {

		// The option can only raise hasLicense to true; nothing here sets it back to false.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		if (!hasLicense) {
			appMediator.showWarningDialog(menuName,
				"ライセンスがないので、一部のデータが改変されます");
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once, then reused, so later calls only
		// re-initialize its contents and keep its position.
		if (shpAddField17Dialog == null) {
			shpAddField17Dialog = new SHPAddField17Dialog(MENU_NAME, appMediator);
			shpAddField17Dialog.initialize();
			shpAddField17Dialog.pack();
			shpAddField17Dialog.setLocationToCenter(landFrame);
		} else {
			shpAddField17Dialog.initialize();
		}
		shpAddField17Dialog.setVisible(true);

		if (!shpAddField17Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * このメニュー内の処理
	 * @param checkInfoA CheckInfo
	 * @param checkInfoB CheckInfo
	 * @param rect3d Rect3d extentRect
	 * @return 常にtrue
	 */
	public boolean process00(
	CheckInfo checkInfoA, CheckInfo checkInfoB, Rect3d rect3d) {

		// Whatever happens inside, including early returns on missing folders, this method reports
		// success.
		runProcess(checkInfoA, checkInfoB, rect3d);
		return true;
	}

	/**
	 * メイン処理
	 * @param checkInfoA CheckInfo
	 * @param checkInfoB CheckInfo
	 * @param rect3d Rect3d extentRect
	 */
	private void runProcess(
		CheckInfo checkInfoA, CheckInfo checkInfoB,  Rect3d rect3d) {

		processOpenedFiles(checkInfoA, checkInfoB, rect3d);
	}

	/**
	 * ファイル/フォルダを開いてから、ファイルごとのループ
	 * @param checkInfoA CheckInfo
	 * @param checkInfoB CheckInfo
	 * @param rect3d Rect3d
	 */
	private void processOpenedFiles(CheckInfo checkInfoA, CheckInfo checkInfoB, Rect3d rect3d) {

		// The TIN folder is checked before any shapefile, so a missing folder or one without .txt
		// files ends the run with nothing written.
		String strFolderTXT = shpAddField17Dialog.getOpenTxt();
		File folderTIN = new File(strFolderTXT);
		if (!folderTIN.exists()) {
			landReport.report(4,
				folderTIN.getAbsolutePath() + "TIN(.txt)のフォルダがありません");
			return;
		}
		File[] arrayTxt = TXTFileUtil.listupTxtFiles(folderTIN, landReport);
		if (arrayTxt == null || arrayTxt.length == 0) {
			return;
		}
		landReport.report(3,
			folderTIN.getAbsolutePath() + " .txtファイル数=" + Fmt.insertComma(arrayTxt.length));

		// *********************************
		if (shpAddField17Dialog.isFieldNameElevMax()) {
			String fieldNameMax = shpAddField17Dialog.getFieldNameElevMax();
			landReport.report(3,
				"追加のフィールド名 = 「" + fieldNameMax + "」");
		}
		if (shpAddField17Dialog.isFieldNameElevMin()) {
			String fieldNameMin = shpAddField17Dialog.getFieldNameElevMin();
			landReport.report(3,
				"追加のフィールド名 = 「" + fieldNameMin + "」");
		}
		if (shpAddField17Dialog.isFieldNameElevDiff()) {
			String fieldNameDiff = shpAddField17Dialog.getFieldNameElevDiff();
			landReport.report(3,
				"追加のフィールド名 = 「" + fieldNameDiff + "」");
		}
		if (shpAddField17Dialog.isFieldNameTiltAngleAverage()) {
			String fieldNameTiltAngleAverage = shpAddField17Dialog.getFieldNameTiltAngleAverage();
			landReport.report(3,
				"追加のフィールド名 = 「" + fieldNameTiltAngleAverage + "」");
		}
		if (shpAddField17Dialog.isFieldNameTiltAngle200()) {
			String fieldNameTiltAngle200 = shpAddField17Dialog.getFieldNameTiltAngle200();
			landReport.report(3,
				"追加のフィールド名 = 「" + fieldNameTiltAngle200 + "」");
		}
		if (shpAddField17Dialog.isSequenceOfPointKeep()) {
			landReport.report(3,
				"ポリラインの点列の順序 = 変更なし");
		}
		if (shpAddField17Dialog.isSequenceOfPointLowHigh()) {
			landReport.report(3,
				"ポリラインの点列の順序 = 低い方から高い方へ");
		}

		appMediator.showReportLastRow();

		// *********************************
		// ファイルまたはフォルダが選択されたか？
		boolean isFile = shpAddField17Dialog.isFileOrFolderFile();

		if (!isFile) { // フォルダ
			String strFolderIN = shpAddField17Dialog.getOpenShp();
			File folderIN = new File(strFolderIN);
			if (!folderIN.exists()) {
				landReport.report(4,
					"フォルダ[" + strFolderIN + "]がありません");
				return;
			}
			// A null list stops here, while an empty array simply makes the loop below do nothing.
			File[] arrayFile = SHPUtil.listupShpFiles(folderIN, landReport );
			if (arrayFile == null) { return; }

			String strFolderShpOUT = shpAddField17Dialog.getSaveShp();
			if (strFolderShpOUT == null || strFolderShpOUT.length() == 0) {
				landReport.report(4,
					"保存するシェープファイルのフォルダが指定されていません");
				return;
			}
			File folderOUT = new File(strFolderShpOUT);
			if (!folderOUT.exists()) {
				landReport.report(4,
					"保存するシェープファイルのフォルダ "
					+ folderOUT.getAbsolutePath() + "　がありません");
				return;
			}

			for (int i = 0; i < arrayFile.length ; i++) {

				String fileNameShp = arrayFile[i].getName();
				String body = StringUtil.getBodyName(fileNameShp);
				// The output keeps the input's base name inside the output folder, e.g. roads.shp
				// becomes folderOUT/roads.shp.
				File fileSHP = new File(folderOUT, body + ".shp");

				// The counters number the check entries, so resetting them restarts the numbering
				// for each shapefile.
				consecutiveChecked = 0; // processShpFile()単位でリセット
				consecutiveConfirm = 0; // processShpFile()単位でリセット

				processShpFile(
					arrayFile[i], arrayTxt, fileSHP, checkInfoA, checkInfoB, rect3d);
				// A cancel stops the remaining shapefiles as well, not just the current one.
				if (measureCanceled) { return; }
			}

		} else { // ファイル
			String fileNameSHP = shpAddField17Dialog.getOpenShp();
			File fileSHP = new File(fileNameSHP);
			if (!fileSHP.exists()) {
				landReport.report(4,
					"ファイル[" + fileNameSHP + "]がありません");
				return;
			}

			String strFileShpOUT = shpAddField17Dialog.getSaveShp();
			if (strFileShpOUT == null || strFileShpOUT.length() == 0) {
				landReport.report(4,
					"保存するシェープファイルが指定されていません");
				return;
			}
			// A missing extension is appended, e.g. "out" becomes "out.shp".
			if (!StringUtil.isSameExtension(strFileShpOUT, "shp")) {
				strFileShpOUT += ".shp";
			}

			File fileShpOUT = new File(strFileShpOUT);

			consecutiveChecked = 0; // processShpFile()単位でリセット
			consecutiveConfirm = 0; // processShpFile()単位でリセット

			processShpFile(
				fileSHP, arrayTxt, fileShpOUT, checkInfoA, checkInfoB, rect3d);
		}
	}

	/**
	 * Shpファイル単位の処理が終わってから、Shpファイルの書き出し処理を呼び出す
	 * @param fileSHP File
	 * @param arrayTxt File[]
	 * @param fileShpOUT File
	 * @param checkInfoA CheckInfo
	 * @param checkInfoB CheckInfo
	 * @param extentRect Rect3d
	 */
	private void processShpFile(
		File fileSHP, File[] arrayTxt, File fileShpOUT,
		CheckInfo checkInfoA, CheckInfo checkInfoB, Rect3d extentRect) {

		measureString0 = fileSHP.getName();

		SHPData shpData = SHPReadAction.readShpFile(fileSHP, appMediator);
		if (shpData == null) {
			return;
		}
		// Only alive records are processed; a null array ends this file without writing it.
		SHPRecord[] arraySHPRecord = shpData.getRecordArrayAlive();
		if (arraySHPRecord == null) {
			return;
		}

		landReport.report(3,
			fileSHP.getName() + " レコード数=" + Fmt.insertComma(arraySHPRecord.length));

		// 現時点のステータス表示更新をここで呼び出す
		appMediator.showReportLastRow();

		// 変更前のボックスの表示は必ず行う
		Rect3d boxRect3d = shpData.getBoundingBox();
		// The original bounding box is recorded before any geometry or Z change, so it shows the
		// input extent.
		Polyline3d boxPoly3d = boxRect3d.createPolyline3dBox1();
		Point3d nwPoint3d =  boxRect3d.createPoint3d();
		checkInfoA.addInfo(0, fileSHP.getName() + " オリジナル",
			boxPoly3d, nwPoint3d, boxPoly3d);

		// *********************************
		shpData.changeTypeTo3D(); // zは無い場合があるので、必ず追加
		// After the change to 3D every vertex starts with this Z; only vertices that a TIN tile
		// covers get another value later.
		shpData.setZ(-999.0); // 初期値

		// Each record gets a fresh DataSet, which keeps collecting over every TIN tile, so max and
		// min span all tiles that touch the record.
		for (int i = 0; i < arraySHPRecord.length; i++) {
			DataSet d = new DataSet();
			arraySHPRecord[i].setTemporary(d); // どのレコードのデータか分かるようにするため
		}

		processTinFiles(
			shpData, arraySHPRecord, arrayTxt, checkInfoA, checkInfoB);
		// On cancel the method returns before any field is appended or any file is written.
		if (measureCanceled) { return; }

		// *********************************
		if (shpAddField17Dialog.isFieldNameElevMax()) {
			String fieldNameMax = shpAddField17Dialog.getFieldNameElevMax();
			if (fieldNameMax != null && fieldNameMax.length() > 0) {
				shpData.appendAttribute(
					fieldNameMax, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);

				int countSet = 0; // 最高値をセットしたレコード数
				int countNotSet = 0; // 最高値をセットできなかったしたレコード数
				for (int i = 0; i < arraySHPRecord.length; i++) {
					DataSet d = (DataSet)arraySHPRecord[i].getTemporary();
					// statusMax stays false when no vertex of the record landed on any tile; such
					// records get no value set and are counted as not set.
					if (d.statusMax) {
						arraySHPRecord[i].setAttributeDouble(fieldNameMax, d.elevationMax);
						countSet++;
					} else {
						countNotSet++;
					}
				}
				landReport.report(3,
					"最高値をセットしたレコード数 = " + Fmt.insertComma(countSet));
				landReport.report(3,
					"最高値をセットできなかったしたレコード数 = " + Fmt.insertComma(countNotSet));
			}
		}

		// *********************************
		if (shpAddField17Dialog.isFieldNameElevMin()) {
			String fieldNameMin = shpAddField17Dialog.getFieldNameElevMin();
			if (fieldNameMin != null && fieldNameMin.length() > 0) {
				shpData.appendAttribute(
					fieldNameMin, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);

				int countSet = 0; // セットしたレコード数
				int countNotSet = 0; // セットできなかったしたレコード数
				for (int i = 0; i < arraySHPRecord.length; i++) {
					DataSet d = (DataSet)arraySHPRecord[i].getTemporary();
					if (d.statusMin) {
						arraySHPRecord[i].setAttributeDouble(fieldNameMin, d.elevationMin);
						countSet++;
					} else {
						countNotSet++;
					}
				}
				landReport.report(3,
					"最低値をセットしたレコード数 = " + Fmt.insertComma(countSet));
				landReport.report(3,
					"最低値をセットできなかったしたレコード数 = " + Fmt.insertComma(countNotSet));
			}
		}

		// *********************************
		if (shpAddField17Dialog.isFieldNameElevDiff()) {
			String fieldNameDiff = shpAddField17Dialog.getFieldNameElevDiff();
			if (fieldNameDiff != null && fieldNameDiff.length() > 0) {
				shpData.appendAttribute(
					fieldNameDiff, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);

				int countSet = 0; // セットしたレコード数
				int countNotSet = 0; // セットできなかったしたレコード数
				for (int i = 0; i < arraySHPRecord.length; i++) {
					DataSet d = (DataSet)arraySHPRecord[i].getTemporary();
					// Both ends are needed, e.g. max 120.5 and min 98.25 give 22.250.
					if (d.statusMin && d.statusMax) {
						// 最高値と最低値から計算する
						double diff = d.elevationMax - d.elevationMin;
						arraySHPRecord[i].setAttributeDouble(fieldNameDiff, diff);
						countSet++;
					} else {
						countNotSet++;
					}
				}
				landReport.report(3,
					"標高差をセットしたレコード数 = " + Fmt.insertComma(countSet));
				landReport.report(3,
					"標高差をセットできなかったしたレコード数 = " + Fmt.insertComma(countNotSet));
			}
		}

		// *********************************
		if (shpData.isPolyline()) {
			if (shpAddField17Dialog.isFieldNameTiltAngleAverage()) {
				String fieldNameTiltAngleAverage = shpAddField17Dialog.getFieldNameTiltAngleAverage();
				if (fieldNameTiltAngleAverage != null && fieldNameTiltAngleAverage.length() > 0) {
					shpData.appendAttribute(
						fieldNameTiltAngleAverage, 'N', FIELD_LENGTH_6, DECIMAL_PLACE_1, null);

					int countSet = 0; // セットしたレコード数
					int countNotSet = 0; // セットできなかったしたレコード数
					for (int i = 0; i < arraySHPRecord.length; i++) {
						DataSet d = (DataSet)arraySHPRecord[i].getTemporary();
						// The angle uses the whole record's 2D length and its max minus min, e.g.
						// rise 10 over length 100 gives atan2(10,100) = 5.71 degrees, stored as
						// 5.7.
						if (d.statusMin && d.statusMax) {
							// 最高値と最低値の差と2D長さから計算する
							double diffZ = d.elevationMax - d.elevationMin;
							double length2d = arraySHPRecord[i].getLength2D();
							double radian = Math.atan2(diffZ, length2d);
							double degree = Math.toDegrees(radian);
							arraySHPRecord[i].setAttributeDouble(fieldNameTiltAngleAverage, degree);
							countSet++;
						} else {
							countNotSet++;
						}
					}
					landReport.report(3,
						"平均傾斜角をセットしたレコード数 = " + Fmt.insertComma(countSet));
					landReport.report(3,
						"平均傾斜角をセットできなかったしたレコード数 = " + Fmt.insertComma(countNotSet));
				}
			}

			// *********************************
			if (shpAddField17Dialog.isFieldNameTiltAngle200()) {
				String fieldNameTiltAngle200 = shpAddField17Dialog.getFieldNameTiltAngle200();
				if (fieldNameTiltAngle200 != null && fieldNameTiltAngle200.length() > 0) {
					shpData.appendAttribute(
						fieldNameTiltAngle200, 'N', FIELD_LENGTH_6, DECIMAL_PLACE_1, null);

					int countSet = 0; // セットしたレコード数
					int countNotSet = 0; // セットできなかったしたレコード数
					for (int i = 0; i < arraySHPRecord.length; i++) {
						// Only the first alive part is used, and every one of its vertices must
						// have received a TIN elevation.
						SHPPolyline shpPolyline = (SHPPolyline)arraySHPRecord[i].getFirstAliveElem();
						DataSet dc = (DataSet)arraySHPRecord[i].getTemporary();
						if (shpPolyline != null && isAllCovered(dc.covered.get(shpPolyline))) {
							// A clone is reversed and trimmed, so the record's own vertex order
							// and length are left unchanged by this calculation.
							Polyline3d polyline3d = (Polyline3d)shpPolyline.getPolyline3d().clone();
							// 低い方から始まるように反転する
							double z0 = polyline3d.getFirstZ();
							double zN = polyline3d.getLastZ();
							// The line is turned to start at its lower end, so the 200 m segment
							// is measured from the low end.
							if (zN < z0) {
								polyline3d.reverse();
							}
							// 200m以上の場合は、最初の200mの傾斜
							// 200m未満は、全体の傾斜
							if (polyline3d.getLength2D() >= METER_200) {
								polyline3d = Polyline3dUtil.getPartPolylineFirst(polyline3d, METER_200);
							}
							double length2d = polyline3d.getLength2D();
							z0 = polyline3d.getFirstZ();
							zN = polyline3d.getLastZ();
							// The absolute rise is used because the trimmed end can be lower than
							// its start, e.g. z0 100 and zN 135 over 200 m give atan2(35,200) =
							// 9.93, stored as 9.9.
							double eabs = Math.abs(zN - z0);
							double radian = Math.atan2(eabs, length2d);
							double degree = Math.toDegrees(radian);
							arraySHPRecord[i].setAttributeDouble(fieldNameTiltAngle200, degree);
							countSet++;

							// A separate copy labelled with the angle goes to checkInfoA so the
							// measured segment can be shown.
							Polyline3d rendering3d = (Polyline3d)polyline3d.clone();
							Point3d point3d = rendering3d.getFirstPoint();
							consecutiveChecked++;
							checkInfoA.addInfo(
								consecutiveChecked,
								"平均傾斜角(200m)=" + Fmt.fmt(degree, DECIMAL_PLACE_1),
								rendering3d, point3d, rendering3d);
						} else {
							countNotSet++;
						}
					}
					landReport.report(3,
						"平均傾斜角(200m)をセットしたレコード数 = " + Fmt.insertComma(countSet));
					landReport.report(3,
						"平均傾斜角(200m)をセットできなかったしたレコード数 = " + Fmt.insertComma(countNotSet));
				}
			}
		}

		// *********************************
		// ライン点列の順序変更
		if (shpData.isPolyline() && shpAddField17Dialog.isSequenceOfPointLowHigh()) {
			int countChange = 0;
			for (int i = 0; i < arraySHPRecord.length; i++) {
				SHPPolyline[] arraySHPPolyline = arraySHPRecord[i].getShpPolylineAlive();
				if (arraySHPPolyline != null) {
					for (int j = 0; j < arraySHPPolyline.length; j++) {
						double z0 = arraySHPPolyline[j].getFirstZ();
						double zN = arraySHPPolyline[j].getLastZ();
						if (zN < z0) {
							// Unlike the tilt calculation, this reverses the stored part, so the
							// written file has the new order.
							arraySHPPolyline[j].reversePolyline();
							countChange++;

							Polyline3d rendering3d = arraySHPPolyline[j].createPolyline3d();
							Point3d point3d = rendering3d.getFirstPoint();
							consecutiveConfirm++;
							checkInfoB.addInfo(
								consecutiveConfirm,
								"ポリラインの点列を反転 頂点数=" + rendering3d.size(),
								rendering3d, point3d, rendering3d);
						}
					}
				}
			}
			landReport.report(3,
				"頂点列の順序を低い方から高い方へに変更したポリラインの数 = " + Fmt.insertComma(countChange));
		}

		// *********************************
		if (shpData.hasAliveShape()) {
			int countAlive = shpData.getRecordCountAlive();
			boolean flagKeep = false;
			// Without a license the writer is called with flagKeep set to true.
			if (!hasLicense) {
				flagKeep = true;
			}

			String msg = "レコード数=" + Fmt.insertComma(countAlive);

			// The .prj is copied only when the write reports success.
			if (SHPWriteUtil.writeShpFile(shpData, fileShpOUT, landReport, msg, flagKeep)) {
				PRJWriter.copyPrjFile(fileSHP, fileShpOUT, landReport);
			}
		}

		extentRect.expand(shpData.getBoundingBox());
	}

	/**
	 * TINファイルごとのループ
	 * @param shpData SHPData
	 * @param arraySHPRecord SHPRecord[]
	 * @param arrayTxt File[]
	 * @param checkInfoA CheckInfo
	 * @param checkInfoB CheckInfo
	 */
	private void processTinFiles(
		SHPData shpData, SHPRecord[] arraySHPRecord, File[] arrayTxt,
		CheckInfo checkInfoA, CheckInfo checkInfoB) {

		// The shapefile's 2D extent is used to skip tiles that cannot touch any record.
		Rect2d targetRect2d = shpData.getRect2d();

		int countNull = 0; // シェープの範囲と交わらない図郭の数
		int countRect = 0; // 読み込んだTINファイルの数

		measureCountAll = arrayTxt.length;
		for (int ii = 0; ii < arrayTxt.length; ii++) {
			measureCountCurrent = ii;
			measureString1 = (ii + 1) + " / " + arrayTxt.length + " " + arrayTxt[ii].getName();

			// The tile rectangle comes from the file's base name; a null rectangle does not skip
			// the tile, which is then read anyway.
			Rect2d txtRect2d = SheetUtil.getSheetRectMultiple(
				StringUtil.getBodyName(arrayTxt[ii].getName()));
			// Skipping here avoids reading a TIN file whose sheet lies outside the shapefile
			// extent; the skipped sheet is still recorded for display.
			if (txtRect2d != null && !txtRect2d.isIntersect(targetRect2d)) {
				Polyline3d boxPoly3d = txtRect2d.createPolyline3d();
				Point3d nwPoint3d =  txtRect2d.createPoint3d();
				countNull++;
				checkInfoA.addInfo(
					countNull,
					shpData.getFileName() + "の範囲の矩形と交わらない図郭 " + arrayTxt[ii].getName(),
					boxPoly3d, nwPoint3d, boxPoly3d);
				continue;
			}

			TriPointTile triPointTile = TINTxtReader.createTriPointTile(
				arrayTxt[ii] , landReport);
			// A tile that cannot be read is logged and skipped, and it is not counted in
			// countRect.
			if (triPointTile == null) {
				Chk.wrt("SHPAddField17Action::process04 triPointTile is null for ii=" + ii);
				continue;
			}

			Rect3d txtRect3d = triPointTile.getRect3d();
			Polyline3d boxPoly3d = txtRect3d.createPolyline3dBox1();
			Point3d nwPoint3d =  txtRect3d.createPoint3d();
			countRect++;
			checkInfoB.addInfo(
				countRect,
				shpData.getFileName() + "とチェックした三角ポリゴンの範囲 " + arrayTxt[ii].getName(),
				boxPoly3d, nwPoint3d, boxPoly3d);

			// *******************
			processRecords(shpData, arraySHPRecord, triPointTile, checkInfoA);
			// A cancel inside the record loop ends the tile loop; processShpFile checks the same
			// flag and stops too.
			if (measureCanceled) { return; }

			appMediator.updateMemoryStatus();
		}

		// The report shows tiles read over tiles considered, e.g. 12 / 40 when 28 sheets lay
		// outside the extent; unreadable tiles count in neither.
		landReport.report(3,
			"リードしたTIN(.txt)ファイル数 = " + Fmt.insertComma(countRect)
			+ " / " + Fmt.insertComma(countNull + countRect));
	}

	/**
	 * @param shpData SHPData
	 * @param arraySHPRecord SHPRecord[]
	 * @param triPointTile TriPointTile
	 * @param checkInfoA CheckInfo
	 */
	private void processRecords(
		SHPData shpData, SHPRecord[] arraySHPRecord,
		TriPointTile triPointTile, CheckInfo checkInfoA) {

		// Every record is tested against every tile that is read, so the work grows with records
		// times tiles.
		for (int i = 0; i < arraySHPRecord.length; i++) {
			processRecord(shpData, arraySHPRecord[i], triPointTile, checkInfoA);
		}
	}

	/**
	 * TIN上の標高を頂点に設定し、レコードの最高値と最低値を更新する
	 * @param shpData SHPData
	 * @param record SHPRecord
	 * @param triPointTile TriPointTile
	 * @param checkInfoA CheckInfo
	 */
	private void processRecord(
		SHPData shpData, SHPRecord record,
		TriPointTile triPointTile, CheckInfo checkInfoA) {

		// The DataSet is the one attached in processShpFile; this method assumes it is present.
		DataSet d = (DataSet)record.getTemporary();

		// One Point3d is reused for every lookup; x and y are set before each call and z is read
		// only when the call returns true.
		Point3d p = new Point3d();
		double[] px0;
		double[] py0;
		if (shpData.isPoly()) {
			SHPPolyline[] polyArray = record.getShpPolylineAlive();
			if (polyArray == null) {
				return;
			}
			for (int ii = 0; ii < polyArray.length; ii++) {
				int pointCount = polyArray[ii].getCount();
				px0 = polyArray[ii].getX();
				py0 = polyArray[ii].getY();
				// The covered array for a part is created on the first tile and reused on later
				// tiles, so a vertex stays marked once any tile has covered it.
				boolean[] covered = d.covered.get(polyArray[ii]);
				if (covered == null) {
					covered = new boolean[pointCount];
					d.covered.put(polyArray[ii], covered);
				}
				for (int k = 0; k < pointCount; k++) {
					p.x = px0[k];
					p.y = py0[k];
					// When tiles overlap, a later tile overwrites the vertex Z, while max and min
					// still include the values from both tiles.
					if (triPointTile.getElevationOnTin(p)) {
						// The status flags make the first hit set both values, e.g. a first z of
						// 50.0 becomes max and min, and a later 62.0 only raises max.
						if (!d.statusMax || p.z > d.elevationMax) {
							d.elevationMax = p.z;
							d.statusMax = true;
						}
						if (!d.statusMin || p.z < d.elevationMin) {
							d.elevationMin = p.z;
							d.statusMin = true;
						}
						polyArray[ii].setZ(k, p.z);
						covered[k] = true;
					}
				}
			}
		} else if (shpData.isPoint()) {
			// Points keep no covered array, so only the max, min and difference fields apply to
			// them.
			SHPPoint[] pointArray = record.getShpPointAlive();
			if (pointArray == null) {
				return;
			}
			for (int ii = 0; ii < pointArray.length; ii++) {
				p.x = pointArray[ii].getCoordX();
				p.y = pointArray[ii].getCoordY();
				if (triPointTile.getElevationOnTin(p)) {
					if (!d.statusMax || p.z > d.elevationMax) {
						d.elevationMax = p.z;
						d.statusMax = true;
					}
					if (!d.statusMin || p.z < d.elevationMin) {
						d.elevationMin = p.z;
						d.statusMin = true;
					}
					pointArray[ii].setZ(p.z);
				}
			}
		}

		return;
	}

	/**
	 * @param covered boolean[]
	 * @return true if every vertex got a TIN elevation
	 */
	private static boolean isAllCovered(boolean[] covered) {
		// Null means no tile ever reached this part, so it counts as not covered.
		if (covered == null) {
			return false;
		}
		for (int k = 0; k < covered.length; k++) {
			if (!covered[k]) {
				return false;
			}
		}
		return true;
	}

	// *********************************************************
	/** レコードごとの標高の最高値と最低値 */
	private class DataSet {
		/**
		 * Parts are matched by reference, so two parts with equal coordinates still keep separate
		 * arrays.
		 */
		IdentityHashMap<SHPPolyline, boolean[]> covered = new IdentityHashMap<SHPPolyline, boolean[]>();
		boolean statusMax;
		double elevationMax;
		boolean statusMin;
		double elevationMin;
		/**
		 * The infinities are starting values only; statusMax and statusMin decide whether a value
		 * is valid and is written.
		 */
		DataSet() {
			statusMax = false;
			elevationMax = Double.NEGATIVE_INFINITY;
			statusMin = false;
			elevationMin = Double.POSITIVE_INFINITY;
		}
	}

}
