/*
 * Shows the account tab: a login panel with email and Facebook buttons when signed out, or the
 * user's name, picture and coupon balance when signed in. The view is built once by viewInit and
 * kept in rootView. setView then refreshes it on resume, on logout, and after sign-in completes
 * through mSignInListener, which is registered with UserHelper. When EnvProperty.isCouponEnable is
 * set, the coupon section is shown and the point balance is fetched with HttpRestClient and
 * written into pointText. Clicks on the policy link, email login and logout all go through the
 * shared mClickListener switch.
 */
package com.pelrovel.app.delicacy.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.PhoneCallUtils;
import com.pelrovel.app.delicacy.coupon.CouponApiHandler;
import com.pelrovel.app.delicacy.coupon.CouponInfoHelper;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.http.HttpRestClient;
import com.pelrovel.app.delicacy.landing.MainTabActivity;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountFragment extends Fragment {
    /**
     * Token from the last successful Facebook login, handed to FacebookLoginHelper to register the
     * user with the server.
     */
    private AccessToken accessToken;

    /**
     * Kept across onCreateView calls so the fragment keeps its widgets when its view is recreated;
     * it is the same object as mView, which updateCouponTitle searches.
     */
    private View rootView;
    private View mView;

    private LinearLayout userInfoLayout;
    private LinearLayout userInfoLayoutBase;
    private TextView userNameTxt;
    private TextView userLoginRemarkTxt;
    private TextView userPointTxt;
    private ProfilePictureView userPicImg;
    private TextView loginPolicy;
    private RelativeLayout loginLayout;
    private Button emailLoginBtn;
    private RelativeLayout logoutView;
    private LoginButton fbLoginBtn;
    /**
     * Assigned only when coupons are enabled, so every use of it in setView is guarded by the same
     * flag.
     */
    private TextView pointText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("=====>", "AppleFragment onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("=====>", "AppleFragment onCreateView");
        setHasOptionsMenu(true);
        // Only the first call inflates the layout and registers the sign-in listener; later calls
        // reuse rootView.
        if (rootView == null) {
            UserHelper.setSignInListener(mSignInListener);
            rootView = viewInit(inflater);
            setView();
        }
        // A reused rootView may still be attached to the previous container, and a view can have
        // only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Sets the coupon row text to the unused-coupon prompt or the purchase-list label, depending
     * on CouponInfoHelper.hasCouponToUse; does nothing before viewInit has set mView.
     */
    private void updateCouponTitle() {
        if (mView != null) {
            TextView orderText = (TextView) mView.findViewById(R.id.account_coupon_order_text);
            if (CouponInfoHelper.hasCouponToUse(getActivity())) {
                orderText.setText("有券未用！點此處使用");
            } else {
                orderText.setText("查看購買清單");
            }
        }
    }

    private View viewInit(LayoutInflater inflater) {
        // Inflated without a parent; the fragment framework attaches the returned view to its
        // container.
        mView = inflater.inflate(R.layout.account_layout, null);

        userInfoLayout = (LinearLayout) mView.findViewById(R.id.account_user_info_layout);
        userInfoLayoutBase = (LinearLayout) mView.findViewById(R.id.account_user_info_layout_base);
        userNameTxt = (TextView) mView.findViewById(R.id.account_user_name_txt);
        userLoginRemarkTxt = (TextView) mView.findViewById(R.id.account_user_login_remark_txt);
        userPointTxt = (TextView) mView.findViewById(R.id.account_user_point_txt);
        userPicImg = (ProfilePictureView) mView.findViewById(R.id.account_user_pic_img);
        loginPolicy = (TextView) mView.findViewById(R.id.account_login_policy);
        // OR-ing the underline flag into the current paint flags keeps the other flags already
        // set.
        loginPolicy.setPaintFlags(loginPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginPolicy.setOnClickListener(mClickListener);
        userInfoLayoutBase.setOnClickListener(mClickListener);

        // Coupon widgets are wired and the first point fetch is started only under this flag;
        // otherwise pointText stays null.
        if (EnvProperty.isCouponEnable) {
            mView.findViewById(R.id.account_coupon_info_container).setVisibility(View.VISIBLE);
            View doShowOrder = mView.findViewById(R.id.account_coupon_order);
            doShowOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both coupon actions go ahead only when checkNetworkWithDialog returns true.
                    if (ErrorHelper.checkNetworkWithDialog(getActivity())) {
                        CouponInfoHelper.toCouponOrderPage(getActivity());
                    }
                }
            });
            View problemContact = mView.findViewById(R.id.account_coupon_problem_contact);
            problemContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ErrorHelper.checkNetworkWithDialog(getActivity())) {
                        doShowConsumeProblemDialog();
                    }
                }
            });
            pointText = (TextView) mView.findViewById(R.id.account_coupon_point_text);
            updateCouponTitle();
            getUserCouponPointFromServer();
        }

        this.loginLayout = (RelativeLayout) mView.findViewById(R.id.account_login_layout);
        emailLoginBtn = (Button) mView.findViewById(R.id.account_login_btn_email);
        emailLoginBtn.setOnClickListener(mClickListener);
        logoutView = (RelativeLayout) mView.findViewById(R.id.account_logout_view);
        logoutView.setOnClickListener(mClickListener);


        fbLoginBtn = (LoginButton) mView.findViewById(R.id.account_login_btn_fb);
        // Requests the basic profile and friend-list read permissions on Facebook login.
        fbLoginBtn.setReadPermissions(Arrays.asList(
                "public_profile", "user_friends"));
        // Registered with the callback manager held by the FacebookLoginHelper singleton, so the
        // login result is delivered through that shared manager.
        fbLoginBtn.registerCallback(FacebookLoginHelper.getSingleInstance().getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                Log.e("QQQQ", "fb login success. access token got.");
                // The loading dialog stays up while the token is registered; dismissLoadingDialog
                // is called later in updateView and in mSignInListener.onError.
                LoadingHelper.showLoadingDialog(getActivity(), "請稍候");
                FacebookLoginHelper.registerFbToServer(getActivity(), accessToken);
            }

            @Override
            public void onCancel() {
                // Cancel and error are only logged, so the login panel stays as it was.
                Log.e("QQQQ", "fb login onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("QQQQ", "fb login onError:"+exception.toString());
            }
        });

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("=====>", "AppleFragment onActivityCreated");
    }

    // implement SignInListener
    SignInListener mSignInListener = new SignInListener() {

        // Shows the loading dialog only when the host is a MainTabActivity whose current tab index
        // is 2; any other host makes the cast throw, and the catch swallows it so no dialog
        // appears.
        @Override
        public void onSendRequest() {
            try {
                if (((MainTabActivity) getActivity()).getCurrentTabIndex() == 2) {
                    LoadingHelper.showLoadingDialog(getActivity(), "請稍候");
                }
            } catch(Exception x) {
                // nothing
            }
        }

        @Override
        public void onCompleted() {
            // Refreshes the panels for the new login state, then sends the user info; when hosted
            // in AccountFragmentActivity, a success toast is shown and that activity is finished.
            setView();
            UserHelper.getSingleInstance().doSendUserInfo();
            if (getActivity() instanceof AccountFragmentActivity) {
                Toast.makeText(getActivity(), "已成功登入", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }

        @Override
        public void onError(String msg) {
            // Shows the error message and closes any loading dialog opened in onSendRequest or
            // after Facebook login.
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            LoadingHelper.dismissLoadingDialog();
        }
    };

    /**
     * Chooses the visible panel from UserHelper.isLogin; called from onCreateView, onResume,
     * sign-in completion and logout.
     */
    private void setView() {
        if (!UserHelper.isLogin(getActivity())) {
            userInfoLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            if (EnvProperty.isCouponEnable) {
                // Clears the balance left from the previous user once the login panel is shown.
                pointText.setText("");
            }
        } else {
            userInfoLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            updateView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setView();
    }

    private void updateView() {
        // Without cached user data the panel is left unfilled and the loading dialog is not
        // dismissed here.
        if (!UserHelper.getSingleInstance().hasUserData()) {
            Log.e("QQQQ", "xxxxxx NO USER DATA");
            return;
        }

        String userLoginRemarkStr = "";
        // Login state 2 is the Facebook case (no remark, profile picture set) and state 1 shows
        // the email address; any other value leaves the remark empty.
        if (UserHelper.checkLoginState(getActivity()) == 2) {
            userLoginRemarkStr = "";
        } else if (UserHelper.checkLoginState(getActivity()) == 1) {
            userLoginRemarkStr = "帳號：" + UserHelper.getSingleInstance().getLoginEmailAddress();
        }
        userLoginRemarkTxt.setText(userLoginRemarkStr);

        userNameTxt.setText(UserHelper.getSingleInstance().getUserPojo().getUserName());

        if (UserHelper.checkLoginState(getActivity()) == 2) {
            // user already logged in with facebook
            Profile profile = Profile.getCurrentProfile();
            userPicImg.setProfileId(profile.getId());
        }

        // Reaching this point means the user panel is filled, which ends the loading dialog shown
        // during sign-in.
        LoadingHelper.dismissLoadingDialog();

        userPointTxt.setText("已在雲端保存您的收藏");
        if (EnvProperty.isCouponEnable) {
            updateCouponTitle();
            // The balance is fetched again on every logged-in refresh, including each onResume.
            getUserCouponPointFromServer();
        }
    }

    private void showLoginPolicay() {
        CommonUtils.openBrowser(getActivity(), "http://privacy.example/policy.html");
    }

    private void toEmailLogin() {
        Intent intent = new Intent(getActivity(), EmailLoginActivity.class);
        getActivity().startActivity(intent);
    }

    // implement onclick listener
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id; the user info block also uses this listener but has no case,
            // so its clicks fall to default and do nothing.
            switch (v.getId()) {
                case R.id.account_login_policy:
                    showLoginPolicay();
                    break;
                case R.id.account_login_btn_email:
                    toEmailLogin();
                    break;
                case R.id.account_logout_view:
                    showSignoutConfirmDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests the point balance for the current user token; with a null or empty token nothing is
     * requested and pointText keeps its value.
     */
    private void getUserCouponPointFromServer() {
        String token = UserHelper.getSingleInstance().getUserPojo().getUserToken();
        if (token == null || token.length() == 0) {
            return;
        }
        String url = CouponApiHandler.getUrlUserCouponPointByToken(token);
        Log.e("QQQQ", "xxxxxx getUrlUserCouponPointByToken");
        // The response arrives asynchronously; success passes the JSON object to
        // updateCouponPoint, while failure only runs the base handler, so the label stays
        // unchanged.
        HttpRestClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.e("QQQQ", "xxxxxxx coupon point obj: " + response);
                        updateCouponPoint(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Reads user_coupon_points as a string and shows it as the balance, e.g.
     * {"user_coupon_points":"150"} displays 150 元; a missing key makes getString throw, and the
     * catch shows 0 instead.
     */
    private void updateCouponPoint(JSONObject obj) {
        try {
            String point = obj.getString("user_coupon_points");
            if (point == null || point.length() == 0) {
                pointText.setText("我的購物金：" + point + " 元");
            }
            pointText.setText("我的購物金：" + point + " 元");
        } catch (Exception e) {
            e.printStackTrace();
            pointText.setText("我的購物金：0 元");
        }
    }

    /**
     * Logout runs only after the user confirms; setView then rebuilds the panels from the new
     * login state.
     */
    private void showSignoutConfirmDialog() {
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setTitle("訊息")
                .setMessage("是否確定要登出？")
                .setPositiveButton("登出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UserHelper.getSingleInstance().doLogout();
                        setView();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();
    }

    /**
     * Lists troubleshooting steps for a failed redemption and offers a direct call to support
     * through makePhoneCallWithPermissionRequest; the neutral button only closes the dialog.
     */
    public void doShowConsumeProblemDialog() {
        String msg = "請檢查：\n" +
                "1. 網路連線暢通\n" +
                "2. 按back退出程式後重新進入\n" +
                "3. 還有問題請直接聯絡客服";
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setTitle("無法兌換？")
                .setMessage(msg)
                .setPositiveButton("直接聯絡客服", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PhoneCallUtils.makePhoneCallWithPermissionRequest(getActivity(), "0900000000");
                    }
                })
                .setNeutralButton("我先試試", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();
    }

}
