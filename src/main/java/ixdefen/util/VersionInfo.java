package ixdefen.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 版数ごとのバージョンメッセージ。
 * <p>
 * 設定ファイル「VersionInfo.txt」（{@link RunEnvironment#getSettingFile} の順に探す）の
 * 「オプションキー種別 TAB リリース日yyyymmdd TAB メッセージ」の行から、
 * オプションキー種別とリリース日が一致するメッセージを返す。
 */
public class VersionInfo {

	/** 設定ファイル名 */
	private static final String FILE_NAME = "VersionInfo.txt";

	/**
	 * 版数のメッセージを返す。
	 * @param keyType オプションキー種別
	 * @param releaseDate リリース日 yyyymmdd
	 * @return メッセージ. なければ空のリスト
	 */
	public static ArrayList<String> getUpdateMessage(int keyType, int releaseDate) {
		ArrayList<String> messages = new ArrayList<String>();
		File file = RunEnvironment.getSettingFile(FILE_NAME, null);
		if (file == null) {
			return messages;
		}
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = br.readLine()) != null) {
				String[] column = line.split("\t", 3);
				if (column.length < 3) {
					continue;
				}
				try {
					if (Integer.parseInt(column[0].trim()) == keyType
							&& Integer.parseInt(column[1].trim()) == releaseDate) {
						messages.add(column[2]);
					}
				} catch (NumberFormatException e) {
					Chk.wrt("VersionInfo::getUpdateMessage skip [" + line + "]");
				}
			}
		} catch (IOException e) {
			ErrorLog.println("VersionInfo::getUpdateMessage IOException " + file.getAbsolutePath());
		}
		return messages;
	}
}
