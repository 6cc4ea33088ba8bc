package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFLayer;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * DXFファイルの内容。レイヤ（それぞれのエンティティを持つ）、範囲、
 * BLOCKSセクション（読んだまま）と、書くときの座標の桁数を持つ。
 */
public class DXFData {
	/** 色番号の既定 BYLAYER */
	private static final int COLOR_BYLAYER = DXFColorTable.BYLAYER;
	/** 無いレイヤに加えるときのレイヤの色 (白) */
	private static final int COLOR_LAYER_DEFAULT = 7;

	/** パス */
	private String fullName;
	/** ファイル名 */
	private String fileName;
	/** 範囲 */
	private Rect3d dataRect;
	/** レイヤ（加えた順） */
	private final ArrayList<DXFLayer> layerList = new ArrayList<DXFLayer>();
	/** レイヤ名からレイヤ */
	private final HashMap<String, DXFLayer> layerMap = new HashMap<String, DXFLayer>();
	/** BLOCKSセクションのグループコードと値の組（読んだまま書く） */
	private ArrayList<String[]> blockPairList = new ArrayList<String[]>();
	/** 書くときの座標の小数点以下の桁数 */
	private Decimals decimals = new Decimals(3, 3, 3);
	/** 編集の数 */
	private int editCount = 0;
	/** 3D表示 */
	private DXFScene dxfScene = null;

	/**
	 * @param dataRect_ 範囲（null なら空）
	 * @param fileName_ ファイル名
	 * @param fullName_ パス
	 */
	public DXFData(Rect3d dataRect_, String fileName_, String fullName_) {
		dataRect = (dataRect_ == null) ? new Rect3d() : (Rect3d) dataRect_.clone();
		fileName = fileName_;
		fullName = fullName_;
	}

	/**
	 * ファイルの名前のデータ（範囲は空）
	 */
	public DXFData(File file) {
		this(null, file.getName(), file.getAbsolutePath());
	}

	public String getFileName() {
		return fileName;
	}

	public String getFullName() {
		return fullName;
	}

	/** 報告に出すデータの名前 */
	public String getActivity() {
		return fileName;
	}

	public Rect3d getBoundingBox() {
		return dataRect;
	}

	/** 3D表示（表示していないときは null） */
	public DXFScene getDxfScene() {
		return dxfScene;
	}

	public void setDxfScene(DXFScene dxfScene_) {
		dxfScene = dxfScene_;
	}

	public void incrementEditCount() {
		editCount++;
	}

	public void decrementEditCount() {
		editCount--;
	}

	public int getEditCount() {
		return editCount;
	}

	/**
	 * 書くときの座標の小数点以下の桁数
	 */
	public void setDecimals(int placeX, int placeY, int placeZ) {
		decimals = new Decimals(placeX, placeY, placeZ);
	}

	void setBlockPairList(ArrayList<String[]> blockPairList_) {
		blockPairList = blockPairList_;
	}

	//--------------------------------------------------------------------
	// レイヤ
	//--------------------------------------------------------------------

	/**
	 * レイヤを加える。同じ名前のレイヤがあればそれを返す
	 * @param colorNumber 色番号
	 * @param standardFlag70 フラグ グループコード70
	 */
	public DXFLayer addLayer(String layerName, int colorNumber, int standardFlag70) {
		DXFLayer dxfLayer = layerMap.get(layerName);
		if (dxfLayer != null) {
			return dxfLayer;
		}
		dxfLayer = new DXFLayer(this, layerName, colorNumber, standardFlag70);
		layerList.add(dxfLayer);
		layerMap.put(layerName, dxfLayer);
		return dxfLayer;
	}

	public boolean hasDxfLayer(String layerName) {
		return layerMap.containsKey(layerName);
	}

	/**
	 * @return 無いときは null
	 */
	public DXFLayer getDxfLayer(String layerName) {
		return layerMap.get(layerName);
	}

	/** レイヤ（加えた順） */
	public DXFLayer[] getDxfLayer() {
		return layerList.toArray(new DXFLayer[layerList.size()]);
	}

