package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.dxf.DXFSaveUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Segment3pUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.tin.TriPointTile;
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
 * 等高線を三次元化(標高点を参照)
 */

public class DXFTo3DContour0Action extends WelraTroAction {

	/** シリアル・バージョンUID */
	private static final long serialVersionUID = 1L;



// ---------------------------------------------------------------------------

	// メソッド外用定数

	/** メニュー名 */
	private static final String MENU_NAME = "DXFの等高線を三次元化(標高点を参照)";

	/** 倍率10倍 */
	private static final double RATIO_TEN_TIMES = 10.0;

	/** ＴＩＮ三角形の頂点の標高値がゼロの場合"0" */
	private static final double ELEVATION_ZERO_FOR_TIN = 0.0;

	/** [レイヤ名]の桁数(4) */
	private int LAYER_NAME_LENGTH_4 = 4;



	// メソッド外用定数 : 定数値 ( 0 - 数 )

	/** 除数 : 10 */
	private static final int DIVIDE_10 = 10;

	/** 除数 : 4 */
	private static final int DIVIDE_04 = 4;

	/** 除数 : 2 */
	private static final int DIVIDE_02 = 2;



// ---------------------------------------------------------------------------

	/** ダイアログ : 等高線を三次元化(標高点を参照) */
	private DXFTo3DContour0Dialog dxfTo3DContour0Dialog;




// --------------------------------------------------------------------------------------------
	//
	// 				Ｃｏｎｓｔｒｕｃｔｏｒ
	//
// --------------------------------------------------------------------------------------------

	/**
	 * コンストラクタ ( メインフレームとの関連付け )
	 * 
	 * @param 	hasLicenseInput				bool
	 * @param	appMediatorInput			アプリケーションメディエータ
	 */

	public DXFTo3DContour0Action(boolean hasLicenseInput, AppMediator appMediatorInput) {

		// スーパークラスのコンストラクタ実行
		super(MENU_NAME, appMediatorInput);

		// ライセンスフラグを更新
		hasLicense = hasLicenseInput;
	}


	/**
	 * ライセンス有無チェック
	 */

	private void processCheckLicense() {

		// オプション指定時
		if (OptOpt.option_fukken_co_jp_20160723()) {

			// ライセンス＝有り
			hasLicense = true;
		}


		// ライセンスOKの設定時
		if (AppOpt.isLicenseOK()) {

			// ライセンス＝有り
			hasLicense = true;
		}
	}




// --------------------------------------------------------------------------------------------

	// 処理 : ダイアログを表示し、対話的に設定する

	/**
	 *  1.ダイアログを表示する<br>
	 *  2.OKならtrue<br>
	 *  
	 *  @return	OK=true
	 */

