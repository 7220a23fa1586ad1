/*
 * Static helpers for a byte-oriented message format and for app data: hex dumps, BCD time
 * encoding, an XOR check byte, escaping and unescaping of 0x7E and 0x7D, zero-terminated string
 * extraction, time string conversions, star ratings, great-circle distance, and mapping a network
 * order record to the in-app order entity. No method keeps state. GetBCDTime builds each of its
 * six bytes with ByteToBCD, and BCDTimeToStr reads the same six-byte layout back: years since
 * 2000, month, day, hour, minute, second.
 */
package www.wushenginfo.com.taxidriver95128.utils.Common;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import www.wushenginfo.com.taxidriver95128.network.bean.HistoryBean;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;

public class ConvertUtils {

    /**
     * Shared pattern for strTime2Long and getCurrentTime; orderBeanToClass uses the same layout
     * for its output.
     */
    public static final String TimeFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * Each byte becomes two upper-case hex digits, with a leading zero where needed. For example,
     * {0x0A, 0xFF} with split gives "0A FF ", including the trailing space after the last byte.
     */
    public static String BytesToHexStr(byte[] sender, int offset, int len, boolean split) {
        String result = "";

        for (int i = 0; i < len; i++) {
            // Masking with 0xff stops negative bytes from sign-extending, so 0xFF prints as "ff"
            // and not "ffffffff".
            String hex = Integer.toHexString(sender[offset + i] & 0xff);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            if (split)
                hex += " ";

            result += hex.toUpperCase();
        }
        return result;
    }

    // 十进制转BCD格式
    public static byte ByteToBCD(byte data) {
        // Packs a value from 0 to 99 into two decimal nibbles. For example, 23 gives 2*16+3 = 35,
        // which is 0x23.
        byte res = (byte) (data / 10 * 16 + data % 10);
        return res;
    }

    // 校验码
    public static byte XOR(byte[] data, int offset, int len) {
        // Starts from the first byte, so a len of 0 or 1 still returns data[offset]. For example,
        // {0x01,0x02,0x03} gives 0x01^0x02 = 0x03, then 0x03^0x03 = 0x00.
        byte res = data[offset];

        for (int i = 1; i < len; i++) {
            res = (byte) (data[offset + i] ^ res);
        }
        return res;
    }

    // 7E转7D
    public static byte[] Convert7ETo7D(byte[] data, int offset, int len) {
        // The buffer is sized for the worst case, where every byte in the range expands to two.
        byte[] temp = new byte[data.length + len];

        int j = 0;
        // Bytes before offset and after offset+len are copied unchanged; only the range in between
        // is escaped.
        System.arraycopy(data, 0, temp, 0, offset);
        for (int i = 0; i < len; i++) {
            // 0x7E becomes 0x7D 0x02 and 0x7D becomes 0x7D 0x01. For example, 0x30 0x7E 0x08
            // becomes 0x30 0x7D 0x02 0x08.
            if (data[offset + i] == 0x7E) {
                temp[offset + j] = (byte) 0x7D;
                j++;
                temp[offset + j] = (byte) 0x02;
            } else if (data[offset + i] == 0x7D) {
                temp[offset + j] = (byte) 0x7D;
                j++;
                temp[offset + j] = (byte) 0x01;
            } else {
                temp[offset + j] = data[offset + i];
            }
            j++;
        }
        System.arraycopy(data, offset + len, temp, offset + j, data.length - offset - len);
        // j - len is the number of escaped bytes, so the result grows by exactly that many.
        byte[] res = new byte[data.length + j - len];

        System.arraycopy(temp, 0, res, 0, res.length);
        return res;
    }

    /**
     * 7D转7E
     *
     * @param data
     * @param offset
     * @param len
     * @return
     */
    public static byte[] Convert7DTo7E(byte[] data, int offset, int len) {
        // Unescaping never lengthens data, so len bytes are always enough.
        byte[] temp = new byte[len];
        int j = 0;
        for (int i = 0; i < len; i++) {
            // Whenever the current byte is 0x7D, this reads one byte past it. A 0x7D followed by
            // anything other than 0x01 or 0x02 is kept as it is.
            if (data[offset + i] == 0x7D && data[offset + i + 1] == 0x01) {
                temp[j] = 0x7D;
                i++;
            } else if (data[offset + i] == 0x7D && data[offset + i + 1] == 0x02) {
                temp[j] = 0x7E;
                i++;
            } else {
                temp[j] = data[offset + i];
            }
            j++;
        }

        // Only the unescaped range is returned; bytes outside offset..offset+len are not included.
        byte[] res = new byte[j];
        System.arraycopy(temp, 0, res, 0, j);
        return res;
    }

