package ixdefen.main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.IntSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ixdefen.util.AppOpt;

/**
 * テストで使うアプリケーション。JVM ごとに1度だけ、起動クラス WelraTro3D_DM_P と同じに
 * （オプションキー種別 11、ライセンスモード 11、ライセンスファイルがないので試用版）
 * メイン画面を作り、その {@link AppMediator} を渡す。試用版の警告は「OK」を押して閉じる。
 * <p>
 * 使い方（アクションはメニューと同じに作り、本物の仲介者で動かす）:
 * <pre>
 *   AppMediator appMediator = AppFixture.getAppMediator();
 *   XxxAction action = new XxxAction(true, appMediator);
 *   File ini = AppFixture.writeIni(new File(folder, "xxx.ini"),
 *           "jTextFieldOpenAny", inputFolder.getAbsolutePath(),
 *           "jRadioButtonCommandStream", "true");
 *   action.processDialogForBatch(ini, appMediator.getLandReport());
 *   action.processBatch();
 * </pre>
 * <b>ダイアログの設定(ini)ファイル</b>（{@link ixdefen.swing.DialogInit}）は UTF-8 の
 * java.util.Properties で、1行が「キー=値」、キーはダイアログの updateIni が使う部品の名前
 * （例 "jTextFieldOpenAny"）である。値は、テキストフィールドは文字列、チェックボックスと
 * ラジオボタンは true / false（同じグループのボタンは選ぶものだけ true にし、他は false と
 * 書くか書かない）、コンボボックスは選択の番号(0から)、boolean の配列は true の番号の
 * カンマ区切り、ファイル選択はキー "jFileChooser" にパス。ファイルにないキーの部品は
 * そのままになる。ダイアログの標準の ini は ini フォルダ（ixdefen.util.AppInfo#getFolderIni()、
 * ユーザーフォルダがなければ ~/WelraTroSystems/ini、テストでは AppFixture が一時フォルダにする
 * user.home の下）の「{アクションのクラス名}_{メニュー名}.ini」
 * （アクションのクラス名がなければ「{題}.ini」）で、processDialogForBatch に渡すファイルは
 * どこに置いてもよい。
 * <p>
 * モーダルなダイアログ（警告など）で止まる処理は、別のスレッドで動かし、
 * {@link #waitDialog} と {@link #click} で操作する。
 */
public final class AppFixture {

	/** 起動を待つ時間 ミリ秒 */
	public static final long TIMEOUT = 60000;

	/** オプションキー種別 */
	public static final int KEY_TYPE = 11;

	private static AppMediator appMediator = null;

	static {
		// 設定(ini)ファイルと最後のフォルダは一時的なホームフォルダに書く
		try {
			System.setProperty("user.home", createFolder("home").getAbsolutePath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private AppFixture() {
	}

	/**
	 * WelraTro3D_DM_P として作ったメイン画面の仲介者を返す。最初に呼んだときに作る。
	 * @return 仲介者
	 */
	public static synchronized AppMediator getAppMediator() {
		if (appMediator == null) {
			LandFrame landFrame = startProgram("welratro.application.WelraTro3D_DM_P", new String[0]);
			appMediator = landFrame.getAppmediator();
		}
		// 他のテストがプログラムを起動して変えても、この画面の種別に戻す
		AppOpt.setOptKeyType(KEY_TYPE);
		return appMediator;
	}

	/**
	 * 起動クラスの main を別のスレッドで動かし、出てきた警告を閉じ、作られたメイン画面を返す。
	 * @param className 起動クラス
	 * @param args 引数
	 * @return メイン画面
	 */
	public static LandFrame startProgram(String className, String[] args) {
		return startProgram(className, args, null);
	}

	/**
	 * 起動クラスの main を別のスレッドで動かし、出てきた警告を閉じ、作られたメイン画面を返す。
	 * @param className 起動クラス
	 * @param args 引数
	 * @param warnings 閉じた警告のメッセージを入れる (null ならば入れない)
	 * @return メイン画面
	 */
	public static LandFrame startProgram(String className, final String[] args, StringBuilder warnings) {
		final Frame[] before = Frame.getFrames();
		final Method main;
		try {
			main = Class.forName(className).getMethod("main", String[].class);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(className, e);
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					main.invoke(null, (Object)args);
				} catch (ReflectiveOperationException e) {
					e.printStackTrace();
				}
			}
		}, className);
		thread.start();
		long end = System.currentTimeMillis() + TIMEOUT;
		while (thread.isAlive() && System.currentTimeMillis() < end) {
			JDialog dialog = findOptionDialog();
			if (dialog != null) {
				if (warnings != null) {
					warnings.append(getMessage(dialog)).append('\n');
				}
				click(dialog, "OK");
			}
			sleep(200);
		}
		if (thread.isAlive()) {
			throw new IllegalStateException(className + " did not start");
		}
		LandFrame landFrame = findNewLandFrame(before);
		if (landFrame == null) {
			throw new IllegalStateException(className + " made no LandFrame");
		}
		waitIdle();
		return landFrame;
	}

