package com.welvitix.math;

/**
 * A 3x3 matrix of doubles, where mRC is row R and column C. Every operation returns a new matrix
 * and leaves this one unchanged, except diag(), which overwrites this matrix with its diagonalised
 * form.
 */
public class Matrix3D
{
    public	// member variables
    double m00, m01, m02;
    public double m10, m11, m12;
    public double m20, m21, m22;
	
    public Matrix3D()
    {
	// initialize to identity matrix
	m00 = 1; m01 = 0; m02 = 0;
	m10 = 0; m11 = 1; m12 = 0;
	m20 = 0; m21 = 0; m22 = 1;
    } // Matrix3D()
	
    /**
     * Reads matp row-major as matp[row][col]. The array must be at least 3x3; any extra rows or
     * columns are ignored.
     */
    public Matrix3D( float[][] matp )
    {
	m00 = matp[0][0]; m01 = matp[0][1]; m02 = matp[0][2];
	m10 = matp[1][0]; m11 = matp[1][1]; m12 = matp[1][2];
	m20 = matp[2][0]; m21 = matp[2][1]; m22 = matp[2][2];
    } // Matrix3D()
	
    public Matrix3D( double[][] matp )
    {
	m00 = matp[0][0]; m01 = matp[0][1]; m02 = matp[0][2];
	m10 = matp[1][0]; m11 = matp[1][1]; m12 = matp[1][2];
	m20 = matp[2][0]; m21 = matp[2][1]; m22 = matp[2][2];
    } // Matrix3D()
	
    /**
     * transpose matrix
     */
    public Matrix3D transpose()
    {
	Matrix3D rM = new Matrix3D();
	rM.m00 = m00;
	rM.m01 = m10;
	rM.m02 = m20;
	rM.m10 = m01;
	rM.m11 = m11;
	rM.m12 = m21;
	rM.m20 = m02;
	rM.m21 = m12;
	rM.m22 = m22;
		
	return rM;
    } // transpose()
		
    /**
     * multiply two matrices
     */
    public Matrix3D mult( Matrix3D m )
    {
	// Computes this*m, so this is the left operand; swapping the operands gives a different
	// result.
	Matrix3D rM = new Matrix3D();
	rM.m00 = m00*m.m00 + m01*m.m10 + m02*m.m20;
	rM.m01 = m00*m.m01 + m01*m.m11 + m02*m.m21;
	rM.m02 = m00*m.m02 + m01*m.m12 + m02*m.m22;

	rM.m10 = m10*m.m00 + m11*m.m10 + m12*m.m20;
	rM.m11 = m10*m.m01 + m11*m.m11 + m12*m.m21;
	rM.m12 = m10*m.m02 + m11*m.m12 + m12*m.m22;

	rM.m20 = m20*m.m00 + m21*m.m10 + m22*m.m20;
	rM.m21 = m20*m.m01 + m21*m.m11 + m22*m.m21;
	rM.m22 = m20*m.m02 + m21*m.m12 + m22*m.m22;

	return rM;
    } // mult()
	
    /**
     * multiply matrix and vector
     */
    public Vertex3D mult( Vertex3D v )
    {
	// Treats v as a column vector and returns this*v as a new Vertex3D.
	double[] x = new double[3];
	x[0] = m00*v.x + m01*v.y + m02*v.z;
	x[1] = m10*v.x + m11*v.y + m12*v.z;
	x[2] = m20*v.x + m21*v.y + m22*v.z;	
	return new Vertex3D( x[0], x[1], x[2] );
    } // mult()
	
    /**
     * multiply matrix and scalar ( each component gets multiplied by scalar s )
     */
    public Matrix3D mult( double s )
    {
	Matrix3D rM = new Matrix3D();
	rM.m00 = m00*s; rM.m01 = m01*s; rM.m02 = m02*s;
	rM.m10 = m10*s; rM.m11 = m11*s; rM.m12 = m12*s;
	rM.m20 = m20*s; rM.m21 = m21*s; rM.m22 = m22*s;
		
	return rM;
    } // mult()
	
    /**
     * subtract matrix
     */
    public Matrix3D subtr( Matrix3D m )
    {
	Matrix3D rM = new Matrix3D();
	rM.m00 = m00 - m.m00; rM.m01 = m01 - m.m01; rM.m02 = m02 - m.m02;
	rM.m10 = m10 - m.m10; rM.m11 = m11 - m.m11; rM.m12 = m12 - m.m12;
	rM.m20 = m20 - m.m20; rM.m21 = m21 - m.m21; rM.m22 = m22 - m.m22;
		
	return rM;
    } // subtr()
	
