/*
 * Drives the class screens through Robolectric against the test server's in-memory store, then
 * checks both what the screens show and what the store holds afterwards. Each test seeds the store
 * through classWithAParent, optionally pre-fills the "class" shared preferences that the class
 * screens read, starts a screen, and follows the intents it fires into the next screen. Some tests
 * set the system property "schoolink.location" to a comma-separated province, city and district.
 * The @After hook clears that property, so a region set by one test never reaches the next.
 */
package com.galnorix.schoolink.classs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.ClassPopemData;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.server.Store;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.LongSupplier;

import javax.imageio.ImageIO;

public class ClassTest extends AppTestBase {

	Store.User teacher, parent;
	Store.SchoolClass klass;
	Store.School school;

	/**
	 * Seeds a teacher, a parent, a Beijing school and a class created by the teacher and linked to
	 * that school, then adds the parent as a member at level 0, which gives the class two members.
	 * Afterwards it logs in with the given account, so the same fixture serves tests run as the
	 * creator or as a plain member.
	 */
	private MainActivity classWithAParent(String mobile, String password) throws Exception {
		teacher = server.store.addUser("13800000001", "secret1", "王老师");
		parent = server.store.addUser("13800000002", "secret2", "李家长");
		school = server.store.addSchool("海淀实验小学", "北京", "海淀区", "中关村大街1号");
		klass = server.store.addClass("一年级一班", teacher, "班主任");
		// addClass does not take a school, so the link to the school is set on the stored class
		// afterwards.
		klass.schoolId = school.id;
		server.store.join(klass, parent, "小明妈妈", 0);
		return logIn(mobile, password);
	}

	@After
	public void noLocation() {
		System.clearProperty("schoolink.location");
	}

