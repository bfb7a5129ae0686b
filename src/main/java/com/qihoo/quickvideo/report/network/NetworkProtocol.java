/*
 * Transport contract: send one report string and expose a numeric protocol id.
 */
package com.qihoo.quickvideo.report.network;

import android.content.Context;

import java.io.IOException;

public interface NetworkProtocol 
{
	public SendResult send(Context context, String data) throws IOException;
	public int getProtocolId();
}
