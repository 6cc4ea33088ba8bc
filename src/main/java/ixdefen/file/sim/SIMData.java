package ixdefen.file.sim;

import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.tin.TINCreator;

/**
 * SIMファイル1つ分のデータ<br>
 * 座標(A01)、画地(D00)、路線(F00)、縦断成果、横断成果を読み込んだ順に保持する。
 */
public class SIMData {

	/** ファイル名 */
	private String fileName;
	/** フルパス */
	private String fullName;

	private ArrayList<SIMPoint> pointList = new ArrayList<SIMPoint>();
	private ArrayList<SIMField> fieldList = new ArrayList<SIMField>();
	private ArrayList<SIMRoute> routeList = new ArrayList<SIMRoute>();
	private ArrayList<SIMVertical> verticalList = new ArrayList<SIMVertical>();
	private ArrayList<SIMCross> crossList = new ArrayList<SIMCross>();

	/**
	 * コンストラクター
	 * @param fileName ファイル名
	 * @param fullName フルパス
	 */
	public SIMData(String fileName, String fullName) {
		this.fileName = fileName;
		this.fullName = fullName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFullName() {
		return fullName;
	}

	// ------------------------------
	// 追加
	// ------------------------------

	public void addPoint(SIMPoint simPoint) {
		pointList.add(simPoint);
	}

	public void addField(SIMField simField) {
		fieldList.add(simField);
	}

	public void addRoute(SIMRoute simRoute) {
		routeList.add(simRoute);
	}

	public void addVertical(SIMVertical simVertical) {
		verticalList.add(simVertical);
	}

	public void addCross(SIMCross simCross) {
		crossList.add(simCross);
	}

	// ------------------------------
	// 取得
	// ------------------------------

	public boolean hasSimPoint() {
		return !pointList.isEmpty();
	}

	public boolean hasVertical() {
		return !verticalList.isEmpty();
	}

	public boolean hasCross() {
		return !crossList.isEmpty();
	}

	/**
	 * 座標の配列、無い場合はnull
	 */
	public SIMPoint[] getSimPointArray() {
		if (pointList.isEmpty()) return null;
		return pointList.toArray(new SIMPoint[pointList.size()]);
	}

	/**
	 * 座標の配列、無い場合はnull
	 */
	public SIMPoint[] getPointArray() {
		return getSimPointArray();
	}

	/**
	 * 点番号で座標を探す
	 * @return 無い場合はnull
	 */
	public SIMPoint getSimPoint(int pointNumber) {
		for (SIMPoint simPoint : pointList) {
			if (simPoint.getPointNumber() == pointNumber) return simPoint;
		}
		return null;
	}

	/**
	 * 画地の配列、無い場合はnull
	 */
	public SIMField[] getFieldArray() {
		if (fieldList.isEmpty()) return null;
		return fieldList.toArray(new SIMField[fieldList.size()]);
	}

	/**
	 * 画地のリスト(保持しているもの)
	 */
	public ArrayList<SIMField> getFieldList() {
		return fieldList;
	}

	/**
	 * 路線の配列、無い場合はnull
	 */
	public SIMRoute[] getRouteArray() {
		if (routeList.isEmpty()) return null;
		return routeList.toArray(new SIMRoute[routeList.size()]);
	}

	/**
	 * 縦断成果の配列、無い場合はnull
	 */
	public SIMVertical[] getSimVertical() {
		if (verticalList.isEmpty()) return null;
		return verticalList.toArray(new SIMVertical[verticalList.size()]);
	}

	/**
	 * 横断成果の配列、無い場合はnull
	 */
	public SIMCross[] getSimCrossArray() {
		if (crossList.isEmpty()) return null;
		return crossList.toArray(new SIMCross[crossList.size()]);
	}

	/**
	 * 地番を配置できる画地の数
	 */
	public int getCountCanPlacing() {
		int count = 0;
		for (SIMField simField : fieldList) {
			if (simField.canPlacing()) count++;
		}
		return count;
	}

	/**
	 * 全要素の頂点の数(座標、画地、路線、縦断、横断)
	 */
	public int getPointCount() {
		int count = pointList.size();
		for (SIMField simField : fieldList) count += sizeOf(simField.getPolyline3d());
		for (SIMRoute simRoute : routeList) count += sizeOf(simRoute.getPolyline3d());
		for (SIMVertical simVertical : verticalList) count += sizeOf(simVertical.getPolyline3d());
		for (SIMCross simCross : crossList) count += sizeOf(simCross.getPolyline3d());
		return count;
	}

	private static int sizeOf(Polyline3d polyline3d) {
		return (polyline3d == null) ? 0 : polyline3d.size();
	}

	/**
	 * 範囲。座標と画地・路線、world 座標になった縦断・横断から求める。標高の無い点(-999以下)はZに含めない
	 */
	public Rect3d getBoundingBox() {
		Rect3d rect3d = new Rect3d();
		for (SIMPoint simPoint : pointList) {
			if (simPoint.is3D() && simPoint.getCoordZ() > -999.0) {
				rect3d.expand(simPoint.getCoordX(), simPoint.getCoordY(), simPoint.getCoordZ());
			} else {
				rect3d.expand(simPoint.getCoordX(), simPoint.getCoordY());
			}
		}
		for (SIMField simField : fieldList) expand(rect3d, simField.getPolyline3d());
		for (SIMRoute simRoute : routeList) expand(rect3d, simRoute.getPolyline3d());
		for (SIMVertical simVertical : verticalList) {
			if (simVertical.isWorld()) expand(rect3d, simVertical.getPolyline3d());
		}
		for (SIMCross simCross : crossList) {
			if (simCross.isWorld()) expand(rect3d, simCross.getPolyline3d());
		}
		return rect3d;
	}

	private static void expand(Rect3d rect3d, Polyline3d polyline3d) {
		if (polyline3d == null) return;
		rect3d.expand(polyline3d, false);
	}

	// ------------------------------
	// TIN作成へ転送
	// ------------------------------

	/**
	 * 3次元の画地をTIN作成へ送る
	 */
	public void send3DFieldToProcessor(TINCreator tinCreator) {
		for (SIMField simField : fieldList) {
			if (simField.getPolyline3d() == null || !simField.is3D()) continue;
			tinCreator.addPolyline(simField.getPolyline3d(), simField);
		}
	}

	/**
	 * 3次元の座標をTIN作成へ送る
	 */
	public void send3DPointToProcessor(TINCreator tinCreator) {
		for (SIMPoint simPoint : pointList) {
			if (!simPoint.is3D() || simPoint.getCoordZ() <= -999.0) continue;
			tinCreator.addPoint(simPoint.getCoordX(), simPoint.getCoordY(), simPoint.getCoordZ(), simPoint);
		}
	}

	/**
	 * 3次元の路線をTIN作成へ送る
	 */
	public void send3DRouteToProcessor(TINCreator tinCreator) {
		for (SIMRoute simRoute : routeList) {
			if (simRoute.getPolyline3d() == null || !simRoute.is3D()) continue;
			tinCreator.addPolyline(simRoute.getPolyline3d(), simRoute);
		}
	}

	/**
	 * world 座標になった縦断成果をTIN作成へ送る
	 */
	public void sendVerticalToProcessor(TINCreator tinCreator) {
		for (SIMVertical simVertical : verticalList) {
			if (!simVertical.isWorld()) continue;
			tinCreator.addPolyline(simVertical.getPolyline3d(), simVertical);
		}
	}

	/**
	 * world 座標になった横断成果をTIN作成へ送る
	 */
	public void sendCrossForTin(TINCreator tinCreator) {
		for (SIMCross simCross : crossList) {
			if (!simCross.isWorld()) continue;
			tinCreator.addPolyline(simCross.getPolyline3d(), simCross);
		}
	}
}
