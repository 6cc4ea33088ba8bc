package ixdefen.main;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * バッチ用の入口(processDialogForBatch)がないアクションを、メニューから選んだときと同じに動かす。
 * ライセンスの確認に「はい」と答え、設定のダイアログ(標準の ini を読んだもの)で「OK」を押し、
 * 処理が終わるまで待つ。
 */
public final class GmlActionRunner {

	private GmlActionRunner() {
	}

	/**
	 * @param action アクション
	 * @param dialogTitle 設定のダイアログの題の一部
	 */
	public static void run(final WelraTroAction action, String dialogTitle) throws InterruptedException {
		run(action, dialogTitle, (java.io.File[])null);
	}

	/**
	 * ファイル選択のダイアログが出れば、そのファイルを選んで開く。
	 * @param action アクション
	 * @param dialogTitle 設定のダイアログ(あるいはファイル選択)の題の一部
	 * @param files ファイル選択で選ぶファイル (null ならば選ばない)
	 */
	public static void run(final WelraTroAction action, String dialogTitle, final java.io.File... files) throws InterruptedException {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				action.measureInitialize();
				if (action.processDialog()) {
					action.processBatch();
				}
			}
		});
		thread.start();
		long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
		boolean isOkDone = false;
		while (thread.isAlive() && System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (!(window instanceof JDialog) || !window.isShowing()) {
					continue;
				}
				JDialog dialog = (JDialog)window;
				JOptionPane pane = AppFixture.find(dialog, JOptionPane.class);
				if (pane != null) {
					// 確認は最初のボタン(はい/OK)
					final JButton yes = AppFixture.find(pane, JButton.class);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							yes.doClick();
						}
					});
					AppFixture.waitIdle();
				} else if (!isOkDone && files != null && AppFixture.find(dialog, javax.swing.JFileChooser.class) != null) {
					final javax.swing.JFileChooser chooser = AppFixture.find(dialog, javax.swing.JFileChooser.class);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							chooser.setSelectedFiles(files);
							chooser.approveSelection();
						}
					});
					AppFixture.waitIdle();
					isOkDone = true;
				} else if (!isOkDone && dialog.getTitle() != null && dialog.getTitle().contains(dialogTitle)) {
					AbstractButton ok = AppFixture.findButton(dialog, "OK");
					if (ok != null) {
						AppFixture.click(dialog, "OK");
						isOkDone = true;
					}
				}
			}
			Thread.sleep(100);
		}
		thread.join(AppFixture.TIMEOUT);
		if (thread.isAlive()) {
			throw new IllegalStateException(dialogTitle + " did not end");
		}
	}
}
