/*
 * Provides the numeric helpers the game shares: packing shorts, ints, floats, vectors and 4x4
 * matrices to and from byte arrays, 3D vector arithmetic on float arrays, 2D segment intersection,
 * a random float and a point along a four-point curve. Every packer puts the least significant
 * byte first, and floats travel as raw IEEE 754 bits, so matching To/From pairs restore the same
 * values. Most vector maths works on three consecutive floats, from index 0 or from a caller-given
 * index, and writes into arrays the caller supplies. Several methods change their inputs in place:
 * UnitVector3 rescales, AngleBetweenVector3 normalises both arguments, and the Negate and Rotate
 * methods overwrite. The only state is the Global reference, used for its random generator.
 */
package com.lannenix.dave.angryturds;

public class MyMaths
{
	/**
	 * Used only by RandomFloat, which draws from the random generator held in the Global object.
	 */
	Global		mGlobal;
	
	/**
	 * Results of IntersectLines: YES means the segments meet and the point was written, NO means
	 * the lines cross outside one or both segments, COINCIDENT means both lie on one line and
	 * PARALLEL means they never meet.
	 */
	public static final int CLI2D_NO = 0;
	public static final int CLI2D_YES = 1;
	public static final int CLI2D_COINCIDENT = -1;
	public static final int CLI2D_PARALLEL = -2;


	public MyMaths(Global g)
	{
		mGlobal = g;
	}

	public void IntColourToFloats(int colour, float[] fcolor)
	{
		// Bytes are taken from the most significant end, so 0x11223344 yields 17, 34, 51, 68;
		// values stay in 0..255 and are not scaled to 0..1.
		fcolor[0] = (float)((colour >> 24) & 0xff);
		fcolor[1] = (float)((colour >> 16) & 0xff);
		fcolor[2] = (float)((colour >> 8) & 0xff);
		fcolor[3] = (float)(colour & 0xff);
	}

	public short BytesToShort(byte[] b)
	{
		// Little-endian: b[0] is the low byte, so {0x34, 0x12} gives 0x1234; the cast wraps values
		// with the top bit set, so {0xFF, 0xFF} gives -1.
		return (short)(((b[1] & 0xff) << 8) + (b[0] & 0xff));
	}
	
	public void ShortToBytes(short s, byte[] b)
	{
		b[0] = (byte)(s & 0xff);
		b[1] = (byte)((s >> 8) & 0xff);
	}

	public int BytesToInt(byte[] b)
	{
		// Masking with 255 stops a negative byte sign-extending into the higher bytes, and since
		// the shifted pieces never overlap, adding equals OR-ing; {1,0,0,0} gives 1 and
		// {0,0,0,0x80} gives Integer.MIN_VALUE.
		int i = 		(b[3]&255) << 24; //0xFF000000;
		i = i + 		((b[2]&255) << 16); //0x00FF0000;
		i = i + 		((b[1]&255) << 8); //0x0000FF00;
		i = i + 		(b[0]&255); //0x000000FF;
		return i;
	}
	
	public void IntToBytes(int i, byte[] b)
	{
		// Low byte first, matching BytesToInt, so writing then reading an int returns the same
		// value.
		b[0] = (byte)(i & 0xff);
		b[1] = (byte)((i >> 8) & 0xff);
		b[2] = (byte)((i >> 16) & 0xff);
		b[3] = (byte)((i >> 24) & 0xff);
	}

	public void FloatToBytes(float f, byte[] b)
	{
	    // Stored in the same low-byte-first order as IntToBytes; floatToIntBits maps every NaN to
	    // one canonical bit pattern.
	    int data = Float.floatToIntBits(f);
	    b[0] = (byte)(data & 0xFF);
	    b[1] = (byte)((data >> 8) & 0xff);
	    b[2] = (byte)((data >> 16) & 0xff);
	    b[3] = (byte)((data >> 24) & 0xff);
	    return;
	}
	
	public float BytesToFloat(byte[] bytes)
	{
		int i = 		(bytes[3]&255) << 24; //0xFF000000;
		i = i + 		((bytes[2]&255) << 16); //0x00FF0000;
		i = i + 		((bytes[1]&255) << 8); //0x0000FF00;
		i = i + 		(bytes[0]&255); //0x000000FF;
	    // Rebuilds the bit pattern exactly as BytesToInt does and reinterprets it, reading back
	    // what FloatToBytes wrote.
	    return Float.intBitsToFloat( i );
	}
	
