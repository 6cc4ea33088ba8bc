package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.vecmath.Point3d;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

/**
 * TINReadSheetDialog
 */
public class TINReadSheetDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxScale500 = new JCheckBox("地図情報レベル500");
	private final JCheckBox jCheckBoxScale1000 = new JCheckBox("地図情報レベル1000");
	private final ButtonGroup buttonGroupScale2500 = new ButtonGroup();
	private final JRadioButton jRadioButtonScale2500Four = new JRadioButton("2500の4分割");
	private final JRadioButton jRadioButtonScale2500Whole = new JRadioButton("2500");
	private final JCheckBox jCheckBoxScale5000 = new JCheckBox("地図情報レベル5000");
	private final JCheckBox jCheckBoxScale10000 = new JCheckBox("地図情報レベル10000");
	private final JTextField jTextFieldFolder = new JTextField(10);
	private final JTextField jTextFieldRectSize = new JTextField(10);
	private final JTextField jTextFieldOffsetMeter = new JTextField(10);
	private final JTextField jTextFieldReferencePointX = new JTextField("0.0", 8);
	private final JTextField jTextFieldReferencePointY = new JTextField("0.0", 8);
	private final JTextField jTextFieldReferencePointZ = new JTextField("0.0", 8);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public TINReadSheetDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.title = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Iniファイルの読み込み
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		setModal(true);
		jCheckBoxScale500.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxScale1000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupScale2500 = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupScale2500.setBorder(new TitledBorder(null, "地図情報レベル2500", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupScale2500.add(jRadioButtonScale2500Four);
		jPanelGroupScale2500.add(jRadioButtonScale2500Four);
		jRadioButtonScale2500Four.setSelected(true);
		jRadioButtonScale2500Four.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupScale2500.add(jRadioButtonScale2500Whole);
		jPanelGroupScale2500.add(jRadioButtonScale2500Whole);
		jRadioButtonScale2500Whole.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxScale5000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxScale10000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelFolder = new JPanel(new BorderLayout(0, 0));
		jPanelFolder.setBorder(new TitledBorder(null, "フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolder.add(jTextFieldFolder, BorderLayout.CENTER);
		JPanel jPanelRectSize = new JPanel(new BorderLayout(0, 0));
		jPanelRectSize.setBorder(new TitledBorder(null, "範囲の幅と高さ(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelRectSize.add(jTextFieldRectSize, BorderLayout.CENTER);
		jTextFieldRectSize.setText("1.0");
		JPanel jPanelOffsetMeter = new JPanel(new BorderLayout(0, 0));
		jPanelOffsetMeter.setBorder(new TitledBorder(null, "表示の標高のオフセット(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOffsetMeter.add(jTextFieldOffsetMeter, BorderLayout.CENTER);
		jTextFieldOffsetMeter.setText("-0.1");
		JPanel jPanelReferencePoint = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanelReferencePoint.setBorder(new TitledBorder(null, "基準点(X, Y, Z)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JPanel jPanelReferencePointX = new JPanel(new BorderLayout(0, 0));
		jPanelReferencePointX.setBorder(new TitledBorder(null, "X", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelReferencePointX.add(jTextFieldReferencePointX, BorderLayout.CENTER);
		jPanelReferencePoint.add(jPanelReferencePointX);
		JPanel jPanelReferencePointY = new JPanel(new BorderLayout(0, 0));
		jPanelReferencePointY.setBorder(new TitledBorder(null, "Y", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelReferencePointY.add(jTextFieldReferencePointY, BorderLayout.CENTER);
		jPanelReferencePoint.add(jPanelReferencePointY);
		JPanel jPanelReferencePointZ = new JPanel(new BorderLayout(0, 0));
		jPanelReferencePointZ.setBorder(new TitledBorder(null, "Z", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelReferencePointZ.add(jTextFieldReferencePointZ, BorderLayout.CENTER);
		jPanelReferencePoint.add(jPanelReferencePointZ);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxScale500);
		jPanelCenter.add(jCheckBoxScale1000);
		jPanelCenter.add(jPanelGroupScale2500);
		jPanelCenter.add(jCheckBoxScale5000);
		jPanelCenter.add(jCheckBoxScale10000);
		jPanelCenter.add(jPanelFolder);
		jPanelCenter.add(jPanelRectSize);
		jPanelCenter.add(jPanelOffsetMeter);
		jPanelCenter.add(jPanelReferencePoint);
		JPanel jPanelSouth = new JPanel();
		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TINReadSheetDialog");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead 読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
	 */
	public void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxScale500, "jCheckBoxScale500", isRead);
		dialogInit.updateIni(jCheckBoxScale1000, "jCheckBoxScale1000", isRead);
		dialogInit.updateIni(jRadioButtonScale2500Four, "jRadioButtonScale2500Four", isRead);
		dialogInit.updateIni(jRadioButtonScale2500Whole, "jRadioButtonScale2500Whole", isRead);
		dialogInit.updateIni(jCheckBoxScale5000, "jCheckBoxScale5000", isRead);
		dialogInit.updateIni(jCheckBoxScale10000, "jCheckBoxScale10000", isRead);
		dialogInit.updateIni(jTextFieldFolder, "jTextFieldFolder", isRead);
		dialogInit.updateIni(jTextFieldRectSize, "jTextFieldRectSize", isRead);
		dialogInit.updateIni(jTextFieldOffsetMeter, "jTextFieldOffsetMeter", isRead);
		dialogInit.updateIni(jTextFieldReferencePointX, "jTextFieldReferencePointX", isRead);
		dialogInit.updateIni(jTextFieldReferencePointY, "jTextFieldReferencePointY", isRead);
		dialogInit.updateIni(jTextFieldReferencePointZ, "jTextFieldReferencePointZ", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの有効無効を設定します
	 */
	void updateEnabled() {
	}

	/**
	 * ダイアログの入力を初期化します
	 */
	public void initialize() {
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKが押されたかを返します
	 */
	public boolean isOK() {
		return isOK;
	}

	/**
	 * 地図情報レベル500か
	 */
	public boolean isScale500() {
		return jCheckBoxScale500.isSelected();
	}

	/**
	 * 地図情報レベル1000か
	 */
	public boolean isScale1000() {
		return jCheckBoxScale1000.isSelected();
	}

	/**
	 * 地図情報レベル2500: 2500の4分割か
	 */
	public boolean isScale2500Four() {
		return jRadioButtonScale2500Four.isSelected();
	}

	/**
	 * 地図情報レベル2500: 2500か
	 */
	public boolean isScale2500Whole() {
		return jRadioButtonScale2500Whole.isSelected();
	}

	/**
	 * 地図情報レベル5000か
	 */
	public boolean isScale5000() {
		return jCheckBoxScale5000.isSelected();
	}

	/**
	 * 地図情報レベル10000か
	 */
	public boolean isScale10000() {
		return jCheckBoxScale10000.isSelected();
	}

	/**
	 * フォルダを返します
	 */
	public String getFolder() {
		return jTextFieldFolder.getText();
	}

	/**
	 * 範囲の幅と高さ(m)を返します
	 */
	public double getRectSize() {
		return StringUtil.parseDouble(jTextFieldRectSize.getText());
	}

	/**
	 * 表示の標高のオフセット(m)を返します
	 */
	public double getOffsetMeter() {
		return StringUtil.parseDouble(jTextFieldOffsetMeter.getText());
	}

	/**
	 * 基準点(X, Y, Z)を返します
	 */
	public Point3d getReferencePoint() {
		return new Point3d(StringUtil.parseDouble(jTextFieldReferencePointX.getText()), StringUtil.parseDouble(jTextFieldReferencePointY.getText()), StringUtil.parseDouble(jTextFieldReferencePointZ.getText()));
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldRectSize.isEnabled() && !StringUtil.isNumberExponent(jTextFieldRectSize.getText().trim())) {
			appMediator.showWarningDialog(title, "範囲の幅と高さ(m)が数値ではありません");
			return false;
		}
		if (jTextFieldOffsetMeter.isEnabled() && !StringUtil.isNumberExponent(jTextFieldOffsetMeter.getText().trim())) {
			appMediator.showWarningDialog(title, "表示の標高のオフセット(m)が数値ではありません");
			return false;
		}
		if (!StringUtil.isNumberExponent(jTextFieldReferencePointX.getText().trim())) {
			appMediator.showWarningDialog(title, "基準点(X, Y, Z) Xが数値ではありません");
			return false;
		}
		if (!StringUtil.isNumberExponent(jTextFieldReferencePointY.getText().trim())) {
			appMediator.showWarningDialog(title, "基準点(X, Y, Z) Yが数値ではありません");
			return false;
		}
		if (!StringUtil.isNumberExponent(jTextFieldReferencePointZ.getText().trim())) {
			appMediator.showWarningDialog(title, "基準点(X, Y, Z) Zが数値ではありません");
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	public void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - dialogSize.width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - dialogSize.height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * OK button が押された
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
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

	/**
	 * Init save button が押された
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Init open button が押された
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
