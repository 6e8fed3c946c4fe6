/*
 * Reads the mileage the user types and sends it in a "user.commit_mileage" request. When the reply
 * counts as success, it stores the mileage in preferences as a float and broadcasts
 * "first_conntent_to_next" with step 3. Views are looked up in onCreateView, and the click
 * listener is attached in onActivityCreated, which runs after it.
 */
package com.solsaren.honeycar.view.box;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class FCSetMildageFragment extends BaseFragment implements View.OnClickListener {
    private EditText fc_set_mildage_edt;
    private Button first_conntent_to_next;

    @Override
    public void onSuccess(int requestId, String result) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the next button has this listener, so onClick needs no id check.
        first_conntent_to_next.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.activity_box_first_conntent_set_mildage, container, false);

        fc_set_mildage_edt = (EditText) contentView.findViewById(R.id.fc_set_mildage_edt);
        first_conntent_to_next = (Button) contentView.findViewById(R.id.first_conntent_to_next);
        return contentView;
    }

    @Override
    public void refacsh() {
    }

    @Override
    public void onClick(View v) {
        final String new_mildage = fc_set_mildage_edt.getText().toString();
        // Empty input shows a prompt asking for the current mileage and sends nothing.
        if (TextUtils.isEmpty(new_mildage)) {
            Toast.makeText(mContext, "请输入当前里程", Toast.LENGTH_SHORT).show();
        } else {
            new BaseAsyncTask(mContext) {

                @Override
                protected JSONObject doInBackground(String... params) {
                    RequestGson requestGson = new RequestGson();
                    requestGson.setMethod("user.commit_mileage");
                    // The mileage is sent as the raw typed string and is the only request
                    // parameter.
                    requestGson.setParams(new_mildage);
                    JSONObject result = null;
                    try {
                        result = HttpConnection.content2Http(requestGson);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        String result_str = HttpConnection.isSuccess(mContext, result);
                        // A null or empty string from isSuccess counts as failure, which leaves
                        // preferences unchanged and sends no broadcast.
                        if (result_str != null && !"".equals(result_str)) {
                            // The value is parsed only after the server accepts it; text such as
                            // "12.5" is stored as 12.5f under "mileage".
                            SPUtil.putUserinfo(mContext, "mileage", Float.parseFloat(new_mildage));
                            Intent intent = new Intent("first_conntent_to_next");
                            intent.putExtra("first_conntent_next_to", 3);
                            AppUtil.sendLocalBroadcast(mContext, intent);
                        }
                    }
                }
            }.execute();
        }
    }
}