	@Test
	public void theClassTabListsTheClassesAndOpensTheHomeAndTheCreation() throws Exception {
		MainActivity main = classWithAParent("13800000002", "secret2");
		((android.widget.RadioButton) main.findViewById(R.id.rb_class)).setChecked(true);
		ClassActivity tab = (ClassActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) tab.findViewById(R.id.listView);
		// The adapter is filled asynchronously, so the test waits until the single row exists
		// before clicking it.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(ClassIndexActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getIntExtra("showData", 0));
		// Clicking a row stores the chosen class's id and school name in the "class" preferences,
		// which the home screen then reads.
		SharedPreferences cls = app.getSharedPreferences("class", 0);
		assertEquals(klass.id, cls.getInt("ClassID", 0));
		assertEquals("海淀实验小学", cls.getString("SchoolName", ""));
		click(tab, R.id.image_add_pic);
		assertEquals(AddNewClassActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theClassHomeFetchesTheClassShowsItsMembersAndOpensAMember() throws Exception {
		classWithAParent("13800000001", "secret1");
		// The stored name is left empty, so the class name asserted below must come from the home
		// screen's own fetch and not from preferences.
		app.getSharedPreferences("class", 0).edit().putInt("ClassID", klass.id).putString("Name", "").commit();
		ClassIndexActivity home = start(ClassIndexActivity.class, new Intent(app, ClassIndexActivity.class));
		ListView members = (ListView) home.findViewById(R.id.lv_members);
		waitFor(() -> members.getAdapter().getCount() == 2);
		assertEquals("一年级一班", ((TextView) home.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("海淀实验小学", ((TextView) home.findViewById(R.id.txt_school)).getText().toString());
		// The transfer row is visible because the logged-in user created the class.
		assertEquals(View.VISIBLE, home.findViewById(R.id.ly_transfer).getVisibility());

		// Row 1 is the parent, as the userid extra asserted below confirms.
		members.performItemClick(null, 1, 1);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.bt_guanli).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(ClassUserIndexActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(parent.id, open.getIntExtra("userid", 0));
		ClassUserIndexActivity member = start(ClassUserIndexActivity.class, open);
		click(member, R.id.ly_set_user_gl);
		// Level 1 marks an admin; the handover test below expects the same value for a former
		// creator.
		waitFor(() -> klass.members.get(parent.id).popem == 1);
		click(member, R.id.bt_back);
		// Feeds the member screen's result back to the home screen, which is what updates the home
		// screen's copy of member 1.
		shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(member).getResultIntent());
		waitFor(() -> home.data.get(1).getPopem() == 1);

		click(home, R.id.ly_qr);
		Intent qr = shadowOf(home).getNextStartedActivity();
		assertEquals(QRcard.class.getName(), qr.getComponent().getClassName());
		assertEquals(klass.id, qr.getIntExtra("ClassID", 0));
	}

	@Test
	public void aPlainMemberCannotMakeAnAdminOrRemoveSomeone() throws Exception {
		classWithAParent("13800000002", "secret2");
		app.getSharedPreferences("class", 0).edit().putInt("ClassID", klass.id).commit();
		ArrayList<ClassPopemData> data = new ArrayList<ClassPopemData>();
		ClassPopemData t = new ClassPopemData();
		t.setUserID(teacher.id);
		t.setCardName("班主任");
		t.setMobile(teacher.mobile);
		t.setTHeaderUrl("");
		data.add(t);
		// The extras describe the teacher as the member being viewed, and the click handlers check
		// the viewer's rights against them.
		ClassUserIndexActivity member = start(ClassUserIndexActivity.class, new Intent(app, ClassUserIndexActivity.class)
				.putExtra("data", data).putExtra("popem", 2).putExtra("userpopem", 0).putExtra("telphonenum", teacher.mobile)
				.putExtra("name", "班主任").putExtra("headerurl", "").putExtra("position", 0).putExtra("userid", teacher.id));
		click(member, R.id.ly_set_user_gl);
		waitForTip("只有创建者可以设置管理员");
		click(member, R.id.bt_user_del);
		// Removal first shows a confirmation popup, and the refusal tip appears only after it is
		// confirmed.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_diy_one).performClick();
		waitForTip("只有创建者可以移出成员");
		assertEquals(2, klass.members.size());
	}

	@Test
	public void createAClassChoosingItsSchoolFromTheRegionOrANewOne() throws Exception {
		// The Beijing Haidian region holds the fixture's school, so the school chooser lists it
		// first.
		System.setProperty("schoolink.location", "北京市,北京市,海淀区");
		classWithAParent("13800000001", "secret1");
		AddNewClassActivity create = start(AddNewClassActivity.class, new Intent(app, AddNewClassActivity.class));
		// The class name contains "&", and the stored class must keep that character unchanged.
		type(create, R.id.ed_cna, "二年级&三班");
		click(create, R.id.ry_school);
		ChooseSchoolAdressActivity choose = follow(create, ChooseSchoolAdressActivity.class);
		waitFor(() -> choose.data.size() == 2);
		assertEquals("海淀实验小学", choose.data.get(0).getSchoolName());

		// No school exists in this region, so the chooser offers to create one. The region
		// "重庆市,重庆市,渝中区" is shown as "重庆-渝中区": the trailing 市 is dropped from the province and the
		// province and district are joined with "-".
		System.setProperty("schoolink.location", "重庆市,重庆市,渝中区");
		ChooseSchoolAdressActivity other = start(ChooseSchoolAdressActivity.class, new Intent(app, ChooseSchoolAdressActivity.class));
		waitFor(() -> other.findViewById(R.id.ry_notHave).getVisibility() == View.VISIBLE);
		assertEquals("重庆-渝中区", ((TextView) other.findViewById(R.id.schoolAdress)).getText().toString());
		click(other, R.id.ry_notHave);
		CreateNewSchoolAcitivity newSchool = follow(other, CreateNewSchoolAcitivity.class);
		waitFor(() -> ((TextView) newSchool.findViewById(R.id.txt_schoolAdress)).getText().length() > 0);
		type(newSchool, R.id.edit_schoolName, "渝中中心小学");
		// The address mixes "#" and "&", and the store must record it unchanged.
		type(newSchool, R.id.edit_schoolAdress, "民族路2号#3栋&4楼");
		click(newSchool, R.id.finish);
		waitFor(() -> shadowOf(newSchool).peekNextStartedActivity() != null);
		Intent back = shadowOf(newSchool).getNextStartedActivity();
		assertEquals(AddNewClassActivity.class.getName(), back.getComponent().getClassName());
		// Hands the chooser's result back to the already open creation screen as a new intent,
		// which is how its school field gets updated.
		newIntent(create, back);
		assertEquals("渝中中心小学", ((TextView) create.findViewById(R.id.txt_school)).getText().toString());

		click(create, R.id.yes);
		next(create, ClassIndexActivity.class);
		Store.SchoolClass made = null;
		// Several classes of the teacher may exist, so the new one is found by name; if more than
		// one matched, the last match would win.
		for (Store.SchoolClass c : server.store.classesOf(teacher)) {
			made = c.name.equals("二年级&三班") ? c : made;
		}
		assertEquals("渝中中心小学", server.store.schools.get(made.schoolId).name);
		assertEquals("民族路2号#3栋&4楼", server.store.schools.get(made.schoolId).address);

		// Once created, the new school is listed first for that region.
		ChooseSchoolAdressActivity again = start(ChooseSchoolAdressActivity.class, new Intent(app, ChooseSchoolAdressActivity.class));
		waitFor(() -> again.data.size() == 2 && again.data.get(0).getSchoolName().equals("渝中中心小学"));
	}

	@Test
	public void anIdentityWithSpacesAndAnAmpersandIsSavedAsShown() throws Exception {
		classWithAParent("13800000002", "secret2");
		app.getSharedPreferences("class", 0).edit().putInt("ClassID", klass.id).commit();
		UpClassShenFen edit = start(UpClassShenFen.class, new Intent(app, UpClassShenFen.class)
				.putExtra("UpClassName", "小明妈妈").putExtra("UserID", parent.id));
		type(edit, R.id.txt_shenfen, "小明 & 妈妈");
		click(edit, R.id.bt_complete);
		waitFor(edit::isFinishing);
		assertEquals("小明&妈妈", klass.members.get(parent.id).cardName);
		assertEquals("小明&妈妈", shadowOf(edit).getResultIntent().getStringExtra("new_name"));
	}

	@Test
	public void aFailedPageOfTheClassesOrganisationsStopsAndIsAskedForAgain() throws Exception {
		classWithAParent("13800000001", "secret1");
		for (int i = 0; i < 14; i++) {
			Store.Org o = new Store.Org();
			o.id = server.store.nextId();
			o.name = "少年足球队" + i;
			o.classFollowers.add(klass.id);
			server.store.orgs.put(o.id, o);
		}
		app.getSharedPreferences("class", 0).edit().putInt("ClassID", klass.id).commit();
		MyTeamListActivity teams = start(MyTeamListActivity.class, new Intent(app, MyTeamListActivity.class));
		XListView list = (XListView) teams.findViewById(R.id.listView);
		// The list shows its first page; a failed next page must not stop the list, and the same
		// page must be loadable again.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		loadMoreFailingOnce(list);
		waitFor(() -> list.getAdapter().getCount() == 15);
	}

	/**
	 * Adds count numbered schools, all in Beijing's Haidian district and with empty addresses.
	 */
	private void schools(int count) {
		for (int i = 0; i < count; i++) {
			server.store.addSchool("海淀第" + i + "小学", "北京", "海淀区", "");
		}
	}

	@Test
	public void aFailedPageOfTheRegionsSchoolsStopsAndIsAskedForAgain() throws Exception {
		System.setProperty("schoolink.location", "北京市,北京市,海淀区");
		classWithAParent("13800000001", "secret1");
		schools(14);
		ChooseSchoolAdressActivity choose = start(ChooseSchoolAdressActivity.class, new Intent(app, ChooseSchoolAdressActivity.class));
		XListView list = (XListView) choose.findViewById(R.id.listView);
		waitFor(() -> choose.data.size() == 10);
		loadMoreFailingOnce(list);
		waitFor(() -> choose.data.size() == 16);
	}

	@Test
	public void schoolSearchLoadsMoreBeforeASearchAndAsksForAFailedPageAgain() throws Exception {
		classWithAParent("13800000001", "secret1");
		// 24 extra schools, all with names containing the search term "海淀".
		schools(24);
		SearchSchoolActivity search = start(SearchSchoolActivity.class, new Intent(app, SearchSchoolActivity.class));
		XListView list = (XListView) search.findViewById(R.id.listView);
		// a pull on the still empty list loads the next page of all schools
		java.lang.reflect.Field data = SearchSchoolActivity.class.getDeclaredField("data");
		data.setAccessible(true);
		tap(list);
		waitFor(() -> {
			try {
				return ((java.util.List<?>) data.get(search)).size() == 10;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// After the pull that loaded unfiltered schools, a search must start its own paging, and a
		// failed page of it must be asked for again.
		type(search, R.id.edit_search, "海淀");
		click(search, R.id.bt_search);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		loadMoreFailingOnce(list);
		waitFor(() -> list.getAdapter().getCount() == 22);
	}

	@Test
	public void editTheClassInfoWithANewlyChosenSchool() throws Exception {
		classWithAParent("13800000001", "secret1");
		Store.School other = server.store.addSchool("海淀二小", "北京", "海淀区", "");
		app.getSharedPreferences("class", 0).edit().putInt("ClassID", klass.id).putInt("Popem", 2)
				.putString("Name", klass.name).putString("CardName", "班主任").putString("SchoolName", school.name)
				.putInt("SchoolID", school.id).commit();
		UpClassJbxx edit = start(UpClassJbxx.class, new Intent(app, UpClassJbxx.class).putExtra("Type", 1)
				.putExtra("SchoolName", other.name).putExtra("SchoolID", other.id));
		// The chosen school from the intent takes precedence over the school name stored in
		// preferences.
		assertEquals("海淀二小", ((TextView) edit.findViewById(R.id.txt_school)).getText().toString());
		click(edit, R.id.bt_complete);
		waitFor(edit::isFinishing);
		// Completing the edit updates both the stored class and the SchoolID preference.
		assertEquals(other.id, klass.schoolId);
		assertEquals(other.id, app.getSharedPreferences("class", 0).getInt("SchoolID", 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theQrCardSavesEachTimeUnderANewName() throws Exception {
		classWithAParent("13800000001", "secret1");
		QRcard card = start(QRcard.class, new Intent(app, QRcard.class).putExtra("ClassID", klass.id).putExtra("ClassName", klass.name));
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// each save ends by asking the media scanner to scan the file; the next begins after it
		LongSupplier scans = () -> shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count();
		click(card, R.id.bt_save);
		waitFor(() -> scans.getAsLong() == 1);
		// After the first save, DCIM holds a single file.
		BufferedImage saved = ImageIO.read(dcim.listFiles()[0]);
		int[] pixels = saved.getRGB(0, 0, saved.getWidth(), saved.getHeight(), null, 0, saved.getWidth());
		// The saved image is decoded with ZXing to prove that it holds the class's QR URL, the
		// same form the scan test in the discover package feeds in.
		BinaryBitmap scan = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(saved.getWidth(), saved.getHeight(), pixels)));
		assertEquals(ServiceHelper.URL() + "Discover/ClassQrCode.ashx?ClassID=" + klass.id, new QRCodeReader().decode(scan).getText());
		// Lets the clock move before the second save, so that it runs at a later moment; the test
		// then expects two separate files rather than one file overwritten.
		Thread.sleep(5);
		click(card, R.id.bt_save);
		waitFor(() -> scans.getAsLong() == 2);
		assertEquals(2, dcim.list().length);
		click(card, R.id.txt_shar);
		assertTrue(com.umeng.socialize.controller.UMServiceFactory.lastShared.image.bitmap != null);
	}

	@Test
	public void handTheClassOverAndBecomeAnAdmin() throws Exception {
		classWithAParent("13800000001", "secret1");
		app.getSharedPreferences("class", 0).edit().putInt("ClassID", klass.id).commit();
		ArrayList<ClassPopemData> data = new ArrayList<ClassPopemData>();
		// The list of candidates is built from the stored members, with each one's level and card
		// name.
		for (Store.Member m : klass.members.values()) {
			ClassPopemData d = new ClassPopemData();
			d.setUserID(m.userId);
			d.setPopem(m.popem);
			d.setCardName(m.cardName);
			d.setTHeaderUrl("");
			data.add(d);
		}
		TransferListActivity pick = start(TransferListActivity.class, new Intent(app, TransferListActivity.class).putExtra("DataList", data));
		((ListView) pick.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		click(pick, R.id.yes);
		TransferActivity confirm = follow(pick, TransferActivity.class);
		click(confirm, R.id.save);
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		// After the handover, the parent is the creator and the old creator is an admin at level
		// 1. The "user" preferences record tab 2 for the main screen, which the handover restarts.
		assertEquals(parent.id, klass.creatorId);
		assertEquals(1, klass.members.get(teacher.id).popem);
		assertEquals(2, app.getSharedPreferences("user", 0).getInt("tab", 0));
	}

	@Test
	public void theRegionIsChangedInTheAddressDialog() throws Exception {
		System.setProperty("schoolink.location", "北京市,北京市,海淀区");
		classWithAParent("13800000001", "secret1");
		// A Shanghai school exists so that switching region can be seen to reload the list.
		server.store.addSchool("徐汇中心小学", "上海", "徐汇区", "");
		ChooseSchoolAdressActivity choose = start(ChooseSchoolAdressActivity.class, new Intent(app, ChooseSchoolAdressActivity.class));
		waitFor(() -> choose.data.size() == 2);
		click(choose, R.id.ry_adress);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		com.galnorix.schoolink.helper.wheel.widget.views.WheelView province =
				(com.galnorix.schoolink.helper.wheel.widget.views.WheelView) dialog.findViewById(R.id.wv_address_province);
		com.galnorix.schoolink.helper.wheel.widget.views.WheelView city =
				(com.galnorix.schoolink.helper.wheel.widget.views.WheelView) dialog.findViewById(R.id.wv_address_city);
		// In both wheels, child 2 holds the entry shown as selected, which is how these asserts
		// read the current province and city.
		assertEquals("北京", ((TextView) province.getChildAt(2)).getText().toString());
		assertEquals("海淀区", ((TextView) city.getChildAt(2)).getText().toString());
		province.setCurrentItem(2);
		assertEquals("上海", ((TextView) province.getChildAt(2)).getText().toString());
		// Clicking the next city child moves the city wheel to it, so 徐汇区 becomes the selected
		// entry.
		city.getChildAt(3).performClick();
		assertEquals("徐汇区", ((TextView) city.getChildAt(2)).getText().toString());
		// Confirming the dialog updates the region label and reloads the schools for the new
		// region.
		dialog.findViewById(R.id.btn_myinfo_sure).performClick();
		assertEquals("上海-徐汇区", ((TextView) choose.findViewById(R.id.schoolAdress)).getText().toString());
		waitFor(() -> choose.data.size() == 2 && choose.data.get(0).getSchoolName().equals("徐汇中心小学"));
	}
}