    /**
     * BCD码转字符串
     */
    public static String BCDTimeToStr(byte[] bcdTime, int offset) {

        String hex, strTime;

        // In BCD, the hex form of a byte spells its two decimal digits, so 0x07 gives "07". The
        // year byte gets "20" as a prefix.
        hex = Integer.toHexString(bcdTime[offset] & 0xff);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        strTime = "20" + hex + "-";
        hex = Integer.toHexString(bcdTime[offset + 1] & 0xff);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        strTime += hex + "-";
        hex = Integer.toHexString(bcdTime[offset + 2] & 0xff);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        strTime += hex + " ";
        hex = Integer.toHexString(bcdTime[offset + 3] & 0xff);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        strTime += hex + ":";
        hex = Integer.toHexString(bcdTime[offset + 4] & 0xff);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        strTime += hex + ":";
        hex = Integer.toHexString(bcdTime[offset + 5] & 0xff);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        strTime += hex;
        return strTime;
    }

    public static String GetStringFromBytes(byte[] data, int offset, String type) {
        String result = "";
        int ZeroPosition = 0;
        // 以0位结尾
        for (int i = offset; i < data.length; i++) {
            if (data[i] == 0) {
                ZeroPosition = i;
                break;
            }
        }
        // A ZeroPosition of 0 means either no terminator was found or the terminator sits at index
        // 0; both give "". An unsupported charset name also leaves the result "" after the stack
        // trace is printed.
        if (ZeroPosition == 0 || ZeroPosition < offset) {
            result = "";
        } else {
            byte[] bytesStr = new byte[ZeroPosition - offset];
            System.arraycopy(data, offset, bytesStr, 0, bytesStr.length);
            try {
                result = new String(bytesStr, type);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 以BCD格式获取当前系统时间
     *
     * @param type 传入时区
     * @return
     */
    public static byte[] GetBCDTime(String type) {
        byte year, month, day, hour, min, sec;
        byte[] BCDTime = new byte[6];
        // type is a time zone ID for android.text.format.Time, so the fields reflect local time in
        // that zone.
        Time time = new Time(type);

        time.setToNow();
        // Subtracting 2000 keeps the year within the two digits one BCD byte holds.
        year = (byte) (time.year - 2000);
        // Time.month counts from 0, so 1 is added.
        month = (byte) (time.month + 1);
        day = (byte) time.monthDay;
        hour = (byte) time.hour;
        min = (byte) time.minute;
        sec = (byte) time.second;

        BCDTime[0] = ByteToBCD(year);
        BCDTime[1] = ByteToBCD(month);
        BCDTime[2] = ByteToBCD(day);
        BCDTime[3] = ByteToBCD(hour);
        BCDTime[4] = ByteToBCD(min);
        BCDTime[5] = ByteToBCD(sec);

        return BCDTime;
    }

    /**
     * 日期格式字符串转换成long型(时间戳)
     *
     * @param strTime 要转换的string类型的时间
     * @return long型
     */
    @SuppressLint("SimpleDateFormat")
    public static long strTime2Long(String strTime) {
        SimpleDateFormat formatter = new SimpleDateFormat(TimeFormat);
        long time;
        // Null or empty input gives 0. A string that fails to parse gives -1. Otherwise the result
        // is epoch milliseconds, read in the device's default time zone.
        if (strTime == null || strTime.equals("")) {
            return 0;
        } else {
            time = -1;
            try {
                Date date = formatter.parse(strTime);
                time = date.getTime();
            } catch (Exception e) {

            }
        }
        return time;
    }

    /**
     * 以字符串获取当前时间
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(TimeFormat);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String time = formatter.format(curDate);
        return time;
    }

    /**
     * 数字字符转数值，非数字字符返回0
     */
    public static byte charToByte(char cha) {
        byte res = 0;
        // For example, '7' gives 7; any non-digit gives 0.
        if (cha >= '0' && cha <= '9')
            res = (byte) (cha - '0');
        else
            res = 0;

        return res;
    }

    public static byte[] strToBytes(String str) {
        byte[] res;
        // Null or empty input gives six bytes, the same length as a BCD timestamp.
        if (str == null || str.equals("")) {
            res = new byte[6];
        } else {
            // Each pair of digits fills one byte. For example, "123456" gives {0x12,0x34,0x56}. A
            // trailing odd character is dropped.
            res = new byte[str.length() / 2];

            for (int i = 0; i < res.length; i++) {
                res[i] = (byte) (charToByte(str.charAt(i * 2)) << 4);
                res[i] |= charToByte(str.charAt(i * 2 + 1));
            }
        }
        return res;
    }

    public static String getStarLevel(int level) {
        String res = "";

        // Levels outside 0..5 give an empty string.
        if (!(level >= 0 && level <= 5))
            res = "";
        else {
            // Filled stars up to level, hollow stars after it. For example, level 3 gives "★★★☆☆".
            for (int i = 1; i <= 5; i++) {
                if (level >= i) {
                    res += "★";
                } else
                    res += "☆";
            }
        }

        return res;
    }

    /**
     * 将小写字母转换为大写
     *
     * @param input
     * @return
     */
    public static String LetterLowToUp(String input) {
        String strRes = "";
        for (int i = 0; i < input.length(); i++) {
            // Only ASCII a–z are shifted, by 32 to their upper-case codes. Every other character
            // is copied unchanged.
            if (input.charAt(i) >= 'a' && input.charAt(i) <= 'z') {
                strRes += (char) (input.charAt(i) - 32);
            } else
                strRes += input.charAt(i);
        }
        return strRes;
    }

    private static double Rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Equatorial Earth radius in kilometres, so distances are returned in km.
     */
    private final static double dEARTH_RADIUS = 6378.137;

    /**
     * 计算地球上任意两点(经纬度)距离
     *
     * @param dLngPre  起始经度
     * @param dLatPre  起始纬度
     * @param dLngNext 结束经度
     * @param dLatNext 结束纬度
     * @return 距离
     */
    public static double getDistance(double dLngPre, double dLatPre, double dLngNext, double dLatNext) {
        double radLatPre = Rad(dLatPre);
        double radLatNext = Rad(dLatNext);
        double a = radLatPre - radLatNext;
        double b = Rad(dLngPre) - Rad(dLngNext);
        // Haversine formula for the central angle between the two points, in radians.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLatPre) * Math.cos(radLatNext) * Math.pow(Math.sin(b / 2), 2)));
        s = s * dEARTH_RADIUS;
        // Rounds to four decimal places. For example, 1.234567 gives 12345.67, rounded to 12346,
        // then divided to 1.2346.
        s = Math.round(s * 10000) / 10000.0;

        return s;
    }

    public static double getDistance(String strLngPre, String strLatPre, String strLngNext, String strLatNext) {
        double dLngPre;
        double dLatPre;
        double dLngNext;
        double dLatNext;

        // Any empty coordinate returns -1 without computing. A non-numeric string throws
        // NumberFormatException from Double.valueOf.
        if (strLngPre.equals("") ||
                strLatPre.equals("") ||
                strLngNext.equals("") ||
                strLatNext.equals("")) {
            return -1;
        }

        dLngPre = (Double.valueOf(strLngPre));
        dLatPre = (Double.valueOf(strLatPre));
        dLngNext = (Double.valueOf(strLngNext));
        dLatNext = (Double.valueOf(strLatNext));

        // Same computation and rounding as the double overload.
        double radLatPre = Rad(dLatPre);
        double radLatNext = Rad(dLatNext);
        double a = radLatPre - radLatNext;
        double b = Rad(dLngPre) - Rad(dLngNext);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLatPre) * Math.cos(radLatNext) * Math.pow(Math.sin(b / 2), 2)));
        s = s * dEARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;

        return s;
    }

