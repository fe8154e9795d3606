/*
 * Builds the personal-center screen: it fills the name, score, first address, head image and
 * member-level icons from the stored user info, and opens a settings screen for each entry row.
 * Data is bound once each time the view is created, so it shows the user info stored at that
 * moment. Clicks from the five entry rows and the quit button all go through onClick, where quit
 * also clears the stored user info and closes the host activity.
 */
package com.torvenex.house2014.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.selfcenter.AccountControlActivity;
import com.torvenex.house2014.activity.selfcenter.AccountRechargeActivity;
import com.torvenex.house2014.activity.selfcenter.AddressControlActivity;
import com.torvenex.house2014.activity.selfcenter.ContractChangeActivity;
import com.torvenex.house2014.activity.selfcenter.HouseCertificationActivity;
import com.torvenex.house2014.activity.selfcenter.LoginActivity;
import com.torvenex.house2014.utils.ImageLoader;
import com.torvenex.house2014.utils.UserHelpter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment {


	private LinearLayout linear_account,linear_contract,linear_address,linear_certification,linear_recharge;
	private Button btnQuit;
	//用户信息
	private TextView selfcenter_txt_name,selfcenter_text_money,selfcenter_text_address;
	private ImageView selfcenter_icon_vip,selfcenter_icon_yezhu,selfcenter_icon_putong,selfcenter_img_head;
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_selfcenter, null);
		linear_account=(LinearLayout) view.findViewById(R.id.selfcenter_linear_account);
		linear_contract=(LinearLayout) view.findViewById(R.id.selfcenter_linear_contract);
		linear_address=(LinearLayout) view.findViewById(R.id.selfcenter_linear_address);
		linear_certification=(LinearLayout) view.findViewById(R.id.selfcenter_linear_certification);
		linear_recharge=(LinearLayout) view.findViewById(R.id.selfcenter_linear_recharge);
		btnQuit=(Button) view.findViewById(R.id.selfcenter_btn_quit);
		
		selfcenter_txt_name=(TextView) view.findViewById(R.id.selfcenter_txt_name);
		selfcenter_text_money=(TextView) view.findViewById(R.id.selfcenter_text_money);
		selfcenter_icon_vip=(ImageView) view.findViewById(R.id.selfcenter_icon_vip);
		selfcenter_icon_yezhu=(ImageView) view.findViewById(R.id.selfcenter_icon_yezhu);
		selfcenter_icon_putong=(ImageView) view.findViewById(R.id.selfcenter_icon_putong);
		selfcenter_img_head=(ImageView) view.findViewById(R.id.selfcenter_img_head);
		selfcenter_text_address = (TextView) view.findViewById(R.id.selfcenter_address);
		// All six views are passed on together; their clicks are handled by onClick below, which
		// switches on these same ids.
		setOnClick(linear_account,linear_contract,linear_address,linear_certification,linear_recharge,btnQuit);
		bindData();
		return view;
	}

	private void bindData() {
		try {
			 // If no user info is stored, every view keeps what the layout gives it.
			 JSONObject myinfo=UserHelpter.getUserInfo();
			 if(myinfo!=null) {
				// getString and getInt throw JSONException for a missing key, and the catch at the
				// end skips everything after it; for example a missing "score" leaves the address,
				// head image and icons untouched.
				selfcenter_txt_name.setText(myinfo.getString("username"));
				selfcenter_text_money.setText(myinfo.getString("score"));
				//默认显示第1个地址
				JSONArray owner=myinfo.optJSONArray("owner");
				// Only the first entry of "owner" is shown, and the address view is left as is
				// when the array is absent or empty.
				if(owner!=null && owner.length()>0) {//存在数据才显示
					JSONObject mdefaultaddress=owner.optJSONObject(0);
					// The four parts are joined with no separator, so "A", "3", "2" and "101" show
					// as "A32101".
					selfcenter_text_address.setText(mdefaultaddress.getString("xq")+mdefaultaddress.getString("ld")+mdefaultaddress.getString("dy")+mdefaultaddress.getString("hn"));
				}
				String imagePath=myinfo.getString("pic");
				ImageLoader myload=new ImageLoader();
				myload.loadImage(imagePath, selfcenter_img_head);
				//显示对应等级图标
				int membertype=myinfo.getInt("membertype");
				switch (membertype) {
					case 0:case 1://普通住户
						selfcenter_icon_yezhu.setVisibility(View.GONE);
						selfcenter_icon_vip.setVisibility(View.GONE);
						break;
					case 3://业主
						selfcenter_icon_putong.setVisibility(View.GONE);
						selfcenter_icon_vip.setVisibility(View.GONE);
						break;
					case 4://VIP
						selfcenter_icon_yezhu.setVisibility(View.GONE);
						selfcenter_icon_putong.setVisibility(View.GONE);
						break;
					case 5:
						selfcenter_icon_vip.setVisibility(View.GONE);
						selfcenter_icon_yezhu.setVisibility(View.GONE);
						selfcenter_icon_putong.setVisibility(View.GONE);
						break;
					case 6:
						selfcenter_icon_yezhu.setVisibility(View.GONE);
						selfcenter_icon_putong.setVisibility(View.GONE);
						break;
				}
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent mintent = new Intent();
		switch (v.getId()) {
			case R.id.selfcenter_linear_account:
				mintent.setClass(getActivity(), AccountControlActivity.class);
				break;
			case R.id.selfcenter_linear_contract:
				mintent.setClass(getActivity(), ContractChangeActivity.class);
				break;
			case R.id.selfcenter_linear_address:
				mintent.setClass(getActivity(), AddressControlActivity.class);
				break;
			case R.id.selfcenter_linear_certification:
				mintent.setClass(getActivity(), HouseCertificationActivity.class);
				break;
			case R.id.selfcenter_linear_recharge:
				mintent.setClass(getActivity(), AccountRechargeActivity.class);
				break;
			case R.id.selfcenter_btn_quit:
				// Stored user info is deleted before the login screen opens.
				UserHelpter.deleteUserInfo();
				mintent.setClass(getActivity(), LoginActivity.class);
				break;
		}
		getActivity().startActivity(mintent);
		// Only the quit button finishes the host activity, so Back from the login screen cannot
		// return here; the other entries keep the host under the new screen.
		if (v.getId() == R.id.selfcenter_btn_quit) {
			getActivity().finish();
		} 
	
	}
}
