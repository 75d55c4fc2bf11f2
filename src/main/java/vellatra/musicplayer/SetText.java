/*
 * Provides digit-by-digit editing for numbers and times shown in a TextView. Each set method reads
 * the view's current text, strips an optional prefix and suffix, and parses the digits. It then
 * appends one new digit and caps the value, or, in the delete methods, drops the last digit,
 * before writing the reformatted text back and returning the bare digit string. Variants handle
 * plain numbers, fixed HHh:MMm:SSs timers, MM:SS times and unpadded dynamic timers, and one more
 * method swaps a trailing yes/no word. All state lives in the TextView itself, so each call builds
 * on whatever text the previous call left there.
 */
package vellatra.musicplayer;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Stateless holder of static helpers. Every method casts its View to TextView, so passing any
 * other kind of view fails with a ClassCastException.
 */
class SetText {

    /**
     * Plain-number entry with no prefix or suffix; the append and cap rules are in the
     * five-argument overload.
     */
    static String setText(View v, int OUT_OF_VALUE, String digitToAdd) {
        return setText(v, OUT_OF_VALUE, digitToAdd, null, null);
    }

    /**
     * Appends digitToAdd to the number shown in sender and caps it at OUT_OF_VALUE. preDigit and
     * postDigit are optional fixed text around the number. They are stripped before parsing when
     * present, and re-added whenever they are non-empty, even if the view did not have them
     * before.
     */
    static String setText(View sender, int OUT_OF_VALUE, String digitToAdd, String preDigit, String postDigit) {
        TextView textView = (TextView) sender;
        String digit;
        String text = textView.getText().toString();
        // TextUtils.isEmpty treats null and "" alike, so either one means there is no prefix; the
        // suffix check below works the same way.
        boolean pre_digit_is_not_null = !TextUtils.isEmpty(preDigit);

        // Element is number preceded by pre_digit
        if (pre_digit_is_not_null && text.startsWith(preDigit))
            text = text.substring(preDigit.length());

        boolean post_digit_is_not_null = !TextUtils.isEmpty(postDigit);

        // Element is number followed by post_digit
        if (post_digit_is_not_null && text.endsWith(postDigit))
            text = text.substring(0, text.length() - postDigit.length());

        try {
            // Parsing and converting back to a string drops leading zeros, so "007" becomes "7"
            // before the new digit is added.
            digit = Integer.valueOf(text).toString();
            // A zero value is replaced rather than extended, so typing 5 into "0" gives "5" and
            // not "05". This branch skips the cap check.
            if (Integer.valueOf(digit).equals(0))
                digit = digitToAdd;
            else {
                digit += digitToAdd;
                // Worked example: text "12", digitToAdd "3" and OUT_OF_VALUE 100 give "123", which
                // is at least 100, so the result is "100".
                if (Integer.valueOf(digit) >= OUT_OF_VALUE)
                    digit = String.valueOf(OUT_OF_VALUE);
            }
        } catch (Throwable t) {
            // Text that Integer.valueOf rejects resets the number to 0. That covers an empty
            // string, a non-number, or a value beyond int range such as "999999999" with "9"
            // appended.
            digit = "0";
        }

        String text_to_show = digit;
        if (pre_digit_is_not_null)
            text_to_show = preDigit + text_to_show;

        if (post_digit_is_not_null)
            text_to_show += postDigit;

        textView.setText(text_to_show);

        // The returned string is the bare number, without the prefix or suffix.
        return digit;
    }

    static String deleteText(View sender) {
        return deleteText(sender, null, null);
    }

