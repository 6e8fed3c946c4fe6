/*
 * Message-record screen: a pull-to-refresh list whose refreshes each run a background query for
 * fuel.query_history. The list shows a fixed three rows of the item layout no matter what the
 * query returns. refacsh starts the spinner and a query after a 300 ms delay, and
 * onActivityCreated calls it once for the first load. Each MyAsyncTask ends the refresh animation
 * when it finishes.
 */
package com.solsaren.honeycar.view.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.view.BaseFragment;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 我的消息
 * 
 */
public class MyMessageRecordFragment extends BaseFragment implements Irefacesh {
    
    private MyAdapter adapter;
    
    private PullToRefreshListView lv_config_mymsg_record;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_pulltorefresh_listview,
                container, false);
        lv_config_mymsg_record = (PullToRefreshListView) rootView.findViewById(R.id.listivew);
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // BOTH enables pull-down and pull-up gestures; each one runs the same unparameterised
        // query, so pulling up fetches no further page.
        lv_config_mymsg_record.setMode(PullToRefreshBase.Mode.BOTH);
        lv_config_mymsg_record.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new MyAsyncTask(mContext).execute();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new MyAsyncTask(mContext).execute();
            }
        });
        // The adapter must be set before refacsh, because the delayed refresh needs the list to be
        // attached and populated.
        adapter = new MyAdapter();
        lv_config_mymsg_record.setAdapter(adapter);
        // Starts the spinner and the load automatically on first display.
        refacsh();
    }
    
    class MyAsyncTask extends BaseAsyncTask {
        public MyAsyncTask(Activity mContext) {
            super(mContext);
        }
        
        @Override
        protected JSONObject doInBackground(String... params) {
            RequestGson requestGson = new RequestGson();
            // The method name is the only field set on the request before it is sent.
            requestGson.setMethod("fuel.query_history");
            JSONObject doc = null;
            try {
                // On ClientProtocolException or IOException the stack trace is printed and null is
                // returned, and onPostExecute passes that null on to the base class.
                doc = HttpConnection.content2Http(requestGson);
                return doc;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(JSONObject result) {
            // The spinner is stopped before the base call, so it ends whether the query succeeded
            // or returned null.
            lv_config_mymsg_record.onRefreshComplete();
            super.onPostExecute(result);
        }
        
    }
    
    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        
        @Override
        public int getCount() {
            // The row count is fixed at 3, independent of any fetched data.
            return 3;
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            if (convertView == null) {
                // Inflated rows are reused as-is on recycling, since no position-specific data is
                // bound into them.
                convertView = inflater.inflate(R.layout.activity_config_mymsg_box_item, null);
            }
            return convertView;
        }
    }
    
    @Override
    public void refacsh() {
        // new Handler() binds to the calling thread's Looper; refacsh is called from
        // onActivityCreated, so the Runnable runs on the main thread, where touching the list is
        // allowed.
        Handler handler = new Handler();
        // The 300 ms delay lets the list attach before setRefreshing; the query is then started
        // directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lv_config_mymsg_record.setRefreshing();// 赶紧让他转起来
                new MyAsyncTask(mContext).execute();
            }
        }, 300);
    }
}
