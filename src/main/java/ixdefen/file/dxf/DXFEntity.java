package ixdefen.file.dxf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.Rect2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;

/**
 * DXFのエンティティ。色番号と属するレイヤを持つ。
 * 色番号 256 は BYLAYER（レイヤの色）、0 は BYBLOCK。
 */
public abstract class DXFEntity implements Cloneable, StateEditable {
	/** 色番号 */
	protected int colorNumber;
	/** 属するレイヤ */
	protected DXFLayer dxfLayer;
	/** 2D表示で上へずらす画素数 */
	protected double upShift = 0.0;
	/** 削除されたとき true */
	private boolean deleted = false;

	protected DXFEntity(int colorNumber_, DXFLayer dxfLayer_) {
		colorNumber = colorNumber_;
		dxfLayer = dxfLayer_;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 <code>StateEditable</code>
	 編集の前の状態はひとつの編集で最初の1回だけ残す。
	 */
	public void storeState(Hashtable state) {
		if (!state.containsKey(this)) {
			state.put(this, this.clone());
			if (GeoStateEdit.isProcessEdit() && dxfLayer != null) {
				dxfLayer.getDxfData().incrementEditCount();
			}
		}
	}

	public void restoreState(Hashtable state) {
		Object obj = state.get(this);
		if (obj == null || obj.getClass() != getClass()) {
			ErrorLog.println("DXFEntity::restoreState not " + getClass().getName());
			return;
		}
		restoreState((DXFEntity) obj);
		if (dxfLayer != null) {
			// 取り消しで編集の数を減らし、やり直しで増やす
			if (GeoUndoManager.isProcessUndo()) {
				dxfLayer.getDxfData().decrementEditCount();
			} else {
				dxfLayer.getDxfData().incrementEditCount();
			}
		}
	}

	/**
	 * 共通の値を戻す。派生クラスは自分の値を足して戻す。
	 */
	public void restoreState(DXFEntity src) {
		colorNumber = src.colorNumber;
		dxfLayer = src.dxfLayer;
		deleted = src.deleted;
	}

	public final DXFLayer getDxfLayer() {
		return dxfLayer;
	}

	final void setDxfLayer(DXFLayer dxfLayer_) {
		dxfLayer = dxfLayer_;
	}

	public final String getLayerName() {
		return (dxfLayer == null) ? "0" : dxfLayer.getLayerName();
	}

	/** 色番号 (256 BYLAYER のまま) */
	public final int getColorNumber() {
		return colorNumber;
	}

	/**
	 * 表示する色番号。BYLAYER(256) と BYBLOCK(0) はレイヤの色にする。
	 * @param layerColorNumber レイヤの色番号
	 */
	public final int getColorNumber(int layerColorNumber) {
		if (colorNumber == DXFColorTable.BYLAYER || colorNumber == DXFColorTable.BYBLOCK) {
			return layerColorNumber;
		}
		return colorNumber;
	}

	public final void setColorNumber(int colorNumber_) {
		colorNumber = colorNumber_;
	}

	public final boolean isDeleted() {
		return deleted;
	}

	public final void setDeleted(boolean deleted_) {
		deleted = deleted_;
	}

	public AttrInfo getAttrInfo() {
		AttrInfo attrInfo = new AttrInfo(2);
		attrInfo.addAttribute("レイヤ", getLayerName(), null, true, false);
		attrInfo.addAttribute("色番号", "" + colorNumber, (colorNumber == DXFColorTable.BYLAYER) ? "BYLAYER" : null, true, false);
		return attrInfo;
	}

	/** XYの範囲 */
	public abstract Rect2d getRect2d();

	/**
	 * ENTITIESセクションに書く
	 * @param layerName_ レイヤ名
	 * @param decimals_ 座標の小数点以下の桁数
	 */
	public abstract void writeToFile(String layerName_, Decimals decimals_, PrintStream wr_);

	/**
	 * 2D表示の色を設定する。BYLAYER(256) は呼び出し側が設定したレイヤの色のまま。
	 * @return 元の色 (変えなかったときは null)
	 */
	final Color setColor2D(DXFDrawInfo0 info0_, Graphics2D g2_) {
		if (colorNumber == DXFColorTable.BYLAYER) {
			return null;
		}
		Color previousColor = g2_.getColor();
		g2_.setColor(DXFColor.getColor(colorNumber));
		if (info0_ != null && colorNumber == 7 && info0_.isColorSevenToBlack()) {
			g2_.setColor(Color.BLACK);
		}
		return previousColor;
	}

	/**
	 * 2D表示の線の太さを設定する。
	 * @return 元の線 (変えなかったときは null)
	 */
	final Stroke setStroke2D(DXFDrawInfo1 info1_, Graphics2D g2_) {
		if (info1_ == null || info1_.getWidthBasicStroke() <= 0.0) {
			return null;
		}
		Stroke previousStroke = g2_.getStroke();
		g2_.setStroke(new BasicStroke(info1_.getWidthBasicStroke()));
		return previousStroke;
	}

	/**
	 * setColor2D, setStroke2D で変えた色と線を戻す。
	 */
	static void restore2D(Color previousColor, Stroke previousStroke, Graphics2D g2_) {
		if (previousColor != null) {
			g2_.setColor(previousColor);
		}
		if (previousStroke != null) {
			g2_.setStroke(previousStroke);
		}
	}

	/**
	 * 2D表示。色を変えたときは元に戻す。
	 */
	abstract void draw2D(Rect2d rect2d_, boolean isDrawOutside_, double[][] myTransform_,
	                     DXFDrawInfo0 info0_, DXFDrawInfo1 info1_, Graphics2D g2_);
}
