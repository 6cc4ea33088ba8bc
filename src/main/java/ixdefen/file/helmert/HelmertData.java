package ixdefen.file.helmert;

/**
 * ヘルマート変換（2次元の相似変換）。
 * <p>移動元 (x, y) を移動先 (X, Y) に移す X = a x - b y + c、Y = b x + a y + d を、
 * 点の組から最小二乗法で求め、各組に残差を入れる。</p>
 */
public class HelmertData {

	private final HelmertPair[] pairs;
	private final int decimalPlace;
	/** 変換の係数 */
	private double a = 1.0;
	private double b = 0.0;
	private double c = 0.0;
	private double d = 0.0;

	/**
	 * 点の組から変換を求める。組が2つ未満、移動元の点がすべて同じときは恒等変換のまま。
	 * @param pairs 点の組
	 * @param decimalPlace 残差を表示する小数点以下の桁数
	 */
	public HelmertData(HelmertPair[] pairs, int decimalPlace) {
		this.pairs = (pairs == null) ? new HelmertPair[0] : pairs;
		this.decimalPlace = decimalPlace;
		solve();
	}

	private void solve() {
		int n = pairs.length;
		if (n >= 2) {
			// 重心に移して a, b を求める
			double sx = 0, sy = 0, tx = 0, ty = 0;
			for (int ii = 0; ii < n; ii++) {
				sx += pairs[ii].srcX();
				sy += pairs[ii].srcY();
				tx += pairs[ii].dstX();
				ty += pairs[ii].dstY();
			}
			sx /= n;
			sy /= n;
			tx /= n;
			ty /= n;
			double sum2 = 0, sumA = 0, sumB = 0;
			for (int ii = 0; ii < n; ii++) {
				double x = pairs[ii].srcX() - sx;
				double y = pairs[ii].srcY() - sy;
				double u = pairs[ii].dstX() - tx;
				double v = pairs[ii].dstY() - ty;
				sum2 += x * x + y * y;
				sumA += x * u + y * v;
				sumB += x * v - y * u;
			}
			if (sum2 > 0.0) {
				a = sumA / sum2;
				b = sumB / sum2;
				c = tx - (a * sx - b * sy);
				d = ty - (b * sx + a * sy);
			}
		}
		for (int ii = 0; ii < n; ii++) {
			double x = pairs[ii].srcX();
			double y = pairs[ii].srcY();
			double u = a * x - b * y + c;
			double v = b * x + a * y + d;
			pairs[ii].setDiff(u - pairs[ii].dstX(), v - pairs[ii].dstY());
		}
	}

	/** 点の組の数 */
	public int size() {
		return pairs.length;
	}

	/** 点の組 */
	public HelmertPair getPair(int index) {
		return pairs[index];
	}

	/** 残差を表示する小数点以下の桁数 */
	public int getDecimalPlace() {
		return decimalPlace;
	}
}
