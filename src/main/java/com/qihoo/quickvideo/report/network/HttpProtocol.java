/*
 * Posts one report string over HTTP and turns the response code into a SendResult. The target is
 * Config.primaryServerUrl while RealtimeSender.primaryUrl is set; the first success clears that
 * flag, so later posts go to Config.serverUrl. A success also stores the host's resolved address
 * under "LastIP". The first failure after a success starts an asynchronous NetworkCheck.
 */
package com.qihoo.quickvideo.report.network;

import android.content.Context;
import android.os.Build;

import com.qihoo.quickvideo.report.common.Config;
import com.qihoo.quickvideo.report.common.PrefStore;
import com.qihoo.quickvideo.report.common.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class HttpProtocol implements NetworkProtocol 
{
	private boolean needCheck = true;
	private static HttpProtocol instance = null;
	/**
	 * Shared by all callers; each getInstance call overwrites it, so getProtocolId returns the id
	 * passed most recently.
	 */
	private static int protocolId;

	private HttpProtocol()
    {
		if (Build.VERSION.SDK_INT < 8) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	@Override
	public SendResult send(Context context, String data) throws IOException {
		SendResult result = new SendResult();
		String servLocation = RealtimeSender.primaryUrl ? Config.primaryServerUrl : Config.serverUrl;
		HttpURLConnection conn = null;
		try {
			conn = Utils.openConnection(servLocation, "POST", data, "UTF-8");
			int responseCode = conn.getResponseCode();
			Utils.log("Network", "post:" + responseCode);
			// Any 2xx code counts as success: 204 succeeds, while 302 and 500 fail. The code
			// itself becomes the message.
			result.setSuccess(responseCode >= 200 && responseCode < 300);
			result.setMessage("" + responseCode);
			if (result.isSuccess()) {
				RealtimeSender.primaryUrl = false;
				URL url = new URL(servLocation);
				// The constructor only resolves the host name; port 80 just fills in the address,
				// and no connection is made.
				InetSocketAddress address = new InetSocketAddress(url.getHost(), 80);
				if (address.getAddress() != null) {
					PrefStore.put(context, "LastIP", address.getAddress().getHostAddress());
				}
				needCheck = true;
            } else if (needCheck){
                NetworkCheck.checkNetworkAsync(context, servLocation);
                needCheck = false;
            }
		} catch (AssertionError ae) {
			// Only an AssertionError that has a cause and a message containing "getsockname
			// failed" becomes an IOException; other assertion errors propagate unchanged.
			if (isSockNameFailure(ae))
				throw new IOException(ae.getMessage());
			else
				throw ae;
		} catch (Throwable t) {
            // Other failures are not thrown: the result stays unsuccessful and carries the
            // exception message.
            result.setMessage(t.getMessage());
            Utils.log("QHStatAgent", "上传数据出错: " + data, t);
            if (needCheck){
                NetworkCheck.checkNetworkAsync(context, servLocation);
                needCheck = false;
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
		}
        return result;
	}

	private static boolean isSockNameFailure(AssertionError error) {
		return((error.getCause() != null) &&
				(error.getMessage() != null) &&
				(error.getMessage().contains("getsockname failed")));
	}

	@Override
	public int getProtocolId() {
		return protocolId;
	}
	
	public static NetworkProtocol getInstance(int protocolId)
	{
		HttpProtocol.protocolId = protocolId;
		if (instance == null) {
			instance = new HttpProtocol();
		}
		return instance;
	}
}
