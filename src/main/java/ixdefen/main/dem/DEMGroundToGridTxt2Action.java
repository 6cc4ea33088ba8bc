/*
 * Checks gridded elevation text files against ground point text files. Each grid file is paired
 * with every ground file whose sheet name, taken from the file name by
 * StringUtil.getBodyNameBeforeUnderBar, matches it ignoring case. For each grid point, the ground
 * points inside a square of the dialog's grid size around it are counted. A row is recorded when
 * no ground point is found but the row's surface attribute is 1. processDialog or
 * processDialogForBatch prepares the dialog, then process00 runs process01 through process06 in
 * turn, and any recorded rows are written to one point shapefile per pair in the output folder.
 */
package ixdefen.main.dem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

// TODO - DEM アクション
public class DEMGroundToGridTxt2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	// 確認ルールのメニュー
	private static final String MENU_NAME = "グラウンドからグリッド(.txt)確認";

//==============================================================================
//	点ファイルの列番号
	private static final int INDEX_X = 1;
	/**
	 * X, Y and Z come from comma-separated columns 1, 2 and 3 of each row; process06 reads column
	 * 4 separately as the ground-surface attribute.
	 */
	private static final int INDEX_Y = 2;
	private static final int INDEX_Z = 3;

//==============================================================================
//	属性
	private static final int HEADER_ROW = 0;

	private static final int ATTRIBUTE_YET = -1;
    private static final int ATTRIBUTE_0 = 0;
    private static final int ATTRIBUTE_1 = 1;
    private static final int ATTRIBUTE_MINUS_9999 = -9999;
    private static final int ATTRIBUTE_MINUS_8888 = -8888;

//==============================================================================
//	DEM
	// 確認
	private static String FIELD_NAME_1 = "1";
	/**
	 * These six text field names are used both for the shapefile header and for each record's
	 * values in processSaveShpPoint, so a name changed here changes both; they take DataSet
	 * row_0_code through row_4_fileName and stringComment in that order.
	 */
	private static String FIELD_NAME_2 = "2";
	private static String FIELD_NAME_3 = "3";
	private static String FIELD_NAME_4 = "4";
	private static String FIELD_NAME_5 = "5";
	private static String FIELD_NAME_COMMENT = "COMMENT";

	// 属性を持ったグリッドの中心座標
	private static String FIELD_NAME_X = "X";
	/**
	 * Numeric fields that carry the flagged grid point's coordinates, each 13 wide with
	 * DECIMAL_PLACE_3 decimals.
	 */
	private static String FIELD_NAME_Y = "Y";
	private static String FIELD_NAME_Z = "Z";

	private static final int DECIMAL_PLACE_3 = 3;

    private static final double ELEVATION_MINUS_9999 = -9999.0;

//==============================================================================
    // 変数
	// TODO - パラメーターダイアログ
	private DEMGroundToGridTxt2Dialog demGroundToGridTxt2Dialog;

	// 今回の確認で出力済みのシェープファイル名（小文字）
	private Set<String> writtenShpNames = new HashSet<String>();

//------------------------------------------------------------------------------
	// コンストラクタ
	public DEMGroundToGridTxt2Action(boolean isEnabled, AppMediator appMediator) {
		// The menu name becomes this action's menuName, which process01 puts in its license
		// message.
		super(MENU_NAME, isEnabled, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never back to false, so once a check passes the flag
	 * stays set for this instance.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}


// 外部ダイアログ


	@Override
	public boolean processDialog() {
		// ライセンス チェック
		processCheckLicense();
		// A missing license only warns here; the run goes on and processSaveShpPoint passes the
		// state to the writer as isNoLicense.
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME
				, "ライセンスが設定されていないので、一部のデータを改変します");
		}

		// ダイアログ初期化
		super.measureInitialize();

		// ダイアログ入力パラメータ
		String classNameThis = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on first use; later calls reuse it and only
		// run initialize again.
		if (this.demGroundToGridTxt2Dialog == null) {
			this.demGroundToGridTxt2Dialog = new DEMGroundToGridTxt2Dialog(
				MENU_NAME, classNameThis, null, appMediator);

			this.demGroundToGridTxt2Dialog.initialize();
			this.demGroundToGridTxt2Dialog.pack();

			// ダイアログ 位置
			this.demGroundToGridTxt2Dialog.setLocationToCenter(landFrame);
		} else {
			this.demGroundToGridTxt2Dialog.initialize();
		}

		this.demGroundToGridTxt2Dialog.setVisible(true);
		// False means the dialog was closed without confirming; the dialog stays alive for the
		// next call.
		if (!this.demGroundToGridTxt2Dialog.isOK()) {
			return false;
		}

		return true;
	}

