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
 * CSVCsvToCsv5Dialog
 */
public class CSVCsvToCsv5Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupSeparator = new ButtonGroup();
	private final JRadioButton jRadioButtonSeparatorCamma = new JRadioButton("カンマ");
	private final JRadioButton jRadioButtonSeparatorSpace = new JRadioButton("スペース");
	private final JRadioButton jRadioButtonSeparatorTab = new JRadioButton("タブ");
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JRadioButton jRadioButtonProcess_row_0_is_serial_number_from_1 = new JRadioButton("1列(A列)を 1 からの連番にする");
	private final JRadioButton jRadioButtonProcess_row_3_9999_decimal_place_2 = new JRadioButton("4列(D列)が「-9999.」の場合、「-9999.00」に変更する");
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton("CSV");
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton("DAT");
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
	public CSVCsvToCsv5Dialog(String menuName, AppMediator appMediator) {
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
		JPanel jPanelGroupSeparator = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupSeparator.setBorder(new TitledBorder(null, "区切り", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupSeparator.add(jRadioButtonSeparatorCamma);
		jPanelGroupSeparator.add(jRadioButtonSeparatorCamma);
		jRadioButtonSeparatorCamma.setSelected(true);
		jRadioButtonSeparatorCamma.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupSeparator.add(jRadioButtonSeparatorSpace);
		jPanelGroupSeparator.add(jRadioButtonSeparatorSpace);
		jRadioButtonSeparatorSpace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupSeparator.add(jRadioButtonSeparatorTab);
		jPanelGroupSeparator.add(jRadioButtonSeparatorTab);
		jRadioButtonSeparatorTab.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupProcess = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupProcess.add(jRadioButtonProcess_row_0_is_serial_number_from_1);
		jPanelGroupProcess.add(jRadioButtonProcess_row_0_is_serial_number_from_1);
		jRadioButtonProcess_row_0_is_serial_number_from_1.setSelected(true);
		jRadioButtonProcess_row_0_is_serial_number_from_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupProcess.add(jRadioButtonProcess_row_3_9999_decimal_place_2);
		jPanelGroupProcess.add(jRadioButtonProcess_row_3_9999_decimal_place_2);
		jRadioButtonProcess_row_3_9999_decimal_place_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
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
		JPanel jPanelOpenCsv = new JPanel(new BorderLayout(0, 0));
		jPanelOpenCsv.setBorder(new TitledBorder(null, "入力CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jButtonOpenCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(false, jTextFieldOpenCsv, CSVCsvToCsv5Dialog.this);
			}
		});
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		JPanel jPanelSaveCsv = new JPanel(new BorderLayout(0, 0));
		jPanelSaveCsv.setBorder(new TitledBorder(null, "出力 CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, CSVCsvToCsv5Dialog.this);
			}
		});
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupSeparator);
		jPanelCenter.add(jPanelGroupProcess);
		jPanelCenter.add(jPanelGroupExtension);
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
				DialogHelp.processHelp("CSVCsvToCsv5Dialog");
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
		dialogInit.updateIni(jRadioButtonSeparatorCamma, "jRadioButtonSeparatorCamma", isRead);
		dialogInit.updateIni(jRadioButtonSeparatorSpace, "jRadioButtonSeparatorSpace", isRead);
		dialogInit.updateIni(jRadioButtonSeparatorTab, "jRadioButtonSeparatorTab", isRead);
		dialogInit.updateIni(jRadioButtonProcess_row_0_is_serial_number_from_1, "jRadioButtonProcess_row_0_is_serial_number_from_1", isRead);
		dialogInit.updateIni(jRadioButtonProcess_row_3_9999_decimal_place_2, "jRadioButtonProcess_row_3_9999_decimal_place_2", isRead);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isRead);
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
	 * 区切り: カンマか
	 */
	public boolean isSeparatorCamma() {
		return jRadioButtonSeparatorCamma.isSelected();
	}

	/**
	 * 区切り: スペースか
	 */
	public boolean isSeparatorSpace() {
		return jRadioButtonSeparatorSpace.isSelected();
	}

	/**
	 * 区切り: タブか
	 */
	public boolean isSeparatorTab() {
		return jRadioButtonSeparatorTab.isSelected();
	}

	/**
	 * 処理: 1列(A列)を 1 からの連番にするか
	 */
	public boolean isProcess_row_0_is_serial_number_from_1() {
		return jRadioButtonProcess_row_0_is_serial_number_from_1.isSelected();
	}

	/**
	 * 処理: 4列(D列)が「-9999.」の場合、「-9999.00」に変更するか
	 */
	public boolean isProcess_row_3_9999_decimal_place_2() {
		return jRadioButtonProcess_row_3_9999_decimal_place_2.isSelected();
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
