package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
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

import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DMのメニューのダイアログに共通の部分。OK・キャンセル・設定を保存・設定を開く・ヘルプのボタンと、
 * 部品の値を DialogInit で ini ファイルに読み書きすること。
 * 派生クラスはコンストラクタの最後に {@link #build(File)} を呼び、部品を {@link #createCenter(JPanel)} で作り、
 * {@link #updateIniFields(DialogInit, boolean)} で ini のキー（部品の名前）と結ぶ。
 */
public abstract class DMDialogBase extends JDialog {
	private static final long serialVersionUID = 1L;

	/** ファイル選択の種類 */
	static final String[] EXT_DM = { "dm", "kih" };
	static final String[] EXT_CSV = { "csv" };
	static final String[] EXT_SHP = { "shp" };
	static final String[] EXT_LAS = { "las" };
	static final String[] EXT_DXF = { "dxf" };
	static final String[] EXT_TIF = { "tif", "tiff" };
	static final String[] EXT_TXT = { "txt" };
	static final String[] EXT_KML = { "kml" };
	static final String[] EXT_DMI = { "dmi" };
	static final String[] EXT_ANY = {};

	protected final String menuName;
	private final String classNameAction;
	protected final AppMediator appMediator;
	private boolean isOK = false;

	/**
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名（null のときは ini はメニュー名だけで決める）
	 * @param appMediator アプリケーションの仲介者
	 */
	protected DMDialogBase(String menuName, String classNameAction, AppMediator appMediator) {
		super();
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		setTitle(classNameAction == null ? menuName : menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		setModal(true);
	}

	/**
	 * 部品を作り、ini ファイルを読む
	 * @param fileIni ini ファイル（null は標準のファイル）
	 */
	protected final void build(File fileIni) {
		JPanel jPanelCenter = new JPanel();
		createCenter(jPanelCenter);
		JPanel jPanelSouth = new JPanel();
		addButton(jPanelSouth, "OK", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		addButton(jPanelSouth, "キャンセル", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOK = false;
				dispose();
			}
		});
		addButton(jPanelSouth, "設定を保存", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = DialogInit.getFileSave(menuName, DMDialogBase.this);
				if (file != null) {
					updateIni(false, file);
				}
			}
		});
		addButton(jPanelSouth, "設定を開く", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = DialogInit.getFileOpen(menuName, DMDialogBase.this);
				if (file != null) {
					updateIni(true, file);
				}
			}
		});
		addButton(jPanelSouth, "ヘルプ", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp(DMDialogBase.this.getClass().getSimpleName());
			}
		});
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		updateIni(true, fileIni);
	}

	private static void addButton(JPanel panel, String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.addActionListener(listener);
		panel.add(button);
	}

	/** 部品を作る */
	protected abstract void createCenter(JPanel jPanelCenter);

	/** 部品を ini のキーと結ぶ */
	protected abstract void updateIniFields(DialogInit dialogInit, boolean isRead);

	/** 部品の有効無効 */
	protected void updateEnabled() {
	}

	/** OK の前に入力を確かめる */
	protected boolean checkValid() {
		return true;
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead 読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
	 */
	public void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = (classNameAction == null) ? new DialogInit(menuName)
				: new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		updateIniFields(dialogInit, isRead);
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

	/** ダイアログの入力を初期化します */
	public void initialize() {
		updateEnabled();
		isOK = false;
	}

	/** OKが押されたかを返します */
	public boolean isOK() {
		return isOK;
	}

	/** ダイアログの位置を親の真ん中に移動させます */
	public void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - dialogSize.width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - dialogSize.height));
		setLocation(p.x, p.y);
	}

	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	//==========
	// 部品を作る
	//==========
	/** 題の付いた枠 */
	protected static JPanel titled(JPanel parent, String title, int rows) {
		JPanel panel = new JPanel(new GridLayout(rows, 1, 0, 0));
		panel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		parent.add(panel);
		return panel;
	}

	/**
	 * ファイル・フォルダの欄と「選択...」ボタン
	 * @param isOpen 開くとき true、保存するとき false
	 * @param isFile ファイルのとき true、フォルダのとき false
	 * @param extensions 拡張子
	 */
	protected JTextField pathRow(JPanel parent, String title, final boolean isOpen, final boolean isFile,
			final String[] extensions) {
		final JTextField jTextField = new JTextField();
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JButton button = new JButton("選択...");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select(isOpen, isFile, jTextField, extensions);
			}
		});
		panel.add(jTextField, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
		parent.add(panel);
		return jTextField;
	}

	/**
	 * ファイルかフォルダかをボタンで選ぶ欄と「選択...」ボタン
	 * @param isOpen 開くとき true、保存するとき false
	 * @param fileButton 選ばれていればファイル、いなければフォルダ
	 * @param extensions 拡張子
	 */
	protected JTextField pathRow(JPanel parent, String title, final boolean isOpen, final AbstractButton fileButton,
			final String[] extensions) {
		final JTextField jTextField = new JTextField();
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JButton button = new JButton("選択...");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select(isOpen, fileButton.isSelected(), jTextField, extensions);
			}
		});
		panel.add(jTextField, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
		parent.add(panel);
		return jTextField;
	}

	/** 拡張子に合うファイル選択を出す */
	private void select(boolean isOpen, boolean isFile, JTextField jTextField, String[] extensions) {
		JFrame parent = appMediator.getLandFrame();
		if (isOpen) {
			if (extensions == EXT_DM) {
				DialogOpen.selectOpenDm(isFile, jTextField, parent);
			} else if (extensions == EXT_CSV) {
				DialogOpen.selectOpenCsv(isFile, jTextField, parent);
			} else if (extensions == EXT_SHP) {
				DialogOpen.selectOpenShp(isFile, jTextField, parent);
			} else if (extensions == EXT_LAS) {
				DialogOpen.selectOpenLas(isFile, jTextField, parent);
			} else if (extensions == EXT_DXF) {
				DialogOpen.selectOpenDxf(isFile, jTextField, parent);
			} else if (extensions == EXT_TIF) {
				DialogOpen.selectOpenTif(isFile, jTextField, parent);
			} else if (extensions == EXT_TXT) {
				DialogOpen.selectOpenTxt(isFile, jTextField, parent);
			} else {
				DialogOpen.selectOpenAny(isFile, jTextField, parent);
			}
		} else {
			if (extensions == EXT_DM) {
				DialogSave.selectSaveDm(isFile, jTextField, parent);
			} else if (extensions == EXT_CSV) {
				DialogSave.selectSaveCsv(isFile, jTextField, parent);
			} else if (extensions == EXT_SHP) {
				DialogSave.selectSaveShp(isFile, jTextField, parent);
			} else if (extensions == EXT_KML) {
				DialogSave.selectSaveKml(isFile, jTextField, parent);
			} else if (extensions == EXT_TXT) {
				DialogSave.selectSaveTxt(isFile, jTextField, parent);
			} else {
				DialogSave.selectSaveAny(isFile, jTextField, parent);
			}
		}
	}

	/** 数値などの欄 */
	protected static JTextField fieldRow(JPanel parent, String title, String value) {
		JTextField jTextField = new JTextField(value);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.add(jTextField, BorderLayout.CENTER);
		parent.add(panel);
		return jTextField;
	}

	protected static JCheckBox check(JPanel parent, String text, boolean selected) {
		JCheckBox jCheckBox = new JCheckBox(text, selected);
		parent.add(jCheckBox);
		return jCheckBox;
	}

	protected static JRadioButton radio(JPanel parent, ButtonGroup group, String text, boolean selected) {
		JRadioButton jRadioButton = new JRadioButton(text, selected);
		group.add(jRadioButton);
		parent.add(jRadioButton);
		return jRadioButton;
	}

	/**
	 * 分類コードの欄（カンマ区切り）と、データにある分類コードから選ぶ「選択...」ボタン
	 * @param counts 分類コードごとの要素数（2つの配列。選ぶ時に見る）
	 */
	protected JTextField codeRow(JPanel parent, String title, final int[][] counts) {
		final JTextField jTextField = new JTextField();
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JButton button = new JButton("選択...");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean[] selected = new boolean[10000];
				parseClassCodes(jTextField.getText(), selected);
				ElemSelectDialog elemSelectDialog = new ElemSelectDialog(3, getTitle());
				elemSelectDialog.initialize(counts[0], counts[1], selected, isExtendDm);
				elemSelectDialog.pack();
				elemSelectDialog.setLocationToCenter(appMediator.getLandFrame());
				elemSelectDialog.setVisible(true);
				elemSelectDialog.getSelectedCode(selected);
				StringBuilder sb = new StringBuilder();
				for (int ii = 0; ii < selected.length; ii++) {
					if (selected[ii]) {
						sb.append(sb.length() == 0 ? "" : ",").append(ii);
					}
				}
				jTextField.setText(sb.toString());
			}
		});
		panel.add(jTextField, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
		parent.add(panel);
		return jTextField;
	}

	/** 拡張DMの分類コードの名前も出すとき true */
	protected boolean isExtendDm = false;

	/**
	 * 欄の分類コードを立てる（他は下ろす）
	 * @return 立てた数
	 */
	protected static int getCodes(JTextField jTextField, boolean[] selected) {
		for (int ii = 0; ii < selected.length; ii++) {
			selected[ii] = false;
		}
		return parseClassCodes(jTextField.getText(), selected);
	}

	/** 平面直角座標系を選ぶ欄 */
	@SuppressWarnings({ "rawtypes" })
	protected static JComboBox coordSystemRow(JPanel parent, String title) {
		JComboBox jComboBox = new JComboBox();
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBox);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.add(jComboBox, BorderLayout.CENTER);
		parent.add(panel);
		return jComboBox;
	}

	/** ボタンが押されたら他の部品の有効無効を変える */
	protected void enableOnChange(AbstractButton... buttons) {
		for (AbstractButton button : buttons) {
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		}
	}

	/**
	 * DMを書くときの指定のチェックボックス
	 * @param isWith3D 「全て三次元座標レコードにする」も加えるとき true
	 * @return [地域分類を空白, 情報分類を空白, 注記の属性数値を0, 三次元座標レコード（isWith3D のとき）]
	 */
	protected static JCheckBox[] writerOptionRows(JPanel parent, boolean isWith3D) {
		JPanel panel = titled(parent, "DMの書き出し", isWith3D ? 4 : 3);
		JCheckBox[] boxes = new JCheckBox[isWith3D ? 4 : 3];
		boxes[0] = check(panel, "「地域分類」を空白にする", false);
		boxes[1] = check(panel, "「情報分類」を空白にする", false);
		boxes[2] = check(panel, "注記(E7)の「属性数値」に「0」を出力する", false);
		if (isWith3D) {
			boxes[3] = check(panel, "面(E1)線(E2)円(E3)円弧(E4)方向(E6)は全て三次元座標レコードにする", true);
		}
		return boxes;
	}

	protected static void updateIniWriterOption(DialogInit dialogInit, JCheckBox[] boxes, boolean isRead) {
		dialogInit.updateIni(boxes[0], "jCheckBoxRegionClassificationSpace", isRead);
		dialogInit.updateIni(boxes[1], "jCheckBoxInformationClassificationSpace", isRead);
		dialogInit.updateIni(boxes[2], "jCheckBoxAnnotationAttributeValueIsZero", isRead);
		if (boxes.length > 3) {
			dialogInit.updateIni(boxes[3], "jCheckBoxCoordinate3DRecord", isRead);
		}
	}

	protected static DMWriterOption toWriterOption(JCheckBox[] boxes) {
		DMWriterOption option = new DMWriterOption();
		option.isRegionClassificationSpace = boxes[0].isSelected();
		option.isInformationClassificationSpace = boxes[1].isSelected();
		option.isAnnotationAttributeValueIsZero = boxes[2].isSelected();
		option.isCoordinate3DRecord = (boxes.length > 3) && boxes[3].isSelected();
		return option;
	}

	//==========
	// 値
	//==========
	protected static double getDouble(JTextField jTextField) {
		String text = jTextField.getText().trim();
		return StringUtil.isNumber(text) ? StringUtil.parseDouble(text) : 0.0;
	}

	protected static int getInt(JTextField jTextField) {
		String text = jTextField.getText().trim();
		return StringUtil.isIntegerNumber(text) ? StringUtil.parseInt(text) : 0;
	}

	/**
	 * カンマで区切った分類コードを配列に立てる
	 * @param text "7101,7102"
	 * @param selected 分類コードの添字の配列
	 * @return 立てた数
	 */
	protected static int parseClassCodes(String text, boolean[] selected) {
		int count = 0;
		for (String token : StringUtil.parseAnyToString(text, ", ")) {
			if (!StringUtil.isIntegerNumber(token)) {
				continue;
			}
			int code = StringUtil.parseInt(token);
			if (0 <= code && code < selected.length && !selected[code]) {
				selected[code] = true;
				count++;
			}
		}
		return count;
	}

	/** 入力の欄が空でないか確かめる */
	protected boolean checkString(String itemName, JTextField jTextField) {
		return SwingUtil.checkString(menuName, itemName, jTextField);
	}

	/**
	 * シェープファイル(DBF)のフィールド名を確かめる。選ばれているときは空白でなく、
	 * 10バイト（Shift_JIS）以下であること。
	 */
	protected boolean checkFieldName(AbstractButton selected, JTextField jTextField) {
		if (!selected.isSelected()) {
			return true;
		}
		String name = jTextField.getText().trim();
		int bytes = name.getBytes(java.nio.charset.Charset.forName("MS932")).length;
		if (name.length() == 0 || bytes > 10) {
			javax.swing.JOptionPane.showMessageDialog(this, "フィールド名は1から10バイトで指定してください: " + selected.getText(),
					menuName, javax.swing.JOptionPane.WARNING_MESSAGE);
			jTextField.requestFocus();
			return false;
		}
		return true;
	}

	/** 入力の欄が正の数か確かめる */
	protected boolean checkPositive(String itemName, JTextField jTextField) {
		return SwingUtil.checkPositiveDouble(menuName, itemName, jTextField);
	}
}
