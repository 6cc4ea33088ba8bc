package ixdefen.file.tif;

/**
 * TIFF(標高)の保存の選択。
 * GeoKeyDirectory(34735) に平面直角座標系番号などを記録する（既定は記録する）、
 * ワールドファイル(.tfw)も保存する（既定は保存しない）。
 */
public class TIFElevSaveOption {

	/** 34735 GeoKeyDirectory を記録する */
	private boolean isAppendTag34735 = true;
	/** ワールドファイルも保存する */
	private boolean isSaveWorldFile = false;

	public void setAppendTag34735False() {
		isAppendTag34735 = false;
	}

	public void setSaveWorldFileTrue() {
		isSaveWorldFile = true;
	}

	public void setSaveWorldFile(boolean isSaveWorldFile) {
		this.isSaveWorldFile = isSaveWorldFile;
	}

	boolean isAppendTag34735() {
		return isAppendTag34735;
	}

	boolean isSaveWorldFile() {
		return isSaveWorldFile;
	}
}
