/*
 * Fits a plane A·x + B·y + C·z + D = 0 to k points given as three coordinate arrays and returns
 * {A, B, C, D}. When every point shares one coordinate, the plane is set directly, and the
 * normal's sign follows the sign of Geom2d.getArea over the other two coordinates. Otherwise the
 * coordinate with the largest projected area magnitude is fitted by least squares as a linear
 * function of the other two. SumSamplingData builds the normal equations and LUDecomposition
 * solves them. The result becomes sign-adjusted plane coefficients scaled to a unit normal, and
 * getParameter4 logs each point's distance from that plane.
 */
package jp.co.welratro.algorithm;

import javax.vecmath.Point3d;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Plane3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class PlaneEquationLU{

  public static double[] getParameter4(int k,double[] x,double[] y,double[] z){
    double[] planePara = getParameter4_sub(k,x,y,z);// A,B,C,D
    if(planePara == null){
      ErrorLog.println("PlaneEquationLU::getParameter4 coordinate is all same");
      return null;
    }

    if(planePara[0] != Double.NaN && planePara[0] != Double.NaN && planePara[0] != Double.NaN){
      double num = planePara[0];
    }
    // 平面式の誤差チェック確認
    Plane3d plain3d = new Plane3d(planePara[0],planePara[1],planePara[2],planePara[3]);
    // Diagnostic pass only: the distances are logged, not tested, and the coefficients are
    // returned unchanged.
    for(int ii = 0;ii < k;ii++){
      double distance = plain3d.getDistanceFromPlane(x[ii], y[ii], z[ii]);
      Chk.wrt(  "PlaneEquationLU::getParameter4 distance ii=" + ii +
              " distance=" + distance);
    }
    return planePara;
  }

  private static double[] getParameter4_sub(int k,double[] x,double[] y,double[] z){
    double[] result = new double[4];
    boolean zAllSame = true;
    boolean yAllSame = true;
    boolean xAllSame = true;
    // 入力座標値が異なるか調べる
    for(int ii = 1;ii < k;ii++){
      if(z[ii] != z[0])
        zAllSame = false;
      if(x[ii] != x[0])
        xAllSame = false;
      if(y[ii] != y[0])
        yAllSame = false;
    }
    if(xAllSame && yAllSame && zAllSame){
      ErrorLog.println("PlaneEquationLU::getParameter4_sub coordinate is all same");
      return null;
    }
    // 処理:XY平面に平行な平面を求める
    if(zAllSame){
      // Plane z = z0 with normal (0,0,±1) and D = −z0. The checks run z, x, y in that order, so
      // points with both y and z constant also end up here.
      double flag = Geom2d.getArea(k,x,y);
      result[0] = 0.0;
      result[1] = 0.0;
      if(flag >= 0)
        result[2] = 1.0;
      else
        result[2] = -1.0;
      result[3] = -z[0];
      return result;
    }
    // 処理:YZ平面に平行な平面を求める
    if(xAllSame){
      double flag = Geom2d.getArea(k,y,z);
      if(flag >= 0)
        result[0] = 1.0;
      else
        result[0] = -1.0;
      result[1] = 0.0;
      result[2] = 0.0;
      result[3] = -x[0];
      return result;
    }
    // 処理:XZ平面に平行な平面を求める
    if(yAllSame){
      double flag = Geom2d.getArea(k,z,x);
      result[0] = 0.0;
      if(flag >= 0)
        result[1] = 1.0;
      else
        result[1] = -1.0;
      result[2] = 0.0;
      result[3] = -y[0];
      return result;
    }
    // General case: a least-squares fit over all k points, w = a + b*u + c*v. w is the axis that
    // the plane faces most (largest projected area), so a vertical plane gives no singular matrix.
    double areaXY = Geom2d.getArea(k,x,y);
    double areaYZ = Geom2d.getArea(k,y,z);
    double areaZX = Geom2d.getArea(k,z,x);
    // Ties fall to z: x needs a strictly larger magnitude than both others, and y a strictly
    // larger one than XY. Example: areas XY=2, YZ=5, ZX=1 pick x, so u=y, v=z, w=x.
    boolean xFit = Math.abs(areaYZ) > Math.abs(areaXY) && Math.abs(areaYZ) > Math.abs(areaZX);
    boolean yFit = !xFit && Math.abs(areaZX) > Math.abs(areaXY);
    double[] u = xFit ? y : x;
    double[] v = (xFit || yFit) ? z : y;
    double[] w = xFit ? x : (yFit ? y : z);
    // SumSamplingData reads x as u, y as the fitted value w, and z as v.
    Point3d pp[] = new Point3d[k];
    for(int ii = 0;ii < k;ii++)
      pp[ii] = new Point3d(u[ii], w[ii], v[ii]);// SumSamplingData は y を高さとして解く
    // サンプリングデータから線形補間により平面を求める
    double[] tmpResult = SumSamplingData(pp);
    for(int i = 0;i < tmpResult.length;i++){
      Chk.wrt(  "PlaneEquationLU::getParameter4_sub result[" + i +
              "] = " + tmpResult[i]);
    }
    double a = tmpResult[0];
    double b = tmpResult[1];
    double c = tmpResult[2];
    {
      Chk.wrt(  "PlaneEquationLU::getParameter4_sub a = " + a);
      Chk.wrt(  "PlaneEquationLU::getParameter4_sub b = " + b);
      Chk.wrt(  "PlaneEquationLU::getParameter4_sub c = " + c);
    }
    {
      double z1 = 0.0;
      for(int ii = 0;ii < k;ii++){
        z1 = a + b * u[ii] + c * v[ii];
        double diffZ = w[ii] - z1;
        Chk.wrt(  "PlaneEquationLU::getParameter4_sub diff z ii=" + ii +
                " diffZ=" + diffZ);
      }
    }

    // 最終点を得る
    int m = k - 1;
    Point3d p11 = new Point3d(x[m], y[m], z[m]);
    // 結果をパラメータに設定
    double dA = xFit ? -1.0 : b;
    double dB = xFit ? b : (yFit ? -1.0 : c);
    double dC = (xFit || yFit) ? c : -1.0;
    double dD = a;
    {
      Chk.wrt(  "PlaneEquationLU::getParameter4_sub A = " + dA);
      Chk.wrt(  "PlaneEquationLU::getParameter4_sub B = " + dB);
      Chk.wrt(  "PlaneEquationLU::getParameter4_sub C = " + dC);
      Chk.wrt(  "PlaneEquationLU::getParameter4_sub D = " + dD);
    }
    // C項(解いた軸の項)の正負を統一
    double flag = xFit ? areaYZ : (yFit ? areaZX : areaXY);
    double dW = xFit ? dA : (yFit ? dB : dC);
    if(flag > 0){
      // 反時計回り --> 裏向き
      if(dW < 0){
        dA = -dA; dB = -dB; dC = -dC; dD = -dD;
      }
    }else if(flag < 0){
      // 時計回り --> 表向き
      if(dW > 0){
        dA = -dA; dB = -dB; dC = -dC; dD = -dD;
      }
    }else{
      ErrorLog.println("PlaneEquationLU::getParameter4_sub area2D is zero");
    }
    // 単位ベクトル化
    double div = Math.sqrt(dA * dA + dB * dB + dC * dC);
    dA = (dA / div);
    dB = (dB / div);
    dC = (dC / div);
    dD = (dD / div);

    result[0] = dA;
    result[1] = dB;
    result[2] = dC;
    result[3] = dD;

    {
      Chk.wrt(  "PlaneEquationLU::getParameter4_sub A = " + dA);
      Chk.wrt(  "PlaneEquationLU::getParameter4_sub B = " + dB);
      Chk.wrt(  "PlaneEquationLU::getParameter4_sub C = " + dC);
      Chk.wrt(  "PlaneEquationLU::getParameter4_sub D = " + dD);
    }
    return result;
  }

  /**
   * Solves the normal equations for p.y = a + b·p.x + c·p.z, with matrix n, Σx, Σz, Σx², Σxz, Σz²
   * and vector Σy, Σxy, Σzy, and returns {a, b, c}.
   */
  private static double[] SumSamplingData(Point3d[] pp){
    //	サンプリングデータから平面を求める
    double r_sum = 0;
    double rr_sum = 0;
    double rh_sum = 0;
    double rz_sum = 0;
    double h_sum = 0;
    double hh_sum = 0;
    double hz_sum = 0;
    double z_sum = 0;

    for(int i = 0;i < pp.length;i++){
      Point3d p2 = pp[i];
      double x = p2.x;
      double y = p2.z;
      r_sum += x;
      rr_sum += x * x;
      rh_sum += x * y;
      rz_sum += x * p2.y;
      h_sum += y;
      hh_sum += y * y;
      hz_sum += y * p2.y;
      z_sum += p2.y;
    }

    // 方程式を解いて Z=aR+bH+cの
    // a,b,cの解を得る
    int n = 1;
    double n_sum = n * pp.length;
    double[][] kMatrix = {{n_sum, r_sum, h_sum},
      {r_sum, rr_sum, rh_sum},
      {h_sum, rh_sum, hh_sum}};
    double[] dVector = {z_sum, rz_sum, hz_sum};
    return LUDecomposition(kMatrix,dVector);
  }

  /**
   * LU分解法によって連立方程式 A*X=B を解く
   * @param double[][] a	入力：	係数行列
   * @param double[]   b	入力：	右辺値
   * @return double[]   x	出力：	解
   *
   */
  private static double[] LUDecomposition(double[][] a,double[] b){
    // Each step sets l's diagonal to the current submatrix's leading entry and copies its first
    // column below into l. It divides the first row by that entry into unit-diagonal u, then
    // replaces a by a[1..][1..] − column·row. Example: [[4,2],[2,3]] gives l00=4, l10=2, u01=0.5
    // and remainder 3 − 2·0.5 = 2, so l11=2. No rows are swapped, so each leading entry must be
    // nonzero.
    int n = a[0].length;
    double[][] l = new double[n][n];
    for(int i = 0;i < n;i++)
      for(int j = 0;j < n;j++)
        l[i][j] = 0.0;
    double[][] u = new double[n][n];
    for(int j = 0;j < n;j++)
      for(int i = 0;i < n;i++)
        u[j][i] = (j == i) ? 1.0f : 0.0f;
    double[][] a0 = new double[n][n];
    for(int i = 0;i < n;i++)
      for(int j = 0;j < n;j++)
        a0[i][j] = 0.0;
    for(int ii = 0;ii < n;ii++){
      int m = n - ii - 1;
      // 「a[ii+i+1][ii+j+1]=a[ii+i+1][ii+j+1]-l[ii+i+1][ii]*u[ii][ii+j+1];」の直接計算
      l[ii][ii] = a[0][0];
      double[] vv0 = new double[m];
      for(int i = 0;i < m;i++)
        vv0[i] = l[i + ii + 1][ii] = a[i + 1][0];
      double[] vv1 = new double[m];
      for(int j = 0;j < m;j++)
        vv1[j] = u[ii][j + ii + 1] = a[0][j + 1] / l[ii][ii];
      for(int i = 0;i < m;i++)
        for(int j = 0;j < m;j++)
          a0[i][j] = vv0[i] * vv1[j];
      double[][] a1 = new double[m][m];
      for(int i = 0;i < m;i++)
        for(int j = 0;j < m;j++)
          a1[i][j] = a[i + 1][j + 1] - a0[i][j];

      a = a1;
    }


    // y[i]=b[i]-Σl[ik]*y[k]
    double[] y = new double[n];
    // Forward substitution for L·y = b, dividing by l's diagonal.
    for(int i = 0;i < n;i++){
      double s = 0.0;
      for(int k = 0;k <= i - 1;k++)
        s += l[i][k] * y[k];
      y[i] = (b[i] - s) / l[i][i];
    }
    // 　x[i]=y[i] - Σu[ik]*x[k]
    double[] x = new double[n];
    // Back substitution for U·x = y; u has a unit diagonal, so no division is needed.
    for(int i = n - 1;i >= 0;i--){
      double s = 0.0;
      for(int k = i + 1;k <= n - 1;k++)
        s += u[i][k] * x[k];
      x[i] = y[i] - s;
    }
    return x;
  }



}
