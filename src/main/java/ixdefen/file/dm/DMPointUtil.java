package ixdefen.file.dm;

import java.util.ArrayList;

/**
 * DMPoint 変数の static method を持つ
 */
public class DMPointUtil
{
	/**
	 * ArrayList の内容を DMPoint 配列にする
	 * @return 空のときは null
	 */
	public static DMPoint[] systemArraycopy(ArrayList<DMPoint> arrayList)
	{
		if(arrayList.isEmpty()){ return null; }
		return arrayList.toArray(new DMPoint[arrayList.size()]);
	}
}
