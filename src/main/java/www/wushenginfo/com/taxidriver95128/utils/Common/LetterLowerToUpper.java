package www.wushenginfo.com.taxidriver95128.utils.Common;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows a to z as A to Z in an EditText; the text itself keeps its case, so readers convert it
 * with ConvertUtils.LetterLowToUp.
 */
public class LetterLowerToUpper extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = ConvertUtils.LetterLowToUp(new String(LOWER)).toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
