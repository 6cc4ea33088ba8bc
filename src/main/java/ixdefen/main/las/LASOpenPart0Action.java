package ixdefen.main.las;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.dem.DEMData;
import ixdefen.file.las.LASClassificationColorUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.geometry.BL2XY;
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
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASファイルを読み込み、点群を３Ｄ表示して JTree に登録する。
 * 読み込む点と表示色は LASOpenPart0Panel（ファイル選択のアクセサリ）で選ぶ。
 */
public class LASOpenPart0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_0 = "開く LAS(.las)";

	/** 最後のフォルダの種類 */
	private static final int FOLDER_KIND = 2040;

	private JFileChooser jFileChooser;
	private LASOpenPart0Panel lasOpenPart0Panel;

	/**
	 * コンストラクタ
	 */
	public LASOpenPart0Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	/** 処理をおこなう */
	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		createFileChooser(null);
		lasOpenPart0Panel.updateEnabled();

		if (dragAndDropInfo != null) {
			File[] filesDragAndDrop = dragAndDropInfo.getSelectedFile();
			if (filesDragAndDrop != null && filesDragAndDrop.length > 0) {
				jFileChooser.setCurrentDirectory(filesDragAndDrop[0].getParentFile());
				jFileChooser.setSelectedFiles(filesDragAndDrop);
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File fileOpen = jFileChooser.getSelectedFile();
		if (fileOpen == null) {
			return false;
		}
		if (!lasOpenPart0Panel.checkValid(menuName, appMediator)) {
			return false;
		}
		lasOpenPart0Panel.updateIni(false, null);
		LastFolder.setFolderName(fileOpen, FOLDER_KIND, StringUtil.getExtension(fileOpen.getName()));
		return true;
	}

	/**
	 * バッチ処理呼出し用
	 * @param file 設定ファイル（開くファイルは jFileChooser のキー）
	 * @param report 報告先
	 */
	public void processDialogForBatch(File file, Reportable report) {
		if (jFileChooser == null) {
			createFileChooser(file);
		} else if (file != null) {
			lasOpenPart0Panel.updateIni(true, file);
		}
		lasOpenPart0Panel.updateEnabled();
	}

	/**
	 * ダイアログ表示用の JFileChooser とアクセサリパネルを１度だけ作る。
	 */
	private void createFileChooser(File file) {
		if (jFileChooser != null) {
			return;
		}
		jFileChooser = new JFileChooser();
		jFileChooser.setDialogTitle(menuName);
		jFileChooser.setFileFilter(new LASFileFilter());
		jFileChooser.setMultiSelectionEnabled(true);
		LastFolder.updateCurrentDirectory(jFileChooser, FOLDER_KIND);
		lasOpenPart0Panel = new LASOpenPart0Panel(menuName, Util.getClassName(), file, jFileChooser, appMediator);
		jFileChooser.setAccessory(lasOpenPart0Panel);
		lasOpenPart0Panel.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d) {
		process01(checkInfo1);
		return true;
	}

	/**
	 * 選択された LAS ファイルをすべて読み込んで３Ｄ表示し、
	 * 設定により各ファイルの点を囲む範囲を checkInfo1 へ登録する。
	 */
	private void process01(CheckInfo checkInfo1) {
		boolean isTransformBlToXy = lasOpenPart0Panel.isTransformBlToXy();
		int coordSystemNumber = lasOpenPart0Panel.getCoordSystemNumber();
		if (isTransformBlToXy) {
			landReport.report(3, "緯度経度から平面直角座標に変換 系番号 = " + coordSystemNumber);
		}
		int samplingPitch = lasOpenPart0Panel.getSamplingPitch();
		landReport.report(3, "サンプリング = 1 / " + Fmt.insertComma(samplingPitch));

		Rect2d rect2dRegion = null;
		if (lasOpenPart0Panel.isRectangleRegion()) {
			Point3d point3dRef = appMediator.getReferencePoint(0);
			if (point3dRef != null) {
				double half = lasOpenPart0Panel.getRectangleRegion() / 2.0;
				rect2dRegion = new Rect2d(point3dRef.x - half, point3dRef.y - half, point3dRef.x + half, point3dRef.y + half);
				landReport.report(3, "参照点を中心とする正方形内のみ " + rect2dRegion);
			}
		}

		File[] fileOpen = jFileChooser.getSelectedFiles();
		if (fileOpen == null || fileOpen.length == 0) {
			landReport.report(4, menuName + " ファイルが選ばれていません");
			return;
		}
		ArrayList<DataSet> arrayList = new ArrayList<DataSet>(fileOpen.length);
		measureCountAll = fileOpen.length;
		for (int ii = 0; ii < fileOpen.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + fileOpen.length + " " + fileOpen[ii].getName();
			DataSet dataSet = process10(fileOpen[ii], isTransformBlToXy, coordSystemNumber, samplingPitch, rect2dRegion);
			if (dataSet != null) {
				arrayList.add(dataSet);
				appMediator.updateMemoryStatus();
			}
			if (measureCanceled) {
				return;
			}
		}
		if (arrayList.isEmpty()) {
			return;
		}
		process20(arrayList);

		if (lasOpenPart0Panel.isShowBoundingBox()) {
			for (int ii = 0; ii < arrayList.size(); ii++) {
				DataSet dataSet = arrayList.get(ii);
				Polyline3d polyline3d = dataSet.rect3d.createPolyline3dBox1();
				checkInfo1.addInfo(ii + 1,
						dataSet.file.getName() + " 点数=" + Fmt.insertComma(dataSet.lasPoint.length),
						polyline3d, dataSet.rect3d.createPoint3d(), polyline3d);
			}
		}
		landReport.report(3, arrayList.size() + "個のファイルをリードしました");
		appMediator.showReportLastRow();
	}

	/**
	 * LAS ファイルを読み込み、サンプリング、座標変換、正方形の範囲で点を選ぶ。
	 * @return 点が残ったファイル、残らなければ null
	 */
	private DataSet process10(File file, boolean isTransformBlToXy, int coordSystemNumber, int samplingPitch, Rect2d rect2dRegion) {
		LASData lasData = LASReaderUtil.readLasFile(file, null, landReport, false, appMediator.getLandFrame());
		if (lasData == null || lasData.getLasPoint() == null) {
			ErrorLog.println("LASOpenPart0Action::process10 lasData is null for " + file.getAbsolutePath());
			return null;
		}
		LASPoint[] lasPoint = lasData.getLasPoint();
		ArrayList<LASPoint> arrayList = new ArrayList<LASPoint>(lasPoint.length / samplingPitch + 1);
		Rect3d rect3d = new Rect3d();
		for (int ii = 0; ii < lasPoint.length; ii += samplingPitch) {
			LASPoint point = lasPoint[ii];
			if (isTransformBlToXy) {
				// X が経度、Y が緯度
				if (BL2XY.calcXYDegree(point.x, point.y, coordSystemNumber)) {
					point.x = BL2XY.coordinateX;
					point.y = BL2XY.coordinateY;
				} else {
					Chk.wrt("LASOpenPart0Action::process10 not BL x=" + point.x + " y=" + point.y);
				}
			}
			if (rect2dRegion != null && !rect2dRegion.isInsideOn(point.x, point.y)) {
				continue;
			}
			rect3d.expand(point.x, point.y, point.z);
			arrayList.add(point);
		}
		if (arrayList.isEmpty()) {
			landReport.report(4, file.getAbsolutePath() + " 表示する点が残りません");
			return null;
		}
		landReport.report(3, file.getName() + " 3D表示する点数 = " + Fmt.insertComma(arrayList.size())
				+ " / " + Fmt.insertComma(lasPoint.length));
		return new DataSet(file, LASPointUtil.systemArraycopy(arrayList), rect3d);
	}

	/**
	 * 表示色の設定に応じて各ファイルの点群を表示する
	 */
	private void process20(ArrayList<DataSet> arrayList) {
		double allMinZ = lasOpenPart0Panel.getHueMinZ();
		double allMaxZ = lasOpenPart0Panel.getHueMaxZ();
		int numberOfAltitudeTints = lasOpenPart0Panel.getNnumberOfAltitudeTints();
		if (lasOpenPart0Panel.isPointColorHue0()) {
			// 同時に開くLASのZ値の範囲
			allMinZ = Double.MAX_VALUE;
			allMaxZ = -Double.MAX_VALUE;
			numberOfAltitudeTints = 1;
			for (int ii = 0; ii < arrayList.size(); ii++) {
				allMinZ = Math.min(allMinZ, arrayList.get(ii).rect3d.minZ);
				allMaxZ = Math.max(allMaxZ, arrayList.get(ii).rect3d.maxZ);
			}
		}
		if (lasOpenPart0Panel.isColorClassification()) {
			LASClassificationColorUtil.initialize(landReport);
		}
		for (int ii = 0; ii < arrayList.size(); ii++) {
			process21(arrayList.get(ii), allMinZ, allMaxZ, numberOfAltitudeTints);
		}
	}

	/**
	 * 点群を３Ｄ表示し、DEM ノードとして登録する
	 */
	private void process21(DataSet dataSet, double allMinZ, double allMaxZ, int numberOfAltitudeTints) {
		TrunkScene trunkScene = appMediator.getTrunkScene();
		Point3d point3dCenter = trunkScene.getCenter();
		trunkScene.addMapRectangle((Rect3d) dataSet.rect3d.clone(), false);
		Vector3d vector3dOffset = trunkScene.getOffsetVector();
		int pointSize = lasOpenPart0Panel.getPointSize();
		LASPoint[] lasPoint = dataSet.lasPoint;

		Point3d[] point3dShow = lasPoint;
		DEMScene demScene = null;
		try {
			DEMLoader demLoader = new DEMLoader();
			Point3c[] point3c = null;
			if (lasOpenPart0Panel.isPointColorOriginal()) {
				if (LASPointUtil.hasRgb(lasPoint)) {
					point3c = LASPointUtil.createPoint3cRgb(lasPoint, LASPointUtil.isRgbFrom0To255(lasPoint));
				} else {
					landReport.report(3, dataSet.file.getName() + " 色が記録されていないので、グレーで表示します");
				}
			} else if (lasOpenPart0Panel.isPointColorIntensity()) {
				point3c = LASPointUtil.createPoint3cIntensityGray(lasPoint);
			} else if (lasOpenPart0Panel.isPointColorIntensityHue1()) {
				point3c = LASPointUtil.createPoint3cIntensityHue1(lasPoint);
			} else if (lasOpenPart0Panel.isPointColorIntensityHue2()) {
				point3c = LASPointUtil.createPoint3cIntensityHue2(lasPoint);
			} else if (lasOpenPart0Panel.isColorClassification()) {
				point3c = LASPointUtil.createPoint3cClassification(lasPoint);
			} else if (lasOpenPart0Panel.isColorReturnNumber()) {
				point3c = LASPointUtil.createPoint3cReturnNumber(lasPoint);
			} else if (lasOpenPart0Panel.isPointColorOrder0()) {
				point3c = LASPointUtil.createPoint3cOrder(lasPoint);
			}

			if (point3c != null) {
				demScene = demLoader.loadColor(point3c, pointSize, vector3dOffset);
				point3dShow = point3c;
			} else if (lasOpenPart0Panel.isPointColorHue0() || lasOpenPart0Panel.isPointColorHue1()) {
				// 段彩の色付きの点を DEM データとして使う
				ArrayList arrayListReturn = new ArrayList(lasPoint.length);
				demScene = demLoader.loadMulti(lasPoint, allMinZ, allMaxZ, numberOfAltitudeTints, pointSize, vector3dOffset, arrayListReturn);
				if (!arrayListReturn.isEmpty()) {
					point3dShow = (Point3c[]) arrayListReturn.toArray(new Point3c[arrayListReturn.size()]);
				}
			} else {
				Color color = lasOpenPart0Panel.isPointColorSingle() ? lasOpenPart0Panel.getPointColor() : Color.GRAY;
				demScene = demLoader.load(lasPoint, color, pointSize, vector3dOffset);
			}
			trunkScene.addMapGroup(demScene.getSceneGroup());
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(4, "メモリ不足で処理を中断しました");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}

		String name = dataSet.file.getName();
		DEMData demData = new DEMData(name, point3dShow);
		DEMMediator demMediator = new DEMMediator(demData, demScene);
		appMediator.addDemMediator(demMediator);
		appMediator.getDataManager().addDemNode(name, pointSize, demMediator);

		if (point3dCenter == null) {
			appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
		}
	}

	/**
	 * 読み込んだ１ファイルの点と範囲
	 */
	private static class DataSet {
		final File file;
		final LASPoint[] lasPoint;
		final Rect3d rect3d;

		DataSet(File file, LASPoint[] lasPoint, Rect3d rect3d) {
			this.file = file;
			this.lasPoint = lasPoint;
			this.rect3d = rect3d;
		}
	}
}
