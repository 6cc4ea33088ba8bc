/*
 * Holds process-wide slope settings for TIN triangles. isClassfyForSlope decides from the AppOpt
 * option key type whether slope classification applies. tinSlopeType is a single static value that
 * setTinSlopeType changes and getTinSlopeType reads.
 */
package ixdefen.geometry;

import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * <p/>
 * <p> Title:TriPointStatic </p>
 * <p/>
 * <p> Description:TriPointからstaticものを切り出したもの </p>
 */
public class TriPointStatic {

	///////////////////////////////////////////////////////////////////////////////////////
	//傾斜クラス判別
	///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 傾斜タイプ
	 */
	private static int tinSlopeType = 1;


	/**
	 * TINで傾斜クラス区分けをするか
	 * @return
	 */
	public static final boolean isClassfyForSlope(){
		// Returns true only for the option key types listed; the order of the cases does not
		// affect the result.
		switch (AppOpt.getOptKeyType()) {
			case 4:
				return true;
			case 38:
				return true;
			case 9:
				return true;
			case 39:
				return true;
			case 59:
				return true;
			case 7:
				return true;
			case 10:
				return true;
			case 11:
				return true;
			case 12:
				return true;
			case 13:
				return true;
			case 19:
				return true;
			case 20:
				return true;
			case 15:
				return true;
			case 16:
				return true;
			case 44:
				return true;
			case 45:
				return true;
			case 56:
				return true;
			case 62:
				return true;
			default:
				return false;
		}
	}

	/**
	 * 傾斜タイプを設定する
	 * @param _type
	 */
	public static final void setTinSlopeType(final int _type){

		// Types 1–6, 8 and 9 are accepted; any other value, including 7, is logged and ignored,
		// which keeps the previous type (initially 1).
		FROM:switch (_type) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			{
				break FROM;
			}
			default: // other
			{
				ErrorLog.println("TriPoint::setTinSlopeType " +
						"type=" + _type);
				return;
			}
		}
		// This change is seen by every later getTinSlopeType call in the process.
		tinSlopeType = _type;
		Chk.wrt("TriPoint::setTinSlopeType " + "set type=" + _type);



	}	//end of func

	/**
	 * 傾斜タイプを返す
	 *
	 * @return
	 */
	public static final int getTinSlopeType() {
		return tinSlopeType;
	}

}