	public void BytesToVector2(byte[] bytes, float[] vect)
	{
		// Float i occupies bytes 4i to 4i+3, low byte first, so bytes needs at least 8 elements
		// and vect at least 2.
		for(int i = 0; i < 2; i++)
		{
			int v1 = 		(bytes[(i*4)+3]&255) << 24; //0xFF000000;
			int v2 = 		(bytes[(i*4)+2]&255) << 16; //0x00FF0000;
			int v3 = 		(bytes[(i*4)+1]&255) << 8; //0x0000FF00;
			int v4 = 		(bytes[(i*4)]&255); //0x000000FF;
			vect[i] = Float.intBitsToFloat( v1+v2+v3+v4 );
		}
	    return;
	}
	
	public void Vector2ToBytes(float x, float y, byte[] b)
	{
	    // x fills bytes 0 to 3 and y bytes 4 to 7, the layout BytesToVector2 reads.
	    int data = Float.floatToIntBits(x);
	    b[0] = (byte)(data & 0xFF);
	    b[1] = (byte)((data >> 8) & 0xff);
	    b[2] = (byte)((data >> 16) & 0xff);
	    b[3] = (byte)((data >> 24) & 0xff);
	    
	    data = Float.floatToIntBits(y);
	    b[4] = (byte)(data & 0xFF);
	    b[5] = (byte)((data >> 8) & 0xff);
	    b[6] = (byte)((data >> 16) & 0xff);
	    b[7] = (byte)((data >> 24) & 0xff);
	    return;
	}
	
	public void BytesToVector3(byte[] bytes, float[] vect)
	{
		for(int i = 0; i < 3; i++)
		{
			int v1 = 		(bytes[(i*4)+3]&255) << 24; //0xFF000000;
			int v2 = 		(bytes[(i*4)+2]&255) << 16; //0x00FF0000;
			int v3 = 		(bytes[(i*4)+1]&255) << 8; //0x0000FF00;
			int v4 = 		(bytes[(i*4)]&255); //0x000000FF;
			vect[i] = Float.intBitsToFloat( v1+v2+v3+v4 );
		}
	    return;
	}
	
	public void Vector3ToBytes(float x, float y, float z, byte[] b)
	{
	    // Writes x, y, z into bytes 0-3, 4-7 and 8-11, so b needs at least 12 elements.
	    int data = Float.floatToIntBits(x);
	    b[0] = (byte)(data & 0xFF);
	    b[1] = (byte)((data >> 8) & 0xff);
	    b[2] = (byte)((data >> 16) & 0xff);
	    b[3] = (byte)((data >> 24) & 0xff);
	    
	    data = Float.floatToIntBits(y);
	    b[4] = (byte)(data & 0xFF);
	    b[5] = (byte)((data >> 8) & 0xff);
	    b[6] = (byte)((data >> 16) & 0xff);
	    b[7] = (byte)((data >> 24) & 0xff);
	    
	    data = Float.floatToIntBits(z);
	    b[8] = (byte)(data & 0xFF);
	    b[9] = (byte)((data >> 8) & 0xff);
	    b[10] = (byte)((data >> 16) & 0xff);
	    b[11] = (byte)((data >> 24) & 0xff);
	    return;
	}
	
	public void BytesToVector4(byte[] bytes, float[] vect)
	{
		for(int i = 0; i < 4; i++)
		{
			int v1 = 		(bytes[(i*4)+3]&255) << 24; //0xFF000000;
			int v2 = 		(bytes[(i*4)+2]&255) << 16; //0x00FF0000;
			int v3 = 		(bytes[(i*4)+1]&255) << 8; //0x0000FF00;
			int v4 = 		(bytes[(i*4)]&255); //0x000000FF;
			vect[i] = Float.intBitsToFloat( v1+v2+v3+v4 );
		}
	    return;
	}
	
