/*
 * Loads one or more E-DEM files chosen in a file dialog and adds each one to the 3D scene as a
 * point-cloud DEM. processDialog or processDialogForBatch builds the chooser and its settings
 * panel, and process00 then runs the load. Each file is read into a DataSet, thinned by the
 * sampling pitch, optionally converted to plane rectangular coordinates, and clipped to a square
 * around reference point 0. process20 chooses the colour range, and process21 builds one DEMScene
 * per set and registers it. The panel and chooser are created once and shared, and the transform
 * flag and zone number are fields read later by each DataSet.
 */
package ixdefen.main.edem;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.dem.DEMData;
import ixdefen.file.edem.EDEMData;
import ixdefen.file.edem.EDEMDataUtil;
import ixdefen.file.edem.EDEMFileFilter;
import ixdefen.file.edem.EDEMPoint;
import ixdefen.file.edem.EDEMPointUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PointProcessor;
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

public class EDEMOpenToDem0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Each of the four menu names selects its own last-folder slot in processDialog and
	 * createFileChooser, so the names must stay distinct.
	 */
	public static final String MENU_NAME_0 = "開く E-DEM(.edem)dem";

	public static final String MENU_NAME_1 = "開く E-DEM(.edem)" + "dem 1";

	public static final String MENU_NAME_2 = "開く E-DEM(.edem)" + "dem 2";

	public static final String MENU_NAME_3 = "開く E-DEM(.edem)" + "dem 3";

	/** ファイル選択ダイアログのアクセサリとなる設定パネル */
	private EDEMOpenToDem0Panel  edemOpenToDem0Panel;

	/** EDEM用のファイル選択ダイアログ */
	private JFileChooser  jFileChooser;

	/** 平面直角座標系に変換する */
	private boolean  isTransformToXy = false;
	/**
	 * Zone number passed to BL2XY.calcXYDegree. It is only refreshed when the transform is
	 * enabled.
	 */
	private int  coordSystemNumber = 0;
	
	public EDEMOpenToDem0Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	private void processCheckLicense() {
	}

	@Override
	public boolean processDialog() {
		/* ドラッグアンドドロップの情報なしで、読み込み */
		return processDialog(null);
	}

	/**
	 * ファイル選択ダイアログを表示し、パネルの設定値を確認する
	 * @return 処理を続ける場合 true、キャンセルまたは設定値が不正な場合 false
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		// The panel must exist before updateEnabled, so createFileChooser runs first.
		processCheckLicense();
		
		super.measureInitialize();
		
		// An unrecognised menu name keeps this default. createFileChooser uses a different default
		// of its own.
		int   folderType = 580;
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			folderType = 1070;
		}
		if (menuName.compareTo(MENU_NAME_1) == 0) {
			folderType = 1071;
		}
		if (menuName.compareTo(MENU_NAME_2) == 0) {
			folderType = 1072;
		}
		if (menuName.compareTo(MENU_NAME_3) == 0) {
			folderType = 1073;
		}

		/* ファイル指定ダイアログの生成 */
		createFileChooser(null);

		/* パネルに対する有効無効 */
		edemOpenToDem0Panel.updateEnabled();

		/* ドラッグアンドドロップの場合には、選択を設定する */
		if (dragAndDropInfo != null) {
			// Dropped files are preselected and the chooser opens in the first file's folder. The
			// user still has to confirm.
			File[] tmpFileOpen = dragAndDropInfo.getSelectedFile();
			if (tmpFileOpen != null && tmpFileOpen.length > 0) {
				this.jFileChooser.setCurrentDirectory( tmpFileOpen[0].getParentFile() );
				this.jFileChooser.setSelectedFiles(tmpFileOpen);
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();

		/* ファイル選択ダイアログを表示 */
		int returnVal = this.jFileChooser.showOpenDialog(landFrame);
		// Cancel, a null selection or panel values that fail checkValid all return false, so
		// process00 is not run.
		if(returnVal != JFileChooser.APPROVE_OPTION){
			return false;
		}

		/* ファイル名 */
		File  outputFileOpen = jFileChooser.getSelectedFile();
		if (outputFileOpen == null) {
			return false;
		}

		/* 設定される値 */
		if (!this.edemOpenToDem0Panel.checkValid(menuName, appMediator)) {
			return false;
		}
		
		/* 今回の入力値を保存する */
		edemOpenToDem0Panel.updateIni(false, null);
		/* ファイルの場所を記憶しておく */
		LastFolder.setFolderName(outputFileOpen, folderType, StringUtil.getExtension(outputFileOpen.getName()));

		/* ここから実処理にいく */
		return true;
	}
	
	/**
	 * Builds the chooser and panel with the given file and no dialog, so a batch run can call
	 * process00 with the stored settings.
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		processCheckLicense();

		/* ファイル指定ダイアログの生成 */
		createFileChooser(file);

		/* パネルに対する有効無効 */
		this.edemOpenToDem0Panel.updateEnabled();
	}
	
	private void createFileChooser(File file) {

		int   folderType = 1070;
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			folderType = 1070;
		}
		if (menuName.compareTo(MENU_NAME_1) == 0) {
			folderType = 1071;
		}
		if (menuName.compareTo(MENU_NAME_2) == 0) {
			folderType = 1072;
		}
		if (menuName.compareTo(MENU_NAME_3) == 0) {
			folderType = 1073;
		}

		/* ファイル指定ダイアログの生成 */
		if (jFileChooser == null) {
			//ファイル選択ダイアログオブジェクトの構築
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName + " --- " + "「開く バッチ処理(複数メニュー指定)」対応");
			jFileChooser.setFileFilter(new EDEMFileFilter());
			//複数ファイル選択の設定
			jFileChooser.setMultiSelectionEnabled(true);
			//基準フォルダの設定
			LastFolder.updateCurrentDirectory(jFileChooser, folderType);
			String  className = Util.getClassName();
			//アクセサリの設定
			edemOpenToDem0Panel = new EDEMOpenToDem0Panel(menuName, className, file, jFileChooser, appMediator);
			jFileChooser.setAccessory(edemOpenToDem0Panel);

			/* パネルを初期化する */
			edemOpenToDem0Panel.initialize();
		}
	}
	
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoError, Rect3d rect3d) {
		this.process01(checkInfo, checkInfoError, rect3d);
		return true;
	}

	private void process01(final CheckInfo checkInfo, final CheckInfo checkInfoError, final Rect3d rect3d) {
		this.process02(checkInfo, checkInfoError, rect3d);
	}
	
	public void process02(CheckInfo checkInfo, CheckInfo checkInfoError, Rect3d rect3d) {

		// These fields must be set before process10 runs, because DataSet.processXyz reads them
		// for each point.
		isTransformToXy = this.edemOpenToDem0Panel.isTransformToXy();
		if (isTransformToXy) {
			coordSystemNumber = this.edemOpenToDem0Panel.getCoordSystemNumber();
			landReport.report(3, "平面直角座標系 = " + coordSystemNumber);
		}
		
		int  samplingPitch = this.edemOpenToDem0Panel.getSamplingPitch();
		landReport.report(3, "サンプリング = 1 / " + Fmt.insertComma(samplingPitch));

		/* ファイルを読み込む */
		File[] fileOpenEdem = jFileChooser.getSelectedFiles();
		Chk.wrt("EDEMOpenToDem0Action::process02 fileOpenEdem.length = " + fileOpenEdem.length);
		
		/* データセット */
		ArrayList arrayList   = new ArrayList(fileOpenEdem.length);
		int       countFiles = 0;

		for (int ii = 0; ii < fileOpenEdem.length; ii++) {
			// Progress text, e.g. "2 / 5 a.edem" for the second of five files.
			measureString0 = (ii + 1) + " / " + fileOpenEdem.length + " " + fileOpenEdem[ii].getName();
			DataSet  dataSet = this.process10(fileOpenEdem[ii]);
			Chk.wrt("EDEMOpenToDem0Action::process01 ii=" + ii + " dataSet " + dataSet);
			// A file that fails to read yields null and is skipped, so countFiles always equals
			// arrayList.size().
			if (dataSet != null) {
				countFiles++;
				arrayList.add(dataSet);
				appMediator.updateMemoryStatus();
			}
			if (measureCanceled) {
				break;
			}
		}
		Chk.wrt("EDEMOpenToDem0Action::process02 pass 1");
		
		// When cancelled, sets that were already read are dropped and nothing is added to the
		// scene.
		if (measureCanceled) {
			return;
		}
		Chk.wrt("EDEMOpenToDem0Action::process02 arrayList.size = " + arrayList.size());

		if (!arrayList.isEmpty()) {
			
			/* DataSet の配列に変換する */
			Object[]  objArray = arrayList.toArray();
			DataSet[] dataSet  = new DataSet[objArray.length];
			System.arraycopy(objArray, 0, dataSet, 0, objArray.length);
			/* 後処理で、別の処理に行く */
			this.process20(dataSet);

			if (this.edemOpenToDem0Panel.isShowBoxToCheckInfo()) {
				for (int ii = 0; ii < dataSet.length; ii++) {
					// Each valid bounding box is recorded with a 1-based index and the file name.
					if (dataSet[ii].rect3dVertex != null && dataSet[ii].rect3dVertex.isValid()) {
						Polyline3d polyline3d = dataSet[ii].rect3dVertex.createPolyline3dBox1();
						Point3d    point3d    = dataSet[ii].rect3dVertex.createPoint3d();
						checkInfo.addInfo(ii + 1, dataSet[ii].fileOpenEdem.getName(), polyline3d, point3d, polyline3d);
					}
				}
			}
		}
		
		if (countFiles > 0) {
			landReport.report(3, countFiles + "個のファイルをリードしました");
		}

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
	}
	
	/**
	 * １ファイル分を処理する
	 */
	private DataSet process10(File fileOpenEdem) {

		appMediator.showReportLastRow();
		
		EDEMData edemData = EDEMDataUtil.readEdemFile(fileOpenEdem, landReport);
		if (edemData == null) {
			ErrorLog.println("EDEMOpenToDem0Action::process10 edemData is null for " + fileOpenEdem.getAbsolutePath());
			return null;
		}
		
		/* 点群を抽出する */
		EDEMPoint[] edemPoint = edemData.getEdemPoint();
		if (edemPoint == null) {
			ErrorLog.println("EDEMOpenToDem0Action::process10 edemPoint is null for " + fileOpenEdem.getAbsolutePath());
			return null;
		}

		appMediator.showReportLastRow();

		/* データセットの初期化 */
		DataSet  dataSet = new DataSet(fileOpenEdem, edemData, edemPoint);
		
		/* 点群をスキップする */
		int  samplingPitch = this.edemOpenToDem0Panel.getSamplingPitch();
		for (int ii = 0; ii < edemPoint.length; ii++) {
			
			/* サンプリングの設定があれば、それを反映させる */
			if (samplingPitch > 1) {
				// Column and row are shifted by one before the modulo. With pitch 3, raw numbers
				// 2, 5, 8 are kept (3, 6, 9 after the shift), and every other column or row is
				// skipped.
				int  columnNumber = edemPoint[ii].getColumnNumber();
				int  rowNumber    = edemPoint[ii].getRowNumber();
				columnNumber++;
				rowNumber++;
				if (columnNumber % samplingPitch != 0 ||
					rowNumber    % samplingPitch != 0) {
					continue;
				}
			}
			
			/* z値を取得する */
			double  coordZ = edemPoint[ii].getCoordZ();
			// Longitude goes in as X and latitude as Y. processXyz may convert them to plane
			// coordinates.
			dataSet.processXyz( edemPoint[ii].getDegreeL(), edemPoint[ii].getDegreeB(), coordZ);
		}

		return dataSet;
	}
	
	/**
	 * 後処理で、別の処理に行く
	 * dataSet が空でない
	 * @param dataSet DataSet が入っている
	 */
	private void process20(DataSet[] dataSet) {

		boolean  isPointColorAttribute0 = this.edemOpenToDem0Panel.isPointColorAttribute0();

		/* 色目の高度の下限 */
		double  limitMinZ = Double.MAX_VALUE;
		double  limitMaxZ = -Double.MAX_VALUE;
		int     numberOfAltitudeTints = 1;
		if (this.edemOpenToDem0Panel.isPointColorSingle()) {
			
		} else if (this.edemOpenToDem0Panel.isPointColorHue0()) {
			/* 自動設定 */
			for (int ii = 0; ii < dataSet.length; ii++) {
				// In automatic hue mode one shared range is taken over all sets, so heights get
				// the same colour in every file. Each rect3dVertex only widens in Z for points
				// whose z is above -999.0.
				if (dataSet[ii].rect3dVertex.minZ < limitMinZ) {
					limitMinZ = dataSet[ii].rect3dVertex.minZ;
				}
				if (dataSet[ii].rect3dVertex.maxZ > limitMaxZ) {
					limitMaxZ = dataSet[ii].rect3dVertex.maxZ;
				}
			}
		} else if (this.edemOpenToDem0Panel.isPointColorHue1()) {
			/* ユーザー指定 */
			limitMinZ = this.edemOpenToDem0Panel.getHueMinZ();
			limitMaxZ = this.edemOpenToDem0Panel.getHueMaxZ();
			numberOfAltitudeTints  = this.edemOpenToDem0Panel.getNnumberOfAltitudeTints();
		} else if (isPointColorAttribute0) {

		} else {
			ErrorLog.println("EDEMOpenToDem0Action::process21 unknown color style");
		}
		
		for (int ii = 0; ii < dataSet.length; ii++) {
			this.process21(dataSet[ii], limitMinZ, limitMaxZ, numberOfAltitudeTints);
		}
	}

	/**
	 * 後処理で、別の処理に行く
	 */
	private void process21(DataSet dataSet, double limitMinZ, double limitMaxZ, int numberOfAltitudeTints) {

		// The bounding box is cloned before it is handed to the scene, so the DataSet's own box is
		// not shared.
		Rect3d      rect3d     = (Rect3d)dataSet.rect3dVertex.clone();
		TrunkScene  trunkScene = appMediator.getTrunkScene();
		// The centre is read before this set's rectangle is added. A null here means no centre
		// existed yet, and that is tested after registration.
		Point3d     center     = trunkScene.getCenter();
		trunkScene.addMapRectangle(rect3d, false);
		// Read after addMapRectangle, so it is whatever offset the scene holds once this rectangle
		// is added.
		Vector3d    offsetVector = trunkScene.getOffsetVector();

		int        pointSize      = this.edemOpenToDem0Panel.getPointSize();
		Point3d[]  point3dArray   = dataSet.getPoint3d();
		/* 絞り込み前の点群（属性色の作成に使う） */
		Point3d[]  sourcePoint3dArray = point3dArray;

		/* 基準点を中心にするパターン */
		Point3d[]  tmp3dArray = null;
		if (dataSet.rect2dRectangleRegion != null && point3dArray != null) {

			Rect2d rect2d = dataSet.rect2dRectangleRegion;

			/* 基準点を中心にする */
			ArrayList wList = new ArrayList(point3dArray.length);
			for (int ii = 0; ii < point3dArray.length; ii++) {
				// A second clip that uses isInsideOn, so points lying on the border are kept.
				// processXyz has already removed points outside the region using isInside.
				if (rect2d.isInsideOn(point3dArray[ii].x, point3dArray[ii].y)) {
					wList.add(point3dArray[ii]);
				}
			}
			if (wList.isEmpty()) {
				landReport.report(4,
					dataSet.fileOpenEdem.getAbsolutePath() + " " + "参照点を中心とする矩形内に、ポイントが残りません");
				// An empty clip skips this set, and no scene or DEM node is created for it.
				return;
			}
			Object[]  wArray = wList.toArray();
			tmp3dArray = new Point3d[wArray.length];
			System.arraycopy(wArray, 0, tmp3dArray, 0, wArray.length);
			landReport.report(3, "参照点を中心とする矩形内の点数 = " + Fmt.insertComma(tmp3dArray.length));
		} else {
			tmp3dArray = point3dArray;
		}
		point3dArray = tmp3dArray;

		// getPoint3d returns null when no point passed processXyz.
		if (point3dArray == null) {
			landReport.report(6, dataSet.fileOpenEdem.getName() + " 3D表示する点数  = 0");
			return;
		}
		
		landReport.report(3, dataSet.fileOpenEdem.getName() + " 3D表示する点数 = " + Fmt.insertComma(point3dArray.length));

		boolean  isPointColorAttribute0 = this.edemOpenToDem0Panel.isPointColorAttribute0();
		
		/* DEMScene */
		DEMScene  dataScene0 = null;
		try {
			/* 作成処理 */
			DEMLoader dataLoader = new DEMLoader();
			if (this.edemOpenToDem0Panel.isPointColorSingle()) {
				dataScene0 = dataLoader.load(point3dArray, this.edemOpenToDem0Panel.getPointColor(),
					pointSize, offsetVector);
			} else if (this.edemOpenToDem0Panel.isPointColorHue0() || this.edemOpenToDem0Panel.isPointColorHue1()) {

				ArrayList  arrayList = new ArrayList(point3dArray.length);
				// loadMulti fills arrayList. When it is non-empty, its coloured points replace the
				// points stored in DEMData.
				dataScene0 = dataLoader.loadMulti(point3dArray, limitMinZ, limitMaxZ, numberOfAltitudeTints, pointSize, offsetVector, arrayList);
				
				if (arrayList.isEmpty()) {
					
				} else {
					Object[]    objArray   = arrayList.toArray();
					Point3c[]   tmpPoint3c = new Point3c[objArray.length];
					System.arraycopy(objArray, 0, tmpPoint3c, 0, objArray.length);
					// Allowed because Point3c[] is assigned to a Point3d[] variable, so Point3c is
					// a Point3d subtype.
					point3dArray = tmpPoint3c;
				}
				
			} else if (isPointColorAttribute0) {
				Point3c[]  track1 = EDEMPointUtil.createPoint3cForAttributeSpecial(dataSet.getEdemPoint(), sourcePoint3dArray);
				dataScene0 = dataLoader.loadColor(track1, pointSize, offsetVector);
				point3dArray = track1;
			} else {
				ErrorLog.println("EDEMOpenToDem0Action::process21 unknown color style");
				/* ダミー */
				dataScene0 = dataLoader.load(point3dArray, this.edemOpenToDem0Panel.getPointColor(),
					pointSize, offsetVector);
			}

			/* TrunkScene */
			trunkScene.addMapGroup(dataScene0.getSceneGroup());
			
		} catch (OutOfMemoryError er) {
			// The set is abandoned after the out-of-memory error, with no DEMData or mediator
			// created. Sets processed earlier stay loaded.
			System.gc();
			landReport.report(4, "メモリ不足で処理を中断しました");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}

		File     fileOpen = dataSet.fileOpenEdem;
		DEMData  demData = new DEMData(fileOpen.getName(), point3dArray);
		DEMMediator  demMediator = new DEMMediator(demData, dataScene0);
		/* メディエータへの登録 */
		appMediator.addDemMediator(demMediator);
		/* シーンツリーへの登録 */
		appMediator.getDataManager().addDemNode(fileOpen.getName(), pointSize, demMediator);
		/* DEMが始めてであるとき */
		if (center == null) {
			center = trunkScene.getCenter();
			appMediator.updateRefCoord(center, 0, 0);
		}
	}

	/**
	 * Collects one file's points. It reads the enclosing action's panel and transform fields, so
	 * it must be built after process02 has set them.
	 */
	private class DataSet implements PointProcessor {

		final File     fileOpenEdem;
		final EDEMData  edemData;
		final EDEMPoint[]  edemPoint;
		
		/**
		 * Counts every point passed to processXyz, including those dropped by the region test.
		 */
		long  countAll = 0;
		/**
		 * この内外を判定する
		 */
		Rect2d   rect2dRectangleRegion = null;
		
		/** 点群を記録する */
		private ArrayList arrayListPoint3d = new ArrayList(1000000);
		Rect3d    rect3dVertex = new Rect3d();
		
		DataSet(File fileOpenEdem, EDEMData edemData, EDEMPoint[] edemPoint) {
			this.fileOpenEdem = fileOpenEdem;
			this.edemData = edemData;
			this.edemPoint = edemPoint;
			
			// The square is centred on reference point 0 and its side equals the range. For centre
			// (100, 200) and range 50, it spans (75, 175) to (125, 225). No square is set if there
			// is no reference point or the range is 0 or less.
			if (EDEMOpenToDem0Action.this.edemOpenToDem0Panel.isRectangleRegion()) {
				Point3d  referencePoint = EDEMOpenToDem0Action.this.appMediator.getReferencePoint(0);
				if (referencePoint != null) {
					double  rangeXy = EDEMOpenToDem0Action.this.edemOpenToDem0Panel.getRectangleRegion();
					if (rangeXy > 0.0) {
						double  rangeXy2 = rangeXy / 2;
						rect2dRectangleRegion = new Rect2d(referencePoint.x - rangeXy2, referencePoint.y - rangeXy2, 
						 	referencePoint.x + rangeXy2, referencePoint.y + rangeXy2);
					}
				}
			}
		}
		
		@Override
		public void processXyz(double coordX, double coordY, double coordZ) {
			countAll++;

			/* 座標変換をかける */
			if (isTransformToXy) {
				// Only values inside the longitude and latitude bounds are converted. Anything
				// else, or a failed calcXYDegree, keeps the raw values.
				if (   (0.0 < coordX && coordX < 360.0) 
					&& (0.0 < coordY && coordY <  90.0)) {
					/* 平面直角座標系 */
					if (BL2XY.calcXYDegree(coordX, coordY, coordSystemNumber)) {
						// The converted result is read from BL2XY's static fields after a
						// successful call.
						coordX = BL2XY.coordinateX;
						coordY = BL2XY.coordinateY;
					}
				} else {
					Chk.wrt("EDEMOpenToDem0Action::DataSet::processXyz coordX=" + coordX + " coordY=" + coordY);
				}
			}

			/* 対象範囲内にあるかどうかを確認する */
			boolean  isTargetRange = true;

			if (this.rect2dRectangleRegion != null) {
				// The region test runs on converted coordinates when the transform is enabled, so
				// the reference point must be in the same system.
				if (!this.rect2dRectangleRegion.isInside(coordX, coordY)) {
					isTargetRange = false;
				}
			}
			
			if (!isTargetRange) {
				return;
			}

			/* 処理を行う */
			if (coordZ > -999.0) {
				rect3dVertex.expand(coordX, coordY, coordZ);
			} else {
				// A z of -999.0 or lower widens only the XY extent, but the point is still stored
				// with that z.
				rect3dVertex.expand(coordX, coordY);
			}

			Point3d  point3d = new Point3d(coordX, coordY, coordZ);
			arrayListPoint3d.add(point3d);
		}
		
		Point3d[] getPoint3d() {
			// Returns null rather than an empty array, which process21 checks for.
			if (arrayListPoint3d.isEmpty()) {
				return null;
			}
			return Point3dUtil.systemArraycopy(arrayListPoint3d);
		}
		
		EDEMPoint[] getEdemPoint() {
			return this.edemPoint;
		}
	}
}
