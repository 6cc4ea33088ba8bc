package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 2D表示の範囲確認Dialog。範囲を登録する一覧（チェック一覧か要確認一覧か）と、
 * 最初の2D表示の範囲を保存する KML ファイル（空ならば保存しない）と、その平面直角座標系を選ぶ。
 */
class DisplayRectInfoDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private AppMediator appMediator;
	private boolean isOK;

	private final JRadioButton jRadioButtonDestCheck = new JRadioButton("チェック一覧に登録する");
	private final JRadioButton jRadioButtonDestConfirm = new JRadioButton("要確認一覧に登録する");
	private final ButtonGroup buttonGroupDest = new ButtonGroup();
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator このアプリケーションの仲介者
	 */
	DisplayRectInfoDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true);
	}

	private void jbInit() throws Exception {
		setModal(true);
		JPanel jPanelDest = new JPanel(new GridLayout(2, 1, 0, 0));
		jPanelDest.setBorder(new TitledBorder("表示範囲の登録先"));
		buttonGroupDest.add(jRadioButtonDestCheck);
		buttonGroupDest.add(jRadioButtonDestConfirm);
		jRadioButtonDestCheck.setSelected(true);
		jPanelDest.add(jRadioButtonDestCheck);
		jPanelDest.add(jRadioButtonDestConfirm);

		JPanel jPanelKml = new JPanel(new BorderLayout());
		jPanelKml.setBorder(new TitledBorder("表示範囲をKMLに保存 (空ならば保存しない)"));
		jPanelKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		JPanel jPanelCoord = new JPanel(new BorderLayout());
		jPanelCoord.setBorder(new TitledBorder("平面直角座標系"));
		jPanelCoord.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);

		JPanel jPanelCenter = new JPanel(new GridLayout(3, 1, 0, 0));
		jPanelCenter.add(jPanelDest);
		jPanelCenter.add(jPanelKml);
		jPanelCenter.add(jPanelCoord);

		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				isOK = false;
				dispose();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DisplayRectInfoDialog");
			}
		});
		JPanel jPanelSouth = new JPanel();
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 設定を読み込む・保存する
	 * @param isRead 読み込みか
	 */
	private void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			dialogInit.readFile();
		}
		dialogInit.updateIni(jRadioButtonDestCheck, "jRadioButtonDestCheck", isRead);
		dialogInit.updateIni(jRadioButtonDestConfirm, "jRadioButtonDestConfirm", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		if (!isRead) {
			dialogInit.saveFile();
		}
	}

	/**
	 * ダイアログの入力を初期化します
	 */
	void initialize() {
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/** チェック一覧に登録するか (でなければ要確認一覧) */
	boolean isDestCheck() {
		return jRadioButtonDestCheck.isSelected();
	}

	/** 表示範囲を保存する KML ファイル. 空ならば保存しない */
	String getSaveKml() {
		return jTextFieldSaveKml.getText().trim();
	}

	/** 平面直角座標系の番号 (1から19) */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - getSize().height));
		setLocation(p.x, p.y);
	}

	private void processButtonOk() {
		updateIni(false);
		isOK = true;
		dispose();
	}
}
