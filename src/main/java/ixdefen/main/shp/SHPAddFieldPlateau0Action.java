/*
 * Reads a polygon shapefile chosen in a dialog, adds any missing fields for building id, branch
 * id, gl, dsm, height and mesh code, fills them for every live record, and writes the result to a
 * new shapefile. processDialog or processDialogForBatch builds the dialog and sets the license
 * flag, and process00 then starts a chain in which process01, process02 and process03 each call
 * the next. process03 runs processDEM, processDSM and processMeshCode in that order and stops at
 * the first one that returns false, so in that case no file is written. The dialog field is shared
 * state that every step reads. The inherited hasLicense, landReport and measure* fields carry
 * licensing, reporting and progress. processDSM reads back the gl values that processDEM stored,
 * so that order must be kept.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.BLMeshCodeUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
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
 * メニュー「シェープにフィールドを追加(PLATEAU)」の制御。
 */
public class SHPAddFieldPlateau0Action extends WelraTroAction {
	
	//-----------------
	// 定数
	//-----------------

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME =
		"シェープにフィールドを追加(PLATEAU)";

	/** ブランチID */
	private static final int BRANCH_ID_0 = 0;

	/** メッシュ次数 3 */
	private static final int DEGREE_NUMBER_3 = 3;

	/** 小数点以下桁数 3 */
	private static final int DECIMAL_PLACE_3 = 3;
	
	//-----------------
	// フィールド変数
	//-----------------

	/** シェープにフィールドを追加(PLATEAU)ダイアログ。 */
	private SHPAddFieldPlateau0Dialog shpAddFieldPlateau0Dialog;

	//-----------------
	// コンストラクタ
	//-----------------
	
	/**
	 * コンストラクタ
	 * @param iconGai 親クラスへ渡すフラグ
	 * @param appMediator アプリケーション共通メディエータオブジェクト
	 */
	public SHPAddFieldPlateau0Action(boolean iconGai, AppMediator appMediator) {
		super(MENU_NAME, iconGai, appMediator);
	}
	
	//---------------
	// オーバーライドメソッド
	//---------------
	
