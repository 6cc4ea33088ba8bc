package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * ファイルをコピー(接尾辞を付加)Dialog
 *
 */
class CopyFileAppendPostfix0Dialog extends JDialog {
	/**
	 * Modal dialog whose component values are saved under the menu name and action class name. The
	 * action reads them back as the run settings.
	 */
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	
	private final JTextField jTextFieldOpenAny = new JTextField(); // 入力フォルダ
	private final JTextField jTextFieldSaveAny = new JTextField(); // 出力フォルダ
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenAny = new JPanel();
	private final JButton jButtonOpenAny = new JButton();
	private final BorderLayout bl_jPanelOpenAny = new BorderLayout();
	private final BorderLayout bl_jPanelSaveAny = new BorderLayout();
	private final JButton jButtonSaveAny = new JButton();
	private final JPanel jPanelSaveAny = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();
	private final JTextField jTextFieldSringPostfix0 = new JTextField("_0"); // 接尾辞
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelCommand = new JPanel();
	private final JRadioButton jRadioButtonCommandDos = new JRadioButton("DOSのCOPYコマンド");
	private final JRadioButton jRadioButtonCommandStream = new JRadioButton("ファイルをリードし、保存する");
	private final ButtonGroup buttonGroupCommand = new ButtonGroup();
	private final JPanel jPanelCenterNorth = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");

	
	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Ini file
	 * @param appMediator 
	 */
	CopyFileAppendPostfix0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the components is only printed. The settings are still read
		// below.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// Iniファイルの読み込み
		updateIni(true, file);
	}
	
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonOk();
				}
			}
		);
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			}
		);
		// Modal, so setVisible(true) in the action blocks until this dialog is disposed.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitSave();
				}
			}
		);
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitOpen();
				}
			}
		);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
		JPanel panel = new JPanel();
		jPanelCenterCenter.add(panel, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル名の本体に付ける接尾辞", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setLayout(new BorderLayout(0, 0));
		// 既定値 "_0" は保存した設定があれば updateIni で置き換わる
		panel.add(jTextFieldSringPostfix0, BorderLayout.CENTER);
		jPanelCommand.setBorder(new TitledBorder(null, "方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenterCenter.add(jPanelCommand, BorderLayout.SOUTH);
		jPanelCommand.setLayout(new GridLayout(2, 0, 0, 0));
		buttonGroupCommand.add(jRadioButtonCommandDos);
		jRadioButtonCommandDos.setSelected(true);
		jPanelCommand.add(jRadioButtonCommandDos);
		buttonGroupCommand.add(jRadioButtonCommandStream);
		jPanelCommand.add(jRadioButtonCommandStream);
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		jPanelCenterNorth.setLayout(new GridLayout(2, 0, 0, 0));
		jTextFieldOpenAny.setHorizontalAlignment(JTextField.LEFT);
		jPanelCenterNorth.add(jPanelOpenAny);
		jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コピー元のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenAny.setLayout(bl_jPanelOpenAny);
		jButtonOpenAny.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogOpen.selectOpenAny(false, jTextFieldOpenAny, appMediator.getLandFrame());
				}
			}
		);
		jButtonOpenAny.setText("選択...");
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
		jTextFieldSaveAny.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveAny.setText("選択...");
		jButtonSaveAny.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogSave.selectSaveAny(false, jTextFieldSaveAny, appMediator.getLandFrame());
				}
			}
		);
		// The empty label fills the first row of the two-row grid, so the output folder panel sits
		// in the second row.
		jPanelCenterSouth.add(jLabelSpace1);
		jPanelCenterSouth.add(jPanelSaveAny);
		jPanelSaveAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コピー先のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveAny.setLayout(bl_jPanelSaveAny);
		jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
		jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogHelp.processHelp("CopyFileAppendPostfix0Dialog");
				}
			}
		);
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead  読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
	 **/
	void updateIni(boolean isRead, File file) {
		// The ini keys are the component names below. Renaming a key loses any value saved under
		// the old name.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// When reading, the file must be loaded before the components are set from it. When
		// writing, the components are copied in first and the file is saved after.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} 
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jTextFieldSringPostfix0, "jTextFieldSringPostfix0", isRead);
		dialogInit.updateIni(jRadioButtonCommandDos, "jRadioButtonCommandDos", isRead);
		dialogInit.updateIni(jRadioButtonCommandStream, "jRadioButtonCommandStream", isRead);
		dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", isRead);
		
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
	 **/
	private void updateEnabled() {
	}
	/**
	 * ダイアログの入力を初期化します
	 **/
	void initialize() {
		updateEnabled();
		// Clear the flag so a reused dialog does not report an OK from an earlier showing.
		isOK = false;
	}

	/**
	 * OKが押されたかを返します
	 */
	boolean isOK() {
		return isOK;
	}
	/**
	 * 入力フォルダーを返します
	 */
	String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}
	/**
	 * ファイル名の本体に付ける接尾辞を返します
	 */
	String getStringPostfix0() {
		return jTextFieldSringPostfix0.getText();
	}
	/**
	 * DOSのCOPYコマンドか
	 */
	boolean isCommandDos() {
		return jRadioButtonCommandDos.isSelected();
	}
	/**
	 * ファイルをリードし、保存するか
	 */
	boolean isCommandStream() {
		return jRadioButtonCommandStream.isSelected();
	}
	
	
	/**
	 * 出力フォルダを返します
	 */
	String getSaveAny() {
		return jTextFieldSaveAny.getText();
	}
	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		// 入力フォルダ
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenAny)) {
			return false;
		}
		
		// 出力フォルダ
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveAny)) {
			return false;
		}

		// 接尾辞
		if (!SwingUtil.checkString(menuName, "接尾辞", jTextFieldSringPostfix0)) {
			return false;
		}
		
		// 入力フォルダと出力フォルダが同じか
		if (jTextFieldOpenAny.getText().compareToIgnoreCase(jTextFieldSaveAny.getText()) == 0) {
			appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");		
			return false;
		}
		
		return true;
	}	
	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize  = frame.getSize();
		Dimension scrSize    = this.getToolkit().getScreenSize();

		// 親フレームの真ん中にしたいポイント
		Point p = frame.getLocation();
		p.translate((frameSize.width  - dialogSize.width) / 2, 
					(frameSize.height - dialogSize.height) / 2);

		// 画面外にはみ出さない
		p.x = Math.max(0, Math.min(p.x, scrSize.width  - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - this.getSize().height));

		this.setLocation(p.x, p.y);
	}
	
	//==========
	// イベント
	//==========
	/**
	 * OK button が押された
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Settings go to the default ini file only after validation succeeds. isOK is set before
		// dispose so the caller sees it once setVisible returns.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}
	/**
	 * Cancel button が押された
	 */
	private void processButtonCancel() {
		// Cancel leaves the ini file untouched.
		isOK = false;
		this.dispose();
	}
	/**
	 * Init save button が押された
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// With a null file nothing is written.
		if (file != null)  {
			updateIni(false, file);
		}
	}
	/**
	 * Init open button が押された
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null)  {
			// A loaded file only fills the components. Its values reach the default ini file only
			// when OK is pressed.
			updateIni(true, file);
		}
	}
}
