package ixdefen.file.dxf;

import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;

/**
 * DXFのレイヤ（画層）。レイヤ名、色番号、フラグ（グループコード70）と、このレイヤのエンティティを持つ。
 */
public class DXFLayer {
	/** 属するDXFデータ */
	private final DXFData dxfData;
	/** レイヤ名 */
	private final String layerName;
	/** 色番号 1～255 */
	private int colorNumber;
	/** 標準フラグ グループコード70 (1:フリーズ 4:ロック) */
	private int standardFlag70;
	/** 線種名 グループコード6 */
	private String lineKind = DXFWriteUtil.LINE_KIND_CONTINUOUS;
	/** エンティティ */
	private final ArrayList<DXFEntity> entityList = new ArrayList<DXFEntity>();

	DXFLayer(DXFData dxfData_, String layerName_, int colorNumber_, int standardFlag70_) {
		dxfData = dxfData_;
		layerName = layerName_;
		colorNumber = colorNumber_;
		standardFlag70 = standardFlag70_;
	}

	public DXFData getDxfData() {
		return dxfData;
	}

	public String getLayerName() {
		return layerName;
	}

	public int getColorNumber() {
		return colorNumber;
	}

	public int getStandardFlag70() {
		return standardFlag70;
	}

	public String getLineKind() {
		return lineKind;
	}

	/**
	 * 線種名（CONTINUOUS（実線）, DASHED（破線）など）
	 */
	public void setLineKind(String lineKind_) {
		lineKind = lineKind_;
	}

	/**
	 * エンティティを加え、このレイヤに属させる
	 */
	void addEntity(DXFEntity entity) {
		entity.setDxfLayer(this);
		entityList.add(entity);
	}

	/** 削除されていないエンティティ */
	ArrayList<DXFEntity> getEntityList() {
		ArrayList<DXFEntity> list = new ArrayList<DXFEntity>(entityList.size());
		for (DXFEntity entity : entityList) {
			if (!entity.isDeleted()) {
				list.add(entity);
			}
		}
		return list;
	}

	/** 削除されていないエンティティ（加えた順） */
	public DXFEntity[] getEntityArray() {
		ArrayList<DXFEntity> list = getEntityList();
		return list.toArray(new DXFEntity[list.size()]);
	}

	/**
	 * 削除されていない、その型のエンティティを加える
	 */
	<T extends DXFEntity> void collect(Class<T> type, ArrayList<T> list) {
		for (DXFEntity entity : entityList) {
			if (!entity.isDeleted() && entity.getClass() == type) {
				list.add(type.cast(entity));
			}
		}
	}

	/**
	 * ポリライン（閉じたものも含む）
	 * @return 無いときは null
	 */
	public DXFPolyline[] getPolylineArray() {
		ArrayList<DXFPolyline> list = new ArrayList<DXFPolyline>();
		collect(DXFPolyline.class, list);
		return list.isEmpty() ? null : list.toArray(new DXFPolyline[list.size()]);
	}

	/**
	 * 閉じたポリライン
	 * @return 無いときは null
	 */
	public DXFPolyline[] getPolygonArray() {
		ArrayList<DXFPolyline> list = new ArrayList<DXFPolyline>();
		collect(DXFPolyline.class, list);
		ArrayList<DXFPolyline> closedList = new ArrayList<DXFPolyline>(list.size());
		for (DXFPolyline polyline : list) {
			if (polyline.isClosed()) {
				closedList.add(polyline);
			}
		}
		return closedList.isEmpty() ? null : closedList.toArray(new DXFPolyline[closedList.size()]);
	}

	/**
	 * 閉じたポリラインを加える
	 * @param colorNumber_ 色番号
	 */
	public DXFPolyline addPolygon(Polyline3d polyline3d, int colorNumber_) {
		DXFPolyline polyline = new DXFPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
		    polyline3d.getZ(), true, colorNumber_, this);
		addEntity(polyline);
		return polyline;
	}
}
