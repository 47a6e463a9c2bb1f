package conn.owner.yi_qizhuang.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Whole days from start to end; a part day counts as a day.
     */
    public static long getIntervalDays(Date start, Date end) {
        long day = 24L * 60 * 60 * 1000;
        return (end.getTime() - start.getTime() + day - 1) / day;
    }

    /**
     * Shows a "yyyy-MM-dd HH:mm:ss" time as HH:mm when it is today, as MM-dd in this year and as
     * yyyy-MM-dd before; text it cannot read is shown as it is.
     */
    public static String timeCompa(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        } catch (ParseException | NullPointerException e) {
            return time == null ? "" : time;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        Date now = new Date();
        if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(now))) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        if (day.substring(0, 4).equals(new SimpleDateFormat("yyyy").format(now))) {
            return new SimpleDateFormat("MM-dd").format(date);
        }
        return day;
    }
}
