/*
 * Shows the driver's wallet summary. Each time the view is created it posts the stored driver id
 * and the device time-zone ID to the wallet history endpoint, with a progress dialog up meanwhile.
 * A success reply fills four text views: three amounts, each followed by the currency string, and
 * a last date. The dialog is dismissed on reply, on error, or when the view is destroyed.
 */
package com.ps.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class WalletFragment extends Fragment {
    TextView txtYoufave, txtPay, txtTotalamount, txtDate;
    private SessionManager sessionManager;
    private ProgressDialog pDialog;

    public WalletFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView;
            rootView = inflater.inflate(R.layout.wallet_view, container, false);
            sessionManager = new SessionManager(getActivity());
            initialize(rootView);
            // Runs on every view creation, so returning to this screen reloads the totals.
            walletVolleyRequestApi();
        return rootView;
    }

    private void initialize(View rootView) {
        txtTotalamount = (TextView) rootView.findViewById(R.id.txtTotalAmountinegp);
        txtYoufave = (TextView) rootView.findViewById(R.id.txtyouhaveamount);
        txtPay = (TextView) rootView.findViewById(R.id.txtPayamount);
        txtDate = (TextView) rootView.findViewById(R.id.txtDate);
    }

    private void walletVolleyRequestApi() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("DriverInfo/driverWalleteHistory"),
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        // The screen was left before the reply came (its dialog went with its
                        // view): there is nothing to show it on.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            pDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            // Any other message leaves the text views as the layout set them, with
                            // no toast.
                            if (jsonObject.getString("message").equals("success")) {
                                String strTotalAmount = jsonObject.getString("total_amount");
                                String strPay = jsonObject.getString("taken_by_admin");
                                String strYouhave = jsonObject.getString("taken_by_driver");
                                String strLastDate = jsonObject.getString("last_date");
                                // For example, "150" is shown as "150" followed by the
                                // R.string.egp text.
                                txtTotalamount.setText(strTotalAmount + getResources().getString(R.string.egp));
                                txtYoufave.setText(strYouhave + getResources().getString(R.string.egp));
                                txtPay.setText(strPay + getResources().getString(R.string.egp));
                                txtDate.setText(strLastDate);
                            }
                        } catch (Exception e) {
                            // A malformed reply or a missing field: the totals cannot be shown.
                            Toast.makeText(getActivity(), R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path only dismisses the dialog and logs; unlike a bad reply, it shows
                // no toast.
                try {
                    pDialog.dismiss();
                    System.out.println("login_responce...Error");
                } catch (Exception e) {
                }
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The driver id comes from the user detail kept by SessionManager.
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                // Sends the device's time-zone ID, such as "Africa/Cairo", not an offset.
                params.put("timezone",String.valueOf(TimeZone.getDefault().getID()));
                return params;
            }
        };

        // Exceptions while queuing are swallowed here as well.
        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    /**
     * The progress dialog goes with the view, so it does not outlive the activity's window.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pDialog.dismiss();
    }

}
