/*
 * Shows the More tab. Three rows open other screens, and the push row flips a stored boolean and
 * redraws its icon. The version text is read from Contant.versionModel when the view is built, so
 * it must be set before this tab is created.
 */
package com.torvenex.house2014.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.olive.tools.android.SharePreferenceHelper;
import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.more.AboutUsActivity;
import com.torvenex.house2014.activity.more.FeedbackActivity;
import com.torvenex.house2014.activity.more.MessageListActivity;
import com.torvenex.house2014.contant.Contant;

/**
 * More tab: messages, feedback, about, the push on/off switch and the installed version.
 */
public class MoreFragment extends BaseFragment {
	private ImageView imgPushSet;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_more, null);
		imgPushSet = (ImageView) view.findViewById(R.id.more_img_push_set);
		((TextView) view.findViewById(R.id.more_text_version)).setText(Contant.versionModel);
		setOnClick(view.findViewById(R.id.more_linear_message),
				view.findViewById(R.id.more_linear_feedback),
				view.findViewById(R.id.more_linear_about),
				view.findViewById(R.id.more_linear_push_set));
		showPushSet();
		return view;
	}

	/**
	 * The switch is what MyReceiver reads before showing a pushed message.
	 */
	private boolean isPushOn() {
		// The stored "pushset" value in "myset" defaults to true, so push counts as on until the
		// user turns it off.
		return SharePreferenceHelper.getSharepreferenceBoolean(getActivity(), "myset", "pushset", true);
	}

	private void showPushSet() {
		imgPushSet.setImageResource(isPushOn() ? R.drawable.select : R.drawable.noselect);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_linear_message:
			startActivity(new Intent(getActivity(), MessageListActivity.class));
			break;
		case R.id.more_linear_feedback:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		case R.id.more_linear_about:
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
			break;
		case R.id.more_linear_push_set:
			// The value is read, negated and written back before the icon is redrawn, so the icon
			// always shows what is stored.
			SharePreferenceHelper.setSharepreferenceBoolean(getActivity(), "myset", "pushset", !isPushOn());
			showPushSet();
			break;
		}
	}
}
