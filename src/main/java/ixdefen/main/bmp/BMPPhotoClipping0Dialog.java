package ixdefen.main.bmp;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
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
 * BMPをクリッピング のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class BMPPhotoClipping0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/** BMP入力（ファイルまたはフォルダ） */
	private final JTextField jTextFieldOpenBmp = new JTextField();
	private final JButton jButtonOpenBmp = new JButton("選択...");
	private final JPanel jPanelOpenBmp = new JPanel();
	/** BMP出力（ファイルまたはフォルダ） */
	private final JTextField jTextFieldSaveBmp = new JTextField();
	private final JButton jButtonSaveBmp = new JButton("選択...");
	private final JPanel jPanelSaveBmp = new JPanel();
	private final JCheckBox jCheckBoxProcessShrink0 = new JCheckBox("縮める（比率を指定 0.01 から 0.99まで）");
	/** 縮める比率 */
	private final JTextField jTextFieldProcessShrink0 = new JTextField("0.5");
	private final JPanel jPanelProcessShrink0 = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	BMPPhotoClipping0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, fileIni);
	}

	private void jbInit() throws Exception {
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("BMPPhotoClipping0Dialog");
			}
		});
		setModal(true);
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "入力と出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenBmp.setBorder(new TitledBorder(null, "BMP入力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenBmp);
		jPanelOpenBmp.setLayout(new BorderLayout(0, 0));
		jButtonOpenBmp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenBmp, appMediator.getLandFrame());
			}
		});
		jPanelOpenBmp.add(jTextFieldOpenBmp, BorderLayout.CENTER);
		jPanelOpenBmp.add(jButtonOpenBmp, BorderLayout.EAST);
		jPanelSaveBmp.setBorder(new TitledBorder(null, "BMP出力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveBmp);
		jPanelSaveBmp.setLayout(new BorderLayout(0, 0));
		jButtonSaveBmp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveBmp, appMediator.getLandFrame());
			}
		});
		jPanelSaveBmp.add(jTextFieldSaveBmp, BorderLayout.CENTER);
		jPanelSaveBmp.add(jButtonSaveBmp, BorderLayout.EAST);
		jPanelCenter.add(jCheckBoxProcessShrink0);
		jPanelProcessShrink0.setBorder(new TitledBorder(null, "縮める比率", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcessShrink0);
		jPanelProcessShrink0.setLayout(new BorderLayout(0, 0));
		jPanelProcessShrink0.add(jTextFieldProcessShrink0, BorderLayout.CENTER);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する */
	void updateIni(boolean isRead, File fileIni) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenBmp, "jTextFieldOpenBmp", isRead);
		dialogInit.updateIni(jTextFieldSaveBmp, "jTextFieldSaveBmp", isRead);
		dialogInit.updateIni(jCheckBoxProcessShrink0, "jCheckBoxProcessShrink0", isRead);
		dialogInit.updateIni(jTextFieldProcessShrink0, "jTextFieldProcessShrink0", isRead);
		if (!isRead) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	void initialize() {
		updateEnabled();
		// 前の OK が残らないよう、閉じるボタンで閉じたときはキャンセルになる
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/** ファイルを指定する場合 true、フォルダを指定する場合 false */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** BMP入力（ファイルまたはフォルダ） */
	String getOpenBmp() {
		return jTextFieldOpenBmp.getText();
	}

	/** BMP出力（ファイルまたはフォルダ） */
	String getSaveBmp() {
		return jTextFieldSaveBmp.getText();
	}

	/** 縮める（比率を指定 0.01 から 0.99まで） */
	boolean isProcessShrink0() {
		return jCheckBoxProcessShrink0.isSelected();
	}

	/** 縮める比率 */
	double getProcessShrink0() {
		return StringUtil.parseDouble(jTextFieldProcessShrink0.getText().trim());
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "BMP入力（ファイルまたはフォルダ）", jTextFieldOpenBmp)) {
			return false;
		}
		if (jCheckBoxProcessShrink0.isSelected()) {
			double ratio;
			try {
				ratio = Double.parseDouble(jTextFieldProcessShrink0.getText().trim());
			} catch (NumberFormatException e) {
				ratio = Double.NaN;
			}
			if (!(ratio >= 0.01 && ratio <= 0.99)) {
				JOptionPane.showMessageDialog(this, "縮める比率は 0.01 から 0.99 までの数値を指定してください。", menuName, JOptionPane.ERROR_MESSAGE);
				jTextFieldProcessShrink0.requestFocus();
				return false;
			}
		}
		return true;
	}

	/** 親の真ん中に置き、画面の外にはみ出さないようにする */
	void setLocationToCenter(JFrame frame) {
		SwingUtil.setLocationToCenter(this, frame);
	}

	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
