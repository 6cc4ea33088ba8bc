package ixdefen.main.image;

import java.io.File;

import ixdefen.main.AppMediator;

/**
 * 平面写真作成(回転なし) のダイアログ。平面写真作成 と同じ項目（入力の画像と径間のCSV、出力の画像、CSV、シェープ）。
 * 値は DialogInit で、このメニューの設定ファイルに保存する。
 */
class ImageToPowerLineImage0Dialog extends ImageToPowerLineImageDialog {
	private static final long serialVersionUID = 1L;

	ImageToPowerLineImage0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, fileIni, appMediator);
	}
}
