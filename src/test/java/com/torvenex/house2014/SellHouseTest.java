/*
 * Walks the sell-house flows opened from the home grid: the two-screen listing (SoldHouseActivity,
 * then SoldHouseSecondActivity) and the one-form listing (SoldSecondHouseActivity). Each storing
 * test logs in against the stub backend, fills fields by id, chooses options through dialogs and
 * photos through PhoneApps, and submits once with a failing reply and once for real. It then reads
 * the stored listing and the uploaded pictures back from the backend. The checking tests submit
 * again and again and expect the toasts in field order, with nothing started and nothing stored.
 * STEP1, STEP2 and ONE_FORM fix that order, so each must line up index by index with the toasts
 * and values passed alongside it.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvenex.house2014.AppTestSupport.finished;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.activity.main.AddressChooseActivity;
import com.torvenex.house2014.activity.main.SoldHouseActivity;
import com.torvenex.house2014.activity.main.SoldHouseSecondActivity;
import com.torvenex.house2014.activity.main.SoldSecondHouseActivity;
import com.torvenex.house2014.utils.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Selling a house in two steps, and the one-form listing, from the home tab's entries. */
@RunWith(RobolectricTestRunner.class)
public class SellHouseTest {
	/**
	 * Order matters: fill pairs these with values, and checksInOrder pairs them with toasts, by
	 * index.
	 */
	static final int[] STEP1 = { R.id.sold_edit_Floor, R.id.sold_edit_Allfloor, R.id.sold_edit_Room,
			R.id.sold_edit_Hall, R.id.sold_edit_Toilet, R.id.sold_edit_Area, R.id.sold_edit_Price };
	/**
	 * Mixes text fields and choice rows; checksInOrder fills the former by typing and the latter
	 * through their dialog. second_linear_Type is absent, so no toast is expected for it.
	 */
	static final int[] STEP2 = { R.id.second_edit_Title, R.id.second_edit_Buildingyear,
			R.id.second_edit_Householder, R.id.second_edit_Idnumber, R.id.second_edit_Tel, R.id.second_edit_Name,
			R.id.second_linear_BuildingType, R.id.second_linear_ZxType, R.id.second_linear_direction,
			R.id.second_linear_Rights, R.id.second_linear_Year };
	/**
	 * The one form reuses ids from both screens of the two-step flow, so the same fill and check
	 * helpers apply.
	 */
	static final int[] ONE_FORM = { R.id.soldsecond_edit_housenumber, R.id.second_edit_Householder,
			R.id.second_edit_Tel, R.id.sold_edit_Room, R.id.sold_edit_Hall, R.id.sold_edit_Toilet,
			R.id.sold_edit_Area };

