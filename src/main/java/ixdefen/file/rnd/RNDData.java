/*
 * Holds an RND file's header rows and its point rows as built by RNDReadUtil; only the points are
 * exposed.
 */
package ixdefen.file.rnd;

public class RNDData {
	/**
	 * Number of leading header rows; a file needs more rows than this to yield any point.
	 */
	public static final int RND_HEADER_ROW_5 = 5;

	private String[] stringHeader;

	private RNDPoint[] rndPoint;

	RNDData(final String[] stringHeader, final RNDPoint[] rndPoint) {

		this.stringHeader = stringHeader;
		this.rndPoint = rndPoint;
	}

	/**
	 * @return Returns the rndPoint.
	 */
	public RNDPoint[] getRndPoint() {
		return rndPoint;
	}

}
