/*
 * Tests the system message list and its detail screen against the test server's store.
 * Applications are created through the join screen by the parent, and invitations and school
 * messages are added to the store directly. After answering, tests check class membership, the
 * text of the message sent back, and the row's stamp and buttons. The messages helper starts the
 * list and waits until it holds data, and row lays the list out before returning the child for an
 * item.
 */
package com.galnorix.schoolink.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.classs.SearchClassIndexActivity;
import com.galnorix.schoolink.server.Store;
import com.galnorix.schoolink.xlistview.XListView;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;

public class SystemMessageTest extends AppTestBase {

	Store.User teacher, parent;
	Store.SchoolClass klass;

	/** The parent applies to join the teacher's class, then the teacher opens the messages. */
	private XTMessageList teacherWithAnApplication() throws Exception {
		teacher = server.store.addUser("13800000001", "secret1", "王老师");
		parent = server.store.addUser("13800000002", "secret2", "李家长");
		klass = server.store.addClass("一年级一班", teacher, "王老师");
		logIn("13800000002", "secret2");
		SearchClassIndexActivity apply = start(SearchClassIndexActivity.class, new Intent(app, SearchClassIndexActivity.class)
				.putExtra("ClassID", klass.id).putExtra("Name", klass.name).putExtra("CreateUserNick", "王老师")
				.putExtra("Mobile", teacher.mobile).putExtra("TLogoUrl", ""));
		type(apply, R.id.ed_cna, "我是小明妈妈");
		click(apply, R.id.yes);
		waitFor(apply::isFinishing);
		logIn("13800000001", "secret1");
		return messages();
	}

	/**
	 * Starts the message list and waits until its data holds at least one message.
	 */
	private XTMessageList messages() throws Exception {
		XTMessageList list = start(XTMessageList.class, new Intent(app, XTMessageList.class));
		XTMessageList[] holder = { list };
		waitFor(() -> holder[0].data.size() > 0);
		return list;
	}

