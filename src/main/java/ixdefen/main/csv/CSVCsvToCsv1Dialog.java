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
import ixdefen.util.StringUtil;

/**
 * CSVCsvToCsv1Dialog
 */
public class CSVCsvToCsv1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton("CSV");
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton("DAT");
	private final JCheckBox jCheckBoxSeparatorCamma = new JCheckBox("区切り文字 カンマ");
	private final JCheckBox jCheckBoxCommentRow = new JCheckBox("先頭行はシフトしない");
	private final JTextField jTextFieldShiftValue = new JTextField(10);
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JTextField jTextFieldColumnIndex = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public CSVCsvToCsv1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.title = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Iniファイルの読み込み
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		setModal(true);
		JPanel jPanelGroupFileOrFolder = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupFileOrFolder.setBorder(new TitledBorder(null, "入力はファイルかフォルダか", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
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
		jCheckBoxSeparatorCamma.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxCommentRow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelShiftValue = new JPanel(new BorderLayout(0, 0));
		jPanelShiftValue.setBorder(new TitledBorder(null, "シフト値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelShiftValue.add(jTextFieldShiftValue, BorderLayout.CENTER);
		JPanel jPanelOpenCsv = new JPanel(new BorderLayout(0, 0));
		jPanelOpenCsv.setBorder(new TitledBorder(null, "入力CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jButtonOpenCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, CSVCsvToCsv1Dialog.this);
			}
		});
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		JPanel jPanelSaveCsv = new JPanel(new BorderLayout(0, 0));
		jPanelSaveCsv.setBorder(new TitledBorder(null, "出力 CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, CSVCsvToCsv1Dialog.this);
			}
		});
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		JPanel jPanelColumnIndex = new JPanel(new BorderLayout(0, 0));
		jPanelColumnIndex.setBorder(new TitledBorder(null, "列番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelColumnIndex.add(jTextFieldColumnIndex, BorderLayout.CENTER);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupFileOrFolder);
		jPanelCenter.add(jPanelGroupExtension);
		jPanelCenter.add(jCheckBoxSeparatorCamma);
		jPanelCenter.add(jCheckBoxCommentRow);
		jPanelCenter.add(jPanelShiftValue);
		jPanelCenter.add(jPanelOpenCsv);
		jPanelCenter.add(jPanelSaveCsv);
		jPanelCenter.add(jPanelColumnIndex);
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
				DialogHelp.processHelp("CSVCsvToCsv1Dialog");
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
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isRead);
		dialogInit.updateIni(jCheckBoxSeparatorCamma, "jCheckBoxSeparatorCamma", isRead);
		dialogInit.updateIni(jCheckBoxCommentRow, "jCheckBoxCommentRow", isRead);
		dialogInit.updateIni(jTextFieldShiftValue, "jTextFieldShiftValue", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldColumnIndex, "jTextFieldColumnIndex", isRead);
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
	 * 入力はファイルかフォルダか: ファイルか
	 */
	public boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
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
	 * 区切り文字 カンマか
	 */
	public boolean isSeparatorCamma() {
		return jCheckBoxSeparatorCamma.isSelected();
	}

	/**
	 * 先頭行はシフトしないか
	 */
	public boolean hasCommentRow() {
		return jCheckBoxCommentRow.isSelected();
	}

	/**
	 * シフト値を返します
	 */
	public double getShiftValue() {
		return StringUtil.parseDouble(jTextFieldShiftValue.getText());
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
	 * 列番号を返します
	 */
	public int getColumnIndex() {
		return StringUtil.parseInt(jTextFieldColumnIndex.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldShiftValue.isEnabled() && !StringUtil.isNumberExponent(jTextFieldShiftValue.getText().trim())) {
			appMediator.showWarningDialog(title, "シフト値が数値ではありません");
			return false;
		}
		if (jTextFieldColumnIndex.isEnabled() && !StringUtil.isNumberExponent(jTextFieldColumnIndex.getText().trim())) {
			appMediator.showWarningDialog(title, "列番号が数値ではありません");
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
