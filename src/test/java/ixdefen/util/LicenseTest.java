package ixdefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * ライセンス: ライセンスファイルがないときも、このコンピュータで検証できないときも試用版で、
 * オプションは全てなく、試用版のチェックリストは5項目に1つの情報を表示しない。
 */
public class LicenseTest {

	private static String capture(ByteArrayOutputStream out) {
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void missingAndUnverifiableFilesAreRefused() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SimpleReport report = new SimpleReport(new PrintStream(out, true, "UTF-8"));
		assertFalse(AppLic.getLicenseFile(11).exists());
		AppLic.initialize(11, 20250526, report);
		assertFalse(AppOpt.isLicenseOK());
		assertTrue(capture(out).contains("ライセンスファイルがありません"));

		File file = File.createTempFile("welratro11", ".lic");
		Files.write(file.toPath(), "keyType=11\noptions=-1\nlicensee=aerotech\n".getBytes(StandardCharsets.UTF_8));
		out.reset();
		assertNull(ValidLic.verify(file, 11, report));
		assertTrue(capture(out).contains("検証できません"));
		AppOpt.initialize(report, file);
		assertFalse(AppOpt.isLicenseOK());

		// 試用版ではオプションを足しても読めない
		OptOpt.setOptions(11, 4096);
		assertFalse(OptOpt.hasOption(11, 4096));
		assertFalse(OptOpt.optionAerotech());
		assertFalse(AppOpt.isOptCheck());
		assertFalse(ValidLic.canMessageUpdate(20250526));

		// ハードウェアプロフィールは4桁の16進数を「-」でつないだもの
		Native.initialize();
		assertTrue(Native.getHardWareProfile(), Native.getHardWareProfile().matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"));
	}

	@Test
	public void trialHidesEveryFifthItem() {
		int hidden = 0;
		for (int ii = 0; ii < 20; ii++) {
			if (AppOpt.hide(ii)) {
				hidden++;
				assertEquals(4, ii % 5);
			}
		}
		assertEquals(4, hidden);
	}
}