	public void Vector4ToBytes(float w, float x, float y, float z, byte[] b)
	{
	    // w goes first, into bytes 0 to 3, and z last, into bytes 12 to 15, matching the order
	    // BytesToVector4 fills vect.
	    int data = Float.floatToIntBits(w);
	    b[0] = (byte)(data & 0xFF);
	    b[1] = (byte)((data >> 8) & 0xff);
	    b[2] = (byte)((data >> 16) & 0xff);
	    b[3] = (byte)((data >> 24) & 0xff);
	    
	    data = Float.floatToIntBits(x);
	    b[4] = (byte)(data & 0xFF);
	    b[5] = (byte)((data >> 8) & 0xff);
	    b[6] = (byte)((data >> 16) & 0xff);
	    b[7] = (byte)((data >> 24) & 0xff);
	    
	    data = Float.floatToIntBits(y);
	    b[8] = (byte)(data & 0xFF);
	    b[9] = (byte)((data >> 8) & 0xff);
	    b[10] = (byte)((data >> 16) & 0xff);
	    b[11] = (byte)((data >> 24) & 0xff);
	    
	    data = Float.floatToIntBits(z);
	    b[12] = (byte)(data & 0xFF);
	    b[13] = (byte)((data >> 8) & 0xff);
	    b[14] = (byte)((data >> 16) & 0xff);
	    b[15] = (byte)((data >> 24) & 0xff);
	    return;
	}
	
	public void Matrix4ToBytes(float[] m, byte[] b)
	{
		// Writes the 16 floats in array order, element i at bytes 4i to 4i+3, so b needs 64 bytes;
		// no row or column reordering happens.
		for(int i=0; i<16; i++)
		{
			int data = Float.floatToIntBits(m[i]);
		    b[(i*4)+0] = (byte)(data & 0xFF);
		    b[(i*4)+1] = (byte)((data >> 8) & 0xff);
		    b[(i*4)+2] = (byte)((data >> 16) & 0xff);
		    b[(i*4)+3] = (byte)((data >> 24) & 0xff);
		}
	    return;
	}
	
	public void BytesToMatrix4(byte[] bytes, float[] m)
	{
		for(int i = 0; i < 16; i++)
		{
			int v1 = 		(bytes[(i*4)+3]&255) << 24; //0xFF000000;
			int v2 = 		(bytes[(i*4)+2]&255) << 16; //0x00FF0000;
			int v3 = 		(bytes[(i*4)+1]&255) << 8; //0x0000FF00;
			int v4 = 		(bytes[(i*4)+0]&255); //0x000000FF;
			m[i] = Float.intBitsToFloat( v1+v2+v3+v4 );
		}
	    return;
	}
	
	//
	// Vector maths.
	//
	
	// Length.
	public float LengthVector3(float x, float y, float z)
	{
		return (float)Math.sqrt((x*x + y*y + z*z));
	}

	public float LengthVector3(float[] v1)
	{
		float x,y,z;
		float l;

		x = v1[0];	y = v1[1];	z = v1[2];
		l = (float)Math.sqrt(x*x + y*y + z*z);
		return l;
	}

	// Length.
	public float LengthVector3(float[] v1, int v1index)
	{
		float x,y,z;
		float l;

		// Reads the three floats starting at v1index, so packed arrays of many vectors can be
		// measured in place.
		x = v1[v1index];	y = v1[v1index+1];	z = v1[v1index+2];
		l = (float)Math.sqrt(x*x + y*y + z*z);
		return l;
	}
	
	// Distance.
	public float DistanceVector3(float[] v1, float[] v2)
	{
		float d;
		float dx, dy, dz;

		dx = v1[0] - v2[0];
		dy = v1[1] - v2[1];
		dz = v1[2] - v2[2];
		d = (float)Math.sqrt(dx*dx + dy*dy + dz*dz);
		return d;
	}

	// Unit vector.
	public void UnitVector3(float[] v)
	{
		UnitVector3(v, 1.0f);
	}

	// Unit vector at length.
	public void UnitVector3(float[] v, float m)
	{
		// Rescales v in place to length m by dividing by its length and then multiplying by m;
		// (3,4,0) with m 10 becomes (6,8,0).
		float x, y, z, s, l;

		x = v[0];	y = v[1];	z = v[2];
		l = LengthVector3(v);
		// A zero-length vector is left unchanged rather than divided by zero, so callers can get
		// back a zero vector instead of a unit one.
		if (l != 0.0f)
		{
			v[0] = x/l;
			v[1] = y/l;
			v[2] = z/l;
			s = m;
			if (s != 1.0f)
			{
				v[0] *= s;
				v[1] *= s;
				v[2] *= s;
			}
		}
	}

