/*
 * Reads one or more point files (DEM, XYZ, TXT or CSV) picked in a file chooser and adds each to
 * the 3D scene as a DEM layer. Along the way the points can be thinned, clipped to a circle and
 * given colours. processDialog or processDialogForBatch first builds the chooser and its
 * DEM0ReadPanel accessory. That panel's settings drive column layout, sampling, colouring and
 * point size. process00 then runs process02, which reads each selected file through process10 into
 * a DataSet; process20 picks one elevation colour range for all DataSets and hands each to
 * process21, which builds the scene node and registers the data with the application mediator. The
 * chooser and panel are created once and shared by all these calls, so a dialog or batch setup
 * must run before process00.
 */
package ixdefen.main.dem;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dem.DEMData;
import ixdefen.file.dem.DEMFileFilter;
import ixdefen.file.txt.TXTFileFilter;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.xyz.XYZFileFilter;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3cUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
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

public class DEM0ReadAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_0 = "開く DEM(中規模データ)";
	public static final String MENU_NAME_1 = "開く DEM(中規模データ) 1";
	public static final String MENU_NAME_2 = "開く DEM(中規模データ) 2";
	public static final String MENU_NAME_3 = "開く DEM(中規模データ) 3";

	/**
	 * Key passed to LastFolder and appMediator.setDirectory so each menu variant remembers its own
	 * folder; it stays 280 for MENU_NAME_0 and for any name the constructor does not match.
	 */
	private int lastFolderType = 280;

	/**
	 * Built on the first dialog or batch call and reused afterwards, so its selection carries over
	 * between runs.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Accessory panel inside the chooser; the read options used by process02 through process21 are
	 * taken from it at processing time.
	 */
	private DEM0ReadPanel dem0ReadPanel;

	/**
	 * コンストラクタ
	 * 
	 * @param menuName    メニュー名<br>
	 *                    MENU_NAME_0, MENU_NAME_1, MENU_NAME_2, MENU_NAME_3 のいずれか
	 * @param appMediator アプリケーション関連
	 */
	public DEM0ReadAction(final String menuName, final AppMediator appMediator) {
		super(menuName, appMediator);

		// compareTo equal to zero means exact string equality; MENU_NAME_1 to 3 each get their own
		// folder key, 281 to 283.
		if (menuName.compareTo(MENU_NAME_1) == 0) {
			lastFolderType = 281;
		}
		if (menuName.compareTo(MENU_NAME_2) == 0) {
			lastFolderType = 282;
		}
		if (menuName.compareTo(MENU_NAME_3) == 0) {
			lastFolderType = 283;
		}
	}

	private void processCheckLicense() {
	}

	/**
	 * 入力ダイアログ
	 * 
	 * @return true --- 実行する<br>
	 *         false --- 実行しない
	 */
	@Override
	public boolean processDialog() {

		return processDialog(null);
	}

	/**
	 * Returns true only when the user approves and a file is selected; the chosen files stay in
	 * jFileChooser for process02 to read.
	 */
	@Override
	public boolean processDialog(final DragAndDropInfo dragAndDropInfo) {

		processCheckLicense();

		createFileChooser(null);

		dem0ReadPanel.initialize();

		// ドラッグアンドドロップ フィル選択
		if (dragAndDropInfo != null) {
			File[] file = dragAndDropInfo.getSelectedFile();

			// The first dropped file's parent becomes the chooser folder, and every dropped file
			// is preselected.
			if (file != null && file.length > 0) {
				jFileChooser.setCurrentDirectory(file[0].getParentFile());
				jFileChooser.setSelectedFiles(file);

				// 拡張子に応じたパネル表示
				dragAndDropInfo.resetExtension(jFileChooser);
			}
		}

		LandFrame rootFrame = appMediator.getLandFrame();
		int i = jFileChooser.showOpenDialog(rootFrame);
		if (i != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		// Panel settings are saved only after approval, so cancelling leaves them as they were.
		dem0ReadPanel.updateIni(false, null);

		File file0 = jFileChooser.getSelectedFile();

		if (file0 == null) {
			return false;
		}

		// Records the folder of the first selected file under this menu's key for the next dialog.
		appMediator.setDirectory(file0, lastFolderType, null);

		return true;
	}

	/**
	 * Prepares the chooser and panel for a batch run without showing any dialog; file serves as
	 * the panel's start folder only when the chooser is created by this call.
	 */
	public void processDialogForBatch(File file, Reportable report) {

		processCheckLicense();

		createFileChooser(file);
		dem0ReadPanel.updateEnabled();
	}

	/**
	 * startDir reaches DEM0ReadPanel only on the first call, when chooser and panel are built;
	 * later calls ignore it.
	 */
	private void createFileChooser(File startDir) {

		if (jFileChooser == null) { // メニューが初回に選択された時のみ実行する
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
			jFileChooser.setMultiSelectionEnabled(true); // 複数ファイル選択可

			// Restores this key's last folder and returns the remembered extension, which picks
			// the default filter below.
			String ext = LastFolder.updateCurrentDirectory(jFileChooser, lastFolderType);

			// setFileFilter adds each filter to the choosable list and makes it current, so the
			// filter set last is active: TXT after a txt file, XYZ after xyz, DEM after dem, and
			// CSV otherwise.
			if (ext != null && ext.compareToIgnoreCase("txt") == 0) {
				jFileChooser.setFileFilter(new DEMFileFilter());
				jFileChooser.setFileFilter(new XYZFileFilter());
				jFileChooser.setFileFilter(new CSVFileFilter());
				jFileChooser.setFileFilter(new TXTFileFilter());
			} else if (ext != null && ext.compareToIgnoreCase("xyz") == 0) {
				jFileChooser.setFileFilter(new DEMFileFilter());
				jFileChooser.setFileFilter(new TXTFileFilter());
				jFileChooser.setFileFilter(new CSVFileFilter());
				jFileChooser.setFileFilter(new XYZFileFilter());
			} else if (ext != null && ext.compareToIgnoreCase("dem") == 0) {
				jFileChooser.setFileFilter(new XYZFileFilter());
				jFileChooser.setFileFilter(new TXTFileFilter());
				jFileChooser.setFileFilter(new CSVFileFilter());
				jFileChooser.setFileFilter(new DEMFileFilter());
			} else {
				jFileChooser.setFileFilter(new DEMFileFilter());
				jFileChooser.setFileFilter(new XYZFileFilter());
				jFileChooser.setFileFilter(new TXTFileFilter());
				jFileChooser.setFileFilter(new CSVFileFilter());
			}
			String className = Util.getClassName();
			dem0ReadPanel = new DEM0ReadPanel(menuName, className, startDir, jFileChooser, appMediator);
			jFileChooser.setAccessory(dem0ReadPanel);
		}

		// for debugging
		File[] file = jFileChooser.getSelectedFiles();
		// Logs each currently selected file and whether it exists; this changes no state.
		if (file != null) {
			Chk.wrt("DEM0ReadAction::createFileChooser file.length = " + file.length);
			for (int ii = 0; ii < file.length; ii++) {
				if (file[ii].exists()) {
					Chk.wrt("DEM0ReadAction::createFileChooser ii = " + ii + " exists " + file[ii].getAbsolutePath());
				} else {
					Chk.wrt("DEM0ReadAction::createFileChooser ii = " + ii + " not exists " + file[ii].getAbsolutePath());
				}
			}
		}else {
			Chk.wrt("DEM0ReadAction::createFileChooser file is null");
		}
	}

	/**
	 * Always returns true; loading failures are reported through landReport and ErrorLog instead.
	 */
	@Override
	public boolean process00(CheckInfo txtCheckInfo, CheckInfo actionCheckInfo, Rect3d extractionRectangle) {
		process01(txtCheckInfo, actionCheckInfo, extractionRectangle);
		return true;
	}

	/**
	 * process02 を呼び出す
	 * 
	 * @param txtCheckInfo        書き込む内容
	 * @param actionCheckInfo     読み込み時のチェック情報
	 * @param extractionRectangle 抽出座標の範囲
	 */
	private void process01(CheckInfo txtCheckInfo, CheckInfo actionCheckInfo, Rect3d extractionRectangle) {

		process02(txtCheckInfo, actionCheckInfo, extractionRectangle);
	}

	/**
	 * 選択されたファイルを読み込み表示する
	 * 
	 * @param txtCheckInfo        書き込む内容
	 * @param actionCheckInfo     読み込み時のチェック情報
	 * @param extractionRectangle 抽出座標の範囲
	 */
	public void process02(CheckInfo txtCheckInfo, CheckInfo actionCheckInfo, Rect3d extractionRectangle) {

		// Read here only for the report; process10 and DataSet read the pitch from the panel
		// again.
		int samplingPitch = dem0ReadPanel.getSamplingPitch();
		landReport.report(3, "サンプリングピッチ = 1/" + samplingPitch);

		// Files come from the chooser's current selection, set by the dialog, drag and drop or
		// batch preparation.
		File[] fileOpenDem = jFileChooser.getSelectedFiles();
		if (fileOpenDem == null) {
			ErrorLog.println("DEM0ReadAction::process02 fileOpenLas is null");
			return;
		}

		if (fileOpenDem.length == 0) {
			ErrorLog.println("DEM0ReadAction::process02 fileOpenLas length is zero");
			return;
		}

		// 読み込みに成功したファイル数
		int lengthOfFiles = 0;

		ArrayList<DataSet> arrayList = new ArrayList<DataSet>(fileOpenDem.length);

		for (int ii = 0; ii < fileOpenDem.length; ii++) {
			// Progress label such as "2 / 5 name.txt" for the current file, held in the inherited
			// measureString0.
			measureString0 = (ii + 1) + " / " + fileOpenDem.length + " " + fileOpenDem[ii].getName();

			DataSet dataSet = process10(fileOpenDem[ii]);
			// A null result stops the loop, so later files are not read. It comes from a cancel, a
			// read failure or no point inside the sampling circle. Files already read are still
			// displayed below.
			if (dataSet == null) {
				break;
			}
			// 読み込みに成功した
			lengthOfFiles++;

			arrayList.add(dataSet);

			appMediator.updateMemoryStatus();
		}

		if (arrayList.isEmpty() == false) {
			// Copies the list into a typed DataSet array for process20.
			Object[] object = arrayList.toArray();
			DataSet[] dataSet = new DataSet[object.length];
			System.arraycopy(object, 0, dataSet, 0, object.length);

			process20(dataSet);

			// Boxes use each file's full extent before thinning; the info number is the 1-based
			// position among successfully read files.
			if (dem0ReadPanel.isShowBoundingBox() == true) {
				for (int ii = 0; ii < dataSet.length; ii++) {
					if (dataSet[ii].rect3dWhole != null && dataSet[ii].rect3dWhole.isValid() == true) {
						Polyline3d box = dataSet[ii].rect3dWhole.createPolyline3dBox1();
						Point3d center = dataSet[ii].rect3dWhole.createPoint3d();
						txtCheckInfo.addInfo(ii + 1, dataSet[ii].fileOpenDem.getName(), box, center, box);
					}
				}
			}
		}

		// Counts only files that produced a DataSet.
		if (lengthOfFiles > 0) {
			landReport.report(3, lengthOfFiles + "個のファイルをリードしました");
		}

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
	}

	/**
	 * First picks the X, Y, Z column positions from the panel's layout and reads the points,
	 * recording their full count and extent. It then optionally thins them, clips them to a circle
	 * and converts them to coloured points. Returns null on cancel, read failure or an empty
	 * circle.
	 */
	private DataSet process10(File fileOpenDem) {
		landReport.report(3, fileOpenDem.getAbsolutePath() + " リード…");

		appMediator.showReportLastRow();

		DataSet dataSet = new DataSet(fileOpenDem);

		// Zero-based column positions; the X, Y, Z default is kept, with an error log, when no
		// layout matches.
		int offsetX = 0;
		int offsetY = 1;
		int offsetZ = 2;

		// 形式に応じた X, Y, Z の列位置
		if (dem0ReadPanel.isCoordSurvey() == true || // 測量座標
				dem0ReadPanel.isCoord_Y_X_Z_R_G_B() == true ||// 色付き ID_Y_X_Z
				dem0ReadPanel.isCoord_Y_X_Z_I_R_G_B() == true) {// 色付き ID_Y_X_Z
			// Y-first layouts swap the first two columns: for a line "y x z", X comes from column
			// 1 and Y from column 0.
			offsetX = 1;
			offsetY = 0;
			offsetZ = 2;
		} else if (dem0ReadPanel.isCoordMath() == true || // 算数座標
				dem0ReadPanel.isCoord_X_Y_Z_R_G_B() == true ||// 色付き ID_X_Y_Z
				dem0ReadPanel.isCoord_X_Y_Z_I_R_G_B() == true) {// 色付き ID_X_Y_Z
			offsetX = 0;
			offsetY = 1;
			offsetZ = 2;
		} else if (dem0ReadPanel.isCoord_ID_Y_X_Z() == true) {
			// With a leading ID column, "id y x z" puts X in column 2, Y in 1 and Z in 3.
			offsetX = 2;
			offsetY = 1;
			offsetZ = 3;
		} else if (dem0ReadPanel.isCoord_ID_X_Y_Z() == true || //
				dem0ReadPanel.isCoord_ID_X_Y_Z_A() == true || //
				dem0ReadPanel.isCoord_ID_X_Y_Z_Plus() == true) {//
			offsetX = 1;
			offsetY = 2;
			offsetZ = 3;
		} else {
			ErrorLog.println("DEM0ReadAction::process10 unknown xyz pattern");
		}

		// this and landReport go to the reader; measureCanceled is checked right after it returns,
		// before the null result.
		Point3s[] point3s = TXTReadPointUtil.readPointFile0(fileOpenDem,
				offsetX, offsetY, offsetZ, dem0ReadPanel.isSkipUndefinedElevation(), 0.0, dem0ReadPanel.getHederRow(),
				this, landReport);

		if (measureCanceled == true) {
			return null;
		}

		if (point3s == null) {
			return null;
		}

		// 全点数の記憶
		dataSet.countWhole = point3s.length;
		// 全点の範囲
		dataSet.rect3dWhole = new Rect3d();
		// 範囲の設定
		dataSet.rect3dWhole.expand(point3s);

		// サンプリング
		int samplingPitch = dem0ReadPanel.getSamplingPitch();
		// Count and extent were taken before thinning, so rect3dWhole covers every point read.
		// Thinning keeps indices that are multiples of the pitch: 10 points at pitch 3 keep
		// indices 0, 3, 6 and 9.
		if (samplingPitch > 1) {

			// ArrayList 点座標
			int capacity = point3s.length;
			ArrayList<Point3s> arrayList0 = new ArrayList<Point3s>(capacity);

			for (int ii = 0; ii < point3s.length; ii++) {
				if (ii % samplingPitch != 0) {
					continue;
				}

				arrayList0.add(point3s[ii]);
			}

			if (measureCanceled == true) {
				return null;
			}

			// 新規座標
			Object[] object0 = arrayList0.toArray();
			Point3s[] point3s0 = new Point3s[object0.length];
			System.arraycopy(object0, 0, point3s0, 0, object0.length);

			landReport.report(3, "サンプリングの間隔=" + samplingPitch + " 残った点数=" + Fmt.insertComma(point3s0.length));

			point3s = point3s0;
		}

		// 参照点中心の指定距離にはいった点座標
		if (dem0ReadPanel.isSamplingCircle() == true) {
			// Clipping uses reference point 0 and is skipped entirely when none is set.
			Point3d referencePoint = appMediator.getReferencePoint(0);

			if (referencePoint != null) {
				double samplingRadius = dem0ReadPanel.getSamplingRadius();
				double samplingRadius2 = samplingRadius * samplingRadius;

				// ArrayList 点座標
				int capacity = point3s.length;
				ArrayList<Point3s> arrayList0 = new ArrayList<Point3s>(capacity);

				double dx, dy, length2;
				for (int ii = 0; ii < point3s.length; ii++) {
					dx = point3s[ii].x - referencePoint.x;
					dy = point3s[ii].y - referencePoint.y;
					// Distance is measured in X and Y only and compared squared. The test is
					// strict: with radius 10, a point at dx 6, dy 8 (squared 100) is left out.
					length2 = dx * dx + dy * dy;
					if (length2 < samplingRadius2) {
						arrayList0.add(point3s[ii]);
					} else {
						continue;
					}
				}
				if (measureCanceled == true) {
					return null;
				}

				// An empty circle makes the whole file fail, which also ends process02's loop.
				if (arrayList0.isEmpty() == true) {
					landReport.report(3,
							fileOpenDem.getName() + " 参照点を中心とする半径=" + samplingRadius + "の円内にポイントはありません");
					return null;
				}

				// 新規座標
				Object[] object0 = arrayList0.toArray();
				Point3s[] pointNew = new Point3s[object0.length];
				System.arraycopy(object0, 0, pointNew, 0, object0.length);

				landReport.report(3, "参照点を中心とする半径=" + samplingRadius + "の円内の点数=" + Fmt.insertComma(pointNew.length));

				point3s = pointNew;

			}
		}

		// point3s
		dataSet.point3s = point3s;

		// アイテムカラー
		if (dem0ReadPanel.isCoord_X_Y_Z_R_G_B() == true || // 色付き ID_X_Y_Z
				dem0ReadPanel.isCoord_Y_X_Z_R_G_B() == true ||// 色付き ID_Y_X_Z
				dem0ReadPanel.isCoord_X_Y_Z_I_R_G_B() == true ||// 色付き ID_X_Y_Z
				dem0ReadPanel.isCoord_Y_X_Z_I_R_G_B() == true) {// 色付き ID_Y_X_Z

			// offsetZ locates the RGB columns after Z; on a bad colour value the conversion
			// returns null and the file keeps its plain points.
			Point3c[] point3c = createPoint3cElevationTints(point3s, offsetZ);
			if (point3c != null) {
				// Only one of point3s and point3c stays set, which DataSet.getPoint3d relies on.
				dataSet.point3s = null;
				dataSet.point3c = point3c;
			}

		} else if (dem0ReadPanel.isCoord_ID_X_Y_Z_A()) {
			Point3c[] point3c = createPoint3cSpecial(point3s);
			if (point3c != null) {
				dataSet.point3s = null;
				dataSet.point3c = point3c;
			}
		} else if (dem0ReadPanel.isCoord_ID_X_Y_Z_Plus()) {
			Point3c[] point3c = createPoint3c_ID_X_Y_Z_Plus(point3s);
			if (point3c != null) {
				dataSet.point3s = null;
				dataSet.point3c = point3c;
			}
		}

		// 全点数
		landReport.report(3, "全点数=" + Fmt.insertComma(dataSet.countWhole));

		// point3c is non-null whenever point3s was cleared above.
		if (dataSet.point3s != null) {
			landReport.report(3, "リードした点数=" + Fmt.insertComma(dataSet.point3s.length));
		} else {
			landReport.report(3, "リードした点数=" + Fmt.insertComma(dataSet.point3c.length));
		}

		// 全点の範囲
		landReport.report(3,
				"全点の範囲 X=" + dataSet.rect3dWhole.minX + " ～ " + dataSet.rect3dWhole.maxX + " 東西=" + (dataSet.rect3dWhole.maxX - dataSet.rect3dWhole.minX));
		landReport.report(3,
				"全点の範囲 Y=" + dataSet.rect3dWhole.minY + " ～ " + dataSet.rect3dWhole.maxY + " 南北=" + (dataSet.rect3dWhole.maxY - dataSet.rect3dWhole.minY));
		landReport.report(3,
				"全点の範囲 Z=" + dataSet.rect3dWhole.minZ + " ～ " + dataSet.rect3dWhole.maxZ + " 標高差=" + (dataSet.rect3dWhole.maxZ - dataSet.rect3dWhole.minZ));

		landReport.report(3, fileOpenDem.getAbsolutePath() + " リード終了");

		appMediator.showReportLastRow();

		appMediator.updateMemoryStatus();

		return dataSet;
	}

	/**
	 * Picks one elevation range and tint count for all files, so a height gets the same colour in
	 * every file, then builds each file's scene through process21. Under Hue0 the range spans all
	 * files' full extents: Z 10 to 50 in one file and 30 to 80 in another give 10 to 80. Under
	 * Hue1 the panel supplies range and tint count. Single colour and Order0 leave the range at
	 * its starting extremes, which process21 does not use in those styles.
	 */
	private void process20(DataSet[] dataSet) {

		double hueMinZ = Double.MAX_VALUE;
		double hueMaxZ = -Double.MAX_VALUE;
		int iNumberOfAltitudeTints = 1;

		if (dem0ReadPanel.isPointColorSingle() == false) {
			if (dem0ReadPanel.isPointColorHue0() == true) {
				for (int ii = 0; ii < dataSet.length; ii++) {
					if (dataSet[ii].rect3dWhole.minZ < hueMinZ) {
						hueMinZ = dataSet[ii].rect3dWhole.minZ;
					}
					if (dataSet[ii].rect3dWhole.maxZ > hueMaxZ) {
						hueMaxZ = dataSet[ii].rect3dWhole.maxZ;
					}
				}
			} else if (dem0ReadPanel.isPointColorHue1() == true) {

				hueMinZ = dem0ReadPanel.getHueMinZ();
				hueMaxZ = dem0ReadPanel.getHueMaxZ();
				iNumberOfAltitudeTints = dem0ReadPanel.getNnumberOfAltitudeTints();

			} else if (dem0ReadPanel.isPointColorOrder0() == true) {
				// 標高範囲は使用しない
			} else {
				ErrorLog.println("DEM0ReadAction::process21 unknown color style");
			}
		}

		for (int ii = 0; ii < dataSet.length; ii++) {
			process21(dataSet[ii], hueMinZ, hueMaxZ, iNumberOfAltitudeTints);
		}
	}

	// RECTANGLE 可視化
	private void process21(DataSet dataSet, double hueMinZ, double hueMaxZ, int iNumberOfAltitudeTints) {

		// Coloured points are preferred over plain ones; a file with no points adds nothing to the
		// scene.
		Point3d[] point3d = dataSet.getPoint3d();
		if (point3d == null || point3d.length <= 0) {
			return;
		}

		// The map rectangle covers the points after thinning and clipping, not the file's full
		// extent.
		Rect3d rect3d = new Rect3d();
		rect3d.expand(point3d);

		// The centre is read before the rectangle is added. If it is null, this is the first data
		// in the scene, and at the end the new centre becomes reference coordinate 0.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// 原点位置を決めるのに使用
		Point3d originalPosition = trunkScene.getCenter();

		// RECTANGLE
		trunkScene.addMapRectangle(rect3d, false);

		// オフセット
		Vector3d offsetVector = trunkScene.getOffsetVector();

		// The point size is used for drawing and also stored with the data node.
		int pointSize = dem0ReadPanel.getPointSize();
		DEMScene demScene = null;

		// OutOfMemoryError 対策
		try {
			// The ID_X_Y_Z_A and ID_X_Y_Z_Plus layouts take precedence over the colour style,
			// since their colours come from the file's fifth field.
			DEMLoader demLoader = new DEMLoader();

			// DEMデータ
			if (dem0ReadPanel.isCoord_ID_X_Y_Z_A() == true || //
					dem0ReadPanel.isCoord_ID_X_Y_Z_Plus() == true) {//
				// Only the first element is checked, since process10 stores an array that is all
				// Point3s or all Point3c.
				if (point3d[0] instanceof Point3c) {
					demScene = demLoader.loadColor((Point3c[]) point3d, pointSize, offsetVector);
				} else {
					ErrorLog.println("DEM0ReadAction::process21 not Point3c");
					demScene = demLoader.load(point3d, Color.GRAY, pointSize, offsetVector);
				}
			} else if (dem0ReadPanel.isPointColorSingle() == true) {
				// 単一カラー
				if (point3d[0] instanceof Point3c) {
					demScene = demLoader.loadColor((Point3c[]) point3d, pointSize, offsetVector);
				} else {
					Color solidColor = dem0ReadPanel.getPointColor();
					demScene = demLoader.load(point3d, solidColor, pointSize, offsetVector);
				}
			} else if (dem0ReadPanel.isPointColorHue0() == true || dem0ReadPanel.isPointColorHue1() == true) {
				// 標高
				ArrayList<Point3c> arrayList = new ArrayList<Point3c>(point3d.length);
				// loadMulti fills arrayList with the tinted points it builds; when it does, they
				// replace point3d so the stored DEMData keeps the tint colours.
				demScene = demLoader.loadMulti(point3d, hueMinZ, hueMaxZ, iNumberOfAltitudeTints, pointSize, offsetVector, arrayList);
				if (arrayList.isEmpty() == false) {
					Object[] object = arrayList.toArray();
					Point3c[] point3c = new Point3c[object.length];
					System.arraycopy(object, 0, point3c, 0, object.length);
					point3d = point3c;
				}
			} else if (dem0ReadPanel.isPointColorOrder0() == true) {
				// 定番
				Point3c[] point3c = Point3cUtil.createPoint3cOrder(point3d);
				demScene = demLoader.loadColor(point3c, pointSize, offsetVector);
			} else {
				ErrorLog.println("DEM0ReadAction::process21 unknown color style");
				Color solidColor = dem0ReadPanel.getPointColor();
				demScene = demLoader.load(point3d, solidColor, pointSize, offsetVector);
			}

			// DEMsceneの管理
			trunkScene.addMapGroup(demScene.getSceneGroup());

		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the file is not registered with the mediator or data manager,
			// though the map rectangle added above stays in the scene.
			System.gc();
			landReport.report(4, "メモリ不足で処理を中断しました");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}

		File writeFileForReading = dataSet.fileOpenDem;
		// Both the DEMData and the data manager node are named by the file name alone, without its
		// folder.
		DEMData demData = new DEMData(writeFileForReading.getName(), point3d);
		DEMMediator demMediator = new DEMMediator(demData, demScene);
		appMediator.addDemMediator(demMediator);
		appMediator.getDataManager().addDemNode(writeFileForReading.getName(), pointSize, demMediator);

		if (originalPosition == null) {
			Point3d center = trunkScene.getCenter();
			appMediator.updateRefCoord(center, 0, 0);
		}
	}

	/**
	 * XYZ RGB
	 * 
	 * @param point3d   点座標(Point3s)
	 * @param offsetRGB Z の列位置
	 * @return 色付き点座標、変換できなければ null
	 */
	private Point3c[] createPoint3cElevationTints(Point3d[] point3d, int offsetRGB) {

		// Returns null, so the caller keeps its plain points, for empty input or non-Point3s
		// points. It also returns null for any line whose R, G or B is not an integer or lies
		// outside 0 to 255 after scaling.
		if (point3d == null || point3d.length == 0) {
			return null;
		}

		if (point3d[0] instanceof Point3s == false) {
			return null;
		}

		// Point3s に戻す
		Point3s[] point3s = new Point3s[point3d.length];
		for (int ii = 0; ii < point3d.length; ii++) {
			if (point3d[ii] instanceof Point3s) {
				point3s[ii] = (Point3s) point3d[ii];
			} else {
				ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints not point3s for ii=" + ii);
				return null;
			}
		}

		// Layouts with an extra column between Z and the colours shift R, G and B one place right.
		int offset_000 = 0;
		if (dem0ReadPanel.isCoord_X_Y_Z_R_G_B() == true || // 色付き ID_X_Y_Z
				dem0ReadPanel.isCoord_Y_X_Z_R_G_B() == true) {
			offset_000 = 0;
		} else if (dem0ReadPanel.isCoord_X_Y_Z_I_R_G_B() == true || // 色付き ID_X_Y_Z
				dem0ReadPanel.isCoord_Y_X_Z_I_R_G_B() == true) {
			offset_000 = 1;
		} else {
			ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints unknown pattern");
		}

		// RGB
		int offset_R = offsetRGB + offset_000 + 1;
		int offset_G = offsetRGB + offset_000 + 2;
		int offset_B = offsetRGB + offset_000 + 3;
		// When set, 16-bit colour values are scaled down by integer division: 65535 / 256 gives
		// 255.
		boolean rgbValue_0_255x256 = dem0ReadPanel.isRgbValue_0_255x256();
		Color color = dem0ReadPanel.getPointColor();
		int defaultR = color.getRed();
		int defaultG = color.getGreen();
		int defaultB = color.getBlue();

		Point3c[] point3c = new Point3c[point3s.length];

		for (int ii = 0; ii < point3s.length; ii++) {
			String s = (String) point3s[ii].getSource();
			String[] split = StringUtil.parseAnyToString(s, " ,\t");

			// The line needs more fields than the B index, so with B in column 5 it needs at least
			// six. Shorter lines take the panel's point colour.
			if (split.length <= offsetRGB + 2 + offset_000 + 1) {
				point3c[ii] = new Point3c(point3s[ii].x, point3s[ii].y, point3s[ii].z, defaultR, defaultG, defaultB);
			} else {

				if (StringUtil.isIntegerNumber(split[offset_R]) == false) {
					ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints not integer R [" + split[offset_R] + "]");
					return null;
				}

				if (StringUtil.isIntegerNumber(split[offset_G]) == false) {
					ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints not integer G [" + split[offset_G] + "]");
					return null;
				}

				if (StringUtil.isIntegerNumber(split[offset_B]) == false) {
					ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints not integer B [" + split[offset_B] + "]");
					return null;
				}

				int rgbR = StringUtil.parseInt(split[offset_R]);
				int rgbG = StringUtil.parseInt(split[offset_G]);
				int rgbB = StringUtil.parseInt(split[offset_B]);

				if (rgbValue_0_255x256 == true) {
					rgbR /= 256;
					rgbG /= 256;
					rgbB /= 256;
				}

				// Range checks run after scaling, so an unscaled 300 fails but a scaled 300
				// becomes 1 and passes.
				if (rgbR < 0 || 255 < rgbR) {
					ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints rgbR=" + rgbR);
					return null;
				}

				if (rgbG < 0 || 255 < rgbG) {
					ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints rgbG=" + rgbG);
					return null;
				}

				if (rgbB < 0 || 255 < rgbB) {
					ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints rgbB=" + rgbB);
					return null;
				}

				point3c[ii] = new Point3c(point3s[ii].x, point3s[ii].y, point3s[ii].z, rgbR, rgbG, rgbB);
			}
		}

		return point3c;
	}

	/**
	 * ID_X_Y_Z_A 形式用
	 * 
	 * @param point3s 点座標
	 * @return 5列目の値で色分けした点座標
	 */
	private Point3c[] createPoint3cSpecial(Point3s[] point3s) {

		// Colours each point from its fifth field (index 4): -9999 blue, 0 yellow, 1 green. Any
		// other integer is logged and, like a missing or non-integer field, stays gray.
		if (point3s == null || point3s.length == 0) {
			return null;
		}

		// RGB
		Point3c[] point3c = new Point3c[point3s.length];

		for (int ii = 0; ii < point3s.length; ii++) {
			Color color = Color.GRAY;

			String s = (String) point3s[ii].getSource();
			String[] split = StringUtil.parseAnyToString(s, " ,\t");

			if (split != null && split.length > 4) {

				String colorSt = split[4];

				if (colorSt != null && colorSt.length() > 0) {
					if (StringUtil.isIntegerNumber(colorSt) == true) {
						int colorNo = StringUtil.parseInt(colorSt);

						switch (colorNo) {
							case -9999:
								color = Color.BLUE;
								break;
							case 0:
								color = Color.YELLOW;
								break;
							case 1:
								color = Color.GREEN;

								break;

							default:
								Chk.wrt("DEM0ReadAction::createPoint3cSpecial value=" + colorNo);
								break;
						}
					}
				}
			}

			point3c[ii] = new Point3c(point3s[ii].x, point3s[ii].y, point3s[ii].z, color.getRed(), color.getGreen(), color.getBlue());
		}

		return point3c;
	}

	/**
	 * Colours each point from its fifth field in two passes. The first only tallies values 0 to 31
	 * and logs the minimum, maximum and counts; the second maps values 0 to 6 to fixed colours.
	 */
	private Point3c[] createPoint3c_ID_X_Y_Z_Plus(Point3s[] point3s) {

		if (point3s == null || point3s.length == 0) {
			return null;
		}

		// 集計のみ
		int pulseNumberMin = Integer.MAX_VALUE;
		int pulseNumberMax = Integer.MIN_VALUE;
		int pulseNumberTmp;
		// Values outside 0 to 31 are logged and skipped in the tally, but still count toward the
		// logged minimum and maximum.
		int[] counter = new int[32];
		for (int ii = 0; ii < point3s.length; ii++) {
			String s = (String) point3s[ii].getSource();
			String[] split = StringUtil.parseAnyToString(s, " ,\t");

			if (split != null && split.length > 4) {

				pulseNumberTmp = StringUtil.parseInt(split[4]);

				if (pulseNumberTmp > pulseNumberMax) {
					pulseNumberMax = pulseNumberTmp;
				}
				if (pulseNumberTmp < pulseNumberMin) {
					pulseNumberMin = pulseNumberTmp;
				}

				if (pulseNumberTmp < 0 || pulseNumberTmp >= counter.length) {
					Chk.wrt("DEM0ReadAction::createPoint3c_ID_X_Y_Z_Plus pluseNumberTmp = " + pulseNumberTmp);
					continue;
				}

				counter[pulseNumberTmp]++;

			}
		}

		Chk.wrt("DEM0ReadAction::createPoint3c_ID_X_Y_Z_Plus pluseNumberMin = " + pulseNumberMin);
		Chk.wrt("DEM0ReadAction::createPoint3c_ID_X_Y_Z_Plus pluseNumberMax = " + pulseNumberMax);

		for (int ii = 0; ii < counter.length; ii++) {
			Chk.wrt("DEM0ReadAction::createPoint3c_ID_X_Y_Z_Plus counter[" + ii + "] = " + Fmt.insertComma(counter[ii]));
		}

		// RGB
		Point3c[] point3c = new Point3c[point3s.length];

		// Integers outside 0 to 6 become dark gray, while a missing or non-integer field stays
		// gray, so the two cases look different.
		for (int ii = 0; ii < point3s.length; ii++) {
			Color color = Color.GRAY;

			String s = (String) point3s[ii].getSource();
			String[] split = StringUtil.parseAnyToString(s, " ,\t");

			if (split != null && split.length > 4) {

				String colorSt = split[4];

				if (colorSt != null && colorSt.length() > 0) {
					if (StringUtil.isIntegerNumber(colorSt) == true) {
						int colorNo = StringUtil.parseInt(colorSt);

						switch (colorNo) {
							case 0:// ライトグレー
								color = Color.lightGray;
								break;
							case 1:// 緑
								color = Color.green;
								break;
							case 2:// シアン
								color = Color.cyan;
								break;
							case 3:// 青
								color = Color.blue;
								break;
							case 4:// マゼンタ
								color = Color.magenta;
								break;
							case 5:// 赤
								color = Color.red;
								break;
							case 6:// 黄色
								color = Color.yellow;
								break;
							default:
								color = Color.DARK_GRAY;
								break;
						}
					}
				}

			}

			point3c[ii] = new Point3c(point3s[ii].x, point3s[ii].y, point3s[ii].z, color.getRed(), color.getGreen(), color.getBlue());
		}

		return point3c;
	}

	/**
	 * DataSet
	 */
	private class DataSet {
		/**
		 * Source file, used later for the scene node name and the bounding-box label.
		 */
		File fileOpenDem;

		/**
		 * Number of points read, before thinning and clipping.
		 */
		long countWhole = 0;
		int samplingPitch;
		/**
		 * Extent of all points read, set before thinning; process20's Hue0 range and the bounding
		 * boxes use it.
		 */
		Rect3d rect3dWhole;
		Point3s[] point3s;
		/**
		 * Set only when colour conversion succeeded, in which case point3s is cleared.
		 */
		Point3c[] point3c;

		/**
		 * コンストラクタ
		 * 
		 * @param fileOpenDem 読み込むファイル
		 */
		DataSet(File fileOpenDem) {
			// Reads the outer panel, so the panel must exist before a DataSet is created.
			this.samplingPitch = dem0ReadPanel.getSamplingPitch();
			this.rect3dWhole = new Rect3d();
			this.point3s = null;
			this.point3c = null;
			this.fileOpenDem = fileOpenDem;
		}

		/**
		 * Returns the coloured array if set, otherwise the plain one, otherwise null.
		 */
		Point3d[] getPoint3d() {

			if (point3c != null) {
				return point3c;
			} else if (point3s != null) {
				return point3s;
			}

			return null;
		}
	}

}
