package ixdefen.main;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;

/**
 * 図形の選択を管理する。
 * <p>
 * 選べる図形は、各データが登録する {@link Selectable} から探す。選んだ図形の座標は座標表
 * （{@link CoordTableModel}）に、属性は属性表（{@link AttrTable}）に表示する。
 */
public class SelectManager {

	/**
	 * 選べる図形を持つデータ。
	 */
	public interface Selectable {
		/**
		 * 点の近くの図形を返す。
		 * @param x 世界座標 X
		 * @param y 世界座標 Y
		 * @param aperture 探す半径 (世界座標)
		 * @param panelIndex 2D表示の番号
		 * @return 図形. なければ null
		 */
		Object pick(double x, double y, double aperture, int panelIndex);

		/**
		 * 矩形の中の図形を返す。
		 * @return 図形. なければ空の配列
		 */
		Object[] selectInRectangle(double minX, double minY, double maxX, double maxY, int panelIndex);

		/**
		 * 図形の座標を返す。
		 * @param element 図形
		 * @return 座標. このデータの図形でなければ null
		 */
		Polyline3d getPolyline(Object element);

		/**
		 * 図形の頂点の座標を変える。
		 * @return このデータの図形で変えられれば true
		 */
		boolean setCoordinate(Object element, int index, Point3d point);

		/**
		 * 図形の属性を返す。
		 * @return {項目, 値} の並び. このデータの図形でなければ null
		 */
		String[][] getAttributes(Object element);
	}

	private final AppMediator appMediator;
	private final ArrayList<Selectable> selectableList = new ArrayList<Selectable>();
	private final ArrayList<Object> selectedList = new ArrayList<Object>();
	private CoordTableModel coordTableModel = null;
	private AttrTable attrTable = null;
	/** ベクトルがマップされていて座標を編集できないか */
	private boolean isVectorMapped = false;

	/**
	 * @param appMediator このアプリケーションの仲介者
	 */
	public SelectManager(AppMediator appMediator) {
		this.appMediator = appMediator;
	}

	/** 座標表と属性表を設定する */
	void setTables(CoordTableModel coordTableModel, AttrTable attrTable) {
		this.coordTableModel = coordTableModel;
		this.attrTable = attrTable;
	}

	/** 選べる図形を持つデータを登録する */
	public synchronized void addSelectable(Selectable selectable) {
		if (!selectableList.contains(selectable)) {
			selectableList.add(selectable);
		}
	}

	/** 選べる図形を持つデータの登録をやめ、その図形の選択を外す */
	public synchronized void removeSelectable(Selectable selectable) {
		selectableList.remove(selectable);
		for (int ii = selectedList.size() - 1; ii >= 0; ii--) {
			if (selectable.getPolyline(selectedList.get(ii)) != null) {
				selectedList.remove(ii);
			}
		}
	}

	/**
	 * 点の近くの図形を1つ選ぶ。それまでの選択は外す。
	 * @return 選んだ図形. なければ null
	 */
	public synchronized Object selectAt(double x, double y, double aperture, int panelIndex) {
		selectedList.clear();
		Object found = null;
		for (Selectable selectable : selectableList) {
			found = selectable.pick(x, y, aperture, panelIndex);
			if (found != null) {
				selectedList.add(found);
				break;
			}
		}
		updateInfo();
		return found;
	}

	/**
	 * 矩形の中の図形を選ぶ。それまでの選択は外す。
	 */
	public synchronized void selectInRectangle(double x0, double y0, double x1, double y1, int panelIndex) {
		selectedList.clear();
		double minX = Math.min(x0, x1);
		double minY = Math.min(y0, y1);
		double maxX = Math.max(x0, x1);
		double maxY = Math.max(y0, y1);
		for (Selectable selectable : selectableList) {
			for (Object element : selectable.selectInRectangle(minX, minY, maxX, maxY, panelIndex)) {
				selectedList.add(element);
			}
		}
		appMediator.getLandStatusBar().message("選択 " + selectedList.size() + " 個");
		updateInfo();
		appMediator.draw2D();
	}

