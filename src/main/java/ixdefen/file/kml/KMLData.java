package ixdefen.file.kml;

import java.io.File;
import java.util.ArrayList;

/**
 * KML の１つの文書（KMZ では中の KML ごと）のプレイスマーク
 */
public class KMLData {

	/** 読み込んだファイル */
	private final File file;
	private final ArrayList<KMLPlacemark> placemarkList = new ArrayList<KMLPlacemark>();

	/**
	 * @param file 読み込んだファイル
	 */
	public KMLData(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public void addPlacemark(KMLPlacemark kmlPlacemark) {
		placemarkList.add(kmlPlacemark);
	}

	public boolean hasPlacemark() {
		return !placemarkList.isEmpty();
	}

	/** プレイスマーク、無ければ null */
	public KMLPlacemark[] getPlacemark() {
		if (placemarkList.isEmpty()) {
			return null;
		}
		return placemarkList.toArray(new KMLPlacemark[placemarkList.size()]);
	}
}
