/*
 * Shows one list of coupon orders of a given type and routes a tapped order by its status. The
 * constructor stores the type and the JSON orders and copies them into the arguments, and
 * onCreateView reads them back when the fragment was built with the empty constructor. The list
 * view is built once per instance and reused afterwards. Status 1 opens the coupon detail screen
 * with the order, status 0 offers to resume payment in a browser screen, and any other status
 * shows an alert that the order cannot be used.
 */
package com.pelrovel.app.delicacy.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.payment.PaymentBrowserActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponOrderListFragment extends Fragment {

    private View rootView;
    private ListView lv;

    /**
     * The type and orders are set by the constructor and kept in the arguments too, so a page the
     * system rebuilds with the empty constructor after the activity is recreated reads them back.
     */
    public int orderType;
    private JSONArray orderArr;

    public CouponOrderListFragment() {
    }

    public CouponOrderListFragment(int type, JSONArray arr) {
        super();
        orderType = type;
        orderArr = arr;
        Bundle args = new Bundle();
        args.putInt("ORDER_TYPE", type);
        // String.valueOf turns a null array into the text "null", which fails to parse on restore
        // and leaves orderArr null.
        args.putString("ORDER_ARR", String.valueOf(arr));
        setArguments(args);
    }

    /**
     * Counts the orders of its type: from the list once onCreateView() has built it, from the
     * orders before that (a page the pager restored after the screen turned stands in for this
     * one). Returns 0 when there are no orders to read, because the exception is caught.
     */
    public int getCount() {

        int count = 0;

        try {
            count = lv != null ? lv.getAdapter().getCount()
                    : CouponInfoHelper.getOrderPojoArrFromJsonArr(orderType, orderArr).size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built only on the first call. Later calls return the same rootView, so the
        // adapter and the click listener are set once per fragment instance.
        if (rootView == null) {
            // orderArr is null here when the empty constructor ran, so the type and the orders are
            // read back from the arguments.
            if (orderArr == null && getArguments() != null) {
                orderType = getArguments().getInt("ORDER_TYPE");
                try {
                    orderArr = new JSONArray(getArguments().getString("ORDER_ARR"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            rootView = inflater.inflate(R.layout.coupon_order_list_layout, null);

            lv = (ListView) rootView.findViewById(R.id.order_list);

            final OrderListAdapter adapter = new OrderListAdapter(this.getActivity(), orderType, orderArr);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The adapter's item is cast to OrderPojo, and this click is the only caller
                    // of toOrderConsumePage.
                    toOrderConsumePage((OrderPojo)adapter.getItem(position));

                }
            });

        }
        // A reused view may still sit in the container it was first added to. Removing it there
        // lets the fragment attach it again, because a view with a parent cannot be added to
        // another container.
        ViewGroup parent = (ViewGroup)rootView.getParent();

        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Opens the payment browser at a resume URL built from the order id and the current user's
     * token. It passes FROM_TYPE 103, the coupon and its id, and empty postData and date, then
     * finishes the host activity.
     */
    private void toResumePurchaseWebviewPage(OrderPojo pojo) {
        String token = UserHelper.getSingleInstance().getUserPojo().getUserToken();
        String url = "https://coupon.shop.example/resumeOrder/" + pojo.getORDER_ID() + "/" + token;

        Log.e("QQQQ", "xxxxxxx doResumePurchase order: " + pojo.getORDER_ID());

        Intent intent = new Intent(this.getActivity(), PaymentBrowserActivity.class);
        intent.putExtra("FROM_TYPE", 103);
        intent.putExtra("url", url);
        intent.putExtra("postData", "");
        intent.putExtra("couponID", pojo.getCouponPojo().getINFO_COUPON_ID());
        intent.putExtra("couponPOJO", pojo.getCouponPojo());
        intent.putExtra("choosedDate", "");
        startActivity(intent);

        getActivity().finish();

    }

    private void toOrderConsumePage(final OrderPojo orderPojo) {

        // If order status == 1, then it is orderable to check.
        if (orderPojo.getORDER_STATUS() == 1) {

            Intent intent = new Intent(this.getActivity(), CouponItemDetailInfoActivity.class);
            intent.putExtra("coupon_pojo", orderPojo.getCouponPojo());
            intent.putExtra("coupon_index", orderPojo.getORDER_COUPON_ID());
            intent.putExtra("orderPojo", orderPojo);
            startActivity(intent);

        } else if (orderPojo.getORDER_STATUS() == 0){

            // Payment is not finished; ask user whether to continue the payment process.

            AlertDialog dialog = new AlertDialog.Builder(this.getActivity(), R.style.AlertDialogTheme)
                    .setTitle("付款未完成")
                    .setMessage("是否繼續完成付款？")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            toResumePurchaseWebviewPage(orderPojo);

                        }
                    })
                    .create();

            dialog.show();

        } else {
            // Any status other than 0 or 1 ends up here, and the button only closes the alert.
            AlertDialog dialog = new AlertDialog.Builder(this.getActivity(), R.style.AlertDialogTheme)
                    .setTitle("無法兌換")
                    .setMessage("不是可使用的訂單")
                    .setNeutralButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();

            dialog.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
