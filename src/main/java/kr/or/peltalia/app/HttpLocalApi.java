/*
 * Sends one HTTP request per instance and delivers the response to a caller's Handler. request
 * URL-encodes the parameters, starts an HttpTask and schedules a 30-second TimeoutTask on the
 * shared timer. The task writes the body for POST, reads the headers for an attachment filename
 * and a binary content type, and reads the whole body into a growing buffer. onPostExecute then
 * cancels the timer and sends the result as a Message. setPageUri, and setCookie if needed, must
 * be called before request.
 */
package kr.or.peltalia.app;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @brief HTTP API
 *
 */
public class HttpLocalApi extends UrlRequest {
    /**
     * Milliseconds, as passed to Timer.schedule, so 30 seconds.
     */
    public static final long REQUEST_TIMEOUT = 30000;

    private Timer timer = null;

    private HttpTask task;
    public String pageUri;
    private String cookie;
    private String saveFilename;

    /**
     * @brief Constructor.
     */
    public HttpLocalApi() {
        this.METHOD = "POST";

        // Once this Timer is cancelled, by completion or timeout, further schedule calls throw
        // IllegalStateException, so each instance serves a single request.
        timer = new Timer();
    }

    /** @brief Constructor (param: method). */
	public HttpLocalApi(String method) {
		this.METHOD = method;

		timer = new Timer();
	}

    /** @brief Set Page URI. */
    public void setPageUri(String pageUri) {
        this.pageUri = pageUri;
    }

    /** @brief Set Cookie. */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

    /** @brief Get saveFilename. */
    public String getSaveFilename() {
        return saveFilename;
    }

    /**
     * @brief Make request API's
     * @param handler requester's handler
     * @param params parameters
     */
    @Override
    public void request(Handler handler, Map<String, String> params) throws Exception {
        // Parameters become key=value pairs joined by &, with keys as given and values URL-encoded
        // as UTF-8; for example {q: "a b", n: "1"} becomes q=a+b&n=1 in the map's iteration order.
        Objects.requireNonNull(params, "Parameter is null");

        this.mHandler = handler;

        try {
            String urlParam = "";
            int i = 0;
            for (String key: params.keySet()) {
                if (i > 0) urlParam += "&";
                urlParam += String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8"));
                i++;
            }

            task = new HttpTask();
            task.execute(pageUri, urlParam);
            // The timeout counts from here, just after the task is started.
            timer.schedule(new TimeoutTask(), REQUEST_TIMEOUT);
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * @brief Timer task for checking timeout.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            Logger.debug("timeout");

            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so after a timeout
            // the handler gets no message.
            task.cancel(true);
            timer.cancel();
        }
    }

    /**
     * @brief HTTP API Task
     */
    public class HttpTask extends AsyncTask<String, Integer, Object>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            Object result = null;

            try {
                String urlStr = params[0];
                URL requestUrl = new URL(urlStr);
                Logger.debug(urlStr);
                Logger.debug(params[1]);
                HttpURLConnection con = (HttpURLConnection) getConnection(requestUrl, true);

                if (cookie != null) {
                    con.setRequestProperty("Cookie", cookie);
                }
                
                // Only POST sends the encoded parameters, as the body, using the platform default
                // charset; other methods send no parameters.
                if (METHOD.equals("POST")) {
                    OutputStream os = con.getOutputStream();
                    os.write(params[1].getBytes());
                    os.flush();
                    os.close();
                }

                Logger.debug("Response getHeaderFields: " + con.getHeaderFields());

                boolean isDownload = false;
                for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
                    if (header.getKey() == null) continue;

                    if (header.getKey().equalsIgnoreCase("Content-Disposition")) {
                        List<String> values = header.getValue();
                        if (values != null && values.size() > 0) {
                            String value = values.get(0);
                            if (value.contains("attachment") && value.contains("=")) {
                                // For "attachment; filename=report.pdf" the second ';' part is "
                                // filename=report.pdf", and its second '=' part, "report.pdf",
                                // becomes saveFilename; any quotes are kept.
                                String[] fileattr = value.split(";")[1].split("=");
                                saveFilename = fileattr[1];
                            }
                        }
                        Logger.error(header.getValue().toString());
                    }
                    else if (header.getKey().equalsIgnoreCase("Content-Type")) {
                        List<String> values = header.getValue();
                        if (values != null && values.size() > 0) {
                            String value = values.get(0);
                            // A Content-Type containing application/octet-stream marks the
                            // response as binary.
                            isDownload = value.contains("application/octet-stream");
                        }
                    }
                }
                Logger.debug("Response code: " + con.getResponseCode());

                InputStream is = con.getInputStream();
                // Starts at 819200 bytes and doubles whenever it is full; a 1,000,000-byte body
                // fills the first buffer and then grows it to 1,638,400.
                int bufferSize = 800 * 1024;
                byte[] outBuf = new byte[bufferSize];
                int offset = 0;
                int read = 0;
                while (true) {
                    if (offset == bufferSize)
                        outBuf = Arrays.copyOf(outBuf, bufferSize *= 2);
                    read = is.read(outBuf, offset, bufferSize - offset);
                    // End of stream (-1) and a zero-byte read both end the loop.
                    if (read <= 0) break;
                    offset += read;
                    Logger.debug("offset: " + offset + ", length: " + read);
                }
                Logger.debug("offset: " + offset);
                is.close();
                con.disconnect();
                // Binary responses are returned as a ByteBuffer over the first offset bytes; all
                // other responses are returned as UTF-8 text.
                if(isDownload) {
                    result = ByteBuffer.wrap(outBuf, 0, offset);
                } else {
                    result = new String(outBuf, 0, offset, "utf-8");
                }
            } catch (Exception e) {
                // On any failure result stays null, and the handler still receives it.
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            Logger.debug("onPostExecute");
            timer.cancel();

            try {
                // The message always has what = 0, so the handler tells outcomes apart by the type
                // of obj: String, ByteBuffer or null; exceptions here, such as from a null
                // handler, are swallowed.
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj = result;
                msg.sendToTarget();
            } catch (Exception e) {

            }
        }
    }
}
