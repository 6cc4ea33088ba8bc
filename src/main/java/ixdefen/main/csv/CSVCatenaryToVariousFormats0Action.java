/*
 * Reads span rows from a CSV or TXT file, or from every file with the chosen extension in a
 * folder, where each row holds a name and three 3D points. It fits a catenary through each row's
 * points and writes up to three outputs: a CSV of endpoints and the catenary parameter, a DXF of
 * polylines, and a text file of curve vertices. processDialog or processDialogForBatch must run
 * first, because they create the dialog from which every later step reads its settings. Control
 * runs process00 → process01 → process02 → process03, then process04 once per input file, which
 * chains reading, fitting, the three savers and CheckInfo registration. The inner DataSet carries
 * one row's points and fitted curve between those steps.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.geometry.Catenary3d;
import ixdefen.geometry.Catenary3dUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * <div lang="ja">
 * <h1>CSVファイル→(3定点選択のXYZ）→懸垂曲線→DXF、CSVポリライン</h1>
 * 
 * CSVファイルからデータを読み込む。<br>
 * （１）読み込んだデータを懸垂曲線第０公式で近似してCSVポリラインデータ及びDXFポリラインデータを出力する。<br>
 * （２）読み込んだ３定点だけのポリラインと、懸垂曲線ポリラインとをCheckInfoに登録する。<br>
 * </div>
 */
public class CSVCatenaryToVariousFormats0Action extends WelraTroAction {

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 
	// フィールド（メンバー変数）
	// 
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * シリアル番号
	 * </div>
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * <div lang="ja">
	 * メニュー名
	 * </div>
	 */
	private static final String MENU_NAME = "CSV(3点のXYZ)から懸垂曲線";

