package ixdefen.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class SortAndCountTest {

	@Test
	public void sortsAscendByKey() {
		SortDouble[] doubles = {new SortDouble(2.5, "b"), new SortDouble(-1.0, "a"), new SortDouble(9.0, "c")};
		Arrays.sort(doubles);
		assertEquals("a", doubles[0].getObject());
		assertEquals("c", doubles[2].getObject());
		File[] files = FileFileUtil.sortFile(new File[] {new File("b.txt"), new File("a.txt")});
		assertEquals("a.txt", files[0].getName());
		CounterInt counterInt = new CounterInt();
		counterInt.increment(5);
		counterInt.increment(-2);
		counterInt.increment(5);
		SetIntInt[] setIntInt = counterInt.getSetIntInt();
		assertEquals(-2, setIntInt[0].getIntKey());
		assertEquals(2, setIntInt[1].getIntValue());
	}

	@Test
	public void modeTiesGoToTheFirstString() {
		CounterString counter = new CounterString();
		for (String s : new String[] {"b", "a", "b", "a", "c"}) {
			counter.increment(s);
		}
		assertEquals("a", counter.getModeSetStringInt(true).getString());
		assertEquals(2, counter.getModeSetStringInt(false).getInt());
	}

	@Test
	public void medianAndModeOfValues() {
		ArrayDouble values = new ArrayDouble();
		for (double v : new double[] {10.2, 12.0, 10.4, 1.0}) {
			values.addValue(v);
		}
		assertEquals(10.3, values.getMedian(), 1e-9);
		ModeValue mode = values.getMode(1.0);
		assertEquals(10.0, mode.getModeDouble(), 1e-9);
		assertEquals(2, mode.getNumberOfOccurrences());
	}
}
