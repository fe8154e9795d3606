package com.torvenex.house2014.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torvenex.house2014.ui.MyProgressDialog;

/**
 * Base of the app's fragments: subclasses build their view in onCreateViewSafe, and get toasts,
 * click wiring and the loading dialog. It is its own click listener, so subclasses override
 * onClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected MyProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateViewSafe(inflater, container, savedInstanceState);
	}

	public abstract View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	protected void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every view passed here sends its clicks to this fragment's onClick.
	 */
	protected void setOnClick(View... views) {
		for (View v : views) {
			v.setOnClickListener(this);
		}
	}

	public void load(MyProgressDialog dialog, String text, String title) {
		dialog.show();
		dialog.setText(text);
		dialog.setTitle(title);
	}

	@Override
	public void onClick(View v) {
	}
}
