package ixdefen.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * このコンピュータのハードウェアプロフィール。
 * <p>
 * マシン識別子（/etc/machine-id など）があればそれから、なければMACアドレスと
 * コンピュータ名から、4桁の16進数を「-」でつないだ文字列を作る。
 * 例 "1A2B-3C4D-5E6F-7081"
 */
public class Native {

	/** マシン識別子を探すファイル */
	private static final String[] MACHINE_ID_FILES = {
		"/etc/machine-id",
		"/var/lib/dbus/machine-id",
		"/sys/class/dmi/id/product_uuid",
	};

	/** 16進数の桁のまとまり */
	private static final int GROUP = 4;
	/** 16進数の桁数 */
	private static final int LENGTH = 16;

	/** ハードウェアプロフィール (initialize で作る) */
	private static String hardWareProfile = null;

	/**
	 * ハードウェアプロフィールを作る。2回目以降は何もしない。
	 */
	public static void initialize() {
		if (hardWareProfile != null) {
			return;
		}
		String source = readMachineId();
		if (source == null) {
			String mac = jp.co.welratro.util.MACAddress.getMacAddressForLicense();
			String host = Util.getHostName();
			source = (mac == null ? "" : mac) + "|" + (host == null ? "" : host);
		}
		hardWareProfile = createProfile(source);
		Chk.wrt("Native::initialize hardWareProfile=" + hardWareProfile);
	}

	/**
	 * ハードウェアプロフィールを返す。
	 * @return ハードウェアプロフィール. initialize の前は null
	 */
	public static String getHardWareProfile() {
		return hardWareProfile;
	}

	private static String readMachineId() {
		for (String name : MACHINE_ID_FILES) {
			File file = new File(name);
			if (!file.canRead()) {
				continue;
			}
			try {
				String id = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim();
				if (id.length() > 0) {
					return id;
				}
			} catch (IOException e) {
				Chk.wrt("Native::readMachineId IOException " + name);
			}
		}
		return null;
	}

	/**
	 * 識別子の SHA-256 の先頭を4桁ずつ「-」でつなぐ。
	 */
	static String createProfile(String source) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			ErrorLog.println("Native::createProfile NoSuchAlgorithmException");
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int ii = 0; ii < LENGTH / 2; ii++) {
			if (ii > 0 && (ii * 2) % GROUP == 0) {
				sb.append('-');
			}
			sb.append(String.format("%02X", digest[ii]));
		}
		return sb.toString();
	}
}
