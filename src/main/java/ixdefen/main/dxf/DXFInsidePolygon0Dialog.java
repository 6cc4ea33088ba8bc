package ixdefen.main.dxf;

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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DXFのエンティティをポリゴン内外に分ける のダイアログ
 */
class DXFInsidePolygon0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JPanel jPanelEntity = new JPanel();
	private final JCheckBox jCheckBoxEntityPolyline = new JCheckBox("ポリライン");
	private final JCheckBox jCheckBoxEntityText = new JCheckBox("テキスト");
	private final ButtonGroup buttonGroupOpenAnyDxf = new ButtonGroup();
	private final JPanel jPanelOpenAnyDxf = new JPanel();
	private final JRadioButton jRadioButtonOpenAnyDxf = new JRadioButton("DXF(.dxf)の閉じたポリライン");
	private final JRadioButton jRadioButtonOpenAnyShp = new JRadioButton("シェープファイル(.shp)のポリゴン");
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JPanel jPanelOpenAny = new JPanel();
	private final ButtonGroup buttonGroupProcessInsideDivide = new ButtonGroup();
	private final JPanel jPanelProcessInsideDivide = new JPanel();
	private final JRadioButton jRadioButtonProcessInsideDivide = new JRadioButton("ポリゴンの線で分割する");
	private final JRadioButton jRadioButtonProcessInsideCaseWhole = new JRadioButton("すべて入っている場合だけ内側とする");
	private final JRadioButton jRadioButtonProcessInsideCasePart = new JRadioButton("一部でも入っていれば内側とする");
	private final JTextField jTextFieldDecimalPlace = new JTextField();
	private final JPanel jPanelDecimalPlace = new JPanel();
	private final JPanel jPanelDecimalPlaceBorder = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	DXFInsidePolygon0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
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
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DXFInsidePolygon0Dialog");
			}
		});
		setModal(true);
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のDXF(.dxf)入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, appMediator.getLandFrame());
			}
		});
		jPanelEntity.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のエンティティ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelEntity.setLayout(new GridLayout(0, 2, 0, 0));
		jCheckBoxEntityPolyline.setSelected(true);
		jPanelEntity.add(jCheckBoxEntityPolyline);
		jCheckBoxEntityText.setSelected(true);
		jPanelEntity.add(jCheckBoxEntityText);
		jPanelOpenAnyDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定のポリゴンのファイル", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenAnyDxf.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupOpenAnyDxf.add(jRadioButtonOpenAnyDxf);
		jPanelOpenAnyDxf.add(jRadioButtonOpenAnyDxf);
		jRadioButtonOpenAnyDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonOpenAnyDxf.setSelected(true);
		buttonGroupOpenAnyDxf.add(jRadioButtonOpenAnyShp);
		jPanelOpenAnyDxf.add(jRadioButtonOpenAnyShp);
		jRadioButtonOpenAnyShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定のポリゴンの入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenAny.setLayout(new BorderLayout(0, 0));
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jButtonOpenAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		jPanelProcessInsideDivide.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定のポリゴンに一部入っているポリライン", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelProcessInsideDivide.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupProcessInsideDivide.add(jRadioButtonProcessInsideDivide);
		jPanelProcessInsideDivide.add(jRadioButtonProcessInsideDivide);
		jRadioButtonProcessInsideDivide.setSelected(true);
		buttonGroupProcessInsideDivide.add(jRadioButtonProcessInsideCaseWhole);
		jPanelProcessInsideDivide.add(jRadioButtonProcessInsideCaseWhole);
		buttonGroupProcessInsideDivide.add(jRadioButtonProcessInsideCasePart);
		jPanelProcessInsideDivide.add(jRadioButtonProcessInsideCasePart);
		jPanelDecimalPlace.setLayout(new BorderLayout(0, 0));
		jPanelDecimalPlace.add(new JLabel("保存するDXFの座標の小数点以下桁数 "), BorderLayout.WEST);
		jPanelDecimalPlace.add(jTextFieldDecimalPlace, BorderLayout.CENTER);
		jTextFieldDecimalPlace.setText("3");
		jPanelDecimalPlaceBorder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelDecimalPlaceBorder.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelDecimalPlaceBorder.add(jPanelDecimalPlace);
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelEntity);
		jPanelCenter.add(jPanelOpenAnyDxf);
		jPanelCenter.add(jPanelOpenAny);
		jPanelCenter.add(jPanelProcessInsideDivide);
		jPanelCenter.add(jPanelDecimalPlaceBorder);
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead 読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jCheckBoxEntityPolyline, "jCheckBoxEntityPolyline", isRead);
		dialogInit.updateIni(jCheckBoxEntityText, "jCheckBoxEntityText", isRead);
		dialogInit.updateIni(jRadioButtonOpenAnyDxf, "jRadioButtonOpenAnyDxf", isRead);
		dialogInit.updateIni(jRadioButtonOpenAnyShp, "jRadioButtonOpenAnyShp", isRead);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jRadioButtonProcessInsideDivide, "jRadioButtonProcessInsideDivide", isRead);
		dialogInit.updateIni(jRadioButtonProcessInsideCaseWhole, "jRadioButtonProcessInsideCaseWhole", isRead);
		dialogInit.updateIni(jRadioButtonProcessInsideCasePart, "jRadioButtonProcessInsideCasePart", isRead);
		dialogInit.updateIni(jTextFieldDecimalPlace, "jTextFieldDecimalPlace", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);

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
	private void updateEnabled() {
	}

	/**
	 * ダイアログの入力を初期化します
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKが押されたかを返します
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * @return 対象のDXF(.dxf)入力フォルダ
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * @return ポリライン
	 */
	boolean isEntityPolyline() {
		return jCheckBoxEntityPolyline.isSelected();
	}

	/**
	 * @return テキスト
	 */
	boolean isEntityText() {
		return jCheckBoxEntityText.isSelected();
	}

	/**
	 * @return DXF(.dxf)の閉じたポリライン
	 */
	boolean isOpenAnyDxf() {
		return jRadioButtonOpenAnyDxf.isSelected();
	}

	/**
	 * @return シェープファイル(.shp)のポリゴン
	 */
	boolean isOpenAnyShp() {
		return jRadioButtonOpenAnyShp.isSelected();
	}

	/**
	 * @return 範囲指定のポリゴンの入力フォルダ
	 */
	String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/**
	 * @return ポリゴンの線で分割する
	 */
	boolean isProcessInsideDivide() {
		return jRadioButtonProcessInsideDivide.isSelected();
	}

	/**
	 * @return すべて入っている場合だけ内側とする
	 */
	boolean isProcessInsideCaseWhole() {
		return jRadioButtonProcessInsideCaseWhole.isSelected();
	}

	/**
	 * @return 一部でも入っていれば内側とする
	 */
	boolean isProcessInsideCasePart() {
		return jRadioButtonProcessInsideCasePart.isSelected();
	}

	/**
	 * @return 保存するDXFの座標の小数点以下桁数
	 */
	int getDecimalPlace() {
		return StringUtil.parseInt(jTextFieldDecimalPlace.getText().trim());
	}

	/**
	 * @return DXF(.dxf)出力フォルダ
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 整数か
	 */
	private static boolean isInteger(JTextField jTextField) {
		try {
			Integer.parseInt(jTextField.getText().trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "対象のDXF(.dxf)入力フォルダ", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "範囲指定のポリゴンの入力フォルダ", jTextFieldOpenAny)) {
			return false;
		}
		if (!isInteger(jTextFieldDecimalPlace)) {
			appMediator.showWarningDialog(menuName, "保存するDXFの座標の小数点以下桁数の整数が正しくありません");
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DXF(.dxf)出力フォルダ", jTextFieldSaveDxf)) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - this.getSize().height));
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
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Init open button が押された
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