    /**
     * Removes the last digit of the number shown in v, with the same prefix and suffix handling as
     * setText.
     */
    static String deleteText(View v, String preDigit, String postDigit) {
        String digit = "0";
        TextView textView = (TextView) v;
        String text = textView.getText().toString();
        boolean pre_digit_is_not_null = !TextUtils.isEmpty(preDigit);

        // Element is number preceded by pre_digit
        if (pre_digit_is_not_null && text.startsWith(preDigit))
            text = text.substring(preDigit.length());


        boolean post_digit_is_not_null = !TextUtils.isEmpty(postDigit);

        // Element is number followed by post_digit
        if (post_digit_is_not_null && text.endsWith(postDigit))
            text = text.substring(0, text.length() - postDigit.length());

        try {
            // The last character is cut from the stripped text itself, not from a re-parsed
            // number, so leading zeros survive: "45" becomes "4" and "007" becomes "00". A zero
            // value leaves digit at its initial "0".
            if (!Integer.valueOf(text).equals(0)) {
                digit = text.substring(0, text.length() - 1);
                // Deleting the only digit, as in "5", leaves an empty string, which is shown as
                // "0".
                if (Integer.valueOf(digit.length()).equals(0))
                    digit = "0";
            }
        } catch (Throwable t) {
            digit = "0";
        }

        String text_to_show = digit;
        if (pre_digit_is_not_null)
            text_to_show = preDigit + text_to_show;
        if (post_digit_is_not_null)
            text_to_show += postDigit;

        textView.setText(text_to_show);

        return digit;
    }

    /**
     * Fixed-width timer entry with no prefix or suffix.
     */
    static String set_CountDown_Timer_Text(View sender, int OUT_OF_VALUE, String digitToAdd) {
        return set_CountDown_Timer_Text(sender, OUT_OF_VALUE, digitToAdd, null, null);
    }

