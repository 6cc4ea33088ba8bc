package ixdefen.file.las;

/**
 * LASReader が読んだ点を1点ずつ受け取るもの。
 * setLasPointProcessable で渡すと、LASReader は点を配列にためずにこちらへ渡す。
 */
public interface LASPointProcessable {

	/**
	 * 読んだ点を1点受け取ります
	 * @param lasPoint 点 (ヘッダが設定済み)
	 */
	void processLasPoint(LASPoint lasPoint);
}
