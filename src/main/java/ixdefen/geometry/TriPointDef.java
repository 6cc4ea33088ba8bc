package ixdefen.geometry;

/**
 * <p/>
 * <p>タイトル: TriPointDef</p>
 * <p/>
 * <p>説明: TriPointとバラバラなconstant</p>
 */
public class TriPointDef {

	//面積がゼロと考えられる数値<水平二次元>
	public static final double AREA_ZERO_2D = 4.5000000000000005e-10;//(m2)

	/**
	 * TIN分類コードなし
	 */
	public static final int TIN_CLASS_CODE_ZERO = 0;

	/**
	 * TIN分類コード2101
	 */
	public static final int TIN_CLASS_CODE_2101 = 2101;

	/**
	 * TIN分類コード6114
	 */
	public static final int TIN_CLASS_CODE_6114 = 6114;

	/**
	 * TIN分類コード7521
	 */
	public static final int TIN_CLASS_CODE_7521 = 7521;


}    // end of class
