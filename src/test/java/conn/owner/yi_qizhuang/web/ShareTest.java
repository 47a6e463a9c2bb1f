/*
 * Runs the share flow on real screens. A page loads in a web screen, its share button opens a
 * dialog, and a tap on wx_share or iv_share sends a SendMessageToWX.Req, which share() reads back
 * from WXAPIFactory.SENT. The tests check each request's title, description, thumbnail and page
 * URL against values built from the store's records. URLs are checked against link(), which wraps
 * the page path in the sign-in redirect. The last test calls each AbstractShareEntry's canShare
 * directly, so that each page URL is claimed by the entry its row names or by none.
 */
package conn.owner.yi_qizhuang.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.owner.yi_qizhuang.AppTestBase;
import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.ProFileActivity;
import conn.owner.yi_qizhuang.activity.ProjectActivity;
import conn.owner.yi_qizhuang.module.AbstractShareEntry;
import conn.owner.yi_qizhuang.module.ShareEntryBuilddingProj;
import conn.owner.yi_qizhuang.module.ShareEntryClassicCase;
import conn.owner.yi_qizhuang.module.ShareEntryCompanyProfile;
import conn.owner.yi_qizhuang.module.ShareEntryCompleteProj;
import conn.owner.yi_qizhuang.module.ShareEntryFinishedCase;
import conn.owner.yi_qizhuang.module.ShareEntryInvitationCode;
import conn.owner.yi_qizhuang.module.ShareEntryPromotion;
import conn.owner.yi_qizhuang.module.ShareEntryTaskDetail;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.SPUtils;

import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

/** A shareable page is shared to WeChat friends or Moments with the server's share info. */
public class ShareTest extends AppTestBase {
    /**
     * The part after "#/" is the page path that the expected share redirects carry.
     */
    static final String INDEX = "file:///android_asset/app/index.html#/";

    /** The share link for a page: WeChat's sign-in address that redirects to the page's path. */
    static String link(String redirect) throws Exception {
        // The redirect is URL-encoded as UTF-8, so the "|", "/" and "=" of a path such as
        // "project/101|share_from=6" appear percent-encoded inside redirect_uri. BASE_REPOSE is
        // appended after it unencoded.
        return Constant.BASE_OAUTH + "&redirect_uri=" + URLEncoder.encode(Constant.BASE_REDIRECT + "redirect=" + redirect,
                "UTF-8") + Constant.BASE_REPOSE;
    }

    /**
     * Taps the page's share button and then the dialog's button: before the share info is in,
     * the tap sends nothing; once it is, the request goes to WeChat and the dialog closes.
     */
    static SendMessageToWX.Req share(Activity page, int button) {
        // Cleared first so that the empty check and get(0) below see only this call's request,
        // even when a test shares twice in a row.
        WXAPIFactory.SENT.clear();
        page.findViewById(R.id.imb_share).performClick();
        // The dialog the share button just opened; as the scene check below expects, wx_share
        // sends to the friends scene and any other button to Moments.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View target = dialog.findViewById(button);
        // This first tap must come before the page's share info is in, so nothing may be sent and
        // the dialog has to stay open for another try.
        target.performClick();
        assertTrue(WXAPIFactory.SENT.isEmpty());
        assertTrue(dialog.isShowing());
        // Each evaluation of the check taps again and reports whether a request went out, so the
        // first tap after the share info arrives is the one that sends.
        waitFor("the share to reach WeChat", () -> {
            target.performClick();
            return !WXAPIFactory.SENT.isEmpty();
        });
        // Sending closes the dialog, and the size check proves that the earlier taps queued no
        // extra request.
        assertFalse(dialog.isShowing());
        assertEquals(1, WXAPIFactory.SENT.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        // Every share must carry a thumbnail, the page's own picture or the default one; the
        // thumbnail test relies on this.
        assertNotNull(req.message.thumbData);
        assertEquals(button == R.id.wx_share ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline,
                req.scene);
        return req;
    }

    /**
     * A media object other than WXWebpageObject makes this cast fail.
     */
    static String url(SendMessageToWX.Req req) {
        return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
    }

    /**
     * The friends share has a fixed title and a description that starts with the project's name.
     * The Moments share joins that title and description into its title and repeats it as its
     * description. The redirects differ only in share_from: 6 for friends, 5 for Moments.
     */
    @Test
    public void projectPageIsSharedToFriendsAndMoments() throws Exception {
        SPUtils.put(RuntimeEnvironment.getApplication(), "personId", "1001");
        Activity page = launch(ProFileActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProFileActivity.class)
                .putExtra("projectId", "101")).get();
        finishPage(page, appView(page).getUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.imb_share).getVisibility());

        SendMessageToWX.Req friends = share(page, R.id.wx_share);
        assertEquals("还能这样装修？", friends.message.title);
        assertTrue(friends.message.description, friends.message.description.startsWith(store.project("101").projectName));
        assertEquals(link("project/101|share_from=6"), url(friends));

