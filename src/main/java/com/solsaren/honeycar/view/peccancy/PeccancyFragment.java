/*
 * Lists fine records fetched for the car saved in user preferences, totals their amounts and
 * deducted points, and lets the user pick unprocessed records without points to pass on to
 * PeccancyCommitFragment. On start, queryData either opens the car-settings dialog, when no car
 * number is stored, or sends the list request. onSuccess and onFail tell responses apart by the
 * ids kept in query_list_id and query_address_id. The dialog's city row opens
 * AddressSelectActivity; its result goes to queryAddress, and the city response decides which
 * input rows the dialog shows. Confirming the dialog stores the inputs through SPUtil and queries
 * again, while list and the parallel list_check flags are shared by the adapter, the select-all
 * box and the hand-off button.
 */
package com.solsaren.honeycar.view.peccancy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.CarDBHelper;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.entity.City;
import com.solsaren.honeycar.entity.Peccancy;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.ResultError;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.activity.AddressSelectActivity;
import com.solsaren.honeycar.view.address.AddressSelectFragment;
import com.solsaren.honeycar.widget.EmptyView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses mContext, inflater, asyncTask and the default onFail inherited from BaseFragment; request
 * results come back through the onSuccess and onFail overrides below.
 */
public class PeccancyFragment extends BaseFragment {