	private View row(XTMessageList list, int i) {
		XListView lv = (XListView) list.findViewById(R.id.lv_news);
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 3000);
		// Item i maps to child i + 1 minus the first visible position, so item 0 is child 1 when
		// nothing is scrolled.
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	@Test
	public void agreeingToAnApplicationMakesTheApplicantAMemberWhoIsTold() throws Exception {
		XTMessageList list = teacherWithAnApplication();
		assertEquals("我是小明妈妈", list.data.get(0).getRemark());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.yes).getVisibility());
		// Agreeing from the row makes the parent a member, swaps the yes button for the stamp, and
		// sends the parent a message that they were accepted.
		row(list, 0).findViewById(R.id.yes).performClick();
		waitFor(() -> klass.members.containsKey(parent.id));
		waitFor(() -> row(list, 0).findViewById(R.id.yesOrno).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.yes).getVisibility());
		assertEquals("你申请加入一年级一班已通过", server.store.messagesOf(parent).get(0).text);
	}

	@Test
	public void refusingFromTheDetailLeavesTheApplicantOutside() throws Exception {
		XTMessageList list = teacherWithAnApplication();
		((XListView) list.findViewById(R.id.lv_news)).performItemClick(null, 1, 1);
		// Clicking adapter position 1 opens the first message's detail screen.
		XTMessageIndex detail = follow(list, XTMessageIndex.class);
		// Refusing shows the stamp and returns Value 2, leaves the parent outside the class, and
		// sends the parent a message that they were refused.
		click(detail, R.id.refuse);
		waitFor(() -> detail.findViewById(R.id.img_agreeOrrefuse).getVisibility() == View.VISIBLE);
		assertFalse(klass.members.containsKey(parent.id));
		assertEquals("你申请加入一年级一班被拒绝", server.store.messagesOf(parent).get(0).text);
		assertEquals(2, shadowOf(detail).getResultIntent().getIntExtra("Value", 0));
		logIn("13800000002", "secret2");
		XTMessageList told = messages();
		((XListView) told.findViewById(R.id.lv_news)).performItemClick(null, 1, 1);
		XTMessageIndex notice = follow(told, XTMessageIndex.class);
		// The parent's copy of the message shows neither button, and an agree click only brings a
		// tip, so membership does not change.
		assertFalse(notice.findViewById(R.id.agree).isShown() || notice.findViewById(R.id.refuse).isShown());
		click(notice, R.id.agree);
		waitForTip("该消息无需回复");
		assertFalse(klass.members.containsKey(parent.id));
	}

	@Test
	public void aClassInvitationAsksTheCardNameThenJoins() throws Exception {
		teacher = server.store.addUser("13800000001", "secret1", "王老师");
		parent = server.store.addUser("13800000002", "secret2", "李家长");
		klass = server.store.addClass("一年级一班", teacher, "王老师");
		// The invitation is a type 1 message that carries the class and the inviting teacher.
		Store.SystemMessage invite = server.store.addMessage(parent, 1, "班级邀请", "邀请你加入一年级一班");
		invite.classId = klass.id;
		invite.relateUserId = teacher.id;
		logIn("13800000002", "secret2");
		XTMessageList list = messages();
		((XListView) list.findViewById(R.id.lv_news)).performItemClick(null, 1, 1);
		XTMessageIndex detail = follow(list, XTMessageIndex.class);
		click(detail, R.id.agree);
		NewPeopleName name = follow(detail, NewPeopleName.class);
		name.finish();
		// Cancelling the name screen leaves agree clickable, so the invitation can be answered
		// again.
		shadowOf(detail).receiveResult(name.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(detail.findViewById(R.id.agree).isClickable());
		click(detail, R.id.agree);
		NewPeopleName again = follow(detail, NewPeopleName.class);
		// The typed card name contains a space, and it is stored without it.
		type(again, R.id.txt_shenfen, "小明 妈妈");
		click(again, R.id.bt_complete);
		waitFor(again::isFinishing);
		assertEquals("小明妈妈", klass.members.get(parent.id).cardName);
		assertEquals("李家长接受了你加入一年级一班的邀请", server.store.messagesOf(teacher).get(0).text);
	}

	@Test
	public void aMessageAlreadyAnsweredShowsItsStampAndNoButton() throws Exception {
		XTMessageList first = teacherWithAnApplication();
		// The store message is marked answered directly. A freshly opened list shows the stamp,
		// while the list opened earlier gets a tip on agree and keeps its yes button.
		server.store.messagesOf(teacher).get(0).respond = 1;
		server.store.messagesOf(teacher).get(0).respondValue = 2;
		XTMessageList list = messages();
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.yes).getVisibility());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.yesOrno).getVisibility());
		// the list opened before the answer is told so when it agrees
		row(first, 0).findViewById(R.id.yes).performClick();
		waitForTip("消息已处理或已失效");
		assertEquals(View.VISIBLE, row(first, 0).findViewById(R.id.yes).getVisibility());
	}

	@Test
	public void sharingASchoolMessageAddsItsScoreOnce() throws Exception {
		teacher = server.store.addUser("13800000001", "secret1", "王老师");
		// A type 4 message that can be shared and carries a score of 5. Sharing it leaves the
		// teacher's score at 5 and records the share title.
		Store.SystemMessage school = server.store.addMessage(teacher, 4, "校信", "家长开放日");
		school.canShare = 1;
		school.score = 5;
		school.shareTitle = "家长开放日";
		school.shareUrl = server.hybridUrl() + "Banner/Term.aspx";
		logIn("13800000001", "secret1");
		XTMessageList list = messages();
		row(list, 0).findViewById(R.id.yes).performClick();
		waitForTip("增加积分成功");
		assertEquals(5, teacher.score);
		assertEquals("家长开放日", UMServiceFactory.lastShared.title);
	}

	@Test
	public void clearingEmptiesTheListAndTellsTheNoticeTab() throws Exception {
		XTMessageList list = teacherWithAnApplication();
		// Confirming the clear in the popup empties the teacher's messages in the store and
		// finishes the list with RESULT_OK.
		click(list, R.id.qingk);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_diy_one).performClick();
		waitFor(list::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(server.store.messagesOf(teacher).isEmpty());
	}
}
