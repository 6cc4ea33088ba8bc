package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.util.StringUtil;

/**
 * DEMGroundToGridTxt2Dialog
 */
public class DEMGroundToGridTxt2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxProcessOneOnOne = new JCheckBox("一対一", true);
	private final JCheckBox jCheckBoxProcessOneToMany = new JCheckBox("一対多");
	private final JTextField jTextFieldOpenTxtGrid = new JTextField();
	private final JButton jButtonOpenTxtGrid = new JButton("選択...");
	private final JTextField jTextFieldOpenTxtGround = new JTextField();
	private final JButton jButtonOpenTxtGround = new JButton("選択...");
	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	private final JButton jButtonSaveShpPoint = new JButton("選択...");
	private final JTextField jTextFieldGridSizeDouble = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public DEMGroundToGridTxt2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		jCheckBoxProcessOneOnOne.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxProcessOneToMany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelOpenTxtGrid = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTxtGrid.setBorder(new TitledBorder(null, "入力TXTグリッド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxtGrid.add(jTextFieldOpenTxtGrid, BorderLayout.CENTER);
		jButtonOpenTxtGrid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxtGrid, DEMGroundToGridTxt2Dialog.this);
			}
		});
		jPanelOpenTxtGrid.add(jButtonOpenTxtGrid, BorderLayout.EAST);
		JPanel jPanelOpenTxtGround = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTxtGround.setBorder(new TitledBorder(null, "入力TXTグラウンド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxtGround.add(jTextFieldOpenTxtGround, BorderLayout.CENTER);
		jButtonOpenTxtGround.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxtGround, DEMGroundToGridTxt2Dialog.this);
			}
		});
		jPanelOpenTxtGround.add(jButtonOpenTxtGround, BorderLayout.EAST);
		JPanel jPanelSaveShpPoint = new JPanel(new BorderLayout(0, 0));
		jPanelSaveShpPoint.setBorder(new TitledBorder(null, "出力シェープ点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jButtonSaveShpPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpPoint, DEMGroundToGridTxt2Dialog.this);
			}
		});
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		JPanel jPanelGridSizeDouble = new JPanel(new BorderLayout(0, 0));
		jPanelGridSizeDouble.setBorder(new TitledBorder(null, "グリッドサイズ(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelGridSizeDouble.add(jTextFieldGridSizeDouble, BorderLayout.CENTER);
		jTextFieldGridSizeDouble.setText("1.0");
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxProcessOneOnOne);
		jPanelCenter.add(jCheckBoxProcessOneToMany);
		jPanelCenter.add(jPanelOpenTxtGrid);
		jPanelCenter.add(jPanelOpenTxtGround);
		jPanelCenter.add(jPanelSaveShpPoint);
		jPanelCenter.add(jPanelGridSizeDouble);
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
				DialogHelp.processHelp("DEMGroundToGridTxt2Dialog");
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
		dialogInit.updateIni(jCheckBoxProcessOneOnOne, "jCheckBoxProcessOneOnOne", isRead);
		dialogInit.updateIni(jCheckBoxProcessOneToMany, "jCheckBoxProcessOneToMany", isRead);
		dialogInit.updateIni(jTextFieldOpenTxtGrid, "jTextFieldOpenTxtGrid", isRead);
		dialogInit.updateIni(jTextFieldOpenTxtGround, "jTextFieldOpenTxtGround", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
		dialogInit.updateIni(jTextFieldGridSizeDouble, "jTextFieldGridSizeDouble", isRead);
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
	 * 一対一か
	 */
	public boolean isProcessOneOnOne() {
		return jCheckBoxProcessOneOnOne.isSelected();
	}

	/**
	 * 一対多か
	 */
	public boolean isProcessOneToMany() {
		return jCheckBoxProcessOneToMany.isSelected();
	}

	/**
	 * 入力TXTグリッドを返します
	 */
	public String getOpenTxtGrid() {
		return jTextFieldOpenTxtGrid.getText();
	}

	/**
	 * 入力TXTグラウンドを返します
	 */
	public String getOpenTxtGround() {
		return jTextFieldOpenTxtGround.getText();
	}

	/**
	 * 出力シェープ点を返します
	 */
	public String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}

	/**
	 * グリッドサイズ(m)を返します
	 */
	public double getGridSizeDouble() {
		return StringUtil.parseDouble(jTextFieldGridSizeDouble.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldGridSizeDouble.isEnabled() && !StringUtil.isNumberExponent(jTextFieldGridSizeDouble.getText().trim())) {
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
