package ixdefen.swing;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import ixdefen.util.AppInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * ダイアログの設定(ini)ファイル。
 * <p>
 * 形式は UTF-8 の {@link Properties}（「キー=値」の行）で、キーは部品の名前である。
 * <ul>
 * <li>テキストフィールド: 文字列</li>
 * <li>チェックボックス・ラジオボタン: true / false（キーを省くと部品の表示文字列がキー）</li>
 * <li>コンボボックス: 選択の番号(0から)</li>
 * <li>boolean の配列: true の番号をカンマで並べたもの</li>
 * <li>背景色: RGB の整数</li>
 * <li>ファイル選択: キー「jFileChooser」に選択ファイル（なければフォルダ）</li>
 * </ul>
 * 標準のファイルは ini フォルダ（{@link AppInfo#getFolderIni()}）の
 * 「{アクションのクラス名}_{メニュー名}.ini」（アクションのクラス名がなければ「{題}.ini」）で、
 * ファイル名に使えない文字は「_」にする。
 * 読み込みでは先に readFile してから部品ごとに updateIni(…, true) を呼び、
 * 保存では部品ごとに updateIni(…, false) を呼んでから saveFile する。
 * ファイルにないキーの部品はそのままにする。
 */
public class DialogInit {

	/** 設定ファイルの拡張子 */
	private static final String EXTENSION = "ini";
	/** ファイル選択のキー */
	private static final String KEY_FILE_CHOOSER = "jFileChooser";

	private final String title;
	private final String classNameAction;
	private final Properties properties = new Properties();

	/**
	 * @param title ダイアログの題
	 */
	public DialogInit(String title) {
		this(title, null);
	}

	/**
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 */
	public DialogInit(String menuName, String classNameAction) {
		this.title = (menuName == null) ? "" : menuName;
		this.classNameAction = classNameAction;
	}

	/**
	 * 標準の設定ファイルを返す。
	 * @return 設定ファイル
	 */
	public File getFile() {
		return getFile(title, classNameAction);
	}

	/**
	 * 標準の設定ファイルを返す。
	 * @param menuName メニュー名（または題）
	 * @param classNameAction アクションのクラス名. null ならば題だけで決める
	 * @return 設定ファイル
	 */
	public static File getFile(String menuName, String classNameAction) {
		String name = (classNameAction == null) ? menuName : classNameAction + "_" + menuName;
		return new File(AppInfo.getFolderIni(), toFileName(name) + "." + EXTENSION);
	}

	/** ファイル名に使えない文字を「_」にする */
	private static String toFileName(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			if ("\\/:*?\"<>|".indexOf(c) >= 0 || Character.isISOControl(c)) {
				sb.append('_');
			} else {
				sb.append(c);
			}
		}
		return sb.toString().trim();
	}

	/**
	 * 標準の設定ファイルを読む。なければ何もしない。
	 */
	public void readFile() {
		File file = getFile();
		if (file.isFile()) {
			read(file);
		}
	}

	/**
	 * 設定ファイルを読む。
	 * @param path 設定ファイルのパス
	 * @param reportable 報告先
	 * @return 読めれば true
	 */
	public boolean readFile(String path, Reportable reportable) {
		File file = new File(path);
		if (!file.isFile()) {
			if (reportable != null) {
				reportable.report(4, "設定ファイル " + path + " がありません");
			}
			return false;
		}
		boolean status = read(file);
		if (status && reportable != null) {
			reportable.reportOpen(file, null);
		}
		return status;
	}

	private boolean read(File file) {
		properties.clear();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			properties.load(reader);
			return true;
		} catch (IOException e) {
			ErrorLog.println("DialogInit::read IOException " + file.getAbsolutePath());
			return false;
		}
	}

	/**
	 * 標準の設定ファイルに保存する。
	 */
	public void saveFile() {
		write(getFile());
	}

	/**
	 * 設定ファイルに保存する。
	 * @param path 設定ファイルのパス
	 * @param reportable 報告先
	 * @return 保存できれば true
	 */
	public boolean saveFile(String path, Reportable reportable) {
		File file = new File(path);
		boolean status = write(file);
		if (reportable != null) {
			if (status) {
				reportable.reportSave(file, null);
			} else {
				reportable.report(4, "設定ファイル " + path + " を保存できません");
			}
		}
		return status;
	}

	private boolean write(File file) {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			properties.store(writer, title);
			return true;
		} catch (IOException e) {
			ErrorLog.println("DialogInit::write IOException " + file.getAbsolutePath());
			return false;
		}
	}

	/**
	 * 値を返す。
	 * @param key キー
	 * @return 値. なければ null
	 */
	public String getValue(String key) {
		return properties.getProperty(key);
	}

	/**
	 * 値を設定する。
	 * @param key キー
	 * @param value 値
	 */
	public void setValue(String key, String value) {
		properties.setProperty(key, value);
	}

	//==================
	// 部品ごとの読み書き
	//==================
	public void updateIni(JTextField jTextField, String key, boolean isRead) {
		if (isRead) {
			String value = properties.getProperty(key);
			if (value != null) {
				jTextField.setText(value);
			}
		} else {
			properties.setProperty(key, jTextField.getText());
		}
	}

	public void updateIni(JCheckBox jCheckBox, String key, boolean isRead) {
		updateButton(jCheckBox, key, isRead);
	}

	/** 表示文字列をキーにする */
	public void updateIni(JCheckBox jCheckBox, boolean isRead) {
		updateButton(jCheckBox, jCheckBox.getText(), isRead);
	}

	public void updateIni(JRadioButton jRadioButton, String key, boolean isRead) {
		updateButton(jRadioButton, key, isRead);
	}

	/** 表示文字列をキーにする */
	public void updateIni(JRadioButton jRadioButton, boolean isRead) {
		updateButton(jRadioButton, jRadioButton.getText(), isRead);
	}

	private void updateButton(AbstractButton button, String key, boolean isRead) {
		if (isRead) {
			String value = properties.getProperty(key);
			if (value != null) {
				button.setSelected(Boolean.parseBoolean(value.trim()));
			}
		} else {
			properties.setProperty(key, Boolean.toString(button.isSelected()));
		}
	}

	/**
	 * コンボボックスの選択の番号を読み書きする。
	 * @param jComboBox コンボボックス
	 * @param key キー
	 * @param items 読み込みの前に入れ替える項目. null ならば今の項目のまま
	 * @param isRead 読み込みか
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void updateIni(JComboBox jComboBox, String key, String[] items, boolean isRead) {
		if (isRead) {
			if (items != null) {
				jComboBox.removeAllItems();
				for (String item : items) {
					jComboBox.addItem(item);
				}
			}
			String value = properties.getProperty(key);
			if (value == null) {
				return;
			}
			try {
				int index = Integer.parseInt(value.trim());
				if (0 <= index && index < jComboBox.getItemCount()) {
					jComboBox.setSelectedIndex(index);
				}
			} catch (NumberFormatException e) {
				Chk.wrt("DialogInit::updateIni combo key=" + key + " value=" + value);
			}
		} else {
			properties.setProperty(key, Integer.toString(jComboBox.getSelectedIndex()));
		}
	}

	/**
	 * boolean の配列を読み書きする。true の番号をカンマで並べる。
	 * @param selected 配列
	 * @param key キー
	 * @param isRead 読み込みか
	 */
	public void updateIni(boolean[] selected, String key, boolean isRead) {
		if (isRead) {
			String value = properties.getProperty(key);
			if (value == null) {
				return;
			}
			for (int ii = 0; ii < selected.length; ii++) {
				selected[ii] = false;
			}
			for (String token : value.split(",")) {
				try {
					int index = Integer.parseInt(token.trim());
					if (0 <= index && index < selected.length) {
						selected[index] = true;
					}
				} catch (NumberFormatException e) {
					Chk.wrt("DialogInit::updateIni array key=" + key + " token=" + token);
				}
			}
		} else {
			StringBuilder sb = new StringBuilder();
			for (int ii = 0; ii < selected.length; ii++) {
				if (selected[ii]) {
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(ii);
				}
			}
			properties.setProperty(key, sb.toString());
		}
	}

	/**
	 * テキストフィールドの背景色を読み書きする。
	 */
	public void updateIniBackgroundColor(JTextField jTextField, String key, boolean isRead) {
		if (isRead) {
			String value = properties.getProperty(key);
			if (value == null) {
				return;
			}
			try {
				jTextField.setBackground(new Color(Integer.parseInt(value.trim()), true));
			} catch (NumberFormatException e) {
				Chk.wrt("DialogInit::updateIniBackgroundColor key=" + key + " value=" + value);
			}
		} else {
			properties.setProperty(key, Integer.toString(jTextField.getBackground().getRGB()));
		}
	}

	/**
	 * ファイル選択の選択ファイル（なければフォルダ）を読み書きする。
	 */
	public void updateIniForOpen(JFileChooser jFileChooser, boolean isRead) {
		if (isRead) {
			String value = properties.getProperty(KEY_FILE_CHOOSER);
			if (value == null || value.length() == 0) {
				return;
			}
			File file = new File(value);
			if (file.isDirectory()) {
				jFileChooser.setCurrentDirectory(file);
			} else if (file.exists()) {
				if (jFileChooser.isMultiSelectionEnabled()) {
					// 複数選択のファイル選択は getSelectedFiles で読まれる
					jFileChooser.setSelectedFiles(new File[] { file });
				} else {
					jFileChooser.setSelectedFile(file);
				}
			} else if (file.getParentFile() != null && file.getParentFile().isDirectory()) {
				jFileChooser.setCurrentDirectory(file.getParentFile());
			}
		} else {
			File file = jFileChooser.getSelectedFile();
			if (file == null) {
				file = jFileChooser.getCurrentDirectory();
			}
			if (file != null) {
				properties.setProperty(KEY_FILE_CHOOSER, file.getAbsolutePath());
			}
		}
	}

	//==================
	// 設定を保存・開く
	//==================
	/**
	 * 設定を保存するファイルを選ぶ。拡張子がなければ「.ini」を付ける。
	 * @param menuName メニュー名
	 * @param parent 親
	 * @return ファイル. 取り消せば null
	 */
	public static File getFileSave(String menuName, Component parent) {
		JFileChooser jFileChooser = createFileChooser(menuName + " 設定を保存");
		if (jFileChooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = jFileChooser.getSelectedFile();
		if (file.getName().indexOf('.') < 0) {
			file = new File(file.getParentFile(), file.getName() + "." + EXTENSION);
		}
		return file;
	}

	/**
	 * 設定を開くファイルを選ぶ。
	 * @param menuName メニュー名
	 * @param parent 親
	 * @return ファイル. 取り消せば null
	 */
	public static File getFileOpen(String menuName, Component parent) {
		JFileChooser jFileChooser = createFileChooser(menuName + " 設定を開く");
		if (jFileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return jFileChooser.getSelectedFile();
	}

	private static JFileChooser createFileChooser(String title) {
		JFileChooser jFileChooser = new JFileChooser(AppInfo.getFolderIni());
		jFileChooser.setDialogTitle(title);
		jFileChooser.setFileFilter(new FileNameExtensionFilter("設定ファイル(*.ini)", EXTENSION));
		SwingUtil.increaseFileChooserHeight(jFileChooser);
		return jFileChooser;
	}
}
