/*
 * Compares two elevation rasters read from TIFF files, a past or base set and a present or
 * reference set, and marks every grid point where the present surface stands at least a chosen
 * height above the past one as a square embankment cell. The dialog supplies every setting and
 * path, so processDialog or processDialogForBatch must run before process00, which then passes
 * control down the fixed chain process01 to process04. process04 builds the cells, can drop cells
 * with no edge neighbour, and writes the square cells to SHP and DXF. When a polygon output is
 * requested, it traces the outlines of connected cells, can drop small outlines by area, and
 * writes them to SHP with per-polygon totals and to KML or KMZ. When hasLicense is false, the SHP
 * and DXF writers are called with drawW set.
 */
package ixdefen.main.tif;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 2つのTIFF(標高)から盛土の箇所と高さを取り出すメニューアクション。
 */
public class TIFFElevToEmbankment0Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;

	/** このアクションの動作名 */
	private static final String	MENU_NAME = "TIFF(\u6a19\u9ad8)\u304b\u3089\u76db\u571f\u306e\u7bc4\u56f2\u3068\u9ad8\u3055";	
	
	/** 過去を表す属性名(SHPファイル) */
	private static final String FIELD_NAME_PAST = "PAST";
	/** 現在を表す属性名(SHPファイル) */
	private static final String FIELD_NAME_PRESENT = "PRESENT";
	/** 盛土厚を表す属性名(SHPファイル) */
	private static final String FIELD_NAME_EMBANKMENT = "EMBANKMENT";
	/** 色を表す属性名(SHPファイル) */
	private static final String FIELD_NAME_COLOR = "COLOR";

	
	/** ID(SHPファイル) */
	private static final String FIELD_NAME_ID = "ID";
	/** 面積(SHPファイル) */
	private static final String FIELD_NAME_AREA = "AREA";
	/** 体積(SHPファイル) */
	private static final String FIELD_NAME_VOLUME = "VOLUME";
	/** 高さ(SHPファイル) */
	private static final String FIELD_NAME_HEIGHT = "HEIGHT";
	/** 厚さ(SHPファイル) */
	private static final String FIELD_NAME_THICKNESS = "THICKNESS";

	
	
	// ダイアログ。１つだけ生成し、使いまわす
	private TIFFElevToEmbankment0Dialog	tiffElevToEmbankment0Dialog;

	/**
	 * コンストラクタ
	 * @param batch バッチ処理
	 */
	public TIFFElevToEmbankment0Action(boolean batch, AppMediator appMediator)
	{
		// The batch flag and mediator go to the parent unchanged; the dialog is not created here
		// but on the first call to processDialog or processDialogForBatch, so one of those must
		// run before process00 reads any setting.
		super(MENU_NAME, batch, appMediator);
	}

	/**
	 * ライセンスのチェック
	 */
	private void processCheckLicense()
	{
		// Each of the three checks can only set hasLicense to true and none of them clears it, so
		// once granted the flag stays true for this action object even if a later check would
		// fail.
		if (OptOpt.option_fukken_co_jp_20160723() == true) {
			hasLicense = true;		// 対応する
		}
		
		if (OptOpt.option_aratani_co_jp_20231106() == true) {
			hasLicense = true;		// 対応する
		}
		
		if (AppOpt.isLicenseOK() == true) {
			hasLicense = true;		// 対応する
		}
	}

	@Override
	public boolean processDialog()
	{
		// The licence is checked again on every interactive run; without it the run still goes on
		// after the warning, and the output writers later get drawW set to true.
		processCheckLicense();
		if (hasLicense == false) {
			appMediator.showWarningDialog(menuName, "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u30c7\u30fc\u30bf\u3092\u6539\u5909\u3057\u307e\u3059");
		}
		
		// ダイアログ名。暫定的にクラス名と同じ
		String classNameAction = Util.getClassName();

		// ダイアログの親のフレーム
		LandFrame parent = appMediator.getLandFrame();

		// ダイアログオブジェクトは１つだけ生成し、使いまわす
		if (tiffElevToEmbankment0Dialog == null) {
			// Only on the first call is the dialog built, with no initial file, then packed and
			// centred once; later calls only run initialize again, so the dialog is not repacked
			// or recentred.
			tiffElevToEmbankment0Dialog = new TIFFElevToEmbankment0Dialog(MENU_NAME, classNameAction, null, appMediator);
			tiffElevToEmbankment0Dialog.initialize();
			tiffElevToEmbankment0Dialog.pack();
			tiffElevToEmbankment0Dialog.setLocationToCenter(parent);
		} else {
			tiffElevToEmbankment0Dialog.initialize();
		}
		
		// このアクションを実行したダイアログを表示
		tiffElevToEmbankment0Dialog.setVisible(true);
		
		// OKで閉じなかったときは処理しない
		if (tiffElevToEmbankment0Dialog.isOK() == false) {
			// Closing the dialog any way other than OK returns false, signalling that no
			// processing should follow.
			return false;
		}
		
		// trueのとき、処理する
		return true;
	}

	/**
	 * ダイアログを準備する。バッチ処理用
	 * @param fileIni 対象のファイルまたはディレクトリ
	 * @param reportable バッチ処理のユーザーインターフェイス。
	 */
	public void processDialogForBatch(File fileIni, Reportable reportable)
	{
		// Unlike processDialog, the batch path shows no warning and never makes the dialog
		// visible, so the values it holds after initialize are the ones process00 reads.
		processCheckLicense();
		
		// ダイアログ名。暫定的にクラス名と同じ
		String classNameAction = Util.getClassName();

		// ダイアログの親のフレーム
		LandFrame parent = appMediator.getLandFrame();

		// ダイアログオブジェクトは１つだけ生成し、使いまわす
		if (tiffElevToEmbankment0Dialog == null) {
			tiffElevToEmbankment0Dialog = new TIFFElevToEmbankment0Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
			tiffElevToEmbankment0Dialog.initialize();
			tiffElevToEmbankment0Dialog.pack();
			tiffElevToEmbankment0Dialog.setLocationToCenter(parent);
		} else {
			// On reuse the dialog is pointed at the new fileIni through updateIni before
			// initialize, so each batch target gets its own settings; on first creation fileIni
			// goes to the constructor instead.
			tiffElevToEmbankment0Dialog.updateIni(true, fileIni);
			tiffElevToEmbankment0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo oldInfo, CheckInfo newInfo, Rect3d rect3d)
	{
		// ライセンスの確認
		if (hasLicense == false) {
			String	dialogName = menuName + " - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093";
			// A missing licence is only reported here; processing still runs in full.
			landReport.report(4, dialogName);
		}

		// 処理実装
		process01(oldInfo, newInfo, rect3d);

		// Always true, even when a later step stops early after reporting a problem, so the result
		// does not show whether any file was written.
		return true;
	}

	/**
	 * 処理の実装
	 */
	private void process01(CheckInfo oldInfo, CheckInfo newInfo, Rect3d rect3d)
	{
		process02(oldInfo, newInfo, rect3d);
	}

	/** 
	 * 処理の実装。設定値をレポートに出力する
	 */
	private void process02(CheckInfo oldInfo, CheckInfo newInfo, Rect3d rect3d)
	{
		// ・出力のグリッドの間隔
		double gridSize = tiffElevToEmbankment0Dialog.getGridSize();
		// Each setting goes to the report before any file is read, so a run that stops early still
		// records what it was asked to do.
		landReport.report(3, "\u51fa\u529b\u306e\u30b0\u30ea\u30c3\u30c9\u306e\u9593\u9694 = " + gridSize + " m");
		
		// ・シェープファイルの平面直角座標系の座標系の番号
		int coordSystemNumber = tiffElevToEmbankment0Dialog.getCoordSystemNumber();
		landReport.report(3, "\u5e73\u9762\u76f4\u89d2\u5ea7\u6a19\u7cfb = " + coordSystemNumber);
		
		// ・シェープファイルのフィールドの小数点以下桁数
		int decimalPlace = tiffElevToEmbankment0Dialog.getDecimalPlace();
		landReport.report(3, "\u51fa\u529b\u3059\u308b\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u306e\u30d5\u30a3\u30fc\u30eb\u30c9\u306e\u5c0f\u6570\u70b9\u4ee5\u4e0b\u6841\u6570 = " + decimalPlace);

		// ・単独の正方形は除く
		boolean isRemoveAlone = tiffElevToEmbankment0Dialog.isRemoveAlone();
		landReport.report(3, "\u5358\u72ec\u306e\u6b63\u65b9\u5f62\u306f\u9664\u304f = " + isRemoveAlone);
		
		// ・盛土とみなす標高差
		double embankmentHeight = tiffElevToEmbankment0Dialog.getEmbankmentHeight();
		landReport.report(3, "\u76db\u571f\u306e\u9ad8\u3055 = " + embankmentHeight + " m");

		// ・盛土のポリゴンの面積で絞り込むか
		boolean isEmbankmentPolygonArea = tiffElevToEmbankment0Dialog.isEmbankmentPolygonArea();
		landReport.report(3, "\u76db\u571f\u306e\u30dd\u30ea\u30b4\u30f3\u306e\u9762\u7a4d\uff08\u30dd\u30ea\u30b4\u30f3\u306e\u5916\u5468\u306e\u9762\u7a4d\uff09 = " + isEmbankmentPolygonArea);

		// ・盛土のポリゴンの面積
		if (isEmbankmentPolygonArea == true) {
			// The area limit is reported only when area filtering is on, which matches process04,
			// where the limit is applied only in that case.
			double embankmentPolygonArea = tiffElevToEmbankment0Dialog.getEmbankmentPolygonArea();
			landReport.report(3, "\u76db\u571f\u306e\u30dd\u30ea\u30b4\u30f3\u306e\u9762\u7a4d\uff08\u30dd\u30ea\u30b4\u30f3\u306e\u5916\u5468\u306e\u9762\u7a4d\uff09 = " + embankmentPolygonArea + " \u5e73\u65b9\u30e1\u30fc\u30c8\u30eb");
		}
		appMediator.showReportLastRow();

		// Report and screen updates are finished before the heavy work starts in process03.
		process03(oldInfo, newInfo, rect3d);
	}

	/**
	 * 処理の実装。入出力のファイルを準備する
	 */
	private void process03(CheckInfo oldInfo, CheckInfo newInfo, Rect3d rect3d)
	{
		// ・範囲指定のTriPointTileオブジェクト
		TriPointTile rangeTriPointTile = null;
		// A range file is optional; when it is enabled but its name is empty, the run stops here
		// with a report line, before any output path is prepared.
		if (tiffElevToEmbankment0Dialog.isOpenAny() == true) {	// あれば有効
			String openAnyName = tiffElevToEmbankment0Dialog.getOpenAny();
			// 未指定や文字数0は処理不能
			if ((openAnyName == null) || (openAnyName.length() == 0) ) {
				landReport.report(4, "\u7bc4\u56f2\u6307\u5b9a\u306e\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			// 範囲指定のファイルを読み込む
			rangeTriPointTile = DifferentExtensions.createTriPointTile(2, openAnyName, tiffElevToEmbankment0Dialog.getCoordSystemNumber(), oldInfo, appMediator);
			if (rangeTriPointTile == null) {
				return;
			}
			// 画面更新
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
		}

		// ・盛土の正方形のSHPファイル、なければnull
		File embankmentSquareSHP = null;
		String SaveShpEmbankmentSquareName = tiffElevToEmbankment0Dialog.getSaveShpEmbankmentSquare();
		// An empty or null name means this output is not wanted: the File stays null and process04
		// skips it. A name without the shp extension gets it appended, so out becomes out.shp.
		if ((SaveShpEmbankmentSquareName != null) && (SaveShpEmbankmentSquareName.length() > 0) ) {
			// 拡張子が異なる場合
			if (StringUtil.isSameExtension(SaveShpEmbankmentSquareName, "shp") == false) {
				SaveShpEmbankmentSquareName = SaveShpEmbankmentSquareName + ".shp";
			}
			embankmentSquareSHP = new File(SaveShpEmbankmentSquareName);			
		}

		// ・盛土の正方形のDXFファイル、なければnull
		File embankmentSquareDXF = null;
		String saveDxfEmbankmentSquareName = tiffElevToEmbankment0Dialog.getSaveDxfEmbankmentSquare();
		// Same rule for the DXF square output: empty skips it, a missing dxf extension is
		// appended.
		if ((saveDxfEmbankmentSquareName != null) && (saveDxfEmbankmentSquareName.length() > 0) ) {
			// 拡張子が異なる場合
			if (StringUtil.isSameExtension(saveDxfEmbankmentSquareName, "dxf") == false) {
				saveDxfEmbankmentSquareName = saveDxfEmbankmentSquareName + ".dxf";
			}
			embankmentSquareDXF = new File(saveDxfEmbankmentSquareName);			
		}

		// ・盛土のポリゴンのSHPファイル、なければnull
		File embankmentPolygonSHP = null;
		String SaveShpEmbankmentPolygonName = tiffElevToEmbankment0Dialog.getSaveShpEmbankmentPolygon();
		// Same rule for the polygon SHP output; the square and polygon SHP names are independent.
		if ((SaveShpEmbankmentPolygonName != null) && (SaveShpEmbankmentPolygonName.length() > 0) ) {
			// 拡張子が異なる場合
			if (StringUtil.isSameExtension(SaveShpEmbankmentPolygonName, "shp") == false) {
				SaveShpEmbankmentPolygonName = SaveShpEmbankmentPolygonName + ".shp";
			}
			embankmentPolygonSHP = new File(SaveShpEmbankmentPolygonName);			
		}

		// ・盛土のポリゴンのKMLファイル、なければnull
		File embankmentPolygonKML = null;
		String saveKmlEmbankmentPolygonName = tiffElevToEmbankment0Dialog.getSaveKmlEmbankmentPolygon();
		// Both kml and kmz are accepted as they are; anything else gets .kml added, so a KMZ is
		// written only when the name already ends in kmz, which processSaveKmlEmbankmentPolygon
		// checks again.
		if ((saveKmlEmbankmentPolygonName != null) && (saveKmlEmbankmentPolygonName.length() > 0) ) {
			// 拡張子が異なる場合
			if ((StringUtil.isSameExtension(saveKmlEmbankmentPolygonName, "kml") == false) && (StringUtil.isSameExtension(saveKmlEmbankmentPolygonName, "kmz") == false) ) {
				saveKmlEmbankmentPolygonName = saveKmlEmbankmentPolygonName + ".kml";
			}
			embankmentPolygonKML = new File(saveKmlEmbankmentPolygonName);			
		}

		// ファイル指定かフォルダ指定か
		if (tiffElevToEmbankment0Dialog.isFileOrFolderFile() == true) {
			// ファイル指定の処理
			
			// 過去・基準のTIFFファイル
			String pastOpenTifName = tiffElevToEmbankment0Dialog.getOpenTifPast();
			// 未指定などの場合
			File pastOpenTifFile = new File(pastOpenTifName);
			if (pastOpenTifFile.exists() == false) {
				landReport.report(4, pastOpenTifName + " \u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			File[] arrayTifPastFile = new File[1];
			arrayTifPastFile[0] = pastOpenTifFile;
			
			// 現在・参照のTIFFファイル
			String presentOpenTifName = tiffElevToEmbankment0Dialog.getOpenTifPresent();
			// 未指定などの場合
			File presentOpenTifFile = new File(presentOpenTifName);
			if (presentOpenTifFile.exists() == false) {
				landReport.report(4, presentOpenTifName + " \u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			File[] arrayTifPresentFile = new File[1];
			arrayTifPresentFile[0] = presentOpenTifFile;
			
			// These inherited counters are reset to zero only in file mode; the folder branch
			// calls process04 without resetting them.
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			
			process04(arrayTifPastFile, arrayTifPresentFile, rangeTriPointTile,
					embankmentSquareSHP, embankmentSquareDXF, embankmentPolygonSHP, embankmentPolygonKML,
					oldInfo, newInfo, rect3d);
			
		} else {
			// フォルダ指定の処理
			
			// 過去・基準のTIFFフォルダ
			String pastOpenTifName = tiffElevToEmbankment0Dialog.getOpenTifPast();
			// 未指定などの場合
			File pastOpenTifFile = new File(pastOpenTifName);
			if (pastOpenTifFile.exists() == false) {
				landReport.report(4, pastOpenTifName + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			// リスト化
			File[] arrayTifPastFile = TIFFileUtil.listupTifFiles(pastOpenTifFile, landReport);
			if (arrayTifPastFile == null) {
				return;
			}
			
			// 現在・参照のTIFFフォルダ
			String presentOpenTifName = tiffElevToEmbankment0Dialog.getOpenTifPresent();
			// 未指定などの場合
			File presentOpenTifFile = new File(presentOpenTifName);
			if (presentOpenTifFile.exists() == false) {
				landReport.report(4, presentOpenTifName + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			// リスト化
			File[] arrayTifPresentFile = TIFFileUtil.listupTifFiles(presentOpenTifFile, landReport);
			if (arrayTifPresentFile == null) {
				return;
			}
			
			// TIFFの格子のセットを作成し処理
			process04(arrayTifPastFile, arrayTifPresentFile, rangeTriPointTile,
					embankmentSquareSHP, embankmentSquareDXF, embankmentPolygonSHP, embankmentPolygonKML, 
					oldInfo, newInfo, rect3d);
		}
	}

	/**
	 * 処理の実装。TIFFの格子のセットを作成し処理
	 */
	private void process04(File[] arrayTifPastFile, File[] arrayTifPresentFile,
			TriPointTile rangeTriPointTile, 
			File embankmentSquareSHP, File embankmentSquareDXF,
			File embankmentPolygonSHP, File embankmentPolygonKML,
			CheckInfo oldInfo, CheckInfo newInfo, Rect3d rect3d)
	{
		// TIFFの格子のセットを作成し処理
		DataSet[] arrayListDataSetEmbankment = processCreateDataSet(arrayTifPastFile, arrayTifPresentFile, rangeTriPointTile, oldInfo, newInfo);
		// Null means there is nothing to write, for example no input file, no overlap between the
		// sides or with the range shape, or no point above the threshold.
		if (arrayListDataSetEmbankment == null) {
			return;
		}
		Chk.wrt("TIFFElevToEmbankment0Action::process04 arrayListDataSetEmbankment " + Fmt.insertComma(arrayListDataSetEmbankment.length));
		
		// 単独の正方形は除く
		if (tiffElevToEmbankment0Dialog.isRemoveAlone() == true) {
			// Removal runs before any output, so the square files and the polygon files all see
			// the same filtered cells.
			arrayListDataSetEmbankment = processRemveAlone(arrayListDataSetEmbankment);
			if (arrayListDataSetEmbankment == null) {
				return;
			}
		}
		
		if (embankmentSquareSHP != null) {
			processSaveShpEmbankmentSquare(arrayListDataSetEmbankment, embankmentSquareSHP);
		}
		
		if (embankmentSquareDXF != null) {
			processSaveDxfEmbankmentSquare(arrayListDataSetEmbankment, embankmentSquareDXF);
		}
		
		if ((embankmentPolygonSHP != null) || (embankmentPolygonKML != null)) {
			// Outlines are traced only when at least one polygon output is wanted; measureString0
			// labels the progress display during tracing and is reset right after.
			appMediator.showReportLastRow();
			measureString0 = "\u6b63\u65b9\u5f62\u306e\u96c6\u5408\u304b\u3089\u3001\u8f2a\u90ed\u306e\u30dd\u30ea\u30b4\u4f5c\u6210...";

			PolygonOutside[] polygonOutside = processCreatePolygonOutside(arrayListDataSetEmbankment);
			super.measureResetStringAndCount();
			if (polygonOutside != null) {
				// 結果は、別の変数に代入
				PolygonOutside[] filteredPolygonOutside = polygonOutside;
				// 面積で絞り込む
				if (tiffElevToEmbankment0Dialog.isEmbankmentPolygonArea() == true) {
					double embankmentPolygonArea = tiffElevToEmbankment0Dialog.getEmbankmentPolygonArea();
					// removeAreaSmall0 returns null when no outline reaches the limit; the run
					// ends there, before either polygon file is written, even if only one of them
					// was requested.
					filteredPolygonOutside = PolygonOutsideUtil.removeAreaSmall0(polygonOutside, embankmentPolygonArea, false);
					if (filteredPolygonOutside == null) {
						landReport.report(6, "\u9762\u7a4d\u304c" + embankmentPolygonArea + "\u4ee5\u4e0a\u306e\u76db\u571f\u306f\u3042\u308a\u307e\u305b\u3093");
						return;
					}
				} 
				
				// 盛土のポリゴンのSHPファイル
				if (embankmentPolygonSHP != null) {
					// The full cell array goes along with the filtered outlines, so cells that
					// fall inside no kept outline add to no polygon's totals.
					processSaveShpEmbankmentPolygon(arrayListDataSetEmbankment, filteredPolygonOutside, embankmentPolygonSHP);
				} 
				
				// 盛土のポリゴンのKMLファイル
				if (embankmentPolygonKML != null) {
					processSaveKmlEmbankmentPolygon(filteredPolygonOutside, embankmentPolygonKML);
				} 
			}
		}
	}
	
	/**
	 * 処理の実装。新旧の格子の標高差から盛土の部分を作成する
	 */
	private DataSet[] processCreateDataSet(File[] arrayTifPastFile, File[] arrayTifPresentFile ,
			TriPointTile rangeTriPointTile, 
			CheckInfo oldInfo, CheckInfo newInfo)
	{
		// ---- 存在確認
		if ( (arrayTifPastFile == null) || (arrayTifPastFile.length == 0) ) {
			// An empty or null list on either side returns null without a report line.
			return null;
		}
		if ( (arrayTifPresentFile == null) || (arrayTifPresentFile.length == 0) ) {
			return null;
		}
		landReport.report(3, "TIFF(\u6a19\u9ad8)\u30d5\u30a1\u30a4\u30eb\u6570\uff08\u904e\u53bb\u30fb\u57fa\u6e96\uff09 = " + Fmt.insertComma(arrayTifPastFile.length));		
		landReport.report(3, "TIFF(\u6a19\u9ad8)\u30d5\u30a1\u30a4\u30eb\u6570\uff08\u73fe\u5728\u30fb\u53c2\u7167\uff09 = " + Fmt.insertComma(arrayTifPresentFile.length));		
		
		// ---- 範囲指定のポリゴンで絞込み
		if (rangeTriPointTile != null) {
			// Files are preselected only by the bounding rectangle of the range shape; the exact
			// shape is tested point by point in the scan below.
			Rect2d rect2d = rangeTriPointTile.getRec2d();
			int coordSystemNumber = tiffElevToEmbankment0Dialog.getCoordSystemNumber();
			
			boolean isTrueOnlyTop = false;
			
			File[] arrayTifPastFileSelected = TIFElevReadUtil.selectTifFileRect(arrayTifPastFile, rect2d, coordSystemNumber, landReport, isTrueOnlyTop);
			File[] arrayTifPresentFileSelected = TIFElevReadUtil.selectTifFileRect(arrayTifPresentFile, rect2d, coordSystemNumber, landReport, isTrueOnlyTop);
			if (arrayTifPastFileSelected == null) {
				landReport.report(4, "\u7bc4\u56f2\u6307\u5b9a\u306e\u30dd\u30ea\u30b4\u30f3\u3068\u91cd\u306a\u308b\u904e\u53bb\u30fb\u57fa\u6e96\u306eTIFF(\u6a19\u9ad8)\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");	
			}
			if (arrayTifPresentFileSelected == null) {
				landReport.report(4, "\u7bc4\u56f2\u6307\u5b9a\u306e\u30dd\u30ea\u30b4\u30f3\u3068\u91cd\u306a\u308b\u73fe\u5728\u30fb\u53c2\u7167\u306eTIFF(\u6a19\u9ad8)\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");	
			}
			// Both selections are reported before returning, so the user sees which side had no
			// overlapping file.
			if ( (arrayTifPastFileSelected == null) || (arrayTifPresentFileSelected == null) ) {
				return null;
			}
			
			landReport.report(3, "TIFF(\u6a19\u9ad8)\u30d5\u30a1\u30a4\u30eb\u6570\uff08\u904e\u53bb\u30fb\u57fa\u6e96\uff09 \uff08\u7bc4\u56f2\u6307\u5b9a\u306e\u30dd\u30ea\u30b4\u30f3\u3068\u91cd\u306a\u308b\uff09 = " + Fmt.insertComma(arrayTifPastFileSelected.length));		
			landReport.report(3, "TIFF(\u6a19\u9ad8)\u30d5\u30a1\u30a4\u30eb\u6570\uff08\u73fe\u5728\u30fb\u53c2\u7167\uff09 \uff08\u7bc4\u56f2\u6307\u5b9a\u306e\u30dd\u30ea\u30b4\u30f3\u3068\u91cd\u306a\u308b\uff09 = " + Fmt.insertComma(arrayTifPresentFileSelected.length));		
			
			// 選択版に置き換え
			arrayTifPastFile = arrayTifPastFileSelected;
			arrayTifPresentFile = arrayTifPresentFileSelected;
		}
		
		// ---- 読み込み・新旧の格子 RectGridXY を取得
		RectGridXY oldGrid = TIFElevReadUtil.createRectGridXy(arrayTifPastFile, oldInfo, landReport, false);
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		
		RectGridXY newGrid = TIFElevReadUtil.createRectGridXy(arrayTifPresentFile, newInfo, landReport, false);
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		
		// 共通範囲を取得
		Rect2d commonRect = oldGrid.getRect2d().intersection(newGrid.getRect2d());
		if (commonRect == null) {
			landReport.report(4, "\u65b0\u65e7\u306eTIFF(\u6a19\u9ad8)\u306e\u91cd\u306a\u308a\u304c\u3042\u308a\u307e\u305b\u3093");
			return null;
		}

		// 格子の間隔
		double gridSize = tiffElevToEmbankment0Dialog.getGridSize();
		
		// 走査範囲。格子の間隔に丸め、半格子分広げる
		Rect2d commonRectExpand = (Rect2d)commonRect.clone();
		// The overlap is rounded out to the grid size and then widened by half a cell on every
		// side, so the scan runs slightly past the data; points outside either raster are dropped
		// when getAltitude returns false. With grid 1 and a rounded range of 100 to 103 in X, the
		// columns are 99.5, 100.5, 101.5, 102.5 and 103.5.
		commonRectExpand.expandRoundXy(gridSize, gridSize);
		
		double expandDx = gridSize / 2.0;
		double expandDy = gridSize / 2.0;
		
		commonRectExpand.minX -= expandDx;
		commonRectExpand.minY -= expandDy;
		commonRectExpand.maxX += expandDx;
		commonRectExpand.maxY += expandDy;
		
		// ---- 格子のペアの高さを比べて、盛土の部分を作成・追加
		
		// 盛土とみなす標高差
		double embankmentHeight = tiffElevToEmbankment0Dialog.getEmbankmentHeight();

		// 新旧の格子の標高を受け取る点
		Point3d oldPoint = new Point3d();
		Point3d newPoint = new Point3d();
		// 作成するDataSetのリスト
		ArrayList<DataSet> arrayListDataSetEmbankment = new ArrayList<DataSet>(10000);
		// Rows run from the top edge downwards and columns from the left edge rightwards, one grid
		// size apart, and both loops end only at the break once the next coordinate passes the far
		// edge; with maxY 103.5, minY 99.5 and grid 1 the rows are 103.5 down to 99.5, five in
		// all.
		for(int abY = 0; ; abY++) {
			double aY = commonRectExpand.maxY - (gridSize * abY);
			// 全体を走査し終えたとき
			if (aY < commonRectExpand.minY) {
				break;
			}
			
			for(int aX = 0; ; aX++) {
				double ax = commonRectExpand.minX + (gridSize * aX);
				// 全体を走査し終えたとき
				if (ax > commonRectExpand.maxX) {
					break;
				}
				
				// 範囲指定のポリゴンがあるとき
				if (rangeTriPointTile != null) {
					// ポリゴンの内部でないとき
					if (rangeTriPointTile.isInTriangle(ax, aY) == false) {
						// Points outside the range shape are skipped before either grid is
						// sampled.
						continue;
					}
				}

				// The two Point3d objects are reused for the whole scan: getAltitude fills in z
				// and returns whether the point lies in that grid, and the new grid is sampled
				// only when the old one has a value there.
				oldPoint.x = ax;
				oldPoint.y = aY;
				boolean inclusion = oldGrid.getAltitude(oldPoint);
				if (inclusion == true) {
					newPoint.x = ax;
					newPoint.y = aY;
					inclusion = newGrid.getAltitude(newPoint);
					if (inclusion == true) {
						// ---- 盛土の部分を作成
						double value = newPoint.z - oldPoint.z;
						// 盛土の部分
						if (value >= embankmentHeight) {
							DataSet dataSet = new DataSet(ax, aY, oldPoint.z, newPoint.z);
							arrayListDataSetEmbankment.add(dataSet);
						}
					}
				}
			}
		}
		
		// 有効な盛土の部分がない場合
		if (arrayListDataSetEmbankment.isEmpty()) {
			landReport.report(6, "\u65b0\u65e7\u306eTIFF(\u6a19\u9ad8)\u3067\u3001\u6307\u5b9a\u3055\u308c\u305f\u6a19\u9ad8\u5dee\u306e\u30b0\u30ea\u30c3\u30c9\u306f\u3042\u308a\u307e\u305b\u3093");
			return null;
		}
		
		// toArray returns Object[], so the elements are copied into a DataSet array of the same
		// length.
		Object[] array = arrayListDataSetEmbankment.toArray();

		DataSet[] dataSet = new DataSet[array.length];
		System.arraycopy(array, 0, dataSet, 0, array.length);
		Chk.wrt("TIFFElevToEmbankment0Action::processCreateDataSet dataSet.length " + Fmt.insertComma(dataSet.length));

		// 盛土の部分の配列を戻す
		return dataSet;
	}
	
	/**
	 * 処理の実装。盛土の正方形のSHPファイル
	 */
	private void processSaveShpEmbankmentSquare(DataSet[] arrayListDataSetEmbankment, File embankmentSquareSHP)
	{
		// ---- 
		int decimalPlace = tiffElevToEmbankment0Dialog.getDecimalPlace();

		// 項目の数
		int infoCount = 4;
		// 項目名
		String[] infoNames = new String[infoCount];
		// 種類
		char[] infoTypes = new char[infoCount];
		// 幅
		int[] infoWidths = new int[infoCount];
		// 小数部の桁数
		int[] infoDecimals = new int[infoCount];
		// 予備１
		int[] infoSpares1 = new int[infoCount];
		// 予備２
		int[] infoSpares2 = new int[infoCount];
		
		int ii = 0;
		infoNames[ii] = FIELD_NAME_PAST;
		infoTypes[ii] = 'N';
		infoWidths[ii] = 13;
		infoDecimals[ii] = decimalPlace;
		ii++;
		
		infoNames[ii] = FIELD_NAME_PRESENT;
		infoTypes[ii] = 'N';
		infoWidths[ii] = 13;
		infoDecimals[ii] = decimalPlace;
		ii++;

		infoNames[ii] = FIELD_NAME_EMBANKMENT;
		infoTypes[ii] = 'N';
		infoWidths[ii] = 13;
		infoDecimals[ii] = decimalPlace;
		ii++;

		infoNames[ii] = FIELD_NAME_COLOR;
		infoTypes[ii] = 'C';
		infoWidths[ii] = 10;
		
		// ---- SHPデータを作成する
		int shpCode = 15;
		
		SHPData targetSHP = new SHPData(shpCode, embankmentSquareSHP.getName(), embankmentSquareSHP.getAbsolutePath(), infoNames, infoTypes, infoWidths, infoDecimals, infoSpares1, infoSpares2, landReport);
		targetSHP.setEditable();
		
		// dOffset is half a cell, so each square spans one grid size around its centre; with grid
		// 2 and centre (10, 20) the corners run from (9, 19) to (11, 21).
		double dOffset = tiffElevToEmbankment0Dialog.getGridSize() / 2.0;
		
		for(int ix = 0; ix < arrayListDataSetEmbankment.length; ix++) {
			DataSet dataSetEmbankment = arrayListDataSetEmbankment[ix];
			double embankmentHeight = dataSetEmbankment.getEmbankmentHeight();
			
			SHPRecord record = targetSHP.createNewRecord();
			record.setAttributeDouble(FIELD_NAME_PAST, dataSetEmbankment.centerZPast);
			record.setAttributeDouble(FIELD_NAME_PRESENT, dataSetEmbankment.centerZPresent);
			record.setAttributeDouble(FIELD_NAME_EMBANKMENT, dataSetEmbankment.getEmbankmentHeight());

			// The colour depends only on the embankment height, not on either elevation, and is
			// stored as text in the COLOR field.
			int embankmentRgb = processGetRgbFromHeight(embankmentHeight);
			// 色を文字列に変換
			String strColor = FileColor.encodeColorForDecideColor(new Color(embankmentRgb));
			record.setAttributeString(FIELD_NAME_COLOR, strColor);

			// Five points close the ring by repeating the first corner; every point's z is the
			// embankment height rather than an elevation.
			Polyline3d polyline3d = new Polyline3d(5);
			
			polyline3d.add(dataSetEmbankment.centerX - dOffset, dataSetEmbankment.centerY - dOffset, embankmentHeight);
			polyline3d.add(dataSetEmbankment.centerX - dOffset, dataSetEmbankment.centerY + dOffset, embankmentHeight);
			polyline3d.add(dataSetEmbankment.centerX + dOffset, dataSetEmbankment.centerY + dOffset, embankmentHeight);
			polyline3d.add(dataSetEmbankment.centerX + dOffset, dataSetEmbankment.centerY - dOffset, embankmentHeight);
			polyline3d.add(dataSetEmbankment.centerX - dOffset, dataSetEmbankment.centerY - dOffset, embankmentHeight);
			
			SHPRecordUtil.addPolyline3d(record, polyline3d);
			
			targetSHP.addRecord(record);
		}
		
		// ---- SHPファイルを書き出す
		
		// オプション
		String addedStr = "\u30ec\u30b3\u30fc\u30c9\u6570=" + Fmt.insertComma(arrayListDataSetEmbankment.length);
		// ライセンスが無い場合はデータを改変
		boolean drawW = false;
		if (hasLicense == false) {
			drawW = true;	
		}
		// The PRJ file is written only when the SHP write reports success, using the name from
		// getFullName.
		boolean success = SHPWriteUtil.writeShpFile(targetSHP, embankmentSquareSHP, landReport, addedStr, drawW);
		
		// 書き出しに成功したとき
		if (success == true) {
			// PRJファイルを書き出す
			int coordSystemNumber = tiffElevToEmbankment0Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(targetSHP.getFullName(), coordSystemNumber, landReport);
		}
	}
	
	/**
	 * 処理の実装。盛土の正方形のDXFファイル
	 */
	private void processSaveDxfEmbankmentSquare(DataSet[] arrayListDataSetEmbankment, File embankmentSquareDXF)
	{
		// ---- 
		
		// 格子サイズ＝直方体の幅
		double gridSize = tiffElevToEmbankment0Dialog.getGridSize();
		// DXFデータの範囲
		Rect3d originRect = new Rect3d();

		// 新しくDXFデータを作成する
		DXFData dxfData = new DXFData(originRect, embankmentSquareDXF.getName(), embankmentSquareDXF.getAbsolutePath());

		// ---- データを登録する
		
		for(int ix = 0; ix < arrayListDataSetEmbankment.length; ix++) {
			DataSet dataSetEmbankment = arrayListDataSetEmbankment[ix];

			// 新旧の標高の中間
			double centerZ = (dataSetEmbankment.centerZPast + dataSetEmbankment.centerZPresent) / 2.0;
			
			// 直方体の高さは盛土の高さ
			double heightZ = dataSetEmbankment.getEmbankmentHeight();
			
			// 盛土の高さから色変換
			int embankmentRgb = processGetRgbFromHeight(heightZ);
			// DXFの色に変換
			int rgbDxf = DXFColor.getColorNumberRgb(embankmentRgb);

			// DXFのレイヤー
			String layerName = "LAYER_" + rgbDxf;
			
			// 存在確認
			if (dxfData.hasDxfLayer(layerName) == false) {
				dxfData.addLayer(layerName, rgbDxf, 0);
			}
			
			// Width and depth both use the grid size, so neighbouring cuboids meet edge to edge
			// like the scanned cells.
			dxfData.add3DFaceOfCuboid(dataSetEmbankment.centerX, dataSetEmbankment.centerY, centerZ,
					gridSize, heightZ, layerName, 256, null);
		}

		// originRect starts as a new, empty Rect3d; updateDataRect runs once all faces are added
		// and before the file is written.
		dxfData.updateDataRect();
		
		// 引数作成
		ArrayList[][] layerEntityList = null;

		// ---- DXFファイルを書き出す

		// オプション
		String addedStr = "\u76f4\u65b9\u4f53\u306e\u6570=" + Fmt.insertComma(arrayListDataSetEmbankment.length);
		// ライセンスが無い場合はデータを改変
		boolean drawW = false;
		if (hasLicense == false) {
			drawW = true;	
		}

		boolean success = dxfData.writeToFile(embankmentSquareDXF.getAbsolutePath(), layerEntityList, drawW, landReport);

		// 正常に終了したとき、ファイル保存のレポート追記
		if (success == true) {
			// The save is added to the report only when writeToFile returns true.
			landReport.reportSave(embankmentSquareDXF, addedStr);
		}
	}
	
	/**
	 * 処理の実装。盛土のポリゴンのSHPファイル
	 */
	private void processSaveShpEmbankmentPolygon(DataSet[] arrayListDataSetEmbankment, PolygonOutside[] polygonOutside, File embankmentPolygonSHP)
	{
		// ---- 
		Chk.wrt("TIFFElevToEmbankment0Action::processSaveShpEmbankmentPolygon polygonOutside.length = " + Fmt.insertComma(polygonOutside.length));		

		// 格子サイズ＝直方体の幅
		double gridSize = tiffElevToEmbankment0Dialog.getGridSize();
		
		// 小数点以下の桁数
		int decimalPlace = tiffElevToEmbankment0Dialog.getDecimalPlace();

		// 盛土のポリゴンの内外判定用
		TriPointTile[] polygonTriPointTiles = new TriPointTile[polygonOutside.length];
		for (int ix = 0; ix < polygonTriPointTiles.length;ix++) {
			// Each outline becomes a TriPointTile once, up front, so the inside test in the loop
			// below reuses it for every cell.
			polygonTriPointTiles[ix] = polygonOutside[ix].createTriPointTile();
		}

		// 項目
		double[] volumes = new double[polygonOutside.length];
		double[] heights = new double[polygonOutside.length];
		double[] oldAltitudes = new double[polygonOutside.length]; 
		double[] newAltitudes = new double[polygonOutside.length]; 
		// The starting values let the first contained cell replace them: the maximum thickness and
		// the present maximum start at negative infinity, and the past minimum at positive
		// infinity. A polygon that contains no cell centre keeps these values, and its VOLUME
		// stays 0.
		for(int ix = 0; ix < polygonOutside.length; ix++) {
			heights[ix] = Double.NEGATIVE_INFINITY;
			oldAltitudes[ix] = Double.POSITIVE_INFINITY; 
			newAltitudes[ix] = Double.NEGATIVE_INFINITY; 
		}
		
		// 体積計算
		measureString0 = "\u30dd\u30ea\u30b4\u30f3\u5225\u306e\u76db\u571f\u306e\u4f53\u7a4d\u7b49\u3092\u96c6\u8a08...";
		measureCountAll = arrayListDataSetEmbankment.length;
		for(int ix = 0; ix < arrayListDataSetEmbankment.length; ix++) {
			// プログレスバー更新
			measureCountCurrent = ix;
			measureString1 = (ix + 1) + " / " + arrayListDataSetEmbankment.length;

			// 最初に含まれるポリゴンにだけ集計する
			for (int aa = 0; aa < polygonOutside.length;aa++) {
				// Polygons are tried in array order and the loop breaks at the first one that
				// contains the centre, so a cell is never counted twice even where outlines
				// overlap.
				if (polygonTriPointTiles[aa].isInTriangle(arrayListDataSetEmbankment[ix].centerX, arrayListDataSetEmbankment[ix].centerY) == false) {
					continue;
				}

				// 体積を計算。直方体の幅（＝間隔）x 直方体の幅（＝間隔）x 盛土の高さ
				double volume = arrayListDataSetEmbankment[ix].getEmbankmentVolume(gridSize);
				volumes[aa] += volume;
				
				// 盛土の厚さの最大
				double height = arrayListDataSetEmbankment[ix].getEmbankmentHeight();
				if (height > heights[aa]) {
					heights[aa] = height;
				}
				
				double altitudeOld = arrayListDataSetEmbankment[ix].centerZPast;
				double altitudeNew = arrayListDataSetEmbankment[ix].centerZPresent;
				if (altitudeOld < oldAltitudes[aa]) {
					oldAltitudes[aa] = altitudeOld;
				}
				if (altitudeNew > newAltitudes[aa]) {
					newAltitudes[aa] = altitudeNew;
				}
				break;
			}
		}
		// The progress display is reset once every cell has been assigned, before the records are
		// built.
		super.measureResetStringAndCount();

		Chk.wrt("TIFFElevToEmbankment0Action::processSaveShpEmbankmentPolygon pass one");

		// 項目の数
		int infoCount = 5;
		// 項目名
		String[] infoNames = new String[infoCount];
		// 種類
		char[] infoTypes = new char[infoCount];
		// 幅
		int[] infoWidths = new int[infoCount];
		// 小数部の桁数
		int[] infoDecimals = new int[infoCount];
		// 予備１
		int[] infoSpares1 = new int[infoCount];
		// 予備２
		int[] infoSpares2 = new int[infoCount];
		
		// ---- SHP の 属性を登録する
		int ii = 0;
		infoNames[ii] = FIELD_NAME_ID;
		infoTypes[ii] = 'N';
		infoWidths[ii] = 9;
		ii++;
		
		infoNames[ii] = FIELD_NAME_AREA;
		infoTypes[ii] = 'N';
		infoWidths[ii] = 13;
		infoDecimals[ii] = decimalPlace;
		ii++;

		infoNames[ii] = FIELD_NAME_VOLUME;
		infoTypes[ii] = 'N';
		infoWidths[ii] = 13;
		infoDecimals[ii] = decimalPlace;
		ii++;

		infoNames[ii] = FIELD_NAME_HEIGHT;
		infoTypes[ii] = 'N';
		infoWidths[ii] = 13;
		infoDecimals[ii] = decimalPlace;
		ii++;

		infoNames[ii] = FIELD_NAME_THICKNESS;
		infoTypes[ii] = 'N';
		infoWidths[ii] = 13;
		infoDecimals[ii] = decimalPlace;
		
		// ---- SHPデータを作成する
		int shpCode = 15;
		
		SHPData targetSHP = new SHPData(shpCode, embankmentPolygonSHP.getName(), embankmentPolygonSHP.getAbsolutePath(), infoNames, infoTypes, infoWidths, infoDecimals, infoSpares1, infoSpares2, landReport);
		targetSHP.setEditable();
		
		for(int ix = 0; ix < polygonOutside.length; ix++) {
			SHPRecord record = targetSHP.createNewRecord();
			
			// ID。１から
			record.setAttributeInt(FIELD_NAME_ID, ix + 1);
			
			// 平面の面積。標高は考慮しない
			double areaXy = polygonOutside[ix].getArea2D();
			record.setAttributeDouble(FIELD_NAME_AREA, areaXy);
			
			// 体積
			record.setAttributeDouble(FIELD_NAME_VOLUME, volumes[ix]);
			
			// 高さ。現在の最高標高と過去の最低標高の差
			record.setAttributeDouble(FIELD_NAME_HEIGHT, newAltitudes[ix] - oldAltitudes[ix]);
			
			// 厚さ
			record.setAttributeDouble(FIELD_NAME_THICKNESS, heights[ix]);

			// ポリゴンを追加
			SHPRecordUtil.addPolygonOutside(record, polygonOutside[ix]);

			targetSHP.addRecord(record);
		}
		
		// ---- SHPファイルを書き出す
		
		// オプション
		String addedStr = "\u30ec\u30b3\u30fc\u30c9\u6570=" + Fmt.insertComma(polygonOutside.length);

		// ライセンスが無い場合はデータを改変
		boolean drawW = false;
		if (hasLicense == false) {
			drawW = true;	
		}
		boolean success = SHPWriteUtil.writeShpFile(targetSHP, embankmentPolygonSHP, landReport, addedStr, drawW);
		
		// 書き出しに成功したとき
		if (success == true) {
			// PRJファイルを書き出す
			int coordSystemNumber = tiffElevToEmbankment0Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(targetSHP.getFullName(), coordSystemNumber, landReport);
		}
	}

	/**
	 * 処理の実装。盛土のポリゴンのKMLファイル
	 */
	private void processSaveKmlEmbankmentPolygon(PolygonOutside[] polygonOutside, File embankmentPolygonKML)
	{
		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();
		// The output file's name without its extension is the name given to the placemarks.
		String targetName = StringUtil.getBodyName(embankmentPolygonKML.getName());
		
		KMLSaveUtil.addPlacemarkPolygonToFolder(targetName, polygonOutside, false,
				tiffElevToEmbankment0Dialog.getCoordSystemNumber(), false, Color.RED, Color.YELLOW, 0.8f, folder);
		
		// 出力ファイルがKMZファイルなら、圧縮を指定
		boolean isKmz = false;
		// The extension decides the format: kmz goes through marshalAsKmz with the path, and
		// anything else is written as plain KML to the File.
		if (StringUtil.isSameExtension(embankmentPolygonKML.getName(), "kmz") == true) {
			isKmz = true;
		}
		
		try {
			if (isKmz == true) {
				kml.marshalAsKmz(embankmentPolygonKML.getAbsolutePath());
			} else {
				kml.marshal(embankmentPolygonKML);
			}
			landReport.reportSave(embankmentPolygonKML);
		} catch (Exception ex) {
			ex.printStackTrace();
			landReport.report(4, embankmentPolygonKML.getAbsolutePath() + " \u30d5\u30a1\u30a4\u30eb\u306e\u66f8\u304d\u51fa\u3057\u306b\u5931\u6557\u3057\u307e\u3057\u305f : " + ex);
			appMediator.showReportLastRow();
		}
	}
	
	/**
	 * 単独の正方形のDataSetは除く。格子を作成して、上下左右に隣接する正方形がないものを除く
	 */
	private DataSet[] processRemveAlone(DataSet[] dataSetArray)
	{
		// 格子の間隔
		double gridSize = tiffElevToEmbankment0Dialog.getGridSize();
		
		// ---- 範囲を作成
		Rect2d rect2d = new Rect2d();
		for(int ix = 0; ix < dataSetArray.length; ix++) {
			// The range covers only the cell centres; the margin added next makes room for
			// neighbour lookups.
			rect2d.expand(dataSetArray[ix].centerX, dataSetArray[ix].centerY);
		}
		// 周囲に格子1つ分の余白を追加
		Rect2d commonRectExpand = new Rect2d(rect2d.minX - gridSize, rect2d.minY - gridSize, rect2d.maxX + gridSize, rect2d.maxY + gridSize);
		
		// ---- 格子を作成
		RectGridXY alongGridXY = new RectGridXY(commonRectExpand.minX, commonRectExpand.minY, commonRectExpand.maxX, commonRectExpand.maxY, gridSize, gridSize, false);
		// Cells are prepared to hold objects before points are added, so each cell can carry its
		// DataSet and give it back when it is marked.
		alongGridXY.initializeTemporaryObject();
		
		// ---- 格子に盛土の正方形を登録
		for(int ix = 0; ix < dataSetArray.length; ix++) {
			DataSet temporaryObject = dataSetArray[ix];
			alongGridXY.addPointWithObject(temporaryObject.centerX, temporaryObject.centerY, temporaryObject.centerZPresent, temporaryObject);
		}
		
		// ---- 順次格子をチェックし、単独のものに印を付ける
		int countX = alongGridXY.getNumberX();
		int countY = alongGridXY.getNumberY();
		int countAlone = 0;
		// Only the four edge neighbours count, so a cell that touches others only at a corner is
		// alone. Here, values at or below -999.0 are taken as an empty cell, both for the cell
		// itself and for its neighbours.
		for(int ix = 1; ix < countX - 1; ix++){
			for(int iy = 1; iy < countY - 1; iy++){
				// 格子が存在しない場合
				if (alongGridXY.getAltitude(ix, iy) <= -999.0) {
				} else {
					double altitudeWest = alongGridXY.getAltitude(ix - 1, iy);
					double altitudeEast = alongGridXY.getAltitude(ix + 1, iy);
					double altitudeSouth = alongGridXY.getAltitude(ix, iy - 1);
					double altitudeNorth = alongGridXY.getAltitude(ix, iy + 1);
					
					// 隣接する格子が１つでもあれば単独ではない
					if ( (altitudeWest > -999.0)
						|| (altitudeEast > -999.0)
						|| (altitudeSouth > -999.0)
						|| (altitudeNorth > -999.0) ) {
					} else {
						// The mark is set on the DataSet object itself, so it shows in
						// dataSetArray, which is filtered below.
						DataSet selected = (DataSet)alongGridXY.getTemporaryObject(ix, iy);
						selected.setToAlone();
						countAlone++;
					}
				}
			}
		}		
		Chk.wrt("TIFFElevToEmbankment0Action::processRemveAlone countAlone = " + Fmt.insertComma(countAlone));
		landReport.report(3, "\u5358\u72ec\u306e\u6b63\u65b9\u5f62\u306f\u9664\u304f \u70b9\u6570 = " + Fmt.insertComma(countAlone));
		
		// 単独の正方形がなければ、そのまま戻す
		if (countAlone == 0) {
			// When nothing was marked, the same array object is returned unchanged.
			return dataSetArray;
		}
		
		// ---- 配列の作成
		ArrayList<DataSet> arrayListDataSetEmbankment = new ArrayList<DataSet>(dataSetArray.length);

		for(int ix = 0; ix < dataSetArray.length; ix++) {
			// Marked cells are skipped; the kept cells stay in their scan order.
			if (dataSetArray[ix].isNotAlone == false) {
				continue;
			}
			arrayListDataSetEmbankment.add(dataSetArray[ix]);
		}
		Object[] array = arrayListDataSetEmbankment.toArray();

		DataSet[] dataSet = new DataSet[array.length];
		System.arraycopy(array, 0, dataSet, 0, array.length);

		return dataSet;
	}
	
	/**
	 * 処理の実装。盛土の輪郭のポリゴンを作成し、面積が大きい順に並べる
	 */
	private PolygonOutside[] processCreatePolygonOutside(DataSet[] arrayListDataSetEmbankment)
	{
		Chk.wrt("TIFFElevToEmbankment0Action::processCreatePolygonOutside start");
		// ---- 
		double gridSize = tiffElevToEmbankment0Dialog.getGridSize();
		
		// ---- 
		Rect2d rect2d = new Rect2d();
		for(int ix = 0; ix < arrayListDataSetEmbankment.length; ix++) {
			rect2d.expand(arrayListDataSetEmbankment[ix].centerX, arrayListDataSetEmbankment[ix].centerY);
		}

		// 余白なし
		double dDx = 0.0;
		double dDy = 0.0;

		// 格子を作成
		RectGridXY alongGridXY = new RectGridXY(rect2d.minX - dDx, rect2d.minY - dDy, rect2d.maxX + dDx, rect2d.maxY + dDy, gridSize, gridSize, false);
		
		for(int ix = 0; ix < arrayListDataSetEmbankment.length; ix++) {
			// Present elevations go in as values; only which cells are occupied is used to trace
			// the outlines.
			alongGridXY.addPoint(arrayListDataSetEmbankment[ix].centerX, arrayListDataSetEmbankment[ix].centerY, arrayListDataSetEmbankment[ix].centerZPresent, null);
		}

		// ---- 格子 RectGridXY ポリゴンを作成
		
		// ポリゴンのリストを作成
		PolygonOutside[] polygonOutside = alongGridXY.createPolygonOutsideForCheckRange();
		Chk.wrt("TIFFElevToEmbankment0Action::processCreatePolygonOutside polygonOutside.length = " + polygonOutside.length);

		// 大きい順
		PolygonOutsideUtil.sortFromLargestArea(polygonOutside);
		Chk.wrt("TIFFElevToEmbankment0Action::processCreatePolygonOutside end");

		return polygonOutside;
	}
	
	// ================================================================================

	/**
	 * 高さより色を取得。22.5 m 以上は最大の色
	 */
	private int processGetRgbFromHeight(double height)
	{
		// ---- 色変換
		double ratio = height / 22.5;
		if (ratio < 0.0) {
			ratio = 0.0;
		}
		if (ratio > 1.0) {
			ratio = 1.0;
		}
		return ColorUtil.getRgbFromZeroOne(ratio);
	}

	// ================================================================================
	// DataSet のメンバークラス
	// ================================================================================
	/**
	 * 盛土の部分となる格子１つ分のデータ
	 */
	private class DataSet
	{
		/** 中心のX座標 */
		final double centerX;
		
		/** 中心のY座標 */
		final double centerY;

		/** 過去の中心の標高 */
		final double centerZPast;
		
		/** 現在の中心の標高 */
		final double centerZPresent;
		
		/** 単独の正方形ではないフラグ */
		private boolean isNotAlone;
		
		/** 
		 * コンストラクタ
		 */
		DataSet(double cX, double cY, double cZ0, double cZ1)
		{
			this.centerX = cX;
			this.centerY = cY;
			this.centerZPast = cZ0;
			this.centerZPresent = cZ1;
			
			// Every cell starts as not alone; only setToAlone clears the flag, and
			// processRemveAlone reads the field directly.
			this.isNotAlone = true;
		}
		
		/**
		 * 盛土の高さ
		 */
		double getEmbankmentHeight()
		{
			// Positive where the ground rose; for cells built in processCreateDataSet it is at
			// least the threshold used there.
			return centerZPresent - centerZPast;
		}
		
		/**
		 * 盛土の体積
		 */
		double getEmbankmentVolume(double gridSize)
		{
			// The grid size is passed in rather than stored with the cell, so callers must pass
			// the same size the cells were scanned with, or the volume will not match the cell's
			// area.
			return (centerZPresent - centerZPast) * gridSize * gridSize;
		}
		
		/**
		 * 単独フラグ
		 */
		void setToAlone()
		{
			this.isNotAlone = false;
		}		
	}
}
