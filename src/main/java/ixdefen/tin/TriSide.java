package ixdefen.tin;

/**
 * TIN作成(TINCreator)の三角形の辺。道路中心線の節点は辺の中点に置く。
 */
public class TriSide{
	private final double x0;
	private final double y0;
	private final double z0;
	private final double x1;
	private final double y1;
	private final double z1;
	public TriSide(double x0, double y0, double z0, double x1, double y1, double z1){
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
	}

	public double getMidX(){ return (x0 + x1) / 2.0; }
	public double getMidY(){ return (y0 + y1) / 2.0; }
	public double getMidZ(){ return (z0 + z1) / 2.0; }
}