    /**
     * Appends a digit to a timer shown as HHh:MMm:SSs and redraws it in lower-case fixed-width
     * form; upper-case unit letters are also read. The hour, minute and second fields are joined
     * into one digit string, extended on the right, and then cut back into two-digit fields from
     * the right. This private overload is only reached through the wrapper above, which passes
     * null for both preDigit and postDigit.
     */
    private static String set_CountDown_Timer_Text(View v, int OUT_OF_VALUE, String digitToAdd, String preDigit, String postDigit) {
        TextView textView = ((TextView) v);

        String text = textView.getText().toString();
        boolean pre_digit_is_not_null = !TextUtils.isEmpty(preDigit);

        // Element is number preceded by pre_digit
        if (pre_digit_is_not_null && text.startsWith(preDigit))
            text = text.substring(preDigit.length());

        boolean post_digit_is_not_null = !TextUtils.isEmpty(postDigit);

        // Element is number followed by post_digit
        if (post_digit_is_not_null && text.endsWith(postDigit))
            text = text.substring(0, text.length() - postDigit.length());

        // -2 marks a missing unit. Adding the two-character separator width then gives 0, so the
        // next field is read from the start of the text.
        int index_h = -2, index_m = -2;
        String digits = "";

        final int h_SIZE = 2;
        final int m_SIZE = 2;

        // Collect the hour, minute and second digits; a missing unit counts as index -2
        indexes:
        {
            // Timer is in format 00h:00m:00s
            index_h = text.indexOf("h:");
            if (index_h != -1)
                digits = text.substring(0, index_h);
            else {
                // Timer is in format 00H:00M:00S
                index_h = text.indexOf("H:");
                if (index_h != -1)
                    digits = text.substring(0, index_h);
                else
                    index_h = -2;
            }
            // Minutes lie between the end of the hour separator and "m:". With no hour field,
            // index_h is -2 and the slice begins at 0.
            index_m = text.indexOf("m:");
            if (index_m != -1)
                digits += text.substring(index_h + h_SIZE, index_m);
            else {
                index_m = text.indexOf("M:");
                if (index_m != -1)
                    digits += text.substring(index_h + h_SIZE, index_m);
                else
                    index_m = -2;
            }
            // The first 's' in the text closes the seconds field, which starts just after the
            // minute separator, or at 0 when there is none.
            int index_s = text.indexOf("s");
            if (index_s != -1)
                digits += text.substring(index_m + m_SIZE, index_s);
            else {
                index_s = text.indexOf("S");
                if (index_s != -1)
                    digits += text.substring(index_m + m_SIZE, index_s);
            }
        }
        try {
            // Worked example: "00h:01m:23s" collects "000123", which parses to 123. With
            // digitToAdd "4" it becomes "1234", shown as "00h:12m:34s". Parsing drops the leading
            // zeros, which is why the fields are rebuilt by length below.
            if (Integer.valueOf(digits).equals(0))
                digits = digitToAdd;
            else
                digits = Integer.valueOf(digits) + digitToAdd;

            // The cap compares GetTimeSize.getMilliSeconds of the new digit string, read as one
            // integer, with that of OUT_OF_VALUE. At or above the cap, the digits become
            // OUT_OF_VALUE itself.
            if (GetTimeSize.getMilliSeconds(Integer.valueOf(digits)) >= GetTimeSize.getMilliSeconds(OUT_OF_VALUE))
                digits = String.valueOf(OUT_OF_VALUE);
        } catch (Throwable t) {
            // A digit string that Integer.valueOf rejects, such as an empty or over-long one,
            // resets the timer to 0, shown as "00h:00m:00s".
            digits = "0";
        }
        values:
        {
            // The last two digits become seconds, the two before them minutes and the rest hours,
            // padded with zeros on the left. A length outside 1 to 6 matches no case, so the
            // stripped original text is written back while the longer digit string is still
            // returned.
            switch (digits.length()) {
                case 1:
                    text = "00h:00m:0" + digits + "s";
                    break;
                case 2:
                    text = "00h:00m:" + digits + "s";
                    break;
                case 3:
                    text = "00h:0" + digits.charAt(0) + "m:" + digits.substring(1, 3) + "s";
                    break;
                case 4:
                    text = "00h:" + digits.substring(0, 2) + "m:" + digits.substring(2, 4) + "s";
                    break;
                case 5:
                    text = "0" + digits.charAt(0) + "h:" + digits.substring(1, 3) + "m:" + digits.substring(3, 5) + "s";
                    break;
                case 6:
                    text = digits.substring(0, 2) + "h:" + digits.substring(2, 4) + "m:" + digits.substring(4, 6) + "s";
                    break;
            }
        }
        if (pre_digit_is_not_null)
            text = preDigit + text;
        if (post_digit_is_not_null)
            text = text + postDigit;

        textView.setText(text);

        return digits;
    }

    /**
     * Fixed-width timer deletion with no prefix or suffix.
     */
    static String delete_count_down_timer_text(View v) {
        return delete_count_down_timer_text(v, null, null);
    }

