package com.ixnolix.cnlib.framework.ui.wheelpicker.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.XmlRes;

import com.ixnolix.cnlib.framework.ui.wheelpicker.widget.WheelAVo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a wheel data file (res/xml):
 * <pre>
 * &lt;wheel unit="cm"&gt;
 *     &lt;item label="广东" value="1"&gt;
 *         &lt;item label="广州" /&gt;
 *     &lt;/item&gt;
 * &lt;/wheel&gt;
 * </pre>
 * unit is optional; an item's value defaults to its index among its siblings. Items inside an item
 * are the second column for that choice.
 */
public class WheelXmlParser {

    public static final String LABEL_NO_LIMIT = "不限";

    /**
     * @param isAddNoLimit adds a 不限 choice (value -1) at the head of the first column and of
     *                     every non-empty second column
     */
    public static WheelAVo parserWheelAXML(Context ctx, @XmlRes int xmlRes, boolean isAddNoLimit) {
        WheelAVo root = null;
        List<WheelAVo> stack = new ArrayList<>();
        XmlResourceParser parser = ctx.getResources().getXml(xmlRes);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("wheel".equals(parser.getName())) {
                        String unit = parser.getAttributeValue(null, "unit");
                        root = new WheelAVo("", -1, unit == null ? "" : unit);
                        stack.add(root);
                    } else if ("item".equals(parser.getName())) {
                        WheelAVo parent = stack.get(stack.size() - 1);
                        String label = parser.getAttributeValue(null, "label");
                        int value = parser.getAttributeIntValue(null, "value", parent.getList().size());
                        WheelAVo item = new WheelAVo(label, value, "");
                        parent.getList().add(item);
                        stack.add(item);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    stack.remove(stack.size() - 1);
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("wheel xml " + xmlRes, e);
        } finally {
            parser.close();
        }
        if (isAddNoLimit) {
            for (WheelAVo item : root.getList()) {
                if (!item.getList().isEmpty()) {
                    item.getList().add(0, new WheelAVo(LABEL_NO_LIMIT, -1, ""));
                }
            }
            root.getList().add(0, new WheelAVo(LABEL_NO_LIMIT, -1, ""));
        }
        return root;
    }
}
