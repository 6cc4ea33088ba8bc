package ixdefen.main.csv;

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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;

/**
 * CSVCsvToCsv0Dialog
 */
public class CSVCsvToCsv0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton("CSV");
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton("DAT");
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JRadioButton jRadioButtonProcess_same_order = new JRadioButton("列の順序を変えない");
	private final JRadioButton jRadioButtonProcess_12_to_21 = new JRadioButton("1-2列を2-1に入れ替える");
	private final JRadioButton jRadioButtonProcess_abcd_bcda = new JRadioButton("1-2-3-4列を2-3-4-1に入れ替える");
	private final JCheckBox jCheckBoxSeparatorCamma = new JCheckBox("区切り文字 カンマ");
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public CSVCsvToCsv0Dialog(String menuName, AppMediator appMediator) {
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
		JPanel jPanelGroupExtension = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupExtension.setBorder(new TitledBorder(null, "入力の拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		jPanelGroupExtension.add(jRadioButtonExtensionCsv);
		jRadioButtonExtensionCsv.setSelected(true);
		jRadioButtonExtensionCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		jPanelGroupExtension.add(jRadioButtonExtensionTxt);
		jRadioButtonExtensionTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupExtension.add(jRadioButtonExtensionDat);
		jPanelGroupExtension.add(jRadioButtonExtensionDat);
		jRadioButtonExtensionDat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupProcess = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupProcess.add(jRadioButtonProcess_same_order);
		jPanelGroupProcess.add(jRadioButtonProcess_same_order);
		jRadioButtonProcess_same_order.setSelected(true);
		jRadioButtonProcess_same_order.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupProcess.add(jRadioButtonProcess_12_to_21);
		jPanelGroupProcess.add(jRadioButtonProcess_12_to_21);
		jRadioButtonProcess_12_to_21.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupProcess.add(jRadioButtonProcess_abcd_bcda);
		jPanelGroupProcess.add(jRadioButtonProcess_abcd_bcda);
		jRadioButtonProcess_abcd_bcda.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSeparatorCamma.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelOpenCsv = new JPanel(new BorderLayout(0, 0));
		jPanelOpenCsv.setBorder(new TitledBorder(null, "入力CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jButtonOpenCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(false, jTextFieldOpenCsv, CSVCsvToCsv0Dialog.this);
			}
		});
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		JPanel jPanelSaveCsv = new JPanel(new BorderLayout(0, 0));
		jPanelSaveCsv.setBorder(new TitledBorder(null, "出力 CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, CSVCsvToCsv0Dialog.this);
			}
		});
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupExtension);
		jPanelCenter.add(jPanelGroupProcess);
		jPanelCenter.add(jCheckBoxSeparatorCamma);
		jPanelCenter.add(jPanelOpenCsv);
		jPanelCenter.add(jPanelSaveCsv);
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
				DialogHelp.processHelp("CSVCsvToCsv0Dialog");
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
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isRead);
		dialogInit.updateIni(jRadioButtonProcess_same_order, "jRadioButtonProcess_same_order", isRead);
		dialogInit.updateIni(jRadioButtonProcess_12_to_21, "jRadioButtonProcess_12_to_21", isRead);
		dialogInit.updateIni(jRadioButtonProcess_abcd_bcda, "jRadioButtonProcess_abcd_bcda", isRead);
		dialogInit.updateIni(jCheckBoxSeparatorCamma, "jCheckBoxSeparatorCamma", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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
	 * 入力の拡張子: CSVか
	 */
	public boolean isExtensionCsv() {
		return jRadioButtonExtensionCsv.isSelected();
	}

	/**
	 * 入力の拡張子: TXTか
	 */
	public boolean isExtensionTxt() {
		return jRadioButtonExtensionTxt.isSelected();
	}

	/**
	 * 入力の拡張子: DATか
	 */
	public boolean isExtensionDat() {
		return jRadioButtonExtensionDat.isSelected();
	}

	/**
	 * 処理: 列の順序を変えないか
	 */
	public boolean isProcess_same_order() {
		return jRadioButtonProcess_same_order.isSelected();
	}

	/**
	 * 処理: 1-2列を2-1に入れ替えるか
	 */
	public boolean isProcess_12_to_21() {
		return jRadioButtonProcess_12_to_21.isSelected();
	}

	/**
	 * 処理: 1-2-3-4列を2-3-4-1に入れ替えるか
	 */
	public boolean isProcess_abcd_bcda() {
		return jRadioButtonProcess_abcd_bcda.isSelected();
	}

	/**
	 * 区切り文字 カンマか
	 */
	public boolean isSeparatorCamma() {
		return jCheckBoxSeparatorCamma.isSelected();
	}

	/**
	 * 入力CSVを返します
	 */
	public String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 出力 CSVを返します
	 */
	public String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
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