    /**
     * Removes the last digit from a HHh:MMm:SSs timer, shifting every field one place to the
     * right. The fields are collected exactly as in set_CountDown_Timer_Text.
     */
    private static String delete_count_down_timer_text(View v, String preDigit, String postDigit) {
        TextView textView = ((TextView) v);

        String text = textView.getText().toString();
        boolean pre_digit_is_not_null = !TextUtils.isEmpty(preDigit);

        // Element is number preceded by pre_digit
        if (pre_digit_is_not_null && text.startsWith(preDigit))
            text = text.substring(preDigit.length());

        boolean post_digit_is_not_null = !TextUtils.isEmpty(postDigit);

        // Element is number followed by post_digit
        if (post_digit_is_not_null && text.endsWith(postDigit))
            text = text.substring(0, text.length() - postDigit.length());

        int index_h = -2, index_m;
        String digits = "";

        final int h_SIZE = 2;
        final int m_SIZE = 2;

        // Collect the hour, minute and second digits; a missing unit counts as index -2
        indexes:
        {
            // Timer is in format 00h:00m:00s
            index_h = text.indexOf("h:");
            if (index_h != -1)
                digits = text.substring(0, index_h);
            else {
                // Timer is in format 00H:00M:00S
                index_h = text.indexOf("H:");
                if (index_h != -1)
                    digits = text.substring(0, index_h);
                else
                    index_h = -2;
            }
            index_m = text.indexOf("m:");
            if (index_m != -1)
                digits += text.substring(index_h + h_SIZE, index_m);
            else {
                index_m = text.indexOf("M:");
                if (index_m != -1)
                    digits += text.substring(index_h + h_SIZE, index_m);
                else
                    index_m = -2;
            }
            int index_s = text.indexOf("s");
            if (index_s != -1)
                digits += text.substring(index_m + m_SIZE, index_s);
            else {
                index_s = text.indexOf("S");
                if (index_s != -1)
                    digits += text.substring(index_m + m_SIZE, index_s);
            }
        }
        try {
            // Unlike the append path, the collected string is not re-parsed, so its leading zeros
            // stay and its length stays at 5. For example, "000123" becomes "00012", shown as
            // "00h:00m:12s", and that same string is returned. A zero total, or one that fails to
            // parse, yields "0", shown as "00h:00m:00s".
            if (!Integer.valueOf(digits).equals(0)) {
                digits = digits.substring(0, digits.length() - 1);
                if (Integer.valueOf(digits.length()).equals(0))
                    digits = "0";
            } else
                digits = "0";
        } catch (Throwable t) {
            digits = "0";
        }
        values:
        {
            // The split from the right is the same as in the append method; a length outside 1 to
            // 6 leaves the stripped text unchanged.
            switch (digits.length()) {
                case 1:
                    text = "00h:00m:0" + digits + "s";
                    break;
                case 2:
                    text = "00h:00m:" + digits + "s";
                    break;
                case 3:
                    text = "00h:0" + digits.charAt(0) + "m:" + digits.substring(1, 3) + "s";
                    break;
                case 4:
                    text = "00h:" + digits.substring(0, 2) + "m:" + digits.substring(2, 4) + "s";
                    break;
                case 5:
                    text = "0" + digits.charAt(0) + "h:" + digits.substring(1, 3) + "m:" + digits.substring(3, 5) + "s";
                    break;
                case 6:
                    text = digits.substring(0, 2) + "h:" + digits.substring(2, 4) + "m:" + digits.substring(4, 6) + "s";
                    break;
            }
        }
        if (pre_digit_is_not_null)
            text = preDigit + text;
        if (post_digit_is_not_null)
            text = text + postDigit;

        textView.setText(text);

        return digits;
    }

    /**
     * MM:SS deletion with no prefix or suffix.
     */
    static String delete_time_text(View v) {
        return delete_time_text(v, null, null);
    }

    /**
     * Removes the last digit from a time shown as MM:SS, moving every digit one place to the
     * right.
     */
    private static String delete_time_text(View v, String preDigit, String postDigit) {
        TextView textView = ((TextView) v);

        String text = textView.getText().toString();
        boolean pre_digit_is_not_null = !TextUtils.isEmpty(preDigit);

        // Element is number preceded by pre_digit
        if (pre_digit_is_not_null && text.startsWith(preDigit))
            text = text.substring(preDigit.length());

        boolean post_digit_is_not_null = !TextUtils.isEmpty(postDigit);

        // Element is number followed by post_digit
        if (post_digit_is_not_null && text.endsWith(postDigit))
            text = text.substring(0, text.length() - postDigit.length());

        String digits;
        int index = text.indexOf(":");
        // Only the first colon is removed. With no colon the digit string is empty, fails to
        // parse and counts as 0.
        digits = (index != -1) ? text.substring(0, index) + text.substring(index + 1) : "";
        try {
            // Worked example: "12:34" gives "1234", which is cut to "123" and shown as "01:23".
            // Leading zeros are kept, so "01:23" gives "0123", cut to "012" and shown as "00:12".
            if (!Integer.valueOf(digits).equals(0)) {
                digits = digits.substring(0, digits.length() - 1);
                if (Integer.valueOf(digits.length()).equals(0))
                    digits = "0";
            } else
                digits = "0";
        } catch (Throwable t) {
            digits = "0";
        }
        // The two right-hand digits go after the colon and the rest before it; any other length
        // leaves the stripped text unchanged.
        switch (digits.length()) {
            case 1:
                text = "00:0" + digits;
                break;
            case 2:
                text = "00:" + digits;
                break;
            case 3:
                text = "0" + digits.charAt(0) + ":" + digits.substring(1, 3);
                break;
            case 4:
                text = digits.substring(0, 2) + ":" + digits.substring(2, 4);
                break;
        }
        if (pre_digit_is_not_null)
            text = preDigit + text;
        if (post_digit_is_not_null)
            text += postDigit;

        textView.setText(text);

        return digits;
    }