	/**
	 * 共通処理３ ライセンスを取得する。
	 */
	private void processCheckLicense() {
		// Either check alone sets the flag to true, and this method never sets it to false.
		if (OptOpt.option_wesco_co_jp_20230721()) {
			hasLicense = true; // この変数は親クラス WelraTroAction で定義されている。
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/**
	 * 共通処理５にてダイアログを表示しＯＫが押されたか判定する。
	 * <p>
	 * ＯＫが押されたらtrueを、それ以外はfalseを返す。
	 */
	@Override
	public boolean processDialog() {
		
		// 共通処理３ ライセンスを取得する。
		processCheckLicense();
		
		// 共通処理４ 当該アクションがライセンスに許可されているか判定する。
		if (hasLicense == false) {
			// Without a license the run still goes on after this warning. In the code shown, the
			// only effect is the doSetLicenceString flag that is passed to the writer when saving.
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");
		}
		
		// 共通処理６-1
		String className = Util.getClassName();

		// 共通処理６-2
		LandFrame landFrame = appMediator.getLandFrame();
	
		// 共通処理６-3
		if (shpAddFieldPlateau0Dialog == null) {
			// The dialog is built, packed and centred only on first use. Later calls reuse the
			// same instance and just run initialize again.
			shpAddFieldPlateau0Dialog = new SHPAddFieldPlateau0Dialog(
					"シェープにフィールドを追加(PLATEAU)", className, null, appMediator);
			shpAddFieldPlateau0Dialog.initialize();
			shpAddFieldPlateau0Dialog.pack();
			shpAddFieldPlateau0Dialog.setLocationToCenter(landFrame);
		}
		else {
			shpAddFieldPlateau0Dialog.initialize();
		}

		// 共通処理６-4
		shpAddFieldPlateau0Dialog.setVisible(true);

		// 共通処理７
		if (shpAddFieldPlateau0Dialog.isOK() == false) {
			return false;
		}

		// The result depends only on isOK, so closing the dialog any other way returns false.
		return true;
	}

	/**
	 * 共通処理２ バッチ処理での共通処理
	 * @param iniFile ダイアログへ渡すファイル
	 * @param batchLandReport バッチ処理でのレポート
	 */
	public void processDialogForBatch(File iniFile, Reportable batchLandReport) {
		
		// 共通処理３ ライセンスを取得する。
		processCheckLicense();
		
		// 共通処理４ 当該アクションがライセンスに許可されているか判定する。
		// バッチ処理では何もしない。
		
		// 共通処理６-1
		String className = Util.getClassName();

		// 共通処理６-2
		LandFrame landFrame = appMediator.getLandFrame();
	
		// 共通処理６-3
		if (shpAddFieldPlateau0Dialog == null) {
			// In batch mode iniFile goes to the constructor on first use. On reuse, updateIni runs
			// before initialize so that each call takes in its own iniFile rather than the one
			// given when the dialog was created.
			shpAddFieldPlateau0Dialog = new SHPAddFieldPlateau0Dialog(
					"シェープにフィールドを追加(PLATEAU)", className, iniFile, appMediator);
			shpAddFieldPlateau0Dialog.initialize();
			shpAddFieldPlateau0Dialog.pack();
			shpAddFieldPlateau0Dialog.setLocationToCenter(landFrame);
		}
		else {
			shpAddFieldPlateau0Dialog.updateIni(true, iniFile);
			shpAddFieldPlateau0Dialog.initialize();
		}
	}

	//---------------
	// パブリックメソッド
	//---------------
	
	//******************************
	// 共通処理０
	//******************************

	/**
	 * 共通処理０
	 * <p>
	 * process01メソッドにおいて今回のアクションの処理を行う。
	 * <p>
	 * @param opt 検査情報
	 * @param checkInfo 検査情報
	 * @param bbox 外接矩形
	 * @param edit 図形の状態編集
	 * @return 常にtrueを返す。
	 */
	@Override
	public boolean process00(
		CheckInfo opt, CheckInfo checkInfo, Rect3d bbox,
		GeoStateEdit edit
	) {
		// edit is unused and the result is always true, even when process03 stops early. Failures
		// show up only in the report.
		process01(opt, checkInfo, bbox);
		return true;
	}

	//******************************
	// 共通処理１
	//******************************

	/**
	 * 共通処理１ ライセンスがあるか判定する。
	 * <p>
	 * ライセンスがない場合はレポートに出力し、処理はそのまま続ける。
	 * <p>
	 * @param opt 検査情報
	 * @param checkInfo 検査情報
	 * @param bbox 外接矩形
	 */
	public void process01(
		CheckInfo opt, CheckInfo checkInfo, Rect3d bbox
	) {
		if (hasLicense == false) {
			// A missing license is only reported here; the chain still continues into process02.
			landReport.report(4,
					menuName + " - " + "ライセンスが設定されていません");
		}

		process02(opt, checkInfo, bbox);
	}
	
	//******************************
	// 共通処理２
	//******************************

	/**
	 * 共通処理２ パラメータの取得
	 * <p>
	 * ダイアログで指定されたパラメータをレポートに出力する。
	 * <p>
	 * @param opt 検査情報
	 * @param checkInfo 検査情報
	 * @param bbox 外接矩形
	 */
	private void process02(CheckInfo opt, CheckInfo checkInfo, Rect3d bbox) {

	    // パラメータ 市区町村コード
			String cityCode = shpAddFieldPlateau0Dialog.getCityCode();
			// This step only reports the parameters. process03 and the later steps read the same
			// values from the dialog again.
			landReport.report(3,
					"市区町村コード = " + cityCode);

		// パラメータ 平面直角座標系番号
		int coordSystemNumber = shpAddFieldPlateau0Dialog.getCoordSystemNumber();
		landReport.report(3,
				"平面直角座標系番号 = " + coordSystemNumber);

		// パラメータ フィールド名
		String fieldName_bldg_id = shpAddFieldPlateau0Dialog.getFieldName_bldg_id();
		String fieldName_branch_id = shpAddFieldPlateau0Dialog.getFieldName_branch_id();
		String fieldName_gl = shpAddFieldPlateau0Dialog.getFieldName_gl();
		String fieldName_dsm = shpAddFieldPlateau0Dialog.getFieldName_dsm();
		String fieldName_height = shpAddFieldPlateau0Dialog.getFieldName_height();
		String fieldName_meshcode = shpAddFieldPlateau0Dialog.getFieldName_meshcode();

		landReport.report(3,
				"フィールド名　bldg_id = " + fieldName_bldg_id);
		landReport.report(3,
				"フィールド名　branch_id = " + fieldName_branch_id);
		landReport.report(3,
				"フィールド名　gl = " + fieldName_gl);
		landReport.report(3,
				"フィールド名　dsm = " + fieldName_dsm);
		landReport.report(3,
				"フィールド名　height = " + fieldName_height);
		landReport.report(3,
				"フィールド名　meshcode = " + fieldName_meshcode);
		
		process03(opt, checkInfo, bbox);
	}

	//******************************
	// 共通処理３
	//******************************

	/**
	 * 今回の検査法の主要処理３
	 * @param opt 検査情報
	 * @param checkInfo 検査情報
	 * @param bbox 外接矩形
	 */
	private void process03(CheckInfo opt, CheckInfo checkInfo, Rect3d bbox) {
		
		// パラメータ リードするＳＨＰファイル
	    String openShpPath = shpAddFieldPlateau0Dialog.getOpenShp();
	    File file = new File(openShpPath);

	    // If the input file is missing, this is reported and the run ends before anything is read
	    // or written.
	    if (file.exists() == false) {
			landReport.report(4,
					file.getAbsolutePath() + " 対象のシェープファイルがありません");
			return;
	    }

	    // measureString1 is the progress text shown while the file is read.
	    measureString1 = "リード " + file.getAbsolutePath();
	    
	    // ＳＨＰファイル読込の共通関数
    	SHPData data = SHPReadAction.readShpFile(file, appMediator);
    	if (data == null) {
    		// When reading fails, this method stops without adding a report line of its own.
    		return;
    	}

		// Only polygon files go on, because every later step calls createPolygonOutside on each
		// record.
		if (! data.isPolygon()) {
			landReport.report(4,
					file.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}
		
		// レコード数
		landReport.report(3,
				file.getName() + " レコード数"
				+ "=" + Fmt.insertComma(data.getRecordSize()));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		
		// The caller's bbox is widened to cover the whole extent of the data.
		bbox.expand(data.getBoundingBox());
		
		String fieldName_bldg_id = shpAddFieldPlateau0Dialog.getFieldName_bldg_id();
		String fieldName_branch_id = shpAddFieldPlateau0Dialog.getFieldName_branch_id();
		String fieldName_gl = shpAddFieldPlateau0Dialog.getFieldName_gl();
		String fieldName_dsm = shpAddFieldPlateau0Dialog.getFieldName_dsm();
		String fieldName_height = shpAddFieldPlateau0Dialog.getFieldName_height();
		String fieldName_meshcode = shpAddFieldPlateau0Dialog.getFieldName_meshcode();
		
		// 無いフィールドを追加する。
	    if (data.hasFieldName(fieldName_bldg_id) == false) {
	        data.appendAttribute(fieldName_bldg_id, 'C', 254, DECIMAL_PLACE_3, null);
	    }
	    // 文字列以外のフィールド追加
	    if (data.hasFieldName(fieldName_branch_id) == false) {
	        data.appendAttribute(fieldName_branch_id, 'N', 9, DECIMAL_PLACE_3, null);
	    }
	    if (data.hasFieldName(fieldName_gl) == false) {
	        data.appendAttribute(fieldName_gl, 'N', 13, DECIMAL_PLACE_3, null);
	    }
	    if (data.hasFieldName(fieldName_dsm) == false) {
	        data.appendAttribute(fieldName_dsm, 'N', 13, DECIMAL_PLACE_3, null);
	    }
	    if (data.hasFieldName(fieldName_height) == false) {
	        data.appendAttribute(fieldName_height, 'N', 13, DECIMAL_PLACE_3, null);
	    }
	    if (data.hasFieldName(fieldName_meshcode) == false) {
	        // The mesh code field is numeric, eight wide with no decimals, which matches the eight
	        // digits of a third-order mesh code. It is filled from a string at the end of
	        // processMeshCode.
	        data.appendAttribute(fieldName_meshcode, 'N', 8, 0, null);
	    }

	    // パラメータ 市区町村コード
	    String cityCode = shpAddFieldPlateau0Dialog.getCityCode();
	    
	    // 建物IDは「市区町村コード-bldg-連番」とする。
	    SHPRecord[] shpRecord = data.getRecordArrayAlive();
	    // Ids are numbered from 1 in the order given by getRecordArrayAlive. For example, with
	    // cityCode "13101" the first two records get "13101-bldg-1" and "13101-bldg-2". Every
	    // record gets branch id 0.
	    for (int ii = 0; ii < shpRecord.length; ii++) {
	        
	    	String bldg_id = cityCode + "-bldg-";
	    	bldg_id += Integer.toString(ii + 1);

	    	shpRecord[ii].setAttributeString(fieldName_bldg_id, bldg_id);
	    	shpRecord[ii].setAttributeInt(fieldName_branch_id, BRANCH_ID_0);
	    }

	    {
	    	// The order is required: processDSM reads the gl values stored here, and any step that
	    	// returns false ends the run before saving.
	    	if (processDEM(data, opt, checkInfo) == false) {
	    		return;
	    	}
	    }
	    {		
	    	if (processDSM(data, opt, checkInfo) == false) {
	    		return;
	    	}
	    }
	    {
	    	if (processMeshCode(data, opt, checkInfo) == false) {
	    		return;
	    	}
	    }
	    {
		    String saveShp = shpAddFieldPlateau0Dialog.getSaveShp();
		    // A null or empty save path is reported only after all fields are computed, and then
		    // nothing is written.
		    if ((saveShp == null) || (saveShp.length() == 0)) {
		    	landReport.report(4,
		    			"保存するシェープファイルが指定されていません");
		    	return;
		    }
		    // A missing extension is added, so "out" becomes "out.shp".
		    if (! StringUtil.isSameExtension(saveShp, "shp")) {
		    	saveShp += ".shp";
		    }
		    
			// ＳＨＰファイル
	    	File saveFile = new File(saveShp);
	    	boolean doSetLicenceString = !hasLicense;
			boolean saveResult = SHPWriteUtil.writeShpFile(
					data, saveFile, landReport,
					"レコード数=" + Fmt.insertComma(data.getRecordSize()),
					doSetLicenceString);
			// The .prj of the input is copied next to the output only after a successful write.
			if (saveResult == true) {
				PRJWriter.copyPrjFile(file, saveFile, landReport);
			}
	    }
	}

	// -----------
	//
	// 標高(DEM)から各レコードの gl を求める。
	//
	// -----------
	private boolean processDEM(SHPData data,
			CheckInfo opt, CheckInfo checkInfo
		) {

		// パラメータ リードするＴＩＦ（ＧＬ）ファイル
	    String openTifDemFilePath = shpAddFieldPlateau0Dialog.getOpenTifDem();
	    File demFile = new File(openTifDemFilePath);
		// A null list means no TIFF was found for the given path, and process03 stops without
		// saving.
		File[] fileArray = TIFFileUtil.listupTifFiles(demFile, landReport);
		if (fileArray == null) {
			landReport.report(4,
					demFile.getAbsolutePath() + " TIFF(標高)ファイルがありません");
			return false;
		}
		
		// 標高のグリッドを読み込む。
		boolean readElevOnly = false;
		RectGridXY rectGridXY = TIFElevReadUtil.createRectGridXy(fileArray, opt, landReport, readElevOnly);
		// Cancellation is checked right after the grid read, and the step then returns false.
		if (measureCanceled == true) {
			return false;
		}

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
				
		double pitchX = rectGridXY.getPitchX();
		double pitchY = rectGridXY.getPitchY();
		
		// インデックスを格子の範囲内に収めるために格子の総数を取得する。
		int numberX = rectGridXY.getNumberX();
		int numberY = rectGridXY.getNumberY();

	    // 調べる
	    SHPRecord[] shpRecord = data.getRecordArrayAlive();
	    
	    String fieldName_gl = shpAddFieldPlateau0Dialog.getFieldName_gl();
	    
	    int iiSet = 0;
	    int iiNotSet = 0;
	    
		measureCountAll = shpRecord.length;
		for (int ii = 0; ii < shpRecord.length; ii++) {
			measureCountCurrent = ii;
			
			double gl = Double.POSITIVE_INFINITY;
			boolean gotSomething = false;
			
			PolygonOutside[] polygonOutsideArray =
					shpRecord[ii].createPolygonOutside();

			Rect2d bbox = shpRecord[ii].getBoundingBox();
			// 一応余裕持たせる。
			int indexX0 = rectGridXY.getIndexX(bbox.minX - pitchX);
			int indexY0 = rectGridXY.getIndexY(bbox.minY - pitchY);
			int indexX1 = rectGridXY.getIndexX(bbox.maxX + pitchX);
			int indexY1 = rectGridXY.getIndexY(bbox.maxY + pitchY);
			// 格子の範囲内に収める
			if (indexX0 < 0) { indexX0 = 0; }
			if (indexY0 < 0) { indexY0 = 0; }
			if (indexX1 >= numberX) { indexX1 = numberX - 1; }
			if (indexY1 >= numberY) { indexY1 = numberY - 1; }

			for (int jj = indexX0; jj <= indexX1; jj++) {
				for (int kk = indexY0; kk <= indexY1; kk++) {

					double elev = rectGridXY.getAltitude(jj, kk);
					// Cells whose value is not above -999.0 are skipped. The elev < gl test comes
					// first, so the costly point-in-polygon test runs only for values that would
					// lower the current minimum.
					if (elev > -999.0) {
						if (elev < gl) { // 最小値
							// 更に建物の中に入っているかも判定マスト。
							double x = rectGridXY.getCoordX(jj);
							double y = rectGridXY.getCoordY(kk);
							// gl is the lowest value among grid cells whose coordinate lies inside
							// any outer ring of the record. For example, inside values 12.4, 11.9
							// and 12.8 give gl = 11.9.
							for (int gg = 0; gg < polygonOutsideArray.length; gg++) {
								boolean isIn =
										polygonOutsideArray[gg].isInsideAngle(x, y, true);
								if (isIn == true) {
									gl = elev;
									gotSomething = true;
									break;
								}
							}
						}
					}
				}
			}
			
			// When no valid cell lies inside the record, gl is left empty. processDSM then leaves
			// the height empty for that record as well.
			if (gotSomething == false) {
		    	shpRecord[ii].setAttributeEmpty(fieldName_gl);
		    	iiNotSet++;
			}
			else {
		    	shpRecord[ii].setAttributeDouble(fieldName_gl, gl);
		    	iiSet++;
			}
	    }

		landReport.report(3,
				fieldName_gl + " をセットしたレコード数"
				+ " = " + Fmt.insertComma(iiSet));
		if (iiNotSet > 0) {
			// This second line is reported only when at least one record could not be set.
			landReport.report(6,
					fieldName_gl + " がセットできなかったレコード数"
					+ " = " + Fmt.insertComma(iiNotSet));
		}
		
		appMediator.showReportLastRow();
		return true;
	}

	// -----------
	//
	// DSMから各レコードの dsm と建物の高さを求める。
	//
	// -----------
	private boolean processDSM(SHPData data,
			CheckInfo opt, CheckInfo checkInfo
		) {

		// パラメータ リードするＴＩＦ（ＤＳＭ）ファイル
	    String openTifDsmFilePath = shpAddFieldPlateau0Dialog.getOpenTifDsm();
	    File dsmFile = new File(openTifDsmFilePath);
		File[] fileArray = TIFFileUtil.listupTifFiles(dsmFile, landReport);
		if (fileArray == null) {
			landReport.report(4,
					dsmFile.getAbsolutePath() + " TIFF(標高)ファイルがありません");
			return false;
		}
		
		// Progress fields are cleared before the DSM grid is read, so the text left over from
		// processDEM is not shown.
		measureString0 = null;
		measureString1 = null;
		measureCountAll = 0;
		measureCountCurrent = 0;
		
		// 標高のグリッドを読み込む。
		boolean readElevOnly = false;
		RectGridXY rectGridXY = TIFElevReadUtil.createRectGridXy(fileArray, opt, landReport, readElevOnly);
		if (measureCanceled == true) {
			return false;
		}
				
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
				
		double pitchX = rectGridXY.getPitchX();
		double pitchY = rectGridXY.getPitchY();
		
		// インデックスを格子の範囲内に収めるために格子の総数を取得する。
		int numberX = rectGridXY.getNumberX();
		int numberY = rectGridXY.getNumberY();

	    // 調べる
	    SHPRecord[] shpRecord = data.getRecordArrayAlive();
	    
	    String fieldName_gl = shpAddFieldPlateau0Dialog.getFieldName_gl();
	    String fieldName_dsm = shpAddFieldPlateau0Dialog.getFieldName_dsm();
	    String fieldName_height = shpAddFieldPlateau0Dialog.getFieldName_height();
	    
	    int iiSet = 0;
	    int iiNotSet = 0;
	    
	    measureString0 = "建物の高さの計算...";
		measureCountAll = shpRecord.length;
		for (int ii = 0; ii < shpRecord.length; ii++) {
			measureCountCurrent = ii;
			measureString1 = (ii + 1) + " / " + shpRecord.length;
			

			PolygonOutside[] polygonOutsideArray =
					shpRecord[ii].createPolygonOutside();

			Rect2d bbox = shpRecord[ii].getBoundingBox();
			// 一応余裕持たせる。
			int indexX0 = rectGridXY.getIndexX(bbox.minX - pitchX);
			int indexY0 = rectGridXY.getIndexY(bbox.minY - pitchY);
			int indexX1 = rectGridXY.getIndexX(bbox.maxX + pitchX);
			int indexY1 = rectGridXY.getIndexY(bbox.maxY + pitchY);
			// 格子の範囲内に収める
			if (indexX0 < 0) { indexX0 = 0; }
			if (indexY0 < 0) { indexY0 = 0; }
			if (indexX1 >= numberX) { indexX1 = numberX - 1; }
			if (indexY1 >= numberY) { indexY1 = numberY - 1; }
			
			// This collects every valid cell value that lies inside any outer ring of the record,
			// in no set order.
			ArrayList<Double> arrayList = new ArrayList<Double>();
			
			for (int jj = indexX0; jj <= indexX1; jj++) {
				for (int kk = indexY0; kk <= indexY1; kk++) {

					double elev = rectGridXY.getAltitude(jj, kk);
					if (elev > -999.0) {
						// 更に建物の中に入っているかも判定マスト。
						double x = rectGridXY.getCoordX(jj);
						double y = rectGridXY.getCoordY(kk);
						boolean isIn0 = false;
						for (int gg = 0; gg < polygonOutsideArray.length; gg++) {
							boolean isIn =
									polygonOutsideArray[gg].isInsideAngle(x, y, true);
							if (isIn == true) {
								isIn0 = true;
								break;
							}
						}
						if (isIn0 == true) {
							arrayList.add(new Double(elev));
						}
					}
				}
			}

			if (arrayList.isEmpty()) {
		    	shpRecord[ii].setAttributeEmpty(fieldName_dsm);
		    	shpRecord[ii].setAttributeEmpty(fieldName_height);
			    iiNotSet++;
			}
			else {
				Double[] elevArray = arrayList.toArray(new Double[arrayList.size()]);
				Arrays.sort(elevArray);
				
				double dsm = 0;
				
				// 中央値にする。
				int kk = elevArray.length / 2;
				if ((elevArray.length % 2) == 0) {
					dsm = (elevArray[kk - 1] + elevArray[kk]) / 2.0;
				}
				else {
					dsm = elevArray[kk];
				}
				
		    	shpRecord[ii].setAttributeDouble(fieldName_dsm, dsm);
			    
			    // 建物の高さ
			    String gl_attr = shpRecord[ii].getAttributeString(fieldName_gl);
			    if ((gl_attr == null) ||
			        (gl_attr.length() <= 0)
			    ) {
			    	shpRecord[ii].setAttributeEmpty(fieldName_height);
				    // iiNotSet counts records that lack either a dsm or a gl. iiSet counts only
				    // records that got a height.
				    iiNotSet++;
			    }
			    else {
				    String dsm_attr =
						shpRecord[ii].getAttributeString(fieldName_dsm);
				    double gl = StringUtil.parseDouble(gl_attr);
				    dsm = StringUtil.parseDouble(dsm_attr);
				    double height = dsm - gl;
			    	shpRecord[ii].setAttributeDouble(fieldName_height, height);
					iiSet++;
			    }
			}
	    }

		landReport.report(3,
				fieldName_height + " をセットしたレコード数"
				+ " = " + Fmt.insertComma(iiSet));
		if (iiNotSet > 0) {
			landReport.report(6,
					fieldName_height + " がセットできなかったレコード数"
					+ " = " + Fmt.insertComma(iiNotSet));
		}

		appMediator.showReportLastRow();
		return true;
	}
		
	// -----------
	//
	// 各レコードに三次メッシュコードを設定する。
	//
	// -----------
	private boolean processMeshCode(SHPData data,
			CheckInfo opt, CheckInfo checkInfo
		) {
		// Rings are built with the coordinate system number from the dialog, so it must match the
		// data for the mesh outlines to overlay the records.
		int coordSystemNumber = shpAddFieldPlateau0Dialog.getCoordSystemNumber();

		Rect2d bbox = data.getRect2d();
		// The request covers the bounding rectangle of all the data with third-order meshes, so
		// every record's box lies inside the returned set.
		BLMeshCode[] blMeshCode = 
			BLMeshCodeUtil.createBlMeshCode(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY,
					coordSystemNumber, DEGREE_NUMBER_3, false);
		// With no meshes, the error goes to ErrorLog rather than the report, and false ends
		// process03 before saving.
		if ((blMeshCode == null) || (blMeshCode.length == 0)) {
			ErrorLog.println(
					"SHPAddFieldPlateau0Action::processMeshCode blMeshCode is null");
			return false;
		}

		Chk.wrt("SHPAddFieldPlateau0Action::processMeshCode blMeshCode.length = " +
				 blMeshCode.length);
		
		// Each mesh outline becomes a one-ring PolygonOutside wrapped in a DataSetMesh. It is
		// stored with setObjectTemporary and read back with a cast in the record loop.
		for (int ii = 0; ii < blMeshCode.length; ii++) {
			Polyline2d poly2d =
					blMeshCode[ii].createPolyline2d(coordSystemNumber);
			// 座標の外郭。
			PolygonOutside polygonOutside =
					new PolygonOutside(poly2d.size(), poly2d.getX(), poly2d.getY(), null);			
			PolygonOutside[] polygonOutsideArray = new PolygonOutside[1];
			polygonOutsideArray[0] = polygonOutside;
			DataSetMesh dataSetMesh = new DataSetMesh(polygonOutsideArray);
			blMeshCode[ii].setObjectTemporary(dataSetMesh);
		}

		SHPRecord[] shpRecord = data.getRecordArrayAlive();

	    String fieldName_meshcode = shpAddFieldPlateau0Dialog.getFieldName_meshcode();
		
	    measureString0 = "三次メッシュコードを特定...";
		measureCountAll = shpRecord.length;
	    for (int ii = 0; ii < shpRecord.length; ii++) {
	        
			measureCountCurrent = ii;
			measureString1 = (ii + 1) + " / " + shpRecord.length;
			
			PolygonOutside[] polygonOutsideArray =
					shpRecord[ii].createPolygonOutside();
			
			Rect2d bbox2 = shpRecord[ii].getBoundingBox();
			
			// 図形との交差面積が最大のメッシュを選ぶ。
			BLMeshCode blMeshCordMax = null;
			{
				// areaBest starts at negative infinity, so the first intersecting mesh with a
				// non-null result wins even if its area is 0. The strict > keeps the earlier mesh
				// on ties. For example, a building lying 60% in mesh A and 40% in B gets A's code.
				double areaBest = Double.NEGATIVE_INFINITY;
				
				for (int jj = 0; jj < blMeshCode.length; jj++) {
					DataSetMesh dataSetMesh =
							(DataSetMesh)blMeshCode[jj].getObjectTemporary();
					// The cheap rectangle test rules out far meshes before the polygon
					// intersection is computed.
					boolean isIntersect = dataSetMesh.rect2d.isIntersect(bbox2);
					if (isIntersect == true) {
												
						Polyline3d[] pl3d = PolygonOutsideUtil.getIntersectionMulti(
								polygonOutsideArray, dataSetMesh.polygonOutside);
						if ((pl3d != null)) {
							double area  = Polyline3dUtil.getArea2D(pl3d);
							if (area > areaBest) {
								areaBest = area;
								blMeshCordMax = blMeshCode[jj];
							}
						}
					}
				}
				
				// One record that meets no mesh ends the whole step with false, so no file is
				// written. Records already handled keep their codes only in memory.
				if (blMeshCordMax == null) {
					ErrorLog.println(
							"SHPAddFieldPlateau0Action::processMeshCode blMeshCordMax is null for ii = " + ii);
					return false;
				}
			}
			
			String meshCode = blMeshCordMax.getMeshCodeString();
			Chk.wrt("SHPAddFieldPlateau0Action::processMeshCode ii = " + ii + " meshCode = " + meshCode);
			
			shpRecord[ii].setAttributeString(fieldName_meshcode, meshCode);
	    }
	    return true;
	}

	/**
	 * Pairs a mesh outline with its bounding rectangle, which is computed once in the constructor
	 * so that every record can reuse it for the quick rejection test.
	 */
	private class DataSetMesh {
		final PolygonOutside[] polygonOutside;
		final Rect2d rect2d;
		
		DataSetMesh(PolygonOutside[] poArray) {
			polygonOutside = poArray;
			rect2d = PolygonOutsideUtil.getRect2d(poArray);
		}
	}
}
