/*
 * Drives the OA forum, public file and upload screens under Robolectric, walking from the OA main
 * menu by clicking views. Each test logs in through OAFixture, either directly or through folder.
 * Whatever a child screen sets as its result is passed to the parent with receiveResult before the
 * parent is checked. The find, fileList, pick and fileEdit helpers search adapters and view trees
 * for a named row, a file list or an edit box. The sdFile, folder and download helpers prepare
 * local files, open a folder and drive the download dialogs.
 */
package com.garnetor.jinblog.ui.oa;

import static com.garnetor.jinblog.LifeFixture.data;
import static com.garnetor.jinblog.LifeFixture.next;
import static com.garnetor.jinblog.LifeFixture.row;
import static com.garnetor.jinblog.ui.oa.OAFixture.open;
import static com.garnetor.jinblog.ui.oa.OAFixture.pull;
import static com.garnetor.jinblog.LifeFixture.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.FilePath;
import com.garnetor.entity.OABlog;
import com.garnetor.jinblog.LifeFixture;
import com.garnetor.jinblog.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The OA forum and file jobs, each from the OA main menu, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OAFilesTest {

	@Before
	public void sdCard() {
		// Every test starts with external storage reported mounted, since the tests write their
		// files to its root and pick them from there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void loginFlag() {
		// Clears the static must-login flag that the forum test turns on, so the next test does
		// not start with it set.
		Common.IS_MUST_LOGIN = false;
	}

	/**
	 * Scans from the top and answers the first index whose item, mapped by get, equals name. With
	 * no match the test fails with an AssertionError naming the row. Example: items A, B, B with
	 * name B answer 1.
	 */
	static int find(ListAdapter a, java.util.function.Function<Object, String> get, String name) {
		for (int i = 0; i < a.getCount(); i++) if (name.equals(get.apply(a.getItem(i)))) return i;
		throw new AssertionError("no row " + name);
	}

	/**
	 * Depth-first search of a view tree for the first ListView backed by a SimpleAdapter, the mark
	 * pick uses to find the file dialog's list. It answers null when there is none.
	 */
	static ListView fileList(View v) {
		if (v instanceof ListView && ((ListView) v).getAdapter() instanceof SimpleAdapter) return (ListView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = fileList(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	/** Picks a file of the storage card's root in the open file dialog. */
	static void pick(String name) {
		// The latest dialog is taken to be the file dialog and must already be showing, so the
		// click that opens it has to come before pick.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ListView lv = fileList(d.getWindow().getDecorView());
		// The dialog's rows are maps, matched by their "name" entry, so name is a bare file name,
		// not a path.
		int i = find(lv.getAdapter(), o -> (String) ((Map<?, ?>) o).get("name"), name);
		// A row view is built just for the click, because performItemClick needs one; position and
		// id are both i.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/**
	 * Files.write creates the file or truncates one already there, so a file of that name always
	 * holds exactly data.
	 */
	static File sdFile(String name, byte[] data) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void forumPostWithItsCommentsAndANewComment() throws Exception {
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		OAForum forum = open(main, R.id.oaMainActivity_btnOAForum, OAForum.class);
		ListView lv = (ListView) forum.findViewById(R.id.oaForum_lvBlog);
		// The first page holds ten posts. Load-more must add to it, and a refresh must fall back
		// to one page of ten.
		assertEquals(10, data(lv).getCount());
		forum.onLoadMore();
		pull();
		assertTrue(data(lv).getCount() > 10);
		forum.onRefresh();
		pull();
		assertEquals(10, data(lv).getCount());
		// The list is grown once more before the search, so the search covers more than the first
		// page.
		forum.onLoadMore();
		pull();

		// The click goes to the row's inner layout, found by title; next then picks up the
		// OABlogDetail it started.
		row(lv, find(data(lv), o -> ((OABlog) o).getTitle(), "新办公室启用")).findViewById(R.id.itemOaBlog_rltItem).performClick();
		OABlogDetail post = next(forum, OABlogDetail.class);
		settle();
		assertEquals("新办公室启用", ((TextView) post.findViewById(R.id.blogDetail_tvBlogTitle)).getText().toString());
		assertEquals("张三", ((TextView) post.findViewById(R.id.blogDetail_tvUserName)).getText().toString());
		ListView comments = (ListView) post.findViewById(R.id.blogComment_lvComments);
		// At first five comments show and the more button is visible; one press must load more
		// than five.
		assertEquals(5, comments.getAdapter().getCount());
		assertEquals(View.VISIBLE, post.findViewById(R.id.blogComment_btnMore).getVisibility());
		post.findViewById(R.id.blogComment_btnMore).performClick();
		settle();
		int all = comments.getAdapter().getCount();
		assertTrue(all > 5);

		// as after Register, the only place where the app sets the flag that commenting asks for
		Common.setIsMustLoginAsTrue();
		// nanoTime makes the text unique, so the last-row check cannot match a comment left by an
		// earlier run.
		String text = "说得好" + System.nanoTime();
		((EditText) post.findViewById(R.id.blogDetail_etInputComm)).setText(text);
		post.findViewById(R.id.blogDetail_btnSubmit).performClick();
		settle();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// More is pressed until it hides, so every comment is loaded and the new one, expected
		// last, is in the adapter.
		while (post.findViewById(R.id.blogComment_btnMore).getVisibility() == View.VISIBLE) {
			post.findViewById(R.id.blogComment_btnMore).performClick();
			settle();
		}
		// The last row is built straight from the adapter rather than read from the list's
		// laid-out children.
		View last = comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments);
		assertEquals(text, ((TextView) last.findViewById(R.id.itemCommentsList_tvCommContent)).getText().toString());
	}

	@Test
	public void writeAPostWithAPicture() throws Exception {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		// An 8x8 JPEG at the storage root gives the picture picker something to choose.
		ImageIO.write(img, "jpg", new File(Environment.getExternalStorageDirectory(), "photo.jpg"));
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		OAForum forum = open(main, R.id.oaMainActivity_btnOAForum, OAForum.class);
		WriteOABlog write = open(forum, R.id.oaForum_btnSendBlog, WriteOABlog.class);
		GridView gv = (GridView) write.findViewById(R.id.writeBlog_gvImg);
		row(gv, 0).findViewById(R.id.itemGvPainting_ivImg).performClick();
		pick("photo.jpg");
		// One picked picture must bring the grid to two cells.
		assertEquals(2, gv.getAdapter().getCount());
		String title = "周末活动" + System.nanoTime();
		((EditText) write.findViewById(R.id.writeBlog_etTitle)).setText(title);
		((EditText) write.findViewById(R.id.writeBlog_etContent)).setText("一起去爬山");
		write.findViewById(R.id.titleBar_btnRight).performClick();
		settle();
		// Sending must set result code 211, which is then handed to the forum so it reloads.
		assertEquals(211, shadowOf(write).getResultCode());
		shadowOf(forum).receiveResult(write.getIntent(), 211, null);
		settle();
		ListView lv = (ListView) forum.findViewById(R.id.oaForum_lvBlog);
		OABlog post = (OABlog) data(lv).getItem(0);
		assertEquals(title, post.getTitle());
		// The new post must head the list, and its content must carry an img tag pointing into the
		// server's upload folder, so the picture went up with the post.
		assertTrue(post.getContent().contains("<img src=\"http://wap.portal.example/upload/"));
	}

	/** Opens the public folder of the given row and answers its file list screen. */
	static PublicFileList folder(int row) throws Exception {
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		PublicFile dirs = open(main, R.id.oaMainActivity_btnPublicFile, PublicFile.class);
		// The click goes to the folder row's inner layout; next then picks up the PublicFileList
		// it started, and settle lets that list load.
		row((ListView) dirs.findViewById(R.id.publicFile_lv), row).findViewById(R.id.itemPathList_rltItem).performClick();
		PublicFileList files = next(dirs, PublicFileList.class);
		settle();
		return files;
	}

	/** Downloads the file of the list's row through its dialogs; answers the local file. */
	static File download(PublicFileList files, String name) throws Exception {
		ListView lv = (ListView) files.findViewById(R.id.publicFile_lv);
		int i = find(data(lv), o -> ((FilePath) o).getName(), name);
		File local = new File(Common.DOWM_LOAD_LOCAL_URL + name);
		// Any earlier local copy is deleted, so the row offers a download and the checks below see
		// only this download.
		local.delete();
		View row = row(lv, i);
		row.findViewById(R.id.itemPathList_rltItem).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog progress = ShadowDialog.getLatestDialog();
		// Blocks until the progress dialog closes; its text must then read the finished message.
		LifeFixture.waitFor(() -> !progress.isShowing());
		assertEquals("下载完成", ((TextView) progress.findViewById(R.id.pb_update_tvProgress)).getText().toString());
		// downloaded: the row says so, and a tap shows where the file is
		assertEquals(View.VISIBLE, row(lv, i).findViewById(R.id.itemPathList_tvIsLoaded).getVisibility());
		// The row view taken before the download is tapped again.
		row.findViewById(R.id.itemPathList_rltItem).performClick();
		assertEquals("文件路径为  " + local.getPath(), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		return local;
	}

	@Test
	public void publicFilesDownloadWithProgress() throws Exception {
		PublicFileList files = folder(0);
		// Folder row 0 is expected to carry the title 规章制度.
		assertEquals("规章制度", ((TextView) files.findViewById(R.id.titleBar_tvTitle)).getText().toString());
		File local = download(files, "考勤制度.txt");
		assertTrue(new String(Files.readAllBytes(local.toPath()), "UTF-8").startsWith("第一条 上班时间"));
		// a second download by the same row adapter runs to the end as well
		File again = download(files, "考勤制度.txt");
		// Equal lengths show that the second run, which starts after download deletes the file,
		// wrote the whole file again.
		assertEquals(local.length(), again.length());
	}

	@Test
	public void uploadFilesToAFolderWithANote() throws Exception {
		// nanoTime keeps the file name unique, so the folder search below finds only this upload.
		String name = "report" + System.nanoTime() + ".txt";
		byte[] bytes = ("月度报告 " + name).getBytes("UTF-8");
		sdFile(name, bytes);
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		UploadFile upload = open(main, R.id.oaMainActivity_btnUploadFile, UploadFile.class);
		upload.findViewById(R.id.uploadFile_btnSelectFile).performClick();
		pick(name);
		AbsListView chosen = (AbsListView) upload.findViewById(R.id.uploadFile_lvFile);
		assertEquals(1, chosen.getAdapter().getCount());
		PathList paths = open(upload, R.id.uploadFile_btnUploadTo, PathList.class);
		// Path row 1 is chosen, and its result code and intent are handed to UploadFile, which
		// must then name 表格下载 as the target.
		row((ListView) paths.findViewById(R.id.pathList_lvPath), 1).findViewById(R.id.itemPathList_rltItem).performClick();
		shadowOf(upload).receiveResult(paths.getIntent(), shadowOf(paths).getResultCode(), shadowOf(paths).getResultIntent());
		assertEquals("上传到：表格下载", ((TextView) upload.findViewById(R.id.uploadFile_tvPath)).getText().toString());
		upload.findViewById(R.id.uploadFile_btnRemarks).performClick();
		AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) fileEdit(note.getWindow().getDecorView())).setText("Dec");
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("备注：Dec", ((TextView) upload.findViewById(R.id.uploadFile_tvRemark)).getText().toString());
		upload.findViewById(R.id.uploadFile_btnSubmit).performClick();
		settle();
		UploadFileResult result = next(upload, UploadFileResult.class);
		// Handing back UploadFileResult's result must empty the chosen list and hide the target
		// label.
		shadowOf(upload).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), null);
		assertEquals(0, chosen.getAdapter().getCount());
		assertEquals(View.GONE, upload.findViewById(R.id.uploadFile_tvPath).getVisibility());

		// the file is in the folder and downloads with its bytes
		File local = download(folder(1), name);
		assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
	}

	/** A cancelled download leaves no mark on the next one: a file of several chunks arrives whole. */
	@Test
	public void downloadAfterACancelRunsToTheEnd() throws Exception {
		PublicFileList files = folder(0);
		ListView lv = (ListView) files.findViewById(R.id.publicFile_lv);
		// As in download, the local copy is removed first so the tap offers a download.
		new File(Common.DOWM_LOAD_LOCAL_URL + "考勤制度.txt").delete();
		row(lv, find(data(lv), o -> ((FilePath) o).getName(), "考勤制度.txt")).findViewById(R.id.itemPathList_rltItem).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		// The progress dialog's negative button cancels this first download part way.
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File big = download(files, "员工手册.txt");
		// The larger file must come through whole: more than 4096 bytes, and text reaching a
		// marker far into it.
		assertTrue(big.length() > 4096);
		assertTrue(new String(Files.readAllBytes(big.toPath()), "UTF-8").contains("第80条"));
	}

	/** A file that cannot be sent is passed over: the upload still ends on its result screen. */
	@Test
	public void uploadGoesOnPastAFileThatFails() throws Exception {
		// A one-byte file is picked and then deleted before submit, so sending it has nothing to
		// read.
		File gone = sdFile("gone" + System.nanoTime() + ".txt", new byte[] { 1 });
		OAMainActivity main = OAFixture.login("zhangsan", "zs123456");
		UploadFile upload = open(main, R.id.oaMainActivity_btnUploadFile, UploadFile.class);
		upload.findViewById(R.id.uploadFile_btnSelectFile).performClick();
		pick(gone.getName());
		PathList paths = open(upload, R.id.uploadFile_btnUploadTo, PathList.class);
		row((ListView) paths.findViewById(R.id.pathList_lvPath), 0).findViewById(R.id.itemPathList_rltItem).performClick();
		shadowOf(upload).receiveResult(paths.getIntent(), shadowOf(paths).getResultCode(), shadowOf(paths).getResultIntent());
		// Confirms the file is really gone before the upload starts.
		assertTrue(gone.delete());
		upload.findViewById(R.id.uploadFile_btnSubmit).performClick();
		settle();
		// The only check is that next yields the started UploadFileResult.
		next(upload, UploadFileResult.class);
	}

	/**
	 * Depth-first search for the first EditText in a view tree; answers null when there is none.
	 */
	static View fileEdit(View v) {
		if (v instanceof EditText) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View e = fileEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) return e;
		}
		return null;
	}
}
