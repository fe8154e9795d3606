/*
 * Lets the user pick how many units of one item to exchange for points, checks the choice and
 * hands it to ExchargeSendTypeActivity. findViews reads the user's score from UserHelpter and then
 * requests the item by its goodsid. parseResult then fills in the per-exchange cap OneNum, the
 * unit price and the pickup address. The plus and minus images and focus loss on the quantity
 * field all go through numChange, which keeps numb and the shown total in step with the text. The
 * next button passes goodsid, DeliverAddress, numb and numb*price on.
 */
package com.torvenex.house2014.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.selfcenter.AccountRechargeActivity;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.UserHelpter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ExchargeActivity extends MBaseActivity implements ParseResultInterface{
	
	private TextView text_excharge,text_name,text_price,text_sumprice,text_score;
	private EditText edit_num;
	private Button btn_next;
	private ImageView img_add,img_plus;
	
	/**
	 * OneNum and price stay 0 until the item response arrives, so before then the add button only
	 * shows the limit toast.
	 */
	private int goodsid,numb,OneNum;
	private float price;
	private float sum,score;
	private String DeliverAddress;
	//保留两位小数
	DecimalFormat decimalFormat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_excharge);
		goodsid=getIntent().getIntExtra("goodsid", 0);
		numb=0;
		decimalFormat=new DecimalFormat("0.00");
		initHead("兑换");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
	}

	@Override
	protected void findViews() {
		super.findViews();
		text_excharge=(TextView) findViewById(R.id.excharge_text_excharge);
		text_name=(TextView) findViewById(R.id.excharge_text_name);
		text_price=(TextView) findViewById(R.id.excharge_text_price);
		text_sumprice=(TextView) findViewById(R.id.excharge_text_sumprice);
		text_score=(TextView) findViewById(R.id.excharge_text_score);
		edit_num=(EditText) findViewById(R.id.excharge_edit_num);
		btn_next=(Button) findViewById(R.id.excharge_btn_next);
		img_add=(ImageView) findViewById(R.id.excharge_img_add);
		img_plus=(ImageView) findViewById(R.id.excharge_img_plus);
		edit_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					numChange();
				}
			}
		});
		try {
			// A missing or non-numeric "score" falls back to 0, which makes the balance check in
			// onClick reject any positive total.
			score=(float) UserHelpter.getUserInfo().getDouble("score");
		} catch (JSONException e) {
			score=0;
			e.printStackTrace();
		}
		text_score.setText(score+"");
		
		sendRequest(0);
		setOnClick(btn_next,img_add,img_plus,text_excharge);
	}

	/**
	 * 公用的请求方法
	 * @param objs objs[0]请求的标志
	 */
	private void sendRequest(Object ...objs) {
		List<NameValuePair> postdata=new ArrayList<NameValuePair>();
		String url="";
		int flag=Integer.parseInt(objs[0].toString());
		dialog=new MyProgressDialog(this, R.style.MyDialog);
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {
		case 0:
			//商品信息
			url=HttpAddress.URL_GetGoodsInfo;
			postdata.add(new BasicNameValuePair("Goodsid", goodsid+""));
			break;

		default:
			break;
		}
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this, dialog));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.excharge_img_plus:
			//-
			if (numb!=0) {
				numb--;
				edit_num.setText(numb+"");
				numChange();
			}
			break;
		case R.id.excharge_img_add:
			// numb can reach OneNum but not pass it; with OneNum 5 and numb 5 the toast shows and
			// the count stays 5.
			if (numb>=OneNum) {
				showToast("您每次最多只能兑换"+OneNum+"个");
			}else {
				//+
				numb++;
				edit_num.setText(numb+"");
				numChange();
			}
			break;
		case R.id.excharge_text_excharge:
			Intent intent=new Intent();
			intent.setClass(this, AccountRechargeActivity.class);
			startActivity(intent);
			break;
		case R.id.excharge_btn_next:
			// Re-reads the field first, since typed text only updates numb on focus loss and the
			// field may still hold focus when the button is tapped.
			numChange();
			// Checks run in order: balance first, then a positive count, then the cap. With score
			// 10, price 12.5 and numb 1 the total 12.5 exceeds 10 and the balance toast shows.
			if (score<numb*price) {
				showToast("您当前余额不足以兑换以上商品！");
			}else {
				if (numb<=0) {
					showToast("请选择您要兑换的商品数量！");
				}else if (numb>OneNum) {
					showToast("您每次最多只能兑换"+OneNum+"个");
				}else {
					Intent intent1=new Intent();
					intent1.setClass(this, ExchargeSendTypeActivity.class);
					intent1.putExtra("goodsid", goodsid);
					intent1.putExtra("DeliverAddress", DeliverAddress);
					intent1.putExtra("numb", numb);
					intent1.putExtra("sum", numb*price);
					startActivity(intent1);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 数量改变
	 */
	private void numChange(){
		String text=edit_num.getText().toString();
		// An empty field counts as 0; for "3" at price 12.5, sum is 37.5 and the label shows
		// 37.50元 through the 0.00 pattern.
		numb=text.length()==0 ? 0 : Integer.parseInt(text);
		sum=price*numb;
		text_sumprice.setText(decimalFormat.format(sum)+"元");
	}
	@Override
	public void parseResult(String result, int flag) {
		dialog.dismiss();
		JSONObject backdata=null;
		switch (flag) {
		case 0:
			try {
				backdata=new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("数据异常");
				return;
			}
			// optInt returns 0 for a missing "OneNum", which keeps the add button at its limit
			// toast; optDouble returns NaN for a missing "Price".
			OneNum=backdata.optInt("OneNum");
			price=(float) backdata.optDouble("Price");
			DeliverAddress=backdata.optString("DeliverAddress");
			text_name.setText(backdata.optString("Title"));
			text_price.setText(decimalFormat.format(price)+"元");
			break;

		default:
			break;
		}
	}
	
}
