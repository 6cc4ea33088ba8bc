package ixdefen.util;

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

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * ファイルの種類（番号）ごとに最後に使ったフォルダを覚える。
 * ini フォルダ（{@link AppInfo#getFolderIni()}）の「LastFolder.ini」に
 * 「番号.folder=フォルダ」「番号.extension=拡張子」の行で保存する。
 */
public class LastFolder {

	/** 保存するファイル名 */
	private static final String FILE_NAME = "LastFolder.ini";

	/** 読み込んだ内容 (最初の利用で読む) */
	private static Properties properties = null;

	/**
	 * ファイル選択のフォルダを、その種類で最後に使ったフォルダにする。
	 * 拡張子を覚えていれば、その拡張子を説明に含むフィルタを選ぶ。
	 * @param jFileChooser ファイル選択
	 * @param kind ファイルの種類の番号
	 * @return 覚えている拡張子. なければ null
	 */
	public static synchronized String updateCurrentDirectory(JFileChooser jFileChooser, int kind) {
		Properties prop = load();
		String folderName = prop.getProperty(kind + ".folder");
		if (folderName != null) {
			File folder = new File(folderName);
			if (folder.isDirectory()) {
				jFileChooser.setCurrentDirectory(folder);
			}
		}
		String extension = prop.getProperty(kind + ".extension");
		if (extension != null && extension.length() > 0) {
			for (FileFilter filter : jFileChooser.getChoosableFileFilters()) {
				String description = filter.getDescription();
				if (description != null && description.toLowerCase().indexOf(extension.toLowerCase()) >= 0) {
					jFileChooser.setFileFilter(filter);
					break;
				}
			}
		}
		return extension;
	}

	/**
	 * その種類で使ったフォルダを覚える。
	 * @param file 使ったファイルかフォルダ
	 * @param kind ファイルの種類の番号
	 * @param extension 拡張子. null ならば覚えない
	 */
	public static synchronized void setFolderName(File file, int kind, String extension) {
		if (file == null) {
			return;
		}
		File folder = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
		if (folder == null) {
			return;
		}
		Properties prop = load();
		prop.setProperty(kind + ".folder", folder.getAbsolutePath());
		if (extension != null) {
			prop.setProperty(kind + ".extension", extension);
		}
		save(prop);
	}

	/**
	 * その種類で最後に使ったフォルダを返す。
	 * @param kind ファイルの種類の番号
	 * @return フォルダ. 覚えていなければ null
	 */
	public static synchronized File getFolder(int kind) {
		String folderName = load().getProperty(kind + ".folder");
		return (folderName == null) ? null : new File(folderName);
	}

	private static Properties load() {
		if (properties != null) {
			return properties;
		}
		properties = new Properties();
		File file = new File(AppInfo.getFolderIni(), FILE_NAME);
		if (file.isFile()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				ErrorLog.println("LastFolder::load IOException " + file.getAbsolutePath());
			}
		}
		return properties;
	}

	private static void save(Properties prop) {
		File file = new File(AppInfo.getFolderIni(), FILE_NAME);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			prop.store(writer, "LastFolder");
		} catch (IOException e) {
			ErrorLog.println("LastFolder::save IOException " + file.getAbsolutePath());
		}
	}
}
