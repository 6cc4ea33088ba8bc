package ixdefen.main.image;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

import ixdefen.swing.DialogInit;

/**
 * 画像を開くファイル選択に付ける設定の部品の元。選んだフォルダと部品の値を
 * DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
abstract class ImageReadBasePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	protected final String menuName;
	/** この部品を付けるファイル選択 */
	protected final JFileChooser jFileChooser;

	ImageReadBasePanel(String menuName, JFileChooser jFileChooser) {
		this.menuName = menuName;
		this.jFileChooser = jFileChooser;
	}

	/**
	 * 設定ファイルを読み込む（true）、保存する（false）。
	 * @param isRead 読み込みか
	 */
	void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(menuName, getClass().getSimpleName());
		if (isRead) {
			dialogInit.readFile();
		}
		updateIni(dialogInit, isRead);
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		if (!isRead) {
			dialogInit.saveFile();
		}
	}

	/**
	 * 部品の値を設定と読み書きする。
	 * @param dialogInit 設定
	 * @param isRead 読み込みか
	 */
	abstract void updateIni(DialogInit dialogInit, boolean isRead);

	/**
	 * 設定を読み込んで表示する。
	 */
	void initialize() {
		updateIni(true);
	}
}
