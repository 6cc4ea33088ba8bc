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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.util.StringUtil;

/**
 * CSVToPowerLineCsv2Dialog
 */
public class CSVToPowerLineCsv2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("CSV");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton("DAT");
	private final JCheckBox jCheckBoxHeader = new JCheckBox("ヘッダ");
	private final JTextField jTextFieldOpenCsv2 = new JTextField();
	private final JButton jButtonOpenCsv2 = new JButton("選択...");
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton("選択...");
	private final JTextField jTextFieldSaveCsv1 = new JTextField();
	private final JButton jButtonSaveCsv1 = new JButton("選択...");
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JTextField jTextFieldColumnIndexMathX = new JTextField(10);
	private final JTextField jTextFieldColumnIndexMathY = new JTextField(10);
	private final JTextField jTextFieldColumnIndexMathZ = new JTextField(10);
	private final JTextField jTextFieldSaveDxfLayerName = new JTextField(10);
	private final JTextField jTextFieldSaveDxfColorNumber = new JTextField(10);
	private final JTextField jTextFieldOpenCsv1 = new JTextField();
	private final JButton jButtonOpenCsv1 = new JButton("選択...");
	private final ButtonGroup buttonGroupFileOrFolder1 = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile1 = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder1 = new JRadioButton("フォルダ");
	private final ButtonGroup buttonGroupFileOrFolder2 = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile2 = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder2 = new JRadioButton("フォルダ");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public CSVToPowerLineCsv2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		JPanel jPanelOpenCsv2 = new JPanel(new BorderLayout(0, 0));
		jPanelOpenCsv2.setBorder(new TitledBorder(null, "地物のCSV（入力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenCsv2.add(jTextFieldOpenCsv2, BorderLayout.CENTER);
		jButtonOpenCsv2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile2.isSelected(), jTextFieldOpenCsv2, CSVToPowerLineCsv2Dialog.this);
			}
		});
		jPanelOpenCsv2.add(jButtonOpenCsv2, BorderLayout.EAST);
		JPanel jPanelSaveCsv0 = new JPanel(new BorderLayout(0, 0));
		jPanelSaveCsv0.setBorder(new TitledBorder(null, "抽出点のCSV（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jButtonSaveCsv0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveCsv0, CSVToPowerLineCsv2Dialog.this);
			}
		});
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		JPanel jPanelSaveCsv1 = new JPanel(new BorderLayout(0, 0));
		jPanelSaveCsv1.setBorder(new TitledBorder(null, "エラー（抽出点なし）のCSV（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
		jButtonSaveCsv1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveCsv1, CSVToPowerLineCsv2Dialog.this);
			}
		});
		jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
		JPanel jPanelSaveDxf = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxf.setBorder(new TitledBorder(null, "出力 DXF", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, CSVToPowerLineCsv2Dialog.this);
			}
		});
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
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
		JPanel jPanelSaveDxfLayerName = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxfLayerName.setBorder(new TitledBorder(null, "出力DXFレイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxfLayerName.add(jTextFieldSaveDxfLayerName, BorderLayout.CENTER);
		JPanel jPanelSaveDxfColorNumber = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxfColorNumber.setBorder(new TitledBorder(null, "出力DXF色番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxfColorNumber.add(jTextFieldSaveDxfColorNumber, BorderLayout.CENTER);
		JPanel jPanelOpenCsv1 = new JPanel(new BorderLayout(0, 0));
		jPanelOpenCsv1.setBorder(new TitledBorder(null, "電線抽出範囲指定CSV（入力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenCsv1.add(jTextFieldOpenCsv1, BorderLayout.CENTER);
		jButtonOpenCsv1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile1.isSelected(), jTextFieldOpenCsv1, CSVToPowerLineCsv2Dialog.this);
			}
		});
		jPanelOpenCsv1.add(jButtonOpenCsv1, BorderLayout.EAST);
		JPanel jPanelGroupFileOrFolder1 = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupFileOrFolder1.setBorder(new TitledBorder(null, "送電線のCSV: ファイル/フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupFileOrFolder1.add(jRadioButtonFileOrFolderFile1);
		jPanelGroupFileOrFolder1.add(jRadioButtonFileOrFolderFile1);
		jRadioButtonFileOrFolderFile1.setSelected(true);
		jRadioButtonFileOrFolderFile1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupFileOrFolder1.add(jRadioButtonFileOrFolderFolder1);
		jPanelGroupFileOrFolder1.add(jRadioButtonFileOrFolderFolder1);
		jRadioButtonFileOrFolderFolder1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupFileOrFolder2 = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupFileOrFolder2.setBorder(new TitledBorder(null, "地物のCSV: ファイル/フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupFileOrFolder2.add(jRadioButtonFileOrFolderFile2);
		jPanelGroupFileOrFolder2.add(jRadioButtonFileOrFolderFile2);
		jRadioButtonFileOrFolderFile2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupFileOrFolder2.add(jRadioButtonFileOrFolderFolder2);
		jPanelGroupFileOrFolder2.add(jRadioButtonFileOrFolderFolder2);
		jRadioButtonFileOrFolderFolder2.setSelected(true);
		jRadioButtonFileOrFolderFolder2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupFormat);
		jPanelCenter.add(jCheckBoxHeader);
		jPanelCenter.add(jPanelOpenCsv2);
		jPanelCenter.add(jPanelSaveCsv0);
		jPanelCenter.add(jPanelSaveCsv1);
		jPanelCenter.add(jPanelSaveDxf);
		jPanelCenter.add(jPanelColumnIndexMathX);
		jPanelCenter.add(jPanelColumnIndexMathY);
		jPanelCenter.add(jPanelColumnIndexMathZ);
		jPanelCenter.add(jPanelSaveDxfLayerName);
		jPanelCenter.add(jPanelSaveDxfColorNumber);
		jPanelCenter.add(jPanelOpenCsv1);
		jPanelCenter.add(jPanelGroupFileOrFolder1);
		jPanelCenter.add(jPanelGroupFileOrFolder2);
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
				DialogHelp.processHelp("CSVToPowerLineCsv2Dialog");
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
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jCheckBoxHeader, "jCheckBoxHeader", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv2, "jTextFieldOpenCsv2", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathX, "jTextFieldColumnIndexMathX", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathY, "jTextFieldColumnIndexMathY", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathZ, "jTextFieldColumnIndexMathZ", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfLayerName, "jTextFieldSaveDxfLayerName", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfColorNumber, "jTextFieldSaveDxfColorNumber", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv1, "jTextFieldOpenCsv1", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile1, "jRadioButtonFileOrFolderFile1", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder1, "jRadioButtonFileOrFolderFolder1", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile2, "jRadioButtonFileOrFolderFile2", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder2, "jRadioButtonFileOrFolderFolder2", isRead);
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
	 * 地物のCSV（入力ファイルまたはフォルダ）を返します
	 */
	public String getOpenCsv2() {
		return jTextFieldOpenCsv2.getText();
	}

	/**
	 * 抽出点のCSV（出力フォルダ）を返します
	 */
	public String getSaveCsv0() {
		return jTextFieldSaveCsv0.getText();
	}

	/**
	 * エラー（抽出点なし）のCSV（出力フォルダ）を返します
	 */
	public String getSaveCsv1() {
		return jTextFieldSaveCsv1.getText();
	}

	/**
	 * 出力 DXFを返します
	 */
	public String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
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
	 * 出力DXFレイヤ名を返します
	 */
	public String getSaveDxfLayerName() {
		return jTextFieldSaveDxfLayerName.getText();
	}

	/**
	 * 出力DXF色番号を返します（数値でないときはレポートして0）
	 */
	public int getSaveDxfColorNumber(LandReport landReport) {
		if (!StringUtil.isNumberExponent(jTextFieldSaveDxfColorNumber.getText().trim())) {
			landReport.report(4, "出力DXF色番号 [" + jTextFieldSaveDxfColorNumber.getText() + "] が数値ではありません");
		}
		return StringUtil.parseInt(jTextFieldSaveDxfColorNumber.getText());
	}

	/**
	 * 電線抽出範囲指定CSV（入力ファイルまたはフォルダ）を返します
	 */
	public String getOpenCsv1() {
		return jTextFieldOpenCsv1.getText();
	}

	/**
	 * 送電線のCSV: ファイル/フォルダ: ファイルか
	 */
	public boolean isFileOrFolderFile1() {
		return jRadioButtonFileOrFolderFile1.isSelected();
	}

	/**
	 * 地物のCSV: ファイル/フォルダ: ファイルか
	 */
	public boolean isFileOrFolderFile2() {
		return jRadioButtonFileOrFolderFile2.isSelected();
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
		if (jTextFieldSaveDxfColorNumber.isEnabled() && !StringUtil.isNumberExponent(jTextFieldSaveDxfColorNumber.getText().trim())) {
			appMediator.showWarningDialog(title, "出力DXF色番号が数値ではありません");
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
