package ixdefen.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import jp.co.welratro.util.MACAddress;

/**
 * ライセンスファイルの検証。
 * <p>
 * ライセンスファイルは作者の鍵（リソース「welratro.key」）で暗号化されている。
 * 復号した内容は「名前=値」の行で、オプションキー種別(keyType)、オプション(options)、
 * ライセンシー(licensee)、ハードウェアプロフィール(hardwareProfile)、
 * MACアドレス(macAddress)、更新メッセージの期限(updateLimit yyyymmdd) を持つ。
 * このコンピュータのハードウェアプロフィールとMACアドレスに一致したときだけ有効である。
 */
public class ValidLic {

	/** 作者の鍵のリソース名 */
	private static final String KEY_RESOURCE = "welratro.key";

	/** 現在有効なライセンス (null は試用版) */
	private static ValidLic current = null;

	private int keyType;
	private int options;
	private String licensee;
	private int updateLimit;

	private ValidLic(int keyType, int options, String licensee, int updateLimit) {
		this.keyType = keyType;
		this.options = options;
		this.licensee = licensee;
		this.updateLimit = updateLimit;
	}

	/**
	 * ライセンスファイルを検証する。
	 * @param file ライセンスファイル
	 * @param licenseMode ライセンスモード
	 * @param reportable 報告先
	 * @return 有効なライセンス. 検証できなければ null
	 */
	public static ValidLic verify(File file, int licenseMode, Reportable reportable) {
		if (file == null || !file.isFile()) {
			report(reportable, 3, "ライセンスファイルがありません。試用版で動作します");
			return null;
		}
		String text = decode(file);
		if (text == null) {
			report(reportable, 4, "ライセンスファイル " + file.getName() + " を検証できません。試用版で動作します");
			return null;
		}
		ValidLic validLic = parse(text, licenseMode);
		if (validLic == null) {
			report(reportable, 4, "ライセンスファイル " + file.getName() + " はこのコンピュータのものではありません。試用版で動作します");
			return null;
		}
		report(reportable, 3, "ライセンスファイル " + file.getName() + " を確認しました");
		return validLic;
	}

	/**
	 * 作者の鍵で復号する。
	 * @param file ライセンスファイル
	 * @return 復号した内容. 鍵がないか復号できなければ null
	 */
	private static String decode(File file) {
		InputStream key = ValidLic.class.getResourceAsStream(KEY_RESOURCE);
		if (key == null) {
			ErrorLog.println("ValidLic::decode no key");
			return null;
		}
		File plain = null;
		try {
			plain = File.createTempFile("lic", ".txt");
			if (!CryptoUtil.decryptoFile(file.getAbsolutePath(), plain.getAbsolutePath(), key)) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(plain), StandardCharsets.UTF_8))) {
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line).append('\n');
				}
			}
			return sb.toString();
		} catch (IOException e) {
			ErrorLog.println("ValidLic::decode IOException " + e.getMessage());
			return null;
		} finally {
			if (plain != null) {
				plain.delete();
			}
		}
	}

	/**
	 * 復号した内容を読み、このコンピュータとライセンスモードに合うかを調べる。
	 */
	private static ValidLic parse(String text, int licenseMode) {
		int keyType = -1;
		int options = 0;
		int updateLimit = 0;
		String licensee = "";
		String hardwareProfile = null;
		String macAddress = null;
		try {
			for (String line : text.split("\n")) {
				int eq = line.indexOf('=');
				if (eq <= 0) {
					continue;
				}
				String name = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				switch (name) {
				case "keyType":
					keyType = Integer.parseInt(value);
					break;
				case "options":
					options = Integer.parseInt(value);
					break;
				case "licensee":
					licensee = value;
					break;
				case "hardwareProfile":
					hardwareProfile = value;
					break;
				case "macAddress":
					macAddress = value;
					break;
				case "updateLimit":
					updateLimit = Integer.parseInt(value);
					break;
				default:
					break;
				}
			}
		} catch (NumberFormatException e) {
			ErrorLog.println("ValidLic::parse NumberFormatException");
			return null;
		}
		if (keyType != licenseMode) {
			return null;
		}
		Native.initialize();
		if (hardwareProfile == null || !hardwareProfile.equalsIgnoreCase(Native.getHardWareProfile())) {
			return null;
		}
		if (!MACAddress.isMatchForLicense(macAddress)) {
			return null;
		}
		return new ValidLic(keyType, options, licensee, updateLimit);
	}

	private static void report(Reportable reportable, int level, String message) {
		if (reportable != null) {
			reportable.report(level, message);
		}
	}

	/**
	 * 版数ごとの更新メッセージを表示してよいかを返す。
	 * ライセンスの更新期限がリリース日以降であればよい。
	 * @param releaseDate リリース日 yyyymmdd
	 * @return 表示してよければ true
	 */
	public static boolean canMessageUpdate(int releaseDate) {
		ValidLic validLic = current;
		if (validLic == null) {
			return false;
		}
		return validLic.updateLimit >= releaseDate;
	}

	static void setCurrent(ValidLic validLic) {
		current = validLic;
	}

	int getKeyType() {
		return keyType;
	}

	int getOptions() {
		return options;
	}

	String getLicensee() {
		return licensee;
	}
}
