package ixdefen.util;

import java.io.File;

/**
 * 起動しているアプリケーションの情報。
 */
public class AppInfo {

	/** ユーザーフォルダがないときの ini フォルダ (ホームフォルダの下) */
	private static final String FOLDER_VENDOR = "WelraTroSystems";
	private static final String FOLDER_INI = "ini";

	/**
	 * アプリケーション名を返す。起動クラスが {@link RunEnvironment} に渡した名前である。
	 * @return アプリケーション名
	 */
	public static String getApplicationName() {
		return RunEnvironment.getApplicationName();
	}

	/**
	 * 設定(ini)ファイルを置くフォルダを返す。
	 * {@link RunEnvironment#getFolderIni()} が準備されていればそれ、なければ
	 * ホームフォルダの「WelraTroSystems/ini」（なければ作る）。
	 * @return ini フォルダ
	 */
	public static File getFolderIni() {
		File folder = RunEnvironment.getFolderIni();
		if (folder != null) {
			return folder;
		}
		folder = new File(new File(System.getProperty("user.home"), FOLDER_VENDOR), FOLDER_INI);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			ErrorLog.println("AppInfo::getFolderIni cannot make " + folder.getAbsolutePath());
		}
		return folder;
	}
}
