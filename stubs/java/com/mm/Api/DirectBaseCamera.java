// Stand-in for the vendor renderer's live camera (com.mm.Api.DirectBaseCamera): one channel of a
// device, reached with loginParam, played with the given stream type.
package com.mm.Api;

public class DirectBaseCamera extends Camera
{
	public LoginParam loginParam = new LoginParam();
	public int channel;
	public int streamType;

	public int getStreamType()
	{
		return streamType;
	}

	public void setStreamType(int streamType)
	{
		this.streamType = streamType;
	}
}
