/*
 * Fetches a database download URL from a remote JSON endpoint on a background task, then, unless
 * the locally saved update date equals today's date, asks the user to confirm and downloads the
 * file over the app's local database path. The download dialog shows progress in thousandths. Row
 * counts taken before and after the download are kept in two fields, and their difference is
 * reported when the download completes. Today's date is saved only after a successful download, so
 * a later run on the same day is told no update is needed.
 */
package com.pelrovel.app.delicacy.billing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DateTimeUtils;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.dao.CommonDBHelper;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.network.HttpHelper;
import com.pelrovel.app.delicacy.update.UpdateHelper;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DbUpdateActivty extends GAnalyticBaseActivity {
	private ProgressDialog downloadProgressDialog;
	/**
	 * Set in DownloadFileAsync.onPreExecute before the download and read in
	 * showUpdateCompleteDialog; dataCountAfter is set only after a successful download.
	 */
	int dataCountBefore = 0;
	int dataCountAfter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The empty-string argument is ignored; GetHttpResultAsync.doInBackground reads no
		// parameters.
		new GetHttpResultAsync().execute("");
	}

	/**
	 * Reached both when the lookup yields an empty URL and when the saved date equals today.
	 */
	private void showNoNeedDialog() {
		showMessageAndFinish("您的美食資料為最新版本，目前不需更新");
	}

	/**
	 * Non-cancelable, so the only way out is the button, which finishes the activity.
	 */
	private void showMessageAndFinish(String message) {
		new AlertDialog.Builder(this, R.style.AlertDialogTheme)
				.setTitle("訊息")
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create().show();
	}

	/**
	 * The URL reaches DownloadFileAsync only if the user picks the positive button; cancel
	 * finishes the activity.
	 */
	private void doShowUpdateDataDialog(final String url) {
		String lastUpdateDate = CommonUtils.getSettingFromLocal(this,
				"cloud_database_update_time");
		String msg = null;
		// Plain string comparison with DateTimeUtils.getCurrentDate, so a successful update saved
		// today blocks another until that string changes.
		if (lastUpdateDate.equals(DateTimeUtils.getCurrentDate())) {
			showNoNeedDialog();
		} else {
			// An empty saved value means no successful update has been recorded yet, so no
			// previous date is shown.
			if (lastUpdateDate.length() == 0) {
				msg = "更新離線美食資料庫？";
			} else {
				msg = "上次更新時間為" + lastUpdateDate + " ，是否更新？";
			}

			new AlertDialog.Builder(this, R.style.AlertDialogTheme)
					.setTitle("美食資料更新")
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton("現在更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new DownloadFileAsync()
											.execute(new String[] { url });
								}
							})
					.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
		}
	}

	/**
	 * Called from GetHttpResultAsync.doInBackground, so the HTTP request runs off the UI thread. A
	 * JSON parse error or a missing "URL" key falls back to a fixed URL. An empty "URL" value is
	 * returned as is and read by the caller as no update needed.
	 */
	private String checkIfNeedToDownloadDatabase() {
		String downloadUrl = "";
		try {
			String resultJson = HttpHelper.getHttpResult(
					DbUpdateActivty.this,
					"http://app.example/delicacy/android_db_info.php");
			JSONObject jsonObject = new JSONObject(resultJson);
			downloadUrl = jsonObject.getString("URL");
		} catch (JSONException e) {
			e.printStackTrace();
			// default url
			downloadUrl = "http://cache.app.example/delicacy/db/android_delicacy.db";
		}
		return downloadUrl;
	}

	private void showUpdateCompleteDialog() {
		// Example: 120 rows before and 135 after gives 15 added; zero or fewer shows the message
		// without a count.
		int updateRowCount = dataCountAfter - dataCountBefore;
		String msg = null;
		if (updateRowCount <= 0) {
			msg = "美食資料庫已更新";
		} else {
			msg = "美食資料庫已更新，此次新增 " + updateRowCount + " 筆";
		}
		new AlertDialog.Builder(this, R.style.AlertDialogTheme)
				.setTitle("更新完成")
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create().show();
	}

	private void doShowDownloadProgressDialog() {
		downloadProgressDialog = new ProgressDialog(DbUpdateActivty.this);
		downloadProgressDialog.setTitle("美食資料更新中");
		downloadProgressDialog.setMessage("更新速度取決於網路連線品質，請稍候...");
		downloadProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadProgressDialog.setCancelable(false);
		// Matches the 0 to 1000 scale published by doInBackground.
		downloadProgressDialog.setMax(1000);
		downloadProgressDialog.show();
	}

	private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

		UpdateHelper updateHelper = new UpdateHelper(getApplicationContext());

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				// Is -1 when the server sends no length, which the check below uses to skip
				// progress updates.
				int fileLength = connection.getContentLength();

				// download the file
				input = new BufferedInputStream(connection.getInputStream());
				// Writes directly to the database file path, so the counts read in onPostExecute
				// come from the newly written file.
				output = new FileOutputStream(
						CommonDBHelper.getDBPath(DbUpdateActivty.this));

				byte data[] = new byte[1024];
				long total = 0;
				int count = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress in 1/1000 steps, only when the size is known
					if (fileLength > 0) {
						// total is a long, so total * 1000 cannot overflow int; e.g. 512000 of
						// 1024000 bytes gives 500.
						publishProgress((int) (total * 1000 / fileLength));
					}
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A non-null result tells onPostExecute the download failed; null means success.
				return e.toString();
			} finally {
				// Closes the streams again on every exit path and swallows close errors so they
				// cannot replace the returned result.
				try {
					if (output != null) {
						output.close();
					}
				} catch (Exception e) {
				}
				try {
					if (input != null) {
						input.close();
					}
				} catch (Exception e) {
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			// Do something before download started
			super.onPreExecute();
			// Counted on the UI thread before any bytes are written.
			dataCountBefore = FoodsDataOperator.getInstance().getDataCount();
			doShowDownloadProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Do something with the progress of download
			super.onProgressUpdate(progress);
			downloadProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Do something after the download finished
			try {
				// Dismiss errors are caught and only printed, so the result dialog below still
				// appears.
				if (downloadProgressDialog != null
						&& downloadProgressDialog.isShowing()) {
					downloadProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result != null) {
				showMessageAndFinish("美食資料庫更新失敗，請稍後再試");
				return;
			}

			dataCountAfter = FoodsDataOperator.getInstance().getDataCount();
			Log.e("QQQQ", "data count after update: " + dataCountAfter);

			// save state
			CommonUtils.saveSettingsToLocal(DbUpdateActivty.this,
					DateTimeUtils.getCurrentDate(), "cloud_database_update_time");
			showUpdateCompleteDialog();
		}
	}

	private class GetHttpResultAsync extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = checkIfNeedToDownloadDatabase();
			return url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingHelper.showLoadingDialog(DbUpdateActivty.this, "請稍候...");
		}

		@Override
		protected void onPostExecute(String url) {
			try {
				LoadingHelper.dismissLoadingDialog();
				// An empty URL means no download; any exception here is printed and no dialog is
				// shown.
				if (url.length() == 0) {
					showNoNeedDialog();
				} else {
					doShowUpdateDataDialog(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
