package ixdefen.swing;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * ヘルプを表示する。
 * <p>
 * ヘルプはインストールフォルダ（カレントフォルダ）の「help」フォルダの「{名前}.pdf」である。
 * ブラウザが設定されていれば（[ヘルプ]-[ヘルプのブラウザ設定]）そのブラウザで、
 * なければこのコンピュータの既定のアプリケーションで開く。
 */
public class DialogHelp {

	/** ヘルプのフォルダ名 */
	private static final String FOLDER_HELP = "help";
	/** ヘルプの拡張子 */
	private static final String EXTENSION = ".pdf";

	/** ヘルプを開くブラウザ (null ならば既定のアプリケーション) */
	private static String browserPath = null;

	/**
	 * ヘルプを開くブラウザを設定する。
	 * @param path ブラウザのパス. null ならば既定のアプリケーション
	 */
	public static void setBrowserPath(String path) {
		browserPath = path;
	}

	/**
	 * ヘルプを開くブラウザを返す。
	 * @return ブラウザのパス. null ならば既定のアプリケーション
	 */
	public static String getBrowserPath() {
		return browserPath;
	}

	/**
	 * ヘルプのファイルを返す。
	 * @param name ヘルプの名前 (ダイアログのクラス名など)
	 * @return ヘルプのファイル
	 */
	public static File getHelpFile(String name) {
		return new File(new File(System.getProperty("user.dir"), FOLDER_HELP), name + EXTENSION);
	}

	/**
	 * ヘルプを開く。
	 * @param name ヘルプの名前 (ダイアログのクラス名など)
	 */
	public static void processHelp(String name) {
		File file = getHelpFile(name);
		Chk.wrt("DialogHelp::processHelp " + file.getAbsolutePath());
		if (!file.isFile()) {
			JOptionPane.showMessageDialog(null, "ヘルプ「" + file.getAbsolutePath() + "」がありません",
					"ヘルプ", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			String browser = browserPath;
			if (browser != null && new File(browser).exists()) {
				new ProcessBuilder(browser, file.getAbsolutePath()).start();
			} else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
			} else {
				JOptionPane.showMessageDialog(null, "ヘルプを開くブラウザを設定してください",
						"ヘルプ", JOptionPane.WARNING_MESSAGE);
			}
		} catch (IOException e) {
			ErrorLog.println("DialogHelp::processHelp IOException " + e.getMessage());
		}
	}
}