// TODO - 一括
	/**
	 * 一括確認用 - ダイアログ無し
	 * @param file - 入力ファイル：一つ
	 * @param landReport - レポート
	 */
	public void processDialogForBatch(File file, Reportable landReport) {
		// ライセンス チェック
		processCheckLicense();

		// ダイアログ入力パラメータ
		String classNameThis = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The batch path never shows the dialog; it only makes sure one exists so process02 to
		// process04 can read their settings. A new dialog gets the file through its constructor,
		// while an existing one gets it through updateIni before initialize runs.
		if (this.demGroundToGridTxt2Dialog == null) {
			this.demGroundToGridTxt2Dialog = new DEMGroundToGridTxt2Dialog(
				MENU_NAME, classNameThis, file, appMediator);

			this.demGroundToGridTxt2Dialog.initialize();
			this.demGroundToGridTxt2Dialog.pack();

			// ダイアログ 位置
			this.demGroundToGridTxt2Dialog.setLocationToCenter(landFrame);
		} else {
			this.demGroundToGridTxt2Dialog.updateIni(true, file);
			this.demGroundToGridTxt2Dialog.initialize();
		}
	}

//------------------------------------------------------------------------------
    @Override // WelraTroAction
    public boolean process00(
    	CheckInfo rule
    	, CheckInfo ruleGround
        , Rect3d rectAction) {
		// Returns true whatever happens further down; failures show up only as report lines or log
		// output.
		this.process01(rule, ruleGround, rectAction);

    	return true;
    }

