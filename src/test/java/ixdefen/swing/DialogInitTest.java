package ixdefen.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * ダイアログの設定ファイル: 書いたものを読むと同じになり、ファイルにないキーや
 * 範囲外の番号は部品をそのままにする。
 */
public class DialogInitTest {

	@Test
	public void roundTripAndMissingKeys() throws Exception {
		File file = File.createTempFile("dialog", ".ini");
		JTextField text = new JTextField("C:/データ/入力");
		JCheckBox check = new JCheckBox("バックアップ", true);
		JRadioButton radio1 = new JRadioButton("1");
		JRadioButton radio2 = new JRadioButton("2");
		ButtonGroup group = new ButtonGroup();
		group.add(radio1);
		group.add(radio2);
		radio2.setSelected(true);
		JComboBox<String> combo = new JComboBox<String>(new String[] { "1系", "2系", "3系" });
		combo.setSelectedIndex(2);
		boolean[] codes = new boolean[10000];
		codes[7101] = true;
		codes[7103] = true;

		DialogInit save = new DialogInit("題", "XxxAction");
		save.updateIni(text, "jTextField", false);
		save.updateIni(check, false);
		save.updateIni(radio1, "jRadioButton1", false);
		save.updateIni(radio2, "jRadioButton2", false);
		save.updateIni(combo, "jComboBox", null, false);
		save.updateIni(codes, "codes", false);
		assertTrue(save.saveFile(file.getAbsolutePath(), null));
		String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(written, written.contains("codes=7101,7103"));

		JTextField text2 = new JTextField();
		JCheckBox check2 = new JCheckBox("バックアップ", false);
		JRadioButton radio3 = new JRadioButton("1");
		JRadioButton radio4 = new JRadioButton("2");
		ButtonGroup group2 = new ButtonGroup();
		group2.add(radio3);
		group2.add(radio4);
		radio3.setSelected(true);
		JComboBox<String> combo2 = new JComboBox<String>(new String[] { "1系", "2系", "3系" });
		boolean[] codes2 = new boolean[10000];
		codes2[1] = true;
		JTextField untouched = new JTextField("そのまま");

		DialogInit read = new DialogInit("題", "XxxAction");
		assertTrue(read.readFile(file.getAbsolutePath(), null));
		read.updateIni(text2, "jTextField", true);
		read.updateIni(check2, true);
		read.updateIni(radio3, "jRadioButton1", true);
		read.updateIni(radio4, "jRadioButton2", true);
		read.updateIni(combo2, "jComboBox", null, true);
		read.updateIni(codes2, "codes", true);
		read.updateIni(untouched, "jTextFieldMissing", true);
		assertEquals("C:/データ/入力", text2.getText());
		assertTrue(check2.isSelected());
		assertFalse(radio3.isSelected());
		assertTrue(radio4.isSelected());
		assertEquals(2, combo2.getSelectedIndex());
		assertFalse(codes2[1]);
		assertTrue(codes2[7101] && codes2[7103]);
		assertEquals("そのまま", untouched.getText());

		// 範囲外の番号は無視し、ないファイルは読めない
		read.setValue("jComboBox", "7");
		read.updateIni(combo2, "jComboBox", null, true);
		assertEquals(2, combo2.getSelectedIndex());
		assertFalse(new DialogInit("題").readFile(new File(file.getParentFile(), "none.ini").getAbsolutePath(), null));

		// 標準のファイル名はファイル名に使えない文字を「_」にする
		assertEquals("XxxAction_a_b.ini", DialogInit.getFile("a/b", "XxxAction").getName());
		assertEquals("題.ini", DialogInit.getFile("題", null).getName());
	}
}
