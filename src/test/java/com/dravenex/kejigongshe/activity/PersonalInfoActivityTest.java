/*
 * Tests PersonalInfoActivity. It opens with the app's cached personal info and saves edited fields
 * to the stub server. A successful save finishes with isRefresh, broadcasts update_user_info and
 * updates the cached nickname. A refused save, an empty name and leaving with unsaved changes are
 * covered too. The avatar goes through gallery, crop and upload, and only the later save writes
 * its URL to the user.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.ui.imageshow.ImagePreviewActivity;
import com.dravenex.stubserver.StubServer;
import com.dravenex.stubserver.Users;

/** 个人信息: the fields go to sys/savePersonalInfo; the avatar is cropped, uploaded and previewed. */
public class PersonalInfoActivityTest extends ProfileTestBase {

	private PersonalInfoActivity open(Users.User u) throws Exception {
		Intent intent = new Intent(app(), PersonalInfoActivity.class);
		// The screen reads its starting values from this extra, so it shows what the app has
		// cached rather than fetching anew.
		intent.putExtra("user", app().getPersonalInfo(app()).getObj());
		return Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
	}

	/**
	 * True if any broadcast recorded during the test has that action.
	 */
	private boolean sent(String action) {
		List<Intent> all = shadowOf(app()).getBroadcastIntents();
		for (Intent i : all) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void editsAndSavesThePersonalInfo() throws Exception {
		Users.User u = login("张三");
		u.info.put("sex", "2");
		u.info.put("email", "zs@example.cn");
		PersonalInfoActivity a = open(u);
		assertEquals("女", shown(a, R.id.miiv_sex));
		assertEquals("zs@example.cn", shown(a, R.id.miiv_bind_email));
		assertEquals(u.mobile, shown(a, R.id.miiv_bind_phone));

		fill(a, R.id.miivo_name, "张三丰");
		pick(a, R.id.miiv_sex);
		pick(a, R.id.miiv_brithday);
		pick(a, R.id.miiv_address);
		// The address picker's choice is shown as 北京市 海淀区 and is saved as city 110108 below.
		assertEquals("北京市 海淀区", shown(a, R.id.miiv_address));
		// The toggle is expected to leave openMobile at "1" after the save.
		a.findViewById(R.id.togbtn_open_phoneNum).performClick();
		a.findViewById(R.id.tv_head_right).performClick();
		waitFor("saved", a::isFinishing);
		assertEquals("张三丰", u.name);
		assertEquals("1", u.info.get("sex"));
		assertEquals("1", u.info.get("openMobile"));
		assertEquals("110108", u.info.get("city"));
		// The saved birthday must equal whatever the picker showed, so the picker's default date
		// doesn't matter.
		assertEquals(shown(a, R.id.miiv_brithday), u.info.get("birthday"));
		// isRefresh tells the caller to reload, and the cached login result takes the new
		// nickname.
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isRefresh", false));
		assertTrue(sent("com.dravenex.kjgs.update_user_info"));
		assertEquals("张三丰", Common.getLoginResult(app()).getNickname());
	}

	/** A save the server refuses (the session ended by a sign-in elsewhere) keeps the form and the cached user. */
	@Test
	public void aRefusedSaveKeepsTheForm() throws Exception {
		Users.User u = login("赵六");
		PersonalInfoActivity a = open(u);
		// Signing the user in again on the server ends the session the app holds, so the save is
		// refused with 请先登录.
		server.users.signIn(u);
		fill(a, R.id.miivo_name, "赵七");
		a.findViewById(R.id.tv_head_right).performClick();
		waitFor("refused", () -> "请先登录".equals(toast()));
		assertFalse(a.isFinishing());
		assertFalse(sent("com.dravenex.kjgs.update_user_info"));
		// The cache must not take the name from a save that failed.
		assertFalse("赵七".equals(Common.getLoginResult(app()).getNickname()));
	}

	@Test
	public void nameIsRequiredAndLeavingWithChangesAsks() throws Exception {
		Users.User u = login("李四");
		PersonalInfoActivity a = open(u);
		// A lone space counts as an empty name.
		fill(a, R.id.miivo_name, " ");
		a.findViewById(R.id.tv_head_right).performClick();
		assertEquals("姓名不能为空", toast());
		a.findViewById(R.id.iv_head_left).performClick();
		assertEquals("您编辑的信息还未保存，是否放弃保存？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		clickInDialog(R.id.btn_pos);
		assertTrue(a.isFinishing());
		// Abandoning the edits finishes with isRefresh false, and the server keeps the old name.
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("isRefresh", true));
		assertEquals("李四", u.name);
	}

	@Test
	public void changesTheAvatarThroughTheGalleryAndCrop() throws Exception {
		Users.User u = login("王五");
		PersonalInfoActivity a = open(u);
		a.findViewById(R.id.tv_upload_icon).performClick();
		clickInDialog("从手机相册中选取");
		ShadowActivity.IntentForResult pickIntent = shadowOf(a).getNextStartedActivityForResult();
		// The gallery is started for a result with request code 5003, and its answer is given as a
		// file URI.
		assertEquals(5003, pickIntent.requestCode);
		File picked = new File(app().getCacheDir(), "picked.jpg");
		Files.write(picked.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The picked image is not uploaded as is: a crop intent follows, with the picked URI as
		// data and an EXTRA_OUTPUT file for the result.
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		byte[] cropped = { (byte) 0xFF, (byte) 0xD8, 7, 8, 9 };
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The cropped bytes go to the output path, and the crop's answer intent is left empty, so
		// the upload must read that file.
		Files.write(new File(out.getPath()).toPath(), cropped);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitFor("the upload", () -> "上传成功".equals(toast()));
		// Takes the first stored part, so it relies on the upload being the only file on the
		// server.
		StubServer.Part stored = server.stored.values().iterator().next();
		assertArrayEquals(cropped, stored.data);
		// The upload alone leaves the user's graphicUrl unset; only the later save writes it.
		assertNull(u.graphicUrl);

		a.findViewById(R.id.iv_icon).performClick();
		Intent preview = next();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		String url = preview.getStringArrayExtra(ImagePreviewActivity.BUNDLE_KEY_IMAGES)[0];
		// The preview shows the uploaded URL, which ends with the stored part's file name.
		assertTrue(url.endsWith(stored.fileName));

		a.findViewById(R.id.tv_head_right).performClick();
		waitFor("saved", a::isFinishing);
		assertEquals(url, u.graphicUrl);
		assertTrue(sent("com.dravenex.kjgs.change_user_image"));
	}
}
