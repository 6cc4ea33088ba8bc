package ixdefen.main;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ixdefen.swing.DialogInit;
import ixdefen.swing.MeasurableAction;

/**
 * グリッドの部のアクションをメニューと同じに動かす。ダイアログの標準の ini を書いてダイアログを出し、
 * 確認（「はい」）と、題がメニュー名のダイアログの「OK」を押し、処理を最後まで動かす。
 */
public final class GridDialogRunner {

	private GridDialogRunner() {
	}

	/**
	 * WelraTroAction を processDialog、processBatch の順に動かす。
	 * @param action アクション
	 * @param menuName ダイアログの題（メニュー名）
	 * @param classNameAction ini の名前に使うアクションのクラス名（null はメニュー名だけ）
	 * @param keyValues ini のキーと値
	 * @return ダイアログでOKが押され、処理を動かしたとき true
	 */
	public static boolean run(final WelraTroAction action, String menuName, String classNameAction, String... keyValues) throws Exception {
		boolean isOK = showDialog(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return action.processDialog();
			}
		}, menuName, classNameAction, keyValues);
		if (isOK) {
			action.processBatch();
		}
		return isOK;
	}

	/**
	 * MeasurableAction（ダイアログから処理まで actionPerformed で動く）を動かし、終わるまで待つ。
	 */
	public static void runMeasurable(final MeasurableAction action, String menuName, String classNameAction, String... keyValues) throws Exception {
		showDialog(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				action.actionPerformed(null);
				return Boolean.TRUE;
			}
		}, menuName, classNameAction, keyValues);
		long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
		while (!action.measureProcessDone && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}

	/**
	 * ほかのアクション（actionPerformed でダイアログを出し、処理は別のスレッドで動く）を動かす。処理の終わりは呼び出し側が待つ。
	 */
	public static void runAction(final javax.swing.Action action, String menuName, String classNameAction, String... keyValues) throws Exception {
		showDialog(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				action.actionPerformed(null);
				return Boolean.TRUE;
			}
		}, menuName, classNameAction, keyValues);
	}

	private static boolean showDialog(Callable<Boolean> callable, String menuName, String classNameAction, String... keyValues) throws Exception {
		File ini = DialogInit.getFile(menuName, classNameAction);
		ini.getParentFile().mkdirs();
		byte[] backup = ini.isFile() ? Files.readAllBytes(ini.toPath()) : null;
		AppFixture.writeIni(ini, keyValues);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<Boolean> future = executor.submit(callable);
			long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
			while (!future.isDone() && System.currentTimeMillis() < end) {
				for (Window window : Window.getWindows()) {
					if (!(window instanceof JDialog) || !window.isShowing()) {
						continue;
					}
					JDialog dialog = (JDialog)window;
					final JOptionPane pane = AppFixture.find(dialog, JOptionPane.class);
					if (pane != null) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION));
							}
						});
						AppFixture.waitIdle();
					} else if (dialog.getTitle() != null && dialog.getTitle().startsWith(menuName)
							&& AppFixture.findButton(dialog, "OK") != null) {
						AppFixture.click(dialog, "OK");
					}
				}
				Thread.sleep(100);
			}
			return future.get(AppFixture.TIMEOUT, TimeUnit.MILLISECONDS);
		} finally {
			executor.shutdownNow();
			if (backup != null) {
				Files.write(ini.toPath(), backup);
			} else {
				ini.delete();
			}
		}
	}
}
