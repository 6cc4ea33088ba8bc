package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.file.lf2.LF2HedElem;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 地区別情報のダイアログ。編集では入力をLF2データの地区別情報に写し、
 * ファイル作成では入力を地区別情報ファイル(.hed)に書く。
 */
class LF2HedDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final String menuName;
	/** 開いているデータの地区別情報を編集するとき true、ファイルを作るとき false */
	private final boolean isEdit;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelItem = new JPanel();
	/** 項目ごとの入力 */
	private final JTextField[] jTextFieldItem = new JTextField[LF2HedElem.ITEM_NAME.length];
	private final JPanel jPanelSaveHed = new JPanel();
	private final JTextField jTextFieldSaveHed = new JTextField();
	private final JButton jButtonSaveHed = new JButton("選択...");

	/**
	 * @param menuName メニュー名
	 * @param isEdit 開いているデータの地区別情報を編集するとき true、ファイルを作るとき false
	 */
	LF2HedDialog(String menuName, boolean isEdit) {
		setTitle(menuName);
		this.menuName = menuName;
		this.isEdit = isEdit;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LF2HedDialog");
			}
		});
		// 編集はOKを待ってから地区別情報に写すのでモーダル
		setModal(isEdit);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelItem.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地区別情報", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelItem.setLayout(new GridLayout(0, 2, 0, 0));
		for (int ii = 0; ii < jTextFieldItem.length; ii++) {
			jTextFieldItem[ii] = new JTextField(20);
			jPanelItem.add(new JLabel(LF2HedElem.ITEM_NAME[ii]));
			jPanelItem.add(jTextFieldItem[ii]);
		}
		jPanelCenter.add(jPanelItem, BorderLayout.CENTER);
		if (!isEdit) {
			jPanelSaveHed.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地区別情報ファイル(.hed)出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
			jPanelSaveHed.setLayout(new BorderLayout(0, 0));
			jPanelSaveHed.add(jTextFieldSaveHed, BorderLayout.CENTER);
			jPanelSaveHed.add(jButtonSaveHed, BorderLayout.EAST);
			jButtonSaveHed.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogSave.selectSaveAny(true, jTextFieldSaveHed, appMediator.getLandFrame());
				}
			});
			jPanelCenter.add(jPanelSaveHed, BorderLayout.SOUTH);
		}
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonHelp, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 表示の前に入力を地区別情報の値にする
	 * @param hedElem 地区別情報（null なら空）
	 */
	void initialize(LF2HedElem hedElem, AppMediator appMediator) {
		this.appMediator = appMediator;
		for (int ii = 0; ii < jTextFieldItem.length; ii++) {
			jTextFieldItem[ii].setText((hedElem == null) ? "" : hedElem.getValue(ii));
		}
		isOK = false;
	}

	/**
	 * OKが押されたかを返します
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 入力を地区別情報に写す
	 */
	void updateHedElem(LF2HedElem hedElem) {
		for (int ii = 0; ii < jTextFieldItem.length; ii++) {
			hedElem.setValue(ii, jTextFieldItem[ii].getText());
		}
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * OK button が押された。ファイル作成では地区別情報ファイルを書く
	 */
	private void processButtonOk() {
		if (!isEdit) {
			if (!SwingUtil.checkString(menuName, "地区別情報ファイル(.hed)出力ファイル", jTextFieldSaveHed)) {
				return;
			}
			String path = jTextFieldSaveHed.getText();
			if (!StringUtil.isSameExtension(path, "hed")) {
				path += ".hed";
			}
			File file = new File(path);
			LF2HedElem hedElem = new LF2HedElem();
			updateHedElem(hedElem);
			LandReport landReport = appMediator.getLandReport();
			if (!hedElem.writeHedFile(file, landReport)) {
				return;
			}
			landReport.reportSave(file);
		}
		isOK = true;
		this.dispose();
	}

	/**
	 * Cancel button が押された
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}
}
