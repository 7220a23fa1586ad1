package www.wushenginfo.com.taxidriver95128.Views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that refuses emoji: input holding one is dropped. Filters set in the layout (such as
 * maxLength) stay in force.
 */
public class ContainEmojiEditText extends EditText {

    public ContainEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (isEmoji(source.charAt(i)))
                        return "";
                }
                return null;
            }
        };
        setFilters(filters);
    }

    /** Emoji sit outside the basic plane (surrogate pairs) or in the symbol block U+2600..U+27BF. */
    private static boolean isEmoji(char c) {
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF);
    }
}
