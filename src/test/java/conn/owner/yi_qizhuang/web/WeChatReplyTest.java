/*
 * Launches WXEntryActivity with a reply code in wx_errcode and, for some replies, a code in
 * wx_auth_code. It then checks the toast, that the screen finishes, and whether Constant.CODE took
 * the code.
 */
package conn.owner.yi_qizhuang.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import conn.owner.yi_qizhuang.AppTestBase;
import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat's reply reaches WXEntryActivity, which tells the result and closes. */
public class WeChatReplyTest extends AppTestBase {

    /**
     * When authCode is null, no wx_auth_code extra is added at all.
     */
    private Activity reply(int errCode, String authCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("wx_errcode", errCode);
        if (authCode != null) {
            intent.putExtra("wx_auth_code", authCode);
        }
        return launch(WXEntryActivity.class, intent).get();
    }

    @Test
    public void signInReplyKeepsItsCode() {
        // CODE is cleared and the code is unique per run, so only this reply can have set the
        // value checked below.
        Constant.CODE = null;
        String code = "code-" + System.nanoTime();
        Activity entry = reply(0, code);
        assertEquals(code, Constant.CODE);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void eachReplyCodeShowsItsTextAndCloses() {
        // Both -1 and -5 expect errcode_unknown: a code without its own text falls back to the
        // unknown message.
        Object[][] rows = {{0, "操作成功"}, {-2, R.string.errcode_cancel}, {-4, R.string.errcode_deny},
            {-1, R.string.errcode_unknown}, {-5, R.string.errcode_unknown}};
        for (Object[] row : rows) {
            Constant.CODE = "kept";
            // a refused sign-in carries a code too, which must not replace the kept one
            Activity entry = reply((Integer) row[0], (Integer) row[0] == 0 ? null : "refused");
            // A row holds either the literal toast or a string resource id, which is resolved
            // through the activity.
            String text = row[1] instanceof String ? (String) row[1] : entry.getString((Integer) row[1]);
            assertEquals("reply " + row[0], text, ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
            assertEquals("kept", Constant.CODE);
        }
    }
}
