/*
 * Drives FeedbackActivity under Robolectric against the backend process that Device.start
 * launches, and judges what was sent by counting lines the backend appends to
 * received/suggestions.jsonl. One test passes the game in the intent, submits a valid feedback and
 * reads back its JSON fields. The other opens the activity with no game and goes through the game
 * picker. It then tries each invalid input, expecting that input's message and no new line.
 */
package com.xyz.common.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gh.universalaccelerator.R;
import com.xyz.universalaccelerator.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class FeedbackTest {
    /**
     * Under the received directory that Device.backend passes to the backend process.
     */
    private final File received = new File("target/backend-received/received/suggestions.jsonl");

    @Before
    public void phone() throws Exception {
        Device.start();
        // Gives the game picker an installed user app to list next to this app.
        Device.installApp("com.example.racing", "极速赛车", null);
    }

    private List<String> receivedLines() throws Exception {
        // A missing file counts as no lines, so the first run starts from zero.
        return received.exists() ? Files.readAllLines(received.toPath()) : List.of();
    }

    private static String text(FeedbackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aValidFeedbackArrivesWithItsFields() throws Exception {
        // The file keeps lines from earlier tests and runs, so only growth is checked.
        int before = receivedLines().size();
        List<String> httpLog = new ArrayList<>();
        // Captures any record OkHttp's client logs, to show whether requests are logged.
        Logger okHttp = Logger.getLogger("okhttp3.OkHttpClient");
        okHttp.addHandler(new Handler() {
            public void publish(LogRecord record) {
                httpLog.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        // The game name extra fills the game field; the content field starts with a preset text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("gameName", "极速赛车");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        assertEquals("极速赛车", text(activity, R.id.fragment_feedback_choose_game_tv));
        assertEquals("一键加速打包失败", text(activity, R.id.fragment_feedback_et_content_description));

        ((EditText) activity.findViewById(R.id.fragment_feedback_et_contact)).setText("QQ 10001");
        shadowOf(activity).clickMenuItem(R.id.submit);
        // A successful submission finishes the activity.
        assertTrue(Device.idleUntil(() -> activity.isFinishing()));
        assertEquals("提交成功", Device.toast());

        List<String> lines = receivedLines();
        assertEquals(before + 1, lines.size());
        JSONObject feedback = new JSONObject(lines.get(lines.size() - 1));
        // The message is the game name, a full-width comma and the content.
        assertEquals("极速赛车，一键加速打包失败", feedback.getString("message"));
        assertEquals("QQ 10001", feedback.getString("from"));
        assertEquals("万能加速器", feedback.getString("suggestion_type"));
        // The type field holds the device model.
        assertEquals(android.os.Build.MODEL, feedback.getString("type"));
        assertTrue(feedback.has("imei") && feedback.has("sdk") && feedback.has("version"));
        // a build that is not debuggable logs no request
        assertTrue(httpLog.isEmpty());
    }

    @Test
    public void eachInvalidFeedbackShowsItsMessageAndSendsNothing() throws Exception {
        int before = receivedLines().size();
        // A single-thread executor whose first task blocks on the latch, so any IO work queued
        // during creation waits behind it.
        ExecutorService io = Executors.newSingleThreadExecutor();
        CountDownLatch opened = new CountDownLatch(1);
        io.execute(() -> {
            try {
                opened.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Routes the RxJava io scheduler to that executor only while the activity is built; it is
        // reset right after.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io));
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RxJavaPlugins.reset();
        // no game given: the picker opens, this app first, with manual entry
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView games = picker.findViewById(R.id.dialog_suggest_game_rv);
        // the background scan is done, but the list has not been told yet: its count has not moved
        opened.countDown();
        // An empty task submitted and awaited returns only after the scan queued before it has
        // run.
        io.submit(() -> { }).get();
        // The scan's result has not reached the main thread, so the adapter is still empty.
        assertEquals(0, games.getAdapter().getItemCount());
        // Idling the main looper delivers the list: this app and the installed game make at least
        // two rows.
        assertTrue(Device.idleUntil(() -> games.getChildCount() >= 2));
        assertEquals("万能加速器", Device.texts(games).get(0));
        // Closes the picker without choosing, leaving the game empty.
        picker.findViewById(R.id.dialog_suggest_game_back).performClick();

        shadowOf(activity).clickMenuItem(R.id.submit);
        // Submitting with no game shows the game-required toast.
        assertEquals("请选择游戏", Device.toast());

        activity.findViewById(R.id.fragment_feedback_choose_game_tv).performClick();
        picker = ShadowDialog.getLatestDialog();
        // Manual entry shows the text field, and confirming sets the typed name as the game.
        picker.findViewById(R.id.dialog_suggest_manual).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.dialog_suggest_manual_container).getVisibility());
        ((EditText) picker.findViewById(R.id.dialog_suggest_edit)).setText("别的游戏");
        picker.findViewById(R.id.dialog_suggest_confirm).performClick();
        assertEquals("别的游戏", text(activity, R.id.fragment_feedback_choose_game_tv));

        EditText content = activity.findViewById(R.id.fragment_feedback_et_content_description);
        // Two characters, below the six-character minimum.
        content.setText("太短");
        shadowOf(activity).clickMenuItem(R.id.submit);
        assertEquals("反馈内容不能少于6个字", Device.toast());

        // 101 characters; content that is too long is reported in a dialog, not a toast.
        content.setText("长".repeat(101));
        shadowOf(activity).clickMenuItem(R.id.submit);
        assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("反馈内容太长了"));

        content.setText("加速后游戏闪退了");
        shadowOf(activity).clickMenuItem(R.id.submit);
        // Valid content with an empty contact field is rejected by its own toast.
        assertEquals("联系方式不能为空", Device.toast());
        // Waits the full 20 s on purpose, so any request still in flight would reach the backend
        // before the count is checked.
        Device.idleUntil(() -> false);
        assertEquals(before, receivedLines().size());
    }
}
