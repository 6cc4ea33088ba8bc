package ixdefen.main.shp;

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

import ixdefen.main.AppFixture;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.DialogInit;

/**
 * メニューと同じにアクションを動かす。ダイアログの標準の ini を書いてダイアログを出し、
 * 警告・確認（「はい」）と「OK」を押し、処理を終わるまで動かす。
 */
public final class SHPDialogRunner {

	private SHPDialogRunner() {
	}

	/**
	 * @param action アクション
	 * @param menuName ダイアログの題（メニュー名）
	 * @param classNameAction ini の名前に使うアクションのクラス名（null はメニュー名だけ）
	 * @param keyValues ini のキーと値
	 * @return ダイアログでOKが押され、処理を動かしたとき true
	 */
	public static boolean run(final WelraTroAction action, String menuName, String classNameAction,
			String... keyValues) throws Exception {
		File ini = DialogInit.getFile(menuName, classNameAction);
		ini.getParentFile().mkdirs();
		byte[] backup = ini.isFile() ? Files.readAllBytes(ini.toPath()) : null;
		AppFixture.writeIni(ini, keyValues);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<Boolean> future = executor.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return action.processDialog();
				}
			});
			long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
			while (!future.isDone() && System.currentTimeMillis() < end) {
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
					} else if (dialog instanceof SHPDialogBase) {
						AppFixture.click(dialog, "OK");
					}
				}
				Thread.sleep(100);
			}
			boolean isOK = future.get(1, TimeUnit.SECONDS);
			if (isOK) {
				action.processBatch();
			}
			return isOK;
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
