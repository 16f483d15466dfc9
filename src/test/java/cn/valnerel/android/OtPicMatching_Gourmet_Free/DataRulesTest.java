/*
 * Tests the data layer without the UI: ResBiz's game, level and user records, PageQuery's paging
 * and typing, and CmdTool's helpers and caches, each against the Robolectric application's
 * database. Most checks also assert that CmdTool.dbIsBusy is false afterwards, since the tests
 * treat that flag as a lock each ResBiz call must release on every path, failures included. A
 * failing trigger and a dropped table force the error paths, and a local HTTP server and a closed
 * port drive getWebInfo.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.valnerel.android.OtPicMatching.biz.ResBiz;
import cn.valnerel.android.database.DataBean;
import cn.valnerel.android.database.OtPicMatchingDBHelper;
import cn.valnerel.android.database.PageInfo;
import cn.valnerel.android.database.QryResult;
import cn.valnerel.android.models.ListData;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: ResBiz's records, PageQuery's paging and CmdTool, each on its own. */
public class DataRulesTest extends AppTest {
	private Application app;
	private ResBiz biz;
	private OtPicMatchingDBHelper db;

	@Before
	public void openData() {
		app = RuntimeEnvironment.getApplication();
		biz = new ResBiz(app);
		db = new OtPicMatchingDBHelper();
	}

	/**
	 * Counts rows through PageQuery; a null PageInfo means no limit, and COUNT(*) named N is read
	 * as an Integer.
	 */
	private int rows(String table) {
		DataBean d = new DataBean();
		d.SetFieldDefi("N", DataBean.FieldType.INTEGER);
		return (Integer)db.PageQuery("SELECT COUNT(*) AS N FROM " + table, "", null, d).resultData.get(0).GetValue("N");
	}

