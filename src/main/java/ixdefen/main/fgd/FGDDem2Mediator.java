package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLFlowingDown;
import ixdefen.geometry.RectGridBLUtil;
import ixdefen.geometry.TKY2JGD;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.MonitorMulti;

/**
 * 基盤地図情報 数値標高モデルの参照クラス。
 * 5mメッシュ、または10mメッシュの XML をまとめて読み、範囲や格子を返す。
 */
public class FGDDem2Mediator {

	private static final int MESH_KIND_5M = 1;
	private static final int MESH_KIND_10M = 2;

	private final AppMediator appMediator;
	/** 読んだメッシュ */
	private FGDDem2Util.DemFile[] demFiles = null;
	/** 日本測地系(Tokyo97)の緯度経度にする */
	private boolean isTokyo97 = false;
	/** 陸の格子（海水面、データなしは標高なし） */
	private RectGridBL rectGridBL = null;

	/**
	 * @param appMediator AppMediator
	 */
	public FGDDem2Mediator(AppMediator appMediator) {
		this.appMediator = appMediator;
	}

	/**
	 * メッシュを読む。
	 * @param xmlFileOrFolder XML ファイル、または XML ファイルのあるフォルダ
	 * @param isMesh10m true ならば10mメッシュ、false ならば5mメッシュを読む
	 * @param isTokyo97 日本測地系(Tokyo97)の緯度経度にする
	 * @param saveFolder 結果の出力フォルダ（報告する）. null でもよい
	 * @param menuName メニュー名（経過表示の題）
	 * @param isChangeMeasurable 読む間は経過表示をこの読み込みの進み具合にする
	 * @param monitorMulti 経過表示. null でもよい
	 * @return そのメッシュがあって読めたとき true
	 */
	public boolean initialize(File xmlFileOrFolder, boolean isMesh10m, boolean isTokyo97, File saveFolder,
		String menuName, boolean isChangeMeasurable, MonitorMulti monitorMulti) {

		LandReport landReport = appMediator.getLandReport();
		this.isTokyo97 = isTokyo97;
		demFiles = FGDDem2Util.readDemFiles(xmlFileOrFolder, isMesh10m ? MESH_KIND_10M : MESH_KIND_5M,
			menuName, isChangeMeasurable, monitorMulti, landReport);
		if (demFiles == null) {
			return false;
		}
		rectGridBL = createRectGridBl(false, 0.0);
		if (rectGridBL == null) {
			demFiles = null;
			return false;
		}
		if (saveFolder != null) {
			landReport.report(3, (isMesh10m ? "10m" : "5m") + "メッシュ(標高) 出力フォルダ " + saveFolder.getAbsolutePath());
		}
		return true;
	}

	/**
	 * 格子をつくる。
	 * @param isWater 海水面と内水面に標高 elevationWater を入れる
	 */
	private RectGridBL createRectGridBl(boolean isWater, double elevationWater) {
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		for (int ii = 0; ii < demFiles.length; ii++) {
			demFiles[ii].addPoint(list, isWater, elevationWater, isWater, elevationWater, false, 0.0);
		}
		if (list.isEmpty()) {
			return null;
		}
		if (isTokyo97) {
			PointBLH pointBLH = new PointBLH();
			for (int ii = 0; ii < list.size(); ii++) {
				Point3d p = list.get(ii);
				if (TKY2JGD.ITRF94toTokyo97(p.y, p.x, pointBLH)) {
					p.set(pointBLH.getDegreeL(), pointBLH.getDegreeB(), p.z);
				}
			}
		}
		return RectGridBLUtil.createRectGridBl(list.toArray(new Point3d[list.size()]), demFiles[0].getPitchB(), demFiles[0].getPitchL());
	}

	/**
	 * 読んだ格子の範囲（平面直角座標）。
	 * @param zone 平面直角座標系の系番号
	 * @return 範囲. 変換できなければ null
	 */
	public Rect2d getRect2dXY(int zone) {
		return rectGridBL.getRect2dXY(zone);
	}

	/**
	 * 海水面と内水面に標高を入れた格子の、平面直角座標の矩形にかかる部分。
	 * @param zone 平面直角座標系の系番号
	 * @param rect2dXY 矩形（平面直角座標）
	 * @param elevationWater 水面の標高
	 * @return 格子. 矩形の中に格子点がなければ null
	 */
	public RectGridBL getRectGridBLWater(int zone, Rect2d rect2dXY, double elevationWater) {
		RectGridBL water = createRectGridBl(true, elevationWater);
		if (water == null) {
			return null;
		}
		Rect2d rect2dBl = toRect2dBl(zone, rect2dXY);
		return (rect2dBl == null) ? null : RectGridBLUtil.createRectGridBlPart(water, rect2dBl, true);
	}

	/**
	 * 流下を求める格子（平面直角座標の矩形にかかる部分）。
	 * @param zone 平面直角座標系の系番号
	 * @param rect2dXY 矩形（平面直角座標）
	 * @return 格子. 矩形が変換できなければ null
	 */
	public RectGridBLFlowingDown getRectGridBLFlowingDown(int zone, Rect2d rect2dXY) {
		Rect2d rect2dBl = toRect2dBl(zone, rect2dXY);
		if (rect2dBl == null) {
			return null;
		}
		double pitchB = rectGridBL.getPitchB();
		double pitchL = rectGridBL.getPitchL();
		// 格子点はメッシュの格子点（セルの中心）に合わせる
		double minB = rectGridBL.getCoordB(0) - Math.ceil((rectGridBL.getCoordB(0) - rect2dBl.minY) / pitchB) * pitchB;
		double minL = rectGridBL.getCoordL(0) - Math.ceil((rectGridBL.getCoordL(0) - rect2dBl.minX) / pitchL) * pitchL;
		RectGridBLFlowingDown flowingDown = new RectGridBLFlowingDown(minB, minL,
			rect2dBl.maxY, rect2dBl.maxX, pitchB, pitchL);
		for (int iB = 0; iB < rectGridBL.getNumberB(); iB++) {
			double b = rectGridBL.getCoordB(iB);
			if (b < rect2dBl.minY || b > rect2dBl.maxY) {
				continue;
			}
			for (int iL = 0; iL < rectGridBL.getNumberL(); iL++) {
				double l = rectGridBL.getCoordL(iL);
				double z = rectGridBL.getAltitude(iB, iL);
				if (l < rect2dBl.minX || l > rect2dBl.maxX || z <= FGDDem2Util.VALUE_NO_DATA || z <= -999.0) {
					continue;
				}
				flowingDown.addPoint(b, l, z, null);
			}
		}
		return flowingDown;
	}

	/**
	 * 平面直角座標の矩形の4隅を緯度経度にした外接矩形（x 経度、y 緯度）。
	 */
	private static Rect2d toRect2dBl(int zone, Rect2d rect2dXY) {
		Rect2d rect2dBl = new Rect2d();
		double[][] corner = { { rect2dXY.minX, rect2dXY.minY }, { rect2dXY.maxX, rect2dXY.minY },
			{ rect2dXY.maxX, rect2dXY.maxY }, { rect2dXY.minX, rect2dXY.maxY } };
		for (int ii = 0; ii < corner.length; ii++) {
			if (!BL2XY.calcBL(corner[ii][0], corner[ii][1], zone)) {
				return null;
			}
			rect2dBl.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB));
		}
		return rect2dBl;
	}

	/**
	 * 読んだメッシュを手放す。
	 */
	public void tearDown() {
		if (rectGridBL != null) {
			rectGridBL.tearDown();
		}
		rectGridBL = null;
		demFiles = null;
	}
}
