/*
 * Drives the repair request and service booking forms under Robolectric against the stub
 * BackendServer, with each form opened from its entry in the home grid. The choose helper taps a
 * form field and completes the chooser it opens through PhoneApps.choose, while PhoneApps supplies
 * the gallery, cloud and camera photos once PhoneApps.setUp has run. submitShows presses submit
 * and expects a validation toast. pickTime drives the date and time dialog. The tests check the
 * checks' order, how changing the estate clears the fields that depend on it, and the orders and
 * uploads found in the backend, looked up by the logged-in user's uid.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvenex.house2014.AppTestSupport.finished;
import static com.torvenex.house2014.AppTestSupport.user;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.torvenex.house2014.activity.HouseRepairActivity;
import com.torvenex.house2014.activity.HouseServiceOrderActivity;
import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.activity.itemSelectActivity;
import com.torvenex.house2014.activity.selfcenter.DetailAddressChooseActivity;
import com.torvenex.house2014.utils.HttpHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Repair requests and service booking, opened from the home tab's entries. */
@RunWith(RobolectricTestRunner.class)
public class RepairServiceTest {

	@Test
	public void repairWithGalleryAndCameraPhotosIsStoredAndListed() throws Exception {
		AppTestSupport.backend();
		// login returns the user name, and uid maps it to the id that the stored orders are
		// filtered by.
		String uid = AppTestSupport.uid(AppTestSupport.login());
		PhoneApps.setUp();
		final HouseRepairActivity repair = open(1, HouseRepairActivity.class);
		// The estate is chosen before the house number, because the house number chooser refuses
		// to open without an estate, as a later test shows.
		choose(repair, R.id.houserepair_tv_itemname, DetailAddressChooseActivity.class, "阳光小区");
		choose(repair, R.id.houserepair_tv_housenum, DetailAddressChooseActivity.class, "3-202");
		choose(repair, R.id.houserepair_tv_repairitem, itemSelectActivity.class, "给排水项目");
		// img1 gets a cloud pick and then a red gallery image, img3 gets a blue camera shot, and
		// img2 is left empty.
		PhoneApps.cloudPick(repair, R.id.houserepair_img_img1);
		PhoneApps.galleryPick(repair, R.id.houserepair_img_img1, Color.RED);
		File shot = PhoneApps.cameraShot(repair, R.id.houserepair_img_img3, Color.BLUE);

		repair.findViewById(R.id.houserepair_imgbtn_order).performClick();
		finished(repair);
		// Takes this user's first stored order; its id must appear in the confirmation toast.
		JsonObject order = AppTestSupport.stored("orders", "uid", uid).get(0);
		assertEquals("报修已提交，单号" + order.get("id").getAsString(), ShadowToast.getTextOfLatestToast());
		assertEquals("repair", order.get("table").getAsString());
		assertEquals("阳光小区", order.get("pname").getAsString());
		assertEquals("3-202", order.get("hn").getAsString());
		assertEquals("给排水项目", order.get("type").getAsString());
		// Uploads are kept by "repair/" plus the order id, then by picture name; only the filled
		// img1 and img3 are present.
		Map<String, byte[]> pictures = BackendServer.running.uploads.get("repair/" + order.get("id").getAsString());
		assertEquals(2, pictures.size());
		assertEquals(Color.RED, PhoneApps.uploadedColor(pictures.get("img1")));
		// The camera file must arrive byte for byte, while the gallery image is compared by its
		// colour alone.
		assertArrayEquals(Files.readAllBytes(shot.toPath()), pictures.get("img3"));

		// the orders tab of the home screen lists it
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// button2 switches the home pager to its orders page, item 1. That page's list loads from
		// the backend, so the test waits until it holds exactly one row.
		main.findViewById(R.id.button2).performClick();
		final ListView list = (ListView) ((FragmentPagerAdapter) main.getViewPager().getAdapter()).getItem(1)
				.getView().findViewById(R.id.listView1);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		List<String> row = AppTestSupport.texts(list.getAdapter().getView(0, null, list));
		assertTrue(row.toString(), row.contains("阳光小区") && row.contains("给排水项目"));
	}

