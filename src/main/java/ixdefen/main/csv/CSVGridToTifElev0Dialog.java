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
 * グリッドからTIFF(標高)へ変換Dialog
 */
public class CSVGridToTifElev0Dialog extends JDialog {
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
	private final JCheckBox jCheckBoxSaveWorldFile = new JCheckBox("ワールドファイル(.tfw)も保存する");
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JTextField jTextFieldColumnIndexMathX = new JTextField(10);
	private final JTextField jTextFieldColumnIndexMathY = new JTextField(10);
	private final JTextField jTextFieldColumnIndexMathZ = new JTextField(10);
	private final JTextField jTextFieldGridSize = new JTextField(10);
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JCheckBox jCheckBoxHeader = new JCheckBox("先頭の1行は列名(ヘッダ)");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public CSVGridToTifElev0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		jCheckBoxSaveWorldFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelOpenCsv = new JPanel(new BorderLayout(0, 0));
		jPanelOpenCsv.setBorder(new TitledBorder(null, "入力CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jButtonOpenCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, CSVGridToTifElev0Dialog.this);
			}
		});
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		JPanel jPanelSaveTif = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTif.setBorder(new TitledBorder(null, "出力 TIFF(標高)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jButtonSaveTif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(true, jTextFieldSaveTif, CSVGridToTifElev0Dialog.this);
			}
		});
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		JPanel jPanelSaveKml = new JPanel(new BorderLayout(0, 0));
		jPanelSaveKml.setBorder(new TitledBorder(null, "出力 KML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, CSVGridToTifElev0Dialog.this);
			}
		});
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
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
		JPanel jPanelGridSize = new JPanel(new BorderLayout(0, 0));
		jPanelGridSize.setBorder(new TitledBorder(null, "グリッドサイズ(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jTextFieldGridSize.setText("1.0");
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jCheckBoxHeader.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupFileOrFolder);
		jPanelCenter.add(jPanelGroupFormat);
		jPanelCenter.add(jCheckBoxSaveWorldFile);
		jPanelCenter.add(jPanelOpenCsv);
		jPanelCenter.add(jPanelSaveTif);
		jPanelCenter.add(jPanelSaveKml);
		jPanelCenter.add(jPanelColumnIndexMathX);
		jPanelCenter.add(jPanelColumnIndexMathY);
		jPanelCenter.add(jPanelColumnIndexMathZ);
		jPanelCenter.add(jPanelGridSize);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jCheckBoxHeader);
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
				DialogHelp.processHelp("CSVGridToTifElev0Dialog");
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
		dialogInit.updateIni(jCheckBoxSaveWorldFile, "jCheckBoxSaveWorldFile", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathX, "jTextFieldColumnIndexMathX", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathY, "jTextFieldColumnIndexMathY", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathZ, "jTextFieldColumnIndexMathZ", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxHeader, "jCheckBoxHeader", isRead);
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
	 * ワールドファイル(.tfw)も保存するか
	 */
	public boolean isSaveWorldFile() {
		return jCheckBoxSaveWorldFile.isSelected();
	}

	/**
	 * 入力CSVを返します
	 */
	public String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 出力 TIFF(標高)を返します
	 */
	public String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/**
	 * 出力 KMLを返します
	 */
	public String getSaveKml() {
		return jTextFieldSaveKml.getText();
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
	 * グリッドサイズ(m)を返します
	 */
	public double getGridSize() {
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 先頭の1行は列名(ヘッダ)か
	 */
	public boolean hasHeader() {
		return jCheckBoxHeader.isSelected();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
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
		if (jTextFieldGridSize.isEnabled() && !StringUtil.isNumberExponent(jTextFieldGridSize.getText().trim())) {
			appMediator.showWarningDialog(title, "グリッドサイズ(m)が数値ではありません");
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