    /**
     * calculate determinant
     */
    public double det()
    {
	// Rule of Sarrus. When lud() succeeds, this equals the product of its diagonal, e.g. 2*1*2 = 4
	// for rows (2,1,1),(4,3,3),(8,7,9).
	return m00*m11*m22 + m01*m12*m20 + m02*m10*m21 - m00*m12*m21 - m01*m10*m22 - m02*m11*m20;
    } // det()
	
    /**
     * calculate inverse of matrix
     * inverse = 1/det * adjugate
     * adjugate = cofactor^T
     */
    public Matrix3D inverse()
    {
	double dDet = det();
	// There is no check for a singular matrix: a zero determinant makes dFactor infinite, so the
	// entries become infinite or NaN.
	double dFactor = 1 / dDet;

	Matrix3D matRet = new Matrix3D();

	//adjoint and transpose and factor in one operation
	matRet.m00 =  ( m11*m22 - m12*m21) * dFactor;
	matRet.m01 =  ( m02*m21 - m01*m22) * dFactor;
	matRet.m02 =  ( m01*m12 - m02*m11) * dFactor;
	matRet.m10 =  ( m12*m20 - m10*m22) * dFactor;
	matRet.m11 =  ( m00*m22 - m02*m20) * dFactor;
	matRet.m12 =  ( m02*m10 - m00*m12) * dFactor;
	matRet.m20 =  ( m10*m21 - m11*m20) * dFactor;
	matRet.m21 =  ( m01*m20 - m00*m21) * dFactor;
	matRet.m22 =  ( m00*m11 - m01*m10) * dFactor;

	return matRet;
    } // inverse()
	
    /**
     * solve for x in the matrix equation ( M*x = b )
     */
    public Vertex3D solve( Vertex3D bp )
    {
	// The packed factors come from lud(), so a zero pivot gives infinite or NaN components here as
	// well.
	Matrix3D lu = lud();

	// Forward substitution with the unit-diagonal L, whose ones are implicit and not stored.
	Vertex3D vec0 = new Vertex3D();
	vec0.x = bp.x;
	vec0.y = bp.y - lu.m10*vec0.x;
	vec0.z = bp.z - lu.m20*vec0.x - lu.m21*vec0.y;

	// Back substitution with U, solving from the last row upwards.
	Vertex3D vec1 = new Vertex3D();
	vec1.z = vec0.z / lu.m22;
	vec1.y = ( vec0.y - lu.m12*vec1.z ) / lu.m11;
	vec1.x = ( vec0.x - lu.m01*vec1.y - lu.m02*vec1.z ) / lu.m00;

	return vec1;
    } // solve()
	
    /**
     * LU decomposition without pivotisation
     */
    public Matrix3D lud ()
    {
	// Packs both factors into one matrix: U fills the diagonal and above, and the multipliers of L
	// fill m10, m20 and m21. For example, (2,1,1),(4,3,3),(8,7,9) gives m10=2, m11=1, m12=1,
	// m20=4, m21=3, m22=2.
	Matrix3D lu = new Matrix3D();
	lu.m00 = m00;
	lu.m01 = m01;
	lu.m02 = m02;
	lu.m10 = m10 / lu.m00;
	lu.m11 = m11 - lu.m10 * lu.m01;
	lu.m12 = m12 - lu.m10 * lu.m02;
	lu.m20 = m20 / lu.m00;
	lu.m21 = ( m21 - lu.m20 * lu.m01 ) / lu.m11;
	lu.m22 = m22 - ( lu.m20*lu.m02 + lu.m21*lu.m12 );

	return lu;	
    } // lud()