	/**
	 * 全ての選択を外す。
	 * @param isDraw 2D表示を描き直すか
	 */
	public synchronized void clearSelectAll(boolean isDraw) {
		selectedList.clear();
		updateInfo();
		if (isDraw) {
			appMediator.draw2D();
		}
	}

	/** 最後に選んだ図形. なければ null */
	public synchronized Object getSelectedObject() {
		return selectedList.isEmpty() ? null : selectedList.get(selectedList.size() - 1);
	}

	/** 選んだ全ての図形. なければ空の配列 */
	public synchronized Object[] getSelectedObjectAll() {
		return selectedList.toArray();
	}

	/** 最後に選んだ図形の座標. なければ null */
	public synchronized Polyline3d getSelectedPolyline() {
		Object element = getSelectedObject();
		return (element == null) ? null : getPolyline(element);
	}

	/**
	 * 選んだ図形のうち閉じた折れ線（ポリゴン）の座標を返す。
	 * @return 座標. なければ null
	 */
	public synchronized Polyline3d[] getSelectedPolygonAll() {
		ArrayList<Polyline3d> polygons = new ArrayList<Polyline3d>();
		for (Object element : selectedList) {
			Polyline3d polyline = getPolyline(element);
			if (polyline != null && polyline.size() >= 4 && polyline.isClosed()) {
				polygons.add(polyline);
			}
		}
		return polygons.isEmpty() ? null : polygons.toArray(new Polyline3d[polygons.size()]);
	}

	/** 選んだ図形の座標. なければ空の配列 */
	public synchronized Polyline3d[] getSelectedPolylineAll() {
		ArrayList<Polyline3d> polylines = new ArrayList<Polyline3d>();
		for (Object element : selectedList) {
			Polyline3d polyline = getPolyline(element);
			if (polyline != null) {
				polylines.add(polyline);
			}
		}
		return polylines.toArray(new Polyline3d[polylines.size()]);
	}

	private Polyline3d getPolyline(Object element) {
		for (Selectable selectable : selectableList) {
			Polyline3d polyline = selectable.getPolyline(element);
			if (polyline != null) {
				return polyline;
			}
		}
		return null;
	}

	/**
	 * 座標表と属性表を選んだ図形に合わせる。
	 */
	public synchronized void updateInfo() {
		Object element = getSelectedObject();
		Polyline3d polyline = (element == null) ? null : getPolyline(element);
		if (coordTableModel != null) {
			if (polyline == null) {
				coordTableModel.setPolyline(0, null, null, null, true, false);
			} else {
				coordTableModel.setPolyline(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(), true, false);
			}
		}
		if (attrTable != null) {
			String[][] attributes = null;
			if (element != null) {
				for (Selectable selectable : selectableList) {
					attributes = selectable.getAttributes(element);
					if (attributes != null) {
						break;
					}
				}
			}
			attrTable.setAttributes(attributes);
		}
	}

	/**
	 * 座標表で変えた頂点を図形に反映する。
	 * @param index 頂点の番号
	 * @param point 新しい座標
	 * @param axisModify 変えた軸 (0:X 1:Y 2:Z)
	 */
	public synchronized void updateCoord(int index, Point3d point, int axisModify) {
		Object element = getSelectedObject();
		if (element == null) {
			return;
		}
		for (Selectable selectable : selectableList) {
			if (selectable.setCoordinate(element, index, point)) {
				appMediator.getLandStatusBar().message("頂点 " + (index + 1) + " の座標を変更しました");
				appMediator.updateDraw();
				return;
			}
		}
	}

	/** ベクトルがマップされているか (座標を編集できない) */
	public boolean isVectorMapped() {
		return isVectorMapped;
	}

	/** ベクトルがマップされているかを設定する */
	public void setVectorMapped(boolean isVectorMapped) {
		this.isVectorMapped = isVectorMapped;
	}
}
