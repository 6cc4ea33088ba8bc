package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ixdefen.main.sl2.SL2JobsTest;

/**
 * メイン画面に落とした .sl2 と .rnd: 開き方を選ぶダイアログ（DragAndDropSl2Dialog、DragAndDropRndDialog）から、
 * 選んだアクションのファイル選択（落としたファイルを選んである）で開く。
 */
public class DragAndDropSl2RndJobsTest {

	/** ファイルを落とし、開き方のダイアログで option を選んで OK、ファイル選択で「開く」を押す */
	private static void drop(final LandFrame landFrame, final File file, String dialogTitle, String option)
			throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				landFrame.processDropFiles(new File[] { file });
			}
		});
		JDialog dialog = AppFixture.waitDialog(dialogTitle, AppFixture.TIMEOUT);
		assertNotNull(dialogTitle, dialog);
		AppFixture.click(dialog, option);
		AppFixture.click(dialog, "OK");
		JFileChooser chooser = null;
		long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
		while (chooser == null && System.currentTimeMillis() < end) {
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					chooser = AppFixture.find((JDialog) window, JFileChooser.class);
				}
			}
			Thread.sleep(100);
		}
		final JFileChooser approve = chooser;
		assertEquals(file, approve.getSelectedFile());
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				approve.approveSelection();
			}
		});
	}

	/** 処理のスレッドが data を数えて expected にするのを待つ */
	private static void waitCount(java.util.function.IntSupplier count, int expected) throws Exception {
		long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
		while (count.getAsInt() < expected && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		AppFixture.waitIdle();
		assertEquals(expected, count.getAsInt());
	}

	@Test
	public void droppedSl2OpensAsShapefileAndRndAsPoints() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("drop");
		int shp = appMediator.getShpMediatorList().size();
		drop(appMediator.getLandFrame(), SL2JobsTest.writeTrack(folder), "ドラッグ・アンド・ドロップ .sl2", "開く SL2(.sl2)shp");
		waitCount(() -> appMediator.getShpMediatorList().size(), shp + 1);
		assertEquals(3, appMediator.getShpMediatorList().get(shp).getShpData().getRecordCountAlive());
		appMediator.removeShpMediator(appMediator.getShpMediatorList().get(shp));

		File rnd = new File(folder, "land.rnd");
		Files.write(rnd.toPath(), Arrays.asList("H1", "H2", "H3", "H4", "H5",
				String.format("%-8s  %14.3f  %14.3f  %10.3f  1  1  1", "P1", 2000.0, -1000.0, 10.5),
				String.format("%-8s  %14.3f  %14.3f  %10.3f  1  1  1", "P2", 2005.0, -990.0, 11.0)),
				StandardCharsets.US_ASCII);
		int nodes = appMediator.getDataManager().getDataCount();
		drop(appMediator.getLandFrame(), rnd, "ドラッグ・アンド・ドロップ .rnd", "開く RND(.rnd)dem");
		waitCount(() -> appMediator.getDataManager().getDataCount(), nodes + 1);
	}
}
