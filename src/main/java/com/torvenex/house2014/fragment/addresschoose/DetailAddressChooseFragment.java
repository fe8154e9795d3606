/*
 * Shows a list of project names or house numbers fetched from the server and returns the user's
 * pick to the hosting activity as its result. onActivityCreated reads the mode from the arguments
 * and starts getAddressLoadTask, whose onPostExecute takes the array named by dataKeys[type] from
 * the JSON reply, fills dataList and refreshes the adapter. A tap hands the row map to
 * itemSelected, which puts the row's title into an Intent extra, sets the result and finishes the
 * activity. The type field picks the request, the JSON key and the result extra, so all three
 * switches must agree.
 */
package com.torvenex.house2014.fragment.addresschoose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.olive.commonframework.view.adapter.ECFSimpleAdapter;
import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.selfcenter.DetailAddressChooseActivity;
import com.torvenex.house2014.fragment.BaseFragment;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DetailAddressChooseFragment extends BaseFragment {
    ECFSimpleAdapter adapter;
    List<Map<String, Object>> dataList;
    ListView listView;
    /**
     * Mode set in onActivityCreated; it indexes dataKeys and selects the branch in loadData and
     * itemSelected.
     */
    int type;
    String itemName;
    String houseNum;

    /**
     * Values of the "type" argument; each is also an index into dataKeys, so they must stay 0, 1
     * and 2 in the same order as that array.
     */
    public static final int Address_Type_Item = 0;
    public static final int Address_Type_HouseNum = 1;
    // 咨询类别的地址（取的时候使用了allpname）
    public static final int Address_Type_AllITEM = 2;

    /*
     * pname - 项目名称 houseno - 房号 allpname - 项目名称（咨询类型中的项目名称接口）
     */
    static String[] dataKeys = {"pname", "houseno", "pname"};

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frgmt_addresschoose_listview, null);
        listView = (ListView) v.findViewById(R.id.listView1);
        // The adapter keeps this same list, so later loads must clear and refill it in place
        // rather than assign a new list, or the view would not see the rows.
        dataList = new ArrayList<Map<String, Object>>();

        // title - item or houseNum
        adapter = new ECFSimpleAdapter(getActivity(), dataList,
                R.layout.frgmt_addresschoose_listitem,
                new String[]{"title"},
                new int[]{R.id.addresschoose_tv_title}, null);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long arg3) {
                // Rows are the maps parsed from the reply, and each needs a "title" entry, because
                // the adapter binds that key and itemSelected reads it.
                Map<String, Object> item = (Map<String, Object>) adapter
                        .getItem(pos);

                itemSelected(item);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getInt returns 0 when "type" is absent, so a missing argument falls back to
        // Address_Type_Item.
        type = getArguments().getInt("type");
        itemName = getArguments().getString("itemName");
        houseNum = getArguments().getString("houseNum");

        // Loading here rather than in onCreateViewSafe means listView, dataList and adapter
        // already exist when the task's onPostExecute fills them.
        loadData(type);
    }

    private DetailAddressChooseActivity getAddressActivity() {
        return (DetailAddressChooseActivity) getActivity();
    }

    private void itemSelected(Map<String, Object> item) {
        switch (type) {
            case Address_Type_Item:
            case Address_Type_AllITEM:
                // 已选中Item，返回
                Intent intent = new Intent();
                // Item and all-item picks share result code 0 with the name under "itemName";
                // house-number picks use code 1 and "houseNum", so the caller tells them apart by
                // the result code.
                intent.putExtra("itemName", item.get("title").toString());
                getActivity().setResult(0, intent);
                getActivity().finish();
                break;

            case Address_Type_HouseNum:
                // 已选中房号，返回
                houseNum = item.get("title").toString();

                intent = new Intent();
                intent.putExtra("houseNum", houseNum);
                getActivity().setResult(1, intent);
                getActivity().finish();
                break;
        }
    }

    /**
     * The string given to the task picks the endpoint in doInBackground: the literals "pname" and
     * "allpname" select the two project lists, and anything else, here itemName, is sent as the
     * project whose house numbers are wanted.
     */
    private void loadData(int type) {
        switch (type) {
            case Address_Type_Item:
                new getAddressLoadTask(getActivity()).execute("pname");
                break;
            case Address_Type_HouseNum:
                new getAddressLoadTask(getActivity()).execute(itemName);
                break;
            case Address_Type_AllITEM:
                new getAddressLoadTask(getActivity()).execute("allpname");
                break;
        }
    }

    /**
     * Runs one fetch: onPreExecute shows the progress dialog on the UI thread, doInBackground
     * calls HttpHelper off it, and onPostExecute closes the dialog and fills the list back on the
     * UI thread.
     */
    private class getAddressLoadTask
            extends AsyncTask<String, Void, JSONObject> {
        private MyProgressDialog dialog;
        private Activity context;

        public getAddressLoadTask(Context ct) {
            context = ((Activity) ct);
            dialog = new MyProgressDialog(context, R.style.MyDialog);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            if (dialog.isShowing())
                dialog.dismiss();

            // A reply without the array (an error reply) fails like no reply.
            if (result == null || result.optJSONArray(dataKeys[type]) == null)
                showToast("获取数据失败！");
            else {
                Gson g = new Gson();

                // Example: with type 1 the reply's "houseno" array, such as [{"title":"101"}], is
                // turned back into text and parsed by Gson into a list of string maps.
                String resultJson = result.optJSONArray(dataKeys[type])
                        .toString();

                List<Map<String, String>> list = g.fromJson(resultJson,
                        new TypeToken<List<Map<String, String>>>() {
                        }.getType());

                // Clearing before addAll makes each load replace the rows instead of appending to
                // the earlier ones.
                dataList.clear();
                dataList.addAll((List) list);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.show();
            dialog.setText("加载数据...");
            dialog.setTitle("提示");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Each branch returns the helper's object when it is not null; a null from any helper
            // falls through to the final return null, which onPostExecute reports as a failure.
            if (params[0].equals("pname")) {
                JSONObject resultObj = HttpHelper.getPnameList();
                if (resultObj != null)
                    return resultObj;
            } else if (params[0].equals("allpname")) {
                JSONObject resultObj = HttpHelper.getAllPnameList();
                if (resultObj != null)
                    return resultObj;
            } else {
                JSONObject resultObj = HttpHelper.getHouseList(params[0]);

                if (resultObj != null)
                    return resultObj;
            }

            return null;
        }
    }
}
