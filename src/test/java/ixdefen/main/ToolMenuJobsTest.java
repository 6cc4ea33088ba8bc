package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ixdefen.geometry.Rect3d;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.CheckInfo;

/**
 * [ツール] と [ヘルプ] のダイアログで動くジョブ: 2D表示の範囲確認、スナップショット、
 * ヘルプのブラウザ設定。メニューから動かし、ダイアログを操作する。
 */
public class ToolMenuJobsTest {

	private static final long WAIT = 20000;

	private static JMenuItem findMenuItem(AppMediator appMediator, String menuText, String itemText) {
		javax.swing.JMenuBar menuBar = appMediator.getLandFrame().getJMenuBar();
		for (int ii = 0; ii < menuBar.getMenuCount(); ii++) {
			JMenu menu = menuBar.getMenu(ii);
			if (!menuText.equals(menu.getText())) {
				continue;
			}
			for (int jj = 0; jj < menu.getItemCount(); jj++) {
				JMenuItem item = menu.getItem(jj);
				if (item != null && item.getText().startsWith(itemText)) {
					return item;
				}
			}
		}
		throw new IllegalStateException("no menu " + menuText + " - " + itemText);
	}

	/** メニューを別のスレッドで選ぶ (モーダルのダイアログで止まるので) */
	private static void select(final JMenuItem item) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (java.awt.event.ActionListener listener : item.getActionListeners()) {
					listener.actionPerformed(new java.awt.event.ActionEvent(item, 0, item.getText()));
				}
			}
		}).start();
	}

	private static void setText(final JTextField field, final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				field.setText(text);
			}
		});
	}

	private static void choose(JDialog dialog, String text) {
		AppFixture.click(dialog, text);
	}

	@Test
	public void displayRectInfoRegistersViewAndSavesKml() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		Rect3d rect = new Rect3d(-5000.0, -3000.0, 10.0, -4000.0, -2500.0, 20.0);
		appMediator.getTrunkScene().addMapRectangle(rect, false);
		assertTrue(appMediator.update2DArea(true));
		File kml = new File(AppFixture.createFolder("kml"), "range.kml");

		appMediator.setCheckInfoChecked1(null, "");
		JMenuItem item = findMenuItem(appMediator, "ツール", "2D表示の範囲確認");
		DisplayRectInfoAction action = (DisplayRectInfoAction)item.getAction();
		select(item);
		JDialog dialog = AppFixture.waitDialog("2D表示の範囲確認", WAIT);
		assertNotNull(dialog);
		setText(AppFixture.find(dialog, JTextField.class), kml.getAbsolutePath());
		choose(dialog, "チェック一覧に登録する");
		choose(dialog, "OK");
		long end = System.currentTimeMillis() + WAIT;
		while (!action.measureProcessDone && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		CheckInfo checked = appMediator.getCheckInfoChecked1();
		assertEquals(1, checked.size());
		assertTrue(checked.getCheckSet(0).getMessage(), checked.getCheckSet(0).getMessage().startsWith("表示範囲 東西 "));
		assertEquals(5, checked.getCheckSet(0).getPolyline3d().size());
		String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("coordinates"));
	}

	/** ファイル選択のダイアログが出るのを待ち、ファイルを選ぶ */
	private static void chooseFile(final File file) throws Exception {
		JDialog dialog = null;
		long end = System.currentTimeMillis() + WAIT;
		while (dialog == null && System.currentTimeMillis() < end) {
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && AppFixture.find((JDialog)window, JFileChooser.class) != null) {
					dialog = (JDialog)window;
				}
			}
			Thread.sleep(100);
		}
		final JFileChooser chooser = AppFixture.find(dialog, JFileChooser.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	@Test
	public void checkedReadLoadsChecklistCsv() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File csv = new File(AppFixture.createFolder("checked"), "list.csv");
		Files.write(csv.toPath(), ("Y,X,Z,CHECKLIST 0\n"
				+ "-100.0,200.0,10.5,コメント1,3,OK\n"
				+ "-101.0,201.0,0,コメント2,2\n"
				+ "bad\n").getBytes("MS932"));
		appMediator.setCheckInfoChecked1(null, "");
		select(findMenuItem(appMediator, "ツール", "チェックリスト参照(CSV)"));
		chooseFile(csv);
		long end = System.currentTimeMillis() + WAIT;
		while (appMediator.getCheckInfoChecked1() == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		CheckInfo checked = appMediator.getCheckInfoChecked1();
		assertEquals(2, checked.size());
		// 既定では1列目が Y、2列目が X
		assertEquals(new javax.vecmath.Point3d(200.0, -100.0, 10.5), checked.getCheckSet(0).getPoint3d());
		assertEquals("コメント1", checked.getCheckSet(0).getMessage());
		assertEquals(3, checked.getCheckSet(0).getNumber());
		assertTrue(checked.getCheckSet(0).isOK());
		assertTrue(!checked.getCheckSet(1).isOK());
		assertEquals(0.0, checked.getCheckSet(1).getPoint3d().z, 0.0);
	}

	@Test
	public void snapshotSavesTheThreeDView() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File image = new File(AppFixture.createFolder("snap"), "view.tif");

		select(findMenuItem(appMediator, "ツール", SnapshotAction.MENU_NAME_SNAP));
		JDialog dialog = AppFixture.waitDialog(SnapshotAction.MENU_NAME_SNAP, WAIT);
		assertNotNull(dialog);
		choose(dialog, "720x480");
		choose(dialog, "画像をファイルに保存する");
		choose(dialog, "OK");
		chooseFile(image);
		long end = System.currentTimeMillis() + WAIT;
		while (!appMediator.getLandReport().getText().contains(image.getAbsolutePath()) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		BufferedImage read = ImageIO.read(image);
		assertEquals(720, read.getWidth());
		assertEquals(480, read.getHeight());
	}

	@Test
	public void helpBrowserSettingIsSavedAndUsed() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File browser = File.createTempFile("browser", ".sh");
		select(findMenuItem(appMediator, "ヘルプ", "ヘルプのブラウザ設定"));
		JDialog dialog = AppFixture.waitDialog("ヘルプのブラウザ設定", WAIT);
		assertNotNull(dialog);
		choose(dialog, "パス指定 1");
		// パス指定 1 のフィールドは編集できるフィールドの最初
		JTextField pass1 = null;
		for (JTextField field : findTextFields(dialog)) {
			if (field.isEditable() && pass1 == null) {
				pass1 = field;
			}
		}
		setText(pass1, browser.getAbsolutePath());
		assertTrue(AppFixture.findButton(dialog, "パス指定 1").isSelected());
		choose(dialog, "OK");
		long end = System.currentTimeMillis() + WAIT;
		while (dialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(pass1.getText(), !dialog.isShowing());
		// メニューの処理は閉じたダイアログからブラウザを受け取る
		end = System.currentTimeMillis() + WAIT;
		while (!browser.getAbsolutePath().equals(DialogHelp.getBrowserPath()) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(browser.getAbsolutePath(), DialogHelp.getBrowserPath());
		String ini = new String(Files.readAllBytes(DialogInit.getFile("ヘルプのブラウザ設定", null).toPath()), StandardCharsets.UTF_8);
		assertTrue(ini, ini.contains("jRadioButtonPass1=true"));
	}

	@Test
	public void commonQueryListsMultiPartRecords() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		ixdefen.file.shp.SHPData shpData = new ixdefen.file.shp.SHPData(5, "parts.shp", "parts.shp",
				new String[] { "NAME" }, new char[] { 'C' }, new int[] { 10 }, new int[] { 0 }, null, null,
				appMediator.getLandReport());
		shpData.setEditable();
		for (int ii = 0; ii < 3; ii++) {
			ixdefen.file.shp.SHPRecord record = shpData.createNewRecord();
			// 1番目のレコードは外周が2つ、他は1つ
			for (int part = 0; part < (ii == 0 ? 2 : 1); part++) {
				ixdefen.geometry.Polyline3d ring = new ixdefen.geometry.Polyline3d(5);
				double x = 100.0 * ii + 20.0 * part;
				ring.add(x, 0.0, 0.0);
				ring.add(x, 10.0, 0.0);
				ring.add(x + 10.0, 10.0, 0.0);
				ring.add(x + 10.0, 0.0, 0.0);
				ring.add(x, 0.0, 0.0);
				record.addElement(new ixdefen.file.shp.SHPPolyline(ring, false, true, record));
			}
			shpData.addRecord(record, true);
		}
		ixdefen.main.shp.SHPMediator shpMediator = new ixdefen.main.shp.SHPMediator(shpData, null, appMediator);
		appMediator.addShpMediator(shpMediator);
		try {
			appMediator.setCheckInfoChecked1(null, "");
			select(findMenuItem(appMediator, "ツール", ixdefen.main.common.CommonQueryAction.MENU_NAME_0));
			JDialog dialog = AppFixture.waitDialog(ixdefen.main.common.CommonQueryAction.MENU_NAME_0, WAIT);
			assertNotNull(dialog);
			choose(dialog, "複数のパートがあるレコードのみ");
			choose(dialog, "OK");
			long end = System.currentTimeMillis() + WAIT;
			while (appMediator.getCheckInfoChecked1() == null && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			CheckInfo checked = appMediator.getCheckInfoChecked1();
			assertEquals(2, checked.size());
			assertTrue(checked.getCheckSet(0).getMessage(), checked.getCheckSet(0).getMessage().startsWith("parts.shp レコード=1 パート=1/2"));
			assertTrue(checked.getCheckSet(1).getMessage(), checked.getCheckSet(1).getMessage().startsWith("parts.shp レコード=1 パート=2/2"));
		} finally {
			appMediator.removeShpMediator(shpMediator);
		}
	}

	@Test
	public void licenseDialogShowsThisMachine() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		select(findMenuItem(appMediator, "ヘルプ", "ライセンス"));
		JDialog dialog = AppFixture.waitDialog("ライセンス", WAIT);
		assertNotNull(dialog);
		ixdefen.util.Native.initialize();
		boolean hasProfile = false;
		for (JTextField field : findTextFields(dialog)) {
			hasProfile |= field.getText().equals(ixdefen.util.Native.getHardWareProfile());
		}
		assertTrue(hasProfile);
		choose(dialog, "クローズ");
		assertTrue(!dialog.isShowing());
	}

	private static java.util.List<JTextField> findTextFields(java.awt.Container container) {
		java.util.List<JTextField> list = new java.util.ArrayList<JTextField>();
		for (java.awt.Component component : container.getComponents()) {
			if (component instanceof JTextField) {
				list.add((JTextField)component);
			} else if (component instanceof java.awt.Container) {
				list.addAll(findTextFields((java.awt.Container)component));
			}
		}
		return list;
	}
}
