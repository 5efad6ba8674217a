/*
 * Carries one HTTP response: header map, status code, body bytes, a content length and an input
 * stream. The three-argument constructor fills headers, code and bytes, while the no-argument one
 * leaves every field null or zero for the setters to fill.
 */
package viva.ch.network;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 服务器返回的结果封装.
 */
public class VivaHttpResponse {
    /**
     * 服务器返回的头信息.
     */
    private Map<String, List<String>> mHeaderFields;

    /**
     * 服务器的状态码.
     */
    private int mResponseCode;

    /**
     * 服务器返回的数据.
     */
    private byte[] mBytes;
    
    /**
     * Not set by either constructor, so it stays 0 until setContentLength is called; it is not
     * derived from mBytes.
     */
    private int mContentLength;
    
    private InputStream mInputStream;

    public VivaHttpResponse(Map<String, List<String>> headerFields,
                            int responseCode,
                            byte[] bytes) {
        mHeaderFields = headerFields;
        mResponseCode = responseCode;
        // The array reference is stored as given, so getBytes hands back that same array.
        mBytes = bytes;
    }

    public VivaHttpResponse() {
		
	}

	public Map<String, List<String>> getHeaderFields() {
        return mHeaderFields;
    }

	public int getResponseCode() {
        return mResponseCode;
    }

    public byte[] getBytes() {
        return mBytes;
    }
    
    public int getContentLength() {
		return mContentLength;
	}
    
    public void setResponseCode(int responseCode) {
    	mResponseCode = responseCode;
    }
    
    public void setContentLength(int contentLength) {
		mContentLength = contentLength;
	}
    
    public void setHeaderFields(Map<String, List<String>> headerFields) {
		mHeaderFields = headerFields;
	}
    
    public void setBytes(byte[] bytes) {
    	mBytes=bytes;
    }
    
    public InputStream getInputStream() {
		return mInputStream;
	}
    
    public void setInputStream(InputStream inputStream) {
		mInputStream = inputStream;
	}
}