	/**
	 * <div lang="ja">
	 * 小数点３桁
	 * </div>
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * <div lang="ja">
	 * CSVCatenaryToVariousFormats0Dialog
	 * </div>
	 */
	private CSVCatenaryToVariousFormats0Dialog csvCatenaryToVariousFormats0Dialog = null;

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * コンストラクタ（Constructor)
	 * </div>
	 * 
	 * @param valid
	 *            
	 *            <div lang="ja">
	 *            有効性 true=有効 / false=無効
	 *            </div>
	 * @param appMediator
	 *            
	 *            <div lang="ja">
	 *            GeoCoachのAppMediator
	 *            </div>
	 */
	public CSVCatenaryToVariousFormats0Action(boolean valid, AppMediator appMediator) {
		// MENU_NAME is also used later as the confirm-dialog title and the dialog title.
		super(MENU_NAME, valid, appMediator);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * ライセンスの状態を判断してhasLicenseの値を変える。
	 * </div>
	 */
	private void processCheckLicense() {

		//=======================================================
		// オプションが有効な場合
		if (OptOpt.optionAerotech()) {
			// This method only ever raises hasLicense and never clears it, so a true value from an
			// earlier call remains; either condition alone is enough.
			hasLicense = true;
		}

		//=======================================================
		// ライセンスが有効かどうかを調べる
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * ダイアログを表示し、項目の入力処理をする。
	 * </div>
	 * 
	 * @return true=OKボタンが押された / false=キャンセルボタンが押された
	 */
	@Override
	public boolean processDialog() {
		// The license is checked before the dialog opens, so an unlicensed user can back out at
		// the confirmation and nothing else runs.
		processCheckLicense();
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")) {
				// Declining the confirmation returns false without creating or showing the dialog.
				return false;
			}
		}

		String referenceFrameClassName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created once and reused. Only the first creation packs and centres it over
		// the land frame; later calls just re-initialize it, so it keeps its size and position.
		if (csvCatenaryToVariousFormats0Dialog == null) {
			csvCatenaryToVariousFormats0Dialog = new CSVCatenaryToVariousFormats0Dialog(
					MENU_NAME, referenceFrameClassName, null, appMediator);
			csvCatenaryToVariousFormats0Dialog.initialize();
			csvCatenaryToVariousFormats0Dialog.pack();
			csvCatenaryToVariousFormats0Dialog.setLocationToCenter(landFrame);
		} else {
			csvCatenaryToVariousFormats0Dialog.initialize();
		}
		csvCatenaryToVariousFormats0Dialog.setVisible(true);
		// The method returns true only when the dialog reports OK.
		if (!csvCatenaryToVariousFormats0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * バッチ処理の場合のダイアログを表示し、項目の入力処理をする。
	 * </div>
	 * 
	 * @param inputFile
	 *            
	 *            <div lang="ja">
	 *            入力ファイル
	 *            </div>
	 * @param reportable
	 *            
	 *            <div lang="ja">
	 *            レポート情報を出力するための情報
	 *            </div>
	 */
	public void processDialogForBatch(File inputFile, Reportable reportable) {
		// Unlike processDialog, the batch path neither asks for confirmation when unlicensed nor
		// shows the dialog. It only prepares the dialog so the process steps can read settings
		// from it.
		processCheckLicense();

		String referenceFrameClassName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (csvCatenaryToVariousFormats0Dialog == null) {
			csvCatenaryToVariousFormats0Dialog = new CSVCatenaryToVariousFormats0Dialog(
					MENU_NAME, referenceFrameClassName, inputFile, appMediator);
			csvCatenaryToVariousFormats0Dialog.initialize();
			csvCatenaryToVariousFormats0Dialog.pack();
			csvCatenaryToVariousFormats0Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog receives the new input file through updateIni before it is
			// re-initialized.
			csvCatenaryToVariousFormats0Dialog.updateIni(true, inputFile);
			csvCatenaryToVariousFormats0Dialog.initialize();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * 処理のメイン部分
	 * </div>
	 * 
	 * @param checkInfo_CatenaryToThreePoint
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（懸垂曲線→３定点版）
	 *            </div>
	 * @param checkInfo_ThreePointToCatenary
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（３定点→懸垂曲線版）
	 *            </div>
	 * @param rect3d
	 *            
	 *            <div lang="ja">
	 *            ３次元の矩形
	 *            </div>
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo_CatenaryToThreePoint,
			CheckInfo checkInfo_ThreePointToCatenary,
			Rect3d rect3d) {
		// The result is true even when a step fails; failures surface only through landReport
		// messages.
		process01(checkInfo_CatenaryToThreePoint, checkInfo_ThreePointToCatenary, rect3d);
		return true;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * 処理のメイン部分
	 * </div>
	 * 
	 * @param checkInfo_CatenaryToThreePoint
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（懸垂曲線→３定点版）
	 *            </div>
	 * @param checkInfo_ThreePointToCatenary
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（３定点→懸垂曲線版）
	 *            </div>
	 * @param rect3d
	 *            
	 *            <div lang="ja">
	 *            ３次元の矩形
	 *            </div>
	 */
	public void process01(
			CheckInfo checkInfo_CatenaryToThreePoint,
			CheckInfo checkInfo_ThreePointToCatenary,
			Rect3d rect3d) {

		if (!hasLicense) {
			// An unlicensed run still continues; the only effects are this report and the DXF
			// writer flag chosen in processSaveDxf.
			landReport.report(4, menuName + " - " + "ライセンスが設定されていません");
		}

		process02(checkInfo_CatenaryToThreePoint, checkInfo_ThreePointToCatenary, rect3d);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * 処理のメイン部分
	 * </div>
	 * 
	 * @param checkInfo_CatenaryToThreePoint
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（懸垂曲線→３定点版）
	 *            </div>
	 * @param checkInfo_ThreePointToCatenary
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（３定点→懸垂曲線版）
	 *            </div>
	 * @param rect3d
	 *            
	 *            <div lang="ja">
	 *            ３次元の矩形
	 *            </div>
	 */
	public void process02(CheckInfo checkInfo_CatenaryToThreePoint,
			CheckInfo checkInfo_ThreePointToCatenary,
			Rect3d rect3d) {
		//=============================================================
		// （１）サンプリング点の間隔（おおよその値）
		//=============================================================
		double samplingPitch = csvCatenaryToVariousFormats0Dialog.getSamplingPitch();
		// process02 only logs the current dialog settings. None of these locals is passed on,
		// because process03 and the savers read the same values from the dialog again.
		landReport.report(3, "サンプリング点の間隔（おおよその値）（メートル） = "
				+ samplingPitch);

		//=============================================================
		// （２）保存するＤＸＦの色番号
		//=============================================================
		int writeColorNumber = csvCatenaryToVariousFormats0Dialog.getSaveDxfColorNumber(landReport);
		landReport.report(3, "保存するDXFの色番号 = " + writeColorNumber);

		//=============================================================
		// （３）３点のポリラインを出力
		//=============================================================
		boolean isSaveDxfAddThreePointPolyline = csvCatenaryToVariousFormats0Dialog.isSaveDxfAddThreePointPolyline();
		landReport.report(3, "３点のポリラインを出力 = " + isSaveDxfAddThreePointPolyline);

		//=============================================================
		// （４）懸垂曲線のレイヤ名
		//=============================================================
		boolean isSaveDxfLayerName = csvCatenaryToVariousFormats0Dialog.isSaveDxfLayerName();
		landReport.report(3, "懸垂曲線のレイヤ名 = " + isSaveDxfLayerName);
		if (isSaveDxfLayerName) {
			String saveDxfLayerName = csvCatenaryToVariousFormats0Dialog.getSaveDxfLayerName();
			// The layer name is read and logged only when the custom-layer option is on.
			landReport.report(3, "懸垂曲線のレイヤ名 = " + saveDxfLayerName);
		}

		//=============================================================
		// （５）頂点座標の順序
		//=============================================================
		boolean isVertexOrder_XYZ = csvCatenaryToVariousFormats0Dialog.isVertexOrder_XYZ();
		boolean isVertexOrder_YXZ = csvCatenaryToVariousFormats0Dialog.isVertexOrder_YXZ();

		// Both order flags are logged as they are; nothing here makes them mutually exclusive.
		landReport.report(3, "頂点座標の順序" + " 数学X(東西),数学Y(南北),標高 = " + isVertexOrder_XYZ);
		landReport.report(3, "頂点座標の順序" + " 測量X(南北),測量Y(東西),標高 = " + isVertexOrder_YXZ);

		//=============================================================
		// （６）処理する
		//=============================================================

		process03(checkInfo_CatenaryToThreePoint, checkInfo_ThreePointToCatenary, rect3d);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * 処理のメイン部分
	 * </div>
	 * 
	 * @param checkInfo_CatenaryToThreePoint
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（懸垂曲線→３定点版）
	 *            </div>
	 * @param checkInfo_ThreePointToCatenary
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（３定点→懸垂曲線版）
	 *            </div>
	 * @param rect3d
	 *            
	 *            <div lang="ja">
	 *            ３次元の矩形
	 *            </div>
	 */
	public void process03(
			CheckInfo checkInfo_CatenaryToThreePoint,
			CheckInfo checkInfo_ThreePointToCatenary,
			Rect3d rect3d) {
		//
		//フォルダ指定の場合
		// ===========================================================
		if (!csvCatenaryToVariousFormats0Dialog.isFileOrFolderFile()) {
			//入力フォルダ
			String openFolder = csvCatenaryToVariousFormats0Dialog.getOpenAny();
			// In folder mode, a missing path, a nonexistent path or a non-directory each end the
			// whole run after one report, and no output is written.
			if (openFolder == null || openFolder.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}

			//=====================================================
			// 入力フォルダが存在するかどうかを調べる
			File inputFolder = new File(openFolder);
			if (!inputFolder.exists()) {
				landReport.report(4, inputFolder + " フォルダがありません");
				return;
			}

			//=====================================================
			// 入力フォルダがフォルダかどうかを調べる
			if (!inputFolder.isDirectory()) {
				landReport.report(4, inputFolder + " フォルダではありません");
				return;
			}

			//=====================================================
			// 入力ファイル
			File[] inputFiles0 = inputFolder.listFiles();
			// listFiles returns null for a non-directory or on an I/O error, so null and an empty
			// folder are treated alike.
			if (inputFiles0 == null || inputFiles0.length == 0) {
				landReport.report(4, inputFolder
						+ " フォルダにファイルがありません");
				return;
			} else {
				landReport.report(3, "入力フォルダ " + inputFolder.getAbsolutePath());
			}

			//=====================================================
			// 拡張子
			String extension = "csv";
			// The extension defaults to "csv". If both flags are set, "txt" wins because it is
			// checked last; if neither is set, "csv" stays.
			boolean isExtensionCsv = csvCatenaryToVariousFormats0Dialog.isExtensionCsv();
			if (isExtensionCsv) {
				extension = "csv";
			}
			boolean isExtensionTxt = csvCatenaryToVariousFormats0Dialog.isExtensionTxt();
			if (isExtensionTxt) {
				extension = "txt";
			}

			//=====================================================
			// 拡張子が同じファイルを集める
			ArrayList<File> extensionSameFileList = new ArrayList<File>(inputFiles0.length);
			// Only the name's extension is compared; subfolders and other files are left out by
			// the same test.
			for (int index00 = 0; index00 < inputFiles0.length; index00++) {
				if (StringUtil.isSameExtension(inputFiles0[index00].getName(), extension)) {
					extensionSameFileList.add(inputFiles0[index00]);
				}
			}
			// When no file matches, the run stops here before any output folder is checked.
			if (extensionSameFileList.isEmpty()) {
				landReport.report(4, inputFolder.getName()
						+ " フォルダには"
						+ "拡張子"
						+ extension
						+ "のファイルがありません");
				return;
			}

			Object[] extensionSameFileArray0 = extensionSameFileList.toArray();
			File[] inputFiles = new File[extensionSameFileArray0.length];
			// The Object[] from toArray is copied element by element into a File[] so that the
			// files can be indexed with their type.
			System.arraycopy(
					extensionSameFileArray0,
					0,
					inputFiles,
					0,
					extensionSameFileArray0.length);

			//=====================================================
			// CSVファイル保存
			File outputFolder_1 = null;
			// Each of the three output folders is optional. An empty or null setting leaves it
			// null, and that format is skipped for every file. A path that is set but missing, or
			// is not a directory, aborts the whole run before any file is read.
			String saveFolder_1 = csvCatenaryToVariousFormats0Dialog.getSaveCsv();
			if (saveFolder_1 != null && saveFolder_1.length() > 0) {
				//=============================================================
				File outputFolder00 = new File(saveFolder_1);
				if (!outputFolder00.exists()) {
					landReport.report(4,
							saveFolder_1 + " フォルダがありません");
					return;
				}

				//=============================================================
				// フォルダ出力の場合
				if (!outputFolder00.isDirectory()) {
					landReport.report(4,
							saveFolder_1 + " フォルダではありません");
					return;
				}
				outputFolder_1 = outputFolder00;
				landReport.report(3, "CSVファイル出力フォルダ " + outputFolder_1.getAbsolutePath());
			}

			//=====================================================
			// DXFファイル保存
			File outputFolder_2 = null;
			String saveFolder_2 = csvCatenaryToVariousFormats0Dialog.getSaveDxf();
			if (saveFolder_2 != null && saveFolder_2.length() > 0) {
				//=============================================================
				File outputFolder00 = new File(saveFolder_2);
				if (!outputFolder00.exists()) {
					landReport.report(4,
							saveFolder_2 + " フォルダがありません");
					return;
				}

				//=============================================================
				// フォルダ出力の場合
				if (!outputFolder00.isDirectory()) {
					landReport.report(4,
							saveFolder_2 + " フォルダではありません");
					return;
				}
				outputFolder_2 = outputFolder00;
				landReport.report(3, "DXFファイル出力フォルダ " + outputFolder_2.getAbsolutePath());
			}

			//=====================================================
			// TXTファイル保存
			File outputFolder_3 = null;
			String saveFolder_3 = csvCatenaryToVariousFormats0Dialog.getSaveTxtVertex();
			if (saveFolder_3 != null && saveFolder_3.length() > 0) {
				//=============================================================
				File outputFolder00 = new File(saveFolder_3);
				if (!outputFolder00.exists()) {
					landReport.report(4,
							saveFolder_3 + " フォルダがありません");
					return;
				}

				//=============================================================
				// フォルダ出力の場合
				if (!outputFolder00.isDirectory()) {
					landReport.report(4,
							saveFolder_3 + " フォルダではありません");
					return;
				}
				outputFolder_3 = outputFolder00;
				landReport.report(3, "TXTファイル出力フォルダ " + outputFolder_3.getAbsolutePath());
			}

			//=========================================================================================
			// （１）頂点座標の順序に関するチェックボックス
			boolean isVertexOrder_XYZ = csvCatenaryToVariousFormats0Dialog.isVertexOrder_XYZ();
			// The return value is discarded; only the XYZ flag decides the TXT file suffix below.
			csvCatenaryToVariousFormats0Dialog.isVertexOrder_YXZ();

			//=====================================================
			// 進捗度合のための変数
			measureCountAll = inputFiles.length;

			//=====================================================
			// ファイルごとに繰り返す---------------------------------------------------------
			for (int i = 0; i < inputFiles.length; i++) {
				// The progress index is zero-based while the label is one-based. For example, the
				// third of five files gives measureCountCurrent 2 and a label starting "3 / 5".
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + inputFiles.length + " " + inputFiles[i].getName();
				String countString = (i + 1) + " / " + inputFiles.length + " " + inputFiles[i].getName() + " ";

				// Output names reuse the input's name without its extension, so every format
				// writes bodyName plus its own extension into its folder.
				String bodyName = StringUtil.getBodyName(inputFiles[i].getName());

				//=====================================================
				// 入力ファイル
				File openFile00 = inputFiles[i];

				//=====================================================
				// CSVファイル保存
				File saveFile_1 = null;
				if (outputFolder_1 != null) {
					saveFile_1 = new File(outputFolder_1, bodyName + ".csv");
				}

				//=====================================================
				// DXFファイル保存
				File saveFile_2 = null;
				if (outputFolder_2 != null) {
					saveFile_2 = new File(outputFolder_2, bodyName + ".dxf");
				}

				//=====================================================
				// TXTファイル保存
				File saveFile_3 = null;
				if (outputFolder_3 != null) {
					String bodyName2 = bodyName + "_";
					// With the XYZ box on, the suffix is "_ENZ", otherwise "_XYZ". For example,
					// body "span01" with XYZ on becomes "span01_ENZ.txt".
					if (isVertexOrder_XYZ) {
						bodyName2 += "ENZ";
					} else {
						bodyName2 += "XYZ";
					}
					bodyName2 += ".txt";

					saveFile_3 = new File(outputFolder_3, bodyName2);
				}

				//=====================================================
				// 処理
				process04(
						countString,
						openFile00,
						saveFile_1,
						saveFile_2,
						saveFile_3,
						checkInfo_CatenaryToThreePoint,
						checkInfo_ThreePointToCatenary, rect3d);

				// A garbage-collection request is made after each file, before the cancel check.
				System.gc();

				//=====================================================
				// 中止ボタンが押されたかを調べる
				if (measureCanceled) {
					// Cancellation is checked only after a file has finished, so the current file
					// completes all its outputs before the loop stops.
					return;
				}
				//=====================================================
				// レポート表示
				appMediator.showReportLastRow();
			}
		} else {
			//
			//ファイル指定の場合
			// ===========================================================
			// 入力ファイル
			String openFolder = csvCatenaryToVariousFormats0Dialog.getOpenAny();
			// In file mode, the same getOpenAny setting is treated as a single input file path
			// rather than a folder.
			if (openFolder == null || openFolder.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}

			//=====================================================
			// 入力ファイル
			File inputFolder = new File(openFolder);
			// Only existence is checked here; the file is read later in processOpenCsv.
			if (!inputFolder.exists()) {
				landReport.report(4, inputFolder.getAbsolutePath() + "がありません");
				return;
			}

			//=====================================================
			// ＣＳＶファイル保存
			File saveFile_1 = null;
			String saveFolder_1 = csvCatenaryToVariousFormats0Dialog.getSaveCsv();
			if (saveFolder_1 != null && saveFolder_1.length() > 0) {
				// In file mode, each save setting is a file path, and the extension is appended
				// when it is missing. For example, "out/result" becomes "out/result.csv", while
				// "out/result.csv" is kept as is.
				if (!StringUtil.isSameExtension(saveFolder_1, "csv")) {
					saveFolder_1 += ".csv";
				}
				saveFile_1 = new File(saveFolder_1);
			}

			//=====================================================
			// ＤＸＦファイル保存
			File saveFile_2 = null;
			String saveFolder_2 = csvCatenaryToVariousFormats0Dialog.getSaveDxf();
			if (saveFolder_2 != null && saveFolder_2.length() > 0) {
				if (!StringUtil.isSameExtension(saveFolder_2, "dxf")) {
					saveFolder_2 += ".dxf";
				}
				saveFile_2 = new File(saveFolder_2);
			}

			//=====================================================
			// ＴＸＴファイル保存
			File saveFile_3 = null;
			String saveFolder_3 = csvCatenaryToVariousFormats0Dialog.getSaveTxtVertex();
			if (saveFolder_3 != null && saveFolder_3.length() > 0) {
				if (!StringUtil.isSameExtension(saveFolder_3, "txt")) {
					saveFolder_3 += ".txt";
				}
				saveFile_3 = new File(saveFolder_3);
			}

			//=====================================================
			// 処理
			process04(
					inputFolder.getName() + " ",
					inputFolder,
					saveFile_1,
					saveFile_2,
					saveFile_3,
					checkInfo_CatenaryToThreePoint,
					checkInfo_ThreePointToCatenary, rect3d);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * 処理のメイン部分
	 * </div>
	 * 
	 * @param countString 
	 *            
	 *            <div lang="ja">
	 *            進捗報告のためのカウンタ文字列
	 *            </div>
	 * @param openFile
	 *            
	 *            <div lang="ja">
	 *            ＣＳＶファイル（または.txtファイル）
	 *            </div>
	 * @param saveCsvFile
	 *            
	 *            <div lang="ja">
	 *            保存ＣＳＶファイル
	 *            </div>
	 * @param saveDxfFile
	 *            
	 *            <div lang="ja">
	 *            保存ＤＸＦファイル
	 *            </div>
	 * @param saveTxtFile
	 *            
	 *            <div lang="ja">
	 *            保存ＴＸＴファイル
	 *            </div>
	 * @param checkInfo_CatenaryToThreePoint
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（懸垂曲線→３定点版）
	 *            </div>
	 * @param checkInfo_ThreePointToCatenary
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（３定点→懸垂曲線版）
	 *            </div>
	 * @param rect3d
	 *            
	 *            <div lang="ja">
	 *            ３次元の矩形
	 *            </div>
	 */
	private void process04(
			String countString,
			File openFile,
			File saveCsvFile,
			File saveDxfFile,
			File saveTxtFile,
			CheckInfo checkInfo_CatenaryToThreePoint,
			CheckInfo checkInfo_ThreePointToCatenary,
			Rect3d rect3d) {

		//=============================================================
		// ＣＳＶファイルをオープンする（.csv,.txt）
		//=============================================================
		DataSet[] dataSet = processOpenCsv(openFile, checkInfo_CatenaryToThreePoint);
		// Null covers a null or missing file, a read failure and a file without valid rows; in
		// every such case no output is written and nothing is registered.
		if (dataSet == null) {
			return;
		}

		//=============================================================
		// 懸垂曲線を作る
		//=============================================================
		for (int i = 0; i < dataSet.length; i++) {
			// Every row is fitted before any saver runs. A failed fit leaves that row's catenary
			// null, and each later step skips or shortens that row individually.
			processCatenary0(dataSet[i], checkInfo_CatenaryToThreePoint);
		}

		//=============================================================
		// ＣＳＶファイルに保存
		//=============================================================
		processSaveCsv(dataSet, saveCsvFile);

		//=============================================================
		// ＤＸＦファイルに保存
		//=============================================================
		processSaveDxf(dataSet, saveDxfFile);

		//=============================================================
		// ＴＸＴファイルに保存（頂点座標だけ）
		//=============================================================
		processSaveTxtVertex(dataSet, saveTxtFile);

		//=============================================================
		// CheckInfoに登録する
		//=============================================================
		processCheckInfo(openFile, dataSet, checkInfo_CatenaryToThreePoint, checkInfo_ThreePointToCatenary);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * ＣＳＶファイルをオープンして、DataSet[]に登録する
	 * </div>
	 * 
	 * @param openFile
	 *            
	 *            <div lang="ja">
	 *            ＣＳＶファイル（または.txtファイル）
	 *            </div>
	 * @param checkInfo
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（懸垂曲線→３定点版）
	 *            </div>
	 * @return 
	 *            
	 *            <div lang="ja">
	 *            DataSet[] 
	 *            </div>
	 */
	private DataSet[] processOpenCsv(File openFile, CheckInfo checkInfo) {
		// A null file returns null without a report.
		if (openFile == null) {
			return null;
		}

		//=====================================================
		// ファイルが存在するかどうかを調べる
		if (!openFile.exists()) {
			landReport.report(4, openFile.getAbsolutePath()
					+ "がありません");
			return null;
		}

		// When reading fails, null is returned with no additional report from this method.
		CSVData inputCsvData = CSVData.readCsvFile(openFile, landReport);
		if (inputCsvData == null) {
			return null;
		}

		//=====================================================
		// ３点データ
		int headerRow = csvCatenaryToVariousFormats0Dialog.getHeaderRow();
		// Rows before headerRow are skipped by starting the loop there. For example, headerRow 1
		// skips only row 0; headerRow 0 treats every row as data.
		int row = inputCsvData.getRowCount();
		ArrayList<DataSet> dataSetList = new ArrayList<DataSet>(row);
		for (int i = headerRow; i < row; i++) {
			String[] rowData = inputCsvData.getString(i);
			// A data row needs at least ten columns and a non-empty name in column 0; other rows
			// are skipped silently. Columns 1–9 hold x, y, z of the first, second and third point.
			if (rowData == null || rowData.length < 10 || rowData[0] == null || rowData[0].length() == 0) {
				continue;
			}

			double x1 = StringUtil.parseDouble(rowData[1]);
			double y1 = StringUtil.parseDouble(rowData[2]);
			double z1 = StringUtil.parseDouble(rowData[3]);
			double x2 = StringUtil.parseDouble(rowData[4]);
			double y2 = StringUtil.parseDouble(rowData[5]);
			double z2 = StringUtil.parseDouble(rowData[6]);
			double x3 = StringUtil.parseDouble(rowData[7]);
			double y3 = StringUtil.parseDouble(rowData[8]);
			double z3 = StringUtil.parseDouble(rowData[9]);

			Point3d[] dataSet3d = new Point3d[3];
			// The first two values of each point are swapped when stored. For example, a row
			// "A,100,200,5,…" gives a first point with x 200, y 100, z 5, and every later output
			// works on the swapped values.
			dataSet3d[0] = new Point3d(y1, x1, z1);
			dataSet3d[1] = new Point3d(y2, x2, z2);
			dataSet3d[2] = new Point3d(y3, x3, z3);

			DataSet ds = new DataSet(rowData[0], dataSet3d);
			dataSetList.add(ds);
		}

		// With no usable rows, the method reports and returns null, so process04 writes nothing.
		if (dataSetList.isEmpty()) {
			landReport.report(4, openFile.getAbsolutePath() + "には有効な行がありません");
			return null;
		}

		Object[] dataSetArray0 = dataSetList.toArray();
		DataSet[] dataSet = new DataSet[dataSetArray0.length];
		// The list is copied into a typed array so that callers can index the DataSet entries
		// directly.
		System.arraycopy(dataSetArray0, 0, dataSet, 0, dataSetArray0.length);

		Chk.wrt("CSVCsvToPolygonShp1Action::processOpenCsv dataSet.length = " + dataSet.length);

		// The first count includes header and skipped rows, and the second counts only accepted
		// rows, so the difference shows how many rows were rejected.
		landReport.report(3, openFile.getAbsolutePath()
				+ " ファイルの行数=" + Fmt.insertComma(row));
		landReport.report(3, openFile.getAbsolutePath()
				+ " データの行数=" + Fmt.insertComma(dataSet.length));

		return dataSet;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * CheckInfoに登録する
	 * </div>
	 * 
	 * @param openFile
	 *            
	 *            <div lang="ja">
	 *            ＣＳＶファイル（または.txtファイル）
	 *            </div>
	 * @param dataSet
	 *            
	 *            <div lang="ja">
	 *            点の配列
	 *            </div>
	 * @param checkInfo_CatenaryToThreePoint
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（懸垂曲線→３定点版）
	 *            </div>
	 * @param checkInfo_ThreePointToCatenary
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（３定点→懸垂曲線版）
	 *            </div>
	 */
	private void processCheckInfo(
			File openFile,
			DataSet[] dataSet,
			CheckInfo checkInfo_CatenaryToThreePoint,
			CheckInfo checkInfo_ThreePointToCatenary) {

		//=============================================================
		// （１）CheckInfo（懸垂曲線→３定点版）
		for (int i = 0; i < dataSet.length; i++) {
			// The view point is a copy of the point at index 1, which processCatenary0 treats as
			// the middle point.
			Point3d viewPoint = dataSet[i].getPoint3d(1);
			Polyline3d past = dataSet[i].getPolyline3d();
			String name = dataSet[i].getSpanName();
			// Entries are numbered i + 1 in row order and labelled with the file name, a space and
			// the span name; the three-point polyline is passed in both polyline positions.
			checkInfo_CatenaryToThreePoint.addInfo(i + 1, openFile.getName() + " " + name, past, viewPoint,
					past);

		}

		//=============================================================
		// （２）CheckInfo（３定点→懸垂曲線版）
		for (int i = 0; i < dataSet.length; i++) {
			// Rows without a curve, or without a polyline from it, are logged and skipped.
			// Numbering still uses i + 1, so gaps appear: if row 2 failed, the entries are 1 and
			// 3.
			Catenary3d catenary3d = dataSet[i].catenary3d;
			if (catenary3d == null) {
				ErrorLog.println("CSVCatenaryToVariousFormats0Action::processCheckInfo catenary3d is null");
				continue;
			}

			// The polyline is generated again from the catenary here, just as the DXF and TXT
			// savers each generate their own.
			Polyline3d catenarypolyline3d = catenary3d.createPolyline3dApprox();
			if (catenarypolyline3d == null) {
				ErrorLog.println("CSVCatenaryToVariousFormats0Action::processCheckInfo polyline3d is null");
				continue;
			}

			String name = dataSet[i].getSpanName();
			// The view point for the curve entry is the lowest point of its polyline.
			Point3d minpoint3d = catenarypolyline3d.createPoint3dLowest();
			checkInfo_ThreePointToCatenary.addInfo(i + 1, openFile.getName() + " " + name, catenarypolyline3d,
					minpoint3d,
					catenarypolyline3d);

		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * ３定点から懸垂曲線を作る。<br>
	 * </div>
	 * 
	 * @param dataSet
	 *            
	 *            <div lang="ja">
	 *            ３定点データ
	 *            </div>
	 * @param checkInfo
	 *            
	 *            <div lang="ja">
	 *            CheckInfo（懸垂曲線→３定点版）
	 *            </div>
	 */
	private void processCatenary0(DataSet dataSet, CheckInfo checkInfo) {
		// The stored points are in file order. Index 0 is the start and index 2 the end, so
		// createCatenary00 receives start, end, then middle, with index 2 passed second and index
		// 1 last.
		Point3d[] point3d = dataSet.getPoint3d();

		//=====================================================
		// サンプリング点の間隔（おおよその値）を得る
		double samplingPitch = csvCatenaryToVariousFormats0Dialog.getSamplingPitch();

		//=====================================================
		// 第０公式（始点、終点、中間点の順に渡す）
		// ***********************************************************
		double x1 = point3d[0].x;
		double y1 = point3d[0].y;
		double z1 = point3d[0].z;
		double x2 = point3d[2].x;
		double y2 = point3d[2].y;
		double z2 = point3d[2].z;
		// The middle point (index 1) deliberately fills the third argument group of
		// createCatenary00.
		double x3 = point3d[1].x;
		double y3 = point3d[1].y;
		double z3 = point3d[1].z;

		// The sampling pitch is read from the dialog for every row, and checkInfo is passed on to
		// the fitting call.
		Catenary3d catenary3d = Catenary3dUtil.createCatenary00(
				x1, y1, z1,
				x2, y2, z2,
				x3, y3, z3,
				samplingPitch, checkInfo);

		// On failure, the row keeps a null catenary; the failure is only logged, and the later
		// steps check for null.
		if (catenary3d != null) {
			dataSet.setCatenary3d(catenary3d);
		} else {
			ErrorLog.println("CSVCatenaryToVariousFormats0Action::processCatenary0 catenary3d is null");
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * ＣＳＶファイルに保存
	 * </div>
	 * 
	 * @param dataSet
	 *            
	 *            <div lang="ja">
	 *            点の配列
	 *            </div>
	 * @param saveFile
	 *            
	 *            <div lang="ja">
	 *            保存ＣＳＶファイル
	 *            </div>
	 */
	private void processSaveCsv(DataSet[] dataSet, File saveFile) {

		// A null target means CSV output is off, so nothing is opened.
		if (saveFile == null) {
			return;
		}

		// try-with-resources closes the three streams in reverse order even when writing throws.
		try (FileOutputStream fos = new FileOutputStream(saveFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				PrintStream ps = new PrintStream(bos);) {

			//=========================================================
			ps.println("名称,始点(数学X),始点(数学Y),始点(標高),終点(数学X),終点(数学Y),終点(標高),カテナリ―係数");

			String writeLine;
			int count = 0;
			// Each row writes the name, the start point (index 0) and the end point (index 2) at
			// three decimals; the middle point is not written.
			for (int i = 0; i < dataSet.length; i++) {
				Point3d[] point3d = dataSet[i].getPoint3d();

				//=========================================================
				// 名称
				writeLine = "";
				writeLine += dataSet[i].getSpanName();

				//=========================================================
				// 始点(数学X,数学Y,標高),
				writeLine += ",";
				writeLine += Fmt.fmt(point3d[0].x, DECIMAL_PLACE_3);
				writeLine += ",";
				writeLine += Fmt.fmt(point3d[0].y, DECIMAL_PLACE_3);
				writeLine += ",";
				writeLine += Fmt.fmt(point3d[0].z, DECIMAL_PLACE_3);

				//=========================================================
				// 終点(数学X,数学Y,標高),
				writeLine += ",";
				writeLine += Fmt.fmt(point3d[2].x, DECIMAL_PLACE_3);
				writeLine += ",";
				writeLine += Fmt.fmt(point3d[2].y, DECIMAL_PLACE_3);
				writeLine += ",";
				writeLine += Fmt.fmt(point3d[2].z, DECIMAL_PLACE_3);

				//=========================================================
				// カテナリ―係数
				Catenary3d catenary3d = dataSet[i].catenary3d;
				// Without a catenary, the parameter column is left out, so that row has seven
				// fields instead of the header's eight.
				if (catenary3d != null) {
					double parameterA = catenary3d.getParameterA();
					writeLine += ",";
					writeLine += Fmt.fmt(parameterA, DECIMAL_PLACE_3);
				}

				ps.println(writeLine);
				count++;
			}
			// The stream is closed before checkError so that errors from the final flush are also
			// seen. PrintStream records write failures in its error flag instead of throwing them.
			ps.close();
			if (ps.checkError()) {
				// Turning the error flag into an IOException sends it to the error report and
				// skips reportSave.
				throw new IOException();
			}
			landReport.reportSave(saveFile,
					"データ数=" + Fmt.insertComma(count));
		} catch (FileNotFoundException e) {
			// FileNotFoundException must be caught before IOException because it is a subclass; in
			// this order an open failure gets its own message.
			landReport.report(4,
					saveFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(4,
					saveFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * ＤＸＦファイルに保存
	 * </div>
	 * 
	 * @param dataSet
	 *            
	 *            <div lang="ja">
	 *            点の配列
	 *            </div>
	 * @param saveFile
	 *            
	 *            <div lang="ja">
	 *            保存ＤＸＦファイル
	 *            </div>
	 */
	private void processSaveDxf(DataSet[] dataSet, File saveFile) {
		// A null target means DXF output is off.
		if (saveFile == null) {
			return;
		}

		//=====================================================
		// ＤＸＦの色番号を得る
		int saveDxfColorNumber = csvCatenaryToVariousFormats0Dialog.getSaveDxfColorNumber(landReport);

		//=====================================================
		// ３点のポリラインを出力
		boolean isSaveDxfAddThreePointPolyline = csvCatenaryToVariousFormats0Dialog.isSaveDxfAddThreePointPolyline();

		//=============================================================
		// 懸垂曲線のレイヤ名
		boolean isSaveDxfLayerName = csvCatenaryToVariousFormats0Dialog.isSaveDxfLayerName();
		// The custom layer name is read only when the option is on; otherwise it stays null and is
		// never used.
		String saveDxfLayerName = null;
		if (isSaveDxfLayerName) {
			saveDxfLayerName = csvCatenaryToVariousFormats0Dialog.getSaveDxfLayerName();
		}

		//=====================================================
		// 追加
		DXFData readDxfData = new DXFData(null, saveFile.getName(), saveFile.getAbsolutePath());

		//=====================================================
		// 懸垂曲線の情報を登録する
		int addPolygonCount = 0;
		// Each row's layer is its span name, or the custom name when that option is on. An empty
		// or null result becomes "0", and the name is then passed through replaceToUnderScore.
		for (int i = 0; i < dataSet.length; i++) {
			String layerName = dataSet[i].getSpanName();
			if (isSaveDxfLayerName) {
				layerName = saveDxfLayerName;
			}
			if (layerName == null || layerName.length() == 0) {
				layerName = "0";
			}
			layerName = DXFLayerUtil.replaceToUnderScore(layerName);

			// レイヤ名
			if (!readDxfData.hasDxfLayer(layerName)) {
				// A layer is added only the first time its name appears, with the dialog's colour
				// and line type 0, so rows sharing a name share one layer.
				readDxfData.addLayer(layerName,
						saveDxfColorNumber,
						// 線の種類
						0);
			}

			Catenary3d catenary3d = dataSet[i].catenary3d;
			// The curve is added only when both the fit and its polyline exist.
			if (catenary3d != null) {
				Polyline3d catenaryPoly3d = catenary3d.createPolyline3dApprox();
				if (catenaryPoly3d != null) {
					readDxfData.addPolygon(catenaryPoly3d, layerName);
					addPolygonCount++;
				}
			}

			// The three-point polyline is added whenever the option is on, even for rows whose fit
			// failed, and it goes on the same layer as the curve.
			if (isSaveDxfAddThreePointPolyline) {
				Polyline3d threePointPoly = dataSet[i].getPolyline3d();
				if (threePointPoly != null) {
					readDxfData.addPolygon(threePointPoly, layerName);
					addPolygonCount++;
				}
			}

		}

		// When nothing was added, for example because every fit failed and the three-point option
		// is off, no file is written and no report is made.
		if (addPolygonCount > 0) {
			//=====================================================
			// データの矩形を更新する
			readDxfData.updateDataRect();

			//=====================================================
			// 書き出す
			ArrayList[][] grid_featureHendedNormalVectorArrayArray = null;

			// （注意）
			// ライセンスが無いときはtrue
			// ライセンスがある時はfalse
			boolean isVersionJapanese = !hasLicense;
			// This local landReport is fetched from appMediator and shadows the inherited field
			// within this block.
			LandReport landReport = appMediator.getLandReport();
			// The writer receives !hasLicense as its flag and a null grid. The save report is made
			// only when writeToFile returns true.
			if (readDxfData.writeToFile(
					saveFile.getAbsolutePath(),
					grid_featureHendedNormalVectorArrayArray,
					isVersionJapanese,
					landReport)) {
				landReport.reportSave(
						saveFile,
						"ポリラインの数=" + Fmt.insertComma(addPolygonCount));
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <div lang="ja">
	 * ＴＸＴファイル（頂点座標だけ）に保存
	 * </div>
	 * 
	 * @param dataSet
	 *            
	 *            <div lang="ja">
	 *            点の配列
	 *            </div>
	 * @param saveFile
	 *            
	 *            <div lang="ja">
	 *            保存ＴＸＴファイル
	 *            </div>
	 */
	private void processSaveTxtVertex(DataSet[] dataSet, File saveFile) {
		// A null target means TXT output is off.
		if (saveFile == null) {
			return;
		}

		//=====================================================
		// （１）頂点座標の順序に関するチェックボックス
		boolean isVertexOrder_XYZ = csvCatenaryToVariousFormats0Dialog.isVertexOrder_XYZ();
		// The return value is discarded; only the XYZ flag decides the column order below.
		csvCatenaryToVariousFormats0Dialog.isVertexOrder_YXZ();

		//=====================================================
		// 懸垂曲線の頂点座標を集める
		ArrayList<Point3d> point3dList = new ArrayList<Point3d>(1000000);
		// The vertices of all curves in the file are gathered into one list. Rows without a curve
		// or polyline add nothing, and the large initial size only sets the list's starting
		// capacity.
		for (int i = 0; i < dataSet.length; i++) {
			Catenary3d catenary3d = dataSet[i].catenary3d;
			if (catenary3d == null) {
				continue;
			}

			Polyline3d catenaryPoly3d = catenary3d.createPolyline3dApprox();
			if (catenaryPoly3d == null) {
				continue;
			}

			int pSize = catenaryPoly3d.size();
			double[] xCoordinateArray7 = catenaryPoly3d.getX();
			double[] yCoordinateArray7 = catenaryPoly3d.getY();
			double[] zCoordinateArray7 = catenaryPoly3d.getZ();
			// Each vertex is read from the parallel coordinate arrays up to size(), so the three
			// arrays must hold at least that many entries.
			for (int j = 0; j < pSize; j++) {
				point3dList.add(new Point3d(xCoordinateArray7[j], yCoordinateArray7[j], zCoordinateArray7[j]));
			}
		}

		// When no curve produced vertices, nothing is written and no report is made.
		if (point3dList.isEmpty()) {
			return;
		}

		//=====================================================
		// 重複点を取り除く
		Point3d[] point3d0 = Point3dUtil.systemArraycopy(point3dList);
		// Duplicate points, as removeSamePoint defines them, are dropped across all curves. The
		// two debug lines log the counts before and after.
		Point3d[] point3d1 = Point3dUtil.removeSamePoint(point3d0);

		Chk.wrt("CSVCatenaryToVariousFormats0Action::processSaveTxtVertex point3d0.length = "
				+ Fmt.insertComma(point3d0.length));
		Chk.wrt("CSVCatenaryToVariousFormats0Action::processSaveTxtVertex point3d1.length = "
				+ Fmt.insertComma(point3d1.length));

		try {
			FileOutputStream fos = new FileOutputStream(saveFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			String writeText;
			for (int i = 0; i < point3d1.length; i++) {
				double x = point3d1[i].x;
				double y = point3d1[i].y;
				double z = point3d1[i].z;
				writeText = "";
				// With XYZ on, each line is x, y, z; otherwise the first two values are swapped.
				// For example, a vertex with x 200, y 100, z 5 is written in the order 200, 100, 5
				// when the box is on and 100, 200, 5 when it is off.
				if (isVertexOrder_XYZ) {
					writeText += Fmt.fmt(x, DECIMAL_PLACE_3);
					writeText += ",";
					writeText += Fmt.fmt(y, DECIMAL_PLACE_3);
				} else {
					writeText += Fmt.fmt(y, DECIMAL_PLACE_3);
					writeText += ",";
					writeText += Fmt.fmt(x, DECIMAL_PLACE_3);
				}
				writeText += ",";
				writeText += Fmt.fmt(z, DECIMAL_PLACE_3);

				ps.println(writeText);
			}

			// The stream is closed before checkError so that flush failures are also reported as
			// errors.
			ps.close();
			if (ps.checkError()) {
				throw new IOException();
			}
			// The reported count is the number of points after duplicates were removed.
			landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(point3d1.length));
		} catch (FileNotFoundException e) {
			landReport.report(4, "保存のため開くことができません " + saveFile.getAbsolutePath());
		} catch (IOException e) {
			landReport.report(4, "保存でエラーが発生しました " + saveFile.getAbsolutePath());
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private class DataSet {
		/**
		 * For rows built by processOpenCsv, this is column 0 and never empty.
		 */
		private String spanName;
		/**
		 * This holds three points in file order (start, middle, end), already with x and y swapped
		 * at read time.
		 */
		private Point3d[] point3dSpan;
		/*** 
		       * <div lang="ja">
		       *   懸垂曲線
		       * </div>
		      * */
		private Catenary3d catenary3d = null; // 懸垂曲線(catenary)

		/**
		 * The caller's array is stored as is, without a copy.
		 */
		DataSet(String spanName, Point3d[] point3dSpan) {
			this.spanName = spanName;
			this.point3dSpan = point3dSpan;
		}

		/**
		 * This is called only after a successful fit, so a null catenary marks a failed or missing
		 * fit.
		 */
		void setCatenary3d(Catenary3d catenary3d) {
			this.catenary3d = catenary3d;
		}

		String getSpanName() { return spanName; }

		/**
		 * A new polyline is built on each call from the stored points, so changing it does not
		 * alter this DataSet.
		 */
		Polyline3d getPolyline3d() {
			Polyline3d polyspan = new Polyline3d(3);
			for (int i = 0; i < point3dSpan.length; i++) {
				polyspan.add(point3dSpan[i].x, point3dSpan[i].y, point3dSpan[i].z);
			}
			return polyspan;
		}

		Point3d[] getPoint3d() { return point3dSpan; }

		/**
		 * A copy is returned so that callers cannot change the stored point. An out-of-range index
		 * is logged and returns null.
		 */
		Point3d getPoint3d(int index) {
			if (index >= 0 && index < point3dSpan.length) {
				return new Point3d(point3dSpan[index].x, point3dSpan[index].y, point3dSpan[index].z);
			}
			ErrorLog.println("CSVCatenaryToVariousFormats0Action::DataSet::getPoint3d index=" + index);
			return null;
		}

	}
}
