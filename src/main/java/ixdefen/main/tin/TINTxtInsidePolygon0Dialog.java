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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;

/**
 * TINTxtInsidePolygon0Dialog
 */
public class TINTxtInsidePolygon0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxFirstClassCode = new JCheckBox("1列目は分類コード");
	private final ButtonGroup buttonGroupOpen = new ButtonGroup();
	private final JRadioButton jRadioButtonOpenShp = new JRadioButton("シェープ");
	private final JRadioButton jRadioButtonOpenDxf = new JRadioButton("DXF");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JTextField jTextFieldSaveTxtIn = new JTextField();
	private final JButton jButtonSaveTxtIn = new JButton("選択...");
	private final JTextField jTextFieldSaveTxtOut = new JTextField();
	private final JButton jButtonSaveTxtOut = new JButton("選択...");
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public TINTxtInsidePolygon0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		jCheckBoxFirstClassCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupOpen = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupOpen.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupOpen.add(jRadioButtonOpenShp);
		jPanelGroupOpen.add(jRadioButtonOpenShp);
		jRadioButtonOpenShp.setSelected(true);
		jRadioButtonOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupOpen.add(jRadioButtonOpenDxf);
		jPanelGroupOpen.add(jRadioButtonOpenDxf);
		jRadioButtonOpenDxf.addActionListener(new ActionListener() {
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
		JPanel jPanelOpenTxt = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTxt.setBorder(new TitledBorder(null, "入力 TXT", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, TINTxtInsidePolygon0Dialog.this);
			}
		});
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		JPanel jPanelSaveTxtIn = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTxtIn.setBorder(new TitledBorder(null, "出力 ポリゴンの内側のTXT", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTxtIn.add(jTextFieldSaveTxtIn, BorderLayout.CENTER);
		jButtonSaveTxtIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveTxtIn, TINTxtInsidePolygon0Dialog.this);
			}
		});
		jPanelSaveTxtIn.add(jButtonSaveTxtIn, BorderLayout.EAST);
		JPanel jPanelSaveTxtOut = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTxtOut.setBorder(new TitledBorder(null, "出力 ポリゴンの外側のTXT", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTxtOut.add(jTextFieldSaveTxtOut, BorderLayout.CENTER);
		jButtonSaveTxtOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveTxtOut, TINTxtInsidePolygon0Dialog.this);
			}
		});
		jPanelSaveTxtOut.add(jButtonSaveTxtOut, BorderLayout.EAST);
		JPanel jPanelOpenShp = new JPanel(new BorderLayout(0, 0));
		jPanelOpenShp.setBorder(new TitledBorder(null, "入力シェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jButtonOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, TINTxtInsidePolygon0Dialog.this);
			}
		});
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		JPanel jPanelOpenDxf = new JPanel(new BorderLayout(0, 0));
		jPanelOpenDxf.setBorder(new TitledBorder(null, "入力DXF", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, TINTxtInsidePolygon0Dialog.this);
			}
		});
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxFirstClassCode);
		jPanelCenter.add(jPanelGroupOpen);
		jPanelCenter.add(jPanelGroupFileOrFolder);
		jPanelCenter.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelSaveTxtIn);
		jPanelCenter.add(jPanelSaveTxtOut);
		jPanelCenter.add(jPanelOpenShp);
		jPanelCenter.add(jPanelOpenDxf);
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
				DialogHelp.processHelp("TINTxtInsidePolygon0Dialog");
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
		dialogInit.updateIni(jCheckBoxFirstClassCode, "jCheckBoxFirstClassCode", isRead);
		dialogInit.updateIni(jRadioButtonOpenShp, "jRadioButtonOpenShp", isRead);
		dialogInit.updateIni(jRadioButtonOpenDxf, "jRadioButtonOpenDxf", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveTxtIn, "jTextFieldSaveTxtIn", isRead);
		dialogInit.updateIni(jTextFieldSaveTxtOut, "jTextFieldSaveTxtOut", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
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
	 * 1列目は分類コードか
	 */
	public boolean isFirstClassCode() {
		return jCheckBoxFirstClassCode.isSelected();
	}

	/**
	 * 入力: シェープか
	 */
	public boolean isOpenShp() {
		return jRadioButtonOpenShp.isSelected();
	}

	/**
	 * 入力: DXFか
	 */
	public boolean isOpenDxf() {
		return jRadioButtonOpenDxf.isSelected();
	}

	/**
	 * 入力はファイルかフォルダか: ファイルか
	 */
	public boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力 TXTを返します
	 */
	public String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 出力 ポリゴンの内側のTXTを返します
	 */
	public String getSaveTxtIn() {
		return jTextFieldSaveTxtIn.getText();
	}

	/**
	 * 出力 ポリゴンの外側のTXTを返します
	 */
	public String getSaveTxtOut() {
		return jTextFieldSaveTxtOut.getText();
	}

	/**
	 * 入力シェープを返します
	 */
	public String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 入力DXFを返します
	 */
	public String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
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
