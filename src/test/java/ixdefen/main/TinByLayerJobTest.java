package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ixdefen.util.AppOpt;

/**
 * 拡張DMエディタ (甲社オプション) の[ファイル]-[レイヤ別TIN表示]で DXF のレイヤごとに TIN を開き、
 * [レイヤ別TIN保存]で TIN ごとのレイヤの DXF に書く（試用版なので約80%）。
 */
public class TinByLayerJobTest {

	private static final long WAIT = 20000;

	@Test
	public void layersOpenAsTinsAndSaveAsLayers() throws Exception {
		File folder = AppFixture.createFolder("tinlayer");
		File in = new File(folder, "in.dxf");
		StringBuilder dxf = new StringBuilder("0\nSECTION\n2\nENTITIES\n");
		for (int ii = 0; ii < 10; ii++) {
			// レイヤ A と B に5つずつ
			dxf.append(face(ii < 5 ? "A" : "B", ii * 10.0));
		}
		dxf.append("0\nENDSEC\n0\nEOF\n");
		Files.write(in.toPath(), dxf.toString().getBytes(StandardCharsets.US_ASCII));
		File out = new File(folder, "out.dxf");

		int keyType = AppOpt.getOptKeyType();
		final LandFrame frame = AppFixture.startProgram("welratro.application.WelraTro3D_DM_E", new String[0]);
		try {
			AppMediator appMediator = frame.getAppmediator();
			// 甲社オプション (ライセンスが要る) の項目なので、試用版ではメニューにない: 同じ項目を作って使う
			JMenu file = frame.getJMenuBar().getMenu(0);
			assertEquals(-1, texts(file).indexOf("レイヤ別TIN表示..."));
			LandMenuBar.addMenuFileTinByLayer(file, appMediator);

			run(item(file, "レイヤ別TIN表示..."));
			chooseFile(in);
			long end = System.currentTimeMillis() + WAIT;
			while (appMediator.getTinMediatorList(0).size() < 2 && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertEquals(2, appMediator.getTinMediatorList(0).size());

			Thread save = run(item(file, "レイヤ別TIN保存..."));
			chooseFile(out);
			// ライセンスがないので一部しか保存しない警告
			JDialog warning = AppFixture.waitDialog("レイヤ別TIN保存", WAIT);
			assertNotNull(warning);
			AppFixture.click(warning, "OK");
			save.join(WAIT);

			String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII).replace("\r", "");
			assertEquals(8, text.split("\n3DFACE").length - 1);
			assertTrue(text, text.contains("\nin_A\n") && text.contains("\nin_B\n"));
		} finally {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					frame.dispose();
				}
			});
			AppOpt.setOptKeyType(keyType);
		}
	}

	/** 原点から x だけずらした三角形の 3DFACE */
	private static String face(String layer, double x) {
		double[][] p = { { x, 0, 1 }, { x + 5, 0, 2 }, { x, 5, 3 }, { x, 5, 3 } };
		StringBuilder sb = new StringBuilder("0\n3DFACE\n8\n" + layer + "\n");
		for (int ii = 0; ii < 4; ii++) {
			sb.append(10 + ii).append('\n').append(p[ii][0]).append('\n');
			sb.append(20 + ii).append('\n').append(p[ii][1]).append('\n');
			sb.append(30 + ii).append('\n').append(p[ii][2]).append('\n');
		}
		return sb.toString();
	}

	private static List<String> texts(JMenu menu) {
		List<String> texts = new ArrayList<String>();
		for (int ii = 0; ii < menu.getItemCount(); ii++) {
			texts.add(menu.getItem(ii) == null ? "-" : menu.getItem(ii).getText());
		}
		return texts;
	}

	private static JMenuItem item(JMenu menu, String text) {
		int index = texts(menu).indexOf(text);
		if (index < 0) {
			throw new IllegalStateException(text + " not in " + texts(menu));
		}
		return menu.getItem(index);
	}

	/** メニュー項目の処理を別のスレッドで動かす (ファイル選択と警告はモーダル) */
	private static Thread run(final JMenuItem item) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				item.getActionListeners()[0].actionPerformed(new java.awt.event.ActionEvent(item, 0, item.getText()));
			}
		});
		thread.start();
		return thread;
	}

	private static void chooseFile(final File file) throws Exception {
		JFileChooser found = null;
		long end = System.currentTimeMillis() + WAIT;
		while (found == null && System.currentTimeMillis() < end) {
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					found = AppFixture.find((JDialog)window, JFileChooser.class);
				}
			}
			Thread.sleep(100);
		}
		final JFileChooser chooser = found;
		assertNotNull(chooser);
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				if (chooser.isMultiSelectionEnabled()) {
					chooser.setSelectedFiles(new File[] { file });
				} else {
					chooser.setSelectedFile(file);
				}
				chooser.approveSelection();
			}
		});
	}
}
