/*
 * Converts DXF drawings into up to three shapefiles, one each for points, polylines and polygons,
 * and writes a .prj file beside each shapefile that is saved. processDialog shows the options
 * dialog, which is kept in a field and read again by every later step; process00 then passes
 * through process01 to process02, which checks the input file or folder and the output paths and
 * calls process03 for each DXF file. process03 reads the DXF once and hands the data to the point,
 * polyline and polygon savers, and each saver is skipped when its output path is empty. Each saver
 * builds a column schema and turns the selected entity kinds into records with layer, entity,
 * coordinate and color attributes. A saver writes only when at least one record was made.
 * hasLicense decides both the warning before the dialog and the slim write mode.
 */
package ixdefen.main.dxf;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFArc;
import ixdefen.file.dxf.DXFCircle;
import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * DXFからSHPを作る
 * （このクラスは、ライセンスが無くても、一部データのみなら保存可能）
 */
public class DXFToShp0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Serves as the menu label passed to the superclass and as the title of the license
	 * confirmation and of the options dialog.
	 */
	private static final String MENU_NAME = "DXFからシェープファイル";

	/**
	 * Attribute column names; the same constant is used when the schema is built and when each
	 * record sets its value, so the two stay in step.
	 */
	private static final String FIELD_NAME_LAYER = "LAYER";
	private static final String FIELD_NAME_ENTITY = "ENTITY";
	private static final String FIELD_NAME_X = "X";
	private static final String FIELD_NAME_Y = "Y";
	private static final String FIELD_NAME_Z = "Z";
	private static final String FIELD_NAME_TEXT = "TEXT";
	private static final String FIELD_NAME_COLOR = "COLOR";

	private static final int DECIMAL_LENGTH_3 = 3; // DXFから作成するSHPは小数点3けたまでにする

	/**
	 * Created lazily by processDialog and reused afterwards; every processing method reads its
	 * options from it, so processDialog must have run before process02 or the calls on this field
	 * fail with a NullPointerException.
	 */
	private DXFToShp0Dialog dxfToShp0Dialog;

	/**
	 * コンストラクタ
	 */
	public DXFToShp0Action(boolean isInitInvisible, AppMediator appMediator) {
		super(MENU_NAME, isInitInvisible, appMediator);
	}

	/**
	 * 条件設定ダイアログ
	 */
	@Override
	public boolean processDialog() {
		// ライセンスを持ってなかったらメッセージ表示
		if (!hasLicense) {
			// Without a license the user must confirm that only part of the data will be saved;
			// declining aborts before the dialog opens.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred over the main frame only on the first call;
		// later calls only reinitialize it and do not pack or re-centre it.
		if (dxfToShp0Dialog == null) {
			dxfToShp0Dialog = new DXFToShp0Dialog(MENU_NAME, appMediator);
			dxfToShp0Dialog.initialize();
			dxfToShp0Dialog.pack();
			dxfToShp0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfToShp0Dialog.initialize();
		}
		dxfToShp0Dialog.setVisible(true);
		// Cancelling the dialog stops the action; only an OK result lets processing continue.
		if (!dxfToShp0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		// Always reports success to the caller; problems inside are shown as warnings or report
		// lines and end processing early instead.
		process01(checkInfo, checkInfo2, rect3d);
		return true;
	}
	private void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		process02(checkInfo, checkInfo2, rect3d);
	}

	/**
	 * メイン関数
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		// 2次元/3次元
		boolean isDimension2D = dxfToShp0Dialog.isDimension2D();
		// The 2D/3D choice decides the shape type, whether a Z column is declared and filled, and
		// which length or closure test filters records.
		boolean isDimension3D = dxfToShp0Dialog.isDimension3D();
		landReport.report(3, "二次元 = " + isDimension2D);
		landReport.report(3, "三次元 = " + isDimension3D);
		// 平面直角座標系
		int coordSystemNumber = dxfToShp0Dialog.getCoordSystemNumber();
		// Used here only for the report; each saver reads the number again from the dialog when it
		// writes the .prj file.
		landReport.report(3, "平面直角座標系 = " + coordSystemNumber);
		// ポイント<-ポイント, ポイント<-テキスト
		boolean isToPointFromPoint = dxfToShp0Dialog.isToPointFromPoint();
		boolean isToPointFromText = dxfToShp0Dialog.isToPointFromText();
		landReport.report(3, "ポイント <- ポイント = " + isToPointFromPoint);
		landReport.report(3, "ポイント <- テキスト = " + isToPointFromText);
		// ポリライン<-ポリライン, ポリライン<-ライン, ポリライン<-円弧
		boolean isToPolylineFromPolyline = dxfToShp0Dialog.isToPolylineFromPolyline();
		boolean isToPolylineFromLine = dxfToShp0Dialog.isToPolylineFromLine();
		boolean isToPolylineFromArc = dxfToShp0Dialog.isToPolylineFromArc();
		landReport.report(3, "ポリライン <- ポリライン = " + isToPolylineFromPolyline);
		landReport.report(3, "ポリライン <- ライン = " + isToPolylineFromLine);
		landReport.report(3, "ポリライン <- 円弧 = " + isToPolylineFromArc);
		// ポリゴン<-閉じたポリライン, ポリゴン<-円
		boolean isToPolygonFromPolyline = dxfToShp0Dialog.isToPolygonFromPolyline();
		boolean isToPolygonFromCircle = dxfToShp0Dialog.isToPolygonFromCircle();
		landReport.report(3, "ポリゴン <- 閉じたポリライン = " + isToPolygonFromPolyline);
		landReport.report(3, "ポリゴン <- 円 = " + isToPolygonFromCircle);

		// 入力ファイル
		boolean isFileOrFolderFile = dxfToShp0Dialog.isFileOrFolderFile();

		// フォルダ指定の場合
		if (!isFileOrFolderFile) {
			// 入力ファイルフォルダ
			String openDxf = dxfToShp0Dialog.getOpenDxf();
			// Folder mode: an empty path, a missing path, a path that is not a directory and an
			// empty folder each end the run with a warning before any DXF is read.
			if (openDxf == null || openDxf.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File openFolder = new File(openDxf);
			if (!openFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openDxf + "]がありません");
				return;
			}
			if (!openFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openDxf + "]はフォルダではありません");
				return;
			}
			// listFiles returns null when the folder cannot be listed, and that case is treated
			// like an empty folder.
			File[] fldFiles = openFolder.listFiles();
			if (fldFiles == null || fldFiles.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openDxf + "]にファイルがありません");
				return;
			}
			landReport.report(3, "入力フォルダ " + openFolder.getAbsolutePath());
			// フォルダ下のDXFファイルリスト取得
			File[] openDxfFiles = DXFFileUtil.listupDxfFiles(openFolder, landReport);
			// When no DXF files are found, nothing is converted and no warning dialog is shown
			// here.
			if (openDxfFiles == null || openDxfFiles.length == 0) {
				return;
			}

			// 保存フォルダ
			File saveShpPointFolder = null; // ポイントのファイル保存
			// An empty output path disables that geometry kind: the folder stays null, and the
			// matching save is skipped for every file. A path that is set must exist; otherwise
			// the whole run ends with a level 4 report line instead of a dialog.
			String saveShpPoint = dxfToShp0Dialog.getSaveShpPoint();
			if (saveShpPoint != null && saveShpPoint.length() > 0) {
				saveShpPointFolder = new File(saveShpPoint);
				if (!saveShpPointFolder.exists()) {
					landReport.report(4, "ポイントのシェープファイル保存フォルダ" + saveShpPointFolder.getAbsolutePath() + "がありません");
					return;
				}
			}
			File saveShpPolylineFolder = null; // ポリラインのファイル保存
			String saveShpPolyline = dxfToShp0Dialog.getSaveShpPolyline();
			if (saveShpPolyline != null && saveShpPolyline.length() > 0) {
				saveShpPolylineFolder = new File(saveShpPolyline);
				if (!saveShpPolylineFolder.exists()) {
					landReport.report(4, "ポリラインのシェープファイル保存フォルダ" + saveShpPolylineFolder.getAbsolutePath() + "がありません");
					return;
				}
			}
			File saveShpPolygonFolder = null; // ポリゴンのファイル保存
			String saveShpPolygon = dxfToShp0Dialog.getSaveShpPolygon();
			if (saveShpPolygon != null && saveShpPolygon.length() > 0) {
				saveShpPolygonFolder = new File(saveShpPolygon);
				if (!saveShpPolygonFolder.exists()) {
					landReport.report(4, "ポリゴンのシェープファイル保存フォルダ" + saveShpPolygonFolder.getAbsolutePath() + "がありません");
					return;
				}
			}

			// ファイル毎の処理
			for (int ii = 0; ii < openDxfFiles.length; ++ii) {
				// Progress text kept in the inherited measureString0; for example, the second of
				// five files gives "2 / 5 b.dxf".
				measureString0 = (ii+1) + " / " + openDxfFiles.length + " " + openDxfFiles[ii].getName();
				File saveShpPointFile = null; // ポイントのシェープファイル
				if (saveShpPointFolder != null) {
					// Each output takes the input's name with its extension changed to shp, so
					// a.dxf becomes a.shp in each chosen output folder.
					String saveShpPointName = StringUtil.getChangedExtension(openDxfFiles[ii].getName(), "shp");
					saveShpPointFile = new File(saveShpPointFolder, saveShpPointName);
				}
				File saveShpPolylineFile = null; // ポリラインのシェープファイル
				if (saveShpPolylineFolder != null) {
					String saveShpPolylineName = StringUtil.getChangedExtension(openDxfFiles[ii].getName(), "shp");
					saveShpPolylineFile = new File(saveShpPolylineFolder, saveShpPolylineName);
				}
				File saveShpPolygonFile = null; // ポリゴンのシェープファイル
				if (saveShpPolygonFolder != null) {
					String saveShpPolygonName = StringUtil.getChangedExtension(openDxfFiles[ii].getName(), "shp");
					saveShpPolygonFile = new File(saveShpPolygonFolder, saveShpPolygonName);
				}
				process03(openDxfFiles[ii], saveShpPointFile, saveShpPolylineFile, saveShpPolygonFile, checkInfo2, rect3d);
				// Memory is reclaimed and the status display refreshed after each file, since the
				// DXF data read by process03 is held only in its local variable.
				System.gc();
				appMediator.updateMemoryStatus();
			}

		// ファイルを指定する場合
		} else {
			// 入力ファイル
			String openDxf = dxfToShp0Dialog.getOpenDxf();
			// File mode: an empty path, a missing path or a path that is not a regular file ends
			// the run with a warning.
			if (openDxf == null || openDxf.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File openDxfFile = new File(openDxf);
			if (!openDxfFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + openDxf + "]がありません");
				return;
			}
			if (!openDxfFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openDxf + "]はファイルではありません");
				return;
			}
			landReport.report(3, "入力ファイル " + openDxfFile.getAbsolutePath());

			// 出力ファイルパス
			File saveShpPointFile = null; // ポイントのシェープファイル保存
			String saveShpPoint = dxfToShp0Dialog.getSaveShpPoint();
			if (saveShpPoint != null && saveShpPoint.length() > 0) {
				// 拡張子チェック
				if (!StringUtil.isSameExtension(saveShpPoint, "shp")) {
					saveShpPoint += ".shp";
				}
				saveShpPointFile = new File(saveShpPoint);
				landReport.report(3, "ポイントのシェープファイル " + saveShpPointFile.getAbsolutePath());
			}
			File saveShpPolylineFile = null; // ポリラインのシェープファイル保存
			String saveShpPolyline = dxfToShp0Dialog.getSaveShpPolyline();
			if (saveShpPolyline != null && saveShpPolyline.length() > 0) {
				// 拡張子チェック
				if (!StringUtil.isSameExtension(saveShpPolyline, "shp")) {
					saveShpPolyline += ".shp";
				}
				saveShpPolylineFile = new File(saveShpPolyline);
				landReport.report(3, "ポリラインのシェープファイル " + saveShpPolylineFile.getAbsolutePath());
			}
			File saveShpPolygonFile = null; // ポリゴンのシェープファイル保存
			String saveShpPolygon = dxfToShp0Dialog.getSaveShpPolygon();
			if (saveShpPolygon != null && saveShpPolygon.length() > 0) {
				// 拡張子チェック
				if (!StringUtil.isSameExtension(saveShpPolygon, "shp")) {
					saveShpPolygon += ".shp";
				}
				saveShpPolygonFile = new File(saveShpPolygon);
				landReport.report(3, "ポリゴンのシェープファイル " + saveShpPolygonFile.getAbsolutePath());
			}

			// ファイル毎の処理
			process03(openDxfFile, saveShpPointFile, saveShpPolylineFile, saveShpPolygonFile, checkInfo2, rect3d);

		} // ファイルを指定する場合

		return;
	}

	// DXFからシェープファイルを作る
	private void process03(File dxfFile,
		File saveShpPointFile, File saveShpPolylineFile, File saveShpPolygonFile,
		CheckInfo checkInfo, Rect3d rect3d)
	{
		// DXFのデータ読込
		DXFData dxfData = DXFReaderUtil.readDxfFile(dxfFile, landReport, appMediator.getLandFrame());
		// A null result from the reader ends processing of this file here without a dialog; in
		// folder mode the loop goes on with the next file.
		if (dxfData == null) {
			return;
		}
		landReport.reportOpen(dxfFile);

		// ポイントの保存
		if (saveShpPointFile != null) {
			// The three outputs are independent: each is written only when its path was given, and
			// each reads its own entity selection from the dialog.
			processSaveShpPoint(dxfData, saveShpPointFile);
		}

		// ポリラインの保存
		if (saveShpPolylineFile != null) {
			processSaveShpPolyline(dxfData, saveShpPolylineFile);
		}

		// ポリゴンの保存
		if (saveShpPolygonFile != null) {
			processSaveShpPolygon(dxfData, saveShpPolygonFile);
		}

		// レポート表示
		appMediator.showReportLastRow();
		return;
	}

	// ポイントのシェープファイルを保存
	private void processSaveShpPoint(DXFData dxfData, File file) {
		// 座標を作成
		boolean isToPointFromPoint = dxfToShp0Dialog.isToPointFromPoint();
		boolean isToPointFromText = dxfToShp0Dialog.isToPointFromText();
		DXFPoint[] dxfPointArray = null;
		if (isToPointFromPoint) {
			dxfPointArray = dxfData.getPointArray();
		}
		DXFText[] dxfTextArray = null;
		if (isToPointFromText) {
			dxfTextArray = dxfData.getTextArray();
		}
		// When the arrays for both sources are null, no shapefile is created. A ticked source with
		// zero entities still passes this test; dataN then stays 0 and nothing is written.
		if (dxfPointArray == null && dxfTextArray == null) {
			return;
		}

		// 2次元/3次元
		boolean isDimension2D = dxfToShp0Dialog.isDimension2D();
		boolean isDimension3D = dxfToShp0Dialog.isDimension3D();

		// フィールド配列を作成
		int fieldN = 5;
		// Five columns always exist (LAYER, ENTITY, X, Y, COLOR). One more is added when the mode
		// is not 2D, and one more is added for TEXT when there is at least one text entity.
		// Example: 3D with texts gives 7 columns, and 2D with points only gives 5.
		if (!isDimension2D) ++fieldN;
		if (dxfTextArray != null && dxfTextArray.length > 0) ++fieldN;
		String[] fieldName = new String[fieldN];
		char[] fieldType = new char[fieldN];
		int[] fieldLen = new int[fieldN];
		int[] fieldDec = new int[fieldN];
		// No work-area IDs or MDX fields are used; both go to SHPData as null.
		int[] workAreaID = null;
		int[] mdxField = null;
		{int jj = 0;
			fieldName[jj] = FIELD_NAME_LAYER;
			fieldType[jj] = 'C';
			fieldLen[jj] = 254;
			fieldDec[jj] = 0;
			++jj;
			fieldName[jj] = FIELD_NAME_ENTITY;
			fieldType[jj] = 'C';
			// ENTITY holds the source kind; its width of 8 exactly fits the longest label used,
			// POLYLINE.
			fieldLen[jj] = 8;
			fieldDec[jj] = 0;
			++jj;
			fieldName[jj] = FIELD_NAME_X;
			fieldType[jj] = 'N';
			// X, Y and Z are numeric columns 13 characters wide with 3 decimals, so a value like
			// -12345678.901 just fits.
			fieldLen[jj] = 13;
			fieldDec[jj] = DECIMAL_LENGTH_3; // DXFの読み込みは小数点3桁まで
			++jj;
			fieldName[jj] = FIELD_NAME_Y;
			fieldType[jj] = 'N';
			fieldLen[jj] = 13;
			fieldDec[jj] = DECIMAL_LENGTH_3; // DXFの読み込みは小数点3桁まで
			++jj;
			// fieldN reserved the Z slot from !isDimension2D while this fills it from
			// isDimension3D, so the two dialog flags need to be opposite for the counted and
			// filled columns to match.
			if (isDimension3D) {
				fieldName[jj] = FIELD_NAME_Z;
				fieldType[jj] = 'N';
				fieldLen[jj] = 13;
				fieldDec[jj] = DECIMAL_LENGTH_3; // DXFの読み込みは小数点3桁まで
				++jj;
			}
			// TEXT sits after the coordinates and before COLOR, so its column position shifts by
			// one between 2D and 3D.
			if (dxfTextArray != null && dxfTextArray.length > 0) {
				fieldName[jj] = FIELD_NAME_TEXT;
				fieldType[jj] = 'C';
				fieldLen[jj] = 254;
				fieldDec[jj] = 0;
				++jj;
			}
			fieldName[jj] = FIELD_NAME_COLOR;
			fieldType[jj] = 'C';
			fieldLen[jj] = 254;
			fieldDec[jj] = 0;
			++jj;
		}
		// シェープファイルを作成
		int shpType = isDimension2D ? 1 : 11;
		SHPData shpData = new SHPData(shpType, file.getName(), file.getAbsolutePath(), fieldName, fieldType, fieldLen, fieldDec, workAreaID, mdxField, landReport);
		shpData.setEditable(); // SHPFieldを更新可能にする

		// Counts the records actually added; the file is written only when this ends above zero.
		int dataN = 0;

		// ポイント - レコードを作成
		if (dxfPointArray != null) {
			for (int ii = 0; ii < dxfPointArray.length; ++ii) {
				SHPRecord shpRec = shpData.createNewRecord();
				Point3d p;
				// 属性レコードを作って、データを追加
				{
					// フィールド
					shpRec.setAttributeString(FIELD_NAME_LAYER, dxfPointArray[ii].getLayerName()); // LAYER
					shpRec.setAttributeString(FIELD_NAME_ENTITY, "POINT"); // ENTITY
					// The coordinate is taken once and used both for the X/Y/Z attributes and for
					// the geometry, so the two always agree.
					p = dxfPointArray[ii].createPoint3d();
					shpRec.setAttributeString(FIELD_NAME_X, Fmt.fmt(p.x, DECIMAL_LENGTH_3)); // X
					shpRec.setAttributeString(FIELD_NAME_Y, Fmt.fmt(p.y, DECIMAL_LENGTH_3)); // Y
					if (isDimension3D) {
						shpRec.setAttributeString(FIELD_NAME_Z, Fmt.fmt(p.z, DECIMAL_LENGTH_3)); // Z
					}
					// The layer's color number is handed to the entity's getColorNumber; its
					// result is mapped by DXFColor.getColor and encoded as text by FileColor.
					int colorNo = dxfPointArray[ii].getDxfLayer().getColorNumber();
					shpRec.setAttributeString(FIELD_NAME_COLOR, FileColor.encodeColorForDecideColor(DXFColor.getColor(dxfPointArray[ii].getColorNumber(colorNo)))); // COLOR
				}
				// 座標を作成
				shpRec.addElement(new SHPPoint(p.x, p.y, p.z, isDimension3D, true, shpRec)); // hasCpointをtrueにする
				shpData.addRecord(shpRec);
				++dataN;
			} // for ii
		} // 座標を作成

		// テキスト - レコードを作成
		if (dxfTextArray != null) {
			// Texts become point records in the same way as points, but with ENTITY set to TEXT
			// and the text in its own column.
			for (int ii = 0; ii < dxfTextArray.length; ++ii) {
				SHPRecord shpRec = shpData.createNewRecord();
				Point3d p;
				// 属性レコードを作って、データを追加
				{
					// フィールド
					shpRec.setAttributeString(FIELD_NAME_LAYER, dxfTextArray[ii].getLayerName()); // LAYER
					shpRec.setAttributeString(FIELD_NAME_ENTITY, "TEXT"); // ENTITY
					p = dxfTextArray[ii].createPoint3d();
					shpRec.setAttributeString(FIELD_NAME_X, Fmt.fmt(p.x, DECIMAL_LENGTH_3)); // X
					shpRec.setAttributeString(FIELD_NAME_Y, Fmt.fmt(p.y, DECIMAL_LENGTH_3)); // Y
					if (isDimension3D) {
						shpRec.setAttributeString(FIELD_NAME_Z, Fmt.fmt(p.z, DECIMAL_LENGTH_3)); // Z
					}
					String text = dxfTextArray[ii].getString();
					// A null or empty string leaves the TEXT attribute unset for that record.
					if (text != null && text.length() > 0) {
						shpRec.setAttributeString(FIELD_NAME_TEXT, text); // TEXT
					}
					int colorNo = dxfTextArray[ii].getDxfLayer().getColorNumber();
					shpRec.setAttributeString(FIELD_NAME_COLOR, FileColor.encodeColorForDecideColor(DXFColor.getColor(dxfTextArray[ii].getColorNumber(colorNo)))); // COLOR
				}
				// 座標を作成
				shpRec.addElement(new SHPPoint(p.x, p.y, p.z, isDimension3D, true, shpRec)); // hasCpointをtrueにする
				shpData.addRecord(shpRec);
				++dataN;
			} // for ii
		} // テキスト - レコードを作成

		// データがある場合だけ保存する
		if (dataN > 0) {
			// Without a license, the writer is told to use slim mode; what that mode leaves out is
			// decided inside SHPWriteUtil.
			boolean isSlimVersion = !hasLicense;
			boolean canWrite = SHPWriteUtil.writeShpFile(shpData, file, landReport, "レコード数=" + Fmt.insertComma(dataN), isSlimVersion);
			// The .prj file is written only after a successful write, next to the shapefile's full
			// name, using the coordinate system number chosen in the dialog.
			if (canWrite) {
				// 座標系
				int coordSystemNumber = dxfToShp0Dialog.getCoordSystemNumber();
				// 座標系を示すprjファイルを作成
				PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
			}
		}

		return;
	}

	// ポリラインのシェープファイルを保存
	private void processSaveShpPolyline(DXFData dxfData, File file) {
		// 座標を作成
		boolean isToPolylineFromPolyline = dxfToShp0Dialog.isToPolylineFromPolyline();
		boolean isToPolylineFromLine = dxfToShp0Dialog.isToPolylineFromLine();
		boolean isToPolylineFromArc = dxfToShp0Dialog.isToPolylineFromArc();
		DXFPolyline[] polylineArray = null;
		if (isToPolylineFromPolyline) {
			polylineArray = dxfData.getPolylineArray();
		}
		DXFLine[] lineArray = null;
		if (isToPolylineFromLine) {
			lineArray = dxfData.getLineArray();
		}
		DXFArc[] arcArray = null;
		if (isToPolylineFromArc) {
			arcArray = dxfData.getArcArray();
		}
		// Each unticked source stays null; when all three are null, no polyline file is made.
		if (polylineArray == null && lineArray == null && arcArray == null) {
			return;
		}

		// 2次元/3次元
		boolean isDimension2D = dxfToShp0Dialog.isDimension2D();
		boolean isDimension3D = dxfToShp0Dialog.isDimension3D();

		// フィールド配列を作成
		int fieldN = 5;
		// Polyline files have no TEXT column: 5 columns in 2D and 6 with Z.
		if (!isDimension2D) ++fieldN;
		String[] fieldName = new String[fieldN];
		char[] fieldType = new char[fieldN];
		int[] fieldLen = new int[fieldN];
		int[] fieldDec = new int[fieldN];
		int[] workAreaID = null;
		int[] mdxField = null;
		{int jj = 0;
			fieldName[jj] = FIELD_NAME_LAYER;
			fieldType[jj] = 'C';
			fieldLen[jj] = 254;
			fieldDec[jj] = 0;
			++jj;
			fieldName[jj] = FIELD_NAME_ENTITY;
			fieldType[jj] = 'C';
			fieldLen[jj] = 8;
			fieldDec[jj] = 0;
			++jj;
			fieldName[jj] = FIELD_NAME_X;
			fieldType[jj] = 'N';
			fieldLen[jj] = 13;
			fieldDec[jj] = DECIMAL_LENGTH_3; // DXFの読み込みは小数点3桁まで
			++jj;
			fieldName[jj] = FIELD_NAME_Y;
			fieldType[jj] = 'N';
			fieldLen[jj] = 13;
			fieldDec[jj] = DECIMAL_LENGTH_3; // DXFの読み込みは小数点3桁まで
			++jj;
			if (isDimension3D) {
				fieldName[jj] = FIELD_NAME_Z;
				fieldType[jj] = 'N';
				fieldLen[jj] = 13;
				fieldDec[jj] = DECIMAL_LENGTH_3; // DXFの読み込みは小数点3桁まで
				++jj;
			}
			fieldName[jj] = FIELD_NAME_COLOR;
			fieldType[jj] = 'C';
			fieldLen[jj] = 254;
			fieldDec[jj] = 0;
			++jj;
		}

		// シェープファイルを作成
		int shpType = isDimension2D ? SHPData.SHAPE_TYPE_3_POLYLINE : 13;
		SHPData shpData = new SHPData(shpType, file.getName(), file.getAbsolutePath(), fieldName, fieldType, fieldLen, fieldDec, workAreaID, mdxField, landReport);
		shpData.setEditable(); // SHPFieldを更新可能にする

		int dataN = 0;
		// Reused by all three loops below to hold the current geometry.
		Polyline3d polyline;

		// ポリライン - レコードを作成
		if (polylineArray != null) {
			for (int ii = 0; ii < polylineArray.length; ++ii) {
				polyline = polylineArray[ii].createPolyline3d();
				// 同じ座標が連続してたら除く
				polyline.removeSamePoint();
				// 点の数が2以上か判定
				int coordN = polyline.size();
				// Once repeated points are removed, a polyline whose vertices all coincide has
				// fewer than two points left. It is logged with Chk.wrt and skipped.
				if (coordN < 2) {
					Chk.wrt("DXFToShp0Action::processSaveShpPolyline coordN=" + coordN + " ii=" +  ii);
					continue;
				}
				if (isDimension2D) {
					// Length is measured in the chosen dimension, so two points that differ only
					// in Z give zero length and are dropped in 2D, yet they are kept in 3D.
					double polyline2DLength = polyline.getLength2D();
					// 折れ線の長さが0ならスキップ
					if (polyline2DLength <= 0) {
						Chk.wrt("DXFToShp0Action::processSaveShpPolyline polyline length2D=" + polyline2DLength + " ii=" +  ii);
						continue;
					}
				} else {
					double polyline3DLength = polyline.getLength3D();
					// 折れ線の長さが0ならスキップ
					if (polyline3DLength <= 0) {
						Chk.wrt("DXFToShp0Action::processSaveShpPolyline polyline length3D=" + polyline3DLength + " ii=" +  ii);
						continue;
					}
				}

				SHPRecord shpRec = shpData.createNewRecord();
				// 属性レコードを作って、データを追加
				{
					// フィールド
					shpRec.setAttributeString(FIELD_NAME_LAYER, polylineArray[ii].getLayerName()); // LAYER
					shpRec.setAttributeString(FIELD_NAME_ENTITY, "POLYLINE"); // ENTITY
					// The X/Y/Z attributes come from the DXF entity's first point, not from the
					// cleaned polyline.
					Point3d p = polylineArray[ii].getFirstPoint();
					shpRec.setAttributeString(FIELD_NAME_X, Fmt.fmt(p.x, DECIMAL_LENGTH_3)); // X
					shpRec.setAttributeString(FIELD_NAME_Y, Fmt.fmt(p.y, DECIMAL_LENGTH_3)); // Y
					if (isDimension3D) {
						shpRec.setAttributeString(FIELD_NAME_Z, Fmt.fmt(p.z, DECIMAL_LENGTH_3)); // Z
					}
					int colorNo = polylineArray[ii].getDxfLayer().getColorNumber();
					shpRec.setAttributeString(FIELD_NAME_COLOR, FileColor.encodeColorForDecideColor(DXFColor.getColor(polylineArray[ii].getColorNumber(colorNo)))); // COLOR
				}
				// 折れ線を作成
				shpRec.addElement(new SHPPolyline(polyline, isDimension3D, true, shpRec)); // hasCpointをtrueにする
				shpData.addRecord(shpRec);
				++dataN;
			} // for ii
		} // ポリライン

		// ライン - レコードを作成
		if (lineArray != null) {
			for (int ii = 0; ii < lineArray.length; ++ii) {
				// Lines get no duplicate-point removal or point-count test; only the zero-length
				// test applies.
				polyline = lineArray[ii].createPolyline3d();
				if (isDimension2D) {
					double polyline2DLength = polyline.getLength2D();
					// 折れ線の長さが0ならスキップ
					if (polyline2DLength <= 0) {
						Chk.wrt("DXFToShp0Action::processSaveShpPolyline line length2D=" + polyline2DLength + " ii=" +  ii);
						continue;
					}
				} else {
					double polyline3DLength = polyline.getLength3D();
					// 折れ線の長さが0ならスキップ
					if (polyline3DLength <= 0) {
						Chk.wrt("DXFToShp0Action::processSaveShpPolyline line length3D=" + polyline3DLength + " ii=" +  ii);
						continue;
					}
				}
				SHPRecord shpRec = shpData.createNewRecord();
				// 属性レコードを作って、データを追加
				{
					// フィールド
					shpRec.setAttributeString(FIELD_NAME_LAYER, lineArray[ii].getLayerName()); // LAYER
					shpRec.setAttributeString(FIELD_NAME_ENTITY, "LINE"); // ENTITY
					Point3d p = lineArray[ii].getFirstPoint();
					shpRec.setAttributeString(FIELD_NAME_X, Fmt.fmt(p.x, DECIMAL_LENGTH_3)); // X
					shpRec.setAttributeString(FIELD_NAME_Y, Fmt.fmt(p.y, DECIMAL_LENGTH_3)); // Y
					if (isDimension3D) {
						shpRec.setAttributeString(FIELD_NAME_Z, Fmt.fmt(p.z, DECIMAL_LENGTH_3)); // Z
					}
					int colorNo = lineArray[ii].getDxfLayer().getColorNumber();
					shpRec.setAttributeString(FIELD_NAME_COLOR, FileColor.encodeColorForDecideColor(DXFColor.getColor(lineArray[ii].getColorNumber(colorNo)))); // COLOR
				}
				// 折れ線を作成
				shpRec.addElement(new SHPPolyline(polyline, isDimension3D, true, shpRec)); // hasCpointをtrueにする
				shpData.addRecord(shpRec);
				++dataN;
			} // for ii
		} // ライン - レコード

		// 円弧 - レコードを作成
		if (arcArray != null) {
			for (int ii = 0; ii < arcArray.length; ++ii) {
				// Arcs go in as their approximating polyline with no length or point-count check;
				// a copy is stored so the record does not share the object the arc returned.
				polyline = arcArray[ii].getApproxPolyline();
				polyline = (Polyline3d)polyline.clone();

				SHPRecord shpRec = shpData.createNewRecord();
				// 属性レコードを作って、データを追加
				{
					// フィールド
					shpRec.setAttributeString(FIELD_NAME_LAYER, arcArray[ii].getLayerName()); // LAYER
					shpRec.setAttributeString(FIELD_NAME_ENTITY, "ARC"); // ENTITY
					// For arcs, the attribute coordinate comes from createPoint3d rather than from
					// a first point.
					Point3d p = arcArray[ii].createPoint3d();
					shpRec.setAttributeString(FIELD_NAME_X, Fmt.fmt(p.x, DECIMAL_LENGTH_3)); // X
					shpRec.setAttributeString(FIELD_NAME_Y, Fmt.fmt(p.y, DECIMAL_LENGTH_3)); // Y
					if (isDimension3D) {
						shpRec.setAttributeString(FIELD_NAME_Z, Fmt.fmt(p.z, DECIMAL_LENGTH_3)); // Z
					}
					int colorNo = arcArray[ii].getDxfLayer().getColorNumber();
					shpRec.setAttributeString(FIELD_NAME_COLOR, FileColor.encodeColorForDecideColor(DXFColor.getColor(arcArray[ii].getColorNumber(colorNo)))); // COLOR
				}
				// 折れ線を作成
				shpRec.addElement(new SHPPolyline(polyline, isDimension3D, true, shpRec)); // hasCpointをtrueにする
				shpData.addRecord(shpRec);
				++dataN;
			} // for ii
		} // 円弧 - レコード

		// データがある場合だけ保存する
		if (dataN > 0) {
			boolean isSlimVersion = !hasLicense;
			boolean canWrite = SHPWriteUtil.writeShpFile(shpData, file, landReport, "レコード数=" + Fmt.insertComma(dataN), isSlimVersion);
			if (canWrite) {
				// 座標系
				int coordSystemNumber = dxfToShp0Dialog.getCoordSystemNumber();
				// 座標系を示すprjファイルを作成
				PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
			}
		}

		return;
	}

	// ポリゴンのシェープファイルを保存
	private void processSaveShpPolygon(DXFData dxfData, File file) {
		// 座標を作成
		boolean isToPolygonFromPolyline = dxfToShp0Dialog.isToPolygonFromPolyline();
		boolean isToPolygonFromCircle = dxfToShp0Dialog.isToPolygonFromCircle();
		DXFPolyline[] polygonArray = null;
		if (isToPolygonFromPolyline) {
			polygonArray = dxfData.getPolygonArray();
		}
		DXFCircle[] circleArray = null;
		if (isToPolygonFromCircle) {
			circleArray = dxfData.getCircleArray();
		}
		// With both sources unticked, no polygon file is made.
		if (polygonArray == null && circleArray == null) {
			return;
		}

		// 2次元/3次元
		boolean isDimension2D = dxfToShp0Dialog.isDimension2D();
		boolean isDimension3D = dxfToShp0Dialog.isDimension3D();

		// フィールド配列を作成
		int fieldN = 5;
		if (!isDimension2D) ++fieldN;
		String[] fieldName = new String[fieldN];
		char[] fieldType = new char[fieldN];
		int[] fieldLen = new int[fieldN];
		int[] fieldDec = new int[fieldN];
		int[] workAreaID = null;
		int[] mdxField = null;
		{int jj = 0;
			fieldName[jj] = FIELD_NAME_LAYER;
			fieldType[jj] = 'C';
			fieldLen[jj] = 254;
			fieldDec[jj] = 0;
			++jj;
			fieldName[jj] = FIELD_NAME_ENTITY;
			fieldType[jj] = 'C';
			fieldLen[jj] = 8;
			fieldDec[jj] = 0;
			++jj;
			fieldName[jj] = FIELD_NAME_X;
			fieldType[jj] = 'N';
			fieldLen[jj] = 13;
			fieldDec[jj] = DECIMAL_LENGTH_3; // DXFの読み込みは小数点3桁まで
			++jj;
			fieldName[jj] = FIELD_NAME_Y;
			fieldType[jj] = 'N';
			fieldLen[jj] = 13;
			fieldDec[jj] = DECIMAL_LENGTH_3; // DXFの読み込みは小数点3桁まで
			++jj;
			if (isDimension3D) {
				fieldName[jj] = FIELD_NAME_Z;
				fieldType[jj] = 'N';
				fieldLen[jj] = 13;
				fieldDec[jj] = DECIMAL_LENGTH_3; // DXFの読み込みは小数点3桁まで
				++jj;
			}
			fieldName[jj] = FIELD_NAME_COLOR;
			fieldType[jj] = 'C';
			fieldLen[jj] = 254;
			fieldDec[jj] = 0;
			++jj;
		}

		// シェープファイルを作成
		int shpType = isDimension2D ? SHPData.SHAPE_TYPE_5_POLYGON : 15;
		SHPData shpData = new SHPData(shpType, file.getName(), file.getAbsolutePath(), fieldName, fieldType, fieldLen, fieldDec, workAreaID, mdxField, landReport);
		shpData.setEditable(); // SHPFieldを更新可能にする

		int dataN = 0;
		Polyline3d polygon;

		// ポリゴン - レコードを作成
		if (polygonArray != null) {
			for (int ii = 0; ii < polygonArray.length; ++ii) {
				polygon = polygonArray[ii].createPolyline3d();
				// 同じ座標が連続してたら除く
				polygon.removeSamePoint();
				// 点の数が3以上か判定
				int coordN = polygon.size();
				// Fewer than three points cannot enclose an area, so such rings are logged and
				// skipped.
				if (coordN < 3) {
					Chk.wrt("DXFToShp0Action::processSaveShpPolygon coordN=" + coordN + " ii=" +  ii);
					continue;
				}
				// 2D mode requires a closed ring with a nonzero area. 3D mode instead rejects
				// rings whose points all share one XYZ and requires closure in 3D, with no area
				// test.
				if (isDimension2D) {
					// 閉じていないものはスキップ
					boolean isClosed2D = polygon.isClosed2D();
					if (!isClosed2D) {
						Chk.wrt("DXFToShp0Action::processSaveShpPolygon not closed 2D ii=" +  ii);
						continue;
					}
					// 面積が0ならスキップ
					if (polygon.getArea2D() == 0) {
						Chk.wrt("DXFToShp0Action::processSaveShpPolygon area2D is zero ii=" +  ii);
						continue;
					}
				} else {
					// 同じ座標ならスキップ
					if (polygon.isSameXYZ()) {
						Chk.wrt("DXFToShp0Action::processSaveShpPolygon is same xyz ii=" +  ii);
						continue;
					}
					// 閉じていないものはスキップ
					boolean isClosed3D = polygon.isClosed3D();
					if (!isClosed3D) {
						Chk.wrt("DXFToShp0Action::processSaveShpPolygon not closed 3D ii=" +  ii);
						continue;
					}
				}

				SHPRecord shpRec = shpData.createNewRecord();
				// 属性レコードを作って、データを追加
				{
					// フィールド
					shpRec.setAttributeString(FIELD_NAME_LAYER, polygonArray[ii].getLayerName()); // LAYER
					// Polygons built from polylines are labelled POLYLINE, their DXF source kind.
					shpRec.setAttributeString(FIELD_NAME_ENTITY, "POLYLINE"); // ENTITY
					Point3d p = polygonArray[ii].getFirstPoint();
					shpRec.setAttributeString(FIELD_NAME_X, Fmt.fmt(p.x, DECIMAL_LENGTH_3)); // X
					shpRec.setAttributeString(FIELD_NAME_Y, Fmt.fmt(p.y, DECIMAL_LENGTH_3)); // Y
					if (isDimension3D) {
						shpRec.setAttributeString(FIELD_NAME_Z, Fmt.fmt(p.z, DECIMAL_LENGTH_3)); // Z
					}
					int colorNo = polygonArray[ii].getDxfLayer().getColorNumber();
					shpRec.setAttributeString(FIELD_NAME_COLOR, FileColor.encodeColorForDecideColor(DXFColor.getColor(polygonArray[ii].getColorNumber(colorNo)))); // COLOR
				}
				// 面積が0より大きかったら、逆順にする
				if (polygon.getArea2D() > 0) {
					polygon.reverse();
				}
				// ポリゴンを作成
				shpRec.addElement(new SHPPolyline(polygon, isDimension3D, true, shpRec)); // hasCpointをtrueにする
				shpData.addRecord(shpRec);
				++dataN;
			} // for ii
		} // ポリライン

		// 円 - レコードを作成
		if (circleArray != null) {
			for (int ii = 0; ii < circleArray.length; ++ii) {
				polygon = circleArray[ii].getApproxPolyline();
				// A copy is taken because reverse below changes the ring in place, which could
				// otherwise alter the object the circle returned.
				polygon = (Polyline3d)polygon.clone();
				// 閉じているかチェック
				boolean isClosed = polygon.isClosed();
				// Open approximations are skipped without a Chk.wrt line, unlike the polyline
				// checks above.
				if (!isClosed) {
					continue;
				}

				SHPRecord shpRec = shpData.createNewRecord();
				// 属性レコードを作って、データを追加
				{
					// フィールド
					shpRec.setAttributeString(FIELD_NAME_LAYER, circleArray[ii].getLayerName()); // LAYER
					shpRec.setAttributeString(FIELD_NAME_ENTITY, "CIRCLE"); // ENTITY
					Point3d p = circleArray[ii].createPoint3d();
					shpRec.setAttributeString(FIELD_NAME_X, Fmt.fmt(p.x, DECIMAL_LENGTH_3)); // X
					shpRec.setAttributeString(FIELD_NAME_Y, Fmt.fmt(p.y, DECIMAL_LENGTH_3)); // Y
					if (isDimension3D) {
						shpRec.setAttributeString(FIELD_NAME_Z, Fmt.fmt(p.z, DECIMAL_LENGTH_3)); // Z
					}
					int colorNo = circleArray[ii].getDxfLayer().getColorNumber();
					shpRec.setAttributeString(FIELD_NAME_COLOR, FileColor.encodeColorForDecideColor(DXFColor.getColor(circleArray[ii].getColorNumber(colorNo)))); // COLOR
				}
				// 面積が0より大きかったら、逆順にする
				if (polygon.getArea2D() > 0) {
					polygon.reverse();
				}
				// ポリゴンを作成
				shpRec.addElement(new SHPPolyline(polygon, isDimension3D, true, shpRec)); // hasCpointをtrueにする
				shpData.addRecord(shpRec);
				++dataN;
			} // for ii
		} // 円 - レコード

		// データがある場合だけ保存する
		if (dataN > 0) {
			boolean isSlimVersion = !hasLicense;
			boolean canWrite = SHPWriteUtil.writeShpFile(shpData, file, landReport, "レコード数=" + Fmt.insertComma(dataN), isSlimVersion);
			if (canWrite) {
				// 座標系
				int coordSystemNumber = dxfToShp0Dialog.getCoordSystemNumber();
				// 座標系を示すprjファイルを作成
				PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
			}
		}

		return;
	}
} // DXFToShp0Action