    /**
     * MM:SS entry with no prefix or suffix.
     */
    static String set_time_text(View sender, int OUT_OF_VALUE, String digitToAdd) {
        return set_time_text(sender, OUT_OF_VALUE, digitToAdd, null, null);
    }

    /**
     * Appends a digit to a time shown as MM:SS. It uses the same GetTimeSize.getMilliSeconds cap
     * as the fixed-width timer.
     */
    private static String set_time_text(View v, int OUT_OF_VALUE, String digitToAdd, String preDigit, String postDigit) {
        TextView textView = ((TextView) v);

        String text = textView.getText().toString();
        boolean pre_digit_is_not_null = !TextUtils.isEmpty(preDigit);

        // Element is number preceded by pre_digit
        if (pre_digit_is_not_null && text.startsWith(preDigit))
            text = text.substring(preDigit.length());

        boolean post_digit_is_not_null = !TextUtils.isEmpty(postDigit);

        // Element is number followed by post_digit
        if (post_digit_is_not_null && text.endsWith(postDigit))
            text = text.substring(0, text.length() - postDigit.length());

        String digits;
        int index = text.indexOf(":");
        // As in delete_time_text, only the first colon is removed. Text with no colon gives an
        // empty string, which fails to parse and resets the value to 0.
        digits = (index != -1) ? text.substring(0, index) + text.substring(index + 1) : "";

        try {
            // Re-parsing drops leading zeros: "00:12" becomes "0012" and then "12". With
            // digitToAdd "5" that gives "125", shown as "01:25".
            digits = Integer.valueOf(digits).toString();

            if (Integer.valueOf(digits).equals(0))
                digits = digitToAdd;
            else
                digits += digitToAdd;

            // At or above the cap, the digits become OUT_OF_VALUE as a string.
            if (GetTimeSize.getMilliSeconds(Integer.valueOf(digits)) >= GetTimeSize.getMilliSeconds(OUT_OF_VALUE))
                digits = String.valueOf(OUT_OF_VALUE);
        } catch (Throwable t) {
            digits = "0";
        }
        // A length other than 1 to 4 matches no case and leaves the stripped text in place, while
        // the digit string is still returned.
        switch (digits.length()) {
            case 1:
                text = "00:0" + digits;
                break;
            case 2:
                text = "00:" + digits;
                break;
            case 3:
                text = "0" + digits.charAt(0) + ":" + digits.substring(1, 3);
                break;
            case 4:
                text = digits.substring(0, 2) + ":" + digits.substring(2, 4);
                break;
        }

        if (pre_digit_is_not_null)
            text = preDigit + text;
        if (post_digit_is_not_null)
            text += postDigit;

        textView.setText(text);

        return digits;
    }

    /**
     * Yes/no swap with no prefix or suffix.
     */
    static void yes_no_set_text(View sender, String yes_or_no) {
        yes_no_set_text(sender, yes_or_no, null, null);
    }

