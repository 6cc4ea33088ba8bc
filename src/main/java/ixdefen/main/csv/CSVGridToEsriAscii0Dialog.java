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
import javax.swing.JComboBox;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * CSVGridToEsriAscii0Dialog
 */
public class CSVGridToEsriAscii0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("CSV");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton("DAT");
	private final JCheckBox jCheckBoxHeader = new JCheckBox("ヘッダ");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JTextField jTextFieldOpenAsc = new JTextField();
	private final JButton jButtonOpenAsc = new JButton("選択...");
	private final JTextField jTextFieldDecimalPlaceVertical = new JTextField(10);
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JTextField jTextFieldGridSize = new JTextField(10);
	private final JTextField jTextFieldSaveAsc0010 = new JTextField();
	private final JButton jButtonSaveAsc0010 = new JButton("選択...");
	private final JTextField jTextFieldSaveAsc0020 = new JTextField();
	private final JButton jButtonSaveAsc0020 = new JButton("選択...");
	private final JTextField jTextFieldSaveAsc0050 = new JTextField();
	private final JButton jButtonSaveAsc0050 = new JButton("選択...");
	private final JTextField jTextFieldSaveAsc0100 = new JTextField();
	private final JButton jButtonSaveAsc0100 = new JButton("選択...");
	private final JTextField jTextFieldColumnIndexMathX = new JTextField(10);
	private final JTextField jTextFieldColumnIndexMathY = new JTextField(10);
	private final JTextField jTextFieldColumnIndexMathZ = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public CSVGridToEsriAscii0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		JPanel jPanelGroupFormat = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupFormat.setBorder(new TitledBorder(null, "入力の形式", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelGroupFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		jRadioButtonFormatCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelGroupFormat.add(jRadioButtonFormatTxt);
		jRadioButtonFormatTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelGroupFormat.add(jRadioButtonFormatDat);
		jRadioButtonFormatDat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxHeader.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelOpenAny = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAny.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jButtonOpenAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenAny, CSVGridToEsriAscii0Dialog.this);
			}
		});
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		JPanel jPanelOpenAsc = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAsc.setBorder(new TitledBorder(null, "入力ASC", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAsc.add(jTextFieldOpenAsc, BorderLayout.CENTER);
		jButtonOpenAsc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenAsc, CSVGridToEsriAscii0Dialog.this);
			}
		});
		jPanelOpenAsc.add(jButtonOpenAsc, BorderLayout.EAST);
		JPanel jPanelDecimalPlaceVertical = new JPanel(new BorderLayout(0, 0));
		jPanelDecimalPlaceVertical.setBorder(new TitledBorder(null, "標高値の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelDecimalPlaceVertical.add(jTextFieldDecimalPlaceVertical, BorderLayout.CENTER);
		jTextFieldDecimalPlaceVertical.setText("3");
		JPanel jPanelOpenCsv = new JPanel(new BorderLayout(0, 0));
		jPanelOpenCsv.setBorder(new TitledBorder(null, "入力CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jButtonOpenCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, CSVGridToEsriAscii0Dialog.this);
			}
		});
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		JPanel jPanelGridSize = new JPanel(new BorderLayout(0, 0));
		jPanelGridSize.setBorder(new TitledBorder(null, "グリッドサイズ(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jTextFieldGridSize.setText("1.0");
		JPanel jPanelSaveAsc0010 = new JPanel(new BorderLayout(0, 0));
		jPanelSaveAsc0010.setBorder(new TitledBorder(null, "10mメッシュ平均標高値ラスター形式ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveAsc0010.add(jTextFieldSaveAsc0010, BorderLayout.CENTER);
		jButtonSaveAsc0010.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveAsc0010, CSVGridToEsriAscii0Dialog.this);
			}
		});
		jPanelSaveAsc0010.add(jButtonSaveAsc0010, BorderLayout.EAST);
		JPanel jPanelSaveAsc0020 = new JPanel(new BorderLayout(0, 0));
		jPanelSaveAsc0020.setBorder(new TitledBorder(null, "20mメッシュ平均標高値ラスター形式ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveAsc0020.add(jTextFieldSaveAsc0020, BorderLayout.CENTER);
		jButtonSaveAsc0020.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveAsc0020, CSVGridToEsriAscii0Dialog.this);
			}
		});
		jPanelSaveAsc0020.add(jButtonSaveAsc0020, BorderLayout.EAST);
		JPanel jPanelSaveAsc0050 = new JPanel(new BorderLayout(0, 0));
		jPanelSaveAsc0050.setBorder(new TitledBorder(null, "50mメッシュ平均標高値ラスター形式ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveAsc0050.add(jTextFieldSaveAsc0050, BorderLayout.CENTER);
		jButtonSaveAsc0050.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveAsc0050, CSVGridToEsriAscii0Dialog.this);
			}
		});
		jPanelSaveAsc0050.add(jButtonSaveAsc0050, BorderLayout.EAST);
		JPanel jPanelSaveAsc0100 = new JPanel(new BorderLayout(0, 0));
		jPanelSaveAsc0100.setBorder(new TitledBorder(null, "100mメッシュ平均標高値ラスター形式ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveAsc0100.add(jTextFieldSaveAsc0100, BorderLayout.CENTER);
		jButtonSaveAsc0100.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveAsc0100, CSVGridToEsriAscii0Dialog.this);
			}
		});
		jPanelSaveAsc0100.add(jButtonSaveAsc0100, BorderLayout.EAST);
		JPanel jPanelColumnIndexMathX = new JPanel(new BorderLayout(0, 0));
		jPanelColumnIndexMathX.setBorder(new TitledBorder(null, "X(東)の列番号(0から)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelColumnIndexMathX.add(jTextFieldColumnIndexMathX, BorderLayout.CENTER);
		jTextFieldColumnIndexMathX.setText("0");
		JPanel jPanelColumnIndexMathY = new JPanel(new BorderLayout(0, 0));
		jPanelColumnIndexMathY.setBorder(new TitledBorder(null, "Y(北)の列番号(0から)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelColumnIndexMathY.add(jTextFieldColumnIndexMathY, BorderLayout.CENTER);
		jTextFieldColumnIndexMathY.setText("1");
		JPanel jPanelColumnIndexMathZ = new JPanel(new BorderLayout(0, 0));
		jPanelColumnIndexMathZ.setBorder(new TitledBorder(null, "Zの列番号(0から)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelColumnIndexMathZ.add(jTextFieldColumnIndexMathZ, BorderLayout.CENTER);
		jTextFieldColumnIndexMathZ.setText("2");
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupFileOrFolder);
		jPanelCenter.add(jPanelGroupFormat);
		jPanelCenter.add(jCheckBoxHeader);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelOpenAny);
		jPanelCenter.add(jPanelOpenAsc);
		jPanelCenter.add(jPanelDecimalPlaceVertical);
		jPanelCenter.add(jPanelOpenCsv);
		jPanelCenter.add(jPanelGridSize);
		jPanelCenter.add(jPanelSaveAsc0010);
		jPanelCenter.add(jPanelSaveAsc0020);
		jPanelCenter.add(jPanelSaveAsc0050);
		jPanelCenter.add(jPanelSaveAsc0100);
		jPanelCenter.add(jPanelColumnIndexMathX);
		jPanelCenter.add(jPanelColumnIndexMathY);
		jPanelCenter.add(jPanelColumnIndexMathZ);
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
				DialogHelp.processHelp("CSVGridToEsriAscii0Dialog");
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
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jCheckBoxHeader, "jCheckBoxHeader", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jTextFieldOpenAsc, "jTextFieldOpenAsc", isRead);
		dialogInit.updateIni(jTextFieldDecimalPlaceVertical, "jTextFieldDecimalPlaceVertical", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jTextFieldSaveAsc0010, "jTextFieldSaveAsc0010", isRead);
		dialogInit.updateIni(jTextFieldSaveAsc0020, "jTextFieldSaveAsc0020", isRead);
		dialogInit.updateIni(jTextFieldSaveAsc0050, "jTextFieldSaveAsc0050", isRead);
		dialogInit.updateIni(jTextFieldSaveAsc0100, "jTextFieldSaveAsc0100", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathX, "jTextFieldColumnIndexMathX", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathY, "jTextFieldColumnIndexMathY", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathZ, "jTextFieldColumnIndexMathZ", isRead);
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
	 * 入力の形式: CSVか
	 */
	public boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * 入力の形式: TXTか
	 */
	public boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * 入力の形式: DATか
	 */
	public boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * ヘッダか
	 */
	public boolean hasHeader() {
		return jCheckBoxHeader.isSelected();
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力を返します
	 */
	public String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/**
	 * 入力ASCを返します
	 */
	public String getOpenAsc() {
		return jTextFieldOpenAsc.getText();
	}

	/**
	 * 標高値の小数点以下桁数を返します
	 */
	public int getDecimalPlaceVertical() {
		return StringUtil.parseInt(jTextFieldDecimalPlaceVertical.getText());
	}

	/**
	 * 入力CSVを返します
	 */
	public String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * グリッドサイズ(m)を返します
	 */
	public double getGridSize() {
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 10mメッシュ平均標高値ラスター形式ファイル（出力フォルダ）を返します
	 */
	public String getSaveAsc0010() {
		return jTextFieldSaveAsc0010.getText();
	}

	/**
	 * 20mメッシュ平均標高値ラスター形式ファイル（出力フォルダ）を返します
	 */
	public String getSaveAsc0020() {
		return jTextFieldSaveAsc0020.getText();
	}

	/**
	 * 50mメッシュ平均標高値ラスター形式ファイル（出力フォルダ）を返します
	 */
	public String getSaveAsc0050() {
		return jTextFieldSaveAsc0050.getText();
	}

	/**
	 * 100mメッシュ平均標高値ラスター形式ファイル（出力フォルダ）を返します
	 */
	public String getSaveAsc0100() {
		return jTextFieldSaveAsc0100.getText();
	}

	/**
	 * X(東)の列番号(0から)を返します
	 */
	public int getColumnIndexMathX() {
		return StringUtil.parseInt(jTextFieldColumnIndexMathX.getText());
	}

	/**
	 * Y(北)の列番号(0から)を返します
	 */
	public int getColumnIndexMathY() {
		return StringUtil.parseInt(jTextFieldColumnIndexMathY.getText());
	}

	/**
	 * Zの列番号(0から)を返します
	 */
	public int getColumnIndexMathZ() {
		return StringUtil.parseInt(jTextFieldColumnIndexMathZ.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldDecimalPlaceVertical.isEnabled() && !StringUtil.isNumberExponent(jTextFieldDecimalPlaceVertical.getText().trim())) {
			appMediator.showWarningDialog(title, "標高値の小数点以下桁数が数値ではありません");
			return false;
		}
		if (jTextFieldGridSize.isEnabled() && !StringUtil.isNumberExponent(jTextFieldGridSize.getText().trim())) {
			appMediator.showWarningDialog(title, "グリッドサイズ(m)が数値ではありません");
			return false;
		}
		if (jTextFieldColumnIndexMathX.isEnabled() && !StringUtil.isNumberExponent(jTextFieldColumnIndexMathX.getText().trim())) {
			appMediator.showWarningDialog(title, "X(東)の列番号(0から)が数値ではありません");
			return false;
		}
		if (jTextFieldColumnIndexMathY.isEnabled() && !StringUtil.isNumberExponent(jTextFieldColumnIndexMathY.getText().trim())) {
			appMediator.showWarningDialog(title, "Y(北)の列番号(0から)が数値ではありません");
			return false;
		}
		if (jTextFieldColumnIndexMathZ.isEnabled() && !StringUtil.isNumberExponent(jTextFieldColumnIndexMathZ.getText().trim())) {
			appMediator.showWarningDialog(title, "Zの列番号(0から)が数値ではありません");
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
