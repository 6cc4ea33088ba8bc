package ixdefen.file.dm;

/**
 * DMファイルを書くときの追加の指定。
 */
public class DMWriterOption
{
	/** 「地域分類」を空白にする */
	public boolean isRegionClassificationSpace = false;
	/** 「情報分類」を空白にする */
	public boolean isInformationClassificationSpace = false;
	/** 面(E1)線(E2)円(E3)円弧(E4)方向(E6)は全て三次元座標レコードにする */
	public boolean isCoordinate3DRecord = false;
	/** 注記(E7)の「属性数値」に「0」を出力する */
	public boolean isAnnotationAttributeValueIsZero = false;
}