    /**
     * Replaces a trailing yes/no word in the view with yes_or_no; nothing is parsed or returned.
     */
    private static void yes_no_set_text(View v, String yes_or_no, String preDigit, String postDigit) {
        TextView textView = ((TextView) v);

        String text = textView.getText().toString();
        boolean pre_digit_is_not_null = !TextUtils.isEmpty(preDigit);

        // Element is number preceded by pre_digit
        if (pre_digit_is_not_null && text.startsWith(preDigit))
            text = text.substring(preDigit.length());

        boolean post_digit_is_not_null = !TextUtils.isEmpty(postDigit);

        // Element is number followed by post_digit
        if (post_digit_is_not_null && text.endsWith(postDigit))
            text = text.substring(0, text.length() - postDigit.length());

        int index = -1;
        // Each slot holds the last position of one of six spellings, or -1 when that spelling is
        // absent.
        int[] positionValues = new int[6];

        positionValues[0] = text.lastIndexOf("Yes");
        positionValues[1] = text.lastIndexOf("YES");
        positionValues[2] = text.lastIndexOf("yes");
        positionValues[3] = text.lastIndexOf("No");
        positionValues[4] = text.lastIndexOf("NO");
        positionValues[5] = text.lastIndexOf("no");

        // Replace from the last yes/no occurrence onwards
        for (int i = 0; i < 6; ++i)
            if (positionValues[i] > index)
                index = positionValues[i];

        // Everything from the latest match onward is replaced, so "Shuffle: No" with "Yes" becomes
        // "Shuffle: Yes". The cut point is whichever spelling occurs last, even inside a longer
        // word. With no match, the text is left as it was.
        if (index != -1) {
            text = text.substring(0, index) + yes_or_no;
        }
        if (pre_digit_is_not_null)
            text = preDigit + text;
        if (post_digit_is_not_null)
            text += postDigit;

        textView.setText(text);

    }

    /**
     * Dynamic timer entry with no prefix or suffix.
     */
    static String set_dynamic_time_text(View sender, int OUT_OF_VALUE, String digitToAdd) {
        return set_dynamic_time_text(sender, OUT_OF_VALUE, digitToAdd, null, null);
    }

