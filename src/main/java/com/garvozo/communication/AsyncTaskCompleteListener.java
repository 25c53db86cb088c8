/*
 * Declares the callback that receives a finished task's string result.
 */
package com.garvozo.communication;

public interface AsyncTaskCompleteListener
{
  void onTaskComplete(String result);
}