	@Test
	public void cameraAnswerReachesARepairFormMadeAnewWhileTheCameraRan() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		PhoneApps.setUp();
		// The whole check runs in PhoneApps.cameraShotAcrossRecreation, which is given the
		// activity controller rather than the built activity.
		PhoneApps.cameraShotAcrossRecreation(Robolectric.buildActivity(HouseRepairActivity.class).setup(), R.id.houserepair_img_img2);
	}

	@Test
	public void anErrorReplyToAChooserIsToldAsAFailure() throws Exception {
		AppTestSupport.backend();
		// Each chooser is started directly with the extras it needs. The named HttpHelper endpoint
		// gets AppTestSupport.ERROR_REPLY, and the failure toast "获取数据失败！" is expected.
		AppTestSupport.replying(HttpHelper.class, "URL_GetHouseItemList", AppTestSupport.ERROR_REPLY, "获取数据失败！", new Callable<Activity>() {
			public Activity call() {
				return AppTestSupport.start(itemSelectActivity.class, new Intent().putExtra("type", 3).putExtra("pname", "阳光小区"));
			}
		});
		AppTestSupport.replying(HttpHelper.class, "URL_GetHouseNum", AppTestSupport.ERROR_REPLY, "获取数据失败！", new Callable<Activity>() {
			public Activity call() {
				return AppTestSupport.start(DetailAddressChooseActivity.class, new Intent().putExtra("type", 1).putExtra("itemName", "阳光小区"));
			}
		});
	}

	@Test
	public void repairChecksEstateHouseNumberAndPhotoInOrderAndSendsNothing() throws Exception {
		AppTestSupport.backend();
		String uid = AppTestSupport.uid(AppTestSupport.login());
		PhoneApps.setUp();
		HouseRepairActivity repair = open(1, HouseRepairActivity.class);
		TextView house = (TextView) repair.findViewById(R.id.houserepair_tv_housenum);
		// On an empty form the estate is the first thing reported as missing.
		submitShows(repair, R.id.houserepair_imgbtn_order, "请选择小区");
		// Tapping the house number before any estate gives a toast and starts no chooser.
		house.performClick();
		assertEquals("请先选择小区", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(repair).getNextStartedActivity());

		choose(repair, R.id.houserepair_tv_itemname, DetailAddressChooseActivity.class, "常青花园");
		submitShows(repair, R.id.houserepair_imgbtn_order, "请选择房号");
		choose(repair, R.id.houserepair_tv_housenum, DetailAddressChooseActivity.class, "1-102");
		// another estate clears the house number, whose list is that estate's
		choose(repair, R.id.houserepair_tv_itemname, DetailAddressChooseActivity.class, "锦绣家园");
		assertEquals("", house.getText().toString());
		submitShows(repair, R.id.houserepair_imgbtn_order, "请选择房号");
		DetailAddressChooseActivity houses = choose(repair, R.id.houserepair_tv_housenum,
				DetailAddressChooseActivity.class, "5-1601");
		// The house number list belongs to the chosen estate, and 锦绣家园 has exactly one house.
		assertEquals(1, ((ListView) houses.findViewById(R.id.listView1)).getAdapter().getCount());
		// The photo check comes last, after the estate and the house number.
		submitShows(repair, R.id.houserepair_imgbtn_order, "请选至少上传一张照片！");
		// None of the refused submissions stored an order.
		assertTrue(AppTestSupport.stored("orders", "uid", uid).isEmpty());
	}

	@Test
	public void serviceBookingWithEstateItemsAndTimesIsStored() throws Exception {
		AppTestSupport.backend();
		String name = AppTestSupport.login();
		String uid = AppTestSupport.uid(name);
		final HouseServiceOrderActivity service = open(2, HouseServiceOrderActivity.class);
		// The phone field starts with the logged-in user's stored mobile number.
		assertEquals(user(name).get("mobilenum").getAsString(),
				((TextView) service.findViewById(R.id.houseservice_ed_mobilenum)).getText().toString());
		choose(service, R.id.houseservice_tv_itemname, DetailAddressChooseActivity.class, "常青花园");
		choose(service, R.id.houseservice_tv_housenum, DetailAddressChooseActivity.class, "2-301");
		// the service items are that estate's
		itemSelectActivity items = choose(service, R.id.houseservice_tv_item, itemSelectActivity.class, "家电清洗");
		// 常青花园 offers 4 service items.
		assertEquals(4, ((ListView) items.findViewById(R.id.listView1)).getAdapter().getCount());
		// Months are zero-based, so 5 is June, as the stored time "2014-06-01 09:30至2014-06-01
		// 11:05" below shows.
		pickTime(service, R.id.houseservice_tv_startdate, 2014, 5, 1, 9, 30, true);
		pickTime(service, R.id.houseservice_tv_enddate, 2014, 5, 1, 11, 5, true);

		service.findViewById(R.id.houseservice_imgbtn_order).performClick();
		finished(service);
		JsonObject order = AppTestSupport.stored("orders", "uid", uid).get(0);
		assertEquals("预约已提交，单号" + order.get("id").getAsString(), ShadowToast.getTextOfLatestToast());
		assertEquals("service", order.get("table").getAsString());
		assertEquals("常青花园", order.get("pname").getAsString());
		assertEquals("2-301", order.get("hn").getAsString());
		assertEquals("家电清洗", order.get("type").getAsString());
		assertEquals("2014-06-01 09:30至2014-06-01 11:05", order.get("time").getAsString());
		assertEquals(user(name).get("mobilenum").getAsString(), order.get("tel").getAsString());
	}

	@Test
	public void serviceChecksInOrderAndEstateChangeClearsHouseAndItem() throws Exception {
		AppTestSupport.backend();
		String uid = AppTestSupport.uid(AppTestSupport.login());
		HouseServiceOrderActivity service = open(2, HouseServiceOrderActivity.class);
		TextView item = (TextView) service.findViewById(R.id.houseservice_tv_item);
		TextView house = (TextView) service.findViewById(R.id.houseservice_tv_housenum);
		choose(service, R.id.houseservice_tv_itemname, DetailAddressChooseActivity.class, "阳光小区");
		// With only the estate chosen, the missing item is reported before the missing house
		// number.
		submitShows(service, R.id.houseservice_imgbtn_order, "请填相应内容");
		choose(service, R.id.houseservice_tv_item, itemSelectActivity.class, "搬家服务");
		submitShows(service, R.id.houseservice_imgbtn_order, "请选择房号");
		choose(service, R.id.houseservice_tv_housenum, DetailAddressChooseActivity.class, "3-201");
		((TextView) service.findViewById(R.id.houseservice_ed_mobilenum)).setText("");
		// An emptied phone field is refused once the estate, item and house are all set.
		submitShows(service, R.id.houseservice_imgbtn_order, "请输入联系电话");

		// another estate drops the chosen house number and service item
		choose(service, R.id.houseservice_tv_itemname, DetailAddressChooseActivity.class, "锦绣家园");
		// On this form the cleared fields go back to "请选择", where the repair form leaves the house
		// number empty.
		assertEquals("请选择", item.getText().toString());
		assertEquals("请选择", house.getText().toString());
		choose(service, R.id.houseservice_tv_item, itemSelectActivity.class, "开锁换锁");
		((TextView) service.findViewById(R.id.houseservice_ed_mobilenum)).setText("13800001111");
		submitShows(service, R.id.houseservice_imgbtn_order, "请选择房号");
		assertTrue(AppTestSupport.stored("orders", "uid", uid).isEmpty());

		// the time picker opens at the shown time; cancel keeps it
		TextView start = (TextView) service.findViewById(R.id.houseservice_tv_startdate);
		// The picker has to open at this shown time: month 02 appears in the picker as month 1.
		start.setText("2015-02-03 04:05");
		// Cancelling has to leave the earlier text in place.
		pickTime(service, R.id.houseservice_tv_startdate, 2016, 0, 2, 3, 4, false);
		assertEquals("2015-02-03 04:05", start.getText().toString());
	}

	/** Opens the home tab's entry at this position, as a logged-in user. */
	private static <T extends Activity> T open(int position, Class<T> cls) throws Exception {
		// Each call builds a fresh home screen; the grid is the first child of its LinearLayout
		// holder.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout holder = (LinearLayout) main.findViewById(R.id.main_linear_gridview);
		((GridView) holder.getChildAt(0)).performItemClick(null, position, position);
		return AppTestSupport.follow(main, cls);
	}

	/** Taps the field and chooses the row on the chooser it opens. */
	private static <T extends Activity> T choose(Activity form, int field, Class<T> cls, String row) throws Exception {
		// The tap has to start the chooser before PhoneApps.choose can complete it and pass its
		// row back to the form.
		form.findViewById(field).performClick();
		return PhoneApps.choose(form, cls, R.id.listView1, row);
	}

	/** Submits and expects the check's toast, with no request started. */
	private static void submitShows(Activity form, int button, String toast) {
		// Toasts are cleared first, so a toast left from an earlier step cannot pass the check.
		ShadowToast.reset();
		form.findViewById(button).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// The button must still be enabled after the refusal.
		assertTrue(form.findViewById(button).isEnabled());
	}

	/**
	 * Taps the time field; the picker must show the field's time; sets the given date and time and
	 * confirms (or cancels); the field then shows the choice.
	 */
	private static void pickTime(Activity form, int field, int year, int month, int day, int hour, int minute,
			boolean confirm) {
		TextView text = (TextView) form.findViewById(field);
		String shown = text.getText().toString();
		text.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = (DatePicker) dialog.findViewById(R.id.datepicker);
		TimePicker time = (TimePicker) dialog.findViewById(R.id.timepicker);
		// Rebuilds the field's "yyyy-MM-dd HH:mm" text from the pickers, adding 1 because
		// DatePicker months are zero-based.
		assertEquals(shown, String.format("%04d-%02d-%02d %02d:%02d", date.getYear(), date.getMonth() + 1,
				date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute()));
		date.updateDate(year, month, day);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		dialog.getButton(confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the button's handler, so the field has its new text before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Only a confirmed choice is checked here; after a cancel the caller checks that the old
		// text is still there.
		if (confirm) {
			assertEquals(String.format("%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute),
					text.getText().toString());
		}
	}
}
