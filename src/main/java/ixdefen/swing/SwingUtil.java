package ixdefen.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * ダイアログの入力の確認などの Swing の小さな処理。
 */
public class SwingUtil {

	/** 暗い灰色 */
	public static final Color COLOR_DARKGRAY = new Color(64, 64, 64);
	/** 明るい灰色 */
	public static final Color COLOR_LIGHTGRAY = new Color(192, 192, 192);

	/** 平面直角座標系の数 */
	private static final int COORD_SYSTEM_COUNT = 19;

	/** ファイル選択の高さを増やす割合 */
	private static final double FILE_CHOOSER_HEIGHT_RATIO = 1.5;

	/**
	 * テキストフィールドに入力があるかを確かめる。なければ警告する。
	 * @param menuName メニュー名 (警告の題)
	 * @param itemName 項目名
	 * @param jTextField テキストフィールド
	 * @return 入力があれば true
	 */
	public static boolean checkString(String menuName, String itemName, JTextField jTextField) {
		String text = jTextField.getText();
		if (text == null || text.trim().length() == 0) {
			showWarning(menuName, itemName + "が入力されていません", jTextField);
			return false;
		}
		return true;
	}

	/**
	 * テキストフィールドが正の数かを確かめる。でなければ警告する。
	 * @param menuName メニュー名 (警告の題)
	 * @param itemName 項目名
	 * @param jTextField テキストフィールド
	 * @return 正の数なら true
	 */
	public static boolean checkPositiveDouble(String menuName, String itemName, JTextField jTextField) {
		if (!checkString(menuName, itemName, jTextField)) {
			return false;
		}
		double value;
		try {
			value = Double.parseDouble(jTextField.getText().trim());
		} catch (NumberFormatException e) {
			showWarning(menuName, itemName + "が数値ではありません", jTextField);
			return false;
		}
		if (!(value > 0.0)) {
			showWarning(menuName, itemName + "は正の数にしてください", jTextField);
			return false;
		}
		return true;
	}

	/**
	 * テキストフィールドが正の整数かを確かめる。でなければ警告する。
	 * @param menuName メニュー名 (警告の題)
	 * @param itemName 項目名
	 * @param jTextField テキストフィールド
	 * @return 正の整数なら true
	 */
	public static boolean checkPositiveInt(String menuName, String itemName, JTextField jTextField) {
		if (!checkPositiveDouble(menuName, itemName, jTextField)) {
			return false;
		}
		try {
			Integer.parseInt(jTextField.getText().trim());
		} catch (NumberFormatException e) {
			showWarning(menuName, itemName + "は正の整数にしてください", jTextField);
			return false;
		}
		return true;
	}

	private static void showWarning(String title, String message, Component component) {
		JOptionPane.showMessageDialog(component, message, title, JOptionPane.WARNING_MESSAGE);
		component.requestFocus();
	}

	/**
	 * ファイル選択の高さを増やし、一度に多くのファイルを見せる。
	 * @param jFileChooser ファイル選択
	 */
	public static void increaseFileChooserHeight(JFileChooser jFileChooser) {
		Dimension size = jFileChooser.getPreferredSize();
		jFileChooser.setPreferredSize(new Dimension(size.width, (int)(size.height * FILE_CHOOSER_HEIGHT_RATIO)));
	}

	/**
	 * コンボボックスに平面直角座標系(1系から19系)を入れる。選択の番号+1 が系の番号である。
	 * @param jComboBox コンボボックス
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void initializeComboBoxCoordSystemNumber(JComboBox jComboBox) {
		jComboBox.removeAllItems();
		for (int ii = 1; ii <= COORD_SYSTEM_COUNT; ii++) {
			jComboBox.addItem(ii + "系");
		}
		jComboBox.setSelectedIndex(0);
	}

	/** ダイアログを親の真ん中に置き、画面の外にはみ出さないようにする */
	public static void setLocationToCenter(Window dialog, JFrame frame) {
		Dimension dialogSize = dialog.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = dialog.getToolkit().getScreenSize();
		Point point = frame.getLocation();
		point.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		point.x = Math.max(0, Math.min(point.x, screenSize.width - dialogSize.width));
		point.y = Math.max(0, Math.min(point.y, screenSize.height - dialogSize.height));
		dialog.setLocation(point.x, point.y);
	}
}
