/*
 * A rectangular touch target with an id and a disabled flag, tested on press.
 */
package com.km.photos.cutcollage.framescollages;

import android.graphics.RectF;

public class HitRegion
{
	public int buttonId;
	public RectF bounds;
	
	public boolean disabled;

	public Boolean hitTest(float x, float y)
	{
		if(bounds.contains(x, y))
		{
			return true;
		}
		return false;
	}
	
}
