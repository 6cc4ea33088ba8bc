package ixdefen.main.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * パートリストアップDialog。対象のシェープファイル、レコードの条件（現存、表題部区分、補助区分）、
 * パートの条件（複数パート、外周が複数、頂点数、内周、連続辺の長さ）、
 * 処理（リストアップか削除か）を選ぶ。
 */
class CommonQueryDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final String menuName;
	private final AppMediator appMediator;
	private boolean isOK;

	private final JCheckBox jCheckBoxFileAllTarget = new JCheckBox("全てのファイル", true);
	private final JList<String> jListFileTarget = new JList<String>();
	private final JCheckBox jCheckBoxIgnoreHidden = new JCheckBox("現存のみ (IFLAG が 1 のレコードを除く)", true);
	private final JCheckBox jCheckBoxCD_KUBUN = new JCheckBox("表題部区分 (CD_KUBUN) が");
	private final JTextField jTextFieldCD_KUBUN = new JTextField("1", 4);
	private final JCheckBox jCheckBoxCD_HOJYO = new JCheckBox("補助区分 (CD_HOJYO) が");
	private final JTextField jTextFieldCD_HOJYO = new JTextField("0", 4);
	private final JCheckBox jCheckBoxPluralPart = new JCheckBox("複数のパートがあるレコードのみ");
	private final JCheckBox jCheckBoxPluralOuter = new JCheckBox("外周が複数のポリゴンのみ (外周のみ)");
	private final JCheckBox jCheckBoxVertexCheck = new JCheckBox("頂点数で選ぶ");
	private final JRadioButton jRadioButtonVertex2Only = new JRadioButton("2点のみ", true);
	private final JRadioButton jRadioButtonVertex3Over = new JRadioButton("3点以上");
	private final JRadioButton jRadioButtonVertex7Over = new JRadioButton("7点以上");
	private final ButtonGroup buttonGroupVertex = new ButtonGroup();
	private final JCheckBox jCheckBoxConditionInnerCircumference = new JCheckBox("ポリゴンの内周 (面積が正) を除く");
	private final JCheckBox jCheckBoxLengthPolyMin = new JCheckBox("長さ(2D)が次の値以下のパートのみ");
	private final JTextField jTextFieldLengthPolyMin = new JTextField("1.0", 8);
	private final JRadioButton jRadioButtonProcessList = new JRadioButton("リストアップする", true);
	private final JRadioButton jRadioButtonProcessDelete = new JRadioButton("削除する");
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param fileNames 対象にできるファイル名
	 * @param frame 親
	 * @param appMediator このアプリケーションの仲介者
	 */
	CommonQueryDialog(String menuName, String[] fileNames, JFrame frame, AppMediator appMediator) {
		super(frame, menuName, true);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		jListFileTarget.setListData(fileNames);
		updateIni(true);
	}

	private void jbInit() throws Exception {
		JPanel jPanelFile = new JPanel(new BorderLayout());
		jPanelFile.setBorder(new TitledBorder("対象のシェープファイル"));
		jPanelFile.add(jCheckBoxFileAllTarget, BorderLayout.NORTH);
		JScrollPane jScrollPane = new JScrollPane(jListFileTarget);
		jScrollPane.setPreferredSize(new Dimension(300, 100));
		jPanelFile.add(jScrollPane, BorderLayout.CENTER);

		JPanel jPanelRecord = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelRecord.setBorder(new TitledBorder("レコード"));
		jPanelRecord.add(jCheckBoxIgnoreHidden);
		jPanelRecord.add(row(jCheckBoxCD_KUBUN, jTextFieldCD_KUBUN));
		jPanelRecord.add(row(jCheckBoxCD_HOJYO, jTextFieldCD_HOJYO));

		JPanel jPanelPart = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelPart.setBorder(new TitledBorder("パート"));
		jPanelPart.add(jCheckBoxPluralPart);
		jPanelPart.add(jCheckBoxPluralOuter);
		buttonGroupVertex.add(jRadioButtonVertex2Only);
		buttonGroupVertex.add(jRadioButtonVertex3Over);
		buttonGroupVertex.add(jRadioButtonVertex7Over);
		jPanelPart.add(row(jCheckBoxVertexCheck, jRadioButtonVertex2Only, jRadioButtonVertex3Over, jRadioButtonVertex7Over));
		jPanelPart.add(jCheckBoxConditionInnerCircumference);
		jPanelPart.add(row(jCheckBoxLengthPolyMin, jTextFieldLengthPolyMin));

		JPanel jPanelProcess = new JPanel(new GridLayout(1, 2, 0, 0));
		jPanelProcess.setBorder(new TitledBorder("処理"));
		buttonGroupProcess.add(jRadioButtonProcessList);
		buttonGroupProcess.add(jRadioButtonProcessDelete);
		jPanelProcess.add(jRadioButtonProcessList);
		jPanelProcess.add(jRadioButtonProcessDelete);

		JPanel jPanelCenter = new JPanel(new BorderLayout());
		jPanelCenter.add(jPanelRecord, BorderLayout.NORTH);
		jPanelCenter.add(jPanelPart, BorderLayout.CENTER);
		jPanelCenter.add(jPanelProcess, BorderLayout.SOUTH);

		ActionListener enabled = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		JCheckBox[] checks = { jCheckBoxFileAllTarget, jCheckBoxCD_KUBUN, jCheckBoxCD_HOJYO, jCheckBoxPluralPart,
			jCheckBoxVertexCheck, jCheckBoxLengthPolyMin };
		for (JCheckBox check : checks) {
			check.addActionListener(enabled);
		}

		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				isOK = false;
				dispose();
			}
		});
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("CommonQueryDialog");
			}
		});
		JPanel jPanelSouth = new JPanel();
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelFile, BorderLayout.NORTH);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	private static JPanel row(java.awt.Component... components) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		for (java.awt.Component component : components) {
			panel.add(component);
		}
		return panel;
	}

	/**
	 * 設定を読み込む・保存する
	 * @param isRead 読み込みか
	 */
	private void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(menuName, "CommonQueryAction");
		if (isRead) {
			dialogInit.readFile();
		}
		dialogInit.updateIni(jCheckBoxFileAllTarget, "jCheckBoxFileAllTarget", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreHidden, "jCheckBoxIgnoreHidden", isRead);
		dialogInit.updateIni(jCheckBoxCD_KUBUN, "jCheckBoxCD_KUBUN", isRead);
		dialogInit.updateIni(jTextFieldCD_KUBUN, "jTextFieldCD_KUBUN", isRead);
		dialogInit.updateIni(jCheckBoxCD_HOJYO, "jCheckBoxCD_HOJYO", isRead);
		dialogInit.updateIni(jTextFieldCD_HOJYO, "jTextFieldCD_HOJYO", isRead);
		dialogInit.updateIni(jCheckBoxPluralPart, "jCheckBoxPluralPart", isRead);
		dialogInit.updateIni(jCheckBoxPluralOuter, "jCheckBoxPluralOuter", isRead);
		dialogInit.updateIni(jCheckBoxVertexCheck, "jCheckBoxVertexCheck", isRead);
		dialogInit.updateIni(jRadioButtonVertex2Only, "jRadioButtonVertex2Only", isRead);
		dialogInit.updateIni(jRadioButtonVertex3Over, "jRadioButtonVertex3Over", isRead);
		dialogInit.updateIni(jRadioButtonVertex7Over, "jRadioButtonVertex7Over", isRead);
		dialogInit.updateIni(jCheckBoxConditionInnerCircumference, "jCheckBoxConditionInnerCircumference", isRead);
		dialogInit.updateIni(jCheckBoxLengthPolyMin, "jCheckBoxLengthPolyMin", isRead);
		dialogInit.updateIni(jTextFieldLengthPolyMin, "jTextFieldLengthPolyMin", isRead);
		dialogInit.updateIni(jRadioButtonProcessList, "jRadioButtonProcessList", isRead);
		dialogInit.updateIni(jRadioButtonProcessDelete, "jRadioButtonProcessDelete", isRead);
		if (!isRead) {
			dialogInit.saveFile();
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
		jListFileTarget.setEnabled(!jCheckBoxFileAllTarget.isSelected());
		jTextFieldCD_KUBUN.setEnabled(jCheckBoxCD_KUBUN.isSelected());
		jTextFieldCD_HOJYO.setEnabled(jCheckBoxCD_HOJYO.isSelected());
		jCheckBoxPluralOuter.setEnabled(jCheckBoxPluralPart.isSelected());
		boolean isVertex = jCheckBoxVertexCheck.isSelected();
		jRadioButtonVertex2Only.setEnabled(isVertex);
		jRadioButtonVertex3Over.setEnabled(isVertex);
		jRadioButtonVertex7Over.setEnabled(isVertex);
		jTextFieldLengthPolyMin.setEnabled(jCheckBoxLengthPolyMin.isSelected());
	}

	/**
	 * ダイアログの入力を初期化します。対象にできるファイルを入れ直します。
	 * @param fileNames 対象にできるファイル名
	 */
	void initialize(String[] fileNames) {
		jListFileTarget.setListData(fileNames);
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	boolean isFileAllTarget() {
		return jCheckBoxFileAllTarget.isSelected();
	}

	String[] getSelectedFileNamesTarget() {
		List<String> selected = jListFileTarget.getSelectedValuesList();
		return selected.toArray(new String[selected.size()]);
	}

	boolean isIgnoreHidden() {
		return jCheckBoxIgnoreHidden.isSelected();
	}

	boolean isCD_KUBUN() {
		return jCheckBoxCD_KUBUN.isSelected();
	}

	int getCD_KUBUN() {
		return Integer.parseInt(jTextFieldCD_KUBUN.getText().trim());
	}

	boolean isCD_HOJYO() {
		return jCheckBoxCD_HOJYO.isSelected();
	}

	int getCD_HOJYO() {
		return Integer.parseInt(jTextFieldCD_HOJYO.getText().trim());
	}

	boolean isPluralPart() {
		return jCheckBoxPluralPart.isSelected();
	}

	/** 外周が複数のポリゴンのみか (複数パートのときだけ効く) */
	boolean isPluralOuter() {
		return jCheckBoxPluralPart.isSelected() && jCheckBoxPluralOuter.isSelected();
	}

	boolean isVertexCheck() {
		return jCheckBoxVertexCheck.isSelected();
	}

	boolean isVertex2Only() {
		return jRadioButtonVertex2Only.isSelected();
	}

	boolean isVertex3Over() {
		return jRadioButtonVertex3Over.isSelected();
	}

	boolean isVertex7Over() {
		return jRadioButtonVertex7Over.isSelected();
	}

	boolean isConditionInnerCircumference() {
		return jCheckBoxConditionInnerCircumference.isSelected();
	}

	boolean isLengthPolyMin() {
		return jCheckBoxLengthPolyMin.isSelected();
	}

	double getLengthPolyMin() {
		return Double.parseDouble(jTextFieldLengthPolyMin.getText().trim());
	}

	boolean isProcessDelete() {
		return jRadioButtonProcessDelete.isSelected();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (!jCheckBoxFileAllTarget.isSelected() && jListFileTarget.getSelectedIndices().length == 0) {
			appMediator.showWarningDialog(menuName, "対象のシェープファイルを選んでください");
			return false;
		}
		if (!checkInteger(jCheckBoxCD_KUBUN, jTextFieldCD_KUBUN, "表題部区分")
				|| !checkInteger(jCheckBoxCD_HOJYO, jTextFieldCD_HOJYO, "補助区分")) {
			return false;
		}
		if (jCheckBoxLengthPolyMin.isSelected()
				&& !SwingUtil.checkPositiveDouble(menuName, "長さ", jTextFieldLengthPolyMin)) {
			return false;
		}
		return true;
	}

	private boolean checkInteger(JCheckBox jCheckBox, JTextField jTextField, String itemName) {
		if (!jCheckBox.isSelected()) {
			return true;
		}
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