	// Unit vector at length.
	public void UnitVector3(float[] v, int index, float m)
	{
		float x, y, z, s, l;

		x = v[index];	y = v[index+1];	z = v[index+2];
		l = LengthVector3(v,index);
		if (l != 0.0f)
		{
			v[index] = x/l;
			v[index+1] = y/l;
			v[index+2] = z/l;
			s = m;
			if (s != 1.0f)
			{
				v[index] *= s;
				v[index+1] *= s;
				v[index+2] *= s;
			}
		}
	}

	// Negate vector.
	public void NegateVector3(float[] v1, int v1index)
	{
		v1[v1index] = -v1[v1index];		v1[v1index+1] = -v1[v1index+1];		v1[v1index+2] = -v1[v1index+2];
	}

	// Negate vector.
	public void NegateVector3(float[] v1)
	{
		v1[0] = -v1[0];		v1[1] = -v1[1];		v1[2] = -v1[2];
	}

	// Rotate vector along X axis.
	public void RotateVectorX(float[] POINT, int POINTIndex, float degree)
	{
		float BUF_Y, BUF_Z;
		// Angle is in degrees; y becomes y cos a + z sin a and z becomes z cos a - y sin a, so
		// (0,1,0) turned 90 degrees ends near (0,0,-1), with rounding leaving tiny residues rather
		// than exact zeros.
		float angle = (float)Math.toRadians(degree);
		BUF_Y = (float)((POINT[POINTIndex + 1] * Math.cos(angle)) + (POINT[POINTIndex + 2] * Math.sin(angle)));
		BUF_Z = (float)((POINT[POINTIndex + 2] * Math.cos(angle)) - (POINT[POINTIndex + 1] * Math.sin(angle)));
		// Both new values are computed from the old ones before either is stored; storing one
		// first would feed a rotated value into the other.
		POINT[POINTIndex + 2] = BUF_Z;
		POINT[POINTIndex + 1] = BUF_Y;
	}

	// Rotate vector along Y axis.
	public void RotateVectorY(float[] POINT, int POINTIndex, float degree)
	{
		float BUF_X, BUF_Z;
		// x becomes x cos a - z sin a and z becomes z cos a + x sin a, y untouched, so (1,0,0)
		// turned 90 degrees ends near (0,0,1).
		float angle = (float)Math.toRadians(degree);
		BUF_X = (float)((POINT[POINTIndex] * Math.cos(angle)) - (POINT[POINTIndex + 2] * Math.sin(angle)));
		BUF_Z = (float)((POINT[POINTIndex + 2] * Math.cos(angle)) + (POINT[POINTIndex] * Math.sin(angle)));
		POINT[POINTIndex + 2] = BUF_Z;
		POINT[POINTIndex] = BUF_X;
	}

	// Rotate vector along Z axis.
	public void RotateVectorZ(float[] POINT, int POINTIndex, float degree)
	{
		float BUF_X, BUF_Y;
		// x becomes x cos a - y sin a and y becomes y cos a + x sin a, z untouched, so (1,0,0)
		// turned 90 degrees ends near (0,1,0).
		float angle = (float)Math.toRadians(degree);
		BUF_X = (float)((POINT[POINTIndex] * Math.cos(angle)) - (POINT[POINTIndex + 1] * Math.sin(angle)));
		BUF_Y = (float)((POINT[POINTIndex + 1] * Math.cos(angle)) + (POINT[POINTIndex] * Math.sin(angle)));
		POINT[POINTIndex + 1] = BUF_Y;
		POINT[POINTIndex] = BUF_X;
	}

	// Get angle of XY vector plane along Z axis.
	public float Vector3ZAngle(float[] v)
	{
		float[] v1 = new float[3];
		float[] v2 = new float[3];
		float a;

		// Copies v because AngleBetweenVector3 normalises its arguments in place, which would
		// otherwise rescale the caller's vector; the angle is measured from +X using the whole
		// vector, z included.
		v1[0] = v[0];	v1[1] = v[1];	v1[2] = v[2];
		v2[0] = 1.0f;	v2[1] = 0.0f;	v2[2] = 0.0f;
		a = AngleBetweenVector3(v1, v2);
		// acos gives only 0 to 180, so a negative y mirrors the angle to cover the full circle:
		// (0,-1,0) gives 90 from acos and 270 here; a zero vector keeps the -1 from
		// AngleBetweenVector3.
		if (v1[1] < 0.0f)
		{
			a = 360.0f - a;
		}
		return a;
	}

