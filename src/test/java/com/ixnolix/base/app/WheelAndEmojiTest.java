/*
 * Checks the wheel-picker XML resources as WheelXmlParser reads them, and the text limits of two
 * editors. Each wheel file becomes a tree of WheelAVo entries with a label, a value, a unit and a
 * child list, and is checked against what its callers rely on, including the optional "no limit"
 * head entry. The second test types into the signature editor and the trend editor and watches
 * both the kept text and the count label.
 */
package com.ixnolix.base.app;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.R;
import com.ixnolix.base.comment.activity.CommentPublishActivity;
import com.ixnolix.base.person.activity.SignatureActivity;
import com.ixnolix.base.person.api.model.UserBaseInfo;
import com.ixnolix.cnlib.framework.ui.wheelpicker.utils.WheelXmlParser;
import com.ixnolix.cnlib.framework.ui.wheelpicker.widget.WheelAVo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WheelAndEmojiTest extends AppTestBase {

    /**
     * isAddNoLimit asks the parser to put an extra head entry first in each column that has
     * choices.
     */
    private WheelAVo wheel(int xml, boolean isAddNoLimit) {
        return WheelXmlParser.parserWheelAXML(app(), xml, isAddNoLimit);
    }

    private static List<String> labels(List<WheelAVo> list) {
        List<String> labels = new ArrayList<>();
        for (WheelAVo vo : list) labels.add(vo.getLabel());
        return labels;
    }

    /**
     * Linear search by exact label; on failure the message lists the labels present, so a wrong
     * resource shows up in the test output.
     */
    private static WheelAVo find(WheelAVo wheel, String label) {
        for (WheelAVo vo : wheel.getList()) if (vo.getLabel().equals(label)) return vo;
        throw new AssertionError("no " + label + " in " + labels(wheel.getList()));
    }

    /** Number wheels: the label is the number the caller sends (Integer.valueOf), and the value is the same. */
    private void assertNumbers(WheelAVo wheel, String unit, String... present) {
        assertEquals(unit, wheel.getUnit());
        for (WheelAVo vo : wheel.getList()) {
            // The label is the assertion message; the value must equal the label parsed as an int,
            // e.g. label "170" has value 170, and a number entry has no children.
            assertEquals(vo.getLabel(), vo.getValue(), Integer.parseInt(vo.getLabel()));
            assertTrue(vo.getList().isEmpty());
        }
        assertTrue(labels(wheel.getList()).containsAll(Arrays.asList(present)));
    }

    @Test
    public void wheelFilesReadBackAsTheirCallersUseThem() {
        // roles: exactly the four values a profile keeps
        WheelAVo role = wheel(R.xml.wheel_role, false);
        // Each role label is fed back through UserBaseInfo.parseJson under the key "index" and
        // must come back from getRole unchanged, "0.5" included.
        assertEquals(Arrays.asList("0", "1", "0.5", "其他"), labels(role.getList()));
        for (String label : labels(role.getList())) {
            UserBaseInfo info = new UserBaseInfo();
            JSONObject json = new JSONObject();
            json.put("index", label);
            info.parseJson(json);
            assertEquals(label, info.getRole());
        }

        // height and weight carry the units InfosEditActivity strips, and the values it opens on
        assertNumbers(wheel(R.xml.wheel_high, false), "cm", "170", "178");
        assertNumbers(wheel(R.xml.wheel_weight, false), "kg", "60", "70");
        assertNumbers(wheel(R.xml.wheel_age, false), "岁", "18");
        WheelAVo amount = wheel(R.xml.wheel_amount, false);
        assertNumbers(amount, "金币");
        // No amount is zero or below.
        for (WheelAVo vo : amount.getList()) assertTrue(vo.getValue() > 0);

        // Plain choice wheels: no unit, more than one choice, non-empty labels and non-negative
        // values, so -1 does not clash with the "no limit" entry.
        for (int xml : new int[]{R.xml.wheel_size, R.xml.wheel_feature, R.xml.wheel_to_report}) {
            WheelAVo w = wheel(xml, false);
            assertEquals("", w.getUnit());
            assertTrue(w.getList().size() > 1);
            for (WheelAVo vo : w.getList()) {
                assertFalse(vo.getLabel().isEmpty());
                assertTrue(vo.getValue() >= 0);
            }
        }
        assertTrue(labels(wheel(R.xml.wheel_size, false).getList()).contains("健壮"));

        // location: cities under provinces, none under a municipality
        WheelAVo location = wheel(R.xml.wheel_location, false);
        assertTrue(labels(find(location, "广东").getList()).containsAll(Arrays.asList("广州", "深圳")));
        assertTrue(find(location, "北京").getList().isEmpty());

        // FilterDialog's "no limit": first in each column, value -1, and a column without choices stays empty
        WheelAVo filter = wheel(R.xml.wheel_location, true);
        assertEquals("不限", filter.getList().get(0).getLabel());
        assertEquals(-1, filter.getList().get(0).getValue());
        // One extra top-level entry: the head plus every province of the plain parse.
        assertEquals(location.getList().size() + 1, filter.getList().size());
        WheelAVo guangdong = find(filter, "广东");
        assertEquals("不限", guangdong.getList().get(0).getLabel());
        assertEquals(-1, guangdong.getList().get(0).getValue());
        // Past its head, the Guangdong column lists the same cities as the plain parse, in the
        // same order.
        assertEquals(labels(find(location, "广东").getList()), labels(guangdong.getList().subList(1, guangdong.getList().size())));
        assertTrue(find(filter, "北京").getList().isEmpty());
        WheelAVo size = wheel(R.xml.wheel_size, true);
        assertEquals(-1, size.getList().get(0).getValue());
        // The head is the only entry with value -1 in the size column.
        assertEquals(1, size.getList().stream().filter(vo -> vo.getValue() == -1).count());
    }

    /**
     * Builds a string of n copies of c, used to overshoot the editors' limits.
     */
    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void theEditTextKeepsToItsLimitDropsEmojiUnlessAllowedAndReportsTheCount() {
        signIn("100001");
        String aboutMe = server.state().users.get("100001").getJSONObject("basic").getString("about_me");

        Activity signature = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        EditText et = (EditText) view(signature, "et_signature");
        TextView count = (TextView) view(signature, "tv_hint_count");
        assertEquals(aboutMe, et.getText().toString());
        // The count label reads "length/400", e.g. a 12-character signature shows "12/400".
        assertEquals(aboutMe.length() + "/400", count.getText().toString());

        // Appends a plain character, a surrogate-pair emoji, a heart with its variation selector,
        // and "!"; the signature editor keeps only the two plain characters, so the count rises by
        // 2.
        et.getText().append("好\uD83D\uDE00\u2764\uFE0F!");
        assertEquals(aboutMe + "好!", et.getText().toString());
        assertEquals((aboutMe.length() + 2) + "/400", count.getText().toString());

        // 500 more characters overflow the limit; the text is cut to 400 rather than rejected, and
        // deleting 10 characters brings the count down to 390.
        et.getText().append(repeat('字', 500));
        assertEquals(400, et.length());
        assertEquals("400/400", count.getText().toString());
        et.getText().delete(0, 10);
        assertEquals("390/400", count.getText().toString());

        // the trend text allows emoji, within its own limit of 1000
        Activity publish = Robolectric.buildActivity(CommentPublishActivity.class).setup().get();
        EditText content = (EditText) view(publish, "et_content");
        TextView contentCount = (TextView) view(publish, "tv_hint_count");
        assertEquals("0/1000", contentCount.getText().toString());
        // Emoji is kept here, and the count measures UTF-16 chars: one character plus a two-char
        // emoji counts 3.
        content.getText().append("好\uD83D\uDE00");
        assertEquals("好\uD83D\uDE00", content.getText().toString());
        assertEquals("3/1000", contentCount.getText().toString());
        // 3 + 996 = 999 chars, one short of 1000; the trailing emoji needs two chars and would
        // make 1001, so it is dropped whole and the text ends with "a".
        content.getText().append(repeat('a', 996) + "\uD83D\uDE00");
        assertEquals("999/1000", contentCount.getText().toString());
        assertTrue(content.getText().toString().endsWith("a"));
    }
}
