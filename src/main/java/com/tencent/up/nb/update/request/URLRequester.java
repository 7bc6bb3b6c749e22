package com.tencent.up.nb.update.request;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends GET requests on their own threads and reports each outcome to the listener the request
 * was made with.
 */
public class URLRequester
{
    private static ConcurrentHashMap<String, IURLRequestListener> mListenerMap = new ConcurrentHashMap<String, IURLRequestListener>();

    public static boolean getUrl(final String url, IURLRequestListener callback)
    {
        if (TextUtils.isEmpty(url))
        {
            return false;
        }
        // Listeners are keyed by URL, so a second call with the same URL replaces the earlier
        // entry; each request still reports to the listener it was sent with.
        mListenerMap.put(url, callback);
        sendUrlRequest(url, callback);
        return true;
    }

    /**
     * The listener gets 0 with the full body, or 302 with the Location header for any 301 to 303
     * status. It gets -101 for a malformed URL, -102 for a protocol error and -103 for other I/O
     * failures. The error codes carry whatever text was collected before the failure.
     */
    private static void sendUrlRequest(final String url, final IURLRequestListener listener)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                BufferedReader reader = null;

                HttpURLConnection connection = null;
                StringBuilder response = new StringBuilder();
                int resultCode = -1;

                try
                {
                    URL urlObj = new URL(url);
                    connection = (HttpURLConnection) urlObj.openConnection();
                    connection.setRequestMethod("GET");
                    // Allows up to 10 s to connect, then 5 s for each blocking read.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(5000);
                    InputStream inputStream = connection.getInputStream();
                    int responseCode = connection.getResponseCode();
                    String location = "";
                    if (responseCode >= HttpURLConnection.HTTP_MOVED_PERM && responseCode <= HttpURLConnection.HTTP_SEE_OTHER)
                    {
                        resultCode = 302;
                        location = connection.getHeaderField("location");
                        response.append(location);
                    }
                    else
                    {
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        // Lines are joined without their line breaks.
                        while ((line = reader.readLine()) != null)
                        {
                            response.append(line);
                        }
                        resultCode = 0;
                    }
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                    resultCode = -101;
                }
                catch (ProtocolException e)
                {
                    e.printStackTrace();
                    resultCode = -102;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    resultCode = -103;
                }
                finally
                {
                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null)
                    {
                        connection.disconnect();
                    }
                    // This runs after failures too, so each request ends in one callback to the
                    // listener it was sent with, made on this worker thread rather than the main
                    // thread. The URL's entry is dropped once its latest request has ended.
                    mListenerMap.remove(url, listener);
                    if (listener != null)
                    {
                        listener.onResult(resultCode, response.toString());
                    }
                }
            }
        }).start();
    }
}
