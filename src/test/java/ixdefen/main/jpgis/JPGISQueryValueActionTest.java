package ixdefen.main.jpgis;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * JPGIS 地物リストアップ: 開いた地図XMLの筆のうち地番が条件に合うものを確認済みの一覧に出す。
 */
public class JPGISQueryValueActionTest {

	@Test
	public void listParcel() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("jpgisquery");
		JPGISData jpgisData = JPGISReadAction.process4(MinjiXml.write(folder, "q.xml"), null, null, false, 0, null, false,
				true, true, appMediator);
		JPGISReadAction.process5(jpgisData, true, true, appMediator);
		JPGISQueryValueAction action = new JPGISQueryValueAction(appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(folder, "a.ini"), "jTextFieldAttributeName", "地番",
				"jTextFieldValue", "12-", "jRadioButtonMatchContain", "true", "jRadioButtonMatchEqual", "false"),
				appMediator.getLandReport());
		action.processBatch();
		assertTrue(appMediator.getLandReport().getText().contains("q.xml 条件に合う地物の数 = 1"));
		boolean listed = false;
		for (int ii = 0; ii < appMediator.getCheckInfoChecked1().size(); ii++) {
			listed |= appMediator.getCheckInfoChecked1().getCheckSet(ii).getMessage().contains("q.xml 筆 地番=12-3");
		}
		assertTrue(listed);

		action.processDialogForBatch(AppFixture.writeIni(new File(folder, "b.ini"), "jTextFieldAttributeName", "地番",
				"jTextFieldValue", "12-", "jRadioButtonMatchContain", "false", "jRadioButtonMatchEqual", "true"),
				appMediator.getLandReport());
		action.processBatch();
		assertTrue(appMediator.getLandReport().getText().contains("q.xml 条件に合う地物の数 = 0"));
	}
}
