// Stand-in for the vendor renderer's playback camera (com.mm.Api.DirectPBCamera): a channel of a
// device played from its recordings, as the brother player of a live window.
package com.mm.Api;

public class DirectPBCamera extends DirectBaseCamera
{
}