    /**
     * Appends a digit to a timer whose leading field is not zero-padded, such as "5s", "1m:05s" or
     * "1h:02m:03s". The fields are located with the same -2 convention as the fixed-width timer.
     */
    private static String set_dynamic_time_text(View v, int OUT_OF_VALUE, String digitToAdd, String preDigit, String postDigit) {
        TextView textView = ((TextView) v);

        String text = textView.getText().toString();
        boolean pre_digit_is_not_null = !TextUtils.isEmpty(preDigit);

        // Element is number preceded by pre_digit
        if (pre_digit_is_not_null && text.startsWith(preDigit))
            text = text.substring(preDigit.length());

        boolean post_digit_is_not_null = !TextUtils.isEmpty(postDigit);

        // Element is number followed by post_digit
        if (post_digit_is_not_null && text.endsWith(postDigit))
            text = text.substring(0, text.length() - postDigit.length());

        int index_h, index_m, index_s;
        index_h = -2;
        index_m = -2;
        index_s = -2;
        String digits = "";

        final int h_SIZE = 2;
        final int m_SIZE = 2;

        // Collect the hour, minute and second digits, padding single digits to two
        indexes:
        {
            // Timer is in format 0h:0m:0s
            index_h = text.indexOf("h:");
            if (index_h != -1) {
                digits = text.substring(0, index_h);
                // Padding each field to two digits makes "1h:2m:3s" collect as "010203" rather
                // than "123", keeping each unit in its own pair before the string is parsed.
                if (digits.length() == 1)
                    digits = "0" + digits;
            } else {
                // Timer is in format 0H:0M:0S
                index_h = text.indexOf("H:");
                if (index_h != -1) {
                    digits = text.substring(0, index_h);
                    if (digits.length() == 1)
                        digits = "0" + digits;
                } else
                    index_h = -2;
            }
            index_m = text.indexOf("m:");
            if (index_m != -1) {
                String digits_part;
                digits_part = text.substring(index_h + h_SIZE, index_m);
                if (digits_part.length() == 1)
                    digits_part = "0" + digits_part;
                digits += digits_part;
            } else {
                index_m = text.indexOf("M:");
                if (index_m != -1) {
                    String digits_part;
                    digits_part = text.substring(index_h + h_SIZE, index_m);
                    if (digits_part.length() == 1)
                        digits_part = "0" + digits_part;
                    digits += digits_part;
                } else
                    index_m = -2;
            }
            // The seconds field starts after the minute separator, or at 0 when index_m is -2, as
            // in "5s".
            index_s = text.indexOf("s");
            if (index_s != -1) {
                String digits_part;
                digits_part = text.substring(index_m + m_SIZE, index_s);
                if (digits_part.length() == 1)
                    digits_part = "0" + digits_part;
                digits += digits_part;
            } else {
                index_s = text.indexOf("S");
                if (index_s != -1) {
                    String digits_part;
                    digits_part = text.substring(index_m + m_SIZE, index_s);
                    if (digits_part.length() == 1)
                        digits_part = "0" + digits_part;
                    digits += digits_part;
                }
            }
        }

        try {
            // Worked example: "1m:5s" collects "0105", which parses to 105. With digitToAdd "7" it
            // becomes "1057", shown as "10m:57s".
            if (Integer.valueOf(digits).equals(0))
                digits = digitToAdd;
            else
                digits = Integer.valueOf(digits) + digitToAdd;

            // Same GetTimeSize.getMilliSeconds cap as the other timers.
            if (GetTimeSize.getMilliSeconds(Integer.valueOf(digits)) >= GetTimeSize.getMilliSeconds(OUT_OF_VALUE))
                digits = String.valueOf(OUT_OF_VALUE);
        } catch (Throwable t) {
            digits = "0";
        }
        values:
        {
            // Output has no padding on the leading field. One or two digits show as seconds only,
            // such as "7s". Three digits give a one-digit minute, such as "1m:05s", and five give
            // a one-digit hour. Lengths outside 1 to 6 keep the stripped text.
            switch (digits.length()) {
                case 1:
                    text = digits + "s";
                    break;
                case 2:
                    text = digits + "s";
                    break;
                case 3:
                    text = digits.charAt(0) + "m:" + digits.substring(1, 3) + "s";
                    break;
                case 4:
                    text = digits.substring(0, 2) + "m:" + digits.substring(2, 4) + "s";
                    break;
                case 5:
                    text = digits.charAt(0) + "h:" + digits.substring(1, 3) + "m:" + digits.substring(3, 5) + "s";
                    break;
                case 6:
                    text = digits.substring(0, 2) + "h:" + digits.substring(2, 4) + "m:" + digits.substring(4, 6) + "s";
                    break;
            }
        }
        if (pre_digit_is_not_null)
            text = preDigit + text;
        if (post_digit_is_not_null)
            text += postDigit;

        textView.setText(text);

        return digits;
    }

    /**
     * Dynamic timer deletion with no prefix or suffix.
     */
    static String delete_dynamic_time_text(View v) {
        return delete_dynamic_time_text(v, null, null);
    }

