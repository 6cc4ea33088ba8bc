package ixdefen.util;

import java.io.File;

/**
 * ライセンスの初期化。
 * <p>
 * インストールフォルダ（カレントフォルダ）のライセンスファイル「welratro{ライセンスモード}.lic」を
 * {@link ValidLic} で検証し、その結果を {@link AppOpt} と {@link OptOpt} に設定する。
 * ライセンスファイルは作者の鍵で作られ、このコンピュータのハードウェアプロフィールと
 * MACアドレスに結び付いている。検証できなければ試用版のままである。
 */
public class AppLic {

	/** ライセンスファイル名の前置 */
	private static final String LICENSE_PREFIX = "welratro";
	/** ライセンスファイルの拡張子 */
	private static final String LICENSE_EXTENSION = ".lic";

	/** 初期化されたリリース日 yyyymmdd */
	private static int releaseDate = 0;

	/**
	 * ライセンスを初期化する。
	 * @param licenseMode ライセンスモード (オプションキー種別)
	 * @param date リリース日 yyyymmdd
	 * @param reportable 報告先
	 */
	public static void initialize(int licenseMode, int date, Reportable reportable) {
		Chk.wrt("AppLic::initialize licenseMode=" + licenseMode + " releaseDate=" + date);
		releaseDate = date;
		File file = getLicenseFile(licenseMode);
		ValidLic validLic = ValidLic.verify(file, licenseMode, reportable);
		apply(validLic);
	}

	/**
	 * 検証結果を設定する。検証できていなければライセンスもオプションもない。
	 * @param validLic 検証されたライセンス. null ならば試用版
	 */
	static void apply(ValidLic validLic) {
		ValidLic.setCurrent(validLic);
		OptOpt.clearOptions();
		if (validLic == null) {
			AppOpt.setLicenseOK(false);
			return;
		}
		AppOpt.setLicenseOK(true);
		OptOpt.setLicensee(validLic.getLicensee());
		OptOpt.setOptions(validLic.getKeyType(), validLic.getOptions());
	}

	/**
	 * ライセンスファイルを返す。
	 * @param licenseMode ライセンスモード
	 * @return インストールフォルダのライセンスファイル
	 */
	public static File getLicenseFile(int licenseMode) {
		File folder = new File(System.getProperty("user.dir"));
		return new File(folder, LICENSE_PREFIX + licenseMode + LICENSE_EXTENSION);
	}

	/**
	 * 初期化されたリリース日を返す。
	 * @return リリース日 yyyymmdd
	 */
	static int getReleaseDate() {
		return releaseDate;
	}
}
