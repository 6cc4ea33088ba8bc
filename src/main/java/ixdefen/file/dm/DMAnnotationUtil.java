package ixdefen.file.dm;

import java.util.ArrayList;

/**
 * DMAnnotation 変数の static method を持つ
 */
public class DMAnnotationUtil
{
	/**
	 * ArrayList の内容を DMAnnotation 配列にする
	 * @return 空のときは null
	 */
	public static DMAnnotation[] systemArraycopy(ArrayList<DMAnnotation> arrayList)
	{
		if(arrayList.isEmpty()){ return null; }
		return arrayList.toArray(new DMAnnotation[arrayList.size()]);
	}
}
