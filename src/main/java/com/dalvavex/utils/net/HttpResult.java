/*
 * Holds one GET response's body, status code, headers and elapsed time.
 */
package com.dalvavex.utils.net;

import java.util.Map;

class HttpResult
{
    public byte[] body;
    public int statusCode;
    public Map<String, String> headers;
    public long elapsedMillis;
}