	// Get angle between vectors.
	public float AngleBetweenVector3(float[] vec1, float[] vec2)
	{
		// -1 is returned when either vector has zero length, since no angle exists then.
		float angle = -1;
		float v1length;
		float v2length;

		v1length = LengthVector3(vec1);				// Check vectors are not zero.
		v2length = LengthVector3(vec2);
		if ((v1length > 0) && (v2length > 0))		// If they are not, compute angle between them.
		{
			// These calls rescale the caller's arrays to unit length, so both arguments are
			// changed on return.
			UnitVector3(vec1);						// Ensure the vector is one unit long.
			UnitVector3(vec2);
			float dp = ((vec1[0] * vec2[0]) + (vec1[1] * vec2[1]) + (vec1[2] * vec2[2]));
			// Rounding can push the dot product of two unit vectors just past ±1, where acos would
			// return NaN; (1,0,0) and (0,1,0) give 0 and hence 90 degrees.
			if (dp > 1.0f)	dp = 1.0f;
			else if (dp < -1.0f)	dp = -1.0f;
			float r = (float)Math.acos(dp);
			angle = (float)((r * 180) / Math.PI);
		}
		return angle;
	}

	// Cross product.
	public void CrossProduct(float[] v1, float[] v2, float[] v3)
	{
		// All inputs are read into locals before any output is written, so v3 may be the same
		// array as v1 or v2; (1,0,0) × (0,1,0) gives (0,0,1).
		float x1=v1[0];	float y1=v1[1]; float z1=v1[2];
		float x2=v2[0];	float y2=v2[1]; float z2=v2[2];
		float x = y1*z2 - z1*y2;
		float y = z1*x2 - x1*z2;
		float z = x1*y2 - y1*x2;
		v3[0] = x;
		v3[1] = y;
		v3[2] = z;
	}

	// Calculate unit normal of face.
	// One point 'common' in both v1-com & v2-com vectors.
	// Cross the resulting v1 & v2 vectors and unit the resultant vector.
	public void UnitNormal(float[] v, int av, int bv, int cv, float[] res)
	{
		float[] v1 = new float[3];
		float[] v2 = new float[3];
		float x1, y1, z1;
		float x2, y2, z2;
		
		// av, bv and cv are start indices of three xyz points in v, and a-b is crossed with c-b,
		// so a=(1,0,0), b=(0,0,0), c=(0,1,0) give (0,0,1); three points on one line give a zero
		// vector that UnitVector3 leaves as zero.
		x1 = v[av] - v[bv];	x2 = v[cv] - v[bv];
		y1 = v[av+1] - v[bv+1];	y2 = v[cv+1] - v[bv+1];
		z1 = v[av+2] - v[bv+2];	z2 = v[cv+2] - v[bv+2];
		v1[0] = x1; v1[1] = y1; v1[2] = z1;
		v2[0] = x2; v2[1] = y2; v2[2] = z2;
		CrossProduct(v1,v2,res);
		UnitVector3(res);
	}

	// Project point along a line.
	public void PointAlongLine(float[] v1, float[] v2, float u, float[] ip)
	{
		float x, y, z, s;

		s = u;
		// u 0 gives v1, u 1 gives v2, and values outside 0..1 extrapolate past the ends; ip is
		// written only after all three coordinates are computed, so it may be v1 or v2.
		x = v1[0] + s * (v2[0] - v1[0]);
		y = v1[1] + s * (v2[1] - v1[1]);
		z = v1[2] + s * (v2[2] - v1[2]);
		ip[0] = x;
		ip[1] = y;
		ip[2] = z;
	}

	// Project point along a line at Z.
	public void PointAlongLineAtZ(float[] v1, float[] v2, float atz, float[] ip)
	{
		float x,y,z,u;

		// u is the fraction from v1 to v2 at which z reaches atz, so z values 0 and 10 with atz
		// 2.5 give u 0.25; the two z values must differ for u to be finite.
		u = (atz-v1[2])/(v2[2]-v1[2]);
		x = v1[0] + u * (v2[0] - v1[0]);
		y = v1[1] + u * (v2[1] - v1[1]);
		z = v1[2] + u * (v2[2] - v1[2]);
		ip[0] = x;
		ip[1] = y;
		ip[2] = z;
	}

