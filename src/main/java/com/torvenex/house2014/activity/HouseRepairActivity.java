/*
 * Collects a property repair request: the user picks a residential community, then a house number,
 * then a repair item through screens that return results, and attaches up to three photos from the
 * camera or a gallery. Each photo slot is held in parallel arrays: a view, a decoded bitmap, a
 * file on disk and a has-photo flag. photoIndex records which slot a pending camera or gallery
 * result belongs to, so it is set before any picker starts. Submitting checks the community, the
 * house number and that at least one photo is present. It then posts the fields and file paths on
 * a background task, which shows the server message and closes the screen.
 */
package com.torvenex.house2014.activity;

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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.olive.tools.ImageUtility;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.selfcenter.DetailAddressChooseActivity;
import com.torvenex.house2014.contant.Contant;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpHelper;
import com.torvenex.house2014.utils.UserHelpter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class HouseRepairActivity extends MBaseActivity {
	
     TextView tvRealName,tvMobileNum,tvItemName,tvHouseNum,tvRepairItem;
     Button imgBtnOrder;
     ImageView[] postImages;
     Boolean[] mHasPics;
     /**
      * Keeps the bitmap currently shown in each slot, so a replaced one can be recycled once the
      * view no longer draws it.
      */
     Bitmap[] postBitmaps;
     /**
      * Slot 0 to 2 that the next photo result fills; set by the image clicks in onClick and kept
      * across recreation by onSaveInstanceState.
      */
     private int photoIndex;
     private  static final int PHOTO_PICKED_WITH_DATA = 3021;
     private  static final int CAMERA_WITH_DATA = 3023;
     private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
     /**
      * When the matching mHasPics entry is true, this file's absolute path is what gets uploaded
      * for that slot.
      */
     File[] postImageFiles;
     Rect rect;
     /**
      * houseNum is set only by a request 101 result and is the value sent, not the text view's
      * content.
      */
     String houseNum,itemName;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_houserepair);
		initHead("物业报修");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		// Filled with false explicitly because a new Boolean array holds nulls, and the submit
		// check calls booleanValue on every entry.
		mHasPics = new Boolean[] { false, false, false };
		postImages = new ImageView[3];
		postImages[0] = (ImageView) findViewById(R.id.houserepair_img_img1);
		postImages[1] = (ImageView) findViewById(R.id.houserepair_img_img2);
		postImages[2] = (ImageView) findViewById(R.id.houserepair_img_img3);
		postImageFiles = new File[3];
		postBitmaps = new Bitmap[3];
		photoIndex = 0;
		// Back from a camera that outlived this screen: its slot and target file again.
		if (arg0 != null) {
			photoIndex = arg0.getInt("photoIndex");
			postImageFiles = (File[]) arg0.getSerializable("postImageFiles");
		}
		
		tvRealName=(TextView) findViewById(R.id.houserepair_tv_realname);
		tvMobileNum=(TextView) findViewById(R.id.houserepair_tv_mobilenum);
		tvItemName=(TextView) findViewById(R.id.houserepair_tv_itemname);
		tvHouseNum=(TextView) findViewById(R.id.houserepair_tv_housenum);
		tvRepairItem=(TextView) findViewById(R.id.houserepair_tv_repairitem);
		imgBtnOrder=(Button) findViewById(R.id.houserepair_imgbtn_order);
		
		JSONObject json=UserHelpter.getUserInfo();
		if(json!=null){
			tvRealName.setText(json.optString("realname"));
			tvMobileNum.setText(json.optString("mobilenum"));
			// Click handling is registered only when user info exists; without it the pickers and
			// the submit button stay inert.
			setOnClick(tvItemName,tvHouseNum,tvRepairItem,postImages[0],postImages[1],postImages[2],imgBtnOrder);
		}
	}

	@Override
	public void onClick(View v) {
		final int id=v.getId();
		// The intent and bundle are used only by the two address cases; the other cases build
		// their own or none.
		Intent intent=new Intent(mContext,DetailAddressChooseActivity.class);
		Bundle bundle=new Bundle();
		switch (id) {
		case R.id.houserepair_tv_itemname:
			// Type 0 asks the address chooser for a community, whose name comes back under request
			// code 100.
			bundle.putInt("type", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
			break;
        case R.id.houserepair_tv_housenum:
        	// The placeholder text counts as no community chosen; the house number chooser needs
        	// the community name passed as itemName.
        	if(tvItemName.getText().toString().trim().equals("请选择")){
    			showToast("请先选择小区");
    		}else{
    			bundle.putInt("type", 1);
    			bundle.putString("itemName", tvItemName.getText().toString());
    			intent.putExtras(bundle);
    			startActivityForResult(intent, 101);
    		}
			break;
        case R.id.houserepair_tv_repairitem:
        	Intent itemIntent=new Intent(mContext,itemSelectActivity.class);
			Bundle itemBundle=new Bundle();
			// The item picker's result carries the chosen item in its "title" extra, which request
			// 102 copies into tvRepairItem.
			itemBundle.putInt("type", -1);
			itemBundle.putString("title", "项目选择");
			itemIntent.putExtras(itemBundle);
			startActivityForResult(itemIntent, 102);
			break;
        case R.id.houserepair_img_img1:
        	// The slot is fixed before the dialog opens so the later result lands in the slot that
        	// was tapped.
        	this.photoIndex = 0;
			doPickPhotoAction();
			break;
		case R.id.houserepair_img_img2:
			this.photoIndex = 1;
			doPickPhotoAction();
			break;
		case R.id.houserepair_img_img3:
			this.photoIndex = 2;
			doPickPhotoAction();
			break;
         case R.id.houserepair_imgbtn_order:
        	 if(tvItemName.getText().toString().trim().equals("请选择")){
     			showToast("请选择小区");
     			break;
     		}else if(tvHouseNum.getText().toString().trim().equals("请选择")||tvHouseNum.getText().toString().trim().equals("")){
     			showToast("请选择房号");
     			break;
     		}else if((!mHasPics[0].booleanValue())
    					& (!mHasPics[1].booleanValue())
    					& (!mHasPics[2].booleanValue())){
    			showToast("请选至少上传一张照片！");
    			break;
    		}else{
    			// Disabled so a second tap can't start another upload while the task runs;
    			// onPostExecute enables it again.
    			imgBtnOrder.setEnabled(false);
    			// Arguments arrive as one array in this order: user id, community, name, mobile,
    			// two empty strings, house number, repair item, then a path or null for each of
    			// the three slots.
    			new postDataTask(mContext).execute(UserHelpter.getUserId(),
    					tvItemName.getText().toString(),
						tvRealName.getText().toString(),
						tvMobileNum.getText().toString(),
						"", 
						"", 
						houseNum, 
						tvRepairItem.getText().toString(),
						mHasPics[0].booleanValue() ? postImageFiles[0]
								.getAbsolutePath() : null,
						mHasPics[1].booleanValue() ? postImageFiles[1]
								.getAbsolutePath() : null,
						mHasPics[2].booleanValue() ? postImageFiles[2]
								.getAbsolutePath() : null);
    		}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the slot index and the file array are saved, which is what the camera branch needs
		// to find its output file after recreation.
		outState.putInt("photoIndex", photoIndex);
		outState.putSerializable("postImageFiles", postImageFiles);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// A result without data, such as backing out of the chooser, leaves the field
			// unchanged; resultCode is not checked for requests 100 to 102.
			if(data!=null){
				Bundle bundle=data.getExtras();
				tvItemName.setText(bundle.getString("itemName"));
				// The old house number belonged to the previous community. The houseNum field
				// keeps its value, but submit refuses an empty house number, so the old value
				// can't be sent.
				tvHouseNum.setText("");
			}
			break;
		  case 101:
				if(data!=null){
					Bundle bundle=data.getExtras();
					houseNum=bundle.getString("houseNum");
					tvHouseNum.setText(houseNum);
				}
				break;
		  case 102:
				if(data!=null){
					Bundle bundle=data.getExtras();
					tvRepairItem.setText(bundle.getString("title"));
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				// Returning here has the same effect as break, since nothing follows the switch.
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				if ((data != null) && (data.getData() != null)) {
					Uri originalUri = data.getData();
					System.out.println("originalUri:" + originalUri.toString());
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					// A provider without a file path column (a cloud picker) gives nothing to copy.
					if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst()) {
						showToast("无法读取所选图片");
						break;
					}
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					// 重新定位文件路径和按照新的压缩规则压缩
					PHOTO_DIR.mkdirs();
					postImageFiles[photoIndex] = new File(PHOTO_DIR,
							getPhotoFileName());
					Bitmap photo = ImageUtility.getBitmapFromPath(path,
							Contant.PhotoWidth, Contant.PhotoHeight);
					// The first bitmap for a slot is simply stored. A different bitmap first
					// detaches the old one from the view and then recycles it, so the view never
					// draws a recycled bitmap.
					if (postBitmaps[photoIndex] == null) {
						postBitmaps[photoIndex] = photo;
					} else if (!postBitmaps[photoIndex].equals(photo)) {
						postImages[photoIndex].setImageDrawable(null);
						ImageUtility.recycle(postBitmaps[photoIndex]);
						postBitmaps[photoIndex] = photo;
					}
					postImages[photoIndex].setImageBitmap(photo);
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(postImageFiles[photoIndex]
								.getAbsolutePath());
						// PNG is lossless, so the quality argument of 90 has no effect on the
						// written file.
						photo.compress(Bitmap.CompressFormat.PNG, 90, fos);
						// The slot is flagged for upload only after the encode returns without
						// throwing, so a failed write leaves it unmarked.
						mHasPics[photoIndex] = true;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							fos.close();
						} catch (Throwable t) {
						}

					}
				}
				break;
		case CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				Bitmap photo = null;
				// A returned URI is used on any SDK; without one, below SDK 7 the small bitmap in
				// the "data" extra is used, and from SDK 7 on the slot's EXTRA_OUTPUT file is
				// decoded.
				if(getAndroidSDKVersion()<7 && (data == null || data.getData() == null)){
					try {
					photo = (Bitmap) data.getExtras().get("data");
					// The thumbnail is scaled to the configured photo size; when zoomBitmap
					// returns a new bitmap, the original is recycled and replaced.
					Bitmap zoomPic = ImageUtility.zoomBitmap(
							photo, Contant.PhotoWidth,
							Contant.PhotoHeight);
					if (!zoomPic.equals(photo)) {
						ImageUtility.recycle(photo);
						photo = zoomPic;
					}
					if (postBitmaps[photoIndex] == null) {
						postBitmaps[photoIndex] = photo;
					} else if (!postBitmaps[photoIndex].equals(photo)) {
						postImages[photoIndex].setImageDrawable(null);
						ImageUtility.recycle(postBitmaps[photoIndex]);
						postBitmaps[photoIndex] = photo;
					}
					postImages[photoIndex].setImageBitmap(photo);
					// The thumbnail is the photo to upload, so it goes to the slot's file.
					FileOutputStream fos = new FileOutputStream(postImageFiles[photoIndex]);
					photo.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.close();
					mHasPics[photoIndex] = true;
					
					}catch(Exception e){
						
					}
				}else{
						if ((data != null) && (data.getData() != null)) {
							String path = data.getDataString().replaceAll(
									"file://", "");
							photo = ImageUtility.getBitmapFromPath(path,
									Contant.PhotoWidth, Contant.PhotoHeight);
							postImageFiles[photoIndex] = new File(path);
						} else
							photo = ImageUtility.getBitmapFromPath(
									postImageFiles[photoIndex].getAbsolutePath(),
									Contant.PhotoWidth, Contant.PhotoHeight);
						if (postBitmaps[photoIndex] == null) {
							postBitmaps[photoIndex] = photo;
						} else if (!postBitmaps[photoIndex].equals(photo)) {
							postImages[photoIndex].setImageDrawable(null);
							ImageUtility.recycle(postBitmaps[photoIndex]);
							postBitmaps[photoIndex] = photo;
						}
						postImages[photoIndex].setImageBitmap(photo);
						// No copy is written in this branch; the upload sends the camera's own
						// full-size file.
						mHasPics[photoIndex] = true;
				}	
			}
			break;

		default:
			break;
		}
	}
	
	private void doPickPhotoAction() {
		Context dialogContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
		String cancel = "返回";
		final String[] items = new String[] { "拍照", "相册" };
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, items);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择:");
		// which is the tapped row: 0 is the camera and 1 is the gallery, matching the order of
		// items.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							String extStorageState = Environment
									.getExternalStorageState();
							// The capture is written to external storage, so the camera is offered
							// only while storage is mounted.
							if (extStorageState
									.equals(Environment.MEDIA_MOUNTED))
								doTakePhoto();
							else
								showToast("没有SD卡");
							break;
						case 1:
							doPickPhotoFromGallery();
						}

					}
				});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	protected void doTakePhoto() {
		try {
			// The target file is stored in the slot before launch because the result handler
			// decodes from it when the camera returns no URI.
			this.postImageFiles[photoIndex] = createPhotoFile();
			Uri uri = Uri.fromFile(this.postImageFiles[photoIndex]);
			System.out.println("postImageFiles[photoIndex]:" + this.postImageFiles[photoIndex]);
			System.out.println("uri:" + uri);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有发现拍照程序，请确认手机是否有拍照功能！",
					Toast.LENGTH_LONG).show();
			return;
		}
	}
	
	
	private File createPhotoFile(){
		// With times = 1400000000000 the file is img1400000000000.jpg in Contant.FilePic.
		long times=System.currentTimeMillis();
		File images=new File(Contant.FilePic,"img"+times+".jpg");
		return images;
	}
	
	
	private int getAndroidSDKVersion()
	{
		int version = 0;
		try
		{
			// SDK is a string field; if parsing fails, 0 is returned, which sends the camera
			// result down the below-7 thumbnail path.
			version = Integer.valueOf(Build.VERSION.SDK);
		}
		catch (NumberFormatException e)
		{
		}
		return version;
	}

	public Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, f);
		return intent;
	}
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The pattern gives IMG_ followed by year to second as 14 digits, so names are unique only
		// to the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有发现相册程序，请确认手机是否已安装相册程序！",
					Toast.LENGTH_LONG).show();
			return;
		}
	}
	public Intent getPhotoPickIntent() {
		// Any app handling image content can answer; its URI is resolved to a file path in the
		// PHOTO_PICKED_WITH_DATA branch.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// Returns null when the URI can't be opened.
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			// The crop result arrives under the gallery request code, so the gallery branch
			// handles it.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "没有发现图片裁剪程序!", Toast.LENGTH_LONG)
					.show();
		}
	}
	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The output size comes from rect, so rect must hold the target size before this is
		// called.
		intent.putExtra("outputX", this.rect.width());
		intent.putExtra("outputY", this.rect.height());
		intent.putExtra("scale", true);
		// return-data asks the crop activity to put the cropped bitmap in the result extras.
		intent.putExtra("return-data", true);
		return intent;
	}
	
	
	/**
	 * onPreExecute and onPostExecute run on the main thread around doInBackground, which performs
	 * the network post away from it.
	 */
	private class postDataTask extends
	AsyncTask<String, Void, JSONObject> {

        private Activity context;
		private MyProgressDialog dialog;

		public postDataTask(Context ct) {
			// The context must be an Activity, or the cast throws; onClick passes mContext.
			context = (Activity) ct;
			dialog = new MyProgressDialog(context, R.style.MyDialog);
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
			imgBtnOrder.setEnabled(true);
			if(result==null){
				showToast("数据提交失败！");
			}else{
				showToast(result.optString("msg"));
			}
			// The screen closes after either outcome, so a failed submission also leaves it once
			// the toast is shown.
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
			JSONObject resultObj = HttpHelper
					.postHouseRepair(params);
			return resultObj;
		}
	}
}
