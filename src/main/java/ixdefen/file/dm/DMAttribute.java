package ixdefen.file.dm;

import java.awt.Graphics;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

/**
 * 属性(E8)の要素。位置（DMTupleの座標）と属性データの文字列を持つ。
 */
public class DMAttribute extends DMTuple
{
	/** 属性データ */
	private String attributeData;

	/**
	 * @param elementRecord 要素レコード
	 * @param classCode 分類コード
	 * @param x 位置
	 * @param y 位置
	 * @param z 位置
	 * @param is3D 標高を持つとき true
	 * @param attributeData 属性データの文字列
	 * @param dmData 属するDMデータ
	 */
	DMAttribute(String elementRecord, int classCode, double x, double y, double z, boolean is3D,
		String attributeData, DMData dmData)
	{
		super(elementRecord, classCode, x, y, z, is3D, dmData);
		this.attributeData = (attributeData == null) ? "" : attributeData;
	}

	String getAttributeData(){ return attributeData; }

	void restoreStateFrom(Object backUp)
	{
		attributeData = ((DMAttribute)backUp).attributeData;
		restoreState((DMTuple)backUp);
	}

	void draw2D(Rect2d viewRect, boolean isDrawString, double[][] matrix, Graphics graphics)
	{
		if(!viewRect.isInsideOn(coordX, coordY)){ return; }
		DrawUtil.drawPoint(coordX, coordY, 0, 1, matrix, graphics);
	}

	void convertToNif(NIFData nifData, Reportable reportable)
	{
		// 属性はNIFの線にならない。数は DMData が報告する
		Chk.wrt("DMAttribute::convertToNif not line classCode=" + classCode);
	}
}
