/*
 * Collects a second-hand house listing (house number, owner, phone, room, hall and toilet counts,
 * area, decoration type, and a project picked on another screen) plus up to three photos, and
 * posts them to the server. Each photo slot is filled the same way: a tap sets photoIndex,
 * doPickPhotoAction offers camera or gallery, and onActivityResult decodes a scaled bitmap, shows
 * it in postImages[photoIndex], fixes the slot's file in postImageFiles and marks mHasPics. On
 * submit, checkData guards the text fields, houseinfo is built, and postDataTask uploads the
 * fields with the files of the marked slots off the main thread. photoIndex and postImageFiles are
 * saved in the instance state so that a result arriving after recreation still lands in the right
 * slot.
 */
package com.torvenex.house2014.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.olive.tools.HttpUtility;
import com.olive.tools.ImageUtility;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.contant.Contant;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpHelper;
import com.torvenex.house2014.utils.UserHelpter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, headright, initHead, setLeftCanBack, setOnClick and showToast are used here without
 * being declared in this class, so they come from MBaseActivity or its ancestors.
 */
public class SoldSecondHouseActivity extends MBaseActivity {
	private LinearLayout linear_ZxType;
	/**
	 * Entries offered by the decoration dialog; the tapped entry's text goes into text_ZxType and
	 * is sent as Zxtype, so if the dialog is never used Zxtype carries whatever text the layout
	 * gives text_ZxType.
	 */
	private String[] zxlist = { "毛坯", "简单装修", "精装修", "豪华装修" };
	private EditText edit_Householder;
	private EditText edit_Tel;
	private TextView text_ZxType;
	private Button btn_submit;
	private ImageView img_1;
	private ImageView img_2;
	private ImageView img_3;
	private LinearLayout linear_Pname;
	private EditText edit_Room;
	private EditText edit_Hall;
	private EditText edit_Area;
	private TextView text_pname;
	/**
	 * Stays null until a project comes back from AddressChooseActivity, then goes into houseinfo
	 * as is.
	 */
	private String Pname;
	/**
	 * Rebuilt on each submit and read as the form fields by postDataTask.doInBackground on the
	 * background thread.
	 */
	private Map<String, String> houseinfo;
	private TextView tv_show1, tv_show2;
	private EditText edit_housenumber;
	private EditText edit_Toilet;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Resolved once when the class loads; camera targets and gallery copies are both created here,
	 * and mkdirs is called before each use.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	Rect rect;
	// 三张图片
	Boolean[] mHasPics;
	/**
	 * Slot views indexed by photoIndex; they are the same views as img_1 to img_3.
	 */
	ImageView[] postImages;
	/**
	 * File uploaded for each slot: the camera's target file, the file a camera Uri points to, or a
	 * resized copy of a gallery image.
	 */
	File[] postImageFiles;
	/**
	 * Bitmap shown in each slot, kept so the previous one can be recycled when the slot is
	 * replaced.
	 */
	Bitmap[] postBitmaps;
	/**
	 * Slot that the pending camera or gallery result belongs to; set in onClick before the picker
	 * starts and read in onActivityResult.
	 */
	private int photoIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soldsecondhouse);
		initHead("二手房源提交");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		// Filled with explicit false because the Boolean elements would otherwise be null and
		// unboxing them in onClick would throw.
		mHasPics = new Boolean[] { false, false, false };
		postImages = new ImageView[3];
		postImages[0] = (ImageView) findViewById(R.id.second_img_1);
		postImages[1] = (ImageView) findViewById(R.id.second_img_2);
		postImages[2] = (ImageView) findViewById(R.id.second_img_3);

		postImageFiles = new File[3];
		postBitmaps = new Bitmap[3];
		photoIndex = 0;
		// Back from a camera that outlived this screen: its slot and target file again.
		if (savedInstanceState != null) {
			photoIndex = savedInstanceState.getInt("photoIndex");
			postImageFiles = (File[]) savedInstanceState.getSerializable("postImageFiles");
		}

		// Must run before setOnClick, which registers listeners on the fields findViews fills.
		findViews();
		setOnClick(linear_ZxType, img_1, img_2, img_3, btn_submit,
				linear_Pname, tv_show1, tv_show2);
	}

	@Override
	protected void findViews() {
		super.findViews();
		linear_ZxType = (LinearLayout) findViewById(R.id.second_linear_ZxType);
		edit_Householder = (EditText) findViewById(R.id.second_edit_Householder);
		edit_Tel = (EditText) findViewById(R.id.second_edit_Tel);
		text_ZxType = (TextView) findViewById(R.id.second_text_ZxType);
		btn_submit = (Button) findViewById(R.id.second_btn_submit);
		img_1 = (ImageView) findViewById(R.id.second_img_1);
		img_2 = (ImageView) findViewById(R.id.second_img_2);
		img_3 = (ImageView) findViewById(R.id.second_img_3);
		linear_Pname = (LinearLayout) findViewById(R.id.sold_linear_Pname);
		edit_Room = (EditText) findViewById(R.id.sold_edit_Room);
		edit_Hall = (EditText) findViewById(R.id.sold_edit_Hall);
		edit_Area = (EditText) findViewById(R.id.sold_edit_Area);
		text_pname = (TextView) findViewById(R.id.sold_text_pname);
		edit_housenumber = (EditText) findViewById(R.id.soldsecond_edit_housenumber);
		edit_Toilet = (EditText) findViewById(R.id.sold_edit_Toilet);
		tv_show1 = (TextView) findViewById(R.id.sold_tv1);
		tv_show2 = (TextView) findViewById(R.id.sold_tv2);

	}

	/**
	 * Tests the fields in a fixed order, toasts the first empty one and stops there; only
	 * emptiness is checked, so a field of spaces passes.
	 */
	private Boolean checkData() {
		if (edit_housenumber.getText().toString().equals("")) {
			showToast("请输入房号");
			return false;
		}
		if (edit_Householder.getText().toString().equals("")) {
			showToast("请输入户主");
			return false;
		}
		if (edit_Tel.getText().toString().equals("")) {
			showToast("请输入联系电话");
			return false;
		}
		if (edit_Room.getText().toString().equals("")) {
			showToast("请输入室");
			return false;
		}
		if (edit_Hall.getText().toString().equals("")) {
			showToast("请输入厅");
			return false;
		}
		if (edit_Toilet.getText().toString().equals("")) {
			showToast("请输入卫");
			return false;
		}
		if (edit_Area.getText().toString().equals("")) {
			showToast("请输入面积");
			return false;
		}
		return true;
	}

	/**
	 * Inflates popupwindow_layout, puts the text into its textView1 and shows it as a toast near
	 * the top, offset by 50 and 100 pixels.
	 */
	private void showCustomToast(String text) {
		View toastRoot = getLayoutInflater().inflate(
				R.layout.popupwindow_layout, null);
		TextView message = (TextView) toastRoot.findViewById(R.id.textView1);
		message.setText(text);
		Toast toastStart = new Toast(this);
		toastStart.setView(toastRoot);
		toastStart.setGravity(Gravity.TOP | Gravity.CENTER, 50, 100);

		toastStart.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sold_linear_Pname:
			// Request code 100 is handled in onActivityResult, which reads the chosen name from
			// the "itemName" extra.
			Intent intent = new Intent(mContext, AddressChooseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
			break;
		case R.id.second_linear_ZxType:
			// Entry 0 is only preselected in the dialog; text_ZxType changes only when an entry is
			// tapped.
			new AlertDialog.Builder(this)
					.setTitle("请选择房源类型")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(zxlist, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									text_ZxType.setText(zxlist[which]);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.second_img_1:
			// The slot is fixed before the dialog opens, so whichever source the user picks, the
			// result goes to this slot.
			photoIndex = 0;
			doPickPhotoAction();
			break;
		case R.id.second_img_2:
			photoIndex = 1;
			doPickPhotoAction();
			break;
		case R.id.second_img_3:
			photoIndex = 2;
			doPickPhotoAction();
			break;
		case R.id.second_btn_submit:
			if (checkData()) {
				houseinfo = new HashMap<String, String>();
				houseinfo.put("Zxtype", text_ZxType.getText().toString());
				houseinfo.put("Tel", edit_Tel.getText().toString());
				houseinfo.put("Householder", edit_Householder.getText()
						.toString());
				houseinfo.put("Room", edit_Room.getText().toString());
				houseinfo.put("Hall", edit_Hall.getText().toString());
				houseinfo.put("Toilet", edit_Toilet.getText().toString());
				houseinfo.put("Area", edit_Area.getText().toString());
				houseinfo.put("Hn", edit_housenumber.getText().toString());
				houseinfo.put("Pname", Pname);
				houseinfo.put("Uid", UserHelpter.getUserId());
				// Re-enabled in onPostExecute, so a second tap cannot start another upload while
				// one is running.
				btn_submit.setEnabled(false);
				// Only slots marked in mHasPics send a path; for photos in slots 0 and 2 the task
				// gets (path0, null, path2) and uploads img1 and img3.
				new postDataTask(mContext).execute(
						mHasPics[0] ? postImageFiles[0].getAbsolutePath()
								: null,
						mHasPics[1] ? postImageFiles[1].getAbsolutePath()
								: null,
						mHasPics[2] ? postImageFiles[2].getAbsolutePath()
								: null);
			}
			break;
		case R.id.sold_tv1:
			showToast("您只需在以下页面填写基本房源信息，我们会尽快安排专人勘房。", Toast.LENGTH_LONG);
			break;
		case R.id.sold_tv2:
			showToast("勘房完成后，您的房源将在新乐366二手房频道以及新世界一二手联动中心正式挂牌。",
					Toast.LENGTH_LONG);
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("photoIndex", photoIndex);
		// File is Serializable, so the whole array fits in the Bundle.
		outState.putSerializable("postImageFiles", postImageFiles);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 100 the result code is not checked; a returned Bundle alone decides whether
		// Pname changes.
		switch (requestCode) {
		case 100:
			if (data != null) {
				Bundle b = data.getExtras();
				if (b != null) {
					Pname = b.getString("itemName");
					text_pname.setText(Pname);

				}
			}
			break;
		case CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				// 旧系统不支持输出到文件，缩略图在返回数据里
				if (getAndroidSDKVersion() < 11 && (data == null || data.getData() == null)) {
					try {
						Bitmap b = (Bitmap) data.getExtras().get("data");
						Bitmap tmpbitmap = ImageUtility.zoomBitmap(b, Contant.PhotoWidth, Contant.PhotoHeight);
						// zoomBitmap may hand back the same bitmap; the original is recycled only
						// when a new scaled one was returned.
						if (!tmpbitmap.equals(b)) {
							ImageUtility.recycle(b);
							b = tmpbitmap;
						}
						// An empty slot just takes the bitmap; otherwise the view is cleared
						// before the old bitmap is recycled, so the ImageView never draws a
						// recycled bitmap.
						if (postBitmaps[photoIndex] == null) {
							postBitmaps[photoIndex] = b;
						} else if (!postBitmaps[photoIndex].equals(b)) {
							postImages[photoIndex].setImageDrawable(null);
							ImageUtility.recycle(postBitmaps[photoIndex]);
							postBitmaps[photoIndex] = b;
						}

						postImages[photoIndex].setImageBitmap(b);
						// The thumbnail is the photo to upload, so it goes to the slot's file.
						FileOutputStream os = new FileOutputStream(postImageFiles[photoIndex]);
						// PNG is lossless, so Bitmap.compress ignores the quality value 90 here.
						b.compress(Bitmap.CompressFormat.PNG, 90, os);
						os.close();
						mHasPics[photoIndex] = true;
					} catch (Exception ex) {
						
					}
					
					// Returns so the file-based path below is not also run; any exception above
					// leaves mHasPics for the slot unchanged.
					return;
					
				}
				
				// Reached on SDK 11 or later, or when the camera returned a Uri.
				Bitmap b = null;
				if (data != null && data.getData() != null)
				{
					String path = data.getDataString().replaceAll("file://", "");
					b = ImageUtility.getBitmapFromPath(path, Contant.PhotoWidth, Contant.PhotoHeight);
					postImageFiles[photoIndex] = new File(path);
				}
				else
					b = ImageUtility.getBitmapFromPath(
						postImageFiles[photoIndex].getAbsolutePath(), Contant.PhotoWidth, Contant.PhotoHeight);
				if (postBitmaps[photoIndex] == null) {
					postBitmaps[photoIndex] = b;
				} else if (!postBitmaps[photoIndex].equals(b)) {
					postImages[photoIndex].setImageDrawable(null);
					ImageUtility.recycle(postBitmaps[photoIndex]);
					postBitmaps[photoIndex] = b;
				}
				postImages[photoIndex].setImageBitmap(b);
				mHasPics[photoIndex] = true;
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Queries the Uri for its DATA column to get a file path on disk.
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					// A provider without a file path column (a cloud picker) gives nothing to copy.
					if (cursor == null || cursor.getColumnIndex(proj[0]) < 0 || !cursor.moveToFirst()) {
						showToast("无法读取所选图片");
						break;
					}
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);

					// A new timestamped file under PHOTO_DIR receives the scaled bitmap, so the
					// upload is the resized copy and not the original picture.
					PHOTO_DIR.mkdirs();
					postImageFiles[photoIndex] = new File(PHOTO_DIR,
							getPhotoFileName());

					Bitmap b = ImageUtility.getBitmapFromPath(path, Contant.PhotoWidth, Contant.PhotoHeight);
					if (postBitmaps[photoIndex] == null) {
						postBitmaps[photoIndex] = b;
					} else if (!postBitmaps[photoIndex].equals(b)) {
						postImages[photoIndex].setImageDrawable(null);
						ImageUtility.recycle(postBitmaps[photoIndex]);
						postBitmaps[photoIndex] = b;
					}
					postImages[photoIndex].setImageBitmap(b);

					FileOutputStream os = null;
					try {
						os = new FileOutputStream(postImageFiles[photoIndex]
								.getAbsolutePath());
						b.compress(Bitmap.CompressFormat.PNG, 90, os);
						// Set only when opening the stream and compressing raised nothing.
						mHasPics[photoIndex] = true;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Catching Throwable also covers os being null when the FileOutputStream
						// constructor threw.
						try {
							os.close();
						} catch (Throwable t) {
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Offers camera or gallery; the themed context styles the dialog, and a preselected index of
	 * -1 means no entry starts checked.
	 */
	private void doPickPhotoAction() {

		Context context = mContext;
		final Context dialogContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices = new String[2];
		choices[0] = "拍照";
		choices[1] = "相册";
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle("请选择:");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						switch (which) {
						case 0: {
							String status = Environment
									.getExternalStorageState();
							// The camera writes to PHOTO_DIR on external storage, so it is offered
							// only while that storage is mounted.
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								showToast("没有SD卡");
							}
							break;
						}
						case 1:
							doPickPhotoFromGallery();
							break;
						}
					}
				});

		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The slot's file is replaced with a new timestamped file before the camera starts;
	 * ActivityNotFoundException means no app handles the capture intent.
	 */
	protected void doTakePhoto() {
		try
		{
			PHOTO_DIR.mkdirs();
			postImageFiles[photoIndex] = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = getTakePickIntent(postImageFiles[photoIndex]);
			startActivityForResult(intent, CAMERA_WITH_DATA);
			
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有发现拍照程序，请确认手机是否有拍照功能！",
					Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Parses the Build.VERSION.SDK string; a non-numeric value yields 0, which makes callers take
	 * the older-device path.
	 */
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}
	
	public Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// Below SDK 11 no output file is requested, and the camera's thumbnail in the result
		// extras is handled by onActivityResult instead.
		if (getAndroidSDKVersion() >= 11)
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, giving names of the form IMG_yyyy-MM-dd_HHmmss.jpg (no colons:
		// external storage can't hold them); two photos in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyy-MM-dd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * The chosen image comes back under PHOTO_PICKED_WITH_DATA.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有发现相册程序，请确认手机是否已安装相册程序！",
					Toast.LENGTH_LONG)
					.show();
		}
	}

	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Opens the Uri through the ContentResolver and decodes it at full size; returns null when the
	 * stream cannot be opened.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			// Uses the gallery request code, so a crop result goes through the
			// PHOTO_PICKED_WITH_DATA branch of onActivityResult.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "没有发现图片裁剪程序!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks for a square crop sized from rect and for the bitmap in the result data; rect must be
	 * set before this is called.
	 */
	public Intent getCropImageIntent(Uri photoUri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", rect.width());
		intent.putExtra("outputY", rect.height());
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the upload in doInBackground; as
	 * an inner class it reads the activity's houseinfo and btn_submit directly.
	 */
	private class postDataTask extends AsyncTask<String, Void, JSONObject> {
		private Activity context;
		private MyProgressDialog dialog;

		public postDataTask(Context ct) {
			super();
			// The context passed in must be an Activity, since it is cast and used to build the
			// progress dialog.
			context = (Activity) ct;
			dialog = new MyProgressDialog(context, R.style.MyDialog);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
			btn_submit.setEnabled(true);
			if (result == null) {
				showToast("数据获取失败！");
				// The form stays, with all that was entered, for another try.
				return;
			} else {
				// optString yields an empty string when the reply has no "value" field.
				showToast(result.optString("value"));
			}
			// Runs once the server answered; the form is closed and the main screen opened.
			Intent i = new Intent(mContext,MainActivity.class);
			startActivity(i);
			finish();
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
			// Each non-null path is keyed by its slot, img1 to img3, so slot numbers are kept even
			// when a middle slot is empty.
			Map<String, File> files = new HashMap<String, File>();
			JSONObject json = null;
			if (params.length > 0) {
				if (params[0] != null)
					files.put("img1", new File(params[0]));

			}
			if (params.length > 1) {
				if (params[1] != null)
					files.put("img2", new File(params[1]));

			}
			if (params.length > 2) {
				if (params[2] != null)
					files.put("img3", new File(params[2]));

			}
			// An IOException or unparsable reply ends in null, which onPostExecute reports while
			// leaving the form open.
			try {
				String value = HttpUtility.postForm(
						HttpHelper.URL_PostSoldHouse, houseinfo, files);
				json = new JSONObject(value);
				if (json != null)
					return json;

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
