package ixdefen.file.zip;

/**
 * {@link ZIPMultiInput} の中のエントリのパス。フォルダとファイル名を「/」でつなぐ。
 */
public class ZIPPath {

	private final String folder;
	private final String name;
	private final ZIPMultiInput zipMultiInput;

	/**
	 * @param folder フォルダ ("" ならば根)
	 * @param name ファイル名
	 * @param zipMultiInput 読む zip
	 */
	public ZIPPath(String folder, String name, ZIPMultiInput zipMultiInput) {
		this.folder = (folder == null) ? "" : folder;
		this.name = name;
		this.zipMultiInput = zipMultiInput;
	}

	/**
	 * エントリのパスを返す。例 フォルダ "a/b", 名前 "c.lod" は "a/b/c.lod"、フォルダ "" は "c.lod"。
	 */
	public String getPath() {
		if (folder.length() == 0) {
			return name;
		}
		return folder.endsWith("/") ? folder + name : folder + "/" + name;
	}

	/** フォルダ */
	public String getFolder() {
		return folder;
	}

	/** ファイル名 */
	public String getName() {
		return name;
	}

	/** 読む zip */
	public ZIPMultiInput getZipMultiInput() {
		return zipMultiInput;
	}
}
