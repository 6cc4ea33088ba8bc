package ixdefen.main;

import ixdefen.file.lf2.LF2Data;

/**
 * LF2メディエータ。開いたLF2データを持つ。
 */
public class LF2Mediator {
	/** LF2データ */
	private final LF2Data lf2Data;

	public LF2Mediator(LF2Data lf2Data) {
		this.lf2Data = lf2Data;
	}

	public LF2Data getLf2Data() {
		return lf2Data;
	}
}