	private static LandFrame findNewLandFrame(Frame[] before) {
		for (Frame frame : Frame.getFrames()) {
			if (!(frame instanceof LandFrame) || !frame.isShowing()) {
				continue;
			}
			boolean isOld = false;
			for (Frame old : before) {
				isOld |= (old == frame);
			}
			if (!isOld) {
				return (LandFrame)frame;
			}
		}
		return null;
	}

	/** 表示されている JOptionPane のダイアログ. なければ null */
	private static JDialog findOptionDialog() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()
					&& find((JDialog)window, JOptionPane.class) != null) {
				return (JDialog)window;
			}
		}
		return null;
	}

	private static String getMessage(JDialog dialog) {
		JOptionPane pane = find(dialog, JOptionPane.class);
		return (pane == null) ? "" : String.valueOf(pane.getMessage());
	}

	/**
	 * 題に titlePart を含むダイアログが表示されるのを待つ。
	 * @param titlePart 題の一部
	 * @param timeout 待つ時間 ミリ秒
	 * @return ダイアログ. 表示されなければ null
	 */
	public static JDialog waitDialog(String titlePart, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()
						&& ((JDialog)window).getTitle() != null && ((JDialog)window).getTitle().contains(titlePart)) {
					waitIdle();
					return (JDialog)window;
				}
			}
			sleep(100);
		}
		return null;
	}

	/**
	 * 表示文字列が text のボタンを押す。
	 * @param container 探す部品
	 * @param text ボタンの文字列
	 */
	public static void click(Container container, final String text) {
		final AbstractButton button = findButton(container, text);
		if (button == null) {
			throw new IllegalStateException("no button " + text);
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				button.doClick();
			}
		});
		waitIdle();
	}

	/**
	 * 表示文字列が text のボタンを探す。
	 * @return ボタン. なければ null
	 */
	public static AbstractButton findButton(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && text.equals(((AbstractButton)component).getText())) {
				return (AbstractButton)component;
			}
			if (component instanceof Container) {
				AbstractButton found = findButton((Container)component, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * 型 type の部品を探す。
	 * @return 部品. なければ null
	 */
	public static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container)component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * メイン画面にファイルを落とし、開き方のダイアログ（題に title を含む）で choice を選んで OK を押す。
	 * @param file 落とすファイル
	 * @param title ダイアログの題の一部 (例 ".csv")
	 * @param choice 選ぶボタンの文字列
	 */
	public static void drop(final File file, String title, String choice) {
		final LandFrame landFrame = getAppMediator().getLandFrame();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				landFrame.processDropFiles(new File[] { file });
			}
		});
		JDialog dialog = waitDialog(title, TIMEOUT);
		if (dialog == null) {
			throw new IllegalStateException("no dialog " + title);
		}
		click(dialog, choice);
		click(dialog, "OK");
		waitIdle();
	}

	/**
	 * 表示されたファイル選択ダイアログ（落としたファイルを選んである）で「開く」を押す。
	 * @return 押したファイル選択
	 */
	public static JFileChooser approveFileChooser() throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				final JFileChooser chooser = (window instanceof JDialog && window.isShowing())
					? find((JDialog)window, JFileChooser.class) : null;
				if (chooser != null) {
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							chooser.approveSelection();
						}
					});
					return chooser;
				}
			}
			sleep(100);
		}
		throw new IllegalStateException("no file chooser");
	}

	/**
	 * 処理のスレッドが数えるもの count が expected になるのを待つ。
	 * @return 最後の数
	 */
	public static int waitCount(IntSupplier count, int expected) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (count.getAsInt() < expected && System.currentTimeMillis() < end) {
			sleep(100);
		}
		waitIdle();
		return count.getAsInt();
	}

	/**
	 * ダイアログの設定(ini)ファイルを書く。
	 * @param file ファイル
	 * @param keyValues キーと値を交互に並べたもの
	 * @return ファイル
	 */
	public static File writeIni(File file, String... keyValues) throws IOException {
		Properties properties = new Properties();
		for (int ii = 0; ii + 1 < keyValues.length; ii += 2) {
			properties.setProperty(keyValues[ii], keyValues[ii + 1]);
		}
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			properties.store(writer, "test");
		}
		return file;
	}

	/**
	 * 一時フォルダを作る。
	 * @param prefix 名前の前置
	 * @return フォルダ
	 */
	public static File createFolder(String prefix) throws IOException {
		return Files.createTempDirectory(prefix).toFile();
	}

	/**
	 * イベントの処理が終わるのを待つ。
	 */
	public static void waitIdle() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
