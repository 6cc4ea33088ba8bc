package ixdefen.main.shp;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;
import javax.vecmath.Point3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.main.Dlg2DPaint;
import ixdefen.main.SelectManager;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.util.ErrorLog;

/**
 * シェープファイルのメディエータ。データ、3D表示のシーン、データツリーの節を一つにまとめ、
 * 2D表示に描き、図形の選択（座標表・属性表への表示）に応える。
 */
public class SHPMediator implements Dlg2DPaint.Paintable, SelectManager.Selectable {

	/** 点を描く半径 画素 */
	private static final int POINT_RADIUS = 2;

	private SHPData shpData;
	private SHPScene shpScene;
	private final AppMediator appMediator;
	private DataNode dataNode = null;

	/**
	 * @param shpData データ
	 * @param shpScene 3D表示のシーン (3D表示が無ければ null)
	 * @param appMediator アプリケーションの仲介者
	 */
	public SHPMediator(SHPData shpData, SHPScene shpScene, AppMediator appMediator) {
		this.shpData = shpData;
		this.shpScene = shpScene;
		this.appMediator = appMediator;
	}

	public SHPData getShpData() {
		return shpData;
	}

	public SHPScene getShpScene() {
		return shpScene;
	}

	public DataNode getDataNode() {
		return dataNode;
	}

	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	/** データツリーの節の文字列（編集したデータは「＊」を前に付ける） */
	public String getNodeLabel() {
		return ((shpData.getEditCount() == 0) ? "　" : "＊") + shpData.getFileName();
	}

	/**
	 * 表示するか
	 */
	public void setVisible(boolean isShow) {
		shpData.setDrawable(isShow);
		if (shpScene != null) {
			shpScene.setVisible(isShow && shpData.isShow3D());
		}
	}

	/** 点の大きさ */
	public void setPointSize(float pointSize) {
		shpData.setPointSize(pointSize);
		if (shpScene != null) {
			shpScene.setPointSize(pointSize);
		}
	}

	/** データの範囲の箱を表示するか */
	public void setVisibleBox(boolean isShow) {
		if (shpScene != null) {
			shpScene.setVisibleBox(isShow);
		}
	}

	/**
	 * 編集中の状態をデータツリーの節に反映させる
	 * @return 状態が変化した
	 */
	public boolean updateEditStatus() {
		if (dataNode == null) {
			return false;
		}
		String label = getNodeLabel();
		if (label.equals(dataNode.getUserObject())) {
			return false;
		}
		dataNode.setUserObject(label);
		return true;
	}

	/**
	 * データを閉じる。データツリー、3D表示から外す
	 */
	public void tearDown(DefaultTreeModel dataTreeModel) {
		if (dataNode != null && dataNode.getParent() != null) {
			dataTreeModel.removeNodeFromParent(dataNode);
		}
		if (shpScene != null && appMediator.getTrunkScene() != null) {
			appMediator.getTrunkScene().removeMapGroup(shpScene.getSceneGroup());
		}
		dataNode = null;
		shpScene = null;
		shpData = null;
	}

	//==================
	// 2D表示
	//==================
	@Override
	public void paint2D(ScrollViewToWorld scrollViewToWorld, Graphics2D g2) {
		SHPData data = shpData;
		if (data == null || !data.isDrawable()) {
			return;
		}
		if (data.getColor2D() == null) {
			data.initColor();
		}
		if (data.getColorFill() == null) {
			data.initializeColorByColor();
		}
		Rect2d viewRect = scrollViewToWorld.getWorldRect();
		double[][] matrix = scrollViewToWorld.getMatrix33ToView();
		ArrayList<SHPRecord> records = data.getRecordList();
		for (int ii = 0; ii < records.size(); ii++) {
			SHPRecord record = records.get(ii);
			SHPElem[] elems = record.getShpElemsAlive();
			if (elems == null || !record.getBoundingBox().isIntersect(viewRect)) {
				continue;
			}
			Color color = data.isOneColor() ? data.getColor2D() : getRecordColor(data.getColor2D(), ii);
			for (SHPElem elem : elems) {
				if (elem instanceof SHPPolyline) {
					SHPPolyline polyline = (SHPPolyline) elem;
					if (data.isPolygon() && data.isFill()) {
						g2.setColor(data.getColorFill());
						DrawUtil.fillPolygon(polyline.getCount(), polyline.getX(), polyline.getY(), 0.0, matrix, g2);
					}
					g2.setColor(color);
					DrawUtil.drawPolyline(polyline.getCount(), polyline.getX(), polyline.getY(), matrix, g2);
				} else if (elem instanceof SHPPoint) {
					SHPPoint point = (SHPPoint) elem;
					g2.setColor(color);
					DrawUtil.drawPoint(point.getCoordX(), point.getCoordY(), 0, POINT_RADIUS, matrix, g2);
				}
			}
		}
	}

