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
 * TINTxtToLandXml0Dialog
 */
public class TINTxtToLandXml0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final ButtonGroup buttonGroupSchema = new ButtonGroup();
	private final JRadioButton jRadioButtonSchemaVersion10 = new JRadioButton("LandXML-1.0");
	private final JRadioButton jRadioButtonSchemaVersion11 = new JRadioButton("LandXML-1.1");
	private final JRadioButton jRadioButtonSchemaVersion12 = new JRadioButton("LandXML-1.2");
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JTextField jTextFieldSaveXml = new JTextField();
	private final JButton jButtonSaveXml = new JButton("選択...");
	private final JTextField jTextFieldStringDate = new JTextField(10);
	private final JTextField jTextFieldStringTime = new JTextField(10);
	private final JTextField jTextFieldSurfaceName = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public TINTxtToLandXml0Dialog(String menuName, AppMediator appMediator) {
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
		JPanel jPanelGroupSchema = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupSchema.setBorder(new TitledBorder(null, "スキーマのバージョン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupSchema.add(jRadioButtonSchemaVersion10);
		jPanelGroupSchema.add(jRadioButtonSchemaVersion10);
		jRadioButtonSchemaVersion10.setSelected(true);
		jRadioButtonSchemaVersion10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupSchema.add(jRadioButtonSchemaVersion11);
		jPanelGroupSchema.add(jRadioButtonSchemaVersion11);
		jRadioButtonSchemaVersion11.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupSchema.add(jRadioButtonSchemaVersion12);
		jPanelGroupSchema.add(jRadioButtonSchemaVersion12);
		jRadioButtonSchemaVersion12.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelOpenTxt = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTxt.setBorder(new TitledBorder(null, "入力 TXT", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, TINTxtToLandXml0Dialog.this);
			}
		});
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		JPanel jPanelSaveXml = new JPanel(new BorderLayout(0, 0));
		jPanelSaveXml.setBorder(new TitledBorder(null, "出力XML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveXml.add(jTextFieldSaveXml, BorderLayout.CENTER);
		jButtonSaveXml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveXml(true, jTextFieldSaveXml, TINTxtToLandXml0Dialog.this);
			}
		});
		jPanelSaveXml.add(jButtonSaveXml, BorderLayout.EAST);
		JPanel jPanelStringDate = new JPanel(new BorderLayout(0, 0));
		jPanelStringDate.setBorder(new TitledBorder(null, "作成日（例 2024-01-31）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelStringDate.add(jTextFieldStringDate, BorderLayout.CENTER);
		JPanel jPanelStringTime = new JPanel(new BorderLayout(0, 0));
		jPanelStringTime.setBorder(new TitledBorder(null, "作成時刻（例 09:30:00）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelStringTime.add(jTextFieldStringTime, BorderLayout.CENTER);
		JPanel jPanelSurfaceName = new JPanel(new BorderLayout(0, 0));
		jPanelSurfaceName.setBorder(new TitledBorder(null, "サーフェスの名前", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSurfaceName.add(jTextFieldSurfaceName, BorderLayout.CENTER);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupFileOrFolder);
		jPanelCenter.add(jPanelGroupSchema);
		jPanelCenter.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelSaveXml);
		jPanelCenter.add(jPanelStringDate);
		jPanelCenter.add(jPanelStringTime);
		jPanelCenter.add(jPanelSurfaceName);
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
				DialogHelp.processHelp("TINTxtToLandXml0Dialog");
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
		dialogInit.updateIni(jRadioButtonSchemaVersion10, "jRadioButtonSchemaVersion10", isRead);
		dialogInit.updateIni(jRadioButtonSchemaVersion11, "jRadioButtonSchemaVersion11", isRead);
		dialogInit.updateIni(jRadioButtonSchemaVersion12, "jRadioButtonSchemaVersion12", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveXml, "jTextFieldSaveXml", isRead);
		dialogInit.updateIni(jTextFieldStringDate, "jTextFieldStringDate", isRead);
		dialogInit.updateIni(jTextFieldStringTime, "jTextFieldStringTime", isRead);
		dialogInit.updateIni(jTextFieldSurfaceName, "jTextFieldSurfaceName", isRead);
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
	 * スキーマのバージョン: LandXML-1.0か
	 */
	public boolean isSchemaVersion10() {
		return jRadioButtonSchemaVersion10.isSelected();
	}

	/**
	 * スキーマのバージョン: LandXML-1.1か
	 */
	public boolean isSchemaVersion11() {
		return jRadioButtonSchemaVersion11.isSelected();
	}

	/**
	 * スキーマのバージョン: LandXML-1.2か
	 */
	public boolean isSchemaVersion12() {
		return jRadioButtonSchemaVersion12.isSelected();
	}

	/**
	 * 入力 TXTを返します
	 */
	public String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 出力XMLを返します
	 */
	public String getSaveXml() {
		return jTextFieldSaveXml.getText();
	}

	/**
	 * 作成日（例 2024-01-31）を返します
	 */
	public String getStringDate() {
		return jTextFieldStringDate.getText();
	}

	/**
	 * 作成時刻（例 09:30:00）を返します
	 */
	public String getStringTime() {
		return jTextFieldStringTime.getText();
	}

	/**
	 * サーフェスの名前を返します
	 */
	public String getSurfaceName() {
		return jTextFieldSurfaceName.getText();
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