	@Test
	public void gameRecordsKeepTheTopFiveBestFirst() {
		assertEquals(0, biz.GetGameRecordList().size());
		assertEquals(-1, biz.GetGameRecord());
		// Seven scores for levels 1 to 7; only the five best remain, best first: 700 (level 3),
		// 600 (6), 500 (4), 400 (7), 300 (1).
		int[] scores = { 300, 100, 700, 500, 200, 600, 400 };
		for (int i = 0; i < scores.length; i++) {
			assertTrue(biz.SetGameRecord(i + 1, scores[i]));
			assertFalse(CmdTool.dbIsBusy);
		}
		assertEquals(5, rows("GameRecord"));
		ListData list = biz.GetGameRecordList();
		assertEquals(5, list.size());
		int[] best = { 700, 600, 500, 400, 300 }, level = { 3, 6, 4, 7, 1 };
		for (int i = 0; i < 5; i++) {
			assertEquals(best[i], list.get(i).get("Score"));
			assertEquals(level[i], list.get(i).get("LevelCnt"));
			// CreateDate is stored as yyyy-MM-dd HH:mm:ss text.
			assertTrue(((String)list.get(i).get("CreateDate")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
		// GetGameRecord returns the best score, and -1 when the table is empty (as at the start of
		// this test).
		assertEquals(700, biz.GetGameRecord());
		assertFalse(CmdTool.dbIsBusy);
	}

	@Test
	public void levelRecordKeepsTheFastestTime() {
		// Seeds LevelRecord; the app's resources define 20 levels.
		db.EndDispProg();
		assertEquals(20, biz.GetLevelCnt());
		// Level 3 holds the third LevelName entry because EndDispProg stores index i as level i +
		// 1.
		assertEquals(app.getResources().getStringArray(R.array.LevelName)[2], biz.GetLevelRecord(3).get("Name"));
		assertEquals(-1, biz.GetLevelRecord(3).get("Timeout"));
		// A time replaces the stored one only when it is shorter: 50 replaces -1, 80 is ignored,
		// then 30 replaces 50.
		assertTrue(biz.SetLevelRecord(3, 50));
		assertEquals(50, biz.GetLevelRecord(3).get("Timeout"));
		assertTrue(biz.SetLevelRecord(3, 80));
		assertEquals(50, biz.GetLevelRecord(3).get("Timeout"));
		assertTrue(biz.SetLevelRecord(3, 30));
		assertEquals(30, biz.GetLevelRecord(3).get("Timeout"));
		assertEquals(-1, biz.GetLevelRecord(4).get("Timeout"));
		// A level with no row returns null.
		assertNull(biz.GetLevelRecord(21));
		assertFalse(CmdTool.dbIsBusy);
		// Seeding again keeps 20 rows and the recorded 30, because INSERT OR IGNORE skips existing
		// levels.
		db.EndDispProg();
		assertEquals(20, biz.GetLevelCnt());
		assertEquals(30, biz.GetLevelRecord(3).get("Timeout"));
	}

	@Test
	public void appUserIdRoundTrips() {
		assertEquals("", biz.GetAppUserId());
		// The single quote checks that the value is stored as data and does not break the SQL.
		assertTrue(biz.SetAppUserId("O'Neil"));
		assertEquals("O'Neil", biz.GetAppUserId());
		assertFalse(CmdTool.dbIsBusy);
	}

	@Test
	public void failuresRollBackAndReleaseTheLock() throws Exception {
		assertTrue(biz.SetGameRecord(1, 100));
		// the DELETE after the INSERT fails: the INSERT must be rolled back
		db.executeSQL("CREATE TRIGGER NoDelete BEFORE DELETE ON GameRecord BEGIN SELECT RAISE(ABORT, 'no'); END");
		// SetGameRecord returns false and releases the flag; the row count of 1 afterwards shows
		// its INSERT was rolled back.
		assertFalse(biz.SetGameRecord(2, 200));
		assertFalse(CmdTool.dbIsBusy);
		db.executeSQL("DROP TRIGGER NoDelete");
		assertEquals(1, rows("GameRecord"));
		assertEquals(100, biz.GetGameRecord());
		assertTrue(biz.SetGameRecord(3, 300));
		assertEquals(300, biz.GetGameRecordList().get(0).get("Score"));

		// With the table gone every call fails softly, releasing the flag each time: the list is
		// null, the best score is -1 and the write returns false.
		db.executeSQL("DROP TABLE GameRecord");
		assertNull(biz.GetGameRecordList());
		assertFalse(CmdTool.dbIsBusy);
		assertEquals(-1, biz.GetGameRecord());
		assertFalse(CmdTool.dbIsBusy);
		assertFalse(biz.SetGameRecord(1, 100));
		assertFalse(CmdTool.dbIsBusy);

		// the lock held by something else: both callers wait about 10 s together, then are refused
		db.EndDispProg();
		CmdTool.dbIsBusy = true;
		// A second waiter on another thread competes for the same flag.
		CompletableFuture<Boolean> other = CompletableFuture.supplyAsync(CmdTool::allowExecSql);
		long t0 = System.nanoTime();
		assertEquals(0, biz.GetLevelCnt());
		// More than 9 s passed, matching a wait of about 10 s, and the refused read returns 0.
		assertTrue(System.nanoTime() - t0 > TimeUnit.SECONDS.toNanos(9));
		assertFalse(other.get());
		// The flag still belongs to whoever set it; a refusal does not clear it.
		assertTrue(CmdTool.dbIsBusy);
		// a lock released during the wait is taken
		CompletableFuture.runAsync(() -> CmdTool.dbIsBusy = false, CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS));
		// Blocks until the flag is freed after 300 ms, then counts all 20 levels and releases the
		// flag.
		assertEquals(20, biz.GetLevelCnt());
		assertFalse(CmdTool.dbIsBusy);
	}

	@Test
	public void pageQueryReturnsTheAskedPageTyped() {
		// Seven rows with LevelCnt i and Score 10 * i; row 3 gets a NULL CreateDate.
		for (int i = 1; i <= 7; i++)
			db.executeSQL("INSERT INTO GameRecord VALUES(" + i + "," + i * 10 + "," + (i == 3 ? "NULL" : "'d" + i + "'") + ")");
		PageInfo pi = new PageInfo();
		pi.pageNo = 2;
		pi.pageSize = 3;
		DataBean d = new DataBean();
		d.SetFieldDefi("Score", DataBean.FieldType.INTEGER);
		d.SetFieldDefi("LevelCnt", DataBean.FieldType.TEXT);
		d.SetFieldDefi("CreateDate", DataBean.FieldType.TEXT);
		// In descending order the scores are 70 down to 10; page 2 of size 3 skips 70, 60 and 50
		// and returns 40, 30 and 20.
		QryResult r = db.PageQuery("SELECT * FROM GameRecord", "ORDER BY Score DESC", pi, d);
		assertEquals(3, r.resultData.size());
		for (int j = 0; j < 3; j++) {
			DataBean row = r.resultData.get(j);
			assertEquals(Integer.valueOf(40 - 10 * j), row.GetValue("Score"));
			// LevelCnt is an integer column defined here as TEXT, so it comes back as a String,
			// e.g. "4".
			assertEquals(String.valueOf(4 - j), row.GetValue("LevelCnt"));
			// j = 1 is Score 30, the row 3 whose CreateDate is NULL, so it reads null.
			assertEquals(j == 1 ? null : "d" + (4 - j), row.GetValue("CreateDate"));
		}
	}

	@Test
	public void cmdToolWebTextAndCommands() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The body mixes \n and \r\n and ends with a line break; the expected result joins the
			// three lines with \r\n, drops the trailing break and keeps the UTF-8 text intact.
			byte[] body = "one\n美食\r\nthree\n".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		});
		server.start();
		try {
			assertEquals("one\r\n美食\r\nthree", CmdTool.getWebInfo("http://127.0.0.1:" + server.getAddress().getPort() + "/x"));
		} finally {
			server.stop(0);
		}
		int port;
		// Binding a socket and then closing it leaves a port with nothing listening, so the
		// request fails and getWebInfo returns empty text.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		assertEquals("", CmdTool.getWebInfo("http://127.0.0.1:" + port + "/"));

