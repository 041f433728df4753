/*
 * Sends avatar bytes through UploadHeadEntity to the backend supplied by AppTestCase. It checks
 * the answer passed to the callback, that the callback runs on the main looper, and what the
 * backend kept. send returns the latest dialog, which is the progress dialog shown during the
 * upload, and runUntil waits for the single answer.
 */
package com.ml.yx.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;

import com.ml.yx.AppTestCase;
import com.ml.yx.activity.base.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadHeadEntityTest extends AppTestCase {
    private final List<String> answers = new ArrayList<>();

    @After
    public void logOut() {
        // userToken is static, so it is cleared after each test to keep it out of the next one.
        WebRequest.userToken = null;
    }

    private Dialog send(byte[] image) {
        new UploadHeadEntity(Robolectric.setupActivity(LoginActivity.class), image, "tt.jpg", resp -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answers.add(resp);
        }).send();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void avatarIsSignedPostedAndKept() {
        WebRequest.userToken = "token-1";
        // The first two bytes match the JPEG start that the backend checks for, and the backend
        // must keep the array byte for byte.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 13, 10, 0, 45, 45, (byte) 0xD9};
        Dialog progress = send(jpeg);
        assertTrue(progress.isShowing());
        runUntil(() -> answers.size() == 1);
        assertEquals("{\"code\":0,\"msg\":\"头像上传成功\"}", answers.get(0));
        assertArrayEquals(jpeg, backend.avatar);
        assertFalse(progress.isShowing());
    }

    @Test
    public void serverErrorCodeIsReported() {
        // The backend checks the signature before the file type, so a 415 here means the signature
        // was accepted and the body was rejected as not a JPEG. The entity passes on a message
        // with that status code instead of a JSON body.
        send("not an image".getBytes());
        runUntil(() -> answers.size() == 1);
        assertEquals("远程服务器连接失败,错误代码:415", answers.get(0));
    }
}
