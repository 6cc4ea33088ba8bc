package ixdefen.main.dm;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.DialogInit;

/**
 * メニューと同じにアクションを動かす。ダイアログの標準の ini を書いてダイアログを出し、
 * 確認（ライセンスが無いときの「はい」など）と「OK」を押し、処理を終わるまで動かす。
 */
final class DMDialogRunner {

	/** 処理の終わりを確かめる */
	interface Done {
		boolean isDone() throws Exception;
	}

	private DMDialogRunner() {
	}

	/**
	 * ライセンスの状態を変える（ライセンスが無いと使えないメニューの試験のため）。
	 * @return 前の状態
	 */
	static boolean setLicense(boolean isOK) throws Exception {
		boolean before = ixdefen.util.AppOpt.isLicenseOK();
		java.lang.reflect.Method method = ixdefen.util.AppOpt.class.getDeclaredMethod("setLicenseOK", boolean.class);
		method.setAccessible(true);
		method.invoke(null, Boolean.valueOf(isOK));
		// 標準版（チェック版でない）のオプション。ライセンスが無いときは読まれない
		ixdefen.util.OptOpt.setOptions(ixdefen.util.AppOpt.getOptKeyType(), 4);
		return before;
	}

	/** レポートの今の長さ */
	static int reportMark(AppMediator appMediator) {
		return appMediator.getLandReport().getText().length();
	}

	/** mark からのレポート */
	static String reportSince(AppMediator appMediator, int mark) {
		String text = appMediator.getLandReport().getText();
		return text.substring(Math.min(mark, text.length()));
	}

	/** WelraTroAction をメニューと同じに動かす。メニュー名はアクションのもの */
	static boolean ok(WelraTroAction action, String... keyValues) throws Exception {
		return run(action, action.getMenuName(), null, keyValues);
	}

	/**
	 * WelraTroAction のダイアログでOKを押し、処理を終わるまで動かす。
	 * @param action アクション
	 * @param menuName ダイアログの題（メニュー名）
	 * @param classNameAction ini の名前に使うアクションのクラス名（null はアクションのクラス名）
	 * @param keyValues ini のキーと値
	 * @return ダイアログでOKが押され、処理を動かしたとき true
	 */
	static boolean run(final WelraTroAction action, final String menuName, String classNameAction, String... keyValues)
			throws Exception {
		File[] ini = writeIni(menuName, classNameAction != null ? classNameAction : action.getClass().getSimpleName(),
				keyValues);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<Boolean> future = executor.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return action.processDialog();
				}
			});
			answer(menuName, new Done() {
				@Override
				public boolean isDone() {
					return future.isDone();
				}
			});
			boolean isOK = future.get(1, TimeUnit.SECONDS);
			if (isOK) {
				action.processBatch();
			}
			return isOK;
		} finally {
			executor.shutdownNow();
			deleteIni(ini);
		}
	}

	/**
	 * 自分でスレッドを作るアクション（AbstractAction など）をメニューと同じに動かし、
	 * ダイアログに答えながら done が true になるまで待つ。
	 * @return done が時間内に true になったとき true
	 */
	static boolean perform(final Action action, String menuName, Done done, String... keyValues) throws Exception {
		File[] ini = writeIni(menuName, action.getClass().getSimpleName(), keyValues);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			final Future<?> future = executor.submit(new Runnable() {
				@Override
				public void run() {
					action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, menuName));
				}
			});
			final Done all = new Done() {
				@Override
				public boolean isDone() throws Exception {
					return future.isDone() && done.isDone();
				}
			};
			answer(menuName, all);
			return all.isDone();
		} finally {
			executor.shutdownNow();
			deleteIni(ini);
		}
	}

	/** ダイアログの題（メニュー名）を返す */
	static String menuName(Action action) {
		String name = (String) action.getValue(Action.NAME);
		return name.endsWith("...") ? name.substring(0, name.length() - 3) : name;
	}

	/** ダイアログによって ini の名前にクラス名が付くものと付かないものがあるので両方に書く */
	private static File[] writeIni(String menuName, String className, String... keyValues) throws Exception {
		// DMOldNewMerge1Dialog は題に「North」を付けた名前
		File[] ini = { DialogInit.getFile(menuName, null), DialogInit.getFile(menuName, className),
				DialogInit.getFile(menuName + "North", null) };
		ini[0].getParentFile().mkdirs();
		for (File file : ini) {
			AppFixture.writeIni(file, keyValues);
		}
		return ini;
	}

	private static void deleteIni(File[] ini) {
		for (File file : ini) {
			file.delete();
		}
	}

	/** 出てくるダイアログに答える。確認は「はい」、メニューのダイアログは「OK」を一度だけ押す */
	private static void answer(String menuName, Done done) throws Exception {
		Set<JDialog> clicked = Collections.newSetFromMap(new IdentityHashMap<JDialog, Boolean>());
		long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
		while (!done.isDone() && System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (!(window instanceof JDialog) || !window.isShowing()) {
					continue;
				}
				JDialog dialog = (JDialog) window;
				final JOptionPane pane = AppFixture.find(dialog, JOptionPane.class);
				if (pane != null) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION));
						}
					});
					AppFixture.waitIdle();
				} else if (dialog instanceof DMDialogBase
						|| (dialog.getTitle() != null && dialog.getTitle().startsWith(menuName))) {
					// 一度だけ押す（入力の誤りで警告が出たときに押し続けない）
					if (AppFixture.findButton(dialog, "OK") != null && clicked.add(dialog)) {
						AppFixture.click(dialog, "OK");
					}
				}
			}
			Thread.sleep(100);
		}
	}
}
