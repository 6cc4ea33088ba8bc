package ixdefen.file.las;

/**
 * LASReader が読んだ点のレコードの欄をそのまま1点ずつ受け取るもの。
 * LASPoint を作らないので、多くの点を読むときのメモリが少なくて済む。
 */
public interface LASContainer {

	/**
	 * 読んだ点を1点受け取ります。引数の並びは LASPoint のコンストラクタと同じ
	 * @param lasHeader ヘッダ
	 * @param x X座標 (スケールとオフセットを適用済み)
	 * @param y Y座標
	 * @param z Z座標
	 * @param intensity Intensity
	 * @param byte5678 点データ形式0～5: Return Number 3bit, Number of Returns 3bit, Scan Direction Flag, Edge of Flight Line。
	 *   形式6～10: Return Number 4bit, Number of Returns 4bit
	 * @param byte9012 形式0～5: Classification の上位3bit (Synthetic, Key-point, Withheld)。
	 *   形式6～10: Classification Flags 4bit, Scanner Channel 2bit, Scan Direction Flag, Edge of Flight Line
	 * @param classification Classification
	 * @param scanAngleRank Scan Angle Rank (度)
	 * @param userData User Data
	 * @param scanAngleShort Scan Angle (0.006度単位)
	 * @param pointSourceID Point Source ID
	 * @param gpsTime GPS Time (無い形式では0)
	 * @param red Red (無い形式では-1)
	 * @param green Green
	 * @param blue Blue
	 * @param nir NIR (無い形式では-1)
	 * @param wavePacket Wave Packet (29バイト、無い形式ではnull)
	 */
	void processLasPoint(LASHeader lasHeader,
			double x, double y, double z,
			int intensity, byte byte5678, byte byte9012,
			byte classification, byte scanAngleRank, byte userData,
			short scanAngleShort, int pointSourceID, double gpsTime,
			int red, int green, int blue, int nir, byte[] wavePacket);
}
