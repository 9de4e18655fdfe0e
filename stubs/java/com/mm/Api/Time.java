// Stand-in for the vendor renderer's time value (com.mm.Api.Time): a point in time in seconds
// since 1970, as the player reports file bounds and play positions.
package com.mm.Api;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Time
{
	private long mSeconds;

	public Time(long seconds)
	{
		mSeconds = seconds;
	}

	public long toSeconds()
	{
		return mSeconds;
	}

	/** Local clock time, e.g. "14:05:09". */
	public String toShortString()
	{
		return new SimpleDateFormat("HH:mm:ss").format(new Date(mSeconds * 1000L));
	}
}