    /**
     * The header and total views come from the fragment layout, but peccancy_city and
     * peccancy_city_enable belong to the dialog view and stay null until showAlert first runs, so
     * queryAddress and the address branch of onSuccess only work after the dialog exists.
     */
    private TextView peccancy_city, peccancy_city_enable, peccancy_city_name, peccancy_carNo, peccancy_count, peccancy_faKuanJinHe, peccancy_deductPoint, peccancy_select_count, peccancy_select_expense, peccancy_daiban;
    /**
     * Inputs of the car dialog, created once with it and reused on every later showAlert.
     */
    private EditText alert_peccancy_carNo, alert_peccancy_engineNo, alert_peccancy_frameNo;
    private LinearLayout peccancy_layout_city, peccancy_layout_car, peccancy_layout_engineNo, peccancy_layout_frameNo;
    private ListView main_peccancy_list;
    private MyAdapter adapter;
    /**
     * Holds the last parsed list response; list_check keeps one selection flag per record at the
     * same index and must stay the same length.
     */
    private List<Peccancy> list = new ArrayList<>();
    private List<Boolean> list_check = new ArrayList<>();
    private AppCompatCheckBox peccancy_select_all;
    private EmptyView emptyview;
    /**
     * Built lazily on the first showAlert and kept, so its views keep their listeners and
     * visibility between openings.
     */
    private AlertDialog dialog_update_car;
    /**
     * request_id is the request code for the city picker; the other two start as distinct negative
     * values and are overwritten with each request's id, so a response is matched only against the
     * latest request of its kind.
     */
    private int request_id = 233, query_address_id = -1, query_list_id = -2;
    private ImageButton peccancy_replace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_peccancy_main, container, false);
        main_peccancy_list = (ListView) rootView.findViewById(R.id.main_peccancy_list);
        peccancy_carNo = (TextView) rootView.findViewById(R.id.peccancy_carNo);
        peccancy_city_name = (TextView) rootView.findViewById(R.id.peccancy_city_name);
        peccancy_count = (TextView) rootView.findViewById(R.id.peccancy_count);
        peccancy_faKuanJinHe = (TextView) rootView.findViewById(R.id.peccancy_faKuanJinHe);
        peccancy_deductPoint = (TextView) rootView.findViewById(R.id.peccancy_deductPoint);
        peccancy_select_all = (AppCompatCheckBox) rootView.findViewById(R.id.peccancy_select_all);
        peccancy_select_count = (TextView) rootView.findViewById(R.id.peccancy_select_count);
        peccancy_select_expense = (TextView) rootView.findViewById(R.id.peccancy_select_expense);
        peccancy_daiban = (TextView) rootView.findViewById(R.id.peccancy_daiban);
        peccancy_replace = (ImageButton) rootView.findViewById(R.id.peccancy_replace);
        emptyview = (EmptyView) rootView.findViewById(R.id.emptyview);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("违章");
        setBackIcon();

        adapter = new MyAdapter();
        main_peccancy_list.setAdapter(adapter);
        // With list still empty, the adapter's notifyDataSetChanged override shows the empty view
        // before queryData either opens the dialog or sends the list request.
        emptyview.success();
        adapter.notifyDataSetChanged();
        queryData();

        // Copies the box's new state into every flag, then recomputes totals over the records that
        // can be selected: order state 0 and no deducted points.
        peccancy_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < list_check.size(); i++) {
                    list_check.set(i, peccancy_select_all.isChecked());
                }
                adapter.notifyDataSetChanged();
                int count = 0;
                float fakuai = 0, fuwu = 0, zhinajin = 0;
                // When the box was cleared nothing is summed, so the labels show 0 and 0.0.
                if (peccancy_select_all.isChecked()) {
                    for (int i = 0; i < list_check.size(); i++) {
                        if (list.get(i).getDeductPoint() <= 0 && list.get(i).getOrderState() == 0) {
                            if (!list_check.get(i)) {
                                peccancy_select_all.setChecked(false);
                            } else {
                                count++;
                                fakuai += list.get(i).getFaKuanJinHe();
                                zhinajin += list.get(i).getOverdueFine();
                                fuwu += list.get(i).getDaiBanFei();
                            }
                        }
                    }
                    // count covers only selectable records, so this forces the box on only when
                    // every record in the list is selectable and selected.
                    if (count == list_check.size()) {
                        peccancy_select_all.setChecked(true);
                    }
                }
                peccancy_select_count.setText(count + "");
                // Float concatenation gives text such as 80.0 for a fine of 50, an overdue fine of
                // 10 and a fee of 20.
                peccancy_select_expense.setText((fakuai + fuwu + zhinajin) + "");
            }
        });
        peccancy_daiban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes only selected records that are still selectable; a true flag on a record
                // with points or another order state is ignored.
                List<Peccancy> temp_list = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getDeductPoint() <= 0 && list.get(i).getOrderState() == 0) {
                        if (list_check.get(i)) {
                            temp_list.add(list.get(i));
                        }
                    }
                }
                if (temp_list.size() > 0) {
                    // Adds the commit screen into fm_null on the back stack, leaving this fragment
                    // underneath; commitAllowingStateLoss lets the commit go ahead even after
                    // state has been saved.
                    FragmentTransaction childFragmentTransaction = getFragmentManager().beginTransaction();
                    childFragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                    childFragmentTransaction.add(R.id.fm_null, PeccancyCommitFragment.getInstance(temp_list));
                    childFragmentTransaction.addToBackStack(null);
                    childFragmentTransaction.commitAllowingStateLoss();
                } else {
                    Toast.makeText(mContext, "请选择代办违章", Toast.LENGTH_SHORT).show();
                }
            }
        });
        peccancy_replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert();
            }
        });
    }

    @Override
    public void refacsh() {

    }

    /**
     * Without a stored car number the dialog opens instead of a request; otherwise the selection
     * labels are reset and the stored car, engine and frame numbers and city code (default "0")
     * are sent.
     */
    private void queryData() {
        if (TextUtils.isEmpty(SPUtil.getUserinfo(mContext, "carNo", ""))) {
            showAlert();
        } else {
            peccancy_select_count.setText("0");
            peccancy_select_expense.setText("0.00");
            RequestGson requestGson = new RequestGson();
            Map<String, String> map = new HashMap();
            map.put("carNo", SPUtil.getUserinfo(mContext, "carNo", ""));
            map.put("engineNo", SPUtil.getUserinfo(mContext, "engineNo", ""));
            map.put("frameNo", SPUtil.getUserinfo(mContext, "frameNo", ""));
            map.put("cityCode", SPUtil.getUserinfo(mContext, "cityCode", "0"));
            // The id is kept before sending so onSuccess and onFail can recognise this response.
            query_list_id = requestGson.getId();
            requestGson.setParams(map);
            requestGson.setMethod("weizhang.query_weizhang");
            asyncTask(requestGson, true);
        }
    }

    /**
     * Asks the server which inputs the chosen city needs, reading the code from the city view's
     * tag, which showAlert or onActivityResult must have set first.
     */
    private void queryAddress() {
        RequestGson requestGson = new RequestGson();
        Map<String, String> map = new HashMap();
        String city_code = peccancy_city.getTag().toString();
        // Codes listed in AddressSelectFragment.zhixiashi become their first two characters plus
        // 0100, so ab1234 is sent as ab0100.
        if (AddressSelectFragment.zhixiashi.contains(city_code)) {
            city_code = city_code.substring(0, 2) + "0100";
        }
        map.put("cityCode", city_code);
        requestGson.setParams(map);
        // Kept so onSuccess applies this response to the dialog's rows.
        query_address_id = requestGson.getId();
        requestGson.setMethod("weizhang.check_if_zhichi ");
        asyncTask(requestGson, true);
    }

    /**
     * Opens the car-settings dialog, building it on first use; later calls only refill the inputs
     * and city from storage.
     */
    private void showAlert() {
        if (dialog_update_car == null) {
            View view = inflater.inflate(R.layout.activity_peccancy_update_car, null);
            peccancy_layout_city = (LinearLayout) view.findViewById(R.id.peccancy_layout_city);
            peccancy_layout_car = (LinearLayout) view.findViewById(R.id.peccancy_layout_car);

            peccancy_city = (TextView) view.findViewById(R.id.peccancy_city);
            peccancy_city_enable = (TextView) view.findViewById(R.id.peccancy_city_enable);
            // Same id as the header's car-number view, but looked up inside the dialog view, so it
            // resolves to the dialog's input.
            alert_peccancy_carNo = (EditText) view.findViewById(R.id.peccancy_carNo);
            alert_peccancy_engineNo = (EditText) view.findViewById(R.id.peccancy_engineNo);
            alert_peccancy_frameNo = (EditText) view.findViewById(R.id.peccancy_frameNo);
            peccancy_layout_engineNo = (LinearLayout) view.findViewById(R.id.peccancy_layout_engineNo);
            peccancy_layout_frameNo = (LinearLayout) view.findViewById(R.id.peccancy_layout_frameNo);

            peccancy_layout_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker gets level 2, and its choice comes back to onActivityResult under
                    // request_id.
                    Intent intent = new Intent(mContext, AddressSelectActivity.class);
                    intent.putExtra("level", 2);
                    mContext.startActivityForResult(intent, request_id);
                }
            });
            // Not cancelable, so it closes only through its buttons, and those control closing by
            // setting the dialog's mShowing flag through reflection.
            dialog_update_car = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground)
                    .setTitle("设置车辆")
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // colse records whether the dialog must stay open; each check runs
                            // only while it is still false, so at most one toast appears per
                            // click.
                            boolean colse = false;
                            // A hidden car section means the city check reported the city
                            // unsupported or failed, so the dialog stays open without a message.
                            if (peccancy_layout_car.getVisibility() == View.GONE) {
                                colse = true;
                            }
                            if (!colse && peccancy_city.getTag() == null) {
                                colse = true;
                                Toast.makeText(mContext, "请选择查询城市", Toast.LENGTH_SHORT).show();
                            }
                            // Inputs are trimmed and upper-cased before checking and storing.
                            String carNo = alert_peccancy_carNo.getText().toString().trim().toUpperCase();
                            String engineNo = alert_peccancy_engineNo.getText().toString().trim().toUpperCase();
                            String frameNo = alert_peccancy_frameNo.getText().toString().trim().toUpperCase();
                            if (!colse && TextUtils.isEmpty(carNo)) {
                                colse = true;
                                // The toast reuses the field's hint, which onSuccess sets from the
                                // city's required length.
                                Toast.makeText(mContext, alert_peccancy_carNo.getHint(), Toast.LENGTH_SHORT).show();
                                alert_peccancy_carNo.requestFocus();
                            }
                            // A hidden engine row stores an empty engine number, so a value typed
                            // for an earlier city is not sent.
                            if (!colse && peccancy_layout_engineNo.getVisibility() == View.VISIBLE) {
                                if (TextUtils.isEmpty(engineNo)) {
                                    colse = true;
                                    Toast.makeText(mContext, alert_peccancy_engineNo.getHint(), Toast.LENGTH_SHORT).show();
                                    alert_peccancy_engineNo.requestFocus();
                                }
                            } else {
                                engineNo = "";
                            }
                            // Same rule as the engine row: a hidden frame row stores an empty
                            // frame number.
                            if (!colse && peccancy_layout_frameNo.getVisibility() == View.VISIBLE) {
                                if (TextUtils.isEmpty(frameNo)) {
                                    colse = true;
                                    Toast.makeText(mContext, alert_peccancy_frameNo.getHint(), Toast.LENGTH_SHORT).show();
                                    alert_peccancy_frameNo.requestFocus();
                                }
                            } else {
                                frameNo = "";
                            }
                            if (colse) {
                                try {
                                    // mShowing is looked up on the superclass of the dialog's
                                    // runtime class; if the lookup fails the stack trace is
                                    // printed and the flag is left unchanged.
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    //   将mShowing设为false，使对话框不会被关闭
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The header shows the stored number before the new one is saved;
                                // it is set again from storage when the list response or failure
                                // arrives.
                                peccancy_carNo.setText(SPUtil.getUserinfo(mContext, "carNo", ""));
                                peccancy_count.setText("0");
                                peccancy_faKuanJinHe.setText("0");
                                peccancy_deductPoint.setText("0");
                                // These saved values are what queryData and later showAlert calls
                                // read.
                                SPUtil.putUserinfo(mContext, "carNo", carNo);
                                SPUtil.putUserinfo(mContext, "engineNo", engineNo);
                                SPUtil.putUserinfo(mContext, "frameNo", frameNo);
                                SPUtil.putUserinfo(mContext, "cityCode", peccancy_city.getTag().toString());
                                // Clearing the list and notifying shows the empty view until the
                                // new response arrives.
                                list.clear();
                                adapter.notifyDataSetChanged();
                                queryData();
                                try {
                                    // Setting the flag back also undoes a false left by an earlier
                                    // failed check, so this confirm closes the dialog.
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    //   恢复mShowing为true，允许对话框关闭
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Restores mShowing in case a failed confirm left it false, so Cancel
                            // closes the dialog.
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                //   恢复mShowing为true，允许对话框关闭
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        }
        // Prefills from stored values, falling back to CarDBHelper; the frame field falls back to
        // its vin entry.
        alert_peccancy_carNo.setText(SPUtil.getUserinfo(mContext, "carNo", CarDBHelper.getString(mContext, "carNo", "")));
        alert_peccancy_engineNo.setText(SPUtil.getUserinfo(mContext, "engineNo", CarDBHelper.getString(mContext, "engineNo", "")));
        alert_peccancy_frameNo.setText(SPUtil.getUserinfo(mContext, "frameNo", CarDBHelper.getString(mContext, "vin", "")));
        // When the stored code has no name, the placeholder text stays and no city check is sent;
        // a known code sets the tag and asks which inputs it needs.
        String cityName = CityDBHelper.getCityNameByCode(mContext, SPUtil.getUserinfo(mContext, "cityCode", "0"));
        if (TextUtils.isEmpty(cityName)) {
            peccancy_city.setText("选择城市");
        } else {
            peccancy_city.setText(cityName);
            peccancy_city.setTag(SPUtil.getUserinfo(mContext, "cityCode", "0"));
            queryAddress();
        }
        // Calling dismiss first lets show redisplay the reused dialog whether it is on screen or
        // not.
        dialog_update_car.dismiss();
        dialog_update_car.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result carrying request_id.
        if (resultCode == Activity.RESULT_OK && request_id == requestCode) {
            String code = data.getStringExtra("city_code");
            // When the picked code's parent is listed in zhixiashi the parent code is used; a
            // parent of "0" skips that check, and queryAddress may rewrite the code again.
            String parent_city_code = CityDBHelper.getCityDBHelper(mContext).getParentCode(code);
            if (!"0".equals(parent_city_code)) {
                if (AddressSelectFragment.zhixiashi.contains(parent_city_code)) {
                    code = parent_city_code;
                }
            }
            peccancy_city.setText(CityDBHelper.getCityNameByCode(mContext, code));
            peccancy_city.setTag(code);
            queryAddress();
        }
    }

    @Override
    public void onSuccess(int requestId, String result) {
        // A null result is ignored; otherwise the response is routed by its request id.
        if (result != null) {
            Gson gson = new Gson();
            if (requestId == query_list_id) {
                // Replaces the list field with the parsed list; the adapter reads the field on
                // every call, so it sees the new records at once.
                list = gson.fromJson(result, new TypeToken<List<Peccancy>>() {
                }.getType());
                peccancy_count.setText(list.size() + "");
                // Rebuilt so there is one true flag per new record, keeping both lists the same
                // length.
                list_check.clear();
                float fakuai = 0, zhinajin = 0;
                int deductPoint = 0, count = 0;
                // For two unprocessed records, A with fine 100 and 3 points, B with fine 50,
                // overdue fine 10, fee 20 and no points, this gives fakuai 150, deductPoint 3,
                // count 1 and zhinajin 80.
                for (int i = 0; i < list.size(); i++) {
                    list_check.add(true);
                    // Only order state 0 adds to the header totals; only those without points add
                    // to the selection count and expense.
                    if (list.get(i).getOrderState() == 0) {
                        fakuai += list.get(i).getFaKuanJinHe();
                        deductPoint += list.get(i).getDeductPoint();
                        if (list.get(i).getDeductPoint() <= 0) {
                            count++;
                            zhinajin += list.get(i).getFaKuanJinHe() + list.get(i).getOverdueFine() + list.get(i).getDaiBanFei();
                        }
                    }
                }
                peccancy_faKuanJinHe.setText(fakuai + "");
                peccancy_deductPoint.setText(deductPoint + "");
                // All flags start true, so select-all appears checked and the selection labels
                // match the totals just computed.
                peccancy_select_all.setChecked(true);
                peccancy_select_count.setText(count + "");
                peccancy_select_expense.setText(zhinajin + "");
                adapter.notifyDataSetChanged();
                peccancy_carNo.setText(SPUtil.getUserinfo(mContext, "carNo", ""));
                peccancy_city_name.setText(CityDBHelper.getCityNameByCode(mContext, SPUtil.getUserinfo(mContext, "cityCode", "")));
            } else if (requestId == query_address_id) {
                City city = gson.fromJson(result, City.class);
                // An isenable of 0 hides the car inputs and shows the unsupported notice, which
                // also keeps the dialog open on confirm.
                if (city.getIsenable() == 0) {
                    peccancy_layout_car.setVisibility(View.GONE);
                    peccancy_city_enable.setVisibility(View.VISIBLE);
                } else {
                    peccancy_layout_car.setVisibility(View.VISIBLE);
                    peccancy_city_enable.setVisibility(View.GONE);
                }
                // A length of 99 shows the field with a plain hint, a positive length shows it
                // with the length in the hint, and zero or less hides it, so confirm skips it.
                if (city.getEngineLength() == 99) {
                    peccancy_layout_engineNo.setVisibility(View.VISIBLE);
                    alert_peccancy_engineNo.setHint("请输入发动机号");
                } else if (city.getEngineLength() > 0) {
                    peccancy_layout_engineNo.setVisibility(View.VISIBLE);
                    alert_peccancy_engineNo.setHint("请输入发动机号" + city.getEngineLength() + "位");
                } else {
                    peccancy_layout_engineNo.setVisibility(View.GONE);
                }
                // Same rule as the engine row, applied to the frame row and its hint.
                if (city.getFrameLength() == 99) {
                    peccancy_layout_frameNo.setVisibility(View.VISIBLE);
                    alert_peccancy_frameNo.setHint("请输入车架号");
                } else if (city.getFrameLength() > 0) {
                    peccancy_layout_frameNo.setVisibility(View.VISIBLE);
                    alert_peccancy_frameNo.setHint("请输入车架号后" + city.getFrameLength() + "位");
                } else {
                    peccancy_layout_frameNo.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onFail(int requestId, String error) {
        // A failed list request parses the error body as ResultError and shows its message in the
        // empty view.
        if (requestId == query_list_id) {
            Gson gson = new Gson();
            ResultError resultError = gson.fromJson(error, ResultError.class);
            emptyview.setEmptyInfo(R.drawable.icon_empty_order, resultError.getMessage());
            emptyview.success();
            // The header still shows the stored car and city, so it matches what the dialog saved.
            peccancy_carNo.setText(SPUtil.getUserinfo(mContext, "carNo", ""));
            peccancy_city_name.setText(CityDBHelper.getCityNameByCode(mContext, SPUtil.getUserinfo(mContext, "cityCode", "")));
        } else {
            // Any other failure, such as the city check, hides the car section and shows the
            // unsupported notice before the base handler runs.
            peccancy_layout_car.setVisibility(View.GONE);
            peccancy_city_enable.setVisibility(View.VISIBLE);
            super.onFail(requestId, error);
        }
    }

    /**
     * Reads list and list_check directly, so both must be changed before notifyDataSetChanged is
     * called.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Peccancy getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id because records carry no id used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_peccancy_main_item, null);
                viewHolder.peccancy_item_faKuanJinHe = (TextView) convertView.findViewById(R.id.peccancy_item_faKuanJinHe);
                viewHolder.peccancy_item_overdueFine = (TextView) convertView.findViewById(R.id.peccancy_item_overdueFine);
                viewHolder.peccancy_item_deductPoint = (TextView) convertView.findViewById(R.id.peccancy_item_deductPoint);
                viewHolder.peccancy_item_weiFaSheJiang = (TextView) convertView.findViewById(R.id.peccancy_item_weiFaSheJiang);
                viewHolder.peccancy_item_weiFaDiZhi = (TextView) convertView.findViewById(R.id.peccancy_item_weiFaDiZhi);
                viewHolder.peccancy_item_weiFaXinWeiMingCheng = (TextView) convertView.findViewById(R.id.peccancy_item_weiFaXinWeiMingCheng);
                viewHolder.peccancy_item_daibanfei = (TextView) convertView.findViewById(R.id.peccancy_item_daibanfei);
                viewHolder.peccancy_item_check = (AppCompatCheckBox) convertView.findViewById(R.id.peccancy_item_check);
                viewHolder.peccancy_item_oreder_state = (TextView) convertView.findViewById(R.id.peccancy_item_oreder_state);
                viewHolder.peccancy_itemr_state = (TextView) convertView.findViewById(R.id.peccancy_itemr_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Peccancy peccancy = getItem(position);
            viewHolder.peccancy_item_faKuanJinHe.setText(peccancy.getFaKuanJinHe() + "");
            viewHolder.peccancy_item_overdueFine.setText(peccancy.getOverdueFine() + "");
            viewHolder.peccancy_item_deductPoint.setText(peccancy.getDeductPoint() + "");
            viewHolder.peccancy_item_weiFaSheJiang.setText(peccancy.getWeiFaSheJiang());
            viewHolder.peccancy_item_weiFaDiZhi.setText(peccancy.getWeiFaDiZhi());
            viewHolder.peccancy_item_weiFaXinWeiMingCheng.setText(peccancy.getWeiFaXinWeiMingCheng());
            viewHolder.peccancy_item_daibanfei.setText(peccancy.getDaiBanFei() + "");
            // Recycled rows may carry another record's visibility, so the checkbox and extra state
            // label are hidden first and shown again per record below.
            viewHolder.peccancy_item_check.setVisibility(View.GONE);
            viewHolder.peccancy_itemr_state.setVisibility(View.GONE);

            // State 0 shows as unprocessed; with points it shows the extra label instead of a
            // checkbox and cannot be selected; states 1 and 2 only change the state text and
            // color.
            switch (peccancy.getOrderState()) {
                case 0:
                    viewHolder.peccancy_item_oreder_state.setText("未处理");
                    viewHolder.peccancy_item_oreder_state.setTextColor(mContext.getResources().getColor(R.color.green));
                    if (peccancy.getDeductPoint() > 0) {
                        viewHolder.peccancy_item_check.setVisibility(View.GONE);
                        viewHolder.peccancy_itemr_state.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.peccancy_item_check.setVisibility(View.VISIBLE);
                        viewHolder.peccancy_itemr_state.setVisibility(View.GONE);
                        // The checkbox reflects the stored flag, not the recycled view's previous
                        // state.
                        viewHolder.peccancy_item_check.setChecked(list_check.get(position));
                        // A new listener is set on each bind so it captures this row's current
                        // position; it stores the flag and recomputes the totals as the select-all
                        // handler does.
                        viewHolder.peccancy_item_check.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppCompatCheckBox checkBox = (AppCompatCheckBox) v;
                                list_check.set(position, checkBox.isChecked());
                                int count = 0;
                                float fakuai = 0, fuwu = 0, zhinajin = 0;
                                for (int i = 0; i < list_check.size(); i++) {
                                    Peccancy every_peccancy = getItem(i);
                                    if (every_peccancy.getDeductPoint() <= 0 && every_peccancy.getOrderState() == 0) {
                                        if (!list_check.get(i)) {
                                            peccancy_select_all.setChecked(false);
                                        } else {
                                            count++;
                                            fakuai += every_peccancy.getFaKuanJinHe();
                                            zhinajin += every_peccancy.getOverdueFine();
                                            fuwu += every_peccancy.getDaiBanFei();
                                        }
                                    }
                                }
                                // As with select-all, this re-checks the box only when every
                                // record in the list is selectable and selected.
                                if (count == list_check.size()) {
                                    peccancy_select_all.setChecked(true);
                                }
                                peccancy_select_count.setText(count + "");
                                peccancy_select_expense.setText((fakuai + fuwu + zhinajin) + "");
                            }
                        });
                    }
                    break;
                case 1:
                    viewHolder.peccancy_item_oreder_state.setText("处理中");
                    viewHolder.peccancy_item_oreder_state.setTextColor(mContext.getResources().getColor(R.color.subject));
                    break;
                case 2:
                    viewHolder.peccancy_item_oreder_state.setText("已处理");
                    viewHolder.peccancy_item_oreder_state.setTextColor(mContext.getResources().getColor(R.color.font));
                    break;
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // An empty list shows the default no-records message, replacing any error text set by
            // onFail; a non-empty list hides the empty view.
            if (getCount() == 0) {
                emptyview.setEmptyInfo(R.drawable.icon_empty_order, "该地区无违章信息");
                emptyview.success();
                emptyview.setVisibility(View.VISIBLE);
            } else {
                emptyview.setVisibility(View.GONE);
            }
            super.notifyDataSetChanged();
        }

        /**
         * Caches one row's views so getView avoids repeated findViewById calls on recycled rows.
         */
        class ViewHolder {
            TextView peccancy_item_faKuanJinHe, peccancy_item_overdueFine, peccancy_item_deductPoint, peccancy_item_weiFaSheJiang, peccancy_item_weiFaDiZhi, peccancy_item_weiFaXinWeiMingCheng, peccancy_item_daibanfei, peccancy_item_oreder_state, peccancy_itemr_state;
            AppCompatCheckBox peccancy_item_check;
        }
    }
}
