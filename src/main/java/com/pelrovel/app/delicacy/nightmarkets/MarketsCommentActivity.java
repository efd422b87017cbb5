/*
 * Shows the comments for one market and lets the user post a new one. onCreate builds the list
 * with a footer that opens the separate market app, reads the market ID from the MARKETID extra,
 * shows a progress dialog and starts the comment request with mHandler, then sets up a banner ad.
 * A 112 message carries JSON text that is parsed into MarketCommentData and shown through a new
 * MarketsCommentAdapter; a 0 message only closes the progress dialog. Posting goes through
 * DoWriteMarketMsg and does not reload the list.
 */
package com.pelrovel.app.delicacy.nightmarkets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.network.HttpHelper;
import com.pelrovel.app.delicacy.nightmarkets.http.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketsCommentActivity extends GAnalyticBaseActivity {
    private int marketId;
    ArrayList<MarketCommentData> mMarketCommentDatas;//Store new parsing data each time
    MarketsCommentAdapter mMarketsCommentAdapter;
    private ListView mListView;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first because initUI and adInit look up views in it.
        setContentView(R.layout.markets_comment_list_layout);
        initUI();
        initProgram();
        adInit();
        super.onCreate(savedInstanceState);
    }

    private void adInit() {
        adView = (AdView) findViewById(R.id.ad_view);
        // The ad is set up only when the view exists in the layout and AdManager allows ads; its
        // visibility then follows the load result.
        if (adView != null && AdManager.shouldShowAd(this)) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adView.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    private void initUI() {
        mListView = (ListView) findViewById(android.R.id.list);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.markets_list_footer, null, false);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketHelper.openMarketApp(MarketsCommentActivity.this);
            }
        });
        // The footer is added here, before setListView sets any adapter; older ListView versions
        // only accept footers in that order.
        mListView.addFooterView(footerView);
    }

    /**
     * Reads the market ID from the MARKETID extra that MarketsAdapter puts in; getInt gives 0 if
     * the key is absent.
     */
    private void initProgram() {
		/* fetched  market id */
        marketId = getIntent().getExtras().getInt("MARKETID");
		/* show progress dialog and get message start */
        showLoadingDialog();
        // The dialog is shown before the request, so either handler outcome, 112 or 0, can dismiss
        // it.
        HttpHelper.doGetMarketsComment(this, mHandler, marketId);
    }
	
	/* Shows a dialog to write a comment and sends it to the server */

    public void DoWriteMarketMsg(View mView) {
        View layout = getLayoutInflater().inflate(R.layout.user_comment_edit_layout, null);
        final EditText edit = (EditText) layout.findViewById(R.id.user_comment_edit);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle("寫評論");
        builder.setView(layout);
        builder.setPositiveButton("送出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String comment = edit.getText().toString();
                if (comment.length() > 0) {
                    HttpUtils.setAddComment(MarketsCommentActivity.this, null,
                            9, "", "食在方便使用者", marketId, comment);
                    finish();
                    NormalUtils.showToast(MarketsCommentActivity.this, "已送出");
                } else NormalUtils.showToast(MarketsCommentActivity.this, "請輸入評論");
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed and cleared before the base class teardown runs.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the thread that built the
     * activity and can touch the list and dialog directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 112:
                    // Parsing must come first because setListView builds the adapter from the
                    // freshly parsed list.
                    parseJsonToArrayList(msg.obj);
                    setListView();
                    dismissLoadingDialog();
                    break;
                case 0:
                    // The request failed.
                    dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void parseJsonToArrayList(Object obj) {
        // A new list is created on every call, so setListView never gets null. If parsing fails
        // partway, the comments read before the error are kept and the error is only logged. For
        // example, a three-item array whose second item lacks like_num yields one comment.
        mMarketCommentDatas = new ArrayList<MarketCommentData>();
        try {
            JSONArray jArray = new JSONArray(String.valueOf(obj));
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                MarketCommentData cmd = new MarketCommentData(
                        json.getString("user_name"),
                        json.getString("comment"),
                        json.getString("time"),
                        json.getInt("like_num")
                );
                mMarketCommentDatas.add(cmd);
            }
        } catch (Exception e) {
            Log.e("Json", e.toString());
        }
    }

    private void setListView() {
        mMarketsCommentAdapter = new MarketsCommentAdapter(MarketsCommentActivity.this, mMarketCommentDatas);
        mListView.setAdapter(mMarketsCommentAdapter);
    }

    /**
     * Null until showLoadingDialog runs; dismissLoadingDialog checks for that.
     */
    private ProgressDialog progressdialog;

    private void showLoadingDialog() {
        progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("讀取中，請稍候...");
        progressdialog.show();
    }

    private void dismissLoadingDialog() {
        // Dismissal errors are caught and printed rather than thrown.
        try {
            if (progressdialog != null && progressdialog.isShowing()) {
                progressdialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
