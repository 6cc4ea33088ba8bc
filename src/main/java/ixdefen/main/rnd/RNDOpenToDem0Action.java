/*
 * Lets the user choose one or more RND files, reads each one into points and adds each as a point
 * cloud to the 3D scene, drawn in one colour or tinted by height. processDialog, or
 * processDialogForBatch, builds a single file chooser with an options panel and reuses it on later
 * calls; process00 then reads the chooser's selected files and the panel's settings. process02
 * reads each file through process10 into a DataSet, and process20 picks the height range used for
 * colouring. process21 then samples, crops and loads each file's points into the scene and
 * registers them with the mediator and the data tree. The chooser and panel fields are null until
 * createFileChooser runs, so a dialog or batch preparation must come before process00.
 */
package ixdefen.main.rnd;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.dem.DEMData;
import ixdefen.file.rnd.RNDData;
import ixdefen.file.rnd.RNDFileFilter;
import ixdefen.file.rnd.RNDPoint;
import ixdefen.file.rnd.RNDPointUtil;
import ixdefen.file.rnd.RNDReadUtil;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DEMLoader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

//------------------------------------------------------------------------------
// RNDファイルを1枚以上開いて、点群として表示する。
//------------------------------------------------------------------------------

public class RNDOpenToDem0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	////////////////////////////////////////////////////////////////////////////////
	/**
	 *  表示するウィンドウのメニュー名。
	 */
	public static final String MENU_NAME_0 = "開く RND(.rnd)dem";
	/**
	 * Each menu name maps to its own folder type in processDialog and createFileChooser, so the
	 * four menu entries remember their last folders separately.
	 */
	public static final String MENU_NAME_1 = "開く RND(.rnd)dem 1";
	public static final String MENU_NAME_2 = "開く RND(.rnd)dem 2";
	public static final String MENU_NAME_3 = "開く RND(.rnd)dem 3";

	////////////////////////////////////////////////////////////////////////////////

	private JFileChooser jFileChooser;
	/**
	 * Created together with jFileChooser and attached to it as the accessory, so both fields are
	 * either null or set.
	 */
	private RNDOpenToDem0Panel rndOpenToDem0Panel; // ファイル選択画面のチェックボックス

	////////////////////////////////////////////////////////////////////////////////

	// コンストラクタ
	public RNDOpenToDem0Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	////////////////////////////////////////////////////////////////////////////////

	// ライセンスチェック
	private void processCheckLicense() {
	}

	// オーバーライドする。 ファイルダイアログを表示する。
	// ダイアログのオブジェクトは、使い回す。
	@Override
	public boolean processDialog() {
		// Passing null means no files are preselected and the dialog starts empty.
		return processDialog(null);
	}
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) { // ドラッグ＆ドロップでも使用される。

		processCheckLicense();// ライセンスチェック

		super.measureInitialize();

		// フォルダのタイプを取得する。
		int folderType = 580;
		// compareTo returning 0 means the strings are equal; a menu name matching none of the four
		// keeps 580 here.
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			folderType = 1030;
		}
		if (menuName.compareTo(MENU_NAME_1) == 0) {
			folderType = 1031;
		}
		if (menuName.compareTo(MENU_NAME_2) == 0) {
			folderType = 1032;
		}
		if (menuName.compareTo(MENU_NAME_3) == 0) {
			folderType = 1033;
		}

		// The chooser is built only on the first call; later calls reuse it, so earlier selections
		// and panel settings carry over.
		createFileChooser(null); // ファイル選択画面を作る。
		rndOpenToDem0Panel.updateEnabled(); // チェックボックス

		// ドラッグ＆ドロップのファイルリストを、設定する。
		if(dragAndDropInfo != null) {
			// Dropped files are only preselected; the dialog is still shown and the user must
			// confirm. The folder is taken from the first dropped file.
			File[] selectedFile = dragAndDropInfo.getSelectedFile();
			if (selectedFile != null && selectedFile.length > 0) {
				jFileChooser.setCurrentDirectory(selectedFile[0].getParentFile());
				jFileChooser.setSelectedFiles(selectedFile);
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// Blocks until the modal dialog closes.
		int retValue = jFileChooser.showOpenDialog(landFrame);
		if (retValue != JFileChooser.APPROVE_OPTION) { // キャンセルは、ここで処理される。
			return false;
		}

		// ファイル選択を取得する。
		File selectedFile = jFileChooser.getSelectedFile();
		// With multi-selection this single file serves only as the non-empty check and as the
		// source of the folder and extension remembered below.
		if (selectedFile == null) {
			return false;
		}

		// Invalid panel values end the dialog before the ini settings or the last folder are
		// saved.
		if (!rndOpenToDem0Panel.checkValid(menuName, appMediator)) {
			return false;
		}
		
		rndOpenToDem0Panel.updateIni(false, null); // iniファイルに、保存するか

		// 選択したファイルのフォルダを保存する。
		LastFolder.setFolderName(selectedFile, folderType, StringUtil.getExtension(selectedFile.getName()));

		return true;
	}

	//--------------------------------------------------------------------------------

	// バッチ処理用に、ファイル選択画面を準備する。
	public void processDialogForBatch(File fileBatch, Reportable customBatch) {
		// Prepares the chooser and panel without showing a dialog. fileBatch reaches the panel
		// only if the chooser does not exist yet; if an earlier dialog already built it, this
		// argument has no effect.
		processCheckLicense(); // ライセンスチェック
		createFileChooser(fileBatch); // ファイル選択画面を作る。
		rndOpenToDem0Panel.updateEnabled(); // チェックボックス
	}

	//--------------------------------------------------------------------------------

	// ファイル選択画面を作る。
	private void createFileChooser(File fileBatch) {

		// フォルダのタイプを取得する。
		int folderType = 1030;
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			folderType = 1030;
		}
		if (menuName.compareTo(MENU_NAME_1) == 0) {
			folderType = 1031;
		}
		if (menuName.compareTo(MENU_NAME_2) == 0) {
			folderType = 1032;
		}
		if (menuName.compareTo(MENU_NAME_3) == 0) {
			folderType = 1033;
		}

		// Lazy one-time setup: the title, filter, starting folder and accessory are set here only
		// once, using the menu name of this action.
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
			jFileChooser.setFileFilter(new RNDFileFilter());
			jFileChooser.setMultiSelectionEnabled(true); // 複数選択可
			// Starts the chooser in the folder last saved for this folder type.
			LastFolder.updateCurrentDirectory(jFileChooser, folderType); // 直近のフォルダ。
			String className = Util.getClassName(); // クラス名を取得する。

			rndOpenToDem0Panel = new RNDOpenToDem0Panel( //
					menuName, className, fileBatch, jFileChooser, appMediator);

			jFileChooser.setAccessory(rndOpenToDem0Panel);

			// Initialized after it is attached to the chooser as the accessory.
			rndOpenToDem0Panel.initialize();
		}
	}

	//--------------------------------------------------------------------------------
	//
	// 【引数】
	// checkInfo: 入力データのチェック用
	// rect3d: データ位置決め用の情報
	//--------------------------------------------------------------------------------

	// オーバーライドする。
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d latestRect3d) {
		// 処理本体
		process01(checkInfo, checkInfo2, latestRect3d);
		// Always returns true; unreadable files, cancellation and memory errors are handled by
		// reports inside process02 and process21.
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d latestRect3d) {
		process02(checkInfo, checkInfo2, latestRect3d);
	}

	//--------------------------------------------------------------------------------

	// ファイルを開く。
	// 正常なファイルが1枚でもあれば、リストに格納する。
	public void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d totalRect3d) {

		// サンプリング
		int samplingPitch = rndOpenToDem0Panel.getSamplingPitch();
		// The same pitch is read again in process21 when the sampling is done; here it is only
		// reported.
		landReport.report(3, "サンプリング = 1 / " + Fmt.insertComma(samplingPitch)); // レポート出力

		// Holds every file confirmed in the dialog or set up in the chooser for batch use.
		File[] fileOpenRnd = jFileChooser.getSelectedFiles(); // 複数ファイルを選択可
		Chk.wrt("RNDOpenToDem0Action::process02 fileOpenRnd.length = " + fileOpenRnd.length);
		// Counts only files that were read successfully, so it always equals arrayList.size().
		int fileCount = 0; // ファイル件数

		//------------

		// RNDファイルを読み込み、読み込めたものをリストに加える。
		ArrayList<DataSet> arrayList = new ArrayList<DataSet>(fileOpenRnd.length);
		for (int ii = 0; ii < fileOpenRnd.length; ++ii) {

			// Progress text for the current file, for example "2 / 5 a.rnd".
			measureString0 = (ii + 1) + " / " + fileOpenRnd.length + " " + fileOpenRnd[ii].getName();

			DataSet dataset = process10(fileOpenRnd[ii]);
			Chk.wrt("RNDOpenToDem0Action::process01 ii=" + ii + " dataSet " + dataset);
			// A file that fails to read is skipped, and the remaining files are still processed.
			if (dataset != null) {
				++fileCount;
				arrayList.add(dataset);
				appMediator.updateMemoryStatus(); // メモリー不足確認と対策
			}

			// キャンセル処理をしているか？ もし、そうなら、処理を打ち切る。
			if (measureCanceled) {
				break;
			}
		}
		Chk.wrt("RNDOpenToDem0Action::process02 pass 1");

		// キャンセル処理をしているか？ もし、そうなら、処理を打ち切る。
		if (measureCanceled) {
			// After a cancel, nothing is displayed, including files that were already read.
			return;
		}
		Chk.wrt("RNDOpenToDem0Action::process02 arrayList.size = " + arrayList.size());

		// arrayListを配列に変換する。
		if (!arrayList.isEmpty()) {
			Object[] obj = arrayList.toArray();

			DataSet[] arrayDataSet = new DataSet[obj.length];
			System.arraycopy(obj, 0, arrayDataSet, 0, obj.length);

			// 表示する。
			process20(arrayDataSet);

			// ii indexes the successfully read files, not the original selection: if the second of
			// three files fails, the third is numbered 2 in checkInfo.
			for (int ii = 0; ii < arrayDataSet.length; ++ii) {
				if (arrayDataSet[ii].rect3dVertex != null && arrayDataSet[ii].rect3dVertex.isValid()) {

					Polyline3d pl0 = arrayDataSet[ii].rect3dVertex.createPolyline3dBox1();

					Point3d center = arrayDataSet[ii].rect3dVertex.createPoint3d();

					// The same box polyline is passed both as the outline and as the rectangle.
					Polyline3d rect = pl0;
					checkInfo.addInfo(ii + 1, arrayDataSet[ii].fileOpenRnd.getName(), //
							pl0, center, rect);
				}
			}
		}

		//------------

		// 読み込んだファイル数のレポートを出す。
		if (fileCount > 0) {
			// No count is reported when no file could be read.
			landReport.report(3, + fileCount + "個のファイルをリードしました");
		}

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus(); // メモリー不足確認と対策
	}

	//--------------------------------------------------------------------------------

	private DataSet process10(File fileSrc) {

		appMediator.showReportLastRow();
		// Returns null when the file cannot be read; the reason is left to the read utility and
		// landReport.
		RNDData rndData = RNDReadUtil.readLandFile(fileSrc, this, landReport);
		if (rndData == null) {
			return null;
		}
		appMediator.showReportLastRow();

		RNDPoint[] rndPoint = rndData.getRndPoint();
		// A file that has no points is treated like an unreadable file: it is logged and skipped.
		if (rndPoint == null || rndPoint.length == 0) {
			ErrorLog.println("RNDOpenToShp0Action::process03 rndPoint is null");
			return null;
		}
		appMediator.showReportLastRow();

		return new DataSet(fileSrc, rndPoint); // データをセットする。
	}

	//--------------------------------------------------------------------------------

	private class DataSet { // データを1枚分保持する。

		// ファイル名
		private final File fileOpenRnd;

		// 入力ファイルのデータ
		private final RNDPoint[] rndPoint;

		// 矩形領域で切り抜くための座標値。 これは、画面のパネルの値から作成される。
		private Rect2d rect2dRectangleRegion = null;

		// 取得したデータの範囲。
		private Rect3d rect3dVertex = new Rect3d();

		/**
		 * Holds one file's points. The crop rectangle is fixed when the DataSet is built, from the
		 * panel and reference point 0.
		 */
		DataSet(File fileOpenRnd, RNDPoint[] rndPoint) {
			this.fileOpenRnd = fileOpenRnd;
			this.rndPoint = rndPoint;

			// 参照点を中心とする矩形領域
			if (rndOpenToDem0Panel.isRectangleRegion()) {
				Point3d point3d = appMediator.getReferencePoint(0); // 参照点。null=実在しない。
				if (point3d != null) {
					double rectangleRegion = rndOpenToDem0Panel.getRectangleRegion();
					if (rectangleRegion > 0) {
						// The panel value is the full side length, so it is halved: a side of 100
						// around the point (1000, 2000) gives x 950..1050 and y 1950..2050. A
						// missing reference point or a value of 0 or less means no cropping.
						double region = rectangleRegion / 2.0;
						rect2dRectangleRegion = new Rect2d(point3d.x - region, point3d.y - region, //
								point3d.x + region, point3d.y + region);
					}
				}
			}

			// The extent covers every point in the file, before sampling or cropping, so the scene
			// range and the automatic colour range use the full data.
			rect3dVertex = RNDPointUtil.createRect3d(rndPoint);
		}

		Rect3d getRect3dVertex() {
			return rect3dVertex;
		}
		/**
		 * Called once for each file, in process21.
		 */
		Point3d[] getPoint3d() {
			return RNDPointUtil.createPoint3d(rndPoint);
		}
	}

	//--------------------------------------------------------------------------------

	// 色分けに使う高さの範囲を決めて、1枚ごとに表示する。
	private void process20(DataSet[] arrayDataSet) {

		// These sentinel values are passed on unchanged when single colour is chosen, because that
		// path does not use them.
		double minZ = Double.MAX_VALUE;
		double maxZ = -Double.MAX_VALUE;
		int numberOfAltitudeTints = 1; // 色の段数

		if (!rndOpenToDem0Panel.isPointColorSingle()) {

			// The automatic hue range spans every file, so the same height gets the same colour in
			// each cloud: files with z 10..50 and 30..80 share the range 10..80, with one tint
			// step.
			if (rndOpenToDem0Panel.isPointColorHue0()) {
				for (int ii = 0; ii < arrayDataSet.length; ++ii) {
					Rect3d curRect3dMap = arrayDataSet[ii].getRect3dVertex();
					if (curRect3dMap.minZ < minZ) {
						minZ = curRect3dMap.minZ;
					}
					if (curRect3dMap.maxZ > maxZ) {
						maxZ = curRect3dMap.maxZ;
					}
				}
			} else if (rndOpenToDem0Panel.isPointColorHue1()) {
				// A fixed range and number of tint steps come from the panel instead.
				minZ = rndOpenToDem0Panel.getHueMinZ();
				maxZ = rndOpenToDem0Panel.getHueMaxZ();
				numberOfAltitudeTints = rndOpenToDem0Panel.getNnumberOfAltitudeTints();
			} else {
				// An unknown style leaves the sentinels in place and logs the problem.
				ErrorLog.println("RNDOpenToDem0Action::process21 unknown color style");
			}
		}

		for (int ii = 0; ii < arrayDataSet.length; ++ii) {
			process21(arrayDataSet[ii], minZ, maxZ, numberOfAltitudeTints);
		}
	}

	//--------------------------------------------------------------------------------

	private void process21(DataSet dataSet, double minZ, double maxZ, //
			int numberOfAltitudeTints //
	) {

		// DataSetの座標値の範囲
		Rect3d curRect3dMap = dataSet.getRect3dVertex();

		// The center is read before this file's range is added, so a null value means this is the
		// first range in the scene.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		Point3d centerExist = trunkScene.getCenter(); // 既存のセンター。 null=実在しない。

		// 範囲を追加する。
		trunkScene.addMapRectangle(curRect3dMap, false);

		// ずれを補正するベクトル
		Vector3d vector3dOffset = trunkScene.getOffsetVector();

		//================================================
		// 点群処理
		//================================================
		int pointSize = rndOpenToDem0Panel.getPointSize(); // ポイントサイズ

		Point3d[] point3dSrc = dataSet.getPoint3d();
		int samplingPitch = rndOpenToDem0Panel.getSamplingPitch();
		// サンプリング。 samplingPitch＝0、または、1ならば、サンプリングしない。
		Point3d[] arrayPoint3d;
		// Keeps indices 0, p, 2p and so on: 10 points with a pitch of 3 keep indices 0, 3, 6 and
		// 9, which is 4 points.
		if (samplingPitch > 1) {
			ArrayList<Point3d> arrayList = new ArrayList<Point3d>(point3dSrc.length);
			for (int iii = 0; iii < point3dSrc.length; ++iii) {
				// iii カウントでサンプリングする。
				if (iii % samplingPitch == 0) {
					arrayList.add(point3dSrc[iii]);
				}
			}
			if (arrayList.isEmpty()) {
				landReport.report(4, //
						dataSet.fileOpenRnd.getAbsolutePath() + " サンプリングの結果、ポイントが残りません");
				// Returning ends only this file; process20 goes on with the next one.
				return;
			}
			Object[] obj = arrayList.toArray();

			arrayPoint3d = new Point3d[obj.length];
			System.arraycopy(obj, 0, arrayPoint3d, 0, obj.length);

			landReport.report(3, //
					"サンプリング後のポイント数 = " + Fmt.insertComma(arrayPoint3d.length));
		} else {
			arrayPoint3d = point3dSrc;
		}

		Point3d[] arrayPoint3d2; // 点群の座標値の配列
		// 矩形領域で切り抜く。
		if (dataSet.rect2dRectangleRegion != null) {

			// Cropping runs after sampling, so the count reported below is of sampled points.
			Rect2d rect2dRectangle = dataSet.rect2dRectangleRegion; // ローカル変数に代入する。

			ArrayList<Point3d> arrayList = new ArrayList<Point3d>(arrayPoint3d.length);
			for (int iii = 0; iii < arrayPoint3d.length; ++iii) {
				if (rect2dRectangle.isInsideOn(arrayPoint3d[iii].x, arrayPoint3d[iii].y)) {
					arrayList.add(arrayPoint3d[iii]);
				}
			}
			if (arrayList.isEmpty()) {
				landReport.report(4, //
						dataSet.fileOpenRnd.getAbsolutePath() + " 参照点を中心とする矩形内に、ポイントが残りません");
				// Ends only this file; points outside the rectangle around the reference point are
				// dropped before loading.
				return;
			}
			Object[] obj = arrayList.toArray();

			arrayPoint3d2 = new Point3d[obj.length];
			System.arraycopy(obj, 0, arrayPoint3d2, 0, obj.length);

			landReport.report(3, //
					"参照点を中心とする矩形内の点数 = " + Fmt.insertComma(arrayPoint3d2.length));
		} else {
			arrayPoint3d2 = arrayPoint3d;
		}

		landReport.report(3, //
				dataSet.fileOpenRnd.getName() + " 3D表示する点数 = " + Fmt.insertComma(arrayPoint3d2.length));

		DEMScene demScene = null;
		try {
			// 点群データ点
			DEMLoader demLoader = new DEMLoader();
			// Single colour uses load; both hue styles use loadMulti, which can also fill
			// arrayListOutside with coloured points.
			if (rndOpenToDem0Panel.isPointColorSingle()) {
				demScene = demLoader.load(arrayPoint3d2, rndOpenToDem0Panel.getPointColor(), pointSize, vector3dOffset);
			} else if (rndOpenToDem0Panel.isPointColorHue0() || rndOpenToDem0Panel.isPointColorHue1()) {

				ArrayList<Point3c> arrayListOutside = new ArrayList<Point3c>(arrayPoint3d.length);

				demScene = demLoader.loadMulti(arrayPoint3d2, minZ, maxZ, numberOfAltitudeTints, pointSize, //
						vector3dOffset, //
						arrayListOutside //
				);

				// 色付きの点が返されたら、それを点群データにする。
				if (!arrayListOutside.isEmpty()) {
					Object[] obj = arrayListOutside.toArray();

					Point3c[] arrayPoint3c = new Point3c[obj.length];
					System.arraycopy(obj, 0, arrayPoint3c, 0, obj.length);

					// When the loader returns coloured points, they replace the plain points, so
					// DEMData below stores the coloured version; otherwise the plain points are
					// stored.
					arrayPoint3d2 = arrayPoint3c;
				}
			} else {
				ErrorLog.println("RNDOpenToDem0Action::process21 unknown color style");
				demScene = demLoader.load(arrayPoint3d2, rndOpenToDem0Panel.getPointColor(), pointSize, vector3dOffset);
			}

			// Puts the loaded point cloud into the scene.
			trunkScene.addMapGroup(demScene.getSceneGroup());

		} catch (OutOfMemoryError error) { // メモリ不足対策
			System.gc();
			landReport.report(4, "メモリ不足で処理を中断しました");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}

		File fileOpenRnd = dataSet.fileOpenRnd;

		// 点群データ
		DEMData demData = new DEMData(fileOpenRnd.getName(), arrayPoint3d2);

		// 点群調整メディエーターを作成する。
		DEMMediator demMediator = new DEMMediator(demData, demScene);
		// Registered with the application before the tree node that refers to it is added.
		appMediator.addDemMediator(demMediator);

		// 木構造にセットする。
		appMediator.getDataManager().addDemNode(fileOpenRnd.getName(), //
				pointSize, demMediator); // ファイル名、点サイズ、メディエーター

		// 既存のセンターが未設定ならば、参照点を設定する。
		if (centerExist == null) {
			// 範囲を追加した後のセンターを取得する。
			Point3d center = trunkScene.getCenter();
			// Only the first cloud added to an empty scene sets the reference coordinate, using
			// the center after its range was added.
			appMediator.updateRefCoord(center, 0, 0);
		}
	}
}
