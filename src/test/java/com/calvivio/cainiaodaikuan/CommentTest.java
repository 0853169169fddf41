/*
 * Robolectric tests of CommentActivity against StandInServer, where every test starts with a fresh
 * server and a logged-in session. open builds the screen with the same extras the history rows
 * pass and waits for the first load. tapTag and submit press tags and the submit button, and
 * submit reads back the toast that each validation gives. The first test then follows the comment
 * to the result sent back to the caller and on to the product detail page. The second test shows
 * how a rejected token is handled, and the last checks RoundedCornersTransformation ids.
 */
package com.calvivio.cainiaodaikuan;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.ui.activity.CommentActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.view.transform.RoundedCornersTransformation;
import com.example.hc.rating.Star;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import static com.calvivio.cainiaodaikuan.TestSupport.login;
import static com.calvivio.cainiaodaikuan.TestSupport.started;
import static com.calvivio.cainiaodaikuan.TestSupport.text;
import static com.calvivio.cainiaodaikuan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        login("13800000000");
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** CommentActivity with the extras the loan history rows pass. */
    private static CommentActivity open(String productName, String id, int position) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("productName", productName).putExtra("loanPlatformId", id).putExtra("itemPosition", position);
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // The empty view leaves the screen once the platform data has arrived; the tag counts and
        // the name assert below need that data.
        waitFor(() -> c.findViewById(R.id.empty_view).getVisibility() != View.VISIBLE);
        return c;
    }

    private static void tapTag(CommentActivity c, int list, int position) {
        RecyclerView tags = c.findViewById(list);
        // RecyclerView creates no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition would return null.
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 1000);
        // The click goes to the tag's R.id.tv child, not to the row itself.
        tags.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv).performClick();
    }

    private static void submit(CommentActivity c, String toast) {
        c.findViewById(R.id.tv_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentIsCheckedSentWithHalfStarsReturnedAndShownOnTheDetail() throws Exception {
        CommentActivity c = open("闪电贷", "7", 2);
        // tv_produce_name shows text from the loaded platform, not the productName extra passed to
        // open.
        assertEquals("最快5分钟到账", text(c, R.id.tv_produce_name));
        assertEquals(3, ((RecyclerView) c.findViewById(R.id.recylervgood)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) c.findViewById(R.id.recylervbad)).getAdapter().getItemCount());

        // The checks run in a fixed order: rating, then text, then tags. Each assert fills one
        // more gap, so the next message appears.
        submit(c, "请为产品评分");
        ((Star) c.findViewById(R.id.star)).setMark(1.5f);
        submit(c, "请填写您的意见");
        ((EditText) c.findViewById(R.id.content_edit)).setText("到账快 ");
        // The text is three characters plus a trailing space, and the counter reads 4, so the
        // space counts toward the 300 limit.
        assertEquals("4/300", text(c, R.id.tv_count));
        submit(c, "请选择产品标签");

        // Good 0, good 2 and bad 1 make three selected tags; the fourth tap, bad 0, is refused
        // with the cap toast.
        tapTag(c, R.id.recylervgood, 0);
        tapTag(c, R.id.recylervgood, 2);
        c.findViewById(R.id.tv_bilibli).performClick();
        tapTag(c, R.id.recylervbad, 1);
        tapTag(c, R.id.recylervbad, 0);
        assertEquals("最多选择三个标签", ShadowToast.getTextOfLatestToast());

        c.findViewById(R.id.tv_submit).performClick();
        // The submit request is asynchronous, so the test waits for the activity to finish before
        // it reads the result.
        waitFor(c::isFinishing);
        // Result code 991 goes back to the history list; itemPosition echoes the 2 given to open,
        // and the -1 defaults would show a missing extra.
        assertEquals(991, shadowOf(c).getResultCode());
        Intent result = shadowOf(c).getResultIntent();
        assertEquals("0 2", result.getIntExtra("isLocal", -1) + " " + result.getIntExtra("itemPosition", -1));

        // Newest first on the detail page, 1.5 stars kept.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("id", "1").putExtra("productName", "闪电贷").putExtra("tittle", "闪电贷");
        ProductDetailActivity d = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        LinearLayout comments = d.findViewById(R.id.ll_comments);
        // Two comment rows appear once the detail has loaded, and the new comment comes first.
        waitFor(() -> comments.getChildCount() == 2);
        View mine = comments.getChildAt(0);
        // The phone is masked by replacing its middle four digits: 13800000000 becomes
        // 138****0000.
        assertEquals("138****0000 到账快 1.5", text(mine, R.id.tv_phone) + " " + text(mine, R.id.tv_coment) + " "
                + ((Star) mine.findViewById(R.id.star)).getMark());
        // One tag view for each of the three tags picked above.
        assertEquals(3, ((android.view.ViewGroup) mine.findViewById(R.id.flex_ll)).getChildCount());
        assertEquals("(3)", text(d, R.id.tv_replaynum));
    }

    @Test
    public void ownLoanShowsTheAppAndAnExpiredLoginGoesToLogin() throws Exception {
        CommentActivity c = open("财鸟贷款", "1001", 0);
        // For this platform id the name comes from the app_name_sesame string resource rather than
        // from server data.
        assertEquals(c.getString(R.string.app_name_sesame), text(c, R.id.tv_produce_name));
        assertEquals(3, ((RecyclerView) c.findViewById(R.id.recylervgood)).getAdapter().getItemCount());

        ((Star) c.findViewById(R.id.star)).setMark(5);
        ((EditText) c.findViewById(R.id.content_edit)).setText("好");
        tapTag(c, R.id.recylervgood, 1);
        // Changing the token after login makes the server reject the submit, so the failure path
        // runs.
        UserSession.token = "expired";
        c.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> "评价提交失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected token starts the login screen and leaves the comment screen open, so the
        // input is kept.
        assertEquals("MyNewLoginActivity", started(c));
        assertFalse(c.isFinishing());
    }

    @Test
    public void roundedIconsOfEachSizeKeepTheirOwnRadius() {
        RoundedCornersTransformation five = new RoundedCornersTransformation(RuntimeEnvironment.getApplication(), 5);
        String id = five.getId();
        new RoundedCornersTransformation(RuntimeEnvironment.getApplication(), 3);
        // A later instance with a different radius must leave the first one's id alone, which
        // would not hold if the id came from state shared between instances.
        assertEquals(id, five.getId());
    }
}
