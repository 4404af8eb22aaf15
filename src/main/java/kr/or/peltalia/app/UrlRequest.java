/*
 * Base for HTTP requests: a subclass implements request, which receives a Handler and form
 * parameters, and uses getConnection to open a connection preset with the method held in METHOD.
 * getInputStream lets a subclass drop any bytes that come before the first '<' of a response.
 */
package kr.or.peltalia.app;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public abstract class UrlRequest
{
	public final static String KEY_DATA = "DATA";
	public final static String METHOD_POST = "POST";
	public final static String METHOD_GET = "GET";

	/**
	 * Read when getConnection runs, so a subclass must set it to METHOD_POST beforehand to send a
	 * POST.
	 */
	protected String METHOD = METHOD_GET;
	protected Handler mHandler;

	public abstract void request(final Handler handler, final Map<String, String> params) throws Exception;

	/**
	 * Both branches apply the same settings, including 10-second connect and read timeouts; if
	 * opening or configuring throws, the exception is dropped and null is returned, so callers
	 * must check for null.
	 */
	public URLConnection getConnection(URL url, boolean doOutputFlag)
	{
		URLConnection con = null;

		boolean isSecure = url.getProtocol().equals("https");

		try
		{
			if (isSecure)
			{
				HttpsURLConnection secureConnection = (HttpsURLConnection) url.openConnection();

				secureConnection.setRequestMethod(METHOD);
				secureConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				secureConnection.setUseCaches(false);
				secureConnection.setDoInput(true);
				secureConnection.setDoOutput(doOutputFlag);
				secureConnection.setConnectTimeout(10000);
				secureConnection.setReadTimeout(10000);

				// Installs a TLS factory with default key and trust managers as the process-wide
				// default for HttpsURLConnection.
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, null, null);
				SSLSocketFactory secureSocketFactory = context.getSocketFactory();
				HttpsURLConnection.setDefaultSSLSocketFactory(secureSocketFactory);

				con = secureConnection;
			}
			else
			{
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

				httpConnection.setRequestMethod(METHOD);
				httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				httpConnection.setUseCaches(false);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(doOutputFlag);
				httpConnection.setConnectTimeout(10000);
				httpConnection.setReadTimeout(10000);

				con = httpConnection;
			}
		}
		catch (Exception e)
		{
		}
	
		return con;
	}

	// Skips leading bytes so the returned stream starts at the first '<'
	protected InputStream getInputStream(InputStream stream) throws IOException
	{
		BufferedInputStream bis = new BufferedInputStream(stream);

		try
		{
 		    int c = 0;
 		    int i = 0;
	    	// This first mark lets reset return to the very start when the first byte is '<' or
	    	// the stream is empty.
	    	bis.mark(1024 * 1024 * 16);
			while ((c = bis.read()) != -1)
			{
				if (c == '<')
					break;
		
				// Moving the mark past each non-'<' byte makes reset land just before the '<': for
				// input "\n <a>" the marks follow bytes 1 and 2, and reset returns to offset 2.
				// With no '<' at all, the stream is left at its end.
				bis.mark(i);
				i++;
			}
			bis.reset();
		}
		catch (IOException e)
		{
			throw e;
		} 
		
		return bis ;
	}
}
