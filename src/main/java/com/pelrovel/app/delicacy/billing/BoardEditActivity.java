package com.pelrovel.app.delicacy.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.UserAccountHelper;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.network.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a store owner edit the store's board and menu text. The store detail page opens it only
 * after BoardInfoHelper.isAccountMappingIndex has granted the account; it sets both static fields
 * first.
 */
public class BoardEditActivity extends GAnalyticBaseActivity {

    public static ItemPOJO foodItem = null;
    public static boolean shouldShowConfirmDialog = false;

    private EditText boardText;
    private EditText menuText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (foodItem == null) {
            finish();
            return;
        }
        setContentView(R.layout.board_edit_page);
        getSupportActionBar().setTitle(foodItem.getName());

        boardText = (EditText) findViewById(R.id.board_edit_board_text);
        menuText = (EditText) findViewById(R.id.board_edit_menu_text);

        // The current board texts are the starting point; without a board, the store's menu.
        ItemBoardInfoPOJO pojo = BoardInfoHelper.getBoardInfoPOJOById(foodItem.getIndex());
        if (pojo != null) {
            boardText.setText(pojo.getBoardInfo());
            menuText.setText(pojo.getMenuInfo());
        } else {
            menuText.setText(foodItem.getMenu());
        }

        if (shouldShowConfirmDialog) {
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle("訊息")
                    .setMessage("確定要編輯此店家的公佈欄嗎？")
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.common_ok), null)
                    .setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
    }

    /**
     * Posts the texts with the store index and the owner's account, puts them into the board
     * cache so the detail page shows them on return, and closes.
     */
    public void DoSendBoardInfo(View view) {
        String board = boardText.getText().toString().trim();
        String menu = menuText.getText().toString().trim();
        try {
            JSONObject obj = new JSONObject();
            obj.put("_id", foodItem.getIndex());
            obj.put("ACCOUNT", UserAccountHelper.getUserGoogleAccount(this, true));
            obj.put("DEVICE_ID", DeviceUtils.getDeviceGUID(this));
            obj.put("BOARD_INFO", board);
            obj.put("MENU_INFO", menu);
            HttpHelper.postData(this, obj.toString(), HttpHelper.setBoardInfoUrl, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BoardInfoHelper.setBoardInfoById(foodItem.getIndex(), board, menu);
        finish();
    }
}