	public int getDxfLayerSize() {
		return layerList.size();
	}

	/** レイヤ。無ければ白のレイヤを作る */
	private DXFLayer getOrAddLayer(String layerName) {
		return addLayer(layerName, COLOR_LAYER_DEFAULT, 0);
	}

	//--------------------------------------------------------------------
	// エンティティを加える
	//--------------------------------------------------------------------

	public DXFLine addLine(double x0, double y0, double z0, double x1, double y1, double z1, String layerName) {
		return addLine(x0, y0, z0, x1, y1, z1, layerName, COLOR_BYLAYER);
	}

	public DXFLine addLine(double x0, double y0, double z0, double x1, double y1, double z1,
	                       String layerName, int colorNumber) {
		DXFLayer dxfLayer = getOrAddLayer(layerName);
		DXFLine line = new DXFLine(x0, y0, z0, x1, y1, z1, colorNumber, dxfLayer);
		dxfLayer.addEntity(line);
		return line;
	}

	public DXFPoint addPoint(double x, double y, double z, String layerName) {
		return addPoint(x, y, z, layerName, COLOR_BYLAYER);
	}

	public DXFPoint addPoint(double x, double y, double z, String layerName, int colorNumber) {
		DXFLayer dxfLayer = getOrAddLayer(layerName);
		DXFPoint point = new DXFPoint(x, y, z, colorNumber, dxfLayer);
		dxfLayer.addEntity(point);
		return point;
	}

	public DXFPoint addPoint(Point3d point3d, String layerName) {
		return addPoint(point3d.x, point3d.y, point3d.z, layerName, COLOR_BYLAYER);
	}

	public DXFPolyline addPolyline(Polyline3d polyline3d, String layerName) {
		return addPolyline(polyline3d, layerName, COLOR_BYLAYER);
	}

