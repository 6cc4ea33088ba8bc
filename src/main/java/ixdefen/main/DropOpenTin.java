package ixdefen.main;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3d;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ixdefen.file.obj.OBJReaderUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 落とした Wavefront(.obj) と LandXML(.xml) のファイルを TIN として開く (ファイルごとに TIN の表示 1 の層)。
 */
class DropOpenTin {

	/** TINを作ったもの: TIN のファイル */
	private static final int SOURCE_CODE_FILE = 1;

	private DropOpenTin() {
	}

	/**
	 * Wavefront(.obj) の面(4頂点以上は扇形に分ける)を TIN にする。
	 * @param isPicking ピックの対象にする (参照だけならば false)
	 * @return 開いたファイルの数
	 */
	static int openObj(File[] files, boolean isPicking, AppMediator appMediator) {
		int count = 0;
		for (File file : files) {
			TriPoint[] triPoint = OBJReaderUtil.createTriPoint(file, appMediator.getLandReport(), true);
			if (triPoint != null && addTin(file, triPoint, isPicking, appMediator)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * LandXML(.xml) の面(Definition の点 P「北 東 標高」と三角形 F「点の id 3つ」)を TIN にする。
	 * @return 開いたファイルの数
	 */
	static int openLandXml(File[] files, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		int count = 0;
		for (File file : files) {
			Document document = XMLUtil.readXmlFile(file, landReport);
			if (document == null) {
				continue;
			}
			ArrayList<TriPoint> list = new ArrayList<TriPoint>();
			NodeList definition = document.getElementsByTagName("Definition");
			for (int ii = 0; ii < definition.getLength(); ii++) {
				Element element = (Element)definition.item(ii);
				HashMap<String, Point3d> point = new HashMap<String, Point3d>();
				NodeList nodeListP = element.getElementsByTagName("P");
				for (int jj = 0; jj < nodeListP.getLength(); jj++) {
					Element elementP = (Element)nodeListP.item(jj);
					String[] value = StringUtil.parseSpaceToStrinng(XMLUtil.getTextString(elementP));
					if (value.length < 3 || !StringUtil.isNumberExponent(value[0]) || !StringUtil.isNumberExponent(value[1])
							|| !StringUtil.isNumberExponent(value[2])) {
						landReport.report(4, file.getAbsolutePath() + " 点 P id=" + elementP.getAttribute("id") + " の座標が読めません");
						continue;
					}
					point.put(elementP.getAttribute("id"),
							new Point3d(Double.parseDouble(value[1]), Double.parseDouble(value[0]), Double.parseDouble(value[2])));
				}
				NodeList nodeListF = element.getElementsByTagName("F");
				for (int jj = 0; jj < nodeListF.getLength(); jj++) {
					String[] id = StringUtil.parseSpaceToStrinng(XMLUtil.getTextString((Element)nodeListF.item(jj)));
					if (id.length < 3 || point.get(id[0]) == null || point.get(id[1]) == null || point.get(id[2]) == null) {
						landReport.report(4, file.getAbsolutePath() + " 三角形 F の " + (jj + 1) + "番目の点が見つかりません");
						continue;
					}
					list.add(new TriPoint(new Point3d(point.get(id[0])), new Point3d(point.get(id[1])), new Point3d(point.get(id[2]))));
				}
			}
			if (list.isEmpty()) {
				landReport.report(4, file.getAbsolutePath() + " に TIN の面(Definition の P と F)がありません");
				continue;
			}
			landReport.reportOpen(file, "三角ポリゴン数=" + Fmt.insertComma(list.size()));
			if (addTin(file, list.toArray(new TriPoint[list.size()]), true, appMediator)) {
				count++;
			}
		}
		return count;
	}

	/** 三角形を TIN の表示 1 に加える */
	private static boolean addTin(File file, TriPoint[] triPoint, boolean isPicking, AppMediator appMediator) {
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene == null) {
			return false;
		}
		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoint);
		trunkScene.addMapRectangle((Rect3d)triPointTile.getRect3d().clone(), false);
		TINScene tinScene = new TINScene();
		for (int ii = 0; ii < 36; ii++) {
			ArrayList list = triPointTile.getTriPointList(ii);
			if (list != null && !list.isEmpty()) {
				tinScene.addTriPoint(list, ii, 0, appMediator.getOffsetVector());
			}
		}
		tinScene.setVisible(true);
		trunkScene.addTinGroup(tinScene.getSceneGroup());
		TINMediator tinMediator = new TINMediator(triPointTile, tinScene, SOURCE_CODE_FILE, file.getName(), file, appMediator);
		appMediator.addTinMediator(0, tinMediator);
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(0, tinMediator.createOperationTree(0, dataManager.getDefaultTreeModel(),
				TINMediator.getOffsetCode(tinScene.getElevOffset()), isPicking));
		appMediator.updateDraw();
		return true;
	}
}
