/*
 * Plays Unity's side by hand: it starts a local order server at the configured WeChat order URL,
 * lets the launcher start Unity's activity, then runs the calls file line by line against that
 * activity. After the start and after every line, waitForReplies lets pending work finish, so each
 * call's replies are printed before the next line runs. The activity and then the server are shut
 * down at the end.
 */
package com.talveto.component;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dsf.pickgarden.UnityPlayerActivity;
import com.example.unzip.MainActivity;
import com.talveto.component.marketchannel.MarketChannelConfigManager;
import com.talveto.stub.order.OrderServer;
import com.talveto.stub.wechat.WeChatApp;
import com.talveto.virtualmall3.wxapi.WXPayEntryActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Does Unity's part: Android starts the launcher, the launcher starts Unity's activity, and C#
 * makes the calls in the file named by -Dcalls. Run it with
 * mvn -q test -Dtest=UnityHostExample -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void play() throws Exception {
        OrderServer server = OrderServer.start(MarketChannelConfigManager.getConfig().get("pay.wx.orderurl"));
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher may start Unity's activity after setup returns, so wait for the intent;
        // peeking leaves it queued for the next line to take.
        assertTrue(CSharp.settle(() -> shadowOf(launcher).peekNextStartedActivity() != null));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ActivityController<UnityPlayerActivity> unity = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        waitForReplies(unity.get());

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Splitting into at most three parts keeps the argument's spaces: sync stats.setLevel
            // {"level": 7} gives verb sync, method stats.setLevel and argument {"level": 7}.
            String[] call = line.trim().split(" ", 3);
            if (call[0].isEmpty() || call[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (call[0].equals("sync")) {
                System.out.println("sync " + call[1] + " answered: " + CSharp.sync(call[1], call[2]));
            } else if (call[0].equals("async")) {
                CSharp.async(call[1], call[2]);
            } else if (call[0].equals("wechat")) {
                // Answers the pending payment as WeChat, then builds the pay result activity from
                // the next intent the Unity activity started.
                WeChatApp.answerPay(unity.get(), MarketChannelConfigManager.getConfig().get("pay.wx.appid"));
                Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(unity.get()).getNextStartedActivity()).setup();
            }
            waitForReplies(unity.get());
        }
        unity.pause().stop().destroy();
        server.stop();
    }

    /** Lets the main looper and background work run until no message reaches C# for half a second. */
    private static void waitForReplies(UnityPlayerActivity unity) throws InterruptedException {
        // quiet holds the last seen message count and when it last changed, in an array so the
        // lambda can update it; each new message restarts the half-second window, so messages at 0
        // and 300 ms end the wait just after 800 ms.
        final long[] quiet = {unity.messages.size(), System.currentTimeMillis()};
        CSharp.settle(() -> {
            if (unity.messages.size() != quiet[0]) {
                quiet[0] = unity.messages.size();
                quiet[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quiet[1] > 500;
        });
    }
}
