package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LF2の「地区別情報ファイル作成」を、メニューと同じに作ったアクションで動かす
 */
public class LF2MiscActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void collect(Container container, List<JTextField> list) {
		for (Component component : container.getComponents()) {
			if (component instanceof JTextField) {
				list.add((JTextField) component);
			} else if (component instanceof Container) {
				collect((Container) component, list);
			}
		}
	}

	@Test
	public void districtHeaderFileIsWrittenFromTheDialog() throws Exception {
		final AppMediator appMediator = AppFixture.getAppMediator();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new LF2MiscAction(LF2MiscAction.MENU_NAME_HED_SAVE, appMediator).actionPerformed(null);
			}
		});
		JDialog dialog = AppFixture.waitDialog(LF2MiscAction.MENU_NAME_HED_SAVE, AppFixture.TIMEOUT);
		assertNotNull(dialog);
		final List<JTextField> fields = new ArrayList<JTextField>();
		collect(dialog.getContentPane(), fields);
		final File hed = new File(folder.getRoot(), "district");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				fields.get(0).setText("東京都");
				fields.get(3).setText("一丁目,二丁目");
				fields.get(fields.size() - 1).setText(hed.getAbsolutePath());
			}
		});
		AppFixture.click(dialog, "OK");
		List<String> lines = Files.readAllLines(new File(folder.getRoot(), "district.hed").toPath(), Charset.forName("MS932"));
		assertEquals(7, lines.size());
		assertEquals("都道府県名,東京都", lines.get(0));
		// カンマは値に入れられないので空白にする
		assertEquals("地区名,一丁目 二丁目", lines.get(3));
		assertEquals("作業機関,", lines.get(6));
	}
}
