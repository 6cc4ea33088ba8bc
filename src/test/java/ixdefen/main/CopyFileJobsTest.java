package ixdefen.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * [ファイルをコピー] の3つのジョブ: 名前を変えて出力フォルダにコピーする。
 */
public class CopyFileJobsTest {

	private static File makeInput(String... names) throws Exception {
		File folder = AppFixture.createFolder("copyIn");
		for (String name : names) {
			Files.write(new File(folder, name).toPath(), ("data " + name).getBytes(StandardCharsets.UTF_8));
		}
		return folder;
	}

	private static String[] list(File folder) {
		String[] names = folder.list();
		Arrays.sort(names);
		return names;
	}

	@Test
	public void lowercaseAndUppercaseBody() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = makeInput("ABC.TXT", "Data.Shp");
		File out1 = AppFixture.createFolder("copyOut");
		File ini1 = AppFixture.writeIni(new File(out1.getParentFile(), out1.getName() + ".ini"),
				"jTextFieldOpenAny", in.getAbsolutePath(), "jTextFieldSaveAny", out1.getAbsolutePath(),
				"jRadioButtonProcessToLowercase0", "true", "jRadioButtonCommandStream", "true");
		CopyFileToLowercase0Action action = new CopyFileToLowercase0Action(true, appMediator);
		action.processDialogForBatch(ini1, appMediator.getLandReport());
		action.processBatch();
		assertArrayEquals(new String[] { "abc.txt", "data.shp" }, list(out1));
		assertEquals("data ABC.TXT", new String(Files.readAllBytes(new File(out1, "abc.txt").toPath()), StandardCharsets.UTF_8));

		// 拡張子以外を大文字に、コピーのコマンドで
		File out2 = AppFixture.createFolder("copyOut");
		File ini2 = AppFixture.writeIni(new File(out2.getParentFile(), out2.getName() + ".ini"),
				"jTextFieldOpenAny", in.getAbsolutePath(), "jTextFieldSaveAny", out2.getAbsolutePath(),
				"jRadioButtonProcessToUppercase0", "true", "jRadioButtonCommandDos", "true");
		action.processDialogForBatch(ini2, appMediator.getLandReport());
		action.processBatch();
		assertArrayEquals(new String[] { "ABC.TXT", "DATA.Shp" }, list(out2));

		// 拡張子の無い名前は「.」を付けずに大文字に
		File out3 = AppFixture.createFolder("copyOut");
		File ini3 = AppFixture.writeIni(new File(out3.getParentFile(), out3.getName() + ".ini"),
				"jTextFieldOpenAny", makeInput("readme").getAbsolutePath(), "jTextFieldSaveAny", out3.getAbsolutePath(),
				"jRadioButtonProcessToUppercase0", "true", "jRadioButtonCommandStream", "true");
		action.processDialogForBatch(ini3, appMediator.getLandReport());
		action.processBatch();
		assertArrayEquals(new String[] { "README" }, list(out3));
	}

	@Test
	public void zeroFiveBothWays() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = makeInput("map_0.5g.tif", "map_05g.tfw", "_0.5g.txt");
		File out = AppFixture.createFolder("copyOut");
		File ini = AppFixture.writeIni(new File(out.getParentFile(), out.getName() + ".ini"),
				"jTextFieldOpenAny", in.getAbsolutePath(), "jTextFieldSaveAny", out.getAbsolutePath(),
				"jRadioButtonProcessZeroDotFiveToZeroFive", "true", "jRadioButtonCommandStream", "true");
		CopyFileToZeroFive0Action action = new CopyFileToZeroFive0Action(true, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		// 先頭が「_0.5g.」の名前はそのまま
		assertArrayEquals(new String[] { "_0.5g.txt", "map_05g.tfw", "map_05g.tif" }, list(out));

		File back = AppFixture.createFolder("copyOut");
		AppFixture.writeIni(ini, "jTextFieldOpenAny", out.getAbsolutePath(), "jTextFieldSaveAny", back.getAbsolutePath(),
				"jRadioButtonProcessZeroFiveToDotZeroFive", "true", "jRadioButtonProcessZeroDotFiveToZeroFive", "false",
				"jRadioButtonCommandStream", "true");
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertArrayEquals(new String[] { "_0.5g.txt", "map_0.5g.tfw", "map_0.5g.tif" }, list(back));
	}

	@Test
	public void appendPostfixToBody() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = makeInput("a.txt", "b.csv");
		File out = AppFixture.createFolder("copyOut");
		File ini = AppFixture.writeIni(new File(out.getParentFile(), out.getName() + ".ini"),
				"jTextFieldOpenAny", in.getAbsolutePath(), "jTextFieldSaveAny", out.getAbsolutePath(),
				"jTextFieldSringPostfix0", "_new", "jRadioButtonCommandStream", "true");
		CopyFileAppendPostfix0Action action = new CopyFileAppendPostfix0Action(true, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertArrayEquals(new String[] { "a_new.txt", "b_new.csv" }, list(out));
		assertTrue(appMediator.getLandReport().getText().contains(new File(out, "b_new.csv").getAbsolutePath()));
	}
}
