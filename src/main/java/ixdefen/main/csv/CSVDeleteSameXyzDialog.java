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
import ixdefen.util.StringUtil;

/**
 * CSVDeleteSameXyzDialog
 */
public class CSVDeleteSameXyzDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupProcessDelete = new ButtonGroup();
	private final JRadioButton jRadioButtonProcessDeleteSame = new JRadioButton("同じXYZの行を削除");
	private final JRadioButton jRadioButtonProcessDeleteSphere = new JRadioButton("参照点を中心とする球内の行を削除");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("CSV");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton("DAT");
	private final JTextField jTextFieldOpenCsvTarget = new JTextField();
	private final JButton jButtonOpenCsvTarget = new JButton("選択...");
	private final JTextField jTextFieldOpenCsvRefer = new JTextField();
	private final JButton jButtonOpenCsvRefer = new JButton("選択...");
	private final JTextField jTextFieldColumnIndexMathX = new JTextField(10);
	private final JTextField jTextFieldColumnIndexMathY = new JTextField(10);
	private final JTextField jTextFieldColumnIndexMathZ = new JTextField(10);
	private final JTextField jTextFieldSphereRadius = new JTextField(10);
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JTextField jTextFieldSaveCsvDeleted = new JTextField();
	private final JButton jButtonSaveCsvDeleted = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public CSVDeleteSameXyzDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		JPanel jPanelGroupProcessDelete = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupProcessDelete.setBorder(new TitledBorder(null, "削除の方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSame);
		jPanelGroupProcessDelete.add(jRadioButtonProcessDeleteSame);
		jRadioButtonProcessDeleteSame.setSelected(true);
		jRadioButtonProcessDeleteSame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSphere);
		jPanelGroupProcessDelete.add(jRadioButtonProcessDeleteSphere);
		jRadioButtonProcessDeleteSphere.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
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
		JPanel jPanelOpenCsvTarget = new JPanel(new BorderLayout(0, 0));
		jPanelOpenCsvTarget.setBorder(new TitledBorder(null, "対象のCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenCsvTarget.add(jTextFieldOpenCsvTarget, BorderLayout.CENTER);
		jButtonOpenCsvTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsvTarget, CSVDeleteSameXyzDialog.this);
			}
		});
		jPanelOpenCsvTarget.add(jButtonOpenCsvTarget, BorderLayout.EAST);
		JPanel jPanelOpenCsvRefer = new JPanel(new BorderLayout(0, 0));
		jPanelOpenCsvRefer.setBorder(new TitledBorder(null, "参照のCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenCsvRefer.add(jTextFieldOpenCsvRefer, BorderLayout.CENTER);
		jButtonOpenCsvRefer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsvRefer, CSVDeleteSameXyzDialog.this);
			}
		});
		jPanelOpenCsvRefer.add(jButtonOpenCsvRefer, BorderLayout.EAST);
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
		JPanel jPanelSphereRadius = new JPanel(new BorderLayout(0, 0));
		jPanelSphereRadius.setBorder(new TitledBorder(null, "球の半径(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSphereRadius.add(jTextFieldSphereRadius, BorderLayout.CENTER);
		JPanel jPanelSaveCsv = new JPanel(new BorderLayout(0, 0));
		jPanelSaveCsv.setBorder(new TitledBorder(null, "出力 CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, CSVDeleteSameXyzDialog.this);
			}
		});
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		JPanel jPanelSaveCsvDeleted = new JPanel(new BorderLayout(0, 0));
		jPanelSaveCsvDeleted.setBorder(new TitledBorder(null, "削除した行の出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsvDeleted.add(jTextFieldSaveCsvDeleted, BorderLayout.CENTER);
		jButtonSaveCsvDeleted.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvDeleted, CSVDeleteSameXyzDialog.this);
			}
		});
		jPanelSaveCsvDeleted.add(jButtonSaveCsvDeleted, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupProcessDelete);
		jPanelCenter.add(jPanelGroupFileOrFolder);
		jPanelCenter.add(jPanelGroupFormat);
		jPanelCenter.add(jPanelOpenCsvTarget);
		jPanelCenter.add(jPanelOpenCsvRefer);
		jPanelCenter.add(jPanelColumnIndexMathX);
		jPanelCenter.add(jPanelColumnIndexMathY);
		jPanelCenter.add(jPanelColumnIndexMathZ);
		jPanelCenter.add(jPanelSphereRadius);
		jPanelCenter.add(jPanelSaveCsv);
		jPanelCenter.add(jPanelSaveCsvDeleted);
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
				DialogHelp.processHelp("CSVDeleteSameXyzDialog");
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
		dialogInit.updateIni(jRadioButtonProcessDeleteSame, "jRadioButtonProcessDeleteSame", isRead);
		dialogInit.updateIni(jRadioButtonProcessDeleteSphere, "jRadioButtonProcessDeleteSphere", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvTarget, "jTextFieldOpenCsvTarget", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvRefer, "jTextFieldOpenCsvRefer", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathX, "jTextFieldColumnIndexMathX", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathY, "jTextFieldColumnIndexMathY", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathZ, "jTextFieldColumnIndexMathZ", isRead);
		dialogInit.updateIni(jTextFieldSphereRadius, "jTextFieldSphereRadius", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvDeleted, "jTextFieldSaveCsvDeleted", isRead);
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
	 * 削除の方法: 同じXYZの行を削除か
	 */
	public boolean isProcessDeleteSame() {
		return jRadioButtonProcessDeleteSame.isSelected();
	}

	/**
	 * 削除の方法: 参照点を中心とする球内の行を削除か
	 */
	public boolean isProcessDeleteSphere() {
		return jRadioButtonProcessDeleteSphere.isSelected();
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
	 * 対象のCSVを返します
	 */
	public String getOpenCsvTarget() {
		return jTextFieldOpenCsvTarget.getText();
	}

	/**
	 * 参照のCSVを返します
	 */
	public String getOpenCsvRefer() {
		return jTextFieldOpenCsvRefer.getText();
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
	 * 球の半径(m)を返します
	 */
	public double getSphereRadius() {
		return StringUtil.parseDouble(jTextFieldSphereRadius.getText());
	}

	/**
	 * 出力 CSVを返します
	 */
	public String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 削除した行の出力フォルダを返します
	 */
	public String getSaveCsvDeleted() {
		return jTextFieldSaveCsvDeleted.getText();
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
		if (jTextFieldSphereRadius.isEnabled() && !StringUtil.isNumberExponent(jTextFieldSphereRadius.getText().trim())) {
			appMediator.showWarningDialog(title, "球の半径(m)が数値ではありません");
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
