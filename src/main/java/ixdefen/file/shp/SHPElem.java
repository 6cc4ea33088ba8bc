package ixdefen.file.shp;

import java.util.Hashtable;

import javax.swing.undo.StateEditable;
import javax.vecmath.Point3d;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;

/**
 * シェープファイルのレコードが持つ図形（パート）の基底クラス。
 * 点 ({@link SHPPoint}) と、ポリライン・ポリゴンの１つのパート ({@link SHPPolyline}) がある。
 */
public abstract class SHPElem implements Cloneable, StateEditable {

	/** 属するレコード */
	protected SHPRecord shpRecord;
	/** 削除されているか */
	protected boolean deleted = false;
	/** Zが意味を持つ（３次元の）図形か */
	protected boolean is3D;
	/** 2D・3D表示で選択できるか */
	protected boolean selectable;

	/**
	 * @param is3D Zが意味を持つ（３次元の）図形ならば true
	 * @param selectable 表示で選択できるならば true
	 * @param shpRecord 属するレコード
	 */
	protected SHPElem(boolean is3D, boolean selectable, SHPRecord shpRecord) {
		this.is3D = is3D;
		this.selectable = selectable;
		this.shpRecord = shpRecord;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/** 属するレコード */
	public SHPRecord getShpRecord() {
		return shpRecord;
	}

	/** 削除されているか */
	public boolean isDeleted() {
		return deleted;
	}

	/** 生きている（削除されていない）か */
	public boolean isAlive() {
		return !deleted;
	}

	/**
	 * 削除する・削除を取り消す
	 * @param deleted true ならば削除
	 */
	public void setDeleted(boolean deleted) {
		if (this.deleted == deleted) {
			return;
		}
		this.deleted = deleted;
		incrementEditCount();
	}

	/** Zが意味を持つ（３次元の）図形か */
	public boolean is3D() {
		return is3D;
	}

	/** ３次元の図形にする */
	void setTo3D() {
		is3D = true;
	}

	/** 表示で選択できるか */
	public boolean isSelectable() {
		return selectable;
	}

	/**
	 * レコードの属性の文字列（「名前=値」を空白で区切ったもの）
	 * @return 属性の文字列、レコードが無ければ空
	 */
	public String getAttributeMessage() {
		if (shpRecord == null) {
			return "";
		}
		return shpRecord.getAttributeMessage();
	}

	/**
	 * 図形の基準点（チェックの一覧などで示す点）
	 * @return 基準点
	 */
	public abstract Point3d getReferPoint();

	/** 頂点の数 */
	public abstract int getVertexCount();

	/** ２次元の範囲を広げる */
	abstract void expandRect(Rect2d rect2d);

	/**
	 * ３次元の範囲を広げる。Zは３次元の図形で標高が未定義(-999以下)でないものだけ
	 */
	abstract void expandRect(Rect3d rect3d);

	/** 全ての点のZを設定する */
	abstract void setZ(double z);

	/** 経緯度(X=経度, Y=緯度)から平面直角座標に変換する */
	abstract boolean transformBL2XY(boolean isTokyoDatum, int zone);

	/** 編集したことをデータに伝える */
	protected void incrementEditCount() {
		if (shpRecord != null && shpRecord.getShpData() != null) {
			shpRecord.getShpData().incrementEditCount();
		}
	}

	/*==================================================================*
		Undoバックアップ・リストア
	 *==================================================================*/
	/**
	 * 編集前の状態として自分の写しを記録する。既に記録があれば記録しない。
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void storeState(Hashtable state) {
		if (state.containsKey(this)) {
			return;
		}
		state.put(this, clone());
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void restoreState(Hashtable state) {
		Object object = state.get(this);
		if (object == null) {
			return;
		}
		restoreState((SHPElem) object);
	}

	/** 記録した写しから戻す */
	protected void restoreState(SHPElem backUp) {
		deleted = backUp.deleted;
		is3D = backUp.is3D;
		selectable = backUp.selectable;
		incrementEditCount();
	}
}
