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
 * CSVCsvToPointShp3Dialog
 */
public class CSVCsvToPointShp3Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenCsvCheckList = new JTextField();
	private final JButton jButtonOpenCsvCheckList = new JButton("選択...");
	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	private final JButton jButtonSaveShpPoint = new JButton("選択...");
	private final JTextField jTextFieldOpenTxtDem = new JTextField();
	private final JButton jButtonOpenTxtDem = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public CSVCsvToPointShp3Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		JPanel jPanelOpenCsvCheckList = new JPanel(new BorderLayout(0, 0));
		jPanelOpenCsvCheckList.setBorder(new TitledBorder(null, "入力CSVチェックリスト", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenCsvCheckList.add(jTextFieldOpenCsvCheckList, BorderLayout.CENTER);
		jButtonOpenCsvCheckList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsvCheckList, CSVCsvToPointShp3Dialog.this);
			}
		});
		jPanelOpenCsvCheckList.add(jButtonOpenCsvCheckList, BorderLayout.EAST);
		JPanel jPanelSaveShpPoint = new JPanel(new BorderLayout(0, 0));
		jPanelSaveShpPoint.setBorder(new TitledBorder(null, "出力シェープ点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jButtonSaveShpPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpPoint, CSVCsvToPointShp3Dialog.this);
			}
		});
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		JPanel jPanelOpenTxtDem = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTxtDem.setBorder(new TitledBorder(null, "検査対象のDEMのTXTファイルのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxtDem.add(jTextFieldOpenTxtDem, BorderLayout.CENTER);
		jButtonOpenTxtDem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxtDem, CSVCsvToPointShp3Dialog.this);
			}
		});
		jPanelOpenTxtDem.add(jButtonOpenTxtDem, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupFileOrFolder);
		jPanelCenter.add(jPanelOpenCsvCheckList);
		jPanelCenter.add(jPanelSaveShpPoint);
		jPanelCenter.add(jPanelOpenTxtDem);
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
				DialogHelp.processHelp("CSVCsvToPointShp3Dialog");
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
		dialogInit.updateIni(jTextFieldOpenCsvCheckList, "jTextFieldOpenCsvCheckList", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
		dialogInit.updateIni(jTextFieldOpenTxtDem, "jTextFieldOpenTxtDem", isRead);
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
	 * 入力CSVチェックリストを返します
	 */
	public String getOpenCsvCheckList() {
		return jTextFieldOpenCsvCheckList.getText();
	}

	/**
	 * 出力シェープ点を返します
	 */
	public String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}

	/**
	 * 検査対象のDEMのTXTファイルのフォルダを返します
	 */
	public String getOpenTxtDem() {
		return jTextFieldOpenTxtDem.getText();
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
