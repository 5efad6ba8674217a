package viva.ch.article;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.ch.R;
import viva.ch.StandInListener;
import viva.ch.activity.ArticleActivity;

/** Scratch: runs the part's screens and prints what crashes (removed before the report). */
@RunWith(RobolectricTestRunner.class)
public class ScratchArticleSmoke {
    @BeforeClass
    public static void server() throws Exception {
        StandInListener.start();
    }

    static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static void run(String name, Runnable r) {
        try {
            r.run();
            idle();
            System.out.println("SMOKE OK " + name);
        } catch (Throwable t) {
            System.out.println("SMOKE FAIL " + name);
            t.printStackTrace(System.out);
        }
    }

    static void dump(android.view.View v, String ind) {
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) {}
        String txt = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id + txt + (v.getVisibility() != 0 ? " [hidden]" : ""));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }

    static Activity last;
    static void show(Class<? extends Activity> c, Intent i) {
        last = Robolectric.buildActivity(c, i).setup().get();
        try { idle(); idle(); } catch (Exception e) {}
        System.out.println("SCREEN " + c.getSimpleName());
        dump(last.getWindow().getDecorView(), "");
    }

    @Test
    public void all() throws Exception {
        final Context ctx = RuntimeEnvironment.getApplication();
        final ArticleActivity[] art = new ArticleActivity[1];
        run("article", new Runnable() { public void run() {
            Intent intent = ArticleActivity.genIntent(ctx, "501", 1, false, "", "", null, null, false, null, true, "1");
            art[0] = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
            try {
                art[0].onSucceed(new viva.ch.meta.article.NewsModel(new JSONObject("{\"id\":\"501\",\"type\":\"1\",\"title\":\"A\",\"time\":1,\"url\":\"u\",\"priurl\":\"p\",\"hot\":7,\"commentCount\":1,\"newestList\":[]}")));
            } catch (Exception e) { throw new RuntimeException(e); }
        }});
        run("setting", new Runnable() { public void run() {
            art[0].findViewById(R.id.article_menu_setting).performClick();
        }});
        run("share", new Runnable() { public void run() {
            art[0].findViewById(R.id.article_menu_share).performClick();
            try { idle(); idle(); } catch (Exception e) {}
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            System.out.println("DIALOG " + d);
            if (d != null) dump(d.getWindow().getDecorView(), "");
        }});
        run("morefrag", new Runnable() { public void run() {
            dump(art[0].findViewById(R.id.article_more_container), "");
        }});
        run("collect(no login)", new Runnable() { public void run() {
            art[0].findViewById(R.id.article_menu_collect).performClick();
        }});
        run("count", new Runnable() { public void run() {
            art[0].findViewById(R.id.article_menu_count).performClick();
        }});
        run("qr", new Runnable() { public void run() {
            viva.ch.fragment.article.QrCodeIdentifyDialog.newInstance().showView(art[0].getSupportFragmentManager(), "http://x/qr", null, null);
        }});
        run("picturepage", new Runnable() { public void run() {
            FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            try {
                viva.ch.meta.article.GalleryListItem g = new viva.ch.meta.article.GalleryListItem(new JSONObject("{\"img\":\"http://127.0.0.1/files/x\",\"desc\":\"d\"}"));
                a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, viva.ch.fragment.article.PicturePageFragment.newInstance(g, true)).commitNow();
            } catch (org.json.JSONException e) { throw new RuntimeException(e); }
        }});
        run("topic", new Runnable() { public void run() {
            show(viva.ch.home.TopicActivity.class, new Intent(ctx, viva.ch.home.TopicActivity.class));
        }});
        run("topiccontent", new Runnable() { public void run() {
            Bundle b = new Bundle();
            b.putInt("type", 1); b.putString("title", "T"); b.putString("topicId", "801"); b.putString("createdId", "0"); b.putString("topicArticleUrl", "");
            show(viva.ch.activity.TopicContentActivity.class, new Intent(ctx, viva.ch.activity.TopicContentActivity.class).putExtras(b));
        }});
        run("loadimg", new Runnable() { public void run() {
            Robolectric.buildActivity(viva.ch.activity.LoadImgActivity.class).setup();
        }});
        run("photopick", new Runnable() { public void run() {
            Robolectric.buildActivity(viva.ch.home.TopicPhotoPickActivity.class, new Intent(ctx, viva.ch.home.TopicPhotoPickActivity.class).putExtra("album_name", "All").putExtra("max_pick_num", 9)).setup();
        }});
        run("preview", new Runnable() { public void run() {
            Robolectric.buildActivity(viva.ch.home.TopicPreviewPicActivity.class, new Intent(ctx, viva.ch.home.TopicPreviewPicActivity.class).putExtra("position", 0)).setup();
        }});
        run("web", new Runnable() { public void run() {
            Robolectric.buildActivity(viva.ch.activity.WebActivity.class, new Intent(ctx, viva.ch.activity.WebActivity.class).putExtra("url", viva.ch.app.VivaApplication.SERVER + "/x1/h5/article/501").putExtra("title", "T")).setup();
        }});
        run("h5jump", new Runnable() { public void run() {
            Robolectric.buildActivity(viva.ch.activity.H5LinkJumpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("viva://open?action=101&id=501&type=1"))).setup();
        }});
        run("report", new Runnable() { public void run() {
            show(viva.ch.activity.ReportActivity.class, new Intent(ctx, viva.ch.activity.ReportActivity.class).putExtra("report_topic_id", "801"));
        }});
        run("commentinput", new Runnable() { public void run() {
            Robolectric.buildActivity(viva.ch.activity.CommentInputActivity.class).setup();
        }});
        run("video", new Runnable() { public void run() {
            viva.ch.activity.VideoActivity.invoke(ctx, "http://x/v.mp4");
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Robolectric.buildActivity(viva.ch.activity.VideoActivity.class, i).setup();
        }});
        run("daylabel", new Runnable() { public void run() {
            Robolectric.buildActivity(viva.ch.activity.DayLabelActivity.class).setup();
        }});
    }
}
