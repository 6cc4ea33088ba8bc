package ixdefen.file.sim;

import ixdefen.j3d.loader.SIMScene;

/**
 * ＳＩＭ要素の親
 */
public class SIMElem {

	/** 行番号 **/
	protected int lineNumber;
	/**
	 * このクラスオブジェクトが含まれるデータファイル
	 * <br>全クラス共通
	 */
	protected SIMData simData;

    /**
     * ここでだけ参照するシーン(主に３Ｄテキスト表示)
     */
	protected SIMScene simScene;
	
	/**
	 * コンストラクター
	 * @param simData 含まれるデータファイル
	 * @param lineNumber 行番号
	 */
    SIMElem(SIMData simData, int lineNumber){
		this.lineNumber = lineNumber;
		this.simData = simData;
    }

    /**
     * ファイル名を取得
     * @return ファイル名、データファイルが無い場合はnull
     */
	public String getFileName(){
        // Returns null when the element has no data file.
        if(simData == null) return null;
        return simData.getFileName();
	}

	/**
	 * Must be set before SIMField.showPlaceText, which calls addText on this scene.
	 */
	public void setSimScene(SIMScene simScene){
		this.simScene = simScene;
	}

	public final int getLineNumber(){
		return lineNumber;
	}
}
