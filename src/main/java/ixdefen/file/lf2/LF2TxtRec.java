package ixdefen.file.lf2;

/**
 * 国土調査登記情報の1行。地番と、所在（大字・字を含む文字列）。
 */
public class LF2TxtRec {
	/** 地番 */
	private final String placeName;
	/** 所在 */
	private final String placeRegion;

	public LF2TxtRec(String placeName, String placeRegion) {
		this.placeName = placeName;
		this.placeRegion = placeRegion;
	}

	/** 前後の空白を除いた地番（無いときは null） */
	public String getPlaceNameValid() {
		return (placeName == null) ? null : placeName.trim();
	}

	/** 前後の空白を除いた所在（無いときは null） */
	public String getPlaceRegionValid() {
		return (placeRegion == null) ? null : placeRegion.trim();
	}
}