    /**
     * method diag uses the JacobiEV algorithm to calculate the eigenvalues of the current matrix 
     * (which is assumed to be a real symmetric matrix). 
     * The current matrix values changed with the eigenvalues. 
     * The eigenvectors are put in the matrix which is returned by the method. 
     * The 3 eigenvalues are put in the diagonal elements. 
     */
    public Matrix3D diag()
    {
	final double EPS = 1e-8;
	final int MAX_CNT = 100;
	int cnt = 0;
	int p = 0, q = 0;		//indices of off-diagonal maximum elem(p<q)

	double[][] u = new double[3][3];
	double[][] a = new double[3][3];
	a[0][0] = m00;	// fill matrix with values of current matrix 
	a[0][1] = m01;
	a[0][2] = m02;
	a[1][0] = m10;
	a[1][1] = m11;
	a[1][2] = m12;
	a[2][0] = m20;
	a[2][1] = m21;
	a[2][2] = m22;

	// set u (before u is the unity matrix)
	u[0][0] = 1;
	u[0][1] = 0;
	u[0][2] = 0;
	u[1][0] = 0;
	u[1][1] = 1;
	u[1][2] = 0;
	u[2][0] = 0;
	u[2][1] = 0;
	u[2][2] = 1;

	cnt = 0; 
	while( true )
	{
	    //	Find the off-diagonal element in a 
	    //	with the largest absolute value. If the number
	    //	is smaller than EPS=1.e-8 quit the loop
	    //	after this rotation.
	    double max = 0.0;
	    // Scans only the upper triangle, so the input is assumed to be symmetric.
	    for(int i=0; i<2; i++ )
            {
		for(int j=i+1; j<3; j++ )
		{
		    if( Math.abs( a[i][j] ) > max )
		    {
			p = i;
			q = j;
			max = Math.abs( a[i][j] );   // Note: p<q 
		    }
		}
	    }

	    // already diagonal: a rotation would corrupt the values
	    if( max == 0.0 )
		break;
			
			
	    //	Calculate angle fi
	    double alpha, beta, gamma, sine, cosine, w, wa, wb, wc;
	    wa = a[p][p];
	    wb = a[p][q];
	    wc = a[q][q];
	    alpha = -wb;
	    beta = (wa - wc)/2;
	    // gamma is |cos 2phi|, and sine is the half-angle sin(phi) derived from it.
	    gamma = Math.abs(beta)/Math.sqrt(alpha*alpha+beta*beta);
	    sine = Math.sqrt( (1-gamma)/2 );
	    // The sign of the rotation is chosen so that it zeroes a[p][q] rather than growing it.
	    if( alpha*beta < 0 ) sine = -sine;
	    cosine = Math.sqrt(1 - sine*sine);


	    //	calculation of matrix a
	    //   	1. multiplication a := a*W (Jacobi-rotation)
	    for(int j=0; j<3; j++ )
            {
		w = a[p][j]*cosine - a[q][j]*sine;
		a[q][j] = a[p][j]*sine + a[q][j]*cosine;
		a[p][j] = w;
	    }
				
	    //	2. multiplication a := W' *a 
	    for(int j=0; j<3; j++ ) {
		// Mirrors the rotated rows into the columns, which relies on a staying symmetric.
		a[j][p] = a[p][j];
		a[j][q] = a[q][j];
	    }

	    //	a(p[p]) = a[p][p] * cos*cos + a[q][q] * sin*sin 
	    //             - 2*a[p][q] * sin*cos 
	    //	a(q[q]) = a[p][p] * sin*sin + a[q][q] * cos*cos 
	    //            + 2*a[p][q] * sin*cos 
	    //	a(p][q]) = 0
	    //	a(q][p]) = 0
			
	    w = 2*wb*sine*cosine;
	    // The diagonal is rebuilt from wa, wb and wc, which were saved before the loops above
	    // overwrote these cells.
	    a[p][p] = wa*cosine*cosine + wc*sine*sine - w;
	    a[q][q] = wa*sine*sine + wc*cosine*cosine + w;
	    a[p][q] = 0;
	    a[q][p] = 0;
			
	    //	calculation of matrix R
	    //	1. u := u*W
			
	    for(int i=0; i<3; i++ )
            {
		// Accumulates the rotations, so column k of u is the eigenvector for a[k][k].
		w = u[i][p]*cosine - u[i][q]*sine;
		u[i][q] = u[i][p]*sine + u[i][q]*cosine;
		u[i][p] = w;
	    }
			
	    // Tested after the rotation, so the last small element is still removed.
	    if( max < EPS )
		break;
			
	    cnt++;
	    // Caps the run at 101 rotations even if the matrix has not converged.
	    if( cnt > MAX_CNT )
	    {
		break;
	    }
			
	}	 // end of while( true )
		
	// copy values of a to m values 
	m00 = a[0][0]; m01 = a[0][1]; m02 = a[0][2];
	m10 = a[1][0]; m11 = a[1][1]; m12 = a[1][2];
	m20 = a[2][0]; m21 = a[2][1]; m22 = a[2][2];
		
	// create method return matrrix dM from values of u
	Matrix3D dM = new Matrix3D();
	dM.m00 = u[0][0]; dM.m01 = u[0][1]; dM.m02 = u[0][2]; 
	dM.m10 = u[1][0]; dM.m11 = u[1][1]; dM.m12 = u[1][2]; 
	dM.m20 = u[2][0]; dM.m21 = u[2][1]; dM.m22 = u[2][2];
		

	return dM;		
    } // diag()
	

} //Matrix3D
