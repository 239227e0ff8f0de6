/*
 * EditText whose InputFilter chain applyFilters rebuilds whenever the emoji flag or the maximum
 * length changes. A TextWatcher added in the constructor reports, after each change, a
 * typed-against-limit hint and a remaining-count hint to the optional listener.
 */
package com.ixnolix.cnlib.framework.ui.edittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixnolix.cnlib.common.utils.format.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 限制长度、默认不允许输入表情的输入框
 * Emoji are dropped from input unless setAllowedEmoji(true). The length limit counts chars.
 */
public class LimitedNotAllowedEmojiEditText extends AppCompatEditText {

    /**
     * Zero or less means no length filter; the same value feeds both hints.
     */
    private int mMaxLength = 0;

    private boolean mAllowedEmoji = false;

    private OnFilterChangedListener mOnFilterChangedListener = null;

    private final InputFilter mEmojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sb = null;
            int i = start;
            // Walks by code point, so a surrogate pair, as most emoji are, is tested as one
            // character and i advances by 1 or 2.
            while (i < end) {
                int cp = Character.codePointAt(source, i);
                int count = Character.charCount(cp);
                if (isEmoji(cp)) {
                    // The builder is made only at the first emoji, copying the text before it, so
                    // input with no emoji allocates nothing.
                    if (sb == null) {
                        sb = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (sb != null) {
                    // After the first emoji each kept code point is copied: 'a', U+1F600, 'b'
                    // becomes "ab".
                    sb.append(source, i, i + count);
                }
                i += count;
            }
            // null keeps the source as it is
            return sb;
        }
    };

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The hints are built only when a listener is set.
            if (mOnFilterChangedListener != null) {
                int length = s.length();
                mOnFilterChangedListener.onFitlerChanged(LimitedNotAllowedEmojiEditText.this,
                        StringUtil.formatLeftHint(getContext(), length, mMaxLength),
                        "还可以输入" + Math.max(0, mMaxLength - length) + "字");
            }
        }
    };

    public LimitedNotAllowedEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered once here; the listener can be swapped later without adding the watcher
        // again.
        addTextChangedListener(mTextWatcher);
        // Applies the default emoji filter at construction, before any length is set.
        applyFilters();
    }

    public void setMaxLength(int maxLength) {
        this.mMaxLength = maxLength;
        applyFilters();
    }

    public void setAllowedEmoji(boolean allowedEmoji) {
        this.mAllowedEmoji = allowedEmoji;
        applyFilters();
    }

    /**
     * Limits the input to maxLength and reports every change of the text to the listener.
     */
    public void setOnFilterChangedListener(int maxLength, OnFilterChangedListener listener) {
        // Stored before setMaxLength rebuilds the filters; the first report comes on the next text
        // change, not here.
        this.mOnFilterChangedListener = listener;
        setMaxLength(maxLength);
    }

    private void applyFilters() {
        List<InputFilter> filters = new ArrayList<>();
        // The emoji filter goes first, so the length filter counts only the text that survives it.
        if (!mAllowedEmoji) {
            filters.add(mEmojiFilter);
        }
        if (mMaxLength > 0) {
            filters.add(new InputFilter.LengthFilter(mMaxLength));
        }
        // setFilters replaces the whole array, so any filter set elsewhere, such as one from
        // android:maxLength in XML, is dropped.
        setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    /**
     * Besides the main emoji blocks, the joiner, variation selector and keycap mark are removed so
     * no combining marks are left behind once the emoji around them are stripped.
     */
    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)   // emoticons, pictographs, flags, ...
                || (cp >= 0x2600 && cp <= 0x27BF) // misc symbols, dingbats
                || (cp >= 0x2B00 && cp <= 0x2BFF) // stars, arrows
                || (cp >= 0xE0020 && cp <= 0xE007F) // tag characters
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3; // joiner, variation selector, keycap
    }

    public interface OnFilterChangedListener {
        /**
         * @param view the edit text
         * @param hasInputHint what has been typed against the limit
         * @param needToBeInputHint how much may still be typed
         */
        void onFitlerChanged(EditText view, String hasInputHint, String needToBeInputHint);
    }
}
