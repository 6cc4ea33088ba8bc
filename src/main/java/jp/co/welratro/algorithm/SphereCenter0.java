package jp.co.welratro.algorithm;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import ixdefen.util.ErrorLog;

/**
 * ３次元座標列から最小二乗法を用いて球の中心を求める。
 */
public class SphereCenter0{
  /**
   * 未知数の数(A,B,C,D)。点数の下限も兼ねる。
   */
  private static final int DIMENSION_4 = 4;

  /**
   * ３次元座標列から最小二乗法を用いて球の中心を求める。
   * x²+y²+z² = A + Bx + Cy + Dz を解き、中心(B/2,C/2,D/2)、半径 sqrt(A+(B²+C²+D²)/4) とする。
   * @param point3d 座標列(LASPoint[]も可)
   * @return 球の中心 [0]-x,[1]-y,[2]-z,[3]-半径。求まらない場合はnull。
   */
  public static Point4d calculateSphereCenter0(Point3d[] point3d){
    if(point3d == null){
      ErrorLog.println("SphereCenter0::calculateSphereCenter0 point3d is null");
      return null;
    }
    if(point3d.length < DIMENSION_4){
      ErrorLog.println("SphereCenter0::calculateSphereCenter0 point3d.length = " + point3d.length);
      return null;
    }
    // 重心を原点に移して桁落ちを防ぐ
    double sumX = 0.0;
    double sumY = 0.0;
    double sumZ = 0.0;
    for(int ii = 0; ii < point3d.length; ++ii){
      sumX += point3d[ii].x;
      sumY += point3d[ii].y;
      sumZ += point3d[ii].z;
    }
    double xBar = sumX / point3d.length;
    double yBar = sumY / point3d.length;
    double zBar = sumZ / point3d.length;

    // 正規方程式
    double[][] matrix = new double[DIMENSION_4][DIMENSION_4];
    double[] vect = new double[DIMENSION_4];
    double[] row = new double[DIMENSION_4];
    for(int ii = 0; ii < point3d.length; ++ii){
      double dx = point3d[ii].x - xBar;
      double dy = point3d[ii].y - yBar;
      double dz = point3d[ii].z - zBar;
      double da = dx * dx + dy * dy + dz * dz;
      row[0] = 1.0;
      row[1] = dx;
      row[2] = dy;
      row[3] = dz;
      for(int jj = 0; jj < DIMENSION_4; ++jj){
        for(int kk = 0; kk < DIMENSION_4; ++kk){
          matrix[jj][kk] += row[jj] * row[kk];
        }
        vect[jj] += da * row[jj];
      }
    }

    // ガウス・ジョルダン法(部分ピボット選択)
    for(int ii = 0; ii < DIMENSION_4; ++ii){
      int pivot = ii;
      for(int jj = ii + 1; jj < DIMENSION_4; ++jj){
        if(Math.abs(matrix[jj][ii]) > Math.abs(matrix[pivot][ii])) pivot = jj;
      }
      if(matrix[pivot][ii] == 0.0){
        // 点が同一平面上などで球が定まらない
        ErrorLog.println("SphereCenter0::calculateSphereCenter0 singular matrix");
        return null;
      }
      if(pivot != ii){
        double[] tmp = matrix[ii];
        matrix[ii] = matrix[pivot];
        matrix[pivot] = tmp;
        double tmpV = vect[ii];
        vect[ii] = vect[pivot];
        vect[pivot] = tmpV;
      }
      double div = 1.0 / matrix[ii][ii];
      for(int kk = 0; kk < DIMENSION_4; ++kk) matrix[ii][kk] *= div;
      vect[ii] *= div;
      for(int jj = 0; jj < DIMENSION_4; ++jj){
        if(jj == ii) continue;
        double factor = matrix[jj][ii];
        if(factor == 0.0) continue;
        for(int kk = 0; kk < DIMENSION_4; ++kk) matrix[jj][kk] -= matrix[ii][kk] * factor;
        vect[jj] -= vect[ii] * factor;
      }
    }
    double dA = vect[0];
    double dB = vect[1];
    double dC = vect[2];
    double dD = vect[3];
    double r2 = dA + (dB * dB + dC * dC + dD * dD) / 4.0;
    if(!(r2 >= 0.0)){
      ErrorLog.println("SphereCenter0::calculateSphereCenter0 radius^2 = " + r2);
      return null;
    }
    return new Point4d(dB / 2.0 + xBar, dC / 2.0 + yBar, dD / 2.0 + zBar, Math.sqrt(r2));
  }
}