	// Intersection in XY only.
	public int IntersectLines(float[] points1, float[] points2, float[] points3, float[] points4, float[] result)
	{
		// _fuzz lets the segment parameters stray slightly past 0 and 1 so touching endpoints
		// still count despite rounding; _fuzz2 is the threshold below which the denominator and
		// numerators count as zero.
		float _fuzz = .0001f;
		float _fuzz1 = 1.0f+_fuzz;
		float _fuzz2 = .001f;
		
		float	_x1 = points1[0];	float	_y1 = points1[1];
		float	_x2  =points2[0];	float	_y2 = points2[1];
		float	_x3 = points3[0];	float	_y3 = points3[1];
		float	_x4 = points4[0];	float	_y4 = points4[1];
		float	_a, _b, _d;
		float _ua, _ub;
		
		// _d is the cross product of the two directions, zero when they are parallel; _a/_d and
		// _b/_d are the crossing's parameters along the first and second segments; z is ignored.
		_d = ((_y4 - _y3) * (_x2 - _x1)) - ((_x4 - _x3) * (_y2 - _y1));
		_a = ((_x4 - _x3) * (_y1 - _y3)) - ((_y4 - _y3) * (_x1 - _x3));
		_b = ((_x2 - _x1) * (_y1 - _y3)) - ((_y2 - _y1) * (_x1 - _x3));
		if (Math.abs(_d) <= _fuzz2)
		{
			// With a near-zero denominator, near-zero numerators mean the second segment lies on
			// the first line; otherwise the lines are apart.
			if ((Math.abs(_a) < _fuzz2) && (Math.abs(_b) < _fuzz2))
			{
				return CLI2D_COINCIDENT;
			}
			else
			{
				return CLI2D_PARALLEL;
			}
		}
		else
		{
			if (_a != 0) 
			{ 
				_ua = _a/_d;
			}
			else 
			{
				_ua = 0; 
			}
			if (_b != 0) 
			{ 
				_ub = _b/_d;
			} 
			else 
			{  
				_ub = 0; 
			}
			// For (0,0)-(2,2) against (0,2)-(2,0), _d is -8 and _a and _b are -4, so both
			// parameters are 0.5, inside range, and the point is (1,1).
			if (!(_ua >= -_fuzz && _ua <= _fuzz1 && _ub >= -_fuzz && _ub <= _fuzz1))
			{
					return CLI2D_NO;
			}
			// Get intersection point.
			result[0] =  _x1 + _ua * (_x2 - _x1);
			// Only result[0] and result[1] are written, and only on the YES path, so result keeps
			// its old contents for every other outcome.
			result[1] =  _y1 + _ua * (_y2 - _y1);
			return CLI2D_YES;
		}
	}
	
	 //Generate a random number within a range...
	public float RandomFloat(float Low, float High)
	{
		float Range = High - Low;

		// nextInt(100) gives 0 to 99, and dividing by 99 maps that to 100 evenly spaced steps from
		// 0 to 1 inclusive, so both Low and High can be returned; with Low 2 and High 4 the step
		// is 2/99.
		int rint = mGlobal.mRndNum.nextInt(100);
		float rndf = rint/99.0f;

		return Range * rndf + Low;
	}	

	// Point at ds (0..1) along a curve from the first to the last of four 3D points.
	void PointAlong3DCurve(float[] curve, float ds, float[] xyz)
	{
		// curve holds four xyz points back to back, 12 floats, read at offsets 0, 3, 6 and 9.
		float t = ds;
		float t2 = t * t;
		float mt = 1.0f - t;
		float mt2 = mt * mt;

		// Weights of the four points.
		float w0 = (1.0f - 2.0f * t) * mt2;
		float w1 = 4.0f * t * mt2;
		float w2 = 4.0f * t2 * mt;
		float w3 = (2.0f * t - 1.0f) * t2;

		// At t 0 only w0 is nonzero (1) and at t 1 only w3, so the curve starts and ends on the
		// outer points; at t 0.5 w1 and w2 are both 0.5, giving the midpoint of the inner points;
		// the weights always sum to 1 but can go negative, w3 being -0.03125 at t 0.25.
		xyz[0] = (curve[0] * w0) + (curve[3] * w1) + (curve[6] * w2) + (curve[9] * w3);
		xyz[1] = (curve[1] * w0) + (curve[4] * w1) + (curve[7] * w2) + (curve[10] * w3);
		xyz[2] = (curve[2] * w0) + (curve[5] * w1) + (curve[8] * w2) + (curve[11] * w3);
	}
}
