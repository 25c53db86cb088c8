/*
 * Sends a query string through the inherited execute and, once onPostExecute gets the result,
 * passes that string to the listener if one has been set.
 */
package com.garvozo.communication;

public class GoogleLocationHelper extends HttpCommunication
{
  private AsyncTaskCompleteListener callback = null;
  public void setTaskCompleteListenerCallback(AsyncTaskCompleteListener callback)
  {
    this.callback = callback;
  }
  
  public void sendRequest(String queryString)
  {
    execute(queryString);
  }
  
  @Override
  protected void onPostExecute(String result)
  {
    if (callback != null)
      callback.onTaskComplete(result);
  }
}
