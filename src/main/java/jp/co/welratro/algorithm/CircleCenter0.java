/*
 * Fits a circle to three or more points by algebraic least squares on their x and y coordinates
 * and returns it as a Point4d of center x, y, z and radius. The public method shifts the points so
 * their mean sits at the origin, passes that copy to the private fitter, and shifts the fitted
 * center back. z takes no part in the fit, and the returned z is the mean z of the points.
 * Failures are logged through ErrorLog and reported as null rather than thrown.
 */
package jp.co.welratro.algorithm;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import ixdefen.util.ErrorLog;

/**
 * ２次元座標列から最小二乗法を用いて円中心を求める。
 */
public class CircleCenter0{
  /**
   * Fewest points a circle fit accepts, and also the size of the 3x3 normal system.
   */
  private static final int DIMENSION_3 = 3;
  /**
   * ２次元座標列から最小二乗法を用いて円中心を求める。
   * @param point3d 座標列
   * @return 円中心 [0]-x,[1]-y,[2]-Z,[3]-半径
   */
  public static Point4d calculateCircleCenter0(Point3d point3d[]){
    // Null input or fewer than three points yields null after logging.
    if(point3d == null){
      ErrorLog.println("CircleCenter0Test::calculateCircleCenter0 point3d0 is null");
      return null;
    }
    if(point3d.length < DIMENSION_3){
      ErrorLog.println("CircleCenter0Test::calculateCircleCenter0 point3d0.length = " + point3d.length);
      return null;
    }
    // Mean of each coordinate; fitting the shifted copy keeps the squared sums in the fitter small
    // when coordinates are large.
    double sumX = 0.0;
    double sumY = 0.0;
    double sumZ = 0.0;
    for(int ii = 0; ii < point3d.length; ++ii){
      sumX = sumX + point3d[ii].x;
      sumY = sumY + point3d[ii].y;
      sumZ = sumZ + point3d[ii].z;
    }
    double xBar = sumX / point3d.length;
    double yBar = sumY / point3d.length;
    double zBar = sumZ / point3d.length;
    Point3d point3d1[] = new Point3d[point3d.length];
    for(int ii = 0; ii < point3d.length; ++ii){
      point3d1[ii] = new Point3d(point3d[ii].x - xBar,
                                 point3d[ii].y - yBar,
                                 point3d[ii].z - zBar);
    }
    // The fitter's center is relative to the mean, so the mean is added back below; the shift
    // leaves the radius unchanged.
    Point4d point4d1 = calculateCircleCenter1(point3d1);
    if(point4d1 == null){
      ErrorLog.println("CircleCenter0Test::calculateCircleCenter point4d1 is null");
      return null;
    }
    return new Point4d(point4d1.x + xBar,
                                  point4d1.y + yBar,
                                  point4d1.z + zBar,
                                  point4d1.w);
  }
  // =============================================================================
  // [method] private Point4d calculateCircleCenter1(Point3d[] pointList)
  // 概要 : 3次元座標列から最小二乗法を用いて円中心を求める。
  // 引数 : pointList:座標列
  // 返値 : 円中心 [0]-x,[1]-y,[2]-Z,[3]-半径
  // =============================================================================
  private static Point4d calculateCircleCenter1(Point3d[] pointList){
    int pointListNum = pointList.length;
    Point2d centPos = new Point2d();
    double[] radius = new double[1];

    if(pointListNum < DIMENSION_3){
      ErrorLog.println("CircleCenter0Test::calculateCircleCenter1 pointListNum = " + pointListNum);
      return null;
    }
    double[][] matrix = new double[DIMENSION_3][];// 係数マトリックス
    for(int ii = 0; ii < DIMENSION_3; ++ii){
      matrix[ii] = new double[DIMENSION_3];
    }
    double[] vect = new double[DIMENSION_3];// 定数項
    double[][] inverse = new double[4][];


    // Initialize matrix and vector.//
    for(int ii = 0; ii < DIMENSION_3; ++ii){
      for(int jj = 0; jj < DIMENSION_3; ++jj){
        matrix[ii][jj] = 0.0;
      }
      vect[ii] = 0.0;
    }

    // Computation of matrix elements.//
    for(int ii = 0; ii < pointListNum; ++ii){
      // Accumulates the normal equations for x²+y² = A + B·x + C·y: the matrix gets n, Σx, Σy,
      // Σx², Σxy, Σy² and the vector gets Σ(x²+y²), Σ(x²+y²)·x, Σ(x²+y²)·y.
      double dx = pointList[ii].x;
      double dy = pointList[ii].y;
      matrix[0][0] = matrix[0][0] + 1.0;
      matrix[0][1] = matrix[0][1] + dx;
      matrix[0][2] = matrix[0][2] + dy;
      matrix[1][1] = matrix[1][1] + dx * dx;
      matrix[1][2] = matrix[1][2] + dx * dy;
      matrix[2][2] = matrix[2][2] + dy * dy;

      double da = dx * dx + dy * dy;
      vect[0] = vect[0] + da;
      vect[1] = vect[1] + da * dx;
      vect[2] = vect[2] + da * dy;
    }

    // Only the upper triangle was summed; the matrix is symmetric, so the lower entries are
    // copied.
    matrix[1][0] = matrix[0][1];
    matrix[2][0] = matrix[0][2];
    matrix[2][1] = matrix[1][2];

    // Compute inverse matrix. //
    for(int ii = 0; ii < DIMENSION_3; ++ii){
      inverse[ii] = new double[DIMENSION_3];
    }

    for(int ii = 0; ii < DIMENSION_3; ++ii){
      for(int jj = 0; jj < DIMENSION_3; ++jj){
        inverse[ii][jj] = 0.0;
        if(ii == jj){
          inverse[ii][jj] = 1.0;
        }
      }
    }

    // Gauss-Jordan inversion: each row is scaled by its diagonal and that column is cleared from
    // the other rows, with the same steps applied to the identity, which ends as the inverse.
    // Pivots are used in order without row swaps, so the points must not all lie on one line.
    for(int ii = 0; ii < DIMENSION_3; ++ii){
      double dx = 1.0 / matrix[ii][ii];
      for(int kk = 0; kk < DIMENSION_3; ++kk){
        matrix[ii][kk] = matrix[ii][kk] * dx;
        inverse[ii][kk] = inverse[ii][kk] * dx;
      }

      for(int kk = 0; kk < DIMENSION_3; ++kk){
        if(ii != kk){
          double dy = matrix[kk][ii];
          for(int mm = 0; mm < DIMENSION_3; mm++){
            matrix[kk][mm] = matrix[kk][mm] - matrix[ii][mm] * dy;
            inverse[kk][mm] = inverse[kk][mm] - inverse[ii][mm] * dy;
          }
        }
      }
    }

    // Computation of coefficients.//
    double dA = 0.0;
    double dB = 0.0;
    double dC = 0.0;

    for(int ii = 0; ii < DIMENSION_3; ++ii){
      dA = dA + inverse[0][ii] * vect[ii];
      dB = dB + inverse[1][ii] * vect[ii];
      dC = dC + inverse[2][ii] * vect[ii];
    }

    // Completing the square gives (x−B/2)² + (y−C/2)² = A + (B²+C²)/4. Example: (1,0), (0,1),
    // (−1,0), (0,−1) give matrix diag(4,2,2) and vector (4,0,0), so A=1, B=C=0, center (0,0) and
    // radius 1.
    radius[0] = Math.sqrt(dA + (dB * dB + dC * dC) / 4.0);


    // The z of the result is the mean z of the given points, which is near zero for the caller's
    // shifted copy.
    double sumZ = 0.0;
    for(int ii = 0; ii < pointList.length; ++ii){
      sumZ = sumZ + pointList[ii].z;
    }
    double zBar = sumZ / pointList.length;


    centPos.x = dB / 2.0;
    centPos.y = dC / 2.0;

    return new Point4d(dB / 2.0, dC / 2.0, zBar, radius[0]);
  }


}
