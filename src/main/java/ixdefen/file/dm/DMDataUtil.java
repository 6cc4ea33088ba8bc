package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.geometry.Rect2d;

/**
 * DMData 変数の static method を持つ
 */
public class DMDataUtil
{
	/**
	 * ArrayList の内容を DMData 配列にする
	 * @return 空のときは null
	 */
	public static DMData[] systemArraycopy(ArrayList arrayList)
	{
		if(arrayList.isEmpty()){ return null; }
		Object[] src = arrayList.toArray();
		DMData[] dest = new DMData[src.length];
		System.arraycopy(src, 0, dest, 0, src.length);
		return dest;
	}

	/**
	 * 分類コードの合う削除していない面(E1)線(E2)を集める
	 * @param enableClass 集める分類コード（添字）
	 * @param dmData DMデータ
	 * @return 無いときは null
	 */
	public static DMPolyline[] gatherDmPolyline(boolean[] enableClass, DMData[] dmData)
	{
		if(dmData == null){ return null; }
		ArrayList<DMPolyline> list = new ArrayList<DMPolyline>();
		for(int ii = 0; ii < dmData.length; ii++){
			DMPolyline[] array = dmData[ii].getDmPolylineArray();
			if(array == null){ continue; }
			for(int jj = 0; jj < array.length; jj++){
				int code = array[jj].getClassCode();
				if(code < 0 || code >= enableClass.length || !enableClass[code]){ continue; }
				list.add(array[jj]);
			}
		}
		return DMPolylineUtil.systemArraycopy(list);
	}

	/**
	 * 削除していない面(E1)線(E2)を集める
	 * @param is3DOnly 標高を持つものだけのとき true
	 * @return 無いときは null
	 */
	public static DMPolyline[] gatherDmPolyline(DMData[] dmData, boolean is3DOnly)
	{
		if(dmData == null){ return null; }
		ArrayList<DMPolyline> list = new ArrayList<DMPolyline>();
		for(int ii = 0; ii < dmData.length; ii++){
			DMPolyline[] array = dmData[ii].getDmPolylineArray(is3DOnly);
			if(array == null){ continue; }
			for(int jj = 0; jj < array.length; jj++){
				list.add(array[jj]);
			}
		}
		return DMPolylineUtil.systemArraycopy(list);
	}

	/**
	 * 要素の点を入れた PointChecker
	 * @param dmData DMデータ
	 * @param withPolyline 面・線の頂点を入れるとき true
	 * @param withTuple 点・方向・注記などの位置を入れるとき true
	 * @param is3DOnly 標高を持つ要素だけのとき true
	 * @param enableClass 入れる分類コード（添字、null は全て）
	 * @return 点が無いときは null
	 */
	public static PointChecker createPointChecker3D(DMData dmData, boolean withPolyline, boolean withTuple,
		boolean is3DOnly, boolean[] enableClass)
	{
		ArrayList<double[]> points = new ArrayList<double[]>();
		ArrayList<Object> sources = new ArrayList<Object>();
		Rect2d rect2d = new Rect2d();
		DMElem[] elems = dmData.getDmElemArray();
		if(elems == null){ return null; }
		for(int ii = 0; ii < elems.length; ii++){
			DMElem elem = elems[ii];
			if(is3DOnly && !elem.is3D()){ continue; }
			int code = elem.getClassCode();
			if(enableClass != null && (code < 0 || code >= enableClass.length || !enableClass[code])){ continue; }
			if(withPolyline && elem instanceof DMPolyline){
				DMPolyline p = (DMPolyline)elem;
				double[] x = p.getX(), y = p.getY(), z = p.getZ();
				for(int jj = 0; jj < p.getCount(); jj++){
					points.add(new double[]{ x[jj], y[jj], z[jj] });
					sources.add(p);
					rect2d.expand(x[jj], y[jj]);
				}
			}else if(withTuple && elem instanceof DMTuple){
				DMTuple t = (DMTuple)elem;
				points.add(new double[]{ t.getCoordX(), t.getCoordY(), t.getCoordZ() });
				sources.add(t);
				rect2d.expand(t.getCoordX(), t.getCoordY());
			}
		}
		if(points.isEmpty()){ return null; }
		PointChecker pointChecker = new PointChecker(rect2d, points.size());
		for(int ii = 0; ii < points.size(); ii++){
			double[] p = points.get(ii);
			pointChecker.addPoint(p[0], p[1], p[2], sources.get(ii), false);
		}
		return pointChecker;
	}
}
