package ixdefen.main.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * [ZIPを解凍]: フォルダの zip を子フォルダに解凍する。外を指すエントリは書かない。
 */
public class ZIPDecode0ActionTest {

	private static void writeZip(File file, String... namesAndTexts) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int ii = 0; ii < namesAndTexts.length; ii += 2) {
				zip.putNextEntry(new ZipEntry(namesAndTexts[ii]));
				zip.write(namesAndTexts[ii + 1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
	}

	@Test
	public void decodeFolderIntoSubfolders() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = AppFixture.createFolder("zipIn");
		writeZip(new File(in, "one.zip"), "a.txt", "A", "sub/b.txt", "B", "../evil.txt", "X");
		writeZip(new File(in, "two.ZIP"), "c.txt", "C");
		Files.write(new File(in, "note.txt").toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		File out = AppFixture.createFolder("zipOut");
		File ini = AppFixture.writeIni(new File(out.getParentFile(), out.getName() + ".ini"),
				"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenKmz", in.getAbsolutePath(),
				"jRadioButtonSaveFolderTrue", "true", "jTextFieldSaveAny", out.getAbsolutePath());
		ZIPDecode0Action action = new ZIPDecode0Action(true, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals("A", new String(Files.readAllBytes(new File(out, "one/a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("B", new String(Files.readAllBytes(new File(out, "one/sub/b.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("C", new String(Files.readAllBytes(new File(out, "two/c.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(out, "evil.txt").exists());
		assertFalse(new File(out, "note").exists());
		assertTrue(appMediator.getLandReport().getText().contains("ZIP入力フォルダ"));
	}

	@Test
	public void brokenZipIsReported() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = AppFixture.createFolder("zipBroken");
		File zip = new File(in, "broken.zip");
		StringBuilder text = new StringBuilder();
		for (int ii = 0; ii < 5000; ii++) text.append(ii * 7919 % 10007).append(',');
		writeZip(zip, "a.txt", text.toString());
		byte[] bytes = Files.readAllBytes(zip.toPath());
		Files.write(zip.toPath(), java.util.Arrays.copyOf(bytes, bytes.length / 3));
		File out = AppFixture.createFolder("zipBrokenOut");
		File ini = AppFixture.writeIni(new File(out.getParentFile(), out.getName() + ".ini"),
				"jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenKmz", zip.getAbsolutePath(),
				"jRadioButtonSaveFolderTrue", "true", "jTextFieldSaveAny", out.getAbsolutePath());
		ZIPDecode0Action action = new ZIPDecode0Action(true, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertTrue(appMediator.getLandReport().getText().contains(zip.getAbsolutePath() + "の解凍でエラーが発生しました"));
	}
}