		// The expected link carries the app's fixed query parameters, and a non-empty user id is
		// appended as AppUserId.
		String url = "http://www.gameportal.example/mobilenet/UseApp.aspx?Key=10&AppId=1001&SysId=1&BizId=1&LenId=1&VerId=1&PubsId=100";
		assertEquals(url, CmdTool.GetValnerelUrl(app, ""));
		assertEquals(url + "&AppUserId=u42", CmdTool.GetValnerelUrl(app, "u42"));

		String rec = app.getString(R.string.Record);
		// 1250 has four digits, so the cached length becomes 4; with no score (-1) the text uses
		// NoHave and the length is 0.
		CmdTool.SQL_GAMERECORD_MAXSCORE = 1250;
		assertEquals(rec + "1250" + app.getString(R.string.Score), CmdTool.GetBestGameRecord(app));
		assertEquals(4, CmdTool.SQL_GAMERECORD_MAXSCORELENGTH);
		CmdTool.SQL_GAMERECORD_MAXSCORE = -1;
		assertEquals(rec + app.getString(R.string.NoHave), CmdTool.GetBestGameRecord(app));
		assertEquals(0, CmdTool.SQL_GAMERECORD_MAXSCORELENGTH);

		// isBlank treats null and whitespace-only text as blank.
		assertTrue(CmdTool.isBlank(null));
		assertTrue(CmdTool.isBlank(" \t "));
		assertFalse(CmdTool.isBlank(" a "));
		assertEquals("cn.valnerel.android.OtPicMatching_Gourmet_Free", CmdTool.getAppNamespace());

		// An unknown command number returns false and starts nothing; CMD_ShowRecord starts
		// RecordActivity.
		assertFalse(CmdTool.DoCmd(app, 4242));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(CmdTool.DoCmd(app, CmdTool.CMD_ShowRecord));
		assertEquals(RecordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cmdToolCachesLevelAndBestScore() {
		// GetCurLevelName caches one level. After the direct UPDATE, level 2 still returns the old
		// name and best time 0; reading level 3 replaces the cache, so level 2 is then reloaded
		// with 'Changed' and 25.
		db.EndDispProg();
		String[] names = app.getResources().getStringArray(R.array.LevelName);
		assertEquals(names[1], CmdTool.GetCurLevelName(app, 2).get("Name"));
		assertEquals(app.getResources().getStringArray(R.array.LevelNote)[1], CmdTool.GetCurLevelName(app, 2).get("Note"));
		db.executeSQL("UPDATE LevelRecord SET Name = 'Changed', Timeout = 25 WHERE Level = 2");
		assertEquals(names[1], CmdTool.GetCurLevelName(app, 2).get("Name"));
		assertEquals(0, CmdTool.GetBestLevelRecord(app, 2));
		assertEquals(names[2], CmdTool.GetCurLevelName(app, 3).get("Name"));
		assertEquals("Changed", CmdTool.GetCurLevelName(app, 2).get("Name"));
		assertEquals(25, CmdTool.GetBestLevelRecord(app, 2));

		// level 2 is cached with 25 s; no best score is known yet
		CmdTool.SetGameRecord(app, 2, 20, 300);
		// 20 s beats the cached 25, so the cache and the row both become 20; 300 becomes the best
		// score and a GameRecord row.
		assertEquals(20, CmdTool.SQL_LEVELRECORD_TIMEOUT);
		assertEquals(300, CmdTool.SQL_GAMERECORD_MAXSCORE);
		assertEquals(20, biz.GetLevelRecord(2).get("Timeout"));
		assertEquals(300, biz.GetGameRecord());
		// A slower 40 s and a score of 0 change nothing: the time stays 20 and no game row is
		// added.
		CmdTool.SetGameRecord(app, 2, 40, 0);
		assertEquals(20, CmdTool.GetBestLevelRecord(app, 2));
		assertEquals(300, CmdTool.SQL_GAMERECORD_MAXSCORE);
		assertEquals(20, biz.GetLevelRecord(2).get("Timeout"));
		assertEquals(1, biz.GetGameRecordList().size());
		// Time 0 for level 5 leaves its row at -1 and the cached level 2 untouched; score 100 is
		// stored as a second game row, but the best stays 300.
		CmdTool.SetGameRecord(app, 5, 0, 100);
		assertEquals(-1, biz.GetLevelRecord(5).get("Timeout"));
		assertEquals(20, CmdTool.SQL_LEVELRECORD_TIMEOUT);
		assertEquals(300, CmdTool.SQL_GAMERECORD_MAXSCORE);
		assertEquals(2, biz.GetGameRecordList().size());
		assertFalse(CmdTool.dbIsBusy);

		// a level read first for its best time: its note is read too, and its first time then shows
		assertEquals(0, CmdTool.GetBestLevelRecord(app, 4));
		assertEquals(app.getResources().getStringArray(R.array.LevelNote)[3], CmdTool.GetCurLevelName(app, 4).get("Note"));
		CmdTool.SetGameRecord(app, 4, 30, 0);
		// 30 s now shows as level 4's best because level 4 is the cached level.
		assertEquals(30, CmdTool.GetBestLevelRecord(app, 4));
	}
}
