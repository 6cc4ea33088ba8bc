package ixdefen.main.jpgis;

import java.io.File;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISReader;
import ixdefen.file.xml.XMLFileFilter;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.JPGISLoader;
import ixdefen.j3d.loader.JPGISScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.main.Dlg2DPaint;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;

/**
 * メニュー[開く JPGIS-XML]<br>
 * JPGIS(法務局の地図XMLなど)のXMLファイルを読み込み、3D表示と2D表示に加え、データツリーに載せる。
 * 読み込み(process4)と表示(process5)は、CityGMLやJPGISの変換のメニューからも使う。
 */
public class JPGISReadAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "開く JPGIS-XML";
	/** データツリーの種類 */
	public static final String DATA_KIND = "JPGIS";
	/** 前回のフォルダの番号 */
	private static final int FOLDER_ID = 81;

	private JFileChooser jFileChooser;
	/** 選んだファイル */
	private File[] fileSelected;

	public JPGISReadAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	public JPGISReadAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName);
			jFileChooser.setFileFilter(new XMLFileFilter());
			jFileChooser.setMultiSelectionEnabled(true);
			LastFolder.updateCurrentDirectory(jFileChooser, FOLDER_ID);
			SwingUtil.increaseFileChooserHeight(jFileChooser);
		}
		if (dragAndDropInfo != null) {
			File[] files = dragAndDropInfo.getSelectedFile();
			if (files != null && files.length > 0) {
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File[] files = jFileChooser.getSelectedFiles();
		if (files == null || files.length == 0) {
			return false;
		}
		LastFolder.setFolderName(files[0], FOLDER_ID, "xml");
		fileSelected = files;
		return true;
	}

	/**
	 * 選んだファイルを開く(バッチ処理のときは setSelectedFile で与える)
	 */
	public void setSelectedFile(File[] files) {
		this.fileSelected = files;
	}

	@Override
	public boolean process00(CheckInfo info1, CheckInfo info2, Rect3d rect3d) {
		if (fileSelected == null) {
			return true;
		}
		measureCountAll = fileSelected.length;
		int count = 0;
		JPGISData lastData = null;
		for (int ii = 0; ii < fileSelected.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + fileSelected.length + " " + fileSelected[ii].getName();
			JPGISData jpgisData = process4(fileSelected[ii], null, null, false, 0, new String[] { "標高値", "alti" },
					true, true, true, appMediator);
			if (jpgisData == null) continue;
			if (lastData != null) process5(lastData, true, false, appMediator);
			lastData = jpgisData;
			count++;
			if (measureCanceled) break;
		}
		if (lastData != null) process5(lastData, true, true, appMediator);
		landReport.report(3, "リードし表示したファイル数 = " + Fmt.insertComma(count) + " / "
				+ Fmt.insertComma(fileSelected.length));
		return true;
	}

	/**
	 * JPGISのXMLファイルを読み込む
	 * @param file ファイル
	 * @param selectZoneCode 座標系の文字列にこれを含むファイルだけ読む(nullは全て)
	 * @param elevationFeatureName 属性の標高値を使う地物のローカル名(nullは全ての地物)
	 * @param isPoint2D 点を2次元とする場合true
	 * @param coordSystemNumber 0以外なら座標の文字列を緯度経度としてこの系の平面直角座標にする
	 * @param usedAttributeName 標高値を持つ属性の名前
	 * @param isPointUsingAttribute 点の標高を属性から取る場合true
	 * @param isPointVertexAway 曲線の頂点として参照される点を、点としては作らない場合true
	 * @param isReport 地物の種類ごとの数を報告する場合true
	 * @return 読めない場合、地物が無い場合はnull
	 */
	public static JPGISData process4(File file, String selectZoneCode, String elevationFeatureName, boolean isPoint2D,
			int coordSystemNumber, String[] usedAttributeName, boolean isPointUsingAttribute,
			boolean isPointVertexAway, boolean isReport, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		JPGISReader jpgisReader = new JPGISReader(landReport);
		JPGISData jpgisData = jpgisReader.read(file, selectZoneCode, elevationFeatureName, isPoint2D, coordSystemNumber,
				usedAttributeName, isPointUsingAttribute, isPointVertexAway);
		if (jpgisData == null || jpgisData.getFeatureSize() == 0) {
			return null;
		}
		if (isReport) {
			landReport.reportOpen(file, "地物の数=" + Fmt.insertComma(jpgisData.getFeatureSize()));
			TreeMap<String, Integer> countMap = new TreeMap<String, Integer>();
			for (JPGISFeature jpgisFeature : jpgisData.getFeatureArray()) {
				Integer count = countMap.get(jpgisFeature.getLocalName());
				countMap.put(jpgisFeature.getLocalName(), Integer.valueOf(count == null ? 1 : count.intValue() + 1));
			}
			for (String name : countMap.keySet()) {
				landReport.report(3, " " + name + " = " + Fmt.insertComma(countMap.get(name).intValue()));
			}
		}
		return jpgisData;
	}

	/**
	 * 読み込んだデータを表示に加える。3D表示のシーンを作ってつなぎ、2D表示とデータツリーに加える
	 * @param isShowBox データの範囲の箱を表示する場合true
	 * @param isUpdateView 2D表示の範囲と参照点を、データに合わせて更新する場合true
	 */
	public static void process5(JPGISData jpgisData, boolean isShowBox, boolean isUpdateView, AppMediator appMediator) {
		Rect3d box = jpgisData.getBoundingBox();
		Rect2d fileRect = jpgisData.getFileRect();
		Rect3d rect3d = new Rect3d();
		if (box != null) rect3d.expand(box);
		if (fileRect != null) rect3d.expand(fileRect);
		double fixedZ = appMediator.getElevation2D();
		if (!rect3d.isValidZ()) {
			rect3d.minZ = fixedZ;
			rect3d.maxZ = fixedZ;
		}
		JPGISScene jpgisScene = null;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null && rect3d.isValidXY()) {
			trunkScene.addMapRectangle(rect3d, false);
			Vector3d origin = appMediator.getOffsetVector();
			jpgisScene = new JPGISLoader().load(jpgisData, true, origin, fixedZ, true);
			if (!isShowBox) {
				jpgisScene.showNode(JPGISScene.NODE_BOX, false);
			}
			trunkScene.addMapGroup(jpgisScene.getSceneGroup());
		}
		JPGISMediator jpgisMediator = new JPGISMediator(jpgisData, jpgisScene);
		appMediator.addJpgisMediator(jpgisMediator);
		Dlg2DPaint.addPaintable(jpgisMediator);
		appMediator.getDataManager().addNode(DATA_KIND, new DataNode(jpgisData.getFileName(), jpgisMediator));
		if (isUpdateView) {
			if (appMediator.getReferencePoint(0) == null && rect3d.isValidXY()) {
				Point3d center = new Point3d((rect3d.minX + rect3d.maxX) / 2.0, (rect3d.minY + rect3d.maxY) / 2.0,
						(rect3d.minZ + rect3d.maxZ) / 2.0);
				appMediator.updateRefCoord(center, 0, 0);
			}
			if (!appMediator.update2DArea(true)) {
				appMediator.draw2D();
			}
		}
	}
}
