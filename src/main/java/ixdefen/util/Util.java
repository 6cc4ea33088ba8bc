package ixdefen.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

/**
 * 共通の処理（クラス名、バイト列の読み込み、ファイルのコピー、日時の文字列、試用版の出力数）。
 */
public class Util {

	/** Windows-31J（Shift_JISのWindows拡張）の文字コード名 */
	public static final String ENCODING_WINDOWS_31J = EncodingSet.ENCODING_WINDOWS_31J;

	/** バックアップファイルの拡張子 */
	private static final String EXTENSION_BACKUP = ".bak";

	/** 試用版で出力する割合（10件のうちの件数） */
	private static final int COUNT_80_OF_10 = 8;

	/** URLの確認の待ち時間（ミリ秒） */
	private static final int TIMEOUT_URL = 5000;

	//--------------------------------------------------------------------
	// クラス名
	//--------------------------------------------------------------------

	/**
	 * 呼び出したクラスの名前（パッケージと内部クラスの部分を除く）。ダイアログの設定を保存する名前に使う。
	 * @return クラス名、「CopyFileToLowercase0Action」など
	 */
	public static String getClassName() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// [0] getStackTrace, [1] Util.getClassName, [2] 呼び出し元
		String name = (stack.length > 2) ? stack[2].getClassName() : Util.class.getName();
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			name = name.substring(dot + 1);
		}
		int dollar = name.indexOf('$');
		if (dollar > 0) {
			name = name.substring(0, dollar);
		}
		return name;
	}

	//--------------------------------------------------------------------
	// 文字列（StringUtilに同じ）
	//--------------------------------------------------------------------

	/**
	 * 拡張子が同じか。大文字と小文字は区別しない。
	 * @param file ファイル
	 * @param extension 拡張子（「.」は付けても付けなくてもよい）
	 * @return 同じ場合true
	 */
	public static boolean isSameExtension(File file, String extension) {
		if (file == null) {
			return false;
		}
		return StringUtil.isSameExtension(file.getName(), extension);
	}

	/** {@link StringUtil#removeLastSpace(String)} */
	public static String removeLastSpace(String string) {
		return StringUtil.removeLastSpace(string);
	}

	/** {@link StringUtil#isNumber(String)} */
	public static boolean isNumber(String string) {
		return StringUtil.isNumber(string);
	}

	/** {@link StringUtil#parseDouble(String)} */
	public static double parseDouble(String string) {
		return StringUtil.parseDouble(string);
	}

	/** {@link StringUtil#parseInt(String)} */
	public static int parseInt(String string) {
		return StringUtil.parseInt(string);
	}

	//--------------------------------------------------------------------
	// バイトとビット
	//--------------------------------------------------------------------

	/**
	 * 符号なしの値。-1（0xFF）は255。
	 * @param b バイト
	 * @return 0から255
	 */
	public static int getUnsignedInt(byte b) {
		return b & 0xff;
	}

	/**
	 * バイトを8ビットに分ける。[0]が最下位ビット。
	 * @param b バイト
	 * @return 8個のビット
	 */
	public static boolean[] byteToBoolean8(byte b) {
		boolean[] bits = new boolean[8];
		for (int ii = 0; ii < 8; ii++) {
			bits[ii] = ((b >> ii) & 1) != 0;
		}
		return bits;
	}

	/**
	 * 8ビットをバイトにする。[0]が最下位ビット。
	 * @param bits ビット（8個まで使う）
	 * @return バイト
	 */
	public static byte boolean8ToByte(boolean[] bits) {
		int value = 0;
		for (int ii = 0; ii < 8 && ii < bits.length; ii++) {
			if (bits[ii]) {
				value |= (1 << ii);
			}
		}
		return (byte) value;
	}

	/**
	 * ビットの一部を整数にする。start番目が最下位で、end番目の手前まで。
	 * LASのバイト5の下位3ビット（リターン番号）は(bits, 0, 3)。
	 * @param bits ビット
	 * @param start 最初のビット
	 * @param end 最後のビットの次
	 * @return 値
	 */
	public static int boolean8ToIntSubstring(boolean[] bits, int start, int end) {
		int value = 0;
		for (int ii = start; ii < end && ii < bits.length; ii++) {
			if (bits[ii]) {
				value |= (1 << (ii - start));
			}
		}
		return value;
	}

	/**
	 * 2のべき乗のうち、値以下で最大のもの。1000は512。1未満は1。
	 * @param value 値
	 * @return 2のべき乗
	 */
	public static int getLowerPowerTwo(int value) {
		if (value < 1) {
			return 1;
		}
		return Integer.highestOneBit(value);
	}

	/**
	 * 逆双曲線正接。
	 * @param x -1より大きく1より小さい値
	 * @return atanh(x)
	 */
	public static double math_atanh(double x) {
		return 0.5 * Math.log((1.0 + x) / (1.0 - x));
	}

	//--------------------------------------------------------------------
	// リトルエンディアンの読み込み
	//--------------------------------------------------------------------

	/** 符号なしバイトを読む（0から255） */
	public static int readUnsignedByte(DataInputStream in) throws IOException {
		return in.readUnsignedByte();
	}

	/** リトルエンディアンのshortを読む */
	public static short readLittleEndianShort(DataInputStream in) throws IOException {
		return Short.reverseBytes(in.readShort());
	}

	/** リトルエンディアンの符号なしshortを読む（0から65535） */
	public static int readLittleEndianUnsignedShort(DataInputStream in) throws IOException {
		return readLittleEndianShort(in) & 0xffff;
	}

	/** リトルエンディアンのintを読む */
	public static int readLittleEndianInt(DataInputStream in) throws IOException {
		return Integer.reverseBytes(in.readInt());
	}

	/** リトルエンディアンのfloatを読む */
	public static float readLittleEndianFloat(DataInputStream in) throws IOException {
		return Float.intBitsToFloat(readLittleEndianInt(in));
	}

	/** リトルエンディアンのdoubleを読む */
	public static double readLittleEndianDouble(DataInputStream in) throws IOException {
		return Double.longBitsToDouble(Long.reverseBytes(in.readLong()));
	}

	//--------------------------------------------------------------------
	// 試用版の出力数
	//--------------------------------------------------------------------

	/**
	 * 試用版で出力する項目か。制限付きでは10件のうち先の8件（番号の1の位が0から7）だけを出力する。
	 * @param index 項目の番号
	 * @param isLimited 制限付き（ライセンスなし）の場合true
	 * @return 出力する場合true
	 */
	public static boolean isLicense80Output(int index, boolean isLimited) {
		if (!isLimited) {
			return true;
		}
		return (index % 10) < COUNT_80_OF_10;
	}

	/**
	 * 試用版で出力する個数。制限付きでは約80%（切り捨て）。10は8、5は4。
	 * @param count 全体の個数
	 * @param isLimited 制限付き（ライセンスなし）の場合true
	 * @return 出力する個数
	 */
	public static int getCount80(int count, boolean isLimited) {
		if (!isLimited) {
			return count;
		}
		return (int) ((long) count * COUNT_80_OF_10 / 10);
	}

	//--------------------------------------------------------------------
	// 日時
	//--------------------------------------------------------------------

	/**
	 * 日時の文字列「2024/01/31 13:05:09」。
	 * @param date 日時
	 * @return 文字列、nullには空文字列
	 */
	public static String getDateTimeSting(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
	}

	/**
	 * 日時の文字列「2024/01/31 13:05:09」、ミリ秒付きは「2024/01/31 13:05:09.250」。
	 * @param millisecond 1970年からのミリ秒
	 * @param isWithMillisecond ミリ秒を付ける場合true
	 * @return 文字列
	 */
	public static String getDateTimeSting(long millisecond, boolean isWithMillisecond) {
		String pattern = isWithMillisecond ? "yyyy/MM/dd HH:mm:ss.SSS" : "yyyy/MM/dd HH:mm:ss";
		return new SimpleDateFormat(pattern).format(new Date(millisecond));
	}

	/**
	 * 今日の日付「2024-01-31」。
	 * @return 文字列
	 */
	public static String getYearMonthDayString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 今の時刻「13:05:09」。
	 * @return 文字列
	 */
	public static String getHourSecondMinuteString() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	//--------------------------------------------------------------------
	// ファイル
	//--------------------------------------------------------------------

	/**
	 * ファイルの更新日時の文字列「2024/01/31 13:05:09」。
	 * @param file ファイル
	 * @return 文字列、ファイルが無い場合はnull
	 */
	public static String getFileInfoString0(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		return getDateTimeSting(file.lastModified(), false);
	}

	/**
	 * ファイルのパス、大きさ、更新日時をレポートに書く。
	 * @param file ファイル
	 * @param reportable レポート
	 */
	public static void reportFileInfo(File file, Reportable reportable) {
		if (file == null || reportable == null) {
			return;
		}
		if (!file.exists()) {
			reportable.report(4, file.getAbsolutePath() + " がありません");
			return;
		}
		reportable.report(3, file.getAbsolutePath()
			+ " サイズ=" + Fmt.insertComma(file.length())
			+ " 更新日時=" + getFileInfoString0(file));
	}

	/**
	 * 作業フォルダ（起動したフォルダ）。
	 * @return フォルダ
	 */
	public static File getCurrentDirectory() {
		return new File(System.getProperty("user.dir"));
	}

	/**
	 * 「Map」で始まるファイル名の保存先。同じフォルダで「Map」を「Tin」に替える。
	 * 「C:\d\Map01.dm」は「C:\d\Tin01.dm」。「Map」で始まらない場合はそのまま。
	 * @param path ファイルのパス
	 * @param name ファイル名
	 * @return 保存先のパス
	 */
	public static String getMapTinName(String path, String name) {
		if (path == null || name == null || name.indexOf("Map") != 0) {
			return path;
		}
		File parent = new File(path).getParentFile();
		String nameTin = "Tin" + name.substring(3);
		return (parent == null) ? nameTin : new File(parent, nameTin).getPath();
	}

	/**
	 * 保存の前に、今のファイルを「.bak」を付けた名前に移す（またはコピーする）。前のバックアップは上書きする。
	 * @param path ファイルのパス
	 * @param isCopy 移さずにコピーする場合true
	 * @param reportable レポート
	 * @return バックアップした場合true、ファイルが無いか失敗した場合false
	 */
	public static boolean renameToBackup(String path, boolean isCopy, Reportable reportable) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return false;
		}
		File backup = new File(path + EXTENSION_BACKUP);
		try {
			if (isCopy) {
				Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.move(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			ErrorLog.println("Util::renameToBackup " + e.getMessage());
			if (reportable != null) {
				reportable.report(4, backup.getAbsolutePath() + " バックアップに失敗しました");
			}
			return false;
		}
		if (reportable != null) {
			reportable.report(3, backup.getAbsolutePath() + " バックアップしました");
		}
		return true;
	}

	/**
	 * OSのコピーコマンド（WindowsはCOPY、その他はcp）でファイルをコピーする。
	 * @param src コピー元
	 * @param dest コピー先
	 * @return コマンドの終了コード（0が成功）、コマンドを実行できない場合は-1
	 */
	public static int copyFileCmd(File src, File dest) {
		ProcessBuilder builder;
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("windows")) {
			builder = new ProcessBuilder("cmd", "/c", "copy", "/Y",
				src.getAbsolutePath(), dest.getAbsolutePath());
		} else {
			builder = new ProcessBuilder("cp", src.getAbsolutePath(), dest.getAbsolutePath());
		}
		builder.redirectErrorStream(true);
		try {
			Process process = builder.start();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[1024];
			while (in.read(buffer) >= 0) {
				// コマンドの出力は読み捨てる
			}
			in.close();
			return process.waitFor();
		} catch (IOException e) {
			ErrorLog.println("Util::copyFileCmd " + e.getMessage());
			return -1;
		} catch (InterruptedException e) {
			ErrorLog.println("Util::copyFileCmd interrupted");
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	/**
	 * ファイルを読んで書き出してコピーする。
	 * @param src コピー元のパス
	 * @param dest コピー先のパス
	 * @return 成功した場合true
	 */
	public static boolean copyFileStream(String src, String dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(src));
			out = new BufferedOutputStream(new FileOutputStream(dest));
			byte[] buffer = new byte[65536];
			int length;
			while ((length = in.read(buffer)) >= 0) {
				out.write(buffer, 0, length);
			}
			out.close();
			out = null;
			return true;
		} catch (IOException e) {
			ErrorLog.println("Util::copyFileStream " + src + " " + e.getMessage());
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				ErrorLog.println("Util::copyFileStream close " + e.getMessage());
			}
		}
	}

	//--------------------------------------------------------------------
	// その他
	//--------------------------------------------------------------------

	/**
	 * 字下げの空白（1段に2文字）を改行なしで書く。
	 * @param out 出力先
	 * @param indent 段数
	 */
	public static void printIndent(PrintStream out, int indent) {
		for (int ii = 0; ii < indent; ii++) {
			out.print("  ");
		}
	}

	/**
	 * リストの順を逆にする（リストの中身を並べ替える）。
	 * @param list リスト
	 */
	public static void reverse(ArrayList<?> list) {
		if (list != null) {
			Collections.reverse(list);
		}
	}

	/**
	 * コンピュータ名。
	 * @return 名前、取得できない場合はnull
	 */
	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			ErrorLog.println("Util::getHostName " + e.getMessage());
			return null;
		}
	}

	/**
	 * ネットワークにつながっているか。ループバック以外で動いているネットワークインタフェースがあればtrue。
	 * @return つながっている場合true
	 */
	public static boolean isConnectNetwork() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if (networkInterface.isUp() && !networkInterface.isLoopback()
					&& networkInterface.getInetAddresses().hasMoreElements()) {
					return true;
				}
			}
		} catch (SocketException e) {
			ErrorLog.println("Util::isConnectNetwork " + e.getMessage());
		}
		return false;
	}

	/**
	 * URLの先があるか。fileのURLはファイルがあるか、httpなどは応答コードが200か。
	 * @param url URL
	 * @return ある場合true
	 */
	public static boolean isExistURL(URL url) {
		if (url == null) {
			return false;
		}
		try {
			if ("file".equalsIgnoreCase(url.getProtocol())) {
				return new File(url.toURI()).exists();
			}
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(TIMEOUT_URL);
			connection.setReadTimeout(TIMEOUT_URL);
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) connection;
				http.setRequestMethod("HEAD");
				int code = http.getResponseCode();
				http.disconnect();
				return code == HttpURLConnection.HTTP_OK;
			}
			connection.getInputStream().close();
			return true;
		} catch (IOException | URISyntaxException | IllegalArgumentException e) {
			Chk.wrt("Util::isExistURL " + url + " " + e.getMessage());
			return false;
		}
	}

	/**
	 * 開発モードで表示する、このコンピュータの識別（キーの種類、コンピュータ名、OS）。
	 * ライセンスを申し込むときの照合に使う。
	 * @param keyType キーの種類
	 * @return 文字列「50|host|Linux」など
	 */
	public static String getFK(int keyType) {
		return keyType + "|" + getHostName() + "|" + System.getProperty("os.name");
	}
}