	@Test
	public void twoStepListingWithFeaturesChoicesAndPhotosIsStored() throws Exception {
		AppTestSupport.backend();
		String uid = AppTestSupport.uid(AppTestSupport.login());
		PhoneApps.setUp();
		// Entry 5 of the home grid opens the first step of the two-step listing.
		SoldHouseActivity first = open(5, SoldHouseActivity.class);
		// the picker left with the back key answers with no data
		first.findViewById(R.id.sold_linear_Pname).performClick();
		// A cancelled picker with null data; the form must survive it, since the picker is opened
		// again next.
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		first.findViewById(R.id.sold_linear_Pname).performClick();
		PhoneApps.choose(first, AddressChooseActivity.class, R.id.address_choice_listview, "翠湖苑");
		fill(first, STEP1, "6", "18", "3", "2", "1", "98.5", "150");
		((CheckBox) first.findViewById(R.id.sold_checkbox_sourcetype1)).setChecked(true);
		((CheckBox) first.findViewById(R.id.sold_checkbox_sourcetype3)).setChecked(true);
		// Typed features join the checked ones: boxes 1 and 3 plus this text give special
		// 满五年,学区房,南北通透, and box 2 plus the typed fourth give Support 车位,花园.
		fill(first, new int[] { R.id.sold_edit_sourcetype2, R.id.sold_edit_supporttype4 }, "南北通透", "花园");
		((CheckBox) first.findViewById(R.id.sold_checkbox_supporttype2)).setChecked(true);
		first.findViewById(R.id.sold_btn_next).performClick();

		final SoldHouseSecondActivity second = AppTestSupport.follow(first, SoldHouseSecondActivity.class);
		fill(second, new int[] { R.id.second_edit_Title, R.id.second_edit_Buildingyear,
				R.id.second_edit_Householder, R.id.second_edit_Idnumber, R.id.second_edit_Tel, R.id.second_edit_Name },
				"湖景三房", "2005", "周敏", "110101197001011111", "13912345678", "周先生");
		int[] dialogs = { R.id.second_linear_Type, R.id.second_linear_BuildingType, R.id.second_linear_ZxType,
				R.id.second_linear_direction, R.id.second_linear_Rights, R.id.second_linear_Year };
		// Row per dialog, in the same order: 1 gives Type 别墅, 0 Buildingtype 钢筋混凝土, 2 Zxtype 中等装修,
		// 4 direction 南北, 1 Rights 商住两用, 2 Year 70年.
		int[] rows = { 1, 0, 2, 4, 1, 2 };
		for (int i = 0; i < dialogs.length; i++) {
			second.findViewById(dialogs[i]).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(rows[i]);
		}
		// The gallery pick after the cloud pick replaces it in slot 1, so img1 is expected green.
		PhoneApps.cloudPick(second, R.id.second_img_1);
		PhoneApps.galleryPick(second, R.id.second_img_1, Color.GREEN);
		// The camera file's bytes must be uploaded unchanged as img2.
		File shot = PhoneApps.cameraShot(second, R.id.second_img_2, Color.BLUE);
		// a camera that keeps the picture where it likes and answers with that file
		second.findViewById(R.id.second_img_3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// This camera ignores any output location and answers with a URI of its own file; img3
		// must be that file's bytes.
		Intent camera = PhoneApps.started(second, "android.media.action.IMAGE_CAPTURE");
		File own = new File(Environment.getExternalStorageDirectory(), "DCIM/own.jpg");
		PhoneApps.write(PhoneApps.picture(Color.RED), Bitmap.CompressFormat.JPEG, new FileOutputStream(own));
		shadowOf(second).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(own)));
		submitAfterAFailedUpload(second);