	/**
	 * レコードごとの色。基の色の明るさをレコードの番号で少しずつ変える
	 */
	private static Color getRecordColor(Color color, int index) {
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float brightness = 0.55f + 0.45f * ((index * 7) % 10) / 9f;
		return Color.getHSBColor(hsb[0], hsb[1], Math.min(1f, hsb[2] * brightness + 0.1f));
	}

	//==================
	// 選択
	//==================
	@Override
	public Object pick(double x, double y, double aperture, int panelIndex) {
		SHPData data = shpData;
		if (data == null || !data.isDrawable() || !data.isPickable()) {
			return null;
		}
		SHPElem nearest = null;
		double nearestDistance = aperture;
		SHPElem[] elems = data.getElemArray();
		if (elems == null) {
			return null;
		}
		for (SHPElem elem : elems) {
			if (!elem.isSelectable()) {
				continue;
			}
			double distance;
			if (elem instanceof SHPPoint) {
				SHPPoint point = (SHPPoint) elem;
				distance = Math.hypot(point.getCoordX() - x, point.getCoordY() - y);
			} else {
				SHPPolyline polyline = (SHPPolyline) elem;
				if (!Geom2d.getNearestPoint(x, y, polyline.getCount(), polyline.getX(), polyline.getY())) {
					continue;
				}
				distance = Math.hypot(Geom2d.intersectionX - x, Geom2d.intersectionY - y);
			}
			if (distance <= nearestDistance) {
				nearestDistance = distance;
				nearest = elem;
			}
		}
		return nearest;
	}

	@Override
	public Object[] selectInRectangle(double minX, double minY, double maxX, double maxY, int panelIndex) {
		SHPData data = shpData;
		ArrayList<SHPElem> list = new ArrayList<SHPElem>();
		SHPElem[] elems = (data == null || !data.isDrawable() || !data.isPickable()) ? null : data.getElemArray();
		if (elems != null) {
			Rect2d rect2d = new Rect2d(minX, minY, maxX, maxY);
			for (SHPElem elem : elems) {
				Point3d point = elem.getReferPoint();
				if (elem.isSelectable() && point != null && rect2d.isInsideOn(point.x, point.y)) {
					list.add(elem);
				}
			}
		}
		return list.toArray();
	}

	@Override
	public Polyline3d getPolyline(Object element) {
		if (!isMine(element)) {
			return null;
		}
		if (element instanceof SHPPolyline) {
			return ((SHPPolyline) element).getPolyline3d();
		}
		Polyline3d polyline3d = new Polyline3d(1);
		polyline3d.add(((SHPPoint) element).createPoint3d());
		return polyline3d;
	}

	@Override
	public boolean setCoordinate(Object element, int index, Point3d point) {
		if (!isMine(element) || !(element instanceof SHPPolyline)) {
			return false;
		}
		Polyline3d polyline3d = ((SHPPolyline) element).getPolyline3d();
		if (index < 0 || index >= polyline3d.size()) {
			ErrorLog.println("SHPMediator::setCoordinate index=" + index);
			return false;
		}
		polyline3d.setXYZ(index, point);
		shpData.incrementEditCount();
		return true;
	}

	@Override
	public String[][] getAttributes(Object element) {
		if (!isMine(element)) {
			return null;
		}
		SHPRecord record = ((SHPElem) element).getShpRecord();
		String[] names = shpData.getDbfData().getFieldNames();
		String[][] attributes = new String[names.length + 2][];
		attributes[0] = new String[] { "ファイル", shpData.getFileName() };
		attributes[1] = new String[] { "レコード番号", Integer.toString(record.getRecordNumber()) };
		for (int ii = 0; ii < names.length; ii++) {
			String value = record.getAttributeString(names[ii]);
			attributes[ii + 2] = new String[] { names[ii], (value == null) ? "" : value };
		}
		return attributes;
	}

	/** このデータの図形か */
	private boolean isMine(Object element) {
		return shpData != null && element instanceof SHPElem && ((SHPElem) element).getShpRecord() != null
				&& ((SHPElem) element).getShpRecord().getShpData() == shpData;
	}
}
