/*
 * Checks Matrix3D and Calc against small matrices with hand-worked results: A has determinant 4
 * and the inverse A_INV, and S is symmetric with eigenvalues 5, 3 and 1. rows copies a Matrix3D's
 * nine fields into a row array so both classes share assertMatrix, which compares within 1e-12.
 * Eigenvectors are compared only up to sign, since either sign is a valid eigenvector.
 */
package com.welvitix.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * L20: Calc and Matrix3D against hand-worked 3x3 cases.
 */
public class MathTest {

    // det 4; inverse = adjugate / 4
    private static final double[][] A = {{2, 1, 1}, {4, 3, 3}, {8, 7, 9}};
    /**
     * For example, the first row of adj(A) is (6, -2, 0), and dividing by 4 gives (1.5, -0.5, 0).
     */
    private static final double[][] A_INV = {{1.5, -0.5, 0}, {-3, 2.5, -0.5}, {1, -1.5, 0.5}};
    // eigenvalues 5, 3, 1 with eigenvectors (0,0,1), (1,1,0)/sqrt2, (1,-1,0)/sqrt2
    private static final double[][] S = {{2, 1, 0}, {1, 2, 0}, {0, 0, 5}};
    /**
     * 1/sqrt 2, the entry size of the unit eigenvectors of S for eigenvalues 3 and 1.
     */
    private static final double R = Math.sqrt(0.5);

    private static double[][] rows(Matrix3D m) {
        return new double[][] {{m.m00, m.m01, m.m02}, {m.m10, m.m11, m.m12}, {m.m20, m.m21, m.m22}};
    }

    private static void assertMatrix(double[][] expected, double[][] actual) {
        for (int i = 0; i < expected.length; i++)
            assertArrayEquals(expected[i], actual[i], 1e-12, "row " + i);
    }

    /** Each vector equals the expected one up to its sign. */
    private static void assertVectors(double[][] expected, double[][] actual) {
        for (int i = 0; i < expected.length; i++) {
            // Sign of the dot product with the expected vector; multiplying by it turns round an
            // actual vector that points the other way before comparing within 1e-7.
            double sign = Math.signum(actual[i][0] * expected[i][0] + actual[i][1] * expected[i][1] + actual[i][2] * expected[i][2]);
            for (int j = 0; j < 3; j++)
                assertEquals(expected[i][j], sign * actual[i][j], 1e-7, "vector " + i);
        }
    }

    @Test
    public void l20Matrix3DInverseDeterminantAndSolve() {
        Matrix3D m = new Matrix3D(A);
        assertEquals(4, m.det(), 1e-12);
        assertMatrix(A_INV, rows(m.inverse()));
        // The product with the inverse must be the identity within 1e-12.
        assertMatrix(new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}, rows(m.mult(m.inverse())));
        // lud packs both LU factors into one matrix: below the diagonal the multipliers 2, 4 and
        // 3, on and above it U = [[2,1,1],[0,1,1],[0,0,2]], whose diagonal product 2·1·2 is the
        // determinant 4.
        assertMatrix(new double[][] {{2, 1, 1}, {2, 1, 1}, {4, 3, 2}}, rows(m.lud()));
        // A·(1,2,3) = (2+2+3, 4+6+9, 8+14+27) = (7, 19, 49), so solve must return (1, 2, 3).
        Vertex3D x = m.solve(new Vertex3D(7, 19, 49));
        assertArrayEquals(new double[] {1, 2, 3}, new double[] {x.x, x.y, x.z}, 1e-12);
        // Multiplying the transpose by the first unit vector picks out A's first row, (2, 1, 1).
        Vertex3D b = m.transpose().mult(new Vertex3D(1, 0, 0));
        assertArrayEquals(new double[] {2, 1, 1}, new double[] {b.x, b.y, b.z});
        // 2A minus A minus A must be the zero matrix.
        assertMatrix(new double[][] {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}}, rows(m.mult(2).subtr(new Matrix3D(A)).subtr(m)));

        // diag: eigenvalues on the diagonal, eigenvectors as the columns of the result
        Matrix3D s = new Matrix3D(S);
        // The eigenvalues are then read from s's own fields, so the test relies on diag
        // overwriting s with its diagonal form; for that reason a fresh Matrix3D(S) is built for
        // each product check below.
        double[][] u = rows(s.diag().transpose());
        double[] values = {s.m00, s.m11, s.m22};
        for (int i = 0; i < 3; i++) {
            // Each row of u must satisfy S·u = λ·u within 1e-7, pairing the i-th eigenvector with
            // the i-th diagonal entry, in whatever order diag produced them.
            Vertex3D v = new Matrix3D(S).mult(new Vertex3D(u[i][0], u[i][1], u[i][2]));
            assertArrayEquals(new double[] {values[i] * u[i][0], values[i] * u[i][1], values[i] * u[i][2]},
                    new double[] {v.x, v.y, v.z}, 1e-7);
        }
        // Only the set of eigenvalues is fixed, so they are sorted before the comparison with 1,
        // 3, 5.
        double[] sorted = values.clone();
        java.util.Arrays.sort(sorted);
        assertArrayEquals(new double[] {1, 3, 5}, sorted, 1e-7);
    }

    @Test
    public void l20CalcInverseAndEigenvectors() {
        double[][] inverse = new double[3][3];
        // inverseMatrix writes into the caller's array and returns 0 on success.
        assertEquals(0, Calc.inverseMatrix(A, inverse));
        assertMatrix(A_INV, inverse);
        double[][] product = new double[3][3];
        Calc.multMatrix(A, inverse, product);
        assertMatrix(new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}, product);
        // The second row is twice the first, so this matrix is singular and inverseMatrix returns
        // -1.
        assertEquals(-1, Calc.inverseMatrix(new double[][] {{1, 2, 3}, {2, 4, 6}, {0, 0, 1}}, inverse));
        double[][] inverse4 = new double[4][4];
        // This 4x4 maps the first two axes onto each other with a factor 2 and scales the third by
        // 4, so its inverse swaps them back and holds 1/2 and 1/4.
        assertEquals(0, Calc.inverseMatrix4(new double[][] {{0, 2, 0, 0}, {1, 0, 0, 0}, {0, 0, 4, 0}, {0, 0, 0, 1}}, inverse4));
        assertMatrix(new double[][] {{0, 1, 0, 0}, {0.5, 0, 0, 0}, {0, 0, 0.25, 0}, {0, 0, 0, 1}}, inverse4);
        // Calc.volume of A must equal its determinant, 4.
        assertEquals(4, Calc.volume(A), 1e-12);

        // eigenvectors as rows, largest eigenvalue first
        assertVectors(new double[][] {{0, 0, 1}, {R, R, 0}, {R, -R, 0}}, Calc.execJacobi(S));
        // gcd(12, 18) is 6, and within pulls 5 back to the upper bound 3 of the range 0 to 3.
        assertEquals(6, Calc.gcd(12, 18));
        assertEquals(3, Calc.within(5, 0, 3));
    }
}
