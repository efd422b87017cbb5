/*
 * Callbacks reporting an ad's lifecycle by ad id: ready, shown, finished, closed with a code, or
 * failed.
 */
package com.vm5.adplay;

public interface AdplayListener {
  public void onAdplayReady(String ad_id);

  public void onAdplayShown(String ad_id);

  public void onAdplayFinished(String ad_id);

  public void onAdplayClosed(String ad_id, AdplayCloseCode close_code, int code);

  public void onAdplayError(String ad_id, AdplayErrorCode error_code);
}
