/*
 * Checks three custom views hosted by a LoginActivity that Robolectric starts: the node colours
 * and line lengths drawn by VideoPlayPrcessView, and the callbacks and dismissal of
 * SelectPicDialog and PayDialog when their buttons or rows are clicked. Clicks go through
 * performClick on views found by id. Drawing is observed by handing onDraw a Canvas that records
 * each drawLine call.
 */
package com.ml.yx.views;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.ml.yx.R;
import com.ml.yx.activity.base.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * ARGB colours expected on node backgrounds: LIT for nodes up to and including the current
     * light, UNLIT after it.
     */
    private static final int LIT = 0xFFE5C100;
    private static final int UNLIT = 0xFF9E9E9E;
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    @Test
    public void progressNodesAreLitUpToCurrentLightAndSegmentsDrawn() {
        VideoPlayPrcessView view = new VideoPlayPrcessView(activity, Robolectric.buildAttributeSet().build());
        // setMaxLight(5) creates five child nodes and setCurrentLight(2) lights indices 0 to 2,
        // which gives three LIT then two UNLIT. setProcess(1, 4) sets the quarter split checked in
        // the drawn lines.
        view.setMaxLight(5);
        view.setCurrentLight(2);
        view.setProcess(1, 4);
        List<Integer> nodes = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            nodes.add(((ColorDrawable) view.getChildAt(i).getBackground()).getColor());
        }
        assertEquals(asList(LIT, LIT, LIT, UNLIT, UNLIT), nodes);

        // The view must be measured and laid out so that its children have widths and onDraw has a
        // size to divide.
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 500, 50);
        final List<String> lines = new ArrayList<>();
        // Only drawLine is recorded, as the paint colour in eight hex digits plus the horizontal
        // length, so other drawing calls go unchecked.
        view.onDraw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add(String.format("%08X %.2f", paint.getColor(), stopX - startX));
            }
        });
        float space = (500 - view.getChildAt(0).getWidth()) / 4f;
        String lit = String.format("FF665E0A %.2f", space);
        String unlit = String.format("FF2A2A2A %.2f", space);
        assertEquals(asList(lit, lit, lit, String.format("FF665E0A %.2f", space / 4),
                String.format("FF2A2A2A %.2f", space * 3 / 4), unlit), lines);
    }

    @Test
    public void selectPicButtonsCallBackAndDismiss() {
        SelectPicDialog.PhotoSellectListener listener = new SelectPicDialog.PhotoSellectListener() {
            public void onCheckTackPic() {
                calls.add("takePic");
            }

            public void onCheckPhoto() {
                calls.add("photo");
            }

            public void onCancel() {
                calls.add("cancel");
            }
        };
        // Each button gets a fresh dialog, because each click must dismiss the dialog it belongs
        // to.
        for (int id : new int[]{R.id.btn_take_pic, R.id.btn_photo, R.id.btn_cancel}) {
            Dialog dialog = new SelectPicDialog(activity, listener, android.R.style.Theme_Dialog);
            dialog.show();
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(asList("takePic", "photo", "cancel"), calls);
    }

    @Test
    public void payDialogRowsCallTheirListenersAndCancelCloses() {
        PayDialog dialog = new PayDialog(activity, "支付1.00元");
        // The lambda's second argument is the which value the dialog passes: 0 from the Alipay row
        // and 1 from the WeChat row.
        dialog.setZhifubaoPayListener((d, which) -> calls.add("alipay " + which));
        dialog.setWeixinPayListener((d, which) -> calls.add("wechat " + which));
        dialog.show();
        dialog.findViewById(R.id.rl_alipay).performClick();
        dialog.findViewById(R.id.rl_wxpay).performClick();
        assertEquals(asList("alipay 0", "wechat 1"), calls);
        // With listeners set, a row click leaves the dialog open and only the cancel view closes
        // it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.pay_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());

        PayDialog plain = new PayDialog(activity, "支付1.00元");
        plain.show();
        // Without a listener, a click on the WeChat row closes the dialog.
        plain.findViewById(R.id.rl_wxpay).performClick();
        assertFalse(plain.isShowing());
    }
}
