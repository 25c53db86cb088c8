package com.garvozo.communication;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the URL given to execute with an HTTP GET in the background and hands the response body
 * to onPostExecute; null when the fetch fails.
 */
public class HttpCommunication extends AsyncTask<String, Void, String>
{
  @Override
  protected String doInBackground(String... urls)
  {
    HttpURLConnection con = null;
    try
    {
      con = (HttpURLConnection) new URL(urls[0]).openConnection();
      if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
        return null;
      InputStream in = con.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0;)
        body.write(buf, 0, n);
      in.close();
      return body.toString("UTF-8");
    }
    catch (Exception e)
    {
      return null;
    }
    finally
    {
      if (con != null)
        con.disconnect();
    }
  }
}