//------------------------------------------------------------------------------
    // 外部ダイアログ用
    private void process01(
    	CheckInfo rule
    	, CheckInfo ruleGround
        , Rect3d rectAction) {
		// Reports the missing license at level 4 but still goes on to process02.
		if (!hasLicense) {
			landReport.report(4
				, this.menuName
				+ " - ライセンスが設定されていません");
		}

		this.process02(rule, ruleGround, rectAction);
    }

    // 外部ダイアログ用
    private void process02(
    	CheckInfo rule
    	, CheckInfo ruleGround
        , Rect3d rectAction) {
		// 一対一
		boolean isProcessOneOnOne = this.demGroundToGridTxt2Dialog.isProcessOneOnOne();
		// Only reports the two mode flags; process04 reads them again from the dialog to choose
		// how the ground index is built.
		landReport.report(3, "一対一 = " + isProcessOneOnOne);

		// 一対多
		boolean isProcessOneToMany = this.demGroundToGridTxt2Dialog.isProcessOneToMany();
		landReport.report(3, "一対多 = " + isProcessOneToMany);

		this.process03(rule, ruleGround, rectAction);
    }

    // 外部ダイアログ用
    private void process03(
    	CheckInfo rule
    	, CheckInfo ruleGround
        , Rect3d rectAction) {

    	File[] fileGrid = null;
    	File[] fileGround = null;

		// グリッド
		String openTxtGrid = this.demGroundToGridTxt2Dialog.getOpenTxtGrid();
		// The grid folder, ground folder and output folder are checked in that order, and the
		// first failure reports at level 4 and returns before any file is read.
		if (openTxtGrid == null || openTxtGrid.length() == 0) {
			landReport.report(4
				, "グリッドデータの入力フォルダが指定されていません");
			return; // エラー
		}

		// 存在チェック
		File openFileDirGrid = new File(openTxtGrid);
		if (!openFileDirGrid.exists()) {
			landReport.report(4
				, openTxtGrid
				+ " グリッドデータのフォルダがありません");
			return; // エラー
		}

		// フォルダチェック
		if (!openFileDirGrid.isDirectory()) {
			landReport.report(4
				, openTxtGrid
				+ " グリッドデータのフォルダはフォルダではありません");
			return; // エラー
		}

		// ファイル一覧チェック
		fileGrid = TXTFileUtil.listupTxtFiles(openFileDirGrid, landReport);

		// A null or empty list from TXTFileUtil.listupTxtFiles stops the run, just like a missing
		// folder.
		if (fileGrid == null || fileGrid.length == 0) {
			landReport.report(4
				, openTxtGrid
				+ " グリッドデータのフォルダに.txtファイルがありません");
			return; // エラー
		}

//---------------------------------------------------------------------------
		// グランド
		String openTxtGround = this.demGroundToGridTxt2Dialog.getOpenTxtGround();
		if (openTxtGround == null || openTxtGround.length() == 0) {
			landReport.report(4
				, "グラウンドの入力フォルダが指定されていません");
			return; // エラー
		}

		// 存在チェック
		File openFileDirGround = new File(openTxtGround);
		if (!openFileDirGround.exists()) {
			landReport.report(4
				, openTxtGround
				+ " グラウンドのフォルダがありません");
			return; // エラー
		}

		// フォルダチェック
		if (!openFileDirGround.isDirectory()) {
			landReport.report(4
				, openTxtGround
				+ " グラウンドのフォルダはフォルダではありません");
			return; // エラー
		}

		// ファイル一覧チェック
		fileGround = TXTFileUtil.listupTxtFiles(openFileDirGround, landReport);

		if (fileGround == null || fileGround.length == 0) {
			landReport.report(4
				, openTxtGround
				+ " グラウンドのフォルダに.txtファイルがありません");
			return; // エラー
		}

//---------------------------------------------------------------------------
		// 保存
		String saveShpPoint = this.demGroundToGridTxt2Dialog.getSaveShpPoint();
		if (saveShpPoint == null || saveShpPoint.length() == 0) {
			landReport.report(4
				, "確認のポイントのシェープファイル、出力フォルダが指定されていません");
			return; // エラー
		}

		// 存在チェック
		File saveFile = new File(saveShpPoint);
		if (!saveFile.exists()) {
			landReport.report(4
				, saveShpPoint
				+ " フォルダがありません");
			return; // エラー
		}

		// 確認
		this.process04(fileGrid, fileGround, saveFile, rule, ruleGround);
    }

    // 外部ダイアログ用
    private void process04(
    	File[] fileGrid
    	, File[] fileGround
    	, File saveFile
    	, CheckInfo rule
    	, CheckInfo ruleGround) {
    	// Clearing at the start of every run makes the numbered suffixes in process05 restart per
    	// run, while names still pile up across all grid files within the run.
    	this.writtenShpNames.clear();
    	PointChecker pointChecker = null;
		// When both flags are true, one-on-one wins: pointChecker stays null here and process05
		// builds a ground index for each matched pair.
		boolean isProcessOneOnOne = this.demGroundToGridTxt2Dialog.isProcessOneOnOne();
		boolean isProcessOneToMany = this.demGroundToGridTxt2Dialog.isProcessOneToMany();

		// 一対一の場合は、図番毎に process05 でグランドを読み込む
		if (!isProcessOneOnOne) {
			if (!isProcessOneToMany) {
				ErrorLog.println("DEMGroundToGridTxt2Action::process04 not yet");
				return;
			}

			// グランドのデータ列読み込み
			Point3s[] point3sGround = TXTReadPointUtil.readPointFile0(fileGround
				, INDEX_X, INDEX_Y, INDEX_Z
				, true, // isZcheck
				0.0 // height
				, 0 // selectedHeader
				, this, appMediator  // measureInterface
				, landReport);
			if (point3sGround == null) {
				ErrorLog.println("DEMGroundToGridTxt2Action::process04 point3sGround is null for ground");
				return;
			}
			appMediator.showReportLastRow();
			Chk.wrt("DEMGroundToGridTxt2Action::process04 point3sGround length = " + Fmt.insertComma(point3sGround.length));
			appMediator.updateMemoryStatus();

			// グランド 空間インデックス
			pointChecker = PointCheckerUtil.createPointChecker(point3sGround);
			appMediator.updateMemoryStatus();
    	}

		// グリッド、ディレクトリ
		for (int i = 0; i < fileGrid.length; i++) {
			String sheetNameGrid = StringUtil.getBodyNameBeforeUnderBar(
				fileGrid[i].getName());

			if (sheetNameGrid != null) {
				// グランド、ディレクトリ
				for (int j = 0; j < fileGround.length; j++) {
					String sheetNameGround = StringUtil.getBodyNameBeforeUnderBar(
						fileGround[j].getName());

					if (sheetNameGround == null) {
						Chk.wrt("DEMGroundToGridTxt2Action::process04 sheetNameGround is null for " + fileGround[j].getName());
					} else {
						// 同じ図番
						if (sheetNameGround.compareToIgnoreCase(sheetNameGrid) == 0) {
							this.process05(fileGrid[i], sheetNameGrid
								, fileGround[j], pointChecker
								, saveFile
								, rule, ruleGround);

							appMediator.showReportLastRow();
							appMediator.updateMemoryStatus();
						}
					}
				}
			} else {
				Chk.wrt("DEMGroundToGridTxt2Action::process04 sheetNameGrid is null for " + fileGrid[i].getName());
			}
		}
    }

    // 外部ダイアログ用
    /**
     * @param fileOpenTxtGrid - グリッド .txt
     * @param fileOpenTxtGround - グランド .txt
     */
    private void process05(
    	File fileOpenTxtGrid
    	, String grid_row_1_sheet
    	, File fileOpenTxtGround
    	, PointChecker pointChecker
    	, File fileSaveShpPoint
    	, CheckInfo rule
    	, CheckInfo ruleGround) {

		Chk.wrt("DEMGroundToGridTxt2Action::process05 fileOpenTxtGrid = " + fileOpenTxtGrid.getAbsolutePath());
		Chk.wrt("DEMGroundToGridTxt2Action::process05 fileOpenTxtGround = " + fileOpenTxtGround.getAbsolutePath());

		// グランド 空間インデックス
		if (pointChecker == null) {
			Point3s[] point3sGround = TXTReadPointUtil.readPointFile0(fileOpenTxtGround
				, INDEX_X, INDEX_Y, INDEX_Z
				, true // isZcheck
				, 0.0 // height
				, 0 // selectedHeader
				, this, landReport);
			if (point3sGround == null) {
				ErrorLog.println("DEMGroundToGridTxt2Action::process05 point3sGround is null for "
					+ fileOpenTxtGround.getAbsolutePath());
				return;
			}
			appMediator.showReportLastRow();
			Chk.wrt("DEMGroundToGridTxt2Action::process05 point3sGround length = " + Fmt.insertComma(point3sGround.length));
			appMediator.updateMemoryStatus();

			pointChecker = PointCheckerUtil.createPointChecker(point3sGround);
			appMediator.updateMemoryStatus();
		}

		// グリッド 読み込み
		Point3s[] point3sGrid = TXTReadPointUtil.readPointFile0(fileOpenTxtGrid
			, INDEX_X, INDEX_Y, INDEX_Z
			, true // isZcheck
			, 0.0 // height
			, 0 // selectedHeader
			, this, landReport);
		if (point3sGrid == null) {
			ErrorLog.println("DEMGroundToGridTxt2Action::process05 point3sGrid is null for "
				+ fileOpenTxtGrid.getAbsolutePath());
			return;
		}
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		Chk.wrt("DEMGroundToGridTxt2Action::process05 point3sGrid length = " + Fmt.insertComma(point3sGrid.length));

		// Holds the recorded rows for this one grid file; 10000 is only the starting capacity.
		ArrayList<DataSet> arrayList = new ArrayList<DataSet>
			(10000);
		// The progress counters are set before each row, so the text reads row i+1 of the total,
		// such as 3 / 1,000 during the third point.
		this.measureCountAll = point3sGrid.length;

		for (int i = 0; i < point3sGrid.length; i++) {
			this.measureCountCurrent = i;
			this.measureString1 = "グリッドの確認 "
				+ Fmt.insertComma(i+1) + " / "
				+ Fmt.insertComma(point3sGrid.length);

			// i + 1 is the point's 1-based position in point3sGrid, and it appears in the recorded
			// message as the row number.
			this.process06(fileOpenTxtGrid, grid_row_1_sheet
				, i + 1  // 行番号
				, point3sGrid[i]
				, fileOpenTxtGround, pointChecker, arrayList
				, rule, ruleGround);
		}

		// When no row is recorded, only a level-5 report is made and no shapefile is written for
		// this pair.
		if (arrayList.isEmpty()) {
			landReport.report(5
				, fileOpenTxtGrid.getAbsolutePath()
				+ " リストアップする項目は、ありません");
		} else {
			// ファイルに出力
			Object[] arrayObject = arrayList.toArray();
			DataSet[] dataSet = new DataSet[arrayObject.length];
			System.arraycopy(arrayObject, 0, dataSet, 0, arrayObject.length);

			landReport.report(6
				, fileOpenTxtGrid.getAbsolutePath()
				+ " リストアップする項目数 = "
				+ Fmt.insertComma(dataSet.length));

			// The output name is the sheet name. When one sheet is written more than once in
			// a run, later outputs get a numbered suffix such as <sheet>_2.shp.
			String shpBody = grid_row_1_sheet;
			// The add call both tests and records the name, lowercased, so AB12 and ab12 count as
			// the same name. The first output for sheet AB12 is AB12.shp, the second AB12_2.shp
			// and the third AB12_3.shp.
			for (int n = 2; !this.writtenShpNames.add(shpBody.toLowerCase()); n++) {
				shpBody = grid_row_1_sheet + "_" + n;
			}
			File fileShp = new File(fileSaveShpPoint
				, shpBody
				+ ".shp");

			this.processSaveShpPoint(dataSet, fileShp);
		}
    }

    // 外部ダイアログ用
    /**
     * @param fileOpenTxtGrid - グリッド .txt
     * @param grid_row_1_sheet - 図郭コード
     * @param lineNumber1Grid - 行番号
     * @param point3sGrid - X, Y, Z + 地表面属性
     * @param fileOpenTxtGround - グランド .txt
     * @param pointCheckerGround - グランド 空間インデックス
     * @param arrayList - 結果
     * @param rule - ルール
     * @param ruleGround - グランドのルール
     * @return true=OK
     */
    private boolean process06(
    	File fileOpenTxtGrid
    	, String grid_row_1_sheet
    	, int lineNumber1Grid
    	, Point3s point3sGrid
    	, File fileOpenTxtGround
    	, PointChecker pointCheckerGround
    	, ArrayList<DataSet> arrayList
    	, CheckInfo rule
    	, CheckInfo ruleGround) {

		// 元の行：先頭 + X + Y + Z + 地表面属性
		String s0 = (String)point3sGrid.getSource();
		if (s0 == null) {
			ErrorLog.println("DEMGroundToGridTxt2Action::process06 string0 is null for "
				+ fileOpenTxtGrid.getAbsolutePath());
			return false;
    	}

		// カンマで分割
		String[] s1 = StringUtil.parseCommaToString(s0);

		// At least five comma fields are needed, because index 4 is the surface attribute.
		if (s1.length < 5) {
			ErrorLog.println("DEMGroundToGridTxt2Action::process06 string1.lenggth = " + s1.length
				+ " string0 = " + s0
				+ " for " + fileOpenTxtGrid.getAbsolutePath());
			return false;
		}

		// 地表面属性
		int attribute4Grid = StringUtil.parseInt(s1[4]);

		// Half the grid size gives a square centred on the grid point. For example, a size of 5.0
		// and a centre of (100, 200) give X from 97.5 to 102.5 and Y from 197.5 to 202.5.
		double gridSize2 = this.demGroundToGridTxt2Dialog.getGridSizeDouble() / 2.0;
		double xGridCenter = point3sGrid.x;
		double yGridCenter = point3sGrid.y;

		// Only the returned count is used; the new list passed in is dropped after the call.
		int size = pointCheckerGround.listInRectangleRiver(
			xGridCenter - gridSize2, yGridCenter - gridSize2,
			xGridCenter + gridSize2, yGridCenter + gridSize2,
			new ArrayList<>(100));
		// Only one case is recorded: no ground point in the square while the attribute is 1.
		// Attribute 0 with ground present is only written to the check log, and other attribute
		// values are not acted on.
		if (size == 0) {
			// グランドが無い
			if (attribute4Grid == ATTRIBUTE_1) {
				Chk.wrt("DEMGroundToGridTxt2Action::process05 lineNumber = "
					+  lineNumber1Grid
					+ " attribute = " + attribute4Grid
					+ " size = " + size);

				// 結果
				DataSet dataSet = new DataSet();

				// Each recorded row carries its code, sheet, kind, message with the row number,
				// grid file name, remark and the grid point itself for the geometry.
				dataSet.row_0_code = "LS0309"; // 確認コード
				dataSet.row_1_sheet = grid_row_1_sheet; // 図郭コード
				dataSet.row_2_kind = "グリッドデータ(csv)"; // 対象種別
				dataSet.row_3_message = "地表面属性値に誤りがあります"
					+ "[" + lineNumber1Grid + "行]" + "0≠1"; // 誤記内容
				dataSet.row_4_fileName = fileOpenTxtGrid.getName(); // 対象名称(ファイル)
				dataSet.stringComment = "グリッドを囲む正方形の中にグラウンドのポイントがないのに、地表面属性が真=1と"
					+ fileOpenTxtGrid.getName() + "に記録されています"; // 備考
				dataSet.point3sGrid = point3sGrid;

				// 確認
				arrayList.add(dataSet);
			}
		} else {
			// グランドがある
			if (attribute4Grid == ATTRIBUTE_0) {
				Chk.wrt("DEMGroundToGridTxt2Action::process05 lineNumber = "
						+  lineNumber1Grid
						+ " attribute = " + attribute4Grid
						+ " size = " + size);
			}
		}

    	return true;
    }

