package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * シェープ・KML・SL2 のメニューのダイアログの土台。
 * OK・キャンセル・設定を保存・設定を開く・ヘルプのボタンを持ち、部品を作るときに付けた名前（ini のキー）で、
 * 部品の値を DialogInit の ini ファイルに読み書きする。
 * 派生クラスはコンストラクタの最後に {@link #build(File)} を呼び、{@link #createCenter(JPanel)} で部品を作る。
 */
public abstract class SHPDialogBase extends JDialog {
	private static final long serialVersionUID = 1L;

	protected final String menuName;
	private final String classNameAction;
	protected final AppMediator appMediator;
	private boolean isOK = false;

	/** ini のキーと部品 */
	private final ArrayList<String> iniKeys = new ArrayList<String>();
	private final ArrayList<JComponent> iniComponents = new ArrayList<JComponent>();
	/** 空ではいけない欄と、その項目名 */
	private final ArrayList<JTextField> requiredFields = new ArrayList<JTextField>();
	private final ArrayList<String> requiredNames = new ArrayList<String>();
	/** pathRow の種類: ファイル */
	protected static final Boolean FILE = Boolean.TRUE;
	/** pathRow の種類: フォルダ */
	protected static final Boolean FOLDER = Boolean.FALSE;
	/** pathRow の種類: fileOrFolder の選択に従う */
	protected static final Boolean FOLLOW = null;

	/** ファイルかフォルダかを選ぶボタン (無ければ null) */
	private JRadioButton jRadioButtonFile = null;

	/**
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名（null のときは ini はメニュー名だけで決める）
	 * @param appMediator アプリケーションの仲介者
	 */
	protected SHPDialogBase(String menuName, String classNameAction, AppMediator appMediator) {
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
				if (!checkValid()) {
					return;
				}
				updateIni(false, null);
				isOK = true;
				dispose();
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
				File file = DialogInit.getFileSave(menuName, SHPDialogBase.this);
				if (file != null) {
					updateIni(false, file);
				}
			}
		});
		addButton(jPanelSouth, "設定を開く", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = DialogInit.getFileOpen(menuName, SHPDialogBase.this);
				if (file != null) {
					updateIni(true, file);
				}
			}
		});
		addButton(jPanelSouth, "ヘルプ", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp(SHPDialogBase.this.getClass().getSimpleName());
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

	/** 部品の有効無効 */
	protected void updateEnabled() {
	}

	/** OK の前に入力を確かめる（空ではいけない欄） */
	protected boolean checkValid() {
		for (int ii = 0; ii < requiredFields.size(); ii++) {
			if (requiredFields.get(ii).isEnabled()
					&& !SwingUtil.checkString(menuName, requiredNames.get(ii), requiredFields.get(ii))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead 読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
	 */
	@SuppressWarnings("rawtypes")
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
		for (int ii = 0; ii < iniKeys.size(); ii++) {
			JComponent component = iniComponents.get(ii);
			if (component instanceof JTextField) {
				dialogInit.updateIni((JTextField) component, iniKeys.get(ii), isRead);
			} else if (component instanceof JCheckBox) {
				dialogInit.updateIni((JCheckBox) component, iniKeys.get(ii), isRead);
			} else if (component instanceof JRadioButton) {
				dialogInit.updateIni((JRadioButton) component, iniKeys.get(ii), isRead);
			} else if (component instanceof JComboBox) {
				dialogInit.updateIni((JComboBox) component, iniKeys.get(ii), null, isRead);
			}
		}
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

	/** 入力の欄が正の数か確かめる */
	protected boolean checkPositive(String itemName, JTextField jTextField) {
		return SwingUtil.checkPositiveDouble(menuName, itemName, jTextField);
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

	/** ファイルを指定したとき true、フォルダのとき false */
	public boolean isFileOrFolderFile() {
		return jRadioButtonFile != null && jRadioButtonFile.isSelected();
	}

	//==========
	// 部品を作る
	//==========
	private <T extends JComponent> T register(String key, T component) {
		iniKeys.add(key);
		iniComponents.add(component);
		return component;
	}

	/** 題の付いた枠 (行を並べる) */
	protected static JPanel titled(JPanel parent, String title, int rows) {
		JPanel panel = new JPanel(new GridLayout(rows, 1, 0, 0));
		panel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		parent.add(panel);
		return panel;
	}

	/**
	 * 中央の部品を上から行に並べる。各行はその部品の高さ（行の高さを揃えると、枠の多いダイアログが画面より高くなる）
	 * @param rows 行の数
	 */
	protected static void rows(JPanel jPanelCenter, int rows) {
		jPanelCenter.setLayout(new GridBagLayout() {
			private static final long serialVersionUID = 1L;

			@Override
			public void addLayoutComponent(Component comp, Object constraints) {
				super.addLayoutComponent(comp, (constraints != null) ? constraints
						: new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}
		});
	}

	/**
	 * ファイルかフォルダかを選ぶ枠。以後の pathRow の「選択...」はこの選択に従う
	 * @param isFile ファイルを初めに選ぶとき true
	 */
	protected void fileOrFolder(JPanel parent, boolean isFile) {
		JPanel panel = titled(parent, "指定", 1);
		panel.setLayout(new GridLayout(1, 2, 0, 0));
		ButtonGroup group = new ButtonGroup();
		jRadioButtonFile = radio(panel, group, "jRadioButtonFile", "ファイル", isFile);
		radio(panel, group, "jRadioButtonFolder", "フォルダ", !isFile);
	}

	/**
	 * ファイル・フォルダの欄と「選択...」ボタン
	 * @param key ini のキー
	 * @param title 題（空ではいけない欄の項目名）
	 * @param isOpen 開くとき true、保存するとき false
	 * @param extension 拡張子（"shp" など、null は任意）
	 * @param isFile {@link #FILE}、{@link #FOLDER}、または fileOrFolder の選択に従う {@link #FOLLOW}
	 * @param isRequired 空ではいけないとき true
	 */
	protected JTextField pathRow(JPanel parent, String key, String title, final boolean isOpen,
			final String extension, final Boolean isFile, boolean isRequired) {
		final JTextField jTextField = register(key, new JTextField());
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JButton button = new JButton("選択...");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean isFileNow = (isFile != null) ? isFile.booleanValue()
						: (jRadioButtonFile != null && jRadioButtonFile.isSelected());
				select(isOpen, isFileNow, jTextField, extension);
			}
		});
		panel.add(jTextField, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
		parent.add(panel);
		if (isRequired) {
			requiredFields.add(jTextField);
			requiredNames.add(title);
		}
		return jTextField;
	}

	/** 拡張子に合うファイル選択を出す */
	private void select(boolean isOpen, boolean isFile, JTextField jTextField, String extension) {
		JFrame parent = appMediator.getLandFrame();
		String ext = (extension == null) ? "" : extension;
		if (isOpen) {
			switch (ext) {
			case "shp": DialogOpen.selectOpenShp(isFile, jTextField, parent); break;
			case "csv": DialogOpen.selectOpenCsv(isFile, jTextField, parent); break;
			case "txt": DialogOpen.selectOpenTxt(isFile, jTextField, parent); break;
			case "tif": DialogOpen.selectOpenTif(isFile, jTextField, parent); break;
			case "las": DialogOpen.selectOpenLas(isFile, jTextField, parent); break;
			case "kml": DialogOpen.selectOpenKml(isFile, jTextField, parent); break;
			case "dxf": DialogOpen.selectOpenDxf(isFile, jTextField, parent); break;
			default: DialogOpen.selectOpenAny(isFile, jTextField, parent); break;
			}
		} else {
			switch (ext) {
			case "shp": DialogSave.selectSaveShp(isFile, jTextField, parent); break;
			case "csv": DialogSave.selectSaveCsv(isFile, jTextField, parent); break;
			case "txt": DialogSave.selectSaveTxt(isFile, jTextField, parent); break;
			case "tif": DialogSave.selectSaveTif(isFile, jTextField, parent); break;
			case "las": DialogSave.selectSaveLas(isFile, jTextField, parent); break;
			case "kml": DialogSave.selectSaveKml(isFile, jTextField, parent); break;
			case "dxf": DialogSave.selectSaveDxf(isFile, jTextField, parent); break;
			default: DialogSave.selectSaveAny(isFile, jTextField, parent); break;
			}
		}
	}

	/** 数値などの欄 */
	protected JTextField fieldRow(JPanel parent, String key, String title, String value) {
		JTextField jTextField = register(key, new JTextField(value));
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.add(jTextField, BorderLayout.CENTER);
		parent.add(panel);
		return jTextField;
	}

	/** チェックボックスと、それで使うかを決める欄 */
	protected static class CheckField {
		public final JCheckBox check;
		public final JTextField field;

		CheckField(JCheckBox check, JTextField field) {
			this.check = check;
			this.field = field;
		}

		/** チェックされているか */
		public boolean isSelected() {
			return check.isSelected();
		}

		/** 前後の空白を除いた欄の文字列 */
		public String getText() {
			return SHPDialogBase.getText(field);
		}
	}

	/**
	 * チェックボックスと欄を横に並べる（チェックを外すと欄は使えない）
	 */
	protected CheckField checkFieldRow(JPanel parent, String keyCheck, String text, boolean selected, String keyField,
			String value) {
		JPanel panel = new JPanel(new GridLayout(1, 2, 0, 0));
		final JCheckBox jCheckBox = check(panel, keyCheck, text, selected);
		final JTextField jTextField = register(keyField, new JTextField(value));
		panel.add(jTextField);
		parent.add(panel);
		jCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextField.setEnabled(jCheckBox.isSelected());
			}
		});
		return new CheckField(jCheckBox, jTextField);
	}

	/** 欄の有効無効をチェックボックスに合わせる（ini を読んだ後） */
	protected static void updateEnabled(CheckField... checkFields) {
		for (CheckField checkField : checkFields) {
			checkField.field.setEnabled(checkField.check.isSelected());
		}
	}

	protected JCheckBox check(JPanel parent, String key, String text, boolean selected) {
		JCheckBox jCheckBox = register(key, new JCheckBox(text, selected));
		parent.add(jCheckBox);
		return jCheckBox;
	}

	protected JRadioButton radio(JPanel parent, ButtonGroup group, String key, String text, boolean selected) {
		JRadioButton jRadioButton = register(key, new JRadioButton(text, selected));
		group.add(jRadioButton);
		parent.add(jRadioButton);
		return jRadioButton;
	}

	/** 平面直角座標系を選ぶ欄 */
	@SuppressWarnings({ "rawtypes" })
	protected JComboBox coordSystemRow(JPanel parent, String key, String title) {
		JComboBox jComboBox = register(key, new JComboBox());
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

	//==========
	// 値
	//==========
	/** 前後の空白を除いた欄の文字列 */
	protected static String getText(JTextField jTextField) {
		return StringUtil.removeLastSpace(StringUtil.removeFirstSpace(jTextField.getText()));
	}

	/** 欄の実数 (数でなければ 0) */
	protected static double getDouble(JTextField jTextField) {
		String text = getText(jTextField);
		return StringUtil.isNumberExponent(text) ? StringUtil.parseDouble(text) : 0.0;
	}

	/** 欄の整数 (整数でなければ 0) */
	protected static int getInt(JTextField jTextField) {
		String text = getText(jTextField);
		return StringUtil.isIntegerNumber(text) ? StringUtil.parseInt(text) : 0;
	}

	/** 平面直角座標系の系番号 (選択の番号+1) */
	@SuppressWarnings("rawtypes")
	protected static int getCoordSystemNumber(JComboBox jComboBox) {
		return jComboBox.getSelectedIndex() + 1;
	}

	/** カンマで区切った欄の文字列の並び (空のものは除く)、無ければ null */
	protected static String[] getStrings(JTextField jTextField) {
		ArrayList<String> list = new ArrayList<String>();
		for (String token : StringUtil.parseAnyToString(jTextField.getText(), ",")) {
			String text = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(token));
			if (text.length() > 0) {
				list.add(text);
			}
		}
		return list.isEmpty() ? null : list.toArray(new String[list.size()]);
	}
}
