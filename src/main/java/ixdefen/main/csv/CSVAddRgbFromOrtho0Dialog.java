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
import ixdefen.util.StringUtil;

/**
 * CSVにオルソ画像のRGBを付加Dialog
 */
public class CSVAddRgbFromOrtho0Dialog extends JDialog {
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
	private final ButtonGroup buttonGroupSaveColumn = new ButtonGroup();
	private final JRadioButton jRadioButtonSaveColumn_x_y_z_r_g_b = new JRadioButton("x,y,z,r,g,b");
	private final JRadioButton jRadioButtonSaveColumn_y_x_z_r_g_b = new JRadioButton("y,x,z,r,g,b");
	private final JCheckBox jCheckBoxHeader1 = new JCheckBox("出力に列名の行を付ける");
	private final JTextField jTextFieldSaveAnyOne = new JTextField();
	private final JButton jButtonSaveAnyOne = new JButton("選択...");
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JTextField jTextFieldFileOrthoExtension = new JTextField(10);
	private final JTextField jTextFieldSaveAnyAll = new JTextField();
	private final JButton jButtonSaveAnyAll = new JButton("選択...");
	private final JTextField jTextFieldColumnIndexMathX = new JTextField(10);
	private final JTextField jTextFieldColumnIndexMathY = new JTextField(10);
	private final JTextField jTextFieldColumnIndexMathZ = new JTextField(10);
	private final JTextField jTextFieldHeaderRow = new JTextField(10);
	private final JComboBox<String> jComboBoxSaveDelimiter = new JComboBox<String>(new String[] {"カンマ", "スペース", "タブ"});
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public CSVAddRgbFromOrtho0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		JPanel jPanelGroupSaveColumn = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupSaveColumn.setBorder(new TitledBorder(null, "出力の列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupSaveColumn.add(jRadioButtonSaveColumn_x_y_z_r_g_b);
		jPanelGroupSaveColumn.add(jRadioButtonSaveColumn_x_y_z_r_g_b);
		jRadioButtonSaveColumn_x_y_z_r_g_b.setSelected(true);
		jRadioButtonSaveColumn_x_y_z_r_g_b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupSaveColumn.add(jRadioButtonSaveColumn_y_x_z_r_g_b);
		jPanelGroupSaveColumn.add(jRadioButtonSaveColumn_y_x_z_r_g_b);
		jRadioButtonSaveColumn_y_x_z_r_g_b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxHeader1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelSaveAnyOne = new JPanel(new BorderLayout(0, 0));
		jPanelSaveAnyOne.setBorder(new TitledBorder(null, "出力フォルダ(ファイル別に保存)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveAnyOne.add(jTextFieldSaveAnyOne, BorderLayout.CENTER);
		jButtonSaveAnyOne.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveAnyOne, CSVAddRgbFromOrtho0Dialog.this);
			}
		});
		jPanelSaveAnyOne.add(jButtonSaveAnyOne, BorderLayout.EAST);
		JPanel jPanelOpenAny = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAny.setBorder(new TitledBorder(null, "入力(点のファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jButtonOpenAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenAny, CSVAddRgbFromOrtho0Dialog.this);
			}
		});
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		JPanel jPanelOpenTif = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTif.setBorder(new TitledBorder(null, "オルソ画像のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jButtonOpenTif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, CSVAddRgbFromOrtho0Dialog.this);
			}
		});
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		JPanel jPanelFileOrthoExtension = new JPanel(new BorderLayout(0, 0));
		jPanelFileOrthoExtension.setBorder(new TitledBorder(null, "オルソ画像の拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFileOrthoExtension.add(jTextFieldFileOrthoExtension, BorderLayout.CENTER);
		jTextFieldFileOrthoExtension.setText("tif");
		JPanel jPanelSaveAnyAll = new JPanel(new BorderLayout(0, 0));
		jPanelSaveAnyAll.setBorder(new TitledBorder(null, "出力ファイル(1ファイルにまとめて保存、空ならファイル別)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveAnyAll.add(jTextFieldSaveAnyAll, BorderLayout.CENTER);
		jButtonSaveAnyAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveAnyAll, CSVAddRgbFromOrtho0Dialog.this);
			}
		});
		jPanelSaveAnyAll.add(jButtonSaveAnyAll, BorderLayout.EAST);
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
		JPanel jPanelHeaderRow = new JPanel(new BorderLayout(0, 0));
		jPanelHeaderRow.setBorder(new TitledBorder(null, "読み飛ばす先頭の行数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelHeaderRow.add(jTextFieldHeaderRow, BorderLayout.CENTER);
		jTextFieldHeaderRow.setText("0");
		JPanel jPanelSaveDelimiter = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDelimiter.setBorder(new TitledBorder(null, "出力の区切り文字", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDelimiter.add(jComboBoxSaveDelimiter, BorderLayout.CENTER);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupFileOrFolder);
		jPanelCenter.add(jPanelGroupFormat);
		jPanelCenter.add(jPanelGroupSaveColumn);
		jPanelCenter.add(jCheckBoxHeader1);
		jPanelCenter.add(jPanelSaveAnyOne);
		jPanelCenter.add(jPanelOpenAny);
		jPanelCenter.add(jPanelOpenTif);
		jPanelCenter.add(jPanelFileOrthoExtension);
		jPanelCenter.add(jPanelSaveAnyAll);
		jPanelCenter.add(jPanelColumnIndexMathX);
		jPanelCenter.add(jPanelColumnIndexMathY);
		jPanelCenter.add(jPanelColumnIndexMathZ);
		jPanelCenter.add(jPanelHeaderRow);
		jPanelCenter.add(jPanelSaveDelimiter);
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
				DialogHelp.processHelp("CSVAddRgbFromOrtho0Dialog");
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
		dialogInit.updateIni(jRadioButtonSaveColumn_x_y_z_r_g_b, "jRadioButtonSaveColumn_x_y_z_r_g_b", isRead);
		dialogInit.updateIni(jRadioButtonSaveColumn_y_x_z_r_g_b, "jRadioButtonSaveColumn_y_x_z_r_g_b", isRead);
		dialogInit.updateIni(jCheckBoxHeader1, "jCheckBoxHeader1", isRead);
		dialogInit.updateIni(jTextFieldSaveAnyOne, "jTextFieldSaveAnyOne", isRead);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jTextFieldFileOrthoExtension, "jTextFieldFileOrthoExtension", isRead);
		dialogInit.updateIni(jTextFieldSaveAnyAll, "jTextFieldSaveAnyAll", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathX, "jTextFieldColumnIndexMathX", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathY, "jTextFieldColumnIndexMathY", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathZ, "jTextFieldColumnIndexMathZ", isRead);
		dialogInit.updateIni(jTextFieldHeaderRow, "jTextFieldHeaderRow", isRead);
		dialogInit.updateIni(jComboBoxSaveDelimiter, "jComboBoxSaveDelimiter", null, isRead);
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
	 * 出力の列: x,y,z,r,g,bか
	 */
	public boolean isSaveColumn_x_y_z_r_g_b() {
		return jRadioButtonSaveColumn_x_y_z_r_g_b.isSelected();
	}

	/**
	 * 出力の列: y,x,z,r,g,bか
	 */
	public boolean isSaveColumn_y_x_z_r_g_b() {
		return jRadioButtonSaveColumn_y_x_z_r_g_b.isSelected();
	}

	/**
	 * 出力に列名の行を付けるか
	 */
	public boolean isHeader1() {
		return jCheckBoxHeader1.isSelected();
	}

	/**
	 * 出力フォルダ(ファイル別に保存)を返します
	 */
	public String getSaveAnyOne() {
		return jTextFieldSaveAnyOne.getText();
	}

	/**
	 * 入力(点のファイルまたはフォルダ)を返します
	 */
	public String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/**
	 * オルソ画像のフォルダを返します
	 */
	public String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * オルソ画像の拡張子を返します
	 */
	public String getFileOrthoExtension() {
		return jTextFieldFileOrthoExtension.getText();
	}

	/**
	 * 出力ファイル(1ファイルにまとめて保存、空ならファイル別)を返します
	 */
	public String getSaveAnyAll() {
		return jTextFieldSaveAnyAll.getText();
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
	 * 読み飛ばす先頭の行数を返します
	 */
	public int getHeaderRow() {
		return StringUtil.parseInt(jTextFieldHeaderRow.getText());
	}

	/**
	 * 出力の区切り文字を返します
	 */
	public char getSaveDelimiter() {
		return new char[] {',', ' ', '\t'}[jComboBoxSaveDelimiter.getSelectedIndex()];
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
		if (jTextFieldHeaderRow.isEnabled() && !StringUtil.isNumberExponent(jTextFieldHeaderRow.getText().trim())) {
			appMediator.showWarningDialog(title, "読み飛ばす先頭の行数が数値ではありません");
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
