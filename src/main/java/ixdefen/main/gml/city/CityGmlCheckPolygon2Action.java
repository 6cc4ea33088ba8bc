/*
 * Finds sharp corners in CityGML polygons. It reads one GML file, or the files that
 * GMLFileUtil.listupGmlFiles returns for a folder. For each Polygon element it tests every ring
 * vertex and records each corner whose angle is below the limit set in the dialog. processDialog
 * or processDialogForBatch must run before process00, because process02 onward reads every setting
 * from the dialog they create. Each hit becomes a DataSet that goes into both a run-wide list and
 * a per-file list: each per-file list, sorted by angle, is written as a three-point polyline
 * shapefile, and the run-wide list, sorted the same way, becomes numbered confirmation entries in
 * pfnt. Without a license the run still proceeds, but ids in confirmation text are masked and the
 * shapefile writer receives a flag.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*******************************************************************************
 * CityGmlチェック - 地物（Feature）クラス - Polygon - ３点の微小鋭角
 *******************************************************************************/
public class CityGmlCheckPolygon2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CityGMLのPolygonチェック(微小鋭角)";
	/**
	 * Attribute field names of the output shapefile; records are filled by these names, so they
	 * must match the field definitions built in processSaveShp.
	 */
	private static final String FIELD_NAME_ID = "ID";
	private static final String FIELD_NAME_DEGREE = "DEGREE";
	/**
	 * Decimal places used both for the DEGREE field width and for the angle text in confirmation
	 * entries.
	 */
	private static final int DECIMAL_PLACE_10 = 10;

	/**
	 * Created on first use and reused afterwards, so entries made in it persist between runs; it
	 * must exist before process00, since every later step reads its settings from it.
	 */
	private CityGmlCheckPolygon2Dialog cityGmlCheckPolygon2Dialog;

	/*******************************************************************************
	 * コンストラクタ
	 * @param expfile
	 *******************************************************************************/
	public CityGmlCheckPolygon2Action(boolean expfile, AppMediator appMediator_) {
		super(MENU_NAME, expfile, appMediator_);
	}

	/*******************************************************************************
	 * ライセンスの確認
	 *******************************************************************************/
	private void processCheckLicense() {
		// Either check can set hasLicense; neither clears it here.
		if(OptOpt.option_kk_grp_jp_20201018()) {
			this.hasLicense = true;
		}
		if(AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	/*******************************************************************************
	 * プロセスのダイアログ表示
	 *******************************************************************************/
	@Override
	public boolean processDialog() {
		// The license is checked first so the warning can be confirmed before the dialog opens;
		// declining it cancels the run.
		processCheckLicense();

		if(!this.hasLicense) {
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) {
				return false;
			}
		}

		// 設定保存用のクラス名
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// Only the first call builds, packs and centres the dialog; later calls keep its position
		// and only re-initialize it.
		if (this.cityGmlCheckPolygon2Dialog == null) { // 初回起動時
			this.cityGmlCheckPolygon2Dialog = new CityGmlCheckPolygon2Dialog(this.menuName, className, null, this.appMediator);
			// 初期化
			this.cityGmlCheckPolygon2Dialog.initialize();
			this.cityGmlCheckPolygon2Dialog.pack();
			this.cityGmlCheckPolygon2Dialog.setLocationToCenter(landFrame);
		} else {
			// 初期化
			this.cityGmlCheckPolygon2Dialog.initialize();
		}

		// 表示
		this.cityGmlCheckPolygon2Dialog.setVisible(true);

		// OKボタン以外ならばcancel
		if (this.cityGmlCheckPolygon2Dialog.isOK() == false) {
			// Any close other than OK returns false, so the check does not run.
			return false;
		}
		
		return true;
	}

	/*******************************************************************************
	 * プロセスのバッチ用ダイアログ表示
	 * @param openFileBatch ファイル
	 * @param lr 報告クラス
	 *******************************************************************************/
	public void processDialogForBatch(File openFileBatch, Reportable lr) {
		// No confirm prompt in batch mode; a missing license is reported later by process01
		// instead.
		processCheckLicense();
		
		// 設定保存用のクラス名
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (this.cityGmlCheckPolygon2Dialog == null) { // 初回起動時
			this.cityGmlCheckPolygon2Dialog = new CityGmlCheckPolygon2Dialog(MENU_NAME, className, openFileBatch, this.appMediator);
			// 初期化
			this.cityGmlCheckPolygon2Dialog.initialize();
			this.cityGmlCheckPolygon2Dialog.pack();
			this.cityGmlCheckPolygon2Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog is refreshed from the batch file without being shown and then
			// initialized; a new dialog gets the file through its constructor instead.
			this.cityGmlCheckPolygon2Dialog.updateIni(true, openFileBatch);		// 画面非表示の更新
			// 初期化
			this.cityGmlCheckPolygon2Dialog.initialize();
		}
	}

	/*******************************************************************************
	 * メインチェック
	 * @param poly 編集対象の構成点群ﾃﾞｰﾀ
	 * @param pfnt 編集確認用構成点群ﾃﾞｰﾀ
	 * @param rect 編集矩形
	 *******************************************************************************/
	@Override
	public boolean process00(CheckInfo poly, CheckInfo pfnt, Rect3d rect) {
		// Returns true even when process02 stops early on bad input.
		process01(poly, pfnt, rect);
		return true;
	}

	// メインチェック 最上位
	private void process01(CheckInfo poly, CheckInfo pfnt, Rect3d rect) {
		// ライセンス
		// 初回起動時にダイアログは呼び出せないので以下メッセージにする
		if(!this.hasLicense) {
			this.landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}
		this.process02(poly, pfnt, rect);
	}

	// メインチェック 第二層
	private void process02(CheckInfo poly, CheckInfo pfnt, Rect3d rect) {

		// 各データの報告用処理
		this.cityGmlCheckPolygon2Dialog.processReport(this.landReport);

		String openGml;

		// SHPファイル保存
		File fileSaveShp = null;
		// The save folder is only tested for existence; when it is missing, this is reported and
		// fileSaveShp stays null, so the check still runs but no shapefile is written.
		String saveShp = this.cityGmlCheckPolygon2Dialog.getSaveShp();
		if(saveShp != null && saveShp.length() > 0) {
			fileSaveShp = new File(saveShp);
			if(!fileSaveShp.exists()) { // 存在のみ判断
				this.landReport.report(4, fileSaveShp.getAbsolutePath() + " シェープファイル保存のフォルダがありません");
				fileSaveShp = null;
			}
		}

		// 全ファイルの検出データ
		ArrayList alDataSet = new ArrayList();

		// File mode reports bad input with warning dialogs; folder mode uses the report, and
		// returns with no message at all when the path is empty.
		if(this.cityGmlCheckPolygon2Dialog.isFileOrFolderFile()) { // ファイル
			openGml = this.cityGmlCheckPolygon2Dialog.getOpenGml();
			if(openGml == null || openGml.length() == 0) {
				this.appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			} else {
				File openFile = new File(openGml);
				if(!openFile.exists()) { // 存在のみ判断
					this.appMediator.showWarningDialog("ファイル[" + openGml + "]がありません");
					return;
				} else {
					if(!openFile.isFile()) { // ファイル
						this.appMediator.showWarningDialog("ファイル[" + openGml + "]はファイルではありません");
						return;
					} else {
						// Progress text for a single file; in folder mode process03 overwrites it
						// per file.
						this.measureString0 = openFile.getName();
						File[] fileListupGmlFiles = new File[1];
						fileListupGmlFiles[0] = openFile;
						this.process03(fileListupGmlFiles, fileSaveShp, alDataSet, poly, pfnt, rect);
					}
				}
			}
		} else { // フォルダ
			openGml = this.cityGmlCheckPolygon2Dialog.getOpenGml();
			if(openGml == null || openGml.length() == 0) {
				return;
			} else {
				File openFile = new File(openGml);
				if(!openFile.exists()) { // 存在のみ判断
					this.landReport.report(4, openFile.getAbsolutePath() + "がありません");
					return;
				} else {
					// A null list ends the run with nothing checked.
					File[] fileListupGmlFiles = GMLFileUtil.listupGmlFiles(openFile, this.landReport);
					if(fileListupGmlFiles == null) {
						return;
					}
					this.process03(fileListupGmlFiles, fileSaveShp, alDataSet, poly, pfnt, rect);
				}
			}
		}

		// 全体で角度順に並び替え
		if (!alDataSet.isEmpty()) {
			// toArray yields Object[], so the hits are copied into a DataSet[] before sorting;
			// Arrays.sort on objects is stable, so equal angles keep the order they were found in,
			// file by file and ring by ring.
			Object[] obj = alDataSet.toArray();
			DataSet[] dataSet = new DataSet[obj.length];
			System.arraycopy(obj, 0, dataSet, 0, obj.length);
			Arrays.sort(dataSet);
			// 確認用データ
			this.processConfirmInfo(dataSet, pfnt);
		}
	}

	// メインチェック 第三層
	private void process03(File[] fileListupGmlFiles, File fileSaveShp, ArrayList alDataSet, 
		CheckInfo poly, CheckInfo pfnt, Rect3d rect) {
		// Progress counters: the total is the file count and measureCountCurrent is the zero-based
		// index of the file being checked.
		this.measureCountAll = fileListupGmlFiles.length;
		for(int ii = 0; ii < fileListupGmlFiles.length; ii++) {
			this.measureCountCurrent = ii;
			this.measureString0 = (ii + 1) + " / " + fileListupGmlFiles.length + " " + fileListupGmlFiles[ii].getName();
			// メインチェック 第四層
			this.process04(fileListupGmlFiles[ii], fileSaveShp, alDataSet, poly, pfnt, rect);
		}
	}

	// メインチェック 第四層
	private void process04(File openGml, File fileSaveShp, ArrayList alDataSet, 
		CheckInfo poly, CheckInfo pfnt, Rect3d rect) {
		// XMLの読み込み
		Document documentXML = XMLUtil.readXmlFile(openGml, this.landReport);
		if (documentXML == null) {
			// XMLでない可能性もあるため、エラーとせず無視
			Chk.wrt("CityGmlCheckPolygon2Action::process04 fail read " + openGml.getAbsolutePath());
			return;
		}

		// Polygonチェック
		Element[] elementPolygon = XMLUtil.getElementByLocalName(documentXML.getDocumentElement(), "Polygon");
		// A file without Polygon elements is reported at level 3 and skipped; the run goes on with
		// the next file.
		if(elementPolygon == null) {
			this.landReport.report(3, openGml.getAbsolutePath() + " 要素「Polygon」がありません");
			return;
		}
		Chk.wrt("CityGmlCheckPolygon2Action::process04 elementPolygon.length = " + Fmt.insertComma(elementPolygon.length));

		// 1つの出力SHPファイル内
		ArrayList alDataSet_per_file = new ArrayList();

		// Polygon内
		double angleLimitDegree = this.cityGmlCheckPolygon2Dialog.getAngle3D();
		// The limit is entered in degrees and compared in radians, and it is read again for each
		// file; for example, 5 degrees becomes about 0.0873 rad.
		double angleLimitRadian = Math.toRadians(angleLimitDegree);
		int coordSystemNumber = this.cityGmlCheckPolygon2Dialog.getCoordSystemNumber();
		for(int ii = 0; ii < elementPolygon.length; ii++) {
			// Polygonデータ
			boolean isBl = true;	// 内部で強制実行
			PolygonOutside polygonOutside = CityGmlDecode.processPolygon(elementPolygon[ii], isBl, coordSystemNumber);
			// A polygon that fails to decode is skipped with a debug line only, not a report.
			if(polygonOutside == null) {
				Chk.wrt("CityGmlCheckPolygon2Action::process04 polygonOutside is null for ii=" + ii);
				continue;
			}
			// ii is passed as polygonID, the element's position in the document's Polygon list.
			this.process05(openGml, angleLimitRadian, ii, elementPolygon[ii], polygonOutside, alDataSet, alDataSet_per_file, poly, pfnt);
		}

		// ファイル内で並べ替え
		if (!alDataSet_per_file.isEmpty()) {
			// Hits are sorted and written per file only when the file produced at least one.
			Object[] obj = alDataSet_per_file.toArray();
			DataSet[] dataSet = new DataSet[obj.length];
			System.arraycopy(obj, 0, dataSet, 0, obj.length);
			Arrays.sort(dataSet);
			// SHP保存
			if(fileSaveShp != null) {
				// Each file's shapefile is written as soon as that file is checked, before the
				// run-wide confirmation entries are built.
				this.processSaveShp(openGml, dataSet, fileSaveShp);
			}
		}
	}

	private void process05(File openGml, double angleLimitRadian,
		int polygonID, Element elementPolygon, PolygonOutside polygonOutside, ArrayList alDataSet, ArrayList alDataSet_per_file,
		CheckInfo poly, CheckInfo pfnt) {
		// 回転なしの環
		Polyline3d[] polyline3dAll = polygonOutside.getPolyline3dAllWithoutRotate();

		// 各環の処理
		for(int jj = 0; jj < polyline3dAll.length; jj++) {
			// Each ring is treated as closed, with its last point repeating the first, so only
			// indices 0 to size-2 are distinct corners.
			int size = polyline3dAll[jj].size();
			double[] x = polyline3dAll[jj].getX();
			double[] y = polyline3dAll[jj].getY();
			double[] z = polyline3dAll[jj].getZ();
			for(int ii = 0; ii < size - 1; ii++) {
				// 環は閉じているので、next == size - 1のとき、nextの次は1
				int next = ii + 1;
				int nextnext = next + 1;
				// Example with a square ring of 5 points, index 4 equal to index 0: ii runs 0 to
				// 3, and at ii=3 next is 4 (the copy of point 0), so nextnext wraps to 1 instead
				// of 0, which would be the same point as next. Each distinct vertex is thus the
				// middle point once: 1, 2, 3, then 0 through its copy.
				if(next == size - 1) {
					nextnext = 1;
				}

				// Both vectors start at the middle point next, one toward ii and one toward
				// nextnext, so the result is the corner angle at next as Geom3d.getAngleRadian
				// measures it between them.
				double angleRadian = Geom3d.getAngleRadian(x[ii] - x[next], y[ii] - y[next], z[ii] - z[next], 
					x[nextnext] - x[next], y[nextnext] - y[next], z[nextnext] - z[next]);

				// The test is strict, so a corner exactly at the limit is not recorded.
				if(angleRadian < angleLimitRadian) {
					double angleDegree = Math.toDegrees(angleRadian);
					// 3点の確認用ポリライン
					Polyline3d polyline3d_three = new Polyline3d(3);
					// Points are added in ring order, which puts the corner vertex at index 1;
					// processConfirmInfo uses that index as the confirmation position.
					polyline3d_three.add(x[ii], y[ii], z[ii]);
					polyline3d_three.add(x[next], y[next], z[next]);
					polyline3d_three.add(x[nextnext], y[nextnext], z[nextnext]);
					DataSet dataSet = new DataSet(openGml, elementPolygon, polygonOutside, angleDegree, polyline3d_three);
					// The same DataSet object is shared by both lists.
					alDataSet.add(dataSet); // 全部
					alDataSet_per_file.add(dataSet); // ファイル単位
				}
			}
		}
	}

	// 確認情報の追加
	private void processConfirmInfo(DataSet[] dataSet, CheckInfo pfnt) {
		// Entries are numbered from 1 in ascending angle order across all files of the run.
		for(int ii = 0; ii < dataSet.length; ii++) {
			Polyline3d polyline3d = dataSet[ii].getPolyline3dThree();
			int size = polyline3d.size();
			double[] x = polyline3d.getX();
			double[] y = polyline3d.getY();
			double[] z = polyline3d.getZ();
			Polyline3d polyline3d_compare = new Polyline3d(size, x, y, z);
			// 角の頂点を確認位置とする
			Point3d point3d_rect = new Point3d(x[1], y[1], z[1]);
			// 情報の追加
			String info = dataSet[ii].getFileOpenGml().getName();
			String stringID = dataSet[ii].getStringID();
			if (stringID != null && stringID.length() > 0) {
				// Without a license the id is replaced by asterisks; the file name and angle are
				// still shown.
				info += " gml:id=" + (this.hasLicense ? stringID : "***");
			}
			double degree_tmp = dataSet[ii].getDegree_tmp();
			pfnt.addInfo(ii + 1, info + " 角度=" + Fmt.fmt(degree_tmp, DECIMAL_PLACE_10), 
				polyline3d_compare, point3d_rect, polyline3d_compare, this.hasLicense);
		}
	}

	// SHP保存
	private void processSaveShp(File openGml, DataSet[] dataSet, File fileSaveShp) {
		// The shapefile is named after the GML file's body name and placed in the save folder.
		String bodyName = StringUtil.getBodyName(openGml.getName());
		File fileShp = new File(fileSaveShp, bodyName + ".shp");
		int coordSystemNumber = this.cityGmlCheckPolygon2Dialog.getCoordSystemNumber();

		boolean isSaveXyOrBl_bl = this.cityGmlCheckPolygon2Dialog.isSaveXyOrBl_bl();
		boolean isSaveXyOrBl_xy = this.cityGmlCheckPolygon2Dialog.isSaveXyOrBl_xy();
		boolean save2DOr3D_2D = this.cityGmlCheckPolygon2Dialog.isSave2DOr3D_2D();
		this.cityGmlCheckPolygon2Dialog.isSave2DOr3D_3D();

		// IDフィールド長の最大値
		int lengthLabel = 1;
		// The ID field width is the length of the longest gml:id among this file's hits, and at
		// least 1.
		for(int ii = 0; ii < dataSet.length; ii++) {
			String stringID = dataSet[ii].getStringID();
			if (stringID != null) {
				int length = stringID.length();
				if (length > lengthLabel) {
					lengthLabel = length;
				}
			}
		}

		String[] fieldName = new String[2];
		char[] datatype = new char[2];
		int[] LengthDigit = new int[2];
		int[] decimalLength = new int[2];
		int fieldCount = 0;
		fieldName[fieldCount] = FIELD_NAME_ID;
		datatype[fieldCount] = 'C';
		LengthDigit[fieldCount] = lengthLabel;
		fieldCount++;
		fieldName[fieldCount] = FIELD_NAME_DEGREE;
		datatype[fieldCount] = 'N';
		// DEGREE is numeric, 13 wide with 10 decimals; the ID entry of decimalLength keeps Java's
		// default of 0.
		LengthDigit[fieldCount] = 13;
		decimalLength[fieldCount] = DECIMAL_PLACE_10;

		int[] reserved1 = null;
		int[] reserved2 = null;

		// 3:PolyLine 13:PolyLineZ
		SHPData shpData = new SHPData(
			(save2DOr3D_2D ? 3 : 13), 
			fileShp.getName(), fileShp.getAbsolutePath(), 
			fieldName, datatype, LengthDigit, decimalLength, 
			reserved1, reserved2, 
			this.landReport);
		shpData.setEditable();
		for(int ii = 0; ii < dataSet.length; ii++) {
			SHPRecord shpRecord = shpData.createNewRecord();
			String stringID = dataSet[ii].getStringID();
			if (stringID != null) {
				shpRecord.setAttributeString(FIELD_NAME_ID, stringID);
			}
			double degree_tmp = dataSet[ii].getDegree_tmp();
			shpRecord.setAttributeDouble(FIELD_NAME_DEGREE, degree_tmp);
			// transformToBL is applied to the clone, not to the polyline the DataSet keeps, which
			// processConfirmInfo reads after every file has been saved.
			Polyline3d polyline3d = (Polyline3d) dataSet[ii].getPolyline3dThree().clone();
			if(isSaveXyOrBl_bl) {
				polyline3d.transformToBL(coordSystemNumber);
			}
			SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, true, shpRecord);
			shpRecord.addElement(shpPolyline);
			shpData.addRecord(shpRecord);
		}
		// Only records counted as alive are written; when there are none, neither the .shp nor the
		// .prj is created.
		int countAlive = shpData.getRecordCountAlive();
		if(countAlive > 0) {
			// The flag passed to writeShpFile is true exactly when no license is set, the case the
			// dialog warned would alter output.
			boolean isLicense = !this.hasLicense;
			boolean writeShpFile = SHPWriteUtil.writeShpFile(shpData, fileShp, this.landReport, 
				"レコード数=" + Fmt.insertComma(countAlive), isLicense);
			if(writeShpFile) {
				// The projection file is written only after the shapefile succeeds: plane
				// coordinates get one for the selected coordinate system number, and
				// latitude/longitude output gets the JGD2011 one.
				if(isSaveXyOrBl_xy) {
					PRJWriter.writePrjFile(fileShp.getAbsolutePath(), coordSystemNumber, this.landReport);
				} else {
					PRJWriter.writePrjFileJgd2011(fileShp.getAbsolutePath(), this.landReport);
				}
			}
		}
	}

	/*******************************************************************************
	 * 微小鋭角のデータ
	 *******************************************************************************/
	private class DataSet implements Comparable {
		// Polygonのある位置
		private File fileOpenGml;
		/**
		 * The DOM element is kept so that the gml:id is read from it when needed, not stored as a
		 * copy.
		 */
		private Element elementPolygon;
		// 内部ジオメトリ構成点群ﾃﾞｰﾀ
		private PolygonOutside polygonOutside;
		// 角度度数法
		private double degree_tmp;
		// 3点の確認用ポリライン
		private Polyline3d polyline3dThree;

		// コンストラクタ
		DataSet(File fileOpenGml, Element elementPolygon, PolygonOutside polygonOutside, 
			double degree_tmp, Polyline3d polyline3dThree) {
			// Stores the given references as they are; the polyline is shared with the lists and
			// processSaveShp.
			this.fileOpenGml = fileOpenGml;
			this.elementPolygon = elementPolygon;
			this.polygonOutside = polygonOutside;
			this.degree_tmp = degree_tmp;
			this.polyline3dThree = polyline3dThree;
		}

		// ファイルの取得
		File getFileOpenGml() {
			return this.fileOpenGml;
		}

		// 角度度数法の取得
		double getDegree_tmp() {
			return this.degree_tmp;
		}

		// gml:idの取得
		String getStringID() {
			// Read by the literal qualified name gml:id, so an id written under another prefix is
			// not found.
			return this.elementPolygon.getAttribute("gml:id");
		}

		// 3点の確認用ポリラインの取得
		Polyline3d getPolyline3dThree() {
			return this.polyline3dThree;
		}

		// 比較(角度昇順）
		@Override
		public int compareTo(Object object) {
			// Orders by angle in ascending order; the cast means comparing with anything other
			// than a DataSet throws ClassCastException.
			DataSet dataSet = (DataSet)object;
			if(this.degree_tmp < dataSet.degree_tmp) {
				return -1;
			} else if(this.degree_tmp > dataSet.degree_tmp) {
				return 1;
			}
			// Equal angles compare as 0, so their relative order comes from the stable sort.
			return 0;
		}
	}
}
