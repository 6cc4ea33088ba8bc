package ixdefen.main.imgt;

import java.io.File;

import ixdefen.main.AppMediator;

/**
 * 2枚の画像結合方式1 のダイアログ。項目は IMGT2JointWhole0Dialog と同じ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class IMGT2JointWhole1Dialog extends IMGT2JointWhole0Dialog {

	IMGT2JointWhole1Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, fileIni, appMediator);
	}
}