	public DXFPolyline addPolyline(Polyline3d polyline3d, String layerName, int colorNumber) {
		DXFLayer dxfLayer = getOrAddLayer(layerName);
		DXFPolyline polyline = new DXFPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
		    polyline3d.getZ(), false, colorNumber, dxfLayer);
		dxfLayer.addEntity(polyline);
		return polyline;
	}

	/**
	 * 2Dのポリライン（Z=0）を加える
	 */
	public DXFPolyline addPolyline(Polyline2d polyline2d, String layerName) {
		return addPolyline(polyline2d.createPolyline3d(0.0), layerName, COLOR_BYLAYER);
	}

	/**
	 * ポリラインをこのデータのレイヤに移して加える（別のデータから写したものを加える）
	 */
	public DXFPolyline addPolyline(DXFPolyline polyline, String layerName) {
		getOrAddLayer(layerName).addEntity(polyline);
		return polyline;
	}

	/**
	 * 閉じたポリラインを加える
	 */
	public DXFPolyline addPolygon(Polyline3d polyline3d, String layerName) {
		return getOrAddLayer(layerName).addPolygon(polyline3d, COLOR_BYLAYER);
	}

	/**
	 * 多角形の外周と内周を、それぞれ閉じたポリラインで加える
	 */
	public void addPolygon(PolygonOutside[] polygonOutside, String layerName) {
		DXFLayer dxfLayer = getOrAddLayer(layerName);
		for (int ii = 0; ii < polygonOutside.length; ii++) {
			Polyline3d[] rings = polygonOutside[ii].getPolyline3dAllWithoutRotate();
			for (int jj = 0; jj < rings.length; jj++) {
				dxfLayer.addPolygon(rings[jj], COLOR_BYLAYER);
			}
		}
	}

	/**
	 * TEXTを加える
	 * @param width 文字の幅
	 * @param height 文字の高さ
	 * @param angleDegree 回転角 度
	 * @param vertical 縦書きのとき true
	 */
	public DXFText addText(String string, String styleName, double x, double y, double z,
	                       double width, double height, double angleDegree, boolean vertical,
	                       String layerName, int colorNumber) {
		return addText(new DXFText(string, styleName, x, y, z, width, height, angleDegree, vertical, colorNumber),
		    layerName, null);
	}

	/**
	 * TEXTを加える
	 * @param colorTable 文字の色番号を与えた色の表（null なら標準の表）
	 */
	public DXFText addText(DXFText dxfText, String layerName, DXFColorTable colorTable) {
		dxfText.setColorNumber(toStandardColor(dxfText.getColorNumber(), colorTable));
		getOrAddLayer(layerName).addEntity(dxfText);
		return dxfText;
	}

	/**
	 * CIRCLEを加える
	 * @param colorTable colorNumber を与えた色の表（null なら標準の表）
	 */
	public DXFCircle addCircle(double x, double y, double z, double radius,
	                           String layerName, int colorNumber, DXFColorTable colorTable) {
		DXFLayer dxfLayer = getOrAddLayer(layerName);
		DXFCircle circle = new DXFCircle(x, y, z, radius, 0.0, toStandardColor(colorNumber, colorTable), dxfLayer);
		dxfLayer.addEntity(circle);
		return circle;
	}

	/**
	 * 円柱（厚さのあるCIRCLE）を加える
	 * @param bottomZ 底のZ
	 * @param height 高さ
	 * @param colorTable colorNumber を与えた色の表（null なら標準の表）
	 */
	public DXFCircle addCylinder(double x, double y, double bottomZ, double height, double radius,
	                             String layerName, int colorNumber, DXFColorTable colorTable) {
		DXFLayer dxfLayer = getOrAddLayer(layerName);
		DXFCircle circle = new DXFCircle(x, y, bottomZ, radius, height, toStandardColor(colorNumber, colorTable), dxfLayer);
		dxfLayer.addEntity(circle);
		return circle;
	}

	/**
	 * 三角形をそれぞれ3DFACEで加える
	 */
	public void add3DFace(TriPoint[] triPoint, String layerName) {
		DXFLayer dxfLayer = getOrAddLayer(layerName);
		for (int ii = 0; ii < triPoint.length; ii++) {
			Point3d[] apex = { triPoint[ii].apex0, triPoint[ii].apex1, triPoint[ii].apex2, triPoint[ii].apex2 };
			addFace(dxfLayer, apex, COLOR_BYLAYER);
		}
	}

	/**
	 * 直方体を6枚の3DFACEで加える。底面は中心から一辺の半分ずつ広がる正方形
	 * @param centerX 底面の中心
	 * @param centerY 底面の中心
	 * @param bottomZ 底面のZ
	 * @param size 一辺の長さ
	 * @param height 高さ
	 * @param colorTable colorNumber を与えた色の表（null なら標準の表）
	 */
	public void add3DFaceOfCuboid(double centerX, double centerY, double bottomZ, double size, double height,
	                              String layerName, int colorNumber, DXFColorTable colorTable) {
		DXFLayer dxfLayer = getOrAddLayer(layerName);
		int color = toStandardColor(colorNumber, colorTable);
		double half = size / 2.0;
		double topZ = bottomZ + height;
		// 底面の4隅 (反時計回り)
		double[] cx = { centerX - half, centerX + half, centerX + half, centerX - half };
		double[] cy = { centerY - half, centerY - half, centerY + half, centerY + half };
		Point3d[] bottom = new Point3d[4];
		Point3d[] top = new Point3d[4];
		for (int ii = 0; ii < 4; ii++) {
			bottom[ii] = new Point3d(cx[ii], cy[ii], bottomZ);
			top[ii] = new Point3d(cx[ii], cy[ii], topZ);
		}
		addFace(dxfLayer, new Point3d[] { bottom[3], bottom[2], bottom[1], bottom[0] }, color);
		addFace(dxfLayer, top, color);
		for (int ii = 0; ii < 4; ii++) {
			int next = (ii + 1) % 4;
			addFace(dxfLayer, new Point3d[] { bottom[ii], bottom[next], top[next], top[ii] }, color);
		}
	}

	private void addFace(DXFLayer dxfLayer, Point3d[] apex, int colorNumber) {
		double[] x = new double[4];
		double[] y = new double[4];
		double[] z = new double[4];
		for (int ii = 0; ii < 4; ii++) {
			x[ii] = apex[ii].x;
			y[ii] = apex[ii].y;
			z[ii] = apex[ii].z;
		}
		dxfLayer.addEntity(new DXFFace(x, y, z, false, colorNumber, dxfLayer));
	}

	/**
	 * 点を持つエンティティを、このデータの同じ名前のレイヤに移して加える
	 */
	public void addTuple(DXFTuple dxfTuple) {
		getOrAddLayer(dxfTuple.getLayerName()).addEntity(dxfTuple);
	}

	/** 読むときに使う: エンティティを加える */
	void addEntity(DXFEntity entity, String layerName) {
		getOrAddLayer(layerName).addEntity(entity);
	}

	/**
	 * 他の色の表の色番号を、RGBのもっとも近い標準の色番号にする。BYLAYER, BYBLOCK はそのまま
	 */
	private static int toStandardColor(int colorNumber, DXFColorTable colorTable) {
		if (colorTable == null || colorNumber == DXFColorTable.BYLAYER || colorNumber == DXFColorTable.BYBLOCK) {
			return colorNumber;
		}
		return DXFColor.getColorNumberRgb(colorTable.getRgb(colorNumber));
	}

	/**
	 * すべてのエンティティの色番号を変える
	 */
	public void setColorNumber(int colorNumber) {
		for (DXFLayer dxfLayer : layerList) {
			for (DXFEntity entity : dxfLayer.getEntityList()) {
				entity.setColorNumber(colorNumber);
			}
		}
	}

	//--------------------------------------------------------------------
	// エンティティを取り出す（削除されたものは除く。無いときは null）
	//--------------------------------------------------------------------

	private <T extends DXFEntity> ArrayList<T> collect(Class<T> type) {
		ArrayList<T> list = new ArrayList<T>();
		for (DXFLayer dxfLayer : layerList) {
			dxfLayer.collect(type, list);
		}
		return list;
	}

	private <T extends DXFEntity> ArrayList<T> collect(Class<T> type, String layerName) {
		ArrayList<T> list = new ArrayList<T>();
		DXFLayer dxfLayer = layerMap.get(layerName);
		if (dxfLayer != null) {
			dxfLayer.collect(type, list);
		}
		return list;
	}

	/** ポリライン（閉じたものも含む） */
	public DXFPolyline[] getPolylineArray() {
		ArrayList<DXFPolyline> list = collect(DXFPolyline.class);
		return list.isEmpty() ? null : list.toArray(new DXFPolyline[list.size()]);
	}

	/** レイヤ名のどれかのポリライン */
	public DXFPolyline[] getPolylineArray(String[] layerNames) {
		ArrayList<DXFPolyline> list = new ArrayList<DXFPolyline>();
		for (int ii = 0; ii < layerNames.length; ii++) {
			list.addAll(collect(DXFPolyline.class, layerNames[ii]));
		}
		return list.isEmpty() ? null : list.toArray(new DXFPolyline[list.size()]);
	}

	/** 閉じたポリライン */
	public DXFPolyline[] getPolygonArray() {
		ArrayList<DXFPolyline> list = new ArrayList<DXFPolyline>();
		for (DXFPolyline polyline : collect(DXFPolyline.class)) {
			if (polyline.isClosed()) {
				list.add(polyline);
			}
		}
		return list.isEmpty() ? null : list.toArray(new DXFPolyline[list.size()]);
	}

	public DXFLine[] getLineArray() {
		ArrayList<DXFLine> list = collect(DXFLine.class);
		return list.isEmpty() ? null : list.toArray(new DXFLine[list.size()]);
	}

	public DXFPoint[] getPointArray() {
		ArrayList<DXFPoint> list = collect(DXFPoint.class);
		return list.isEmpty() ? null : list.toArray(new DXFPoint[list.size()]);
	}

	public DXFPoint[] getPointArray(String layerName) {
		ArrayList<DXFPoint> list = collect(DXFPoint.class, layerName);
		return list.isEmpty() ? null : list.toArray(new DXFPoint[list.size()]);
	}

	public DXFInsert[] getInsertArray() {
		ArrayList<DXFInsert> list = collect(DXFInsert.class);
		return list.isEmpty() ? null : list.toArray(new DXFInsert[list.size()]);
	}

	public DXFInsert[] getInsertArray(String layerName) {
		ArrayList<DXFInsert> list = collect(DXFInsert.class, layerName);
		return list.isEmpty() ? null : list.toArray(new DXFInsert[list.size()]);
	}

	public DXFText[] getTextArray() {
		ArrayList<DXFText> list = collect(DXFText.class);
		return list.isEmpty() ? null : list.toArray(new DXFText[list.size()]);
	}

	public DXFArc[] getArcArray() {
		ArrayList<DXFArc> list = collect(DXFArc.class);
		return list.isEmpty() ? null : list.toArray(new DXFArc[list.size()]);
	}

	public DXFCircle[] getCircleArray() {
		ArrayList<DXFCircle> list = collect(DXFCircle.class);
		return list.isEmpty() ? null : list.toArray(new DXFCircle[list.size()]);
	}

	/** 3DFACE と SOLID */
	public DXFFace[] getFaceArray() {
		ArrayList<DXFFace> list = collect(DXFFace.class);
		return list.isEmpty() ? null : list.toArray(new DXFFace[list.size()]);
	}

	/** 削除されていないエンティティがあれば true */
	public boolean hasEntity() {
		for (DXFLayer dxfLayer : layerList) {
			if (!dxfLayer.getEntityList().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 書くエンティティの数
	 * @param isLimited 試用（約80%だけ書く）のとき true
	 */
	public int countEntity(boolean isLimited) {
		int count = 0;
		int index = 0;
		for (DXFLayer dxfLayer : layerList) {
			for (int ii = dxfLayer.getEntityList().size(); ii > 0; ii--) {
				if (Util.isLicense80Output(index++, isLimited)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 範囲をエンティティの座標から求め直す。エンティティが無ければ空
	 */
	public void updateDataRect() {
		Rect3d rect = new Rect3d();
		for (DXFLayer dxfLayer : layerList) {
			for (DXFEntity entity : dxfLayer.getEntityList()) {
				expand(rect, entity);
			}
		}
		dataRect = rect;
	}

	private static void expand(Rect3d rect, DXFEntity entity) {
		if (entity instanceof DXFPolyline) {
			DXFPolyline polyline = (DXFPolyline) entity;
			for (int ii = 0; ii < polyline.getCount(); ii++) {
				rect.expand(polyline.getX()[ii], polyline.getY()[ii], polyline.getZ()[ii]);
			}
		} else if (entity instanceof DXFLine) {
			DXFLine line = (DXFLine) entity;
			rect.expand(line.getInitX(), line.getInitY(), line.getInitZ());
			rect.expand(line.getTermX(), line.getTermY(), line.getTermZ());
		} else if (entity instanceof DXFFace) {
			DXFFace face = (DXFFace) entity;
			for (int ii = 0; ii < 4; ii++) {
				rect.expand(face.getX(ii), face.getY(ii), face.getZ(ii));
			}
		} else if (entity instanceof DXFCircle) {
			DXFCircle circle = (DXFCircle) entity;
			Rect2d rect2d = circle.getRect2d();
			rect.expand(rect2d.minX, rect2d.minY, circle.getCoordZ());
			rect.expand(rect2d.maxX, rect2d.maxY, circle.getCoordZ() + circle.getThickness());
		} else {
			Rect2d rect2d = entity.getRect2d();
			double z = ((DXFTuple) entity).getCoordZ();
			rect.expand(rect2d.minX, rect2d.minY, z);
			rect.expand(rect2d.maxX, rect2d.maxY, z);
		}
	}

	//--------------------------------------------------------------------
	// 書く
	//--------------------------------------------------------------------

	/**
	 * DXFファイルに書く（シフトJIS）
	 * @param path パス
	 * @param layerEntityList null でなければ [レイヤの番号][...] に書くエンティティの並び。
	 *                        それぞれのレイヤで並びにあるエンティティだけを書く（並びが null のレイヤは書かない）
	 * @param isLimited 試用のとき true（エンティティの約80%だけ書く）
	 * @param reportable 報告
	 * @return 書けたとき true
	 */
	public boolean writeToFile(String path, ArrayList[][] layerEntityList, boolean isLimited, Reportable reportable) {
		PrintStream wr = null;
		try {
			wr = new PrintStream(new FileOutputStream(path), false, DXFWriteUtil.CHARSET);
			DXFWriteUtil.writeHeader(dataRect, decimals, wr);
			DXFWriteUtil.writeTables(getDxfLayer(), collectStyle(), wr);
			DXFWriteUtil.writeBlocks(blockPairList, wr);
			DXFWriteUtil.writeSectionStart("ENTITIES", wr);
			int index = 0;
			for (int ii = 0; ii < layerList.size(); ii++) {
				DXFLayer dxfLayer = layerList.get(ii);
				ArrayList[] selected = null;
				if (layerEntityList != null) {
					selected = (ii < layerEntityList.length) ? layerEntityList[ii] : null;
					if (selected == null) {
						continue;
					}
				}
				for (DXFEntity entity : dxfLayer.getEntityList()) {
					if (selected != null && !contains(selected, entity)) {
						continue;
					}
					if (!Util.isLicense80Output(index++, isLimited)) {
						continue;
					}
					entity.writeToFile(dxfLayer.getLayerName(), decimals, wr);
				}
			}
			DXFWriteUtil.writeSectionEnd(wr);
			DXFWriteUtil.writeGroup(0, "EOF", wr);
			wr.flush();
			if (wr.checkError()) {
				reportable.report(4, path + " が書き込めません");
				return false;
			}
			if (isLimited) {
				reportable.report(4, path + " ライセンスがないのでエンティティの一部だけ書きました");
			}
			return true;
		} catch (IOException e) {
			ErrorLog.println("DXFData::writeToFile " + e);
			reportable.report(4, path + " が書き込めません " + e.getMessage());
			return false;
		} finally {
			if (wr != null) {
				wr.close();
			}
		}
	}

	private static boolean contains(ArrayList[] selected, DXFEntity entity) {
		for (int ii = 0; ii < selected.length; ii++) {
			if (selected[ii] != null && selected[ii].contains(entity)) {
				return true;
			}
		}
		return false;
	}

	/** 文字スタイル名と縦書きか（縦書きの文字があれば縦書きのスタイル） */
	private HashMap<String, Boolean> collectStyle() {
		HashMap<String, Boolean> styleMap = new HashMap<String, Boolean>();
		styleMap.put("STANDARD", Boolean.FALSE);
		ArrayList<DXFText> list = collect(DXFText.class);
		for (DXFText text : list) {
			Boolean vertical = styleMap.get(text.getStyleName());
			styleMap.put(text.getStyleName(), Boolean.valueOf(text.isVertical() || (vertical != null && vertical.booleanValue())));
		}
		return styleMap;
	}

	//--------------------------------------------------------------------
	// 2D表示
	//--------------------------------------------------------------------

	/**
	 * 線を描く。レイヤの色で描き、色番号のあるエンティティはその色で描く
	 * @param rect2d 描く範囲
	 * @param isDrawOutside 範囲の外のエンティティも描くとき true
	 * @param matrix 世界座標から画面への変換行列
	 * @param info0 レイヤごとの線の太さなど（null 可）
	 */
	public void draw2D(Rect2d rect2d, boolean isDrawOutside, double[][] matrix, DXFDrawInfo0 info0, Graphics2D g2) {
		Color previousColor = g2.getColor();
		for (DXFLayer dxfLayer : layerList) {
			setLayerColor(dxfLayer, info0, g2);
			DXFDrawInfo1 info1 = (info0 == null) ? null : info0.getDxfDrawInfo1(dxfLayer.getLayerName());
			for (DXFEntity entity : dxfLayer.getEntityList()) {
				if (!isDrawOutside && rect2d != null && !rect2d.isIntersect(entity.getRect2d())) {
					continue;
				}
				entity.draw2D(rect2d, isDrawOutside, matrix, info0, info1, g2);
			}
		}
		g2.setColor(previousColor);
	}

	/**
	 * SOLIDを塗る（範囲の外のものは塗らない）
	 */
	public void fill2D(Rect2d rect2d, double[][] matrix, DXFDrawInfo0 info0, Graphics2D g2) {
		Color previousColor = g2.getColor();
		for (DXFLayer dxfLayer : layerList) {
			setLayerColor(dxfLayer, info0, g2);
			ArrayList<DXFFace> list = new ArrayList<DXFFace>();
			dxfLayer.collect(DXFFace.class, list);
			for (DXFFace face : list) {
				if (!face.isSolid() || (rect2d != null && !rect2d.isIntersect(face.getRect2d()))) {
					continue;
				}
				face.fill2D(matrix, info0, g2);
			}
		}
		g2.setColor(previousColor);
	}

	private static void setLayerColor(DXFLayer dxfLayer, DXFDrawInfo0 info0, Graphics2D g2) {
		int layerColor = Math.abs(dxfLayer.getColorNumber());
		g2.setColor(DXFColor.getColor(layerColor));
		if (layerColor == 7 && info0 != null && info0.isColorSevenToBlack()) {
			g2.setColor(Color.BLACK);
		}
	}

	//--------------------------------------------------------------------
	// NIF
	//--------------------------------------------------------------------

	/**
	 * ラインとポリラインの線分をNIFの線分にする。ポリラインは線分ごとに、ひとつの要素番号で加える
	 * @param layerMapNif DXFのレイヤ名から NIFLayer。null か、無いレイヤはコード0
	 * @param isZeroLine Zがすべて0の線を2Dにするとき true
	 * @param isZeroPoint Zが0の点を2Dにするとき true（点は線分の両端の点）
	 * @return 変換したエンティティの数
	 */
	public int convertToNif(HashMap layerMapNif, boolean isZeroLine, boolean isZeroPoint, NIFData nifData,
	                        Reportable reportable) {
		int id = 0;
		int skipped = 0;
		for (DXFLayer dxfLayer : layerList) {
			long code = 0L;
			NIFLayer nifLayer = (layerMapNif == null) ? null : (NIFLayer) layerMapNif.get(dxfLayer.getLayerName());
			if (nifLayer != null) {
				code = nifLayer.getCode();
			}
			for (DXFEntity entity : dxfLayer.getEntityList()) {
				if (entity instanceof DXFLine) {
					id++;
					((DXFLine) entity).convertToNif(id, code, 0, isZeroLine, nifData);
				} else if (entity instanceof DXFPolyline) {
					DXFPolyline polyline = (DXFPolyline) entity;
					if (polyline.getCount() < 2) {
						skipped++;
						continue;
					}
					id++;
					double[] x = polyline.getX();
					double[] y = polyline.getY();
					double[] z = polyline.getZ();
					boolean is3D = !(isZeroLine && isAllZero(polyline.getCount(), z));
					for (int ii = 1; ii < polyline.getCount(); ii++) {
						nifData.addPolyline(id, code, 0, x[ii - 1], y[ii - 1], z[ii - 1], x[ii], y[ii], z[ii], is3D);
					}
				} else if (entity instanceof DXFPoint) {
					DXFPoint point = (DXFPoint) entity;
					id++;
					boolean is3D = !(isZeroPoint && point.getCoordZ() == 0.0);
					nifData.addPolyline(id, code, 0, point.getCoordX(), point.getCoordY(), point.getCoordZ(),
					    point.getCoordX(), point.getCoordY(), point.getCoordZ(), is3D);
				} else {
					skipped++;
				}
			}
		}
		if (skipped > 0 && reportable != null) {
			reportable.report(3, fileName + " NIFに変換しないエンティティの数=" + skipped);
		}
		return id;
	}

	private static boolean isAllZero(int count, double[] z) {
		for (int ii = 0; ii < count; ii++) {
			if (z[ii] != 0.0) {
				return false;
			}
		}
		return true;
	}
}
