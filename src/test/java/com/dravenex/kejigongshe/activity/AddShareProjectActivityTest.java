/*
 * Drives the project form end to end against the stub server. The edit helper clicks a form row,
 * checks which editor the form started for a result, remembers that request in last and starts the
 * editor. The back helper then hands the editor's result code and Intent to the form for that same
 * request, so every edit must be followed by its back before the next edit. The tests check the
 * form's validation order, the tag and category editors, the gallery upload, and what the server
 * stores after add, update and delete.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.MySelfInfoItemKuangView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.stubserver.Users;
import com.google.gson.JsonElement;

/** 分享项目 / 编辑项目: the form, its editors and checks, the picture upload, add, update and delete. */
public class AddShareProjectActivityTest extends ProjectTestBase {

	/** Clicks a row of the form and opens the editor it starts for a result. */
	private <T extends Activity> T edit(Activity form, int rowId, Class<T> editor) {
		form.findViewById(rowId).performClick();
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(editor.getName(), started.intent.getComponent().getClassName());
		// Kept for back, which answers this exact request; a second edit before back would replace
		// it.
		last = started;
		return open(editor, started.intent);
	}

	private ShadowActivity.IntentForResult last;

	/** Hands the editor's result back to the form. */
	private void back(Activity form, Activity editor) {
		shadowOf(form).receiveResult(last.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** A text editor (核心功能, 应用前景, 构成模块, 关心问题): types the text and saves. */
	private void write(Activity form, int rowId, Class<? extends Activity> editor, String text) {
		Activity e = edit(form, rowId, editor);
		((EditText) e.findViewById(R.id.et_content)).setText(text);
		e.findViewById(R.id.tv_head_right).performClick();
		back(form, e);
	}

	/**
	 * The toast is checked right after the click, without waiting, so this suits only messages the
	 * form shows at once.
	 */
	private void save(Activity form, String expected) {
		form.findViewById(R.id.btn_save).performClick();
		assertEquals(expected, toast());
	}

	@Test
	public void sharesANewProject() throws Exception {
		Users.User me = login("分享者");
		AddShareProjectActivity form = open(AddShareProjectActivity.class, null);
		assertEquals(View.VISIBLE, form.findViewById(R.id.ll_creat_toggle).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.btn_delete).getVisibility());

		// Each save shows the first unmet check, so the following saves prove the order: name,
		// field, core function, prospect, modules.
		save(form, "项目名不能为空");
		((MySelfInfoItemNoSkipView) form.findViewById(R.id.miivo_name)).etHint.setText("智能温室");
		save(form, "所属领域为必选");

		// The category editor lists six industries; one is picked, then the sixth row of the
		// discipline list is picked, and the form shows one tab per pick.
		ClassifyEditActivity fields = edit(form, R.id.miiv_field, ClassifyEditActivity.class);
		ListView choices = (ListView) fields.findViewById(R.id.fl_other_classifys_listview);
		waitFor("industries", () -> rows(choices) == 6);
		clickRow(choices, 0);
		fields.findViewById(R.id.btn_discipline).performClick();
		clickRow(choices, 5);
		assertEquals(5, rows(choices));
		fields.findViewById(R.id.tv_head_right).performClick();
		back(form, fields);
		assertEquals(2, ((MySelfInfoItemKuangView) form.findViewById(R.id.miiv_field)).llTabs.getChildCount());

		save(form, "核心功能不能为空");
		write(form, R.id.miiv_function, FunctionEditActivity.class, "自动调节温湿度");
		save(form, "应用前景不能为空");
		write(form, R.id.miiv_prospect, ProspectEditActivity.class, "现代农业");
		save(form, "构成模块不能为空");
		write(form, R.id.miiv_constitute, ConstituteEditActivity.class, "传感器与控制器");
		write(form, R.id.miiv_care, CareEditActivity.class, "成本");
		assertEquals("自动调节温湿度", shown(form, R.id.miiv_function));

		TechnologyEditActivity tech = edit(form, R.id.miiv_technology, TechnologyEditActivity.class);
		// Adding with an empty field is refused with a toast; of the six tags typed next only five
		// are kept, and the sixth add is refused with the limit message.
		tech.findViewById(R.id.iv_add).performClick();
		assertEquals("内容不能为空！", toast());
		for (String t : new String[] { "物联网", "传感", "控制", "云平台", "数据", "多一个" }) {
			((EditText) tech.findViewById(R.id.et_adding_tab)).setText(t);
			tech.findViewById(R.id.iv_add).performClick();
		}
		assertEquals("最多添加5个技术标签！", toast());
		tech.findViewById(R.id.tv_head_right).performClick();
		back(form, tech);

		// 图片: 从手机相册中选取, then project/uploadFile
		File png = new File(app().getCacheDir(), "greenhouse.png");
		// A real 40×30 PNG is written to the cache directory so the upload has a file to read.
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The second entry of the picture dialog opens the gallery for a result with request code
		// 5002; answering it with the file's Uri starts the upload.
		form.findViewById(R.id.ll_upload_image).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(5002, gallery.requestCode);
		shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitFor("uploaded", () -> "上传成功".equals(toast()));

		// Ticking the group box is what later shows on the server as isCreateGroup 1.
		form.findViewById(R.id.cb_creat_group).performClick();
		form.findViewById(R.id.tv_head_right).performClick();
		// The header's right button saves; the form finishes only after the server answers, so
		// this waits for that rather than for the toast.
		waitFor("saved", form::isFinishing);
		assertEquals("项目保存成功！", toast());
		assertEquals(AddShareProjectActivity.ADD_PROJECT_SUCCEED, shadowOf(form).getResultCode());

		// Read back through the server's own API to check what the app sent.
		Map<String, Object> p = projects().projects(me.code).get(0);
		assertEquals("智能温室", str(p.get("name")));
		assertEquals("自动调节温湿度", str(p.get("coreFunctions")));
		assertEquals("现代农业", str(p.get("appProspect")));
		assertEquals("传感器与控制器", str(p.get("components")));
		assertEquals("成本", str(p.get("concernedProb")));
		assertEquals("1", str(p.get("isCreateGroup")));
		assertTrue(str(p.get("imageUrl")).contains("/files/"));
		assertTrue(p.get("classifyList").toString().contains("电子信息"));
		assertTrue(p.get("classifyList").toString().contains("生物学"));
		// Five tags, matching the limit the editor enforced.
		assertEquals(5, ((JsonElement) p.get("techList")).getAsJsonArray().size());
	}

	/**
	 * Stored values may be Gson elements or plain objects; elements give their string value,
	 * anything else goes through String.valueOf, so null reads as "null".
	 */
	private static String str(Object o) {
		return o instanceof JsonElement ? ((JsonElement) o).getAsString() : String.valueOf(o);
	}

	@Test
	public void editsAndDeletesOnesProject() throws Exception {
		Users.User me = login("作者");
		// The project is shared through the server's API, not the form, so the form's edit mode is
		// tested on data it did not make.
		Map<String, Object> old = project("旧名字", "新材料", "涂层");
		old.put("imageUrl", "http://www.api-host.example/files/old.png");
		String code = projects().share(me.code, old);
		// A code extra switches the form to edit mode: the group toggle hides, delete shows, and
		// the fields load from the server, so the name is awaited.
		AddShareProjectActivity form = open(AddShareProjectActivity.class, new Intent().putExtra("code", code));
		MySelfInfoItemNoSkipView name = (MySelfInfoItemNoSkipView) form.findViewById(R.id.miivo_name);
		waitFor("loaded", () -> name.etHint.getText().toString().equals("旧名字"));
		assertEquals(View.GONE, form.findViewById(R.id.ll_creat_toggle).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_delete).getVisibility());
		assertEquals("旧名字的核心功能", shown(form, R.id.miiv_function));
		LinearLayout techs = ((MySelfInfoItemKuangView) form.findViewById(R.id.miiv_technology)).llTabs;
		// The loaded project shows one key-technology tag.
		assertEquals(1, techs.getChildCount());

		name.etHint.setText("新名字");
		// Only the name changes; the update must keep the other fields and the old image address
		// as the server had them.
		form.findViewById(R.id.btn_save).performClick();
		waitFor("updated", form::isFinishing);
		List<Map<String, Object>> mine = projects().projects(me.code);
		assertEquals(1, mine.size());
		assertEquals("新名字", str(mine.get(0).get("name")));
		assertEquals("旧名字的应用前景", str(mine.get(0).get("appProspect")));
		assertEquals("http://www.api-host.example/files/old.png", str(mine.get(0).get("imageUrl")));

		AddShareProjectActivity again = open(AddShareProjectActivity.class, new Intent().putExtra("code", code));
		waitFor("loaded", () -> text(again, R.id.et_hint).equals("新名字"));
		again.findViewById(R.id.btn_delete).performClick();
		// Deleting asks for confirmation first; its positive button does the delete.
		clickInDialog(R.id.btn_pos);
		waitFor("deleted", again::isFinishing);
		assertTrue(projects().projects(me.code).isEmpty());
		boolean sent = false;
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			// Accumulated with |= over every broadcast, so one matching delete notice with this
			// code is enough.
			sent |= "com.dravenex.kjgs.delete_my_project".equals(i.getAction()) && code.equals(i.getStringExtra("delPrCode"));
		}
		assertTrue(sent);
	}

	/** Leaving a text editor without saving keeps what the form had (the editors answer without "content"). */
	@Test
	public void abandoningAnEditorKeepsTheText() throws Exception {
		login("作者");
		AddShareProjectActivity form = open(AddShareProjectActivity.class, null);
		write(form, R.id.miiv_prospect, ProspectEditActivity.class, "现代农业");
		ProspectEditActivity e = edit(form, R.id.miiv_prospect, ProspectEditActivity.class);
		assertEquals("现代农业", text(e, R.id.et_content));
		((EditText) e.findViewById(R.id.et_content)).setText("改了一半");
		// Leaving through the header's left button and confirming finishes the editor with no
		// content extra, and the form keeps its old text.
		e.findViewById(R.id.tv_head_left).performClick();
		clickInDialog(R.id.btn_pos);
		assertTrue(e.isFinishing());
		assertFalse(shadowOf(e).getResultIntent().hasExtra("content"));
		back(form, e);
		assertEquals("现代农业", shown(form, R.id.miiv_prospect));

		// the same for the key technologies: discarding an edit keeps the tags the form had
		TechnologyEditActivity tech = edit(form, R.id.miiv_technology, TechnologyEditActivity.class);
		((EditText) tech.findViewById(R.id.et_adding_tab)).setText("物联网");
		tech.findViewById(R.id.iv_add).performClick();
		tech.findViewById(R.id.tv_head_right).performClick();
		back(form, tech);
		// A second visit adds another tag and backs out with confirmation; the form must still
		// have only the first tag.
		TechnologyEditActivity again = edit(form, R.id.miiv_technology, TechnologyEditActivity.class);
		((EditText) again.findViewById(R.id.et_adding_tab)).setText("传感");
		again.findViewById(R.id.iv_add).performClick();
		again.onBackPressed();
		clickInDialog(R.id.btn_pos);
		back(form, again);
		assertEquals(1, ((MySelfInfoItemKuangView) form.findViewById(R.id.miiv_technology)).llTabs.getChildCount());
	}
}