    /**
     * Removes the last digit from a dynamic timer. The fields are read and padded exactly as in
     * set_dynamic_time_text.
     */
    private static String delete_dynamic_time_text(View v, String preDigit, String postDigit) {
        String digits = "0";
        TextView textView = ((TextView) v);

        String text = textView.getText().toString();
        boolean pre_digit_is_not_null = !TextUtils.isEmpty(preDigit);

        // Element is number preceded by pre_digit
        if (pre_digit_is_not_null && text.startsWith(preDigit))
            text = text.substring(preDigit.length());

        boolean post_digit_is_not_null = !TextUtils.isEmpty(postDigit);

        // Element is number followed by post_digit
        if (post_digit_is_not_null && text.endsWith(postDigit))
            text = text.substring(0, text.length() - postDigit.length());

        int index_h, index_m, index_s;
        index_h = -2;
        index_m = -2;
        index_s = -2;
        String digits_amount = "";

        final int h_SIZE = 2;
        final int m_SIZE = 2;

        // Collect the hour, minute and second digits, padding single digits to two
        indexes:
        {
            // Timer is in format 0h:0m:0s
            index_h = text.indexOf("h:");
            if (index_h != -1) {
                digits_amount = text.substring(0, index_h);
                if (digits_amount.length() == 1)
                    digits_amount = "0" + digits_amount;
            } else {
                // Timer is in format 0H:0M:0S
                index_h = text.indexOf("H:");
                if (index_h != -1) {
                    digits_amount = text.substring(0, index_h);
                    if (digits_amount.length() == 1)
                        digits_amount = "0" + digits_amount;
                } else
                    index_h = -2;
            }
            index_m = text.indexOf("m:");
            if (index_m != -1) {
                String digits_part;
                digits_part = text.substring(index_h + h_SIZE, index_m);
                if (digits_part.length() == 1)
                    digits_part = "0" + digits_part;
                digits_amount += digits_part;
            } else {
                index_m = text.indexOf("M:");
                if (index_m != -1) {
                    String digits_part;
                    digits_part = text.substring(index_h + h_SIZE, index_m);
                    if (digits_part.length() == 1)
                        digits_part = "0" + digits_part;
                    digits_amount += digits_part;
                } else
                    index_m = -2;
            }
            index_s = text.indexOf("s");
            if (index_s != -1) {
                String digits_part;
                digits_part = text.substring(index_m + m_SIZE, index_s);
                if (digits_part.length() == 1)
                    digits_part = "0" + digits_part;
                digits_amount += digits_part;
            } else {
                index_s = text.indexOf("S");
                if (index_s != -1) {
                    String digits_part;
                    digits_part = text.substring(index_m + m_SIZE, index_s);
                    if (digits_part.length() == 1)
                        digits_part = "0" + digits_part;
                    digits_amount += digits_part;
                }
            }
        }

        try {
            // The padded string is re-parsed before cutting, so leading zeros go: "1m:05s"
            // collects "0105", becomes "105", then "10", shown as "10s". A zero or unparseable
            // total gives "0".
            if (!Integer.valueOf(digits_amount).equals(0)) {
                digits = Integer.valueOf(digits_amount).toString();
                digits = digits.substring(0, digits.length() - 1);
                if (Integer.valueOf(digits.length()).equals(0))
                    digits = "0";
            } else
                digits = "0";
        } catch (Throwable t) {
            digits = "0";
        }
        values:
        {
            // Unlike the other switches, this one has a default that shows the bare digits, so
            // every length writes a new value to the view.
            switch (digits.length()) {
                case 1:
                    text = digits + "s";
                    break;
                case 2:
                    text = digits + "s";
                    break;
                case 3:
                    text = digits.charAt(0) + "m:" + digits.substring(1, 3) + "s";
                    break;
                case 4:
                    text = digits.substring(0, 2) + "m:" + digits.substring(2, 4) + "s";
                    break;
                case 5:
                    text = digits.charAt(0) + "h:" + digits.substring(1, 3) + "m:" + digits.substring(3, 5) + "s";
                    break;
                case 6:
                    text = digits.substring(0, 2) + "h:" + digits.substring(2, 4) + "m:" + digits.substring(4, 6) + "s";
                    break;
                default:
                    text = digits;
                    break;
            }
        }
        if (pre_digit_is_not_null)
            text = preDigit + text;
        if (post_digit_is_not_null)
            text += postDigit;

        textView.setText(text);

        return digits;
    }
}
