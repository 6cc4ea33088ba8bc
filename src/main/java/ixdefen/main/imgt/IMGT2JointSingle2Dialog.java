package ixdefen.main.imgt;

import java.io.File;

import ixdefen.main.AppMediator;

/**
 * ２枚結合2 のダイアログ。項目は IMGT2JointSingleDialog と同じ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class IMGT2JointSingle2Dialog extends IMGT2JointSingleDialog {

	IMGT2JointSingle2Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, fileIni, appMediator);
	}
}
