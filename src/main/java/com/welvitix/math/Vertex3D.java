/*
 * Mutable 3D point or vector with public double coordinates, zero by default.
 */
package com.welvitix.math;

/**
 * A point or vector in 3D space.
 */
public class Vertex3D
{
    public double x, y, z;

    public Vertex3D()
    {
    }

    public Vertex3D( double x, double y, double z )
    {
	this.x = x;
	this.y = y;
	this.z = z;
    }
}
