package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * スナップショットDialog。3D表示の画像の大きさと、画像の扱い（表示・保存・印刷・コピー）を選ぶ。
 */
class SnapshotDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** 画像の大きさの選択: 表示の1倍から4倍, 決まった大きさ, 任意 */
	private static final String[] SIZE_NAMES = {
		"表示の大きさ", "表示の2倍", "表示の3倍", "表示の4倍",
		"720x480", "1024x768", "1152x864", "1280x768", "1280x960", "1280x1024",
		"1600x1400", "2000x1600", "4000x3200", "5000x4000", "任意",
	};
	private static final int INDEX_ANY = SIZE_NAMES.length - 1;

	private String menuName;
	private AppMediator appMediator;
	private boolean isOK;

	private final JRadioButton[] jRadioButtonSize = new JRadioButton[SIZE_NAMES.length];
	private final ButtonGroup buttonGroupSize = new ButtonGroup();
	private final JTextField jTextFieldImageWidth = new JTextField(6);
	private final JTextField jTextFieldImageHeight = new JTextField(6);
	private final JRadioButton jRadioButtonProcessView = new JRadioButton("画像を表示する");
	private final JRadioButton jRadioButtonProcessSave = new JRadioButton("画像をファイルに保存する");
	private final JRadioButton jRadioButtonProcessPrint = new JRadioButton("画像を印刷する");
	private final JRadioButton jRadioButtonProcessCopy = new JRadioButton("画像をクリップボードにコピーする");
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator このアプリケーションの仲介者
	 */
	SnapshotDialog(String menuName, AppMediator appMediator) {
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
		JPanel jPanelSize = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelSize.setBorder(new TitledBorder("画像の大きさ"));
		for (int ii = 0; ii < SIZE_NAMES.length; ii++) {
			jRadioButtonSize[ii] = new JRadioButton(SIZE_NAMES[ii]);
			buttonGroupSize.add(jRadioButtonSize[ii]);
			jPanelSize.add(jRadioButtonSize[ii]);
			jRadioButtonSize[ii].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		}
		jRadioButtonSize[0].setSelected(true);
		JPanel jPanelAny = new JPanel();
		jPanelAny.add(new JLabel("幅"));
		jPanelAny.add(jTextFieldImageWidth);
		jPanelAny.add(new JLabel("高さ"));
		jPanelAny.add(jTextFieldImageHeight);
		JPanel jPanelNorth = new JPanel(new BorderLayout());
		jPanelNorth.add(jPanelSize, BorderLayout.CENTER);
		jPanelNorth.add(jPanelAny, BorderLayout.SOUTH);

		JPanel jPanelProcess = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelProcess.setBorder(new TitledBorder("処理"));
		JRadioButton[] process = { jRadioButtonProcessView, jRadioButtonProcessSave, jRadioButtonProcessPrint, jRadioButtonProcessCopy };
		for (JRadioButton button : process) {
			buttonGroupProcess.add(button);
			jPanelProcess.add(button);
		}
		jRadioButtonProcessSave.setSelected(true);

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
				DialogHelp.processHelp("SnapshotDialog");
			}
		});
		JPanel jPanelSouth = new JPanel();
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelNorth, BorderLayout.NORTH);
		getContentPane().add(jPanelProcess, BorderLayout.CENTER);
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
		for (int ii = 0; ii < SIZE_NAMES.length; ii++) {
			dialogInit.updateIni(jRadioButtonSize[ii], "jRadioButtonSize" + ii, isRead);
		}
		dialogInit.updateIni(jTextFieldImageWidth, "jTextFieldImageWidth", isRead);
		dialogInit.updateIni(jTextFieldImageHeight, "jTextFieldImageHeight", isRead);
		dialogInit.updateIni(jRadioButtonProcessView, "jRadioButtonProcessView", isRead);
		dialogInit.updateIni(jRadioButtonProcessSave, "jRadioButtonProcessSave", isRead);
		dialogInit.updateIni(jRadioButtonProcessPrint, "jRadioButtonProcessPrint", isRead);
		dialogInit.updateIni(jRadioButtonProcessCopy, "jRadioButtonProcessCopy", isRead);
		if (!isRead) {
			dialogInit.saveFile();
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
		boolean isAny = jRadioButtonSize[INDEX_ANY].isSelected();
		jTextFieldImageWidth.setEnabled(isAny);
		jTextFieldImageHeight.setEnabled(isAny);
	}

	/**
	 * ダイアログの入力を初期化します。表示の大きさを「表示の大きさ」の選択に書き、
	 * 任意の大きさが空ならば表示の大きさにします。
	 * @param panelWidth 3D表示の幅
	 * @param panelHeight 3D表示の高さ
	 */
	void initialize(int panelWidth, int panelHeight) {
		jRadioButtonSize[0].setText(SIZE_NAMES[0] + " (" + panelWidth + "x" + panelHeight + ")");
		if (jTextFieldImageWidth.getText().trim().length() == 0) {
			jTextFieldImageWidth.setText(Integer.toString(panelWidth));
		}
		if (jTextFieldImageHeight.getText().trim().length() == 0) {
			jTextFieldImageHeight.setText(Integer.toString(panelHeight));
		}
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	boolean isSizePanelx1() {
		return jRadioButtonSize[0].isSelected();
	}

	boolean isSizePanelx2() {
		return jRadioButtonSize[1].isSelected();
	}

	boolean isSizePanelx3() {
		return jRadioButtonSize[2].isSelected();
	}

	boolean isSizePanelx4() {
		return jRadioButtonSize[3].isSelected();
	}

	boolean isSize720x480() {
		return jRadioButtonSize[4].isSelected();
	}

	boolean isSize1024x768() {
		return jRadioButtonSize[5].isSelected();
	}

	boolean isSize1152x864() {
		return jRadioButtonSize[6].isSelected();
	}

	boolean isSize1280x768() {
		return jRadioButtonSize[7].isSelected();
	}

	boolean isSize1280x960() {
		return jRadioButtonSize[8].isSelected();
	}

	boolean isSize1280x1024() {
		return jRadioButtonSize[9].isSelected();
	}

	boolean isSize1600x1400() {
		return jRadioButtonSize[10].isSelected();
	}

	boolean isSize2000x1600() {
		return jRadioButtonSize[11].isSelected();
	}

	boolean isSize4000x3200() {
		return jRadioButtonSize[12].isSelected();
	}

	boolean isSize5000x4000() {
		return jRadioButtonSize[13].isSelected();
	}

	boolean isSizeAny() {
		return jRadioButtonSize[INDEX_ANY].isSelected();
	}

	int getImageWidth() {
		return Integer.parseInt(jTextFieldImageWidth.getText().trim());
	}

	int getImageHeight() {
		return Integer.parseInt(jTextFieldImageHeight.getText().trim());
	}

	boolean isProcessView() {
		return jRadioButtonProcessView.isSelected();
	}

	boolean isProcessSave() {
		return jRadioButtonProcessSave.isSelected();
	}

	boolean isProcessPrint() {
		return jRadioButtonProcessPrint.isSelected();
	}

	boolean isProcessCopy() {
		return jRadioButtonProcessCopy.isSelected();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (!isSizeAny()) {
			return true;
		}
		return SwingUtil.checkPositiveDouble(menuName, "幅", jTextFieldImageWidth)
				&& SwingUtil.checkPositiveDouble(menuName, "高さ", jTextFieldImageHeight)
				&& checkInteger(jTextFieldImageWidth, "幅") && checkInteger(jTextFieldImageHeight, "高さ");
	}

	private boolean checkInteger(JTextField jTextField, String itemName) {
		try {
			Integer.parseInt(jTextField.getText().trim());
			return true;
		} catch (NumberFormatException e) {
			appMediator.showWarningDialog(menuName, itemName + "は整数にしてください");
			return false;
		}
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
		if (!checkValid()) {
			return;
		}
		updateIni(false);
		isOK = true;
		dispose();
	}
}
