/*
 * Runs SplashActivity against a server started before each test and stopped after it, signing in
 * first through Device.signIn where a test needs a session cookie. As the API calls answer on
 * another thread, each test waits with Device.await for a dialog or a started activity before it
 * asserts. The last two tests check ApiResult and ApiRequest directly: what counts as success, and
 * when an answer yields no response.
 */
package com.talritia.herlock.debug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;

import com.talritia.stub.ProjectServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
  private ProjectServer server;

  @Before
  public void startServer() throws Exception {
    server = Device.startServer();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void signedInUserPicksProject() throws Exception {
    Device.signIn("alice");
    SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
    Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Select Project", shadowOf(dialog).getTitle().toString());
    // alice's projects must be listed as hello then puzzle.
    assertArrayEquals(new CharSequence[] {"hello", "puzzle"}, shadowOf(dialog).getItems());

    // Index 1 is puzzle; the started DebugActivity gets user and project as the "user" and
    // "project" extras.
    shadowOf(dialog).clickOnItem(1);
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(DebugActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("alice", next.getStringExtra("user"));
    assertEquals("puzzle", next.getStringExtra("project"));
  }

  @Test
  public void userWithoutProjectsIsToldSo() throws Exception {
    Device.signIn("carol");
    Robolectric.setupActivity(SplashActivity.class);
    Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    // carol has no projects; the dialog must carry this title.
    assertEquals("プロジェクトが作成されていません", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
  }

  private static Intent awaitNextActivity(SplashActivity splash) throws Exception {
    // peek leaves the intent in place so getNextStartedActivity can still return it after the
    // wait.
    Device.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
    return shadowOf(splash).getNextStartedActivity();
  }

  @Test
  public void notSignedInOpensLogin() throws Exception {
    SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
    Intent next = awaitNextActivity(splash);
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void noConnectionShowsErrorWhoseOkAsksAgain() throws Exception {
    // Stopped before the activity starts so its first call cannot connect; OK after the restart
    // asks again and, with no cookie, lands on LoginActivity.
    server.stop();
    SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
    Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("ネットワークエラーです", shadowOf(dialog).getTitle().toString());

    server = Device.startServer();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(LoginActivity.class.getName(), awaitNextActivity(splash).getComponent().getClassName());
  }

  @Test
  public void logoutRemovesCookiesAndAsksLoginAgain() throws Exception {
    Device.signIn("bob");
    SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
    Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

    // Menu item 0 must remove the cookies at once and then open LoginActivity.
    shadowOf(splash).clickMenuItem(0);
    assertNull(CookieManager.getInstance().getCookie(splash.getString(R.string.api_url)));
    assertEquals(LoginActivity.class.getName(), awaitNextActivity(splash).getComponent().getClassName());
  }

  @Test
  public void successNeedsSuccessMessageAndCode200() throws Exception {
    // Each answer misses one condition: a wrong message, a wrong code, or a missing key; an
    // ApiResult with no response is not a success either.
    String[] notSuccess = {
      "{\"status_message\":\"Failure\",\"status_code\":200}",
      "{\"status_message\":\"Success\",\"status_code\":401}",
      "{\"status_code\":200}",
      "{\"status_message\":\"Success\"}",
    };
    ApiResult result = new ApiResult();
    assertFalse(result.isSuccess());
    for (String json : notSuccess) {
      result.setResponse(new JSONObject(json));
      assertFalse(json, result.isSuccess());
    }
    result.setResponse(new JSONObject("{\"status_message\":\"Success\",\"status_code\":200}"));
    assertTrue(result.isSuccess());
  }

  @Test
  public void requestApiGivesNoResponseForNon200OrNonJson() {
    String base = RuntimeEnvironment.getApplication().getString(R.string.project_base_url);
    for (String project : new String[] {"missing", "hello"}) {
      // project_base_url has [user] and [project] placeholders; for both projects the server must
      // be reached yet the result must carry no response.
      ApiResult result = ApiRequest.requestApi(base.replace("[user]", "alice").replace("[project]", project));
      assertTrue(result.isConnected());
      assertNull(project, result.getResponse());
    }
  }
}
