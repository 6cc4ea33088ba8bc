package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

import org.junit.Test;

import ixdefen.main.image.ImageReadPictureTxtAction;
import ixdefen.main.lod.LODReadLodAction;

/**
 * LOD メニューの、決まったフォルダにある LOD と写真の一覧を開く項目。
 * この機械にはそのフォルダのあるドライブがないので何も加えず、フォルダがあれば見つけたものを加える。
 */
public class LandMenuBarLSR_STest {

	@Test
	public void addsWhatTheFoldersHold() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		JMenu menu = new JMenu("LOD");
		LandMenuBarLSR_S.initialize(menu, appMediator);
		assertEquals(0, menu.getItemCount());

		File root = AppFixture.createFolder("lsr");
		// 区域ごとの最初の .0000.lod だけ、.0000.lod のない区域は加えない
		touch(new File(root, "LOD/area2/b.0000.lod"));
		touch(new File(root, "LOD/area1/a.0000.lod"));
		touch(new File(root, "LOD/area3/c.0001.lod"));
		// 写真の一覧 (.txt, .csv) は全て、JPG 直下のファイルと写真は加えない
		touch(new File(root, "JPG/day1/list.txt"));
		touch(new File(root, "JPG/day1/p.jpg"));
		touch(new File(root, "JPG/loose.csv"));
		LandMenuBarLSR_S.initLod(root, menu, appMediator);
		LandMenuBarLSR_S.initJpg(root, menu, appMediator);

		List<String> texts = new ArrayList<String>();
		for (int ii = 0; ii < menu.getItemCount(); ii++) {
			texts.add(menu.getItem(ii).getText());
		}
		assertEquals("[開く LOD area1, 開く LOD area2, 開く 写真 day1list...]", texts.toString());
		assertTrue(menu.getItem(0).getAction() instanceof LODReadLodAction);
		assertTrue(menu.getItem(2).getAction() instanceof ImageReadPictureTxtAction);
	}

	private static void touch(File file) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[0]);
	}
}
