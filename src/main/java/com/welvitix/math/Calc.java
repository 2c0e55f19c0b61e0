/*
 * Gives small numeric helpers for scalars and for 3x3 and 4x4 matrices. These are inversion by
 * Gauss-Jordan elimination with row pivoting, a Jacobi eigenvector solver, a matrix product, the
 * signed triple-product volume, clamping, an approximate-equality test and a subtraction-based
 * gcd. The public 3x3 and 4x4 inverses copy their input into working arrays, delegate to one
 * private n x n routine and copy the result back. All methods are static and keep no state between
 * calls.
 */
package com.welvitix.math;

/**
 * A collection of mathematical functions.
 *
 */
public class Calc {

    /**
     * Absolute tolerance used by neighbor. A difference of exactly 1e-6 still counts as a
     * neighbor.
     */
    private static final double MIN_VALUE = 0.000001;

    /**
     * Inverts a 3 X 3 matrix by means of Gauss elimination
     *
     * @param A
     * @param IA
     * @return 0 for success, -1 for fail(accident)
     */
    public static int inverseMatrix(final double[][] A, final double[][] IA) {
        // A is copied into fresh arrays, so IA may be the same array as A. IA is written even when
        // inversion fails, and then holds partial results.
        final double[][] wka = new double[3][];
        final double[][] wkia = new double[3][];

        for (int i = 0; i < 3; i++) {
            wka[i] = new double[3];
            wkia[i] = new double[3];
            for (int j = 0; j < 3; j++) {
                wka[i][j] = A[i][j];
            }
        }

        final int rcode = inverseMatrix(3, wka, wkia);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                IA[i][j] = wkia[i][j];
            }
        }
        return rcode;
    }

    /**
     * Inverts a 4 X 4 matrix by means of Gauss elimination
     *
     * @param A
     * @param IA
     * @return 0 for success, -1 for fail(accident)
     */
    public static int inverseMatrix4(final double[][] A, final double[][] IA) {
        final double[][] wka = new double[4][];
        final double[][] wkia = new double[4][];

        for (int i = 0; i < 4; i++) {
            wka[i] = new double[4];
            wkia[i] = new double[4];
            for (int j = 0; j < 4; j++) {
                wka[i][j] = A[i][j];
            }
        }

        // Same flow as the 3x3 version, with 4 as the size.
        final int rcode = inverseMatrix(4, wka, wkia);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                IA[i][j] = wkia[i][j];
            }
        }
        return rcode;
    }

    /**
     * Clips, caps, or limits a value within a range.
     *
     * @param value
     * @param min   of range
     * @param max   of range
     * @return value in range
     */
    public static double within(final double value, final double min, final double max) {
        // If min exceeds max, min wins: within(1, 3, 0) gives max(min(1, 0), 3) = 3.
        return Math.max(Math.min(value, max), min);
    }

    /**
     * For two positive int values
     *
     * @param k
     * @param y
     * @return gcd of k, y
     */
    public static int gcd(int k, int y) {
        int t, r, rr;
        // A zero argument returns the other one, so gcd(0, 0) is 0.
        if (k == 0) {
            return y;
        }
        if (y == 0) {
            return k;
        }
        if (k == y) {
            return k;
        }
        // Puts the smaller value in k; the loop keeps k <= y from then on.
        if (k > y) {
            t = k;
            k = y;
            y = t;
        }
        r = 1;
        rr = 1;
        // Repeated subtraction: r is the current difference and rr the last nonzero one, which is
        // the gcd once r reaches 0. For gcd(12, 18), r goes 6, 6, 0, so rr ends at 6.
        while (r != 0) {
            rr = r;
            r = y - k;
            if (r > k) {
                y = r;
            } else {
                y = k;
                k = r;
            }
        }
        return rr;
    }

    /**
     * true if neighbor
     *
     * @param v1
     * @param v2
     * @return is neighbor?
     */
    public static boolean neighbor(final double v1, final double v2) {
        final double subv = v1 - v2;
        // NaN fails both comparisons, so it is never a neighbor.
        if (-MIN_VALUE <= subv && subv <= MIN_VALUE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the top-left 3x3 block of a 16-element array whose groups of four form the rows of b.
     * It skips a[3], a[7], a[11] and a[12] to a[15].
     */
    public static void mat16To3X3(final double[] a, final double[][] b) {
        b[0][0] = a[0];
        b[0][1] = a[1];
        b[0][2] = a[2];
        b[1][0] = a[4];
        b[1][1] = a[5];
        b[1][2] = a[6];
        b[2][0] = a[8];
        b[2][1] = a[9];
        b[2][2] = a[10];
    }

    /**
     * ab must be a different array from both a and b, because each ab[i][j] is zeroed and summed
     * while rows of a and b are still being read. The assert checks only the shape of a.
     */
    public static void multMatrix(final double[][] a, final double[][] b,
                                  final double[][] ab) {
        assert (a.length == 3 && a[0].length == 3);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                ab[i][j] = 0.0;
                for (int k = 0; k < 3; k++) {
                    ab[i][j] = ab[i][j] + a[i][k] * b[k][j];
                }
            }
        }
    }

    /**
     * Inverts an n X n matrix by means of Gauss elimination
     *
     * @param n
     * @param a
     * @param ia
     * @return success or failure
     */
    private static int inverseMatrix(final int n, final double[][] a, final double[][] ia) {
        // wfs is a working copy of a. ia starts as the identity and receives every row operation,
        // ending as the inverse.
        final double[][] wfs = new double[n][n];
        double pv, tmp;
        int j, k;

        for (int i = 0; i < n; i++) {
            for (j = 0; j < n; j++) {
                wfs[i][j] = a[i][j];
            }
        }
        for (int i = 0; i < n; i++) {
            for (j = 0; j < n; j++) {
                ia[i][j] = 0.0;
            }
            ia[i][i] = 1.0;
        }

        // num[i] > 0 marks rows not yet used as a pivot. Storing k + 1 keeps every start value
        // above zero, and a row is set to 0 once it is used.
        final int[] num = new int[n];
        final int[] pivot = new int[n];
        for (k = 0; k < n; k++) {
            num[k] = k + 1;
        }

//--- start solving
        for (k = 0; k < n; k++) {
//--- search pivot
            pv = 0.0;
            // Picks the unused row with the largest magnitude in column k. For [[0,2],[3,4]],
            // column 0 chooses row 1, so pivot[0] = 1.
            for (int i = 0; i < n; i++) {
                if (num[i] > 0) {
                    if (Math.abs(wfs[i][k]) > Math.abs(pv)) {
                        pv = wfs[i][k];
                        pivot[k] = i;
                    }
                }
            }
//--- if not found - error
            if (pv == 0.0) {
                // No unused row has a nonzero entry in column k, so the matrix is singular. Only
                // an exact zero is caught, and ia is left partly transformed.
                return (-1);
            }
            pv = 1.0 / pv;
//--- divide wfs  by pv
            for (j = k + 1; j < n; j++) {
                // Columns up to k of the pivot row are not read again, so scaling starts at k + 1.
                wfs[pivot[k]][j] = wfs[pivot[k]][j] * pv;
            }
            for (j = 0; j < n; j++) {
                ia[pivot[k]][j] = ia[pivot[k]][j] * pv;
            }
            num[pivot[k]] = 0;
//--- transform rows (subtract )
            for (int i = 0; i < n; i++) {
                if (num[i] > 0) {
                    // Only unused rows are reduced, so wfs ends upper triangular in pivot order
                    // rather than fully reduced. The back substitution below completes the
                    // inverse.
                    tmp = wfs[i][k];
                    for (j = k + 1; j < n; j++) {
                        wfs[i][j] = wfs[i][j] - wfs[pivot[k]][j] * tmp;
                    }

                    for (j = 0; j < n; j++) {
                        ia[i][j] = ia[i][j] - ia[pivot[k]][j] * tmp;
                    }
                }
            }
        }
//--- end solving
        for (int i = n - 2; i >= 0; i--) {
            // Back substitution, from the last pivot upward, removes the remaining terms above
            // each pivot from ia. In the 2x2 example, ia row 1 becomes [0, 1/3] - [1/2, 0] * 4/3 =
            // [-2/3, 1/3].
            for (j = i + 1; j < n; j++) {
                for (k = 0; k < n; k++) {
                    ia[pivot[i]][k] = ia[pivot[i]][k] - ia[pivot[j]][k] * wfs[pivot[i]][j];
                }
            }
        }
        // Rows are still in pivot order, so row i of the inverse is ia[pivot[i]], and wfs serves
        // as scratch for the reorder. The example yields [[-2/3, 1/3], [1/2, 0]], the inverse of
        // [[0,2],[3,4]].
        for (int i = 0; i < n; i++) {
            for (j = 0; j < n; j++) {
                wfs[i][j] = ia[pivot[i]][j];
            }
        }

        for (int i = 0; i < n; i++) {
            for (j = 0; j < n; j++) {
                ia[i][j] = wfs[i][j];
            }
        }

        return (0);
    }

    //--- subroutine execJacobi---------------------------
    public static double[][] execJacobi(final double[][] a) {
        // Jacobi rotation solver for a symmetric 3x3 matrix, reading only the upper off-diagonal
        // entries. It returns a matrix whose rows are the eigenvectors, ordered by descending
        // diagonal of the diagonalized matrix. The eigenvalues are not returned, and a is not
        // modified.
        double zero;
        int max_count;
        double eps, epsp1;
        double[][] aa = new double[3][3];
        int i, j, k, l;
        double[][] u = new double[3][3];
        double pi4, amax, theta, atmp;
        double[][] uu = new double[3][3];
        double[][] ui = new double[3][3];
        double[][] b = new double[3][3];
        double a1, a3, up1, up2, up3;
        int k1, k2, k3;

        zero = 1.0e-8;
        max_count = 10000;
        // Halves eps until adding it to 1.0 no longer changes 1.0, then scales it by 8, giving
        // about 8.9e-16 for double. The result decides when a diagonal difference counts as zero.
        eps = 1.0;
        do {
            eps = eps * 0.5;
            epsp1 = eps + 1.0;
        } while (!(epsp1 <= 1.0));
        eps = eps * 8.0;
        for (i = 0; i < 3; i++) {
            for (j = 0; j < 3; j++) {
                aa[i][j] = a[i][j];
            }
        }
        for (i = 0; i < 3; i++) {
            for (j = 0; j < 3; j++) {
                u[i][j] = 0.0;
            }
            u[i][i] = 1.0;
        }
        pi4 = Math.atan(1.0);
        // Stops early once the largest upper off-diagonal entry is at most 1e-8. After 10000
        // rotations, the current u is returned unconverged.
        for (int NCount = 0; NCount < max_count; NCount++) {
            k = 0;
            l = 1;
            amax = Math.abs(aa[0][1]);
            atmp = Math.abs(aa[0][2]);
            // >= lets a tie move the choice to the later pair, so three equal entries pick (1,2).
            if (atmp >= amax) {
                k = 0;
                l = 2;
                amax = atmp;
            }
            atmp = Math.abs(aa[1][2]);
            if (atmp >= amax) {
                k = 1;
                l = 2;
                amax = atmp;
            }
            if (Math.abs(aa[k][l]) <= zero) {
                break;
            }
            atmp = aa[k][k] - aa[l][l];
            // With equal diagonal entries, the atan argument would blow up. The angle is therefore
            // set to plus or minus pi/4, taking the sign of aa[k][l]; pi4 is atan(1).
            if (Math.abs(atmp) < eps) {
                theta = pi4;
                if (aa[k][l] < 0.0) {
                    theta = -theta;
                }
            } else {
                theta = 0.5 * Math.atan(2.0 * aa[k][l] / atmp);
            }
            for (i = 0; i < 3; i++) {
                for (j = 0; j < 3; j++) {
                    uu[i][j] = 0.0;
                }
                uu[i][i] = 1.0;
            }
            uu[k][k] = Math.cos(theta);
            uu[k][l] = -Math.sin(theta);
            uu[l][k] = -uu[k][l];
            uu[l][l] = uu[k][k];
            // ui becomes the transpose of u * uu, so copying it back transposed leaves u as the
            // accumulated rotation.
            for (i = 0; i < 3; i++) {
                for (j = 0; j < 3; j++) {
                    ui[j][i] = 0.0;
                    // k is reused as the summation index here and below. The pivot pair is no
                    // longer needed once uu is built.
                    for (k = 0; k < 3; k++) {
                        ui[j][i] = ui[j][i] + u[i][k] * uu[k][j];
                    }
                }
            }
            for (i = 0; i < 3; i++) {
                for (j = 0; j < 3; j++) {
                    u[i][j] = ui[j][i];
                }
            }
            // aa is recomputed from the original a as u^T a u on each pass, rather than rotated in
            // place.
            for (i = 0; i < 3; i++) {
                for (j = 0; j < 3; j++) {
                    b[i][j] = 0.0;
                    for (k = 0; k < 3; k++) {
                        b[i][j] = b[i][j] + ui[i][k] * a[k][j];
                    }
                }
            }
            for (i = 0; i < 3; i++) {
                for (j = 0; j < 3; j++) {
                    aa[i][j] = 0.0;
                    for (k = 0; k < 3; k++) {
                        aa[i][j] = aa[i][j] + b[i][k] * u[k][j];
                    }
                }
            }
        }
//--- output and return matrix U
        k1 = 0;
        k3 = 0;
        a1 = aa[0][0];
        a3 = aa[0][0];
        for (i = 1; i < 3; i++) {
            // >= and < break ties differently, so with equal diagonals k1 = 2 and k3 = 0, which
            // keeps the two indices distinct.
            if (aa[i][i] >= a1) {
                a1 = aa[i][i];
                k1 = i;
            }
            if (aa[i][i] < a3) {
                a3 = aa[i][i];
                k3 = i;
            }
        }
        // Indices 0, 1 and 2 sum to 3, so k2 is the remaining index.
        k2 = 3 - k1 - k3;
        for (i = 0; i < 3; i++) {
            up1 = u[i][k1];
            // The middle vector is negated exactly when (k1, k2, k3) is an odd permutation, such
            // as (1, 0, 2). Reordering therefore keeps the sign of the determinant of u.
            if (((k2 == k1 + 1) || (k3 == k2 + 1))) {
                up2 = u[i][k2];
            } else {
                up2 = -u[i][k2];
            }
            up3 = u[i][k3];
            // ui collects the reordered vectors as rows. The writes into u are replaced by the
            // copy below.
            ui[0][i] = up1;
            u[i][0] = up1;
            ui[1][i] = up2;
            u[i][1] = up2;
            ui[2][i] = up3;
            u[i][2] = up3;
        }
        for (i = 0; i < 3; i++) {
            for (j = 0; j < 3; j++) {
                u[i][j] = ui[i][j];
            }
        }
        return u;
    } //--- end of subroutine execJacobi execJacobi---------------------------

    public static double volume(final double[][] h) {
        final double[] ab = {h[0][1] * h[1][2] - h[0][2] * h[1][1],
                h[0][2] * h[1][0] - h[0][0] * h[1][2],
                h[0][0] * h[1][1] - h[0][1] * h[1][0]};
        // ab is the cross product of rows 0 and 1, and dotting it with row 2 gives the
        // determinant. The identity yields 1, and a left-handed set of rows gives a negative
        // volume.
        return ab[0] * h[2][0] + ab[1] * h[2][1] + ab[2] * h[2][2];
    }
}
