/*
 * Casts a segment across the character grid in blob.world, where any non-space char is solid, and
 * reports the nearest crossing into such a cell. CheckCollision scans column and row boundaries
 * separately, keeps the hit nearer the start and stores its point and axis normal for GetPoint and
 * GetNormal.
 */
package com.solrevel.Game.Blob;

public class CWhisker
{
	public CWhisker()
	{
		_Width = blob.g_viewport_width;
		_Height = blob.g_viewport_height;
		_world_width = blob.world_width;
		_world_height = blob.world_height;
		m_start = new Vect2();
		m_end = new Vect2();
		
		m_start.x = 0.0f;
		m_start.y = 0.0f;
		
		m_end.x = 1.0f;
		m_end.y = 1.0f;
	}
	
	public CWhisker(Vect2 start, Vect2 end)
	{
		m_start = start;
		m_end = end;
	}
	
	public void Set(Vect2 start, Vect2 end)
	{
		m_start = start;
		m_end = end;
	}
	
	public boolean CheckCollision()
	{
		// Cells are viewport pixels per grid char: a 640-wide viewport over a 40-char world row
		// gives cells 16 wide.
		float cell_width = (float)_Width / (float)_world_width;
		float cell_height = (float)_Height / (float)_world_height;
	
		// Check collision on X
		boolean found_x = false;
		Vect2 point_x = new Vect2(), normal_x = new Vect2();
		
		int xdir;
		if(m_end.x > m_start.x)
			xdir = 1;
		else
			xdir = -1;
		
		int col_start = (int)(m_start.x / cell_width);
		int col_end = (int)(m_end.x / cell_width);
		
		// Tests the columns after the start one through the end one; when both ends share a column
		// the loop is skipped, so the slope division below never sees equal x.
		for(int col_test = col_start + xdir; col_test != col_end + xdir; col_test += xdir)
		{
			// With 16-wide cells, x from 20 to 50 tests x = 32 and 48; going from 50 to 20 the
			// right edge is used instead, so column 2 is tested at x = 48.
			float x = col_test * cell_width;
			
			 // just to be on the char
			if(xdir < 0.0f)
				x += cell_width;
			
			float y = m_start.y + (x-m_start.x)*(m_end.y-m_start.y)/(m_end.x-m_start.x);
			int row = (int)(y / cell_height);
			
			char cell = blob.world.charAt(blob.world_width*row + col_test);
			
			if(cell != ' ') // we have a hit.
			{
				found_x = true;
				point_x = new Vect2(x,y);
				// The normal faces against the motion: moving right hits a left face and gets
				// normal (-1, 0).
				normal_x = new Vect2(-xdir, 0.0f);
				break;
			}
		
		}
	
		// Check collision on Y
		boolean found_y = false;
		Vect2 point_y = new Vect2(), normal_y = new Vect2();
		
		int ydir;
		if(m_end.y > m_start.y)
			ydir = 1;
		else
			ydir = -1;
		
		int row_start = (int)(m_start.y / cell_height);
		int row_end = (int)(m_end.y / cell_height);
		for(int row_test = row_start + ydir; row_test != row_end + ydir; row_test += ydir)
		{
			float y = row_test * cell_height;
			
			// just to be on the char
			if(ydir < 0.0f)
				y += cell_height; // just to be on the char
			
			float x = m_start.x + (y-m_start.y)*(m_end.x-m_start.x)/(m_end.y-m_start.y);
			int col = (int)(x / cell_width);
			
			char cell = blob.world.charAt(blob.world_width*row_test + col);
			
			if(cell != ' ') // we have a hit.
			{
				found_y = true;
				point_y = new Vect2(x,y);
				normal_y = new Vect2(0.0f, -ydir);
				break;
			}
		}
	
		// Squared distances from the start pick the nearer hit; on a miss m_point and m_normal
		// keep their previous values.
		if( found_x == true)
		{
			// xy collision?
			if(found_y == true)
			{
			// return the closest collison
			if(Vect2.Sub(point_y, m_start).Length2() < Vect2.Sub(point_x, m_start).Length2())
			{
				m_point = point_y;
				m_normal = normal_y;
				return true;
			}
			else
			{
				m_point = point_x;
				m_normal = normal_x;
				return true;
			}
			}
			else
			{
			m_point = point_x;
			m_normal = normal_x;
			return true;
			}
		}
		else if(found_y == true)
		{
			m_point = point_y;
			m_normal = normal_y;
			return true;
		}
	
		// a case where there was no collision on X or on Y
		return false;
	}
	
	public boolean CheckCollision(Vect2 start, Vect2 end)
	{
		Set(start, end);
		return CheckCollision();
	}

	public Vect2 GetNormal()
	{
		return m_normal;
	}
	
	public Vect2 GetPoint()
	{
		return m_point;
	}

	public Vect2 GetStart()
	{
		return m_start;
	}

	public Vect2 GetEnd()
	{
		return m_end;
	}

	Vect2 m_normal;
	Vect2 m_point;
	
	int _Width;
	int _Height;
	int _world_width;
	int _world_height;
	
	Vect2 m_start, m_end;
}
