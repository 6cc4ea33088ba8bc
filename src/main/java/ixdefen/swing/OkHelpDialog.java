package ixdefen.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * 「OK」と「ヘルプ」のある警告ダイアログ。
 */
public class OkHelpDialog {

	/**
	 * 警告を表示する。「ヘルプ」を押すとヘルプを開く。
	 * @param title 題
	 * @param message メッセージ
	 * @param helpName ヘルプの名前
	 * @param parent 親
	 */
	public static void showDialog(String title, String message, String helpName, Component parent) {
		Object[] options = { "OK", "ヘルプ" };
		int selected = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		if (selected == 1) {
			DialogHelp.processHelp(helpName);
		}
	}
}
