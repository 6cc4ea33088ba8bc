package ixdefen.util;

import java.io.File;

/**
 * アプリケーションのオプションキー種別とライセンスの状態。
 * <p>
 * オプションキー種別は起動クラスが最初に設定する。ライセンスの状態は {@link AppLic} が
 * ライセンスファイルを検証した結果で、検証できないかぎり試用版（ビューア）のままである。
 */
public class AppOpt {

	/** オプションキー種別 (0 は未設定) */
	private static int optKeyType = 0;

	/** ライセンスが検証されたか */
	private static boolean licenseOK = false;

	/** 試用版で情報を表示しない項目の間隔。この番目ごとに1つ表示しない (約80%を表示する) */
	private static final int HIDE_INTERVAL = 5;

	/**
	 * オプションキー種別を設定する。
	 * @param keyType オプションキー種別
	 */
	public static void setOptKeyType(int keyType) {
		Chk.wrt("AppOpt::setOptKeyType keyType=" + keyType);
		optKeyType = keyType;
	}

	/**
	 * オプションキー種別を返す。
	 * @return オプションキー種別
	 */
	public static int getOptKeyType() {
		return optKeyType;
	}

	/**
	 * ライセンスが設定されているかを返す。
	 * @return ライセンスファイルが検証されていれば true
	 */
	public static boolean isLicenseOK() {
		return licenseOK;
	}

	/**
	 * ライセンスの状態を設定する。{@link ValidLic} が検証した結果だけが渡される。
	 * @param isOK 検証できたか
	 */
	static void setLicenseOK(boolean isOK) {
		licenseOK = isOK;
	}

	/**
	 * チェック版かを返す。ライセンスに標準版のオプション(4)がなければチェック版である。
	 * @return ライセンス済みでチェック版なら true
	 */
	public static boolean isOptCheck() {
		if (!licenseOK) {
			return false;
		}
		return !OptOpt.hasOption(optKeyType, 4);
	}

	/**
	 * チェックリストの項目の情報を表示しないかを返す。
	 * 試用版では {@link #HIDE_INTERVAL} 番目ごとに1項目の情報を表示しない。
	 * @param number 項目の番号 (0から)
	 * @return 表示しないなら true
	 */
	public static boolean hide(int number) {
		if (licenseOK) {
			return false;
		}
		return (number % HIDE_INTERVAL) == HIDE_INTERVAL - 1;
	}

	/**
	 * シェアウェア判定。オプションキー種別のライセンスファイルを検証する。
	 * @param reportable 報告先
	 * @param licenseFile ライセンスファイル. null ならばインストールフォルダの標準のファイル
	 */
	public static void initialize(Reportable reportable, File licenseFile) {
		File file = licenseFile;
		if (file == null) {
			file = AppLic.getLicenseFile(optKeyType);
		}
		ValidLic validLic = ValidLic.verify(file, optKeyType, reportable);
		AppLic.apply(validLic);
	}
}
