package ixdefen.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import ixdefen.util.LastFolder;

/**
 * {@link DialogOpen} と {@link DialogSave} のファイル選択。
 */
class FileSelect {

	/** 最後のフォルダを覚える番号の始め (拡張子と kind から決める) */
	private static final int KIND_BASE = 90000;

	/**
	 * ファイルかフォルダを選んでテキストフィールドに入れる。
	 * @param isOpen 開くなら true, 保存なら false
	 * @param isFile ファイルなら true, フォルダなら false
	 * @param jTextField テキストフィールド
	 * @param description フィルタの説明. null ならば全てのファイル
	 * @param extensions 拡張子 (最初が保存で付ける拡張子)
	 * @param kind 番号
	 * @param parent 親
	 */
	static void select(boolean isOpen, boolean isFile, JTextField jTextField, String description,
			String[] extensions, int kind, Component parent) {
		int lastKind = KIND_BASE + (extensions.length == 0 ? 0 : (extensions[0].hashCode() & 0xfff) * 100) + kind;
		JFileChooser jFileChooser = new JFileChooser();
		SwingUtil.increaseFileChooserHeight(jFileChooser);
		if (isFile) {
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			if (description != null && extensions.length > 0) {
				jFileChooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
			}
		} else {
			jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		String current = jTextField.getText();
		File currentFile = (current == null || current.length() == 0) ? null : new File(current);
		if (currentFile != null && currentFile.exists()) {
			if (currentFile.isDirectory() && !isFile) {
				jFileChooser.setSelectedFile(currentFile);
			} else if (currentFile.isDirectory()) {
				jFileChooser.setCurrentDirectory(currentFile);
			} else {
				jFileChooser.setSelectedFile(currentFile);
			}
		} else {
			LastFolder.updateCurrentDirectory(jFileChooser, lastKind);
		}
		int status = isOpen ? jFileChooser.showOpenDialog(parent) : jFileChooser.showSaveDialog(parent);
		if (status != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooser.getSelectedFile();
		if (file == null) {
			return;
		}
		if (!isOpen && isFile && extensions.length > 0 && !hasExtension(file, extensions)) {
			file = new File(file.getParentFile(), file.getName() + "." + extensions[0]);
		}
		jTextField.setText(file.getAbsolutePath());
		LastFolder.setFolderName(file, lastKind, extensions.length == 0 ? null : extensions[0]);
	}

	private static boolean hasExtension(File file, String[] extensions) {
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
