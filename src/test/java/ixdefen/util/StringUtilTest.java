package ixdefen.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void extensionOfTheFileNamePartOnly() {
		assertTrue(StringUtil.isSameExtension("a.SHP", "shp"));
		assertTrue(StringUtil.isSameExtension("a.zip", ".zip"));
		assertFalse(StringUtil.isSameExtension("dir.shp/a", "shp"));
		assertEquals("", StringUtil.getExtension("dir.v/dem"));
		assertNull(StringUtil.getFileExtension("dem."));
		assertFalse(StringUtil.hasExtension("C:\\d.x\\dem"));
		assertEquals("C:\\d\\a.b", StringUtil.getBodyName("C:\\d\\a.b.txt"));
		assertEquals("/d/a.ini", StringUtil.getChangedExtension("/d/a.shp", "ini"));
		assertEquals("out.csv", StringUtil.appendExtension("out", "csv", true));
		assertEquals("out.CSV", StringUtil.appendExtension("out.CSV", "csv", true));
		assertEquals("a.txt.csv", StringUtil.appendExtension("a.txt", "csv", true));
		assertEquals("ABC", StringUtil.getBodyNameBeforeUnderBar("ABC_org.las"));
		assertEquals("a.txt", StringUtil.deleteCharForFileName("a:*?.txt"));
	}

	@Test
	public void splittingKeepsOrDropsEmptyFields() {
		assertArrayEquals(new String[] {"1.0", "2.0", "3.0"}, StringUtil.parseSpaceToStrinng(" 1.0  2.0\t3.0\n"));
		assertEquals(0, StringUtil.parseSpaceToStrinng("   ").length);
		assertArrayEquals(new String[] {"aa", "bb", "cc", "rest.edem"}, StringUtil.parseAnyToString("aa-bb-cc-rest.edem", "-"));
		assertArrayEquals(new String[] {"1", "", "3", ""}, StringUtil.parseCommaToString("1,,3,"));
		String[] crs = StringUtil.parseColonToString("urn:ogc:def:crs:EPSG::6677");
		assertEquals(7, crs.length);
		assertEquals("EPSG", crs[4]);
		assertEquals("6677", crs[6]);
		assertEquals(Arrays.asList("a", "b", "c"), StringUtil.parseComma("a, b,,c"));
		assertArrayEquals(new String[] {"1:2", "3:4"}, StringUtil.getInsideSquareBracket("A[1:2] B[3:4]"));
		assertNull(StringUtil.parseCommaToString(null));
	}

	@Test
	public void numberForms() {
		assertTrue(StringUtil.isNumber("-1.5") && StringUtil.isNumber(".5") && StringUtil.isNumber("3."));
		assertFalse(StringUtil.isNumber("1e3") || StringUtil.isNumber(" 1") || StringUtil.isNumber(".") || StringUtil.isNumber("-"));
		assertTrue(StringUtil.isNumberExponent("1.5E-3"));
		assertFalse(StringUtil.isNumberExponent("1.5E"));
		assertTrue(StringUtil.isIntegerNumber("-12"));
		assertFalse(StringUtil.isIntegerNumber("1.0"));
		assertTrue(StringUtil.isIntegerNumberWithSpace("  120 "));
		assertFalse(StringUtil.isInsideInteger("99999999999"));
		assertTrue(StringUtil.isFloatNumberWithDot("12.5"));
		assertFalse(StringUtil.isFloatNumberWithDot("12"));
		assertEquals(2, StringUtil.getNumberDigit("12.50"));
		assertEquals(0, StringUtil.getNumberDigit("12"));
		assertEquals(-1, StringUtil.getNumberDigit("a"));
		assertEquals(5, StringUtil.getDecimalPlace("139.12345"));
	}

	@Test
	public void parsingTrimsAndFallsBackToZero() {
		assertEquals(2.5, StringUtil.parseDouble(" 2.5 "), 0.0);
		assertEquals(0.0, StringUtil.parseDouble("x"), 0.0);
		assertEquals(12, StringUtil.parseInt("12\u3000"));
		assertEquals(0, StringUtil.parseInt("abc"));
	}

	@Test
	public void spacesAndFullWidth() {
		assertEquals("a b", StringUtil.removeLastSpace(StringUtil.removeFirstSpace("\u3000 a b \u3000")));
		assertEquals("09LD1234", StringUtil.removeSpace("09LD 1234"));
		assertTrue(StringUtil.isSpaceAll(null) && StringUtil.isAllSpace(" \u3000"));
		assertEquals("Ａ－１\u3000ガ", StringUtil.getFullString("A-1 ｶﾞ", false));
		assertEquals("A-1 ", StringUtil.getHalfString("Ａ－１\u3000"));
		assertTrue(StringUtil.isFullString("ＡＢ町"));
		assertFalse(StringUtil.isFullString("AＢ"));
		assertTrue(StringUtil.isSpecifiedCharacterCode("漢字", "Shift_JIS"));
		assertArrayEquals(new String[] {"a", "b", null}, StringUtil.sortWithNull(new String[] {null, "b", "a"}));
	}
}