    /**
     * 网络请求订单Bean转CallOrderClass
     * @param hBean 网络请求订单Bean
     */
    public static CallOrderCalss orderBeanToClass(HistoryBean hBean){
        CallOrderCalss order = new CallOrderCalss();
        // Non-numeric ID, type or status strings throw NumberFormatException.
        order.id = Integer.valueOf(hBean.getOrderId());
        // Only the low 8 bits are kept. For example, 300 becomes 44.
        order.type = (byte)(Integer.valueOf(hBean.getOrderType()) & 0xff);;
        order.address = hBean.getStartAddress();
        order.longitude = hBean.getStartLng();
        order.latitude = hBean.getStartLat();
        order.phoneNum = hBean.getPassengerPhone();
        order.name = hBean.getUserName();
        order.status = (byte)(Integer.valueOf(hBean.getOrderStatus()) & 0xff);
        try {
            // Input times are compact twelve-digit strings, reformatted into the TimeFormat
            // layout.
            SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            String time;
            time = hBean.getOrderTime();
            // Empty strings leave the matching field unset. A null time throws
            // NullPointerException here.
            if(!time.equals("")) {
                date = format.parse(time);
                order.time = format1.format(date);
            }
            time = hBean.getAppointmentsTime();
            if(!time.equals("")) {
                date = format.parse(time);
                order.bookTime = format1.format(date);
            }
            time = hBean.getStartTime();
            if(!time.equals("")) {
                date = format.parse(time);
                order.getinTime = format1.format(date);
            }
            time = hBean.getEndTime();
            if(!time.equals("")) {
                date = format.parse(time);
                order.completeTime = format1.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        order.desAddress = hBean.getEndAddress();
        order.desLat = hBean.getEndLat();
        order.desLng = hBean.getEndLng();
        order.orderMoney = hBean.getTotalMoney();

        return  order;
    }

}