	@Override
	public boolean processDialog() {

		// ライセンスの有無チェック
		processCheckLicense();


		// ライセンス無し＆確認ダイアログ＝NO？
		if (! hasLicense && ! appMediator.showConfirmDialog(
				MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {

			// false返し
			return false;
		}


		// 入力クラス名
		String inputClassName = Util.getClassName();


		// ＭｅｎｕＦｒａｍｅ
		LandFrame landFrame = appMediator.getLandFrame();


		// ダイアログがまだ生成されていない場合
		if (dxfTo3DContour0Dialog == null) {

			// ダイアログを生成
			dxfTo3DContour0Dialog = 
				new DXFTo3DContour0Dialog(

					// タイトル
					MENU_NAME,

					// クラス名
					inputClassName,

					// Batch
					null,

					// メディエータ
					appMediator);


			// 初期化
			dxfTo3DContour0Dialog.initialize();


			// パック
			dxfTo3DContour0Dialog.pack();


			// セットロケーション
			dxfTo3DContour0Dialog.setLocationToCenter(landFrame);
		}


		// ダイアログが既に生成されている場合
		else {

			// 再初期化
			dxfTo3DContour0Dialog.initialize();
		}


		// ダイアログを表示する
		dxfTo3DContour0Dialog.setVisible(true);


		// [OK]ボタンが押された場合
		if (dxfTo3DContour0Dialog.isOK()) {

			// [OK]
			return true;
		}
		// [Cancel]ボタンが押された場合
		else {

			// [Cancel]
			return false;
		}
	}


	/**
	 * ダイアログ入力(Batch)
	 * 
	 * @param batchInputIniFile						ini-file
	 * @param reportInput							Reportable
	 */

	public void processDialogForBatch(File batchInputIniFile, Reportable reportInput) {

		// ライセンスの有無チェック
		processCheckLicense();


		// 入力クラス名
		String inputClassName = Util.getClassName();


		// ＭｅｎｕＦｒａｍｅ
		LandFrame landFrame = appMediator.getLandFrame();


		// ダイアログがまだ生成されていない場合
		if (dxfTo3DContour0Dialog == null) {

			// ダイアログを生成
			dxfTo3DContour0Dialog = 
				new DXFTo3DContour0Dialog(

					// タイトル
					MENU_NAME,

					// クラス名
					inputClassName,

					// Batch
					batchInputIniFile,

					// メディエータ
					appMediator);


			// 初期化
			dxfTo3DContour0Dialog.initialize();


			// パック
			dxfTo3DContour0Dialog.pack();


			// セットロケーション
			dxfTo3DContour0Dialog.setLocationToCenter(landFrame);
		}


		// ダイアログが既に生成されている場合
		else {

			// 再初期化(Batch)
			dxfTo3DContour0Dialog.updateIni(true, batchInputIniFile);


			// 再初期化
			dxfTo3DContour0Dialog.initialize();
		}
	}






// --------------------------------------------------------------------------------------------
	//
	//				処理 : 実処理
	//
// --------------------------------------------------------------------------------------------






	/**
	 * 実処理開始
	 *
	 * @param 	infoInput1		情報追加クラス
	 * @param 	infoInput2		情報追加クラス
	 * @param 	rect3dInput		３次元矩形
	 * @return					成否
	 */

	@Override
	public boolean process00(CheckInfo infoInput1, CheckInfo infoInput2, Rect3d rect3dInput) {

		// 実処理
		process01(infoInput1, infoInput2, rect3dInput);


		// true返し
		return true;
	}



	/**
	 * 実処理１
	 *
	 * @param 	infoInput1		情報追加クラス
	 * @param 	infoInput2		情報追加クラス
	 * @param 	rect3dInput		３次元矩形
	 */

	private void process01(CheckInfo infoInput1, CheckInfo infoInput2, Rect3d rect3dInput) {


		// ライセンスが無い場合
		if (! hasLicense) {

			// 無料版告知の表示
			landReport.report(4, menuName
					+ " - ライセンスが設定されていません");
		}


		// 実処理２
		process02(infoInput1, infoInput2, rect3dInput);
	}



	/**
	 * 実処理２
	 * 
	 * @param 	infoInput1		情報追加クラス
	 * @param 	infoInput2		情報追加クラス
	 * @param 	rect3dInput		３次元矩形
	 */

	private void process02(CheckInfo infoInput1, CheckInfo infoInput2, Rect3d rect3dInput) {


		// ---------- 標高点の処理 ----------


		// ★ダイアログから : 標高点のレイヤ名
		String layerNameElevationPoint = dxfTo3DContour0Dialog.getLayerNameElevationPoint();


		// 標高点のレイヤ名を表示 ... 「標高点のポイントのレイヤ名 = XXX」
		landReport.report(3, "標高点のポイントのレイヤ名 = "
				+ layerNameElevationPoint);





		// ---------- 等高線の処理 ----------


		// ★ダイアログから : 等高線のポリラインのレイヤ名(0番)
		String layerNameDst7101 = dxfTo3DContour0Dialog.getLayerNameDst7101();


		// ★ダイアログから : 等高線のポリラインのレイヤ名(1番)
		String layerNameDst7102 = dxfTo3DContour0Dialog.getLayerNameDst7102();


		// レイヤ名(0番)があれば表示 ... 「等高線のポリラインのレイヤ名 = XXX」
		if (layerNameDst7101 != null && layerNameDst7101.length() > 0) {

			// 報告
			landReport.report(3, "等高線のポリラインのレイヤ名 = "
					+ layerNameDst7101);
		}


		// レイヤ名(1番)があれば表示 ... 「等高線のポリラインのレイヤ名 = XXX」
		if (layerNameDst7102 != null && layerNameDst7102.length() > 0) {

			// 報告
			landReport.report(3, "等高線のポリラインのレイヤ名 = "
					+ layerNameDst7102);
		}





		// ---------- その他 ----------


		// ★ダイアログから : 計曲線の間隔
		int contourSpacing7101 = dxfTo3DContour0Dialog.getConterSpacing7101();


		// ★ダイアログから : 主曲線の間隔
		int contourSpacing7102 = dxfTo3DContour0Dialog.getConterSpacing7102();


		// 計曲線の間隔を表示... 「計曲線の間隔 = 数値 メートル」
		landReport.report(3, "計曲線の間隔 = "
				+ contourSpacing7101 + " メートル");


		// 主曲線の間隔を表示... 「主曲線の間隔 = 数値 メートル」
		landReport.report(3, "主曲線の間隔 = "
				+ contourSpacing7102 + " メートル");




		// 実処理３
		process03(infoInput1, infoInput2, rect3dInput);
	}



	/**
	 * 実処理３
	 * 
	 * @param 	infoInput1		情報追加クラス
	 * @param 	infoInput2		情報追加クラス
	 * @param 	rect3dInput		３次元矩形
	 */

	public void process03(CheckInfo infoInput1, CheckInfo infoInput2, Rect3d rect3dInput) {



		// ★ダイアログから : "標高点DXF保存のファイルの位置"
		File saveDxfElevationPointFile = null;
		// When this is null or empty, saveDxfElevationPointFile stays null and process10 skips its
		// DXF output.
		String saveDxfElevationPoint = dxfTo3DContour0Dialog.getSaveDxfElevationPoint();
		// ".dxf" is appended whenever the extension differs, so "pts" becomes "pts.dxf" and
		// "a.txt" becomes "a.txt.dxf".
		if (saveDxfElevationPoint != null && saveDxfElevationPoint.length() > 0) {


			// 拡張子にdxfが無い場合、つける。
			if (! StringUtil.isSameExtension(saveDxfElevationPoint, "dxf")) {

				// 拡張子追加
				saveDxfElevationPoint = saveDxfElevationPoint + ".dxf";
			}


			// 保存ファイルが指定されている場合
			saveDxfElevationPointFile = new File(saveDxfElevationPoint);
		}



		// ★ダイアログから : "等高線DXF保存のファイルの位置"
		File saveDxfContourFile = null;
		// When this is null or empty, saveDxfContourFile stays null and process20 does not save
		// the contours.
		String saveDxfContour = dxfTo3DContour0Dialog.getSaveDxfContour();
		// Same extension rule as above: a name without the "dxf" extension gets ".dxf" appended.
		if (saveDxfContour != null && saveDxfContour.length() > 0) {


			// 拡張子にdxfが無い場合、つける。
			if (! StringUtil.isSameExtension(saveDxfContour, "dxf")) {

				// 拡張子追加
				saveDxfContour = saveDxfContour + ".dxf";
			}


			// 保存ファイルが指定されている場合
			saveDxfContourFile = new File(saveDxfContour);
		}





		// 入力が単一ファイルでない場合(フォルダ指定)
		if (! dxfTo3DContour0Dialog.isFileOrFolderFile()) {


			// ★ダイアログから : "入力DXFボタン"の位置
			String openDxf = dxfTo3DContour0Dialog.getOpenDxf();



			// 入力フォルダが未指定の場合
			if (openDxf == null || openDxf.length() == 0) {

				// 報告
				landReport.report(4, "入力フォルダが指定されていません");

				// Each early return in folder mode reports at level 4 and stops before any file is
				// read or written.
				return;
			}





			// ★入力フォルダファイル
			File openDxfFolderFile = new File(openDxf);





			// 入力フォルダがない場合
			if (! openDxfFolderFile.exists()) {

				// 報告
				landReport.report(4, openDxf + " フォルダがありません");

				// This stops when the folder path does not exist.
				return;
			}



			// 入力フォルダがフォルダでない場合
			if (! openDxfFolderFile.isDirectory()) {

				// 報告
				landReport.report(4, openDxf + " フォルダではありません");

				// This stops when the path exists but is a file.
				return;
			}





			// フォルダの内容を読み取る
			File[] openDxfFiles = openDxfFolderFile.listFiles();





			// 入力フォルダ内にファイルがない場合
			if (openDxfFiles == null || openDxfFiles.length == 0) {

				// 報告
				landReport.report(4, openDxf + " フォルダにファイルがありません");

				// listFiles returns null when the path cannot be listed, so both null and an empty
				// array stop here.
				return;
			}



			// メッセージ ... 「入力フォルダ XXX」
			landReport.report(3, "入力フォルダ "
					+ openDxfFolderFile.getAbsolutePath());





			// ---------- 拡張子「.dxf」のみを抽出 ----------




			// フォルダ内のＤＸＦファイルの配列リスト
			ArrayList<File> dxfFolderFileList = new ArrayList<File>(openDxfFiles.length);


			// ループ : ファイルの数繰り返す
			for (int ii = 0; ii < openDxfFiles.length; ii++) {

				// 拡張子が「dxf」の場合
				if (StringUtil.isSameExtension(openDxfFiles[ii].getName(), "dxf")) {

					// 配列リストにＤＸＦファイルを追加
					dxfFolderFileList.add(openDxfFiles[ii]);
				}
			}




			// ＤＸＦファイルがない場合
			if (dxfFolderFileList.isEmpty()) {

				// 報告
				landReport
						.report(4, openDxf
								+ " フォルダには拡張子「.dxf」のファイルがありません");

				// This stops when the folder holds files but none has the "dxf" extension.
				return;
			}




			// 処理対象のリストの配列化
			Object[] dxfFolderListObjects = dxfFolderFileList.toArray();


			// 入力ファイル
			File[] inputFiles = new File[dxfFolderListObjects.length];


			// コピー
			System.arraycopy(dxfFolderListObjects, 0, inputFiles, 0, dxfFolderListObjects.length);





			// ★保存フォルダ
			String saveDxfDst7201 = dxfTo3DContour0Dialog.getSaveDxfWhole();


            // In folder mode this setting names a folder. No ".dxf" is appended, and each output
            // takes the name of its input file inside this folder.
            File saveDxfDst7201Folder = new File(saveDxfDst7201);


			// フォルダがない場合
			if (! saveDxfDst7201Folder.exists()) {


				// 報告
				landReport.report(4,
						saveDxfDst7201Folder.getAbsolutePath() + " DXF出力のフォルダがありません");

				// Only existence is checked; in folder mode outputFiles is always built, one per
				// input.
				return;
			}




			// 保存フォルダ内にファイルを生成するために、保存先ファイルの配列を生成する
			File[] outputFiles = new File[inputFiles.length];


			// ループ : 入力ファイルの数繰り返す
			for (int ii = 0; ii < inputFiles.length; ii++) {

				// 保存ファイルの生成
				outputFiles[ii] = new File(saveDxfDst7201Folder, inputFiles[ii].getName());
			}





			// 実処理 ４
			process04(inputFiles, saveDxfElevationPointFile, saveDxfContourFile,
					outputFiles, infoInput1, infoInput2, rect3dInput);


		}
		// 入力が単一ファイルの場合
		else {



			// ★ダイアログから : "入力DXFボタン"の位置
			String openDxf = dxfTo3DContour0Dialog.getOpenDxf();



			// 入力ファイルが未指定の場合
			if (openDxf == null || openDxf.length() == 0) {


				// 報告
				appMediator.showWarningDialog("入力ファイルが指定されていません");

				// Single-file mode reports a missing input through a warning dialog rather than
				// the report, then stops.
				return;
			}




			// 入力ファイル
			File openDxfFile = new File(openDxf);


			// ファイルがない場合
			if (! openDxfFile.exists()) {

				// 報告
				landReport.report(4, openDxf + " ファイルがありません");

				// This stops when the input path does not exist.
				return;
			}



			// ファイルでない場合
			if (! openDxfFile.isFile()) {

				// 報告
				landReport.report(4, openDxf + " ファイルではありません");

				// This stops when the path exists but is not a regular file.
				return;
			}



			// 入力ファイルの表示 ... 「入力ファイル XXX」
			landReport.report(3, "入力ファイル "
					+ openDxfFile.getAbsolutePath());




			// 入力ファイルの配列化
			File[] inputFiles = new File[1];


			// 設定
			inputFiles[0] = openDxfFile;





			// ★DXF出力のファイル位置
			File saveDxfWholeFile = null;
			// In single-file mode the same "whole" setting is read as a file path, not a folder,
			// and ".dxf" is appended when the extension differs.
			String saveDxfWhole = dxfTo3DContour0Dialog.getSaveDxfWhole();
			// When this setting is null or empty, outputFiles stays null. process30 then still
			// builds its tile but never calls process31, so no whole-DXF is written. The
			// elevation-point and contour DXFs can still be saved.
			if (saveDxfWhole != null && saveDxfWhole.length() > 0) {


				// 拡張子にdxfが無い場合、つける。
				if (! StringUtil.isSameExtension(saveDxfWhole, "dxf")) {

					// 拡張子追加
					saveDxfWhole = saveDxfWhole + ".dxf";
				}



				// 保存ファイルが指定されている場合
				saveDxfWholeFile = new File(saveDxfWhole);
			}




			// 出力ファイルの配列化
			File[] outputFiles = null;


			// 出力ファイルが指定されている場合
			if (saveDxfWholeFile != null) {


				// 出力ファイルの数
				outputFiles = new File[1];


				// 出力ファイルの配列化
				outputFiles[0] = saveDxfWholeFile;


			}





			// 実処理４
			process04(inputFiles, saveDxfElevationPointFile, saveDxfContourFile,
					outputFiles, infoInput1, infoInput2, rect3dInput);
		}
	}



	/**
	 * 実処理４
	 *
	 * @param 	inputFiles						入力ファイル
	 * @param 	saveDxfElevationPointFile		標高点DXF保存のファイル
	 * @param 	saveDxfContourFile				等高線DXF保存のファイル
	 * @param 	outputFiles						出力ファイル
	 * @param 	infoInput1						情報追加クラス
	 * @param 	infoInput2						情報追加クラス
	 * @param 	rect3dInput						３次元矩形
	 */

	private void process04(File[] inputFiles, File saveDxfElevationPointFile, File saveDxfContourFile,
	 File[] outputFiles, CheckInfo infoInput1, CheckInfo infoInput2, Rect3d rect3dInput) {


		// ---------- 標高点 ----------

		// ★ダイアログから : 標高点レイヤ
		String layerNameElevationPoint = dxfTo3DContour0Dialog.getLayerNameElevationPoint();


		// ＰｏｉｎｔＣｈｅｃｋｅｒを取得する
		PointChecker pointChecker = DXFFileUtil.createPointChecker(inputFiles, layerNameElevationPoint,
				null, landReport);


		// 標高点なしの場合
		if (pointChecker == null) {

			// デバッグ文字列
			Chk.wrt("DXFTo3DContour0Action::process04 pointChecker is null");


			// 報告 ... 「DXF内にレイヤ XXX のポイントがありません」
			landReport.report(4, "DXF内にレイヤ " + layerNameElevationPoint
					+ " のポイントがありません");


			// Without elevation points no contour can receive a first height, so the contour
			// layers are never read.
			return;
		}






		// ---------- 等高線 ----------



		// ★ダイアログから : 等高線のレイヤ名
		String layerName7101 = dxfTo3DContour0Dialog.getLayerNameDst7101();


		// ★ダイアログから : 等高線のレイヤ名
		String layerName7102 = dxfTo3DContour0Dialog.getLayerNameDst7102();


		// レイヤ名の連結
		String[] layerNames = StringUtil.systemArraycopy(layerName7101, layerName7102);


		// レイヤ名がない場合
		if (layerNames == null) {

			// 報告
			landReport.report(4, "等高線のポリラインのレイヤ名が指定されていません");

			// This stops before any DXF is read for polylines, because no contour layer name was
			// given.
			return;
		}




		// ＮｅｔｗｏｒｋＤａｔａを取得する
		NetWork netWork = DXFFileUtil.createNetwork(inputFiles, layerNames,
				null, landReport);


		// NetWorkがない場合
		if (netWork == null) {

			// デバッグ文字列
			Chk.wrt("DXFTo3DContour0Action::process04 netWork is null");


			// 報告
			landReport.report(4, "DXF内のポリラインが特定できません");

			// Without a network there are no paths to convert, so nothing is written.
			return;
		}




		// ネットパスを列挙する
		NetPath[] netPaths = netWork.getNetPath();


		// デバッグ文字列
		Chk.wrt("DXFTo3DContour0Action::process04 netPath = "
				+ Fmt.insertComma(netPaths.length));





		// カウンタ - 閉じた等高線数
		int countClosed = 0;


		// カウンタ - 閉じてない等高線数
		int countOpen = 0;


		// ポリライン
		Polyline3d[] polyline3ds = new Polyline3d[netPaths.length];


		// ループ : ネットパスの数繰り返す
		for (int ii = 0; ii < netPaths.length; ii++) {


			// 対象のネットパスを３次元ポリラインに変換
			polyline3ds[ii] = netPaths[ii].createPolyline3d();


			// 閉じた等高線の場合
			if (polyline3ds[ii].isClosed()) {

				// カウンタ増
				countClosed ++;
			}
			// 閉じていない等高線の場合
			else {

				// カウンタ増
				countOpen ++;
			}
		}


		// デバッグ文字列表示
		Chk.wrt("DXFTo3DContour0Action::process04 countClosed = "
				+ Fmt.insertComma(countClosed));


		// デバッグ文字列表示
		Chk.wrt("DXFTo3DContour0Action::process04 countOpen = "
				+ Fmt.insertComma(countOpen));





		// ポリラインのＺ値の初期化
		for (int ii = 0; ii < polyline3ds.length; ii++) {

			// 高さをDataSet.OUTSIDEに設定する。
			polyline3ds[ii].setZ(DataSet.OUTSIDE);
		}





		// ２次元の長さの短い順に並べ替える
		Polyline3d[] paths0 = Polyline3dUtil.sortFromShorter2D(polyline3ds);





		// 実処理１０
		int count = process10(pointChecker, netWork, paths0, saveDxfElevationPointFile, infoInput1, infoInput2);


		// 処理件数がゼロ以下の場合
		if (count <= 0) {

			// 終了する
			return;
		}




		// ---------- 隣接する等高線の三次元化 ----------




		// 高さの高い順に並べ替える。
		paths0 = Polyline3dUtil.sortFromHighest(paths0);




		// 実処理２０
		DataSet[] dataSet = process20(paths0, saveDxfContourFile, infoInput1, infoInput2);






		// ---------- ポリラインの追加 ----------




		// 実処理３０
		process30(inputFiles, dataSet, outputFiles);
	}





	/**
	 * 等高線を三次元化(標高点を参照)
	 *
	 * @param 	pointChecker					PointChecker
	 * @param 	netWork							NetWork
	 * @param 	polyline3ds						Polyline3d[]
	 * @param 	saveDxfFile						ＤＸＦ出力ファイル
	 * @param 	infoInput1						追加情報
	 * @param 	infoInput2						追加情報
	 * @return									処理した数
	 */

	private int process10(PointChecker pointChecker, NetWork netWork, Polyline3d[] polyline3ds,
			File saveDxfFile, CheckInfo infoInput1, CheckInfo infoInput2) {


		// 主曲線の間隔
		int contourSpacing7102 = dxfTo3DContour0Dialog.getConterSpacing7102();


		// 〔主曲線の間隔〕の値の10倍
		double radius = contourSpacing7102 * RATIO_TEN_TIMES;





		// DXFData
		DXFData dxfData = null;


		// 処理したポリラインをDXFへ出力可の場合
		if (saveDxfFile != null) {


			// DXFData
			dxfData = new DXFData(null, saveDxfFile.getName(), saveDxfFile.getAbsolutePath());
		}







		// カウンタ - 処理個数
		int count = 0;


		// カウンタ - [レイヤ名]用カウンタ
		int countLayerNumber = 0;




		// ＤＸＦ標高点座標配列
		Point3s[] point3s = pointChecker.getPoint3sArray();


		// ループ : DXFポイントの数繰り返す
		for (int ii = 0; ii < point3s.length; ii ++) {


			// ＤＸＦポイントの高さ
			double elevation1 = point3s[ii].getZ();

			// 高さが未設定の場合
			if (elevation1 <= DataSet.OUTSIDE) {

				// 次の繰り返し回るへ
				continue;
			}




			// 等高線の間隔
			double contourSpacing = elevation1 / contourSpacing7102;


			// 整数の等高線の間隔
			int iContourSpacing = (int) contourSpacing;


			// 等高線の高さ
			double elevation2 = iContourSpacing * contourSpacing7102;





			// 円内のセグメント１つを格納する配列
			double[] radiusx = new double[3];
			// getNearestSegment fills these three arrays. Only indices 0 and 1 of radiusx and
			// radiusy are read afterwards, as the two ends of the segment compared against each
			// closed contour. The search radius is ten main intervals, for example 50.0 for an
			// interval of 5.
			double[] radiusy = new double[3];
			// depth is filled by the same call but is not read in this method.
			double[] depth = new double[3];



			// 標高点の半径〔主曲線の間隔の１０倍〕の範囲にあるポリラインの線分を拾う
			int nearsegCount = netWork.getNearestSegment(point3s[ii].x, point3s[ii].y, 
					radius, radiusx, radiusy, depth);



			// 取得した数が２以上ある場合
			if (nearsegCount >= 2) {



				// ループ : 等高線分の繰り返し
				for (int jj =0; jj < polyline3ds.length; jj ++) {




					// 等高線の高さが設定されている場合
					if (polyline3ds[jj].getFirstZ() > DataSet.OUTSIDE) {


						// 次のループ回るへ
						continue;
					}




					// 等高線が閉じている
					if (polyline3ds[jj].isClosed()) {




						// 等高線に含まれている場合
						if (polyline3ds[jj].hasSameSegmentForwardReverse(
								radiusx[0], radiusy[0], radiusx[1], radiusy[1])) {



							// 等高線に標高値をセットする。
							polyline3ds[jj].setZ(elevation2);



							// 面積が正の場合はポリラインの向きを逆にする。
							if (polyline3ds[jj].getArea2D() > 0) {


								// reverseChange
								polyline3ds[jj].reverse();
							}

							// 処理個数カウント
							count ++;






							// 等高線のクローン
							Polyline3d polyline3d = (Polyline3d) polyline3ds[jj].clone();


							// 標高点のクローン
							Point3d point3d = new Point3d(point3s[ii].x, point3s[ii].y, point3s[ii].z);


							// 追加情報に追加
							countLayerNumber ++;
							// Entries are numbered 1, 2, ... in the order contours receive a
							// height, so the number matches count. The text records elevation2,
							// which is the point height truncated to a multiple of the main
							// interval. For example, 123.4 with interval 5 gives 24.68, truncated
							// to 24, giving 120.0. Because the cast truncates toward zero, -3.2
							// with interval 5 gives 0.0.
							infoInput2.addInfo(countLayerNumber,
									"等高線に標高値をセット 標高点の周り　標高値="
									+ elevation2 + " 標高点=" + elevation1,
									polyline3d,
									point3d,
									polyline3d);





							// ＤＸＦ用のレイヤ名
							if (dxfData != null) {


								// レイヤ名
								String layerName = Fmt.fmtZero(count, LAYER_NAME_LENGTH_4);


								// DXFData
								dxfData.addLayer(layerName, 7, 0);


								// ポイントを追加
								dxfData.addPoint(
										point3s[ii].x, point3s[ii].y, point3s[ii].z,
										layerName);


								// ポリラインを追加
								dxfData.addPolygon((Polyline3d) polyline3ds[jj].clone(), layerName);
							}
						}
					}
				}
			}
		}






		// 処理個数が正の場合
		if (count > 0) {


			// 報告
			landReport.report(3, "標高点の囲む等高線について、三次元化できた数 = "
					+ Fmt.insertComma(count));





			// 処理したポリラインをDXFへ出力可の場合
			if (dxfData != null) {


				// DXFのレイヤの詳細を保存する場合のリスト
				ArrayList[][] layerAttributeLists = null;


				// 範囲を更新
				dxfData.updateDataRect();


				// ライセンス有無
				boolean licenseLimit = ! hasLicense;


				// ポリライン、ポイントをDXFに追加
				boolean isSaveDxf = dxfData.writeToFile(saveDxfFile.getAbsolutePath(), 
						layerAttributeLists, licenseLimit, landReport);


				// 保存できた場合
				if (isSaveDxf) {


					// 保存告知
					landReport.reportSave(saveDxfFile,
							"標高点と、それを囲む閉じた等高線の組数=" + Fmt.insertComma(count));
				}
			}
		}
		// 処理個数が正でない場合
		else {


			// 報告
			landReport.report(4, "標高点の囲む等高線について、三次元化できた数 = "
					+ Fmt.insertComma(count));
		}




		// 確認文字列の表示・・・・「DXFTo3DContour0Action::process10 count = XXX」
		Chk.wrt("DXFTo3DContour0Action::process10 count = " + count);


		// 処理件数を返す
		return count;
	}






	/**
	 * 等高線を三次元化(標高点を参照)
	 *
	 * @param 	polyline3ds						Polyline3d[] 等高線
	 * @param 	saveContourFile					新しくセットした標高値を表すDXFを書き込む
	 * @param 	infoInput1						Info
	 * @param 	infoInput2						Info
	 *
	 * @return									DataSet[]
	 */

	private DataSet[] process20(Polyline3d[] polyline3ds, File saveContourFile,
			CheckInfo infoInput1, CheckInfo infoInput2) {



		// ---------- 対象オブジェクトの配列化 ----------




		// 配列化ポリライン
		Polyline3s[] polyline3sArray = new Polyline3s[polyline3ds.length];


		// データセット配列
		DataSet[] dataSets = new DataSet[polyline3ds.length];




		// ループ : ポリラインの数だけ繰り返す 
		for (int ii = 0; ii < polyline3ds.length; ii++) {


			// データセットを生成する。
			dataSets[ii] = new DataSet();


			// Polyline3sを生成する
			polyline3sArray[ii] = new Polyline3s(polyline3ds[ii].size(),
					polyline3ds[ii].getX(),
					polyline3ds[ii].getY(),
					polyline3ds[ii].getZ(),
					dataSets[ii]);



			// 相互参照
			dataSets[ii].setPolyline3sSelf(polyline3sArray[ii]);
		}






		// ---------- 分析値の準備 ----------





		// Polyline３s 検索用CheckTile
		CheckSegmentTile tile = Polyline3sUtil.createCheckSegmentTile(polyline3sArray);


		// ★ダイアログから : 主曲線の間隔
		int contourSpacing7102 = dxfTo3DContour0Dialog.getConterSpacing7102();






		// ---------- 最初の等高線群を求める ----------






		// 連結リスト : 処理対象のId
		LinkedList<Polyline3s> contourList = new LinkedList<Polyline3s>();


		// ループ : ３次元ポリラインの配列の数アタマから繰り返す
		for (int ii = 0; ii < polyline3sArray.length; ii ++) {


			// ポリラインの標高が設定されている場合
			if (polyline3sArray[ii].getFirstZ() > DataSet.OUTSIDE) {


				// ポリラインを連結リストに追加する
				contourList.add(polyline3sArray[ii]);

					
				// 等高線が閉じていない場合。
				if (! polyline3sArray[ii].isClosed()) {

					// エラーログへ出力
					ErrorLog.println("DXFTo3DContour0Action::process20"
							+ " polyline3s0 not closed ii = " + ii);
				}
			}
		}







		// カウンタ : 何件処理対象があったか保存
		int countAll = contourList.size();


		// ループ : 処理対象がなくなるまで繰り返す
		while (! contourList.isEmpty()) {



			// 処理対象数確認
			int countNow = contourList.size();


			// 件数増加チェック
			if (countNow > countAll) {


				// 大きい方を全体数にする
				countAll = countNow;
			}



			// 前提指定
			measureCountAll = countAll;


			// 前提指定
			measureCountCurrent = countAll - countNow;


			// 文字列指定１ ... 三次元化 xxx
			measureString1 = "三次元化 候補の残りの数 " + Fmt.insertComma(countNow);





			// ポリラインを処理する
			process21(contourList.remove(), tile, contourList, infoInput1, infoInput2);
		}





		// ---------- 進捗文字列のクリア ----------




		measureString1 =null;






		// ---------- ３次元ポリライン --> 配列ポリライン（save dxf file用）----------




		// ３次元ポリラインの配列用用処理対象
		ArrayList<Polyline3s> polyline3sList = new ArrayList<Polyline3s>(polyline3sArray.length);


		// ループ : 配列ポリラインの数アタマから繰り返す
		for (int ii = 0; ii < polyline3sArray.length; ii ++) {


			// 標高が設定されている場合
			if (polyline3sArray[ii].getFirstZ() > DataSet.OUTSIDE) {


				// ターゲットを配列リストに追加する
				polyline3sList.add(polyline3sArray[ii]);
			}
		}






		// ---------- 追加した標高値をDXFに書き出す ----------




		// 配列ポリライン
		Polyline3s[] contoursNowSetElevation = Polyline3sUtil.systemArraycopy(polyline3sList);





		// 標高をセットした等高線ありの場合
		if (contoursNowSetElevation != null) {


			// DXF保存が指定されたの場合
			if (saveContourFile != null) {


				// ＤＸＦ保存
				DXFSaveUtil.saveDxfFile(contoursNowSetElevation, saveContourFile, landReport);
			}
		}




		// デバッグ
		Chk.wrt("DXFTo3DContour0Action::process20 end");


		// 配列データセットを返す。
		return dataSets;
	}





	/**
	 * 等高線を三次元化(標高点を参照)
	 * 
	 * @param 	polyline3s						等高線
	 * @param 	tile							分析用CheckTile
	 * @param 	contourList						処理対象
	 * @param 	infoInput1						Info
	 * @param 	infoInput2						Info
	 */

	private void process21(Polyline3s polyline3s,
			CheckSegmentTile tile, LinkedList<Polyline3s> contourList, CheckInfo infoInput1, CheckInfo infoInput2) {


		// 等高線の高さ
		double elevation0 = polyline3s.getFirstZ();


		// 高さが未設定の場合
		if (elevation0 <= DataSet.OUTSIDE) {


			// [0]の高さが設定されていない場合
			ErrorLog.println("DXFTo3DContour0Action::process22 elevation0 = " + elevation0);


			// メソッドを抜ける。
			return;
		}




		// 等高線は閉じている
		if (polyline3s.isClosed()) {


			// ポリラインの面積
			double area = polyline3s.getArea2D();


			// 面積が正の場合
			if (area > 0) {


				// DXFのエラーログ文字列
				ErrorLog.println("DXFTo3DContour0Action::process21 closed contour area = " + area);


				// メソッドを抜ける。
				return;
			}
		}




		// 等高線の頂点数
		int count = polyline3s.size();


		// 座標配列の座標値
		double[] x = polyline3s.getX();
		double[] y = polyline3s.getY();


		// デバッグ用の座標を含む場合
		if (polyline3s.hasSamePoint(59967.967, 19472.415, true) >= 0) {


			// デバッグ情報
			Chk.wrt("DXFTo3DContour0Action::process21 find");
		}




		// 調べる点の間隔
		int delta;


		// The sampling step depends on the vertex count: more than 100 vertices uses every 10th,
		// 21 to 100 uses every 4th, and 20 or fewer uses every 2nd. Sample i starts at vertex
		// delta*i + delta/2 and is clamped to the range 1 to count-2. For example, 50 vertices
		// give delta 4 and 12 samples at vertices 2, 6, ..., 46. With 3 vertices there is one
		// sample at vertex 1. The lower clamp runs first, so with 2 vertices the upper clamp pulls
		// it down to 0. With 1 or 0 vertices the index goes negative and process22 rejects it.
		if (count > 100) {


			// １０点ごと
			delta = DIVIDE_10;
		}
		else if (count > 20) {


			// ４点ごと
			delta = DIVIDE_04;
		}
		else {


			// ２点ごと
			delta = DIVIDE_02;
		}






		// 除数
		int decide = count / delta;


		// 除数に０がある場合
		if (decide == 0) {


			// １にする。
			decide = 1;
		}




		// ループ：除数分繰り返す 
		for (int ii =0; ii < decide; ii ++) {

			// 開始点
			int iPoint = delta * ii + delta / 2;


			// 開始点が１未満の場合
			if (iPoint < 1) {


				// １にする。
				iPoint = 1;
			}


			// 開始点が( Points - 2)より大きい場合
			if (iPoint > (count - 2)) {


				// (点の数 - 2)にする
				iPoint = count - 2;
			}




			// 第1ポリラインを更新する
			process22(polyline3s, tile, contourList, iPoint, infoInput1, infoInput2);
		}
	}



	/**
	 * 等高線を三次元化(標高点を参照)
	 *
	 * @param 	polyline3s							等高線
	 * @param 	tile								分析用CheckTile
	 * @param 	contourList							処理対象
	 * @param 	pointNumber							点番号
	 * @param 	infoInput1							Info
	 * @param 	infoInput2							Info
	 */

	private void process22(Polyline3s polyline3s,
			CheckSegmentTile tile, LinkedList<Polyline3s> contourList, int pointNumber, CheckInfo infoInput1, CheckInfo infoInput2) {


		// 第０番のＺ値（等高線の高さ）
		double elevation0 = polyline3s.getFirstZ();




		// ★ダイアログから : 主曲線の間隔
		int contourSpacing7102 = dxfTo3DContour0Dialog.getConterSpacing7102();


		// 〔主曲線の間隔〕の値の10倍
		double radius = contourSpacing7102 * RATIO_TEN_TIMES;





		// 等高線の頂点数
		int count = polyline3s.size();


		// 点の配列
		int pointNumber0 = pointNumber;
		// The segment point0-point1 is always an edge of this contour, so both indices must lie in
		// 0 to count-1. A sample at the last vertex has no next vertex and is rejected by the
		// check below.
		int pointNumber1 = pointNumber + 1;



		// 点番号0が０未満の場合
		if (pointNumber0 < 0) {


			// デバッグ
			ErrorLog.println("DXFTo3DContour0Action::process22 index0 = " + pointNumber);


			// プログラムを抜ける。
			return;
		}



		// 点番号1が(点の数 - 1)より大きい場合
		if (pointNumber1 > (count - 1)) {


			// デバッグ
			ErrorLog.println("DXFTo3DContour0Action::process22 index1 = " + pointNumber);


			// プログラムを抜ける。
			return;
		}




		// ポリラインの座標値を取得する
		double[] x = polyline3s.getX();
		// These are the contour's parallel coordinate arrays; the sample index was already checked
		// against size().
		double[] y = polyline3s.getY();
		// The point Z values come from here, but the TIN search below uses Z 0.0 for both ends.
		double[] z = polyline3s.getZ();


		// ポイントをセット
		Point3d point0 = new Point3d(x[pointNumber0], y[pointNumber0], z[pointNumber0]);
		// point1 is the vertex after point0, so point0-point1 is an edge of this contour.
		Point3d point1 = new Point3d(x[pointNumber1], y[pointNumber1], z[pointNumber1]);




		// セグメント配列リスト
		ArrayList<Segment3p> searchedList = new ArrayList<Segment3p>(10);


		// 円内の線分を拾う
		int size = tile.pickSegmentByCircle(point0.x, point0.y, radius, searchedList);




		// 拾った線分数が０の場合
		if (size <= 0) {


			// 取得線分なし
			ErrorLog.println("DXFTo3DContour0Action::process22 size is zero");


			// メソッドを抜ける。
			return;
		}



		// セグメント3pのリスト --> 配列化する
		Segment3p[] segment3ps = Segment3pUtil.systemArraycopy(searchedList);


		// null の場合
		if (segment3ps == null) {


			// 取得線分なし
			ErrorLog.println("DXFTo3DContour0Action::process22 segment3p is null");


			// メソッドを抜ける。
			return;
		}






		// Segment3pの標高をクリアする
		Segment3p[] segment3ps2 = new Segment3p[segment3ps.length];


		// ループ : セグメントの数繰り返す
		for (int ii =0; ii < segment3ps.length; ii ++) {


			// セグメント３ｐクローン
			segment3ps2[ii] = (Segment3p) segment3ps[ii].clone();


			// 標高をクリア
			segment3ps2[ii].setZ(ELEVATION_ZERO_FOR_TIN);
		}




		// 標高をクリアした線分による、ＴｒｉＴｉｎを生成する
		TriPointTile triPointTile = Segment3pUtil.createTriPointTile(segment3ps2, "", null);


		// null の場合
		if (triPointTile == null) {


			// 取得線分無し
			ErrorLog.println("DXFTo3DContour0Action::process22 triPointTile is null");


			// メソッドを抜ける。
			return;
		}




		// point0 - point1 の辺を持つ三角形を検索する。
		TriPoint triPoint = triPointTile.searchSameEdge(
				point0.x, point0.y, 0.0, point1.x, point1.y, 0.0);




		// triPointが存在する場合
		if (triPoint != null) {


			// point0 - point1 に対向する頂点のx, y, zを取得する。
			Point3d point3dTop = triPoint.getTopApex(point0.x, point0.y, 0.0, point1.x, point1.y, 0.0);


			// The TIN is built from the nearby segments with Z cleared to 0, so the triangulation
			// is purely planimetric. The apex opposite the edge point0-point1 lies on the contour
			// that neighbours this one across that edge. A null apex ends this sample only; the
			// other samples of the same contour still run.
			if (point3dTop == null) {


				// null ポイント
				ErrorLog.println("DXFTo3DContour0Action::process22 null point3dTop");

				// A null apex gives no neighbour to assign, so this sample ends here.
				return;
			}




			// 対向ポイントを　 point3dTop を使う。
			Polyline3s startLine = null;


			// セグメントの数繰り返す
			for (int ii = 0; ii < segment3ps.length; ii++) {


				// 対向ポイントを始点か終点に持つ線分の場合
				if (segment3ps[ii].isSameInitOrTerm(point3dTop.x, point3dTop.y)) {


					// ポリラインを取得
					startLine = (Polyline3s) segment3ps[ii].getSource();


					// ループ中断
					break;
				}
			}




			// 等高線がある場合
			if (startLine != null) {


				// 等高線が標高をセットした等高線以外の場合
				if (startLine != polyline3s) {


					// 線の高さが設定されていない場合
					if (! (startLine.getFirstZ() > DataSet.OUTSIDE)) {


						// 等高線の高さ
						double activeElevation = elevation0 - contourSpacing7102;


						// 標高値をセットする
						startLine.setZ(activeElevation);




						// 線が閉じていた場合
						if (startLine.isClosed()) {


							// 線の面積
							double area2d = startLine.getArea2D();


							// 面積が正の場合
							if (area2d > 0) {


								// 反転させる
								startLine.reverse();
							}
						}
						// 閉じてない場合
						else {


							// point0 に対するポリラインの側を判定する
							int side = Geom2d.getSidePolyline(
									point0.x, point0.y, 
									startLine.size(), startLine.getX(), startLine.getY(), 
									true);



							// reverse polyline
							if (side == 1) {


								// reverseChange
								startLine.reverse();
							}
							else if (side != 2) {


								// 方向判定不可
								ErrorLog.println("DXFTo3DContour0Action::process22"
										+ " cannot judge contour direction for elevation2 = " + activeElevation);


								// 標高値を未設定に戻す
								startLine.setZ(DataSet.OUTSIDE);


								// メソッドを抜ける。
								return;
							}
						}



						// まだ処理対象に含まれていない場合
						if (! contourList.contains(startLine)) {


							// 第１ポリラインをContourListに追加する。
							process23(startLine, contourList);


							// 等高線のクローン
							Polyline3d polyline3d = (Polyline3d) startLine.clone();


							// 点のクローン
							Point3d point3d = (Point3d) point0.clone();


							// 追加情報に追加
							consecutiveConfirm ++;
							// The entry number comes from consecutiveConfirm, which is incremented
							// before use and never reset in this class. It is separate from the
							// countLayerNumber series used in process10.
							infoInput2.addInfo(consecutiveConfirm,
									"等高線に標高値をセット 隣接関係　下側　標高値=" + activeElevation,
									polyline3d,
									point3d,
									polyline3d);

							// Each sample assigns at most one neighbour, always one main contour
							// interval below elevation0. process23 keeps the queue ordered highest
							// first, so the new contour is taken later and its own samples carry
							// the elevation further down. The Z value and direction are set before
							// the queue check.
							return;
						}


						// 既に処理対象に含まれている
						ErrorLog.println("DXFTo3DContour0Action::process22 linkedList already contain");

						// This is reached only when startLine was already queued; its Z and
						// direction were already changed above.
						return;
					}
				}
			}
		}
	}



	/**
	 * 等高線を三次元化(標高点を参照)
	 *                 
	 * @param 	polyline3s						ターゲット
	 * @param 	contourList						等高線リスト（等高線ＤＢ）
	 */

	private void process23(Polyline3s polyline3s, LinkedList<Polyline3s> contourList) {


		// contourList　内の数
		int count = contourList.size();


		// リスト内無し
		if (count == 0) {


			// リストの先頭に追加
			contourList.add(polyline3s);


			// メソッドを抜ける。
			return;
		}


		// 高さ
		double elevation0 = polyline3s.getFirstZ();


		// ループ : 数繰り返す
		for (int ii = 0; ii < count; ii++) {


			// 高さが大きい場合
			if (elevation0 > contourList.get(ii).getFirstZ()) {


				// 数番目に追加する。
				contourList.add(ii, polyline3s);


				// メソッドを抜ける。
				return;
			}
		}




		// 末尾に追加する。
		contourList.add(polyline3s);
	}






	/**
	 * 等高線を三次元化(標高点を参照)の実行
	 *
	 * @param 	inputFiles						入力ファイル
	 * @param 	dataSets						DataSet[]
	 * @param 	outputFiles						出力ファイル
	 */

	private void process30(File[] inputFiles, DataSet[] dataSets, File[] outputFiles) {



		// 配列リスト
		ArrayList<Polyline3s> polyline3sList = new ArrayList<Polyline3s>(dataSets.length);



		// ループ : DataSetの数繰り返す
		for (int ii = 0; ii < dataSets.length; ii ++) {


			// polyline
			Polyline3s polyline3s = dataSets[ii].getPolyline3sSelf();


			// 高さが設定されている場合
			if (polyline3s.getFirstZ() > DataSet.OUTSIDE) {


				// polyline を追加
				polyline3sList.add(polyline3s);
			}
		}




		// デバッグ文字列
		Chk.wrt("DXFTo3DContour0Action::process30 dataSet.length = "
				+ Fmt.insertComma(dataSets.length));


		// デバッグ文字列
		Chk.wrt("DXFTo3DContour0Action::process30 arrayList.size = "
				+ Fmt.insertComma(polyline3sList.size()));




		// 等高線リストが空の場合
		if (polyline3sList.isEmpty()) {


			// 報告
			landReport.report(4, "三次元化できた等高線がありません");


			// メソッドを抜ける。
			return;
		}


		// CheckSegmentTileを生成する
		CheckSegmentTile checkSegmentTile =
			CheckSegmentTileUtil.createCheckSegmentTile(Polyline3sUtil.systemArraycopy(polyline3sList));


		// 出力ファイルが指定されている場合
		if (outputFiles != null) {


			// ループ : 入力ファイルの数繰り返す
			for (int ii = 0; ii < inputFiles.length; ii++) {


				// 実処理
				process31(inputFiles[ii], checkSegmentTile, outputFiles[ii]);
			}
		}


	}




	/**
	 * ＤＸＦ内のポリラインZ値セット
	 *
	 * @param 	inputFile				入力DXFファイル
	 * @param 	checkSegmentTile		CheckSegmentTile
	 * @param 	outputFile				出力DXFファイル
	 */

	private void process31(File inputFile, CheckSegmentTile checkSegmentTile, File outputFile) {



		// ---------- ＤＸＦのデータを取得する。 ----------



		// ★ダイアログから : 等高線のレイヤ名
		String layerName7101 = dxfTo3DContour0Dialog.getLayerNameDst7101();


		// ★ダイアログから : 等高線のレイヤ名
		String layerName7102 = dxfTo3DContour0Dialog.getLayerNameDst7102();






		// ＤＸＦ読み込み
		DXFData dxfData = DXFReaderUtil.readDxfFile(inputFile, landReport, appMediator.getLandFrame());





		// ---------- DXFのデータのレイヤー内ポリラインの高さをセットする ----------




		// レイヤ名(0番)が指定されている場合
		if (layerName7101 != null && layerName7101.length() > 0) {


			// 実処理
			process32(dxfData, layerName7101, checkSegmentTile);
		}


		// レイヤ名(1番)が指定されている場合
		if (layerName7102 != null && layerName7102.length() > 0) {


			// 実処理
			process32(dxfData, layerName7102, checkSegmentTile);
		}






		// ---------- ＤＸＦのデータを保存する。 ----------




		// 出力DXFファイルの位置が指定されている場合
		if (outputFile != null) {


			// DXFのレイヤの詳細を保存する場合のリスト
			ArrayList[][] layerAttributeLists = null;


			// ライセンス有無
			boolean licenseLimit = ! hasLicense;


			// DXFへ保存する。
			boolean saved = dxfData.writeToFile(
					outputFile.getAbsolutePath(), layerAttributeLists, licenseLimit, landReport);


			// 保存出来た場合
			if (saved) {


				// ファイル保存した旨のメッセージ出力
				landReport.reportSave(outputFile);
			}
		}
	}




	/**
	 * ループ本体
	 *
	 * @param 	dxfData						ＤＸＦデータ
	 * @param 	layerName					レイヤ名
	 * @param 	checkSegmentTile			CheckSegmentTile
	 */

	private void process32(DXFData dxfData, String layerName, CheckSegmentTile checkSegmentTile) {


		// 検索対象のレイヤを抜き出す。
		DXFLayer dxfLayer = dxfData.getDxfLayer(layerName);


		// nullなら、ポリラインなし。
		if (dxfLayer == null) {


			// 終了する
			return;
		}




		// レイヤ内のポリラインの配列
		DXFPolyline[] dxfPolylines = dxfLayer.getPolylineArray();


		// ポリラインがない場合
		if (dxfPolylines == null) {


			// 終了する
			return;
		}






		// pick対象点
		Point3d point3d = new Point3d();


		// カウンタ : セットできた数
		int countSet = 0;


		// カウンタ : 対象外の数
		int countExclusion = 0;




		// ループ : ポリラインの数繰り返す
		for (int ii = 0; ii < dxfPolylines.length; ii ++) {


			// ポリラインの点の数
			int count = dxfPolylines[ii].getCount();


			// 点の座標
			double x[] = dxfPolylines[ii].getX();
			// x and y are parallel arrays holding getCount() points.
			double y[] = dxfPolylines[ii].getY();




			// 高さをセットできたら、T。
			boolean isSet = false;


			// 線分抽出用
			int index0 = 0;
			// index1 starts at 1 and index0 trails it by one, so each pass takes the segment from
			// index0 to index1. Only the first midpoint that gets an elevation is used, and the
			// whole polyline takes that Z. A polyline with fewer than 2 points never enters the
			// loop and is counted as excluded.
			int index1 = 0;




			// ポリライン内の線分の数繰り返す
			for (index1 = 1; index1 < count; index1 ++) {


				// ポリラインを構成する線分の真ん中の座標値
				point3d.x = (x[index0] + x[index1]) / DIVIDE_02;
				// The midpoint is computed in double arithmetic even though DIVIDE_02 is an int.
				// For example, (10,20)-(14,26) gives (12,23).
				point3d.y = (y[index0] + y[index1]) / DIVIDE_02;




				// ターゲット点の高さを取得できた場合
				if (checkSegmentTile.getElevation(point3d)) {


					// 高さ
					double elevation = point3d.z;


					// 等高線のＺ値をセットする
					dxfPolylines[ii].setZ(elevation);


					// セットした
					isSet = true;


					// ループ中断
					break;
				}



				// 線分状況更新
				index0 ++;
			}




			// セットできた場合
			if (isSet) {


				// カウント増加
				countSet ++;
			}
			// 対象外の場合
			else {


				// カウント増加
				countExclusion ++;
			}
		}




		// 報告 
		landReport.report(3,
				" レイヤ = " + layerName
				+ " Z値をセット　ポリラインの数 = " + Fmt.insertComma(countSet));


		// 報告 
		landReport.report(3,
				" レイヤ = " + layerName
				+ " 対象外　ポリラインの数 = " + Fmt.insertComma(countExclusion));
	}




	// --------------------------------------------------------------------------------------------
	//
	//			class データセット
	//
	// --------------------------------------------------------------------------------------------


	/**
	 * データセット
	 */

	private class DataSet {



		// インスタンス用定数 : 標高値が未設定であることを表す印（標高値）
		public static final double OUTSIDE = -999.0;




		/** 共通ポリライン */
		private Polyline3s polyline3sSelf;




		/**
		 * 共通ポリラインの設定
		 */

		void setPolyline3sSelf(Polyline3s polyline3sSelfInput) {

			// 設定
			polyline3sSelf = polyline3sSelfInput;
		}


		/**
		 * 共通ポリラインの取得
		 */

		Polyline3s getPolyline3sSelf() {

			// 返し
			return polyline3sSelf;
		}

	}
}
