package ixdefen.geometry;

import javax.vecmath.GMatrix;
import javax.vecmath.GVector;

import ixdefen.util.Chk;

public class GMatrixUtil {
	
	/**
	 * Each point adds the row-major triple 1, x, y, and its z value goes into the right-hand side.
	 * The system is then LU-decomposed and back-solved. The results a, b, c fit z = a + b*x + c*y.
	 */
	public static double[] getPlaneParameter(int coordinateNumber0, double[] xArray0, double[] yArray0, double[] zArray0) {
		
		Chk.wrt("GMatrixUtil::getPlaneParamter coordN=" + coordinateNumber0);
		
		// create matrix
		int index = 0;
		double matrixArray[] = new double[3 * coordinateNumber0]; // Mx3
		for (int m = 0; m < coordinateNumber0; m++) {
			matrixArray[index++] = 1.0;
			matrixArray[index++] = xArray0[m];
			matrixArray[index++] = yArray0[m];
		}

		// create vector
		//
		double vectorArray[] = new double[coordinateNumber0]; // Mx1
		for (int m = 0; m < vectorArray.length; m++) {
			vectorArray[m] = zArray0[m];
		}

		GMatrix matrix1 = new GMatrix(coordinateNumber0, 3, matrixArray); // Mx3
		GMatrix matrix3 = new GMatrix(3, 3); // 3x3
		matrix3.mulTransposeLeft(matrix1, matrix1);
		GMatrix matrix2 = new GMatrix(3, 3); // 3x3
		GVector vector1 = new GVector(3); // 3x1
		GVector vector2 = new GVector(vectorArray); // Mx1
		GVector vector3 = new GVector(3); // 3x1
		GVector vector4 = new GVector(3); // 3x1
		vector4.mul(vector2, matrix1);

		// compute inverse matrix
		//
		Chk.wrt("GMatrixUtil::getPlaneParamter pass 1");
		matrix3.LUD(matrix2, vector1);

		// solve A*x=b, x=inv(A)*b
		Chk.wrt("GMatrixUtil::getPlaneParamter pass 2");
		vector3.LUDBackSolve(matrix2, vector4, vector1);
		System.out.println(vector3);

		return new double[] { vector3.getElement(0), vector3.getElement(1), vector3.getElement(2) };

	}

	/**
	 * Each point adds the row x, y, z, 1 with a target of 1, so the results a, b, c, d fit a*x +
	 * b*y + c*z + d = 1 as solved through SVD.
	 */
	public static double[] getPlaneParameter_20201111(int coordinateNumber0, double[] xArray0, double[] yArray0, double[] zArray0) {
		
		Chk.wrt("GMatrixUtil::getPlaneParamter coordN=" + coordinateNumber0);
		
		// create matrix
		int index = 0;
		double matrixArray[] = new double[4 * coordinateNumber0]; // Mx4
		for (int m = 0; m < coordinateNumber0; m++) {
			matrixArray[index++] = xArray0[m];
			matrixArray[index++] = yArray0[m];
			matrixArray[index++] = zArray0[m];
			matrixArray[index++] = 1.0;
		}

		// create vector
		//
		double vectorArray[] = new double[coordinateNumber0]; // Mx1
		for (int m = 0; m < vectorArray.length; m++) {
			// A target of 1 on every row fixes the scale of the four coefficients.
			vectorArray[m] = 1.0;
		}

		GMatrix matrixA0 = new GMatrix(coordinateNumber0, 4, matrixArray); // Mx4
		GMatrix matrixU = new GMatrix(4, coordinateNumber0);   // 4xM
		GVector vectorX = new GVector(4);                      // 4x1
		GVector vectorB  = new GVector(vectorArray);           // Mx1
		GVector vectorX1 = new GVector(4);                     // 4x1

		// compute inverse matrix
		//
		Chk.wrt("GMatrixUtil::getPlaneParamter pass 1");
		
		int numRow = matrixA0.getNumRow();
		int numCol = matrixA0.getNumCol();
		GMatrix matrixU2 = new GMatrix(numRow, numRow);
		GMatrix matrixSig = new GMatrix(numRow, numCol);
		GMatrix matrixVt = new GMatrix(numCol, numCol);
		// The rank is only logged; a rank below 4 does not stop the solve.
		int rank = matrixA0.SVD(matrixU2, matrixSig, matrixVt);
		Chk.wrt("GMatrixUtil::getPlaneParamter rank = " + rank);
		vectorX1.SVDBackSolve(matrixU2, matrixSig, matrixVt, vectorB);

		// solve A*x=b, x=inv(A)*b
		//
		Chk.wrt("GMatrixUtil::getPlaneParamter pass 2");
		// Result order follows the column order x, y, z, constant.
		double[] result = new double[4];
		result[0] = vectorX1.getElement(0);
		result[1] = vectorX1.getElement(1);
		result[2] = vectorX1.getElement(2);
		result[3] = vectorX1.getElement(3);

		return result;

	}
}