		// The first listing stored under this user's Uid.
		JsonObject listing = AppTestSupport.stored("listings", "Uid", uid).get(0);
		String id = listing.get("id").getAsString();
		assertEquals("房源已发布，编号" + id + "，照片3张", ShadowToast.getTextOfLatestToast());
		String[] keys = { "Pname", "Floor", "Allfloor", "Room", "Hall", "Toilet", "Area", "Price", "special",
				"Support", "Title", "Buildingyear", "Householder", "Idnumber", "Tel", "Name", "Type", "Buildingtype",
				"Zxtype", "direction", "Rights", "Year" };
		String[] values = { "翠湖苑", "6", "18", "3", "2", "1", "98.5", "150", "满五年,学区房,南北通透", "车位,花园",
				"湖景三房", "2005", "周敏", "110101197001011111", "13912345678", "周先生", "别墅", "钢筋混凝土", "中等装修",
				"南北", "商住两用", "70年" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], values[i], listing.get(keys[i]).getAsString());
		}
		// Uploads are keyed by "release/" plus the listing id, then by slot name.
		Map<String, byte[]> pictures = BackendServer.running.uploads.get("release/" + id);
		assertEquals(3, pictures.size());
		assertEquals(Color.GREEN, PhoneApps.uploadedColor(pictures.get("img1")));
		assertArrayEquals(Files.readAllBytes(shot.toPath()), pictures.get("img2"));
		assertArrayEquals(Files.readAllBytes(own.toPath()), pictures.get("img3"));
	}

	@Test
	public void twoStepChecksInOrderAndCheckedFeaturesJoin() throws Exception {
		AppTestSupport.backend();
		String uid = AppTestSupport.uid(AppTestSupport.login());
		SoldHouseActivity first = open(5, SoldHouseActivity.class);
		// With nothing chosen, the estate choice is the first check.
		submitShows(first, R.id.sold_btn_next, "请选择小区");
		first.findViewById(R.id.sold_linear_Pname).performClick();
		PhoneApps.choose(first, AddressChooseActivity.class, R.id.address_choice_listview, "常青花园");
		// Each field is typed as "1" only after its toast was seen, so the next submit stops at
		// the next field.
		checksInOrder(first, R.id.sold_btn_next, STEP1, "请输入楼层", "请输入总楼层", "请输入室", "请输入厅", "请输入卫",
				"请输入面积", "请输入总价");

		// a checked box takes the chosen look; unchecked again it goes back and is left out
		CheckBox metro = (CheckBox) first.findViewById(R.id.sold_checkbox_supporttype1);
		CheckBox lift = (CheckBox) first.findViewById(R.id.sold_checkbox_supporttype3);
		metro.setChecked(true);
		lift.setChecked(true);
		assertEquals(first.getResources().getColor(R.color.color_default_text), metro.getCurrentTextColor());
		assertEquals(R.drawable.btnbg, shadowOf(metro.getBackground()).getCreatedFromResId());
		metro.setChecked(false);
		assertEquals(first.getResources().getColor(R.color.color_light_text), metro.getCurrentTextColor());
		assertEquals(R.drawable.textbg_normal, shadowOf(metro.getBackground()).getCreatedFromResId());
		fill(first, new int[] { R.id.sold_edit_supporttype2, R.id.sold_edit_supporttype5 }, "燃气", "暖气");
		first.findViewById(R.id.sold_btn_next).performClick();
		// No source-type box is checked, so special is empty. Support keeps the lift box, drops
		// the unchecked metro box, and adds the typed texts in field order.
		assertEquals("", SoldHouseActivity.houseinfo.get("special"));
		assertEquals("电梯,燃气,暖气", SoldHouseActivity.houseinfo.get("Support"));

		// step two: its fields in order, the choice fields while they show their placeholder
		SoldHouseSecondActivity second = AppTestSupport.follow(first, SoldHouseSecondActivity.class);
		second.findViewById(R.id.second_linear_Year).performClick();
		// A cancelled dialog leaves the placeholder, which still counts as unchosen; that is why
		// the year's toast is the last one expected below.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals("产权年限", ((TextView) second.findViewById(R.id.second_text_Year)).getText().toString());
		checksInOrder(second, R.id.second_btn_submit, STEP2, "请输入标题", "请输入建筑年代", "请输入户主", "请输入户主身份证",
				"请输入联系电话", "请输入姓名", "请选择建筑结构", "请选择装修类型", "请选择朝向", "请选择房源类型", "请选择产权年限");
		// Every submit stopped at a check, so nothing reached the backend.
		assertTrue(AppTestSupport.stored("listings", "Uid", uid).isEmpty());
	}

	@Test
	public void oneFormListingWithInfoTextsAndPhotosIsStored() throws Exception {
		AppTestSupport.backend();
		String uid = AppTestSupport.uid(AppTestSupport.login());
		PhoneApps.setUp();
		// Entry 6 of the home grid opens the one-form listing.
		SoldSecondHouseActivity form = open(6, SoldSecondHouseActivity.class);
		// The two info texts answer taps with toasts.
		form.findViewById(R.id.sold_tv1).performClick();
		assertEquals("您只需在以下页面填写基本房源信息，我们会尽快安排专人勘房。", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.sold_tv2).performClick();
		assertEquals("勘房完成后，您的房源将在新乐366二手房频道以及新世界一二手联动中心正式挂牌。", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.sold_linear_Pname).performClick();
		PhoneApps.choose(form, AddressChooseActivity.class, R.id.address_choice_listview, "阳光小区");
		fill(form, ONE_FORM, "3-201", "刘洋", "13700000001", "2", "1", "1", "86");
		form.findViewById(R.id.second_linear_ZxType).performClick();
		// Row 2 of this form's decoration dialog is stored as 精装修.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		PhoneApps.cloudPick(form, R.id.second_img_3);
		// Again the gallery pick replaces the cloud pick, here in slot 3.
		PhoneApps.galleryPick(form, R.id.second_img_3, Color.MAGENTA);
		File shot = PhoneApps.cameraShot(form, R.id.second_img_1, Color.YELLOW);
		submitAfterAFailedUpload(form);

		JsonObject listing = AppTestSupport.stored("listings", "Uid", uid).get(0);
		String id = listing.get("id").getAsString();
		// Slot 2 is never filled, so only two photos count and are uploaded.
		assertEquals("房源已发布，编号" + id + "，照片2张", ShadowToast.getTextOfLatestToast());
		String[] keys = { "Pname", "Hn", "Householder", "Tel", "Room", "Hall", "Toilet", "Area", "Zxtype" };
		String[] values = { "阳光小区", "3-201", "刘洋", "13700000001", "2", "1", "1", "86", "精装修" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], values[i], listing.get(keys[i]).getAsString());
		}
		Map<String, byte[]> pictures = BackendServer.running.uploads.get("release/" + id);
		assertEquals(2, pictures.size());
		assertArrayEquals(Files.readAllBytes(shot.toPath()), pictures.get("img1"));
		assertEquals(Color.MAGENTA, PhoneApps.uploadedColor(pictures.get("img3")));
	}

	@Test
	public void oneFormChecksInOrder() throws Exception {
		AppTestSupport.backend();
		String uid = AppTestSupport.uid(AppTestSupport.login());
		SoldSecondHouseActivity form = open(6, SoldSecondHouseActivity.class);
		checksInOrder(form, R.id.second_btn_submit, ONE_FORM, "请输入房号", "请输入户主", "请输入联系电话", "请输入室",
				"请输入厅", "请输入卫", "请输入面积");
		assertTrue(AppTestSupport.stored("listings", "Uid", uid).isEmpty());
	}

	@Test
	public void cameraAnswerReachesAFormMadeAnewWhileTheCameraRan() throws Exception {
		PhoneApps.setUp();
		// The camera answer must reach a recreated instance of either form.
		PhoneApps.cameraShotAcrossRecreation(Robolectric.buildActivity(SoldHouseSecondActivity.class).setup(), R.id.second_img_2);
		PhoneApps.cameraShotAcrossRecreation(Robolectric.buildActivity(SoldSecondHouseActivity.class).setup(), R.id.second_img_2);
	}

	/**
	 * Submits while the upload fails (the form stays), then again: the form closes and opens the
	 * main screen.
	 */
	private static void submitAfterAFailedUpload(final Activity form) throws Exception {
		// The first submit runs inside replying, with URL_PostSoldHouse answering non-JSON and
		// 数据获取失败！ as the message it expects; the Callable returns the form.
		AppTestSupport.replying(HttpHelper.class, "URL_PostSoldHouse", AppTestSupport.NOT_JSON, "数据获取失败！", new Callable<Activity>() {
			public Activity call() {
				form.findViewById(R.id.second_btn_submit).performClick();
				return form;
			}
		});
		// With the real reply, the form must finish and start the home screen.
		form.findViewById(R.id.second_btn_submit).performClick();
		finished(form);
		AppTestSupport.follow(form, MainActivity.class);
	}

	/** Opens the home tab's entry at this position, as a logged-in user. */
	private static <T extends Activity> T open(int position, Class<T> cls) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The grid is the holder's first child; the item click passes no view and uses the
		// position as the id.
		LinearLayout holder = (LinearLayout) main.findViewById(R.id.main_linear_gridview);
		((GridView) holder.getChildAt(0)).performItemClick(null, position, position);
		return AppTestSupport.follow(main, cls);
	}

	private static void fill(Activity form, int[] fields, String... values) {
		// Values pair with fields by index, so there must be at least as many values as fields.
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
	}

	/**
	 * Each submit shows the toast of the first field left, and nothing starts; the field is then
	 * filled (a text typed, or the first row of its dialog chosen).
	 */
	private static void checksInOrder(Activity form, int button, int[] fields, String... toasts) {
		for (int i = 0; i < fields.length; i++) {
			submitShows(form, button, toasts[i]);
			if (form.findViewById(fields[i]) instanceof EditText) {
				((EditText) form.findViewById(fields[i])).setText("1");
			} else {
				form.findViewById(fields[i]).performClick();
				// Row 0 is enough to satisfy a choice field.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			}
		}
	}

	private static void submitShows(Activity form, int button, String toast) {
		// Cleared so an earlier toast cannot pass for this one; if this submit shows none, the
		// latest toast is null and the assertion fails.
		ShadowToast.reset();
		form.findViewById(button).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