        SendMessageToWX.Req moments = share(page, R.id.iv_share);
        assertEquals("还能这样装修？" + friends.message.description, moments.message.title);
        assertEquals(moments.message.title, moments.message.description);
        assertEquals(link("project/101|share_from=5"), url(moments));
    }

    /** "…text" expects text anywhere in the actual value; anything else, the value itself. */
    static void check(String expected, String actual) {
        // Example: check("…abc", "xxabcx") drops the leading ellipsis and finds "abc", so it
        // passes; check("abc", "xxabcx") fails. The actual value doubles as the failure message.
        if (expected.startsWith("…")) {
            assertTrue(actual, actual.contains(expected.substring(1)));
        } else {
            assertEquals(expected, actual);
        }
    }

    /**
     * Loads each kind of shareable page into one screen and shares it to both scenes. The texts
     * are built from the store's records, so the test follows the data rather than fixed copies.
     */
    @Test
    public void eachKindOfPageSharesItsEntrysInfoAndLink() throws Exception {
        Store.Project done = store.project("105");
        Store.Project task = store.project(store.task("503").projectId);
        String company = "要装修就找" + store.company("1").companyName;
        // Example: if company 1 has three projects, two not completed and one completed, then
        // working is 2, finished is 1, and counts reads 2, the first fixed text, 1, the second
        // fixed text.
        long working = store.projects.stream().filter(p -> p.companyId.equals("1") && !p.completed).count();
        long finished = store.projects.stream().filter(p -> p.companyId.equals("1") && p.completed).count();
        String counts = working + "个在建工地" + finished + "个完工, 快来围观吧!";
        // Style, house type and area are joined with two spaces, and a fixed unit follows the
        // area. The ClassicCase row expects this as both descriptions and after the name in the
        // Moments title.
        String style = done.decorationStyle + "  " + done.houseType + "  " + done.decorationArea + "平";
        String show = store.project("110").projectName + "完工啦，高清多图完工秀，速来踩！";
        String invite = "邀请您作为" + store.invite("701").roleName.get(0) + "加入";
        String invited = store.project(store.invite("701").projectId).projectName;
        String inviter = store.account(store.invite("701").inviterId).nickName;
        Store.Promotion promotion = store.promotion("2");
        // Because of the leading "…", the task rows only need the project name directly followed
        // by the task name somewhere in each text; their titles need only contain a fixed word.
        String tasked = "…" + task.projectName + store.task("503").taskName;
        // page; friends: title, description; Moments: title, description; redirect of friends, of Moments
        String[][] rows = {
            {"project/105?from=complete", "还能这样装修？", "…" + done.projectName + "装修历时",
                "…还能这样装修？" + done.projectName + "装修历时", "…还能这样装修？" + done.projectName,
                "project/105|from=complete|share_from=6", "project/105|from=complete|share_from=5"},
            {"company/profile/project/1/105", done.projectName, style, done.projectName + style, style,
                "company/profile/project/1/105|share_from=android_client", "company/profile/project/1/105|share_from=android_client"},
            {"company/profile/1", company, counts, company + "!\n" + counts, company + "!\n" + counts,
                "company/profile/1|share_from=6", "company/profile/1|share_from=5"},
            {"project/complete/110", "新鲜出炉完工秀！", show, "新鲜出炉！" + show, show,
                "project/complete/110|share_from=6", "project/complete/110|share_from=5"},
            {"project/invite/701?pl_user=owner", invited, inviter + invite, invite + invited, invite + invited,
                "project/invite/701|sendOrAccept=accept|pl_user=owner|pl_company=1|pl_platform=2",
                "project/invite/701|sendOrAccept=accept|pl_user=owner|pl_company=1|pl_platform=2"},
            {"project/invite/701", invited, inviter + invite, invite + invited, invite + invited,
                "project/invite/701|sendOrAccept=accept|pl_user=owner|pl_company=1|pl_platform=2",
                "project/invite/701|sendOrAccept=accept|pl_user=owner|pl_company=1|pl_platform=2"},
            {"company/profile/promotion/2", promotion.promTitle, promotion.content,
                promotion.promTitle + "\n" + promotion.content, promotion.content,
                "company/profile/promotion/2|share_from=android_client", "company/profile/promotion/2|share_from=android_client"},
            {"task/detail/503?project=" + task.projectId, "…装修", tasked, tasked, tasked,
                "task/detail/503|share_from=6", "task/detail/503|share_from=5"},
            {"material/detail/503", "…装修", tasked, tasked, tasked,
                "material/detail/503|share_from=6", "material/detail/503|share_from=5"},
        };
        // One screen serves every row, and finishPage moves it to each page in turn, so each
        // request must reflect the current row's page and not an earlier one.
        Activity page = launch(ProjectActivity.class).get();
        for (String[] row : rows) {
            finishPage(page, INDEX + row[0]);
            assertEquals(row[0], View.VISIBLE, page.findViewById(R.id.imb_share).getVisibility());
            SendMessageToWX.Req friends = share(page, R.id.wx_share);
            // share() clears WXAPIFactory.SENT itself, but friends already holds its own request
            // object, so it is unaffected.
            SendMessageToWX.Req moments = share(page, R.id.iv_share);
            check(row[1], friends.message.title);
            check(row[2], friends.message.description);
            check(row[3], moments.message.title);
            check(row[4], moments.message.description);
            // The page's query becomes "|" pieces before share_from (from=complete), and the task
            // row's ?project= is dropped. ClassicCase and Promotion send share_from=android_client
            // to both scenes. An invite always adds sendOrAccept, pl_user, pl_company and
            // pl_platform, even when the page had no query.
            assertEquals(link(row[5]), url(friends));
            assertEquals(link(row[6]), url(moments));
        }
    }

    /**
     * Shares a page with a picture and then one without, in the same screen, for projects and for
     * company profiles. The second share must fall back to share_iv and not reuse the first page's
     * picture.
     */
    @Test
    public void aPageWithoutAPictureSharesTheDefaultThumbnailAfterOneWithAPicture() throws Exception {
        WXMediaMessage plain = new WXMediaMessage(null);
        // plain.thumbData is what setThumbImage makes from the default share_iv picture, the bytes
        // a pictureless share must carry.
        plain.setThumbImage(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.share_iv));
        Store.Project bare = store.project("102");
        Store.Company noLogo = store.company("2");
        String img = bare.projectImg, logo = noLogo.logo;
        // Blanking the image and logo makes project 102 and company 2 pictureless. These store
        // objects are changed in place, so the finally block puts both values back even when an
        // assertion fails.
        bare.projectImg = "";
        noLogo.logo = "";
        try {
            Activity page = launch(ProjectActivity.class).get();
            for (String[] pages : new String[][] {{"project/101", "project/102"}, {"company/profile/1", "company/profile/2"}}) {
                finishPage(page, INDEX + pages[0]);
                // Shares again until the thumbnail differs from the default, that is, until the
                // first page's own picture is sent.
                waitFor("the picture of " + pages[0],
                        () -> !Arrays.equals(plain.thumbData, share(page, R.id.wx_share).message.thumbData));
                finishPage(page, INDEX + pages[1]);
                // The pictureless page must send exactly the default bytes; the page path is the
                // failure message.
                assertArrayEquals(pages[1], plain.thumbData, share(page, R.id.wx_share).message.thumbData);
            }
        } finally {
            bare.projectImg = img;
            noLogo.logo = logo;
        }
    }

    /**
     * Each row names a page and the one entry expected to share it, or none.
     */
    @Test
    public void eachPageUrlIsSharedByOneEntryOrNone() {
        AbstractShareEntry[] entries = {new ShareEntryBuilddingProj(), new ShareEntryFinishedCase(),
            new ShareEntryClassicCase(), new ShareEntryCompanyProfile(), new ShareEntryCompleteProj(),
            new ShareEntryInvitationCode(), new ShareEntryPromotion(), new ShareEntryTaskDetail()};
        // page, and the entry that shares it ("" for none)
        String[][] rows = {
            {"project/101", "BuilddingProj"}, {"company/profile/project/105", "BuilddingProj"},
            {"project/101?x=1", ""}, {"project/101/photos", ""}, {"project/list", ""},
            {"project/101?from=complete", "FinishedCase"}, {"project/101?from=complete&x=1", ""},
            {"company/profile/project/1/105", "ClassicCase"}, {"company/profile/project/1/105?x=1", ""},
            {"company/profile/1", "CompanyProfile"}, {"company/profile/1?tab=2", ""}, {"company/profile/a1", ""},
            {"project/complete/110", "CompleteProj"}, {"project/complete/110?x=1", ""},
            {"project/invite/701?pl_user=owner", "InvitationCode"}, {"project/invite/701/x?a=1", "InvitationCode"},
            {"project/invite/?a=1", ""},
            {"company/profile/promotion/2", "Promotion"}, {"company/profile/promotion/2?x=1", ""},
            {"task/detail/503", "TaskDetail"}, {"task/detail/503?project=102", "TaskDetail"},
            {"task/detail/503?from=x", ""}, {"material/detail/9", "TaskDetail"}, {"material/detail/9?project=1", ""},
            {"yqz/appoint?order_type=1", ""},
        };
        // Every entry is asked about every page, so a page that two entries claim fails too. The
        // rows show the rules. Most entries refuse a query they don't expect (project/101?x=1). An
        // invite needs an id after project/invite/ but takes anything after it. task/detail takes
        // ?project= while material/detail takes no query.
        for (String[] row : rows) {
            for (AbstractShareEntry entry : entries) {
                // For "" the name becomes plain ShareEntry, which matches no entry, so every entry
                // must refuse that page.
                boolean expected = entry.getClass().getSimpleName().equals("ShareEntry" + row[1]);
                assertEquals(row[0] + " by " + entry.getClass().getSimpleName(), expected, entry.canShare(INDEX + row[0]));
            }
        }
    }
}