//------------------------------------------------------------------------------
    /**
     * ポイントのシェープファイルを保存
     * @param dataSet - 結果リスト
     * @param fileShpPoint - 出力ファイル
     */
    private void processSaveShpPoint(DataSet[] dataSet, File fileShpPoint) {
		// A null or empty result array, or a null file, writes nothing.
		if (dataSet == null || dataSet.length == 0) {
			return;
		}

		if (fileShpPoint == null) {
			return;
		}

		// ヘッダ項目
		int fieldNumber = 9;
		String[] fieldNames = new String[fieldNumber];
		char[] fieldTypes = new char[fieldNumber];
		int[] fieldLengths = new int[fieldNumber];
		int[] fieldDecimals = new int[fieldNumber];

		int[] fieldIndex0Numbers = null; // ファイルのフィールドと、配列の添え字=項目番号
		int[] fieldNumber0Indexs = null; // 配列の添え字=項目番号とファイルのフィールド

		// 項目番号
		int i0 = 0;

		fieldNames[i0] = FIELD_NAME_1;
		fieldTypes[i0] = 'C';
		fieldLengths[i0] = 254;
		i0++;

		fieldNames[i0] = FIELD_NAME_2;
		fieldTypes[i0] = 'C';
		fieldLengths[i0] = 254;
		i0++;

		fieldNames[i0] = FIELD_NAME_3;
		fieldTypes[i0] = 'C';
		fieldLengths[i0] = 254;
		i0++;

		fieldNames[i0] = FIELD_NAME_4;
		fieldTypes[i0] = 'C';
		fieldLengths[i0] = 254;
		i0++;

		fieldNames[i0] = FIELD_NAME_5;
		fieldTypes[i0] = 'C';
		fieldLengths[i0] = 254;
		i0++;

		fieldNames[i0] = FIELD_NAME_COMMENT;
		fieldTypes[i0] = 'C';
		fieldLengths[i0] = 254;
		i0++;

		// 座標
		fieldNames[i0] = FIELD_NAME_X;
		fieldTypes[i0] = 'N';
		fieldLengths[i0] = 13;
		fieldDecimals[i0] = DECIMAL_PLACE_3; // 小数点以下 桁数
		i0++;

		fieldNames[i0] = FIELD_NAME_Y;
		fieldTypes[i0] = 'N';
		fieldLengths[i0] = 13;
		fieldDecimals[i0] = DECIMAL_PLACE_3; // 小数点以下 桁数
		i0++;

		// i0 is not incremented after Z because Z is the last of the nine slots, index 8.
		fieldNames[i0] = FIELD_NAME_Z;
		fieldTypes[i0] = 'N';
		fieldLengths[i0] = 13;
		fieldDecimals[i0] = DECIMAL_PLACE_3; // 小数点以下 桁数

		// ファイルデータ
		SHPData shpDataPoint = new SHPData(
			11 // ポイント
			, fileShpPoint.getName()
			, fileShpPoint.getAbsolutePath()
			, fieldNames
			, fieldTypes
			, fieldLengths
			, fieldDecimals
			, fieldIndex0Numbers
			, fieldNumber0Indexs
			, landReport);

		shpDataPoint.setEditable(); // 編集可

		// ポイントのレコード
		for (int jScan = 0; jScan < dataSet.length; jScan++) {
			// 一つのレコード
			SHPRecord shpRecord = shpDataPoint.createNewRecord();

			shpRecord.setAttributeString(
				FIELD_NAME_1, dataSet[jScan].row_0_code);

			shpRecord.setAttributeString(
				FIELD_NAME_2, dataSet[jScan].row_1_sheet);

			shpRecord.setAttributeString(
				FIELD_NAME_3, dataSet[jScan].row_2_kind);

			shpRecord.setAttributeString(
				FIELD_NAME_4, dataSet[jScan].row_3_message);

			shpRecord.setAttributeString(
				FIELD_NAME_5, dataSet[jScan].row_4_fileName);

			shpRecord.setAttributeString(
				FIELD_NAME_COMMENT, dataSet[jScan].stringComment);

			// 座標
			shpRecord.setAttributeDouble(
				FIELD_NAME_X, dataSet[jScan].point3sGrid.x);

			shpRecord.setAttributeDouble(
				FIELD_NAME_Y, dataSet[jScan].point3sGrid.y);

			shpRecord.setAttributeDouble(
				FIELD_NAME_Z, dataSet[jScan].point3sGrid.z);

			// シェープ形状
			shpRecord.addElement(new SHPPoint(
				dataSet[jScan].point3sGrid.x, dataSet[jScan].point3sGrid.y, dataSet[jScan].point3sGrid.z
				, true // isVisible
				, false
				, shpRecord));

			shpDataPoint.addRecord(shpRecord);
		}

		// ライセンス
		boolean isNoLicense = !hasLicense;

		SHPWriteUtil.writeShpFile(shpDataPoint, fileShpPoint, landReport
			, "レコード数=" + Fmt.insertComma(dataSet.length)
			, isNoLicense);
    }

//------------------------------------------------------------------------------
    private class DataSet {
        /**
         * One recorded row: five text columns and a remark that become shapefile fields 1 to 5 and
         * COMMENT, plus the grid point for X, Y, Z and the geometry.
         */
        String row_0_code;
        String row_1_sheet;
        String row_2_kind;
        String row_3_message;
        String row_4_fileName;
        String stringComment;
        Point3s point3sGrid;
    }
//------------------------------------------------------------------------------

}
