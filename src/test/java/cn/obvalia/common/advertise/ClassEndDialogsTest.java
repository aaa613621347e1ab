/*
 * Exercises the class-end dialog services reached by ARouter route: the weekly gift dialog, the
 * progress dialog, and its web and punch variants. Each showDialog call gets a JSON payload and a
 * close callback. onClose collects every Param it is given in closed, so the tests check both what
 * a dialog shows and which flag the callback got, such as pupop, refresh or close. A payload with
 * popup off, or a punch payload with no report, answers at once with pupop false.
 */
package cn.obvalia.common.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.service.ClassGiftWeeklyDialogService;
import com.obvalia.talk.baseservice.service.FinishClassProgressDialogService;
import com.obvalia.talk.baseservice.service.FinishClassProgressWebDialogService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The dialogs shown when a class ends, as the class screens reach them by route. */
@RunWith(RobolectricTestRunner.class)
public class ClassEndDialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each close callback appends its Param here in call order, so index 0 holds the first answer.
     */
    private final List<Param> closed = new ArrayList<>();

    /**
     * Has the shape of the Kotlin callback, a function from Param to Unit, so this::onClose can be
     * passed where the services expect it.
     */
    private Unit onClose(Param param) {
        closed.add(param);
        return Unit.INSTANCE;
    }

    /**
     * Casts the routed object to whatever type the caller assigns, so a route of the wrong type
     * fails with ClassCastException at the assignment.
     */
    private static <T> T route(String path) {
        @SuppressWarnings("unchecked") T service = (T) ARouter.getInstance().build(path).navigation();
        return service;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void weeklyGiftBubbleShowsAndItsFirstButtonAsksForARefresh() throws Exception {
        ClassGiftWeeklyDialogService gift = route("/advertise/service/class/gift/weekly");
        // The JSON uses unquoted keys and single-quoted strings, which org.json accepts.
        gift.showDialog(activity, new JSONObject("{popup:false}"), this::onClose);
        // The default here is true, so reading false shows the callback set pupop to false rather
        // than leaving it out.
        assertFalse(closed.get(0).getBoolean("pupop", true));

        // Popup type 4 with a bubble, a highlighted word and one button of type 1 named Go; the
        // click on btn_first below yields refresh true.
        gift.showDialog(activity, new JSONObject("{popup:true,popuptype:4,title:'T',bubble:'Bubble',text:'get a gift now',"
                + "texthighlight:'gift',texthighlightcolour:'#FF0000',button:[{type:1,name:'Go'}]}"), this::onClose);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bubble", text(dialog, R.id.tv_bubble));
        assertEquals("get a gift now", text(dialog, R.id.tv_content));
        dialog.findViewById(R.id.btn_first).performClick();
        // The default is false, so reading true shows refresh was set.
        assertTrue(closed.get(1).getBoolean("refresh", false));
    }

    @Test
    public void progressDialogsShowTheResultAndCloseThroughTheCloseView() throws Exception {
        FinishClassProgressDialogService progress = route("/advertise/service/class/progress");
        progress.showDialog(activity, new JSONObject("{enable:true,title:'Well done',coin:3,items:[{type:1,status:1},{type:2,status:1},{type:3,status:0}]}"),
                this::onClose);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the view with id l calls the callback once, so closed then holds one Param.
        dialog.findViewById(R.id.l).performClick();
        assertEquals(1, closed.size());

        FinishClassProgressWebDialogService web = route("/advertise/service/class/progress/web");
        // reportinfo gives 8 right, 2 wrong, a rate of 80 and a total time of 120, and the text of
        // N starts with the rate as 80%.
        web.showDialog(activity, new JSONObject("{enable:true,reportinfo:{correctnum:8,wrongnum:2,correctrate:80,totaltime:120},"
                + "items:[{type:1,status:1},{type:2,status:1},{type:3,status:1}]}"), this::onClose);
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(text(report, R.id.N).startsWith("80%"));
        report.findViewById(R.id.l).performClick();
        // This is the second close, so closed now holds two.
        assertEquals(2, closed.size());
    }

    /** FinishClassProgressDialogWebPunchServiceImpl: no report means no dialog; the times row and the close button. */
    @Test
    public void punchReportShowsItsTimesRowAndItsSecondButtonAsksToClose() throws Exception {
        FinishClassProgressWebDialogService punch = route("/advertise/service/class/progress/web/punch");
        // closed is still empty, so index 0 below is the answer to this call.
        punch.showDialog(activity, new JSONObject("{enable:true}"), this::onClose);
        assertFalse(closed.get(0).getBoolean("pupop", true));

        // buttontag fills d0, the button of type 2 named Later becomes c, and B is visible.
        punch.showDialog(activity, new JSONObject("{enable:true,buttontag:'3 days in a row',lessonid:5,"
                + "reportinfo:{correctnum:9,wrongnum:1,correctrate:90,totaltime:65},shareinfo:{title:'t',desc:'d',picture:'p'},"
                + "buttons:[{type:0,name:'Share'},{type:2,name:'Later'}],items:[{type:1,status:1}]}"), this::onClose);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.B).getVisibility());
        assertEquals("3 days in a row", text(dialog, R.id.d0));
        assertEquals("Later", text(dialog, R.id.c));
        dialog.findViewById(R.id.c).performClick();
        // Clicking c both reports close as true and dismisses the dialog.
        assertTrue(closed.get(1).getBoolean("close", false));
        assertFalse(dialog.isShowing());

        // A report without share details still shows its result.
        punch.showDialog(activity, new JSONObject("{enable:true,reportinfo:{correctnum:7,wrongnum:3,correctrate:70,totaltime:65},"
                + "items:[{type:1,status:1}]}"), this::onClose);
        // The 70 from correctrate starts the text of N, even with no shareinfo or buttons in the
        // payload.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.N).startsWith("70%"));
    }
}
