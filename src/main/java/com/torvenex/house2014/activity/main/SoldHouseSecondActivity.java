/*
 * Collects the second page of a second-hand house listing, with six text fields, six single-choice
 * pickers and up to three photos, and uploads it together with the static houseinfo map from
 * SoldHouseActivity. Photos come from the camera or a gallery app through startActivityForResult.
 * onActivityResult puts a scaled bitmap into the slot named by photoIndex, keeps it in
 * postBitmaps, shows it and sets the slot's mHasPics mark. On submit, checkData must pass first;
 * the form is then written into houseinfo and postDataTask posts it with the marked photo files,
 * returning to MainActivity once a reply parses.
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

public class SoldHouseSecondActivity extends MBaseActivity {
      /** 选择图片 */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    /** 调用照相机 */
    private static final int CAMERA_WITH_DATA = 3023;
    /** 照片存储目录 */
    private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /**
     * Slot 0 to 2 that the next camera or gallery result fills; it is set before the picker opens
     * and read when the result comes back, so it is saved across recreation.
     */
    private int photoIndex;               // 当前选择的图片索引 
    /**
     * The same map object as SoldHouseActivity.houseinfo, so the puts at submit add to what the
     * first page stored, and the upload task sends the whole map.
     */
    private Map<String,String> houseinfo;
    private EditText edit_Title,edit_Buildingyear,edit_Householder,edit_Idnumber,edit_Tel,edit_Name;
    private TextView text_Type,text_BuildingType,text_ZxType,text_direction,text_Rights,text_Year;
    private LinearLayout linear_Type,linear_BuildingType,linear_ZxType,linear_direction,linear_Rights,linear_Year;
    /**
     * The picked string itself, not its index, is shown in the TextView and later copied into
     * houseinfo.
     */
    private String[] typelist = {"普通住宅","别墅"};
    private String[] supportlist = {"钢筋混凝土","木板"};
    private String[] zxlist = {"毛坯","简单装修","中等装修","简装修","豪华装修"};
    private String[] directionlist = {"东","南","西","北","南北","东西","西南","西北"};
    private String[] yearlist = {"40年","50年","70年"};
    private String[] rightlist = {"商品房","商住两用","使用权","公房"};
    private Button btn_submit;
    private ImageView img_1,img_2,img_3;
    /**
	 * The Bitmap about the restore the bitmap when ImageView recycle.
	 */
	Bitmap[] postBitmaps;
	/**
	 * The Mark of the image is or not to modify.
	 */
	Boolean[] mHasPics;
        /**
	 * The File to save the taken photo.
	 */
	File[] postImageFiles;
	/**
	 * The Image Views.
	 */
	ImageView[] postImages;
	Rect rect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldhouse_second);
        initHead("二手房源提交");
        setLeftCanBack();
        houseinfo=SoldHouseActivity.houseinfo;
        headright.setVisibility(View.GONE);
        // A slot counts for upload only once its mark is true, which happens after its photo file
        // is written or located.
        mHasPics = new Boolean[] { false, false, false};
        // Indexed by photoIndex, like postImageFiles and postBitmaps; these are the same views
        // that findViews stores again as img_1 to img_3.
        postImages = new ImageView[3];
        postImages[0] = (ImageView) findViewById(R.id.second_img_1);
        postImages[1] = (ImageView) findViewById(R.id.second_img_2);
        postImages[2] = (ImageView) findViewById(R.id.second_img_3);
        postImageFiles = new File[3];
        postBitmaps = new Bitmap[3];
        photoIndex = 0;
        // Back from a camera that outlived this screen: its slot and target file again.
        if (savedInstanceState != null) {
        	// Only the index and files come back here; the marks and bitmaps start fresh as set
        	// above, so a slot is uploaded again only after a new result lands in it.
        	photoIndex = savedInstanceState.getInt("photoIndex");
        	postImageFiles = (File[]) savedInstanceState.getSerializable("postImageFiles");
        }
        findViews();
        // These views are the ones whose ids the switch in onClick handles.
        setOnClick(linear_Type,linear_BuildingType,linear_ZxType,linear_direction,linear_Rights,linear_Year,img_1,img_2,img_3,btn_submit);
    }
    protected void findViews() 
    {
        super.findViews();
        linear_Type=(LinearLayout)findViewById(R.id.second_linear_Type);
        linear_BuildingType=(LinearLayout)findViewById(R.id.second_linear_BuildingType);
        linear_ZxType=(LinearLayout)findViewById(R.id.second_linear_ZxType);
        linear_direction=(LinearLayout)findViewById(R.id.second_linear_direction);
        linear_Rights=(LinearLayout)findViewById(R.id.second_linear_Rights);
        linear_Year=(LinearLayout)findViewById(R.id.second_linear_Year);
        edit_Title=(EditText)findViewById(R.id.second_edit_Title);
        edit_Buildingyear=(EditText)findViewById(R.id.second_edit_Buildingyear);
        edit_Householder=(EditText)findViewById(R.id.second_edit_Householder);
        edit_Idnumber=(EditText)findViewById(R.id.second_edit_Idnumber);
        edit_Tel=(EditText)findViewById(R.id.second_edit_Tel);
        edit_Name=(EditText)findViewById(R.id.second_edit_Name);
        text_Type=(TextView)findViewById(R.id.second_text_Type);
        text_BuildingType=(TextView)findViewById(R.id.second_text_BuildingType);
        text_ZxType=(TextView)findViewById(R.id.second_text_ZxType);
        text_direction=(TextView)findViewById(R.id.second_text_direction);
        text_Rights=(TextView)findViewById(R.id.second_text_Rights);
        text_Year=(TextView)findViewById(R.id.second_text_Year);
        btn_submit=(Button)findViewById(R.id.second_btn_submit);
        img_1=(ImageView)findViewById(R.id.second_img_1);
        img_2=(ImageView)findViewById(R.id.second_img_2);
        img_3=(ImageView)findViewById(R.id.second_img_3);
          
        
    }
    /**
     * Checks fields in a fixed order and stops at the first gap, showing one toast for it. A
     * picker counts as unset while its TextView still shows its placeholder label; for example,
     * text_ZxType still reading 装修类型 fails that check.
     */
    private Boolean checkData(){
        // Only an exactly empty field fails; a field holding a single space passes.
        if(edit_Title.getText().toString().equals("")){
            showToast("请输入标题");
            return false;
        }else if(edit_Buildingyear.getText().toString().equals("")){
            showToast("请输入建筑年代");
            return false;
        }else if(edit_Householder.getText().toString().equals("")){
            showToast("请输入户主");
            return false;
        }else if(edit_Idnumber.getText().toString().equals("")){
            showToast("请输入户主身份证");
            return false;
        }else if(edit_Tel.getText().toString().equals("")){
            showToast("请输入联系电话");
            return false;
        }else if(edit_Name.getText().toString().equals("")){
            showToast("请输入姓名");
            return false;
        }else if(text_BuildingType.getText().toString().equals("建筑结构")){
            showToast("请选择建筑结构");
            return false;
        }else if(text_ZxType.getText().toString().equals("装修类型")){
            showToast("请选择装修类型");
            return false;
        }else if(text_direction.getText().toString().equals("选择朝向")){
            showToast("请选择朝向");
            return false;
        }else if(text_Rights.getText().toString().equals("房源类型")){
            showToast("请选择房源类型");
            return false;
        }else if(text_Year.getText().toString().equals("产权年限")){
            showToast("请选择产权年限");
            return false;
        }
        return true;
    }
    @Override
    public void onClick(View v) 
    {
         super.onClick(v);
         
         switch (v.getId()) {
            case R.id.second_linear_Type:{
                // Row 0 is pre-highlighted, but text is only written when a row is tapped; Cancel
                // leaves the placeholder, which checkData then rejects. The five pickers below
                // follow the same pattern.
                new AlertDialog.Builder(this).setTitle("请选择住宅类型").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(
			 typelist, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the array shown, so tapping the second row gives which = 1 and
				// sets 别墅.
				text_Type.setText(typelist[which]);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
            }
                break;
            case R.id.second_linear_BuildingType:{
                new AlertDialog.Builder(this).setTitle("请选择建筑结构").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(
			 supportlist, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				text_BuildingType.setText(supportlist[which]);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
            }
                break;
            case R.id.second_linear_ZxType:{
                new AlertDialog.Builder(this).setTitle("请选择装修类型").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(
			 zxlist, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				text_ZxType.setText(zxlist[which]);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
            }
                break;
            case R.id.second_linear_direction:{
                new AlertDialog.Builder(this).setTitle("请选择朝向").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(
			 directionlist, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				text_direction.setText(directionlist[which]);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
            }
                break;
            case R.id.second_linear_Year:{
                new AlertDialog.Builder(this).setTitle("请选择产权年限").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(
			 yearlist, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				text_Year.setText(yearlist[which]);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
            }
                break;
            case R.id.second_linear_Rights:{
                new AlertDialog.Builder(this).setTitle("请选择房源类型").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(
			rightlist, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				text_Rights.setText(rightlist[which]);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
            }
                break;
             case R.id.second_img_1: {
                // The slot must be set before the picker opens, because the result handler only
                // reads photoIndex to know where the photo belongs.
                photoIndex = 0;
                doPickPhotoAction();
                break;
            }
            case R.id.second_img_2: {
                photoIndex = 1;
                doPickPhotoAction();
                break;
            }
            case R.id.second_img_3: {
                photoIndex = 2;
                doPickPhotoAction();
                break;
            }
            case R.id.second_btn_submit:
                if(checkData()){
                    // Keys are overwritten on each submit, so after a failed upload a corrected
                    // second submit replaces the earlier values.
                    houseinfo.put("Title",edit_Title.getText().toString());
                    houseinfo.put("Type",text_Type.getText().toString());
                    houseinfo.put("Buildingtype",text_BuildingType.getText().toString());
                    houseinfo.put("Zxtype",text_ZxType.getText().toString());
                    houseinfo.put("direction",text_direction.getText().toString());
                    houseinfo.put("Rights",text_Rights.getText().toString());
                    houseinfo.put("Year",text_Year.getText().toString());
                    houseinfo.put("Buildingyear",edit_Buildingyear.getText().toString());
                    houseinfo.put("Name",edit_Name.getText().toString());
                    houseinfo.put("Tel",edit_Tel.getText().toString());
                    houseinfo.put("Householder",edit_Householder.getText().toString());
                    houseinfo.put("Idnumber",edit_Idnumber.getText().toString());
                    // Blocks a second submit while the task runs; onPostExecute turns it back on.
                    btn_submit.setEnabled(false);
                    postDataTask task = new postDataTask(mContext);
                    // Unmarked slots pass null, and doInBackground skips nulls. If only the third
                    // photo was taken, the call is (null, null, path) and only img3 is uploaded.
                    task.execute(mHasPics[0]?postImageFiles[0].getAbsolutePath() : null,
				  mHasPics[1]?postImageFiles[1].getAbsolutePath() : null,
				  mHasPics[2]?postImageFiles[2].getAbsolutePath() : null);
                }
                break;

         }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt("photoIndex", photoIndex);
    	// Saved because the camera app may outlive this activity, and onCreate reads both keys
    	// back.
    	outState.putSerializable("postImageFiles", postImageFiles);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA: {

			if (resultCode == RESULT_OK && data != null
					&& data.getData() != null) {

				// Asks the provider for the image's file path through the DATA column.
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				// A provider without a file path column (a cloud picker) gives nothing to copy.
				if (cursor == null || cursor.getColumnIndex(proj[0]) < 0 || !cursor.moveToFirst()) {
					showToast("无法读取所选图片");
					break;
				}
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				// A new timestamped file in PHOTO_DIR becomes this slot's upload target; the
				// gallery original is only read, and a scaled copy is written to the new file.
				PHOTO_DIR.mkdirs();
				postImageFiles[photoIndex] = new File(PHOTO_DIR,
						getPhotoFileName());
				// Decoded scaled to the Contant photo bounds, so the preview and the uploaded copy
				// share these dimensions.
				Bitmap bmpTmp = ImageUtility.getBitmapFromPath(path,
						Contant.PhotoWidth, Contant.PhotoHeight);
				// When the slot already holds a different bitmap, the view is cleared before the
				// old one is recycled so it never draws a recycled bitmap; then the new one takes
				// its place.
				if (postBitmaps[photoIndex] == null) {
					postBitmaps[photoIndex] = bmpTmp;
				} else {
					if (!postBitmaps[photoIndex].equals(bmpTmp)) {
						postImages[photoIndex].setImageDrawable(null);
						ImageUtility.recycle(postBitmaps[photoIndex]);
						postBitmaps[photoIndex] = bmpTmp;
					}
				}
				postImages[photoIndex].setImageBitmap(bmpTmp);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(postImageFiles[photoIndex]
							.getAbsolutePath());
					// The bytes are PNG, and because PNG is lossless the quality argument 90 has
					// no effect.
					bmpTmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
					// Set only if compress ran without throwing; if the file could not be opened,
					// the preview still shows but the slot is not uploaded.
					mHasPics[photoIndex] = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// If the stream never opened, fos is null, and the resulting exception is
						// swallowed by the catch below.
						fos.close();
					} catch (Throwable t) {
					}
				}
			}
		}
			break;
		case CAMERA_WITH_DATA: {
			if (resultCode == RESULT_OK) {
				Bitmap bmpTmp = null;
				// 旧系统未指定输出文件时，照片以缩略图形式放在 extras 中
				if (getAndroidSDKVersion() < 11 && (data == null
						|| data.getData() == null))
				{
					try {
						Bundle extras = data.getExtras();
						bmpTmp = (Bitmap) extras.get("data");
						// When zoomBitmap hands back a different object, the unscaled thumbnail is
						// recycled and the scaled one is used from then on.
						Bitmap bmpTmp2 = ImageUtility.zoomBitmap(bmpTmp,
								Contant.PhotoWidth, Contant.PhotoHeight);
						if (!bmpTmp2.equals(bmpTmp)) {
							ImageUtility.recycle(bmpTmp);
							bmpTmp = bmpTmp2;
						}
						if (postBitmaps[photoIndex] == null) {
							postBitmaps[photoIndex] = bmpTmp;
						} else {
							if (!postBitmaps[photoIndex].equals(bmpTmp)) {
								postImages[photoIndex].setImageDrawable(null);
								ImageUtility.recycle(postBitmaps[photoIndex]);
								postBitmaps[photoIndex] = bmpTmp;
							}
						}
						postImages[photoIndex].setImageBitmap(bmpTmp);
						// The thumbnail is the photo to upload, so it goes to the slot's file.
						FileOutputStream fos = new FileOutputStream(postImageFiles[photoIndex]);
						bmpTmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
						fos.close();
						// Reached only after the file write succeeds; any exception in this block
						// leaves the slot unmarked, with no message.
						mHasPics[photoIndex] = true;
					} catch (Exception ex) {

					}
				} else
				{
					if (data != null && data.getData() != null) {
						String path = data.getDataString();
						path = path.replaceAll("file://", "");
						bmpTmp = ImageUtility.getBitmapFromPath(path,
								 Contant.PhotoWidth, Contant.PhotoHeight);
						postImageFiles[photoIndex] = new File(path);
					} else {
						// Without a URI, the photo is where EXTRA_OUTPUT pointed: the file named
						// in doTakePhoto, or the one restored from the saved state.
						bmpTmp = ImageUtility.getBitmapFromPath(
								postImageFiles[photoIndex].getAbsolutePath(),
								Contant.PhotoWidth, Contant.PhotoHeight);
					}
					if (postBitmaps[photoIndex] == null) {
						postBitmaps[photoIndex] = bmpTmp;
					} else {
						if (!postBitmaps[photoIndex].equals(bmpTmp)) {
							postImages[photoIndex].setImageDrawable(null);
							ImageUtility.recycle(postBitmaps[photoIndex]);
							postBitmaps[photoIndex] = bmpTmp;
						}
					}
					postImages[photoIndex].setImageBitmap(bmpTmp);
					// No copy is written on this path, so the upload sends the camera's full-size
					// file, not the scaled preview.
					mHasPics[photoIndex] = true;

				}
			}
		}
			break;
		}
    }
    /**
     * Shows a two-row chooser; which follows the order of choices, so row 0 opens the camera and
     * row 1 opens the gallery. Both write their result into the slot set in photoIndex beforehand.
     */
    private void doPickPhotoAction() {

		Context context = mContext;

		// Wrap our context to inflate list items using correct theme
		final Context dialogContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);

		final String cancel = "返回"; 
		final String[] choices = { "拍照", "相册" };

		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle("请选择:");
		// -1 leaves no row preselected, so only a tap acts.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// 照相
							String status = Environment
									.getExternalStorageState();
							// The camera path needs mounted external storage because its target
							// file lives in PHOTO_DIR on it; the gallery path has no such check.
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								showToast("没有SD卡");
							}
							break;
						case 1:
							// 选择图库
							doPickPhotoFromGallery();
							break;
						default:
							break;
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
    /**
     * The target file is named and stored in the slot before the camera starts, so both
     * onActivityResult and onSaveInstanceState can find it.
     */
    protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			PHOTO_DIR.mkdirs(); // 创建照片的存储目录
			postImageFiles[photoIndex] = new File(PHOTO_DIR, getPhotoFileName()); // 给新照的照片文件命名
			final Intent intent = getTakePickIntent(postImageFiles[photoIndex]);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有发现拍照程序，请确认手机是否有拍照功能！",
					Toast.LENGTH_LONG).show();
		}
	}
    /**
     * Parses the string form of the SDK level; a value that is not a number yields 0, which sends
     * callers down their below-11 branches.
     */
    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {

        }
        return version;
    }
    /**
     * From API 11 the camera is told to write the full photo to f; below that, no output is given
     * and the result carries a thumbnail in its extras instead.
     */
    public Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		if (getAndroidSDKVersion() >= 11) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));// 将拍摄的照片保存到指定URI
		}

		return intent;
	}
    private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text; the rest is a local timestamp to the second, so two
		// names made within one second are equal. No colons: external storage can't hold them.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
    protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast
					.makeText(this, "没有发现相册程序，请确认手机是否已安装相册程序！",
							Toast.LENGTH_LONG).show();
		}
	}
    /**
     * The chosen image comes back under PHOTO_PICKED_WITH_DATA, where its path is looked up
     * through the DATA column.
     */
    public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}
    /**
     * Decodes the stream at full size; it returns null when the URI cannot be opened, and
     * decodeStream also gives null for data it cannot decode.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
    /**
     * The cropped result returns under PHOTO_PICKED_WITH_DATA, so it is handled like a gallery
     * pick. Any exception here, not only a missing app, shows the toast.
     */
    protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "没有发现图片裁剪程序!", Toast.LENGTH_LONG).show();
		}
	}
    /**
     * Asks the crop activity for a square 1:1 crop, scaled to the size held in rect and returned
     * as a bitmap in the result extras.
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
     * onPreExecute shows the progress dialog, doInBackground posts the form off the UI thread, and
     * onPostExecute closes the dialog and either stays on the form or leaves it.
     */
    private class postDataTask extends AsyncTask<String, Void, JSONObject> {
	private MyProgressDialog dialog;
	private Activity context;

	public postDataTask(Context c) {
	    // The cast requires c to be an Activity; any other Context throws ClassCastException here.
	    context = (Activity) c;
	    dialog = new MyProgressDialog(context, R.style.MyDialog);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
	    super.onPostExecute(result);
	    if (dialog.isShowing()) {
		dialog.dismiss();
	    }
            btn_submit.setEnabled(true);
	    // A null result means the post or the JSON parse failed.
	    if (result == null) {
		showToast("数据获取失败！");
		// The form stays, with all that was entered, for another try.
		return;
		
	    } else {
		// Shows the reply's value field, or an empty string if it is missing. The screen then goes
		// to MainActivity and finishes, whatever the reply says.
		showToast(result.optString("value"));
		
            }
            Intent intent=new Intent(mContext,MainActivity.class);
            startActivity(intent);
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
	    // Form names follow slot order, img1 to img3. The length checks let the task run with
	    // fewer than three arguments.
	    Map<String, File> files = new HashMap<String, File>();

	    if (params.length > 0 && params[0] != null) {
		File fileTmp = new File(params[0]);
		files.put("img1", fileTmp);
	    }
	    if (params.length > 1 && params[1] != null) {
		File fileTmp = new File(params[1]);
		files.put("img2", fileTmp);
	    }
	    if (params.length > 2 && params[2] != null) {
		File fileTmp = new File(params[2]);
		files.put("img3", fileTmp);
	    }
	    try {
		// Hands houseinfo and the files map to HttpUtility.postForm with the listing URL, then
		// parses the returned string as JSON.
		String str = HttpUtility.postForm(HttpHelper.URL_PostSoldHouse,
			houseinfo, files);
		JSONObject json = new JSONObject(str);
                
		// A constructor never yields null, so a parsed object is always returned. Null comes only
		// from the caught IO or JSON exceptions; other runtime exceptions are not caught here.
		if (null != json) {
		    return json;
		}
	    } catch (IOException e1) {
		e1.printStackTrace();
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    return null;
	}

    }
    
}
