/*
 * Drives the delivery-address screens under Robolectric: the address list reached from the
 * personal tab, the add and edit form with its cascading province, city and district pickers, and
 * the long-press delete dialog. The tests lean on a few helpers. choose opens a picker row and
 * returns the names it offered before clicking one. save pauses the list's controller while the
 * form saves and resumes it once the form has finished. waitForRows lays the ListView out until
 * its child count matches. Every test calls AppTestSupport.backend() first, and the list flow also
 * logs in before reaching the personal tab.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.activity.selfcenter.AddressAddActivity;
import com.torvenex.house2014.activity.selfcenter.AddressControlActivity;
import com.torvenex.house2014.utils.HttpAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses, with province, city and district from base.db. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressTest {

	/**
	 * Walks one address through its whole life on the list screen: added through the form, edited
	 * by a tap, and deleted after a long press and a confirmation.
	 */
	@Test
	public void addEditAndDeleteAnAddressFromThePersonalTab() throws Exception {
		// backend() and login() come before MainActivity is built, so the personal tab leads to
		// the address list rather than to the login screen.
		AppTestSupport.backend();
		AppTestSupport.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// button3 selects the personal tab, and idling the main looper runs the work that the tab
		// switch posted before the address row is clicked.
		main.findViewById(R.id.button3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.selfcenter_linear_address).performClick();
		// Robolectric records started activities but does not launch them, so the list screen is
		// built from the intent that MainActivity tried to start.
		ActivityController<AddressControlActivity> control = Robolectric.buildActivity(AddressControlActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ListView list = (ListView) control.get().findViewById(R.id.address_listview);
		// A fresh member on this backend has no addresses yet, so the first wait is for zero rows.
		waitForRows(list, 0);

		control.get().findViewById(R.id.address_linear_add).performClick();
		AddressAddActivity add = AppTestSupport.follow(control.get(), AddressAddActivity.class);
		fill(add, "张三", "中山路1号", "210000");
		// Province index 1 is 江苏省, which limits the cities to 南京市, 苏州市 and 无锡市. City 0 then gives
		// 南京市, and district 2 gives 鼓楼区.
		assertEquals(Arrays.asList("北京市", "江苏省", "山东省", "广东省"), choose(add, R.id.address_linear_select_province, 1));
		assertEquals(Arrays.asList("南京市", "苏州市", "无锡市"), choose(add, R.id.address_linear_select_city, 0));
		assertEquals(Arrays.asList("玄武区", "秦淮区", "鼓楼区"), choose(add, R.id.address_linear_select_area, 2));
		save(add, control);
		waitForRows(list, 1);
		// The row joins province, city and district into one text, here 江苏省 + 南京市 + 鼓楼区, with the
		// street on its own line.
		assertEquals(Arrays.asList("张三", "江苏省南京市鼓楼区", "中山路1号"), AppTestSupport.texts(list.getChildAt(0)));

		// a tap opens it for editing with its fields filled; save updates it
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The same AddressAddActivity serves for editing, and its title and fields show the tapped
		// address.
		AddressAddActivity edit = AppTestSupport.follow(control.get(), AddressAddActivity.class);
		assertEquals("编辑收货地址", text(edit, R.id.head_title));
		assertEquals("张三", text(edit, R.id.address_edit_owner_name));
		assertEquals("鼓楼区", text(edit, R.id.address_text_area));
		assertEquals("210000", text(edit, R.id.address_edit_number));
		((EditText) edit.findViewById(R.id.address_edit_address)).setText("中山路2号");
		save(edit, control);
		waitForRows(list, 1);
		// The list still holds one row after the edit, so the save updated the address in place
		// instead of adding a second one.
		assertEquals("中山路2号", text(list.getChildAt(0), R.id.item_address_txt_address));

		// a long press asks first: 取消 keeps it, 确定 deletes it
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		// The button ids and labels cross over in this dialog: submitBtn carries 取消 and cancleBtn
		// carries 确定.
		assertEquals("确定要删除当前选中收货地址?", text(ask, R.id.contentTextView));
		assertEquals("取消", text(ask, R.id.submitBtn));
		ask.findViewById(R.id.submitBtn).performClick();
		// Cancelling only closes the dialog, and the row stays in the list.
		assertFalse(ask.isShowing());
		// A second long press is needed because the first dialog was dismissed; getLatestDialog
		// then returns the new one.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ask = ShadowDialog.getLatestDialog();
		assertEquals("确定", text(ask, R.id.cancleBtn));
		ask.findViewById(R.id.cancleBtn).performClick();
		// Confirming removes the address, and the list reloads to zero rows.
		waitForRows(list, 0);
	}

	/**
	 * Two replying calls each pass an HttpAddress field name, the NOT_JSON reply and the toast
	 * 数据异常, together with a callable that opens the screen and sends that request.
	 */
	@Test
	public void aReplyThatIsNoJsonIsToldAndTheScreenStays() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		AppTestSupport.replying(HttpAddress.class, "URL_GetDeliverAddress", AppTestSupport.NOT_JSON, "数据异常", new Callable<Activity>() {
			public Activity call() {
				return Robolectric.buildActivity(AddressControlActivity.class).setup().get();
			}
		});
		AppTestSupport.replying(HttpAddress.class, "URL_UpdateDeliveryaddress", AppTestSupport.NOT_JSON, "数据异常", new Callable<Activity>() {
			public Activity call() {
				// The form is built directly with the extras of an existing address, and save is
				// clicked inside the callable, so the request made is the update.
				Intent edit = new Intent().putExtra("mflag", 1).putExtra("id", "1").putExtra("name", "张三").putExtra("province", "江苏省")
						.putExtra("city", "南京市").putExtra("area", "鼓楼区").putExtra("address", "中山路1号").putExtra("code", "210000");
				AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class, edit).setup().get();
				add.findViewById(R.id.address_btn_save).performClick();
				return add;
			}
		});
	}

	/**
	 * First checks that the pickers cascade, then checks that save names the first missing field,
	 * one field at a time.
	 */
	@Test
	public void choicesCascadeAndFieldsAreCheckedInOrder() throws Exception {
		AppTestSupport.backend();
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
		// The city and district pickers refuse to open until their parent has been chosen, and
		// each says which choice is missing.
		add.findViewById(R.id.address_linear_select_city).performClick();
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.address_linear_select_area).performClick();
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		// Province index 2 is 山东省, so the cities are 济南市 and 青岛市. City 1 (青岛市) then offers 市南区,
		// 市北区 and 黄岛区.
		choose(add, R.id.address_linear_select_province, 2);
		assertEquals(Arrays.asList("济南市", "青岛市"), choose(add, R.id.address_linear_select_city, 1));
		assertEquals(Arrays.asList("市南区", "市北区", "黄岛区"), choose(add, R.id.address_linear_select_area, 0));
		assertEquals("市南区", text(add, R.id.address_text_area));
		// a new province clears city and district
		choose(add, R.id.address_linear_select_province, 3);
		// Both texts are empty only if the province change cleared the city and the district
		// together.
		assertEquals("", text(add, R.id.address_text_city) + text(add, R.id.address_text_area));
		// Province index 3 is 广东省, and its cities replace those of the earlier province.
		assertEquals(Arrays.asList("广州市", "深圳市"), choose(add, R.id.address_linear_select_city, 1));

		// A fresh form is used so that the validation sequence starts with every field empty.
		add = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
		// Each check expects the toast for the earliest field still missing, in this order: name,
		// province, city, district, street, postcode.
		check(add, "请输入姓名");
		((EditText) add.findViewById(R.id.address_edit_owner_name)).setText("李四");
		check(add, "请选择省");
		choose(add, R.id.address_linear_select_province, 0);
		check(add, "请选择市");
		choose(add, R.id.address_linear_select_city, 0);
		check(add, "请输入区");
		choose(add, R.id.address_linear_select_area, 0);
		check(add, "请输入街道地址");
		((EditText) add.findViewById(R.id.address_edit_address)).setText("长安街1号");
		check(add, "请输入邮政编码");
		((EditText) add.findViewById(R.id.address_edit_number)).setText("1000001");
		// 1000001 has seven digits, one more than the six allowed, so even a filled postcode is
		// refused.
		check(add, "邮政编码不能大于6位");
	}

	/** Save is refused with this toast, and nothing is posted. */
	private static void check(AddressAddActivity add, String toast) {
		// After the reset, getLatestDialog returns null unless the click showed a dialog, which is
		// how check tells that no request began.
		ShadowDialog.reset();
		add.findViewById(R.id.address_btn_save).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	/**
	 * Opens the picker behind the given row, collects the text of every entry the dialog offers,
	 * then clicks the entry at index pick.
	 */
	private static List<String> choose(AddressAddActivity add, int row, int pick) {
		add.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter adapter = dialog.getListView().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each entry is rendered through the adapter's getView and read as a TextView, so the
			// names reflect what the dialog would show at this stage.
			names.add(((TextView) adapter.getView(i, null, dialog.getListView())).getText().toString());
		}
		shadowOf(dialog).clickOnItem(pick);
		return names;
	}

	private static void fill(AddressAddActivity add, String name, String address, String code) {
		((EditText) add.findViewById(R.id.address_edit_owner_name)).setText(name);
		((EditText) add.findViewById(R.id.address_edit_address)).setText(address);
		((EditText) add.findViewById(R.id.address_edit_number)).setText(code);
	}

	/** Saves, and when the form closes goes back to the list screen, which reloads. */
	private static void save(final AddressAddActivity add, ActivityController<AddressControlActivity> control) throws Exception {
		// Pausing the controller first mirrors the list screen going to the background while the
		// form is in front.
		control.pause();
		add.findViewById(R.id.address_btn_save).performClick();
		AppTestSupport.finished(add);
		// The list is resumed only after the form has finished.
		control.resume();
	}

	/** Waits for the list's request (not for other dialogs, such as the home screen's update offer) and its rows. */
	private static void waitForRows(final ListView list, final int rows) throws Exception {
		// Each poll measures and lays out the list, because a ListView creates its child rows only
		// during layout. The 480 by 800 bounds give the rows room to be created.
		AppTestSupport.waitIdle();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				list.measure(0, 0);
				list.layout(0, 0, 480, 800);
				return list.getChildCount() == rows;
			}
		});
	}

	/**
	 * Looks up a TextView by id inside a Dialog, an Activity or a View; any other parent is cast
	 * to View.
	 */
	private static String text(Object parent, int id) {
		TextView view = (TextView) (parent instanceof Dialog ? ((Dialog) parent).findViewById(id)
				: parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id));
		return view.getText().toString();
	}
}
