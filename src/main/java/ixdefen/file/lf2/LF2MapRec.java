package ixdefen.file.lf2;

/**
 * データが使われている地図の地図番号の1行。
 */
public class LF2MapRec {
	/** 地図番号 */
	private final String mapNumber;

	public LF2MapRec(String mapNumber) {
		this.mapNumber = mapNumber;
	}

	public String getMapNumber() {
		return mapNumber;
	}
}
