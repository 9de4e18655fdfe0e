// Stand-in for the vendor renderer's camera description (com.mm.Api.Camera): what one play
// window is given to play. The vendor library can't be had; written from its callers.
package com.mm.Api;

import com.google.gson.Gson;

public abstract class Camera
{
	/** Set by subclasses that name themselves (CloudCamera). */
	public String className;

	public String toJsonString()
	{
		return new Gson().toJson(this, getClass());
	}
}
