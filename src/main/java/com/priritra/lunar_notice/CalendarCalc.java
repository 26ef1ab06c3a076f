/*
 * Builds a six-row, seven-column month grid of HTML cell strings from a per-day lunar table and
 * flags whether a configured holiday or birthday notice is due today. GetCalendar loads the GB2312
 * table once through bb_to_str and caches its lines. It then walks the table rows for the
 * requested month, filling calendar and color, and sets isNeedNotice and noticeContent when a date
 * matches today or today plus the configured advance days. GetDetail reads the same cached lines
 * and the filled grid, so GetCalendar (or CalcThisMonth) must have run first.
 */
package com.priritra.lunar_notice;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

//日历计算类
public class CalendarCalc {

    /**
     * Grid of cell HTML indexed [week row][weekday], with column 0 for Sunday. Each filled cell is
     * four parts joined by "<br/>": day of month, lunar year-month, lunar day and a label of at
     * most three characters.
     */
    public String[][] calendar=new String[6][7];

    /**
     * Per-cell style name, parallel to calendar: "", "festival", "birthday" or "today". Later
     * checks overwrite earlier ones, so "today" takes priority over "birthday", and "birthday"
     * over "festival".
     */
    public String[][] color=new String[6][7];
    public String displayYear="";
    public String displayMonth="";

    /**
     * Reset to false at the start of every GetCalendar run and set when a festival or birthday
     * falls on today or on the advance-notice date. noticeContent then holds the text gathered so
     * far.
     */
    public boolean isNeedNotice=false;
    public String  noticeContent=null;

    BootService mContext = null;

    /**
     * Guards the one-time asset load so later GetCalendar calls reuse the cached lines array.
     */
    boolean isReadFromFile = false;

    /**
     * False while GetCalendar runs and set to true on every return path, including errors, so a
     * caller can check whether the last run has returned.
     */
    public boolean isFinished = false;

    String[] lines;

    CalendarCalc(BootService context){
        mContext = context;
    }

    //将GB2312编码的字节缓冲区转换为字符串，失败时返回空串
    public static String bb_to_str(ByteBuffer buffer) {
        String data = "";
        try {
            // Decoding advances the buffer to its end. Restoring the position lets the caller read
            // the same bytes again. Malformed GB2312 bytes make the decoder throw, and the method
            // then returns "", which leaves a single empty line and an empty grid.
            int old_position = buffer.position();
            data = Charset.forName("gb2312").newDecoder().decode(buffer).toString();
            buffer.position(old_position);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        return data;
    }

    /**
     * Returns bdate minus smdate in whole days, negative if bdate is earlier. SimpleDateFormat is
     * lenient by default, so an out-of-range month rolls over: "2024-13-1" parses as 2025-01-01.
     * Both GetCalendar and GetDetail depend on this rollover for December.
     */
    public static int daysBetween(String smdate,String bdate){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(bdate));
            long time2 = cal.getTimeInMillis();
            // There are 86,400,000 ms per day. Both dates are parsed in UTC, so no daylight saving
            // hour shortens the difference. Parse errors, or a count that does not fit an int,
            // return 0.
            long between_days=(time2-time1)/(1000*3600*24);

            return Integer.parseInt(String.valueOf(between_days));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Fills calendar and color for the given year and month, passed as unpadded strings such as
     * "3", not "03". Table dates are compared as strings, so they must be unpadded too. day only
     * affects the "today" highlight. Returns false if any row cannot be parsed or has an unknown
     * weekday, and cells filled up to that point are kept.
     */
    public boolean GetCalendar(String year,String month,String day){
        isFinished = false;
        isNeedNotice = false;
        noticeContent = null;
        // Accumulates notice text across all matching days of this run. noticeContent is a
        // snapshot taken after each match.
        StringBuilder notice = new StringBuilder("");

        InputStream in = null;

        for(int i=0;i<6;i++){
            for(int j=0;j<7;j++){
                // Four blank lines keep empty cells as tall as filled ones, which hold the day,
                // lunar year-month, lunar day and label. GetDetail treats a first part of "&nbsp;"
                // as an empty cell.
                calendar[i][j]="&nbsp;<br/>&nbsp;<br/>&nbsp;<br/>&nbsp;";
                color[i][j]="";
            }
        }

        // Current date, used both for the "today" highlight and for the notice checks. The notice
        // checks shift it temporarily by the advance days.
        Calendar cal = Calendar.getInstance();
        String calYear = Integer.toString(cal.get(Calendar.YEAR));
        String calMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
        String calDay = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));

        try {
            if (isReadFromFile == false) {
                String fileName = "lunar_table.csv";
                in = mContext.getAssets().open(fileName, 0);
                // The buffer is sized from available(), and readFully then fills that exact
                // length.
                int lenght = in.available();
                byte[] buffer = new byte[lenght];
                // 一次read可能读不满, readFully读满整个表
                new DataInputStream(in).readFully(buffer);

                ByteBuffer bb = ByteBuffer.wrap(buffer);
                String bbStr = bb_to_str(bb);
                lines = bbStr.split("\r\n");

                isReadFromFile = true;
            }

            int week = 0;
            displayYear = "";
            displayMonth = "";

            int daysPassed = daysBetween("1920-1-1", year + "-" + month + "-1");
            // The end index is the first day two months later, so for year 2024 and month 3 the
            // scan covers March and April. Only rows matching the requested month fill cells, but
            // the following month's rows are still checked for notices. For month 12 it parses
            // "2025-14-1", which rolls over to 2026-02-01. The end index is capped at
            // lines.length.
            int daysPassedNext = daysBetween("1920-1-1", year + "-" + Integer.toString(Integer.parseInt(month) + 2) + "-1");

            //循环
            for (int i = daysPassed, max = (daysPassedNext>lines.length?lines.length:daysPassedNext); i < max; i++) {
                // Fields are comma-separated. Field 0 is the Gregorian y-m-d, field 1 the lunar
                // y-m-d, field 2 the weekday name, field 3 the description and field 6 the default
                // label. A row with fewer than seven fields throws, which is caught below and
                // returns false.
                String[] dateStr = lines[i].split(",");
                String[] yearMonthDayStr = dateStr[0].split("-");
                String[] lunarStrs = dateStr[1].split("-");

                //记录年月
                displayYear = year;
                // Set only when at least one row is scanned. If the range is empty, both stay "".
                displayMonth = month;

                String weekStr = dateStr[2];
                String lunarYearMonthDay = dateStr[3];
                // Takes character 0 plus characters 2–3 of the description for the lunar
                // year-month, and characters 4–6 for the lunar day. A description shorter than
                // seven characters throws and ends the run with false.
                String lunarYearMonth = new StringBuilder().append(lunarYearMonthDay.substring(0, 1)).append(lunarYearMonthDay.substring(2, 4)).toString();
                String lunarDay = lunarYearMonthDay.substring(4, 7);
                // Any text after the first space in the description is passed to GetHolidayName as
                // an extra argument, and null is passed when there is no space.
                String[] jieQis = lunarYearMonthDay.split(" ");

                //节假日
                String birthdayFestival = dateStr[6];


                // Scratch builder for the lookup that only decides the label. Its text is
                // discarded, so a notice is recorded only when the date check below matches.
                StringBuilder noticeTmp = new StringBuilder("");

                //节日
                String festivalName = null;
                if (jieQis.length > 1) {
                    festivalName = mContext.config.GetHolidayName(yearMonthDayStr[0], yearMonthDayStr[1], yearMonthDayStr[2],
                            lunarStrs[0], lunarStrs[1], lunarStrs[2], jieQis[1], noticeTmp, true);
                } else {
                    festivalName = mContext.config.GetHolidayName(yearMonthDayStr[0], yearMonthDayStr[1], yearMonthDayStr[2],
                            lunarStrs[0], lunarStrs[1], lunarStrs[2], null, noticeTmp, true);
                }
                // A holiday name replaces the table's default label. The lookup runs again into
                // notice only if this row is today or today plus the advance days, and the final
                // boolean argument differs between those two cases.
                if (festivalName != null) {
                    birthdayFestival = festivalName;
                    if (yearMonthDayStr[0].equals(Integer.toString(cal.get(Calendar.YEAR)))
                            && yearMonthDayStr[1].equals(Integer.toString(cal.get(Calendar.MONTH) + 1))
                            && yearMonthDayStr[2].equals(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)))) {

                        if (jieQis.length > 1) {
                            mContext.config.GetHolidayName(yearMonthDayStr[0], yearMonthDayStr[1], yearMonthDayStr[2],
                                    lunarStrs[0], lunarStrs[1], lunarStrs[2], jieQis[1], notice, true);
                        } else {
                            mContext.config.GetHolidayName(yearMonthDayStr[0], yearMonthDayStr[1], yearMonthDayStr[2],
                                    lunarStrs[0], lunarStrs[1], lunarStrs[2], null, notice, true);
                        }
                        isNeedNotice = true;
                        noticeContent = notice.toString();
                    }
                    //提前提醒
                    cal.add(Calendar.DAY_OF_MONTH, mContext.config.noticeAdvance_days);
                    if (yearMonthDayStr[0].equals(Integer.toString(cal.get(Calendar.YEAR)))
                            && yearMonthDayStr[1].equals(Integer.toString(cal.get(Calendar.MONTH) + 1))
                            && yearMonthDayStr[2].equals(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)))) {

                        if (jieQis.length > 1) {
                            mContext.config.GetHolidayName(yearMonthDayStr[0], yearMonthDayStr[1], yearMonthDayStr[2],
                                    lunarStrs[0], lunarStrs[1], lunarStrs[2], jieQis[1], notice, false);
                        } else {
                            mContext.config.GetHolidayName(yearMonthDayStr[0], yearMonthDayStr[1], yearMonthDayStr[2],
                                    lunarStrs[0], lunarStrs[1], lunarStrs[2], null, notice, false);
                        }
                        isNeedNotice = true;
                        noticeContent = notice.toString();
                    }
                    // Undoes the shift above so that later rows, and the birthday checks, compare
                    // against today again.
                    cal.add(Calendar.DAY_OF_MONTH, -mContext.config.noticeAdvance_days);
                }

                //生日
                String birthdayName = null;
                // The birthday lookup runs after the holiday lookup, so a birthday name replaces a
                // holiday label for the same day. The same today and advance-date checks follow,
                // and cal is restored afterwards.
                birthdayName = mContext.config.GetBirthdayName(yearMonthDayStr[0], yearMonthDayStr[1], yearMonthDayStr[2],
                        lunarStrs[0], lunarStrs[1], lunarStrs[2], noticeTmp, true);
                if (birthdayName != null) {
                    birthdayFestival = birthdayName;
                    if (yearMonthDayStr[0].equals(Integer.toString(cal.get(Calendar.YEAR)))
                            && yearMonthDayStr[1].equals(Integer.toString(cal.get(Calendar.MONTH) + 1))
                            && yearMonthDayStr[2].equals(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)))) {

                        mContext.config.GetBirthdayName(yearMonthDayStr[0], yearMonthDayStr[1], yearMonthDayStr[2],
                                lunarStrs[0], lunarStrs[1], lunarStrs[2], notice, true);
                        isNeedNotice = true;
                        noticeContent = notice.toString();
                    }
                    //提前提醒
                    cal.add(Calendar.DAY_OF_MONTH, mContext.config.noticeAdvance_days);
                    if (yearMonthDayStr[0].equals(Integer.toString(cal.get(Calendar.YEAR)))
                            && yearMonthDayStr[1].equals(Integer.toString(cal.get(Calendar.MONTH) + 1))
                            && yearMonthDayStr[2].equals(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)))) {

                        mContext.config.GetBirthdayName(yearMonthDayStr[0], yearMonthDayStr[1], yearMonthDayStr[2],
                                lunarStrs[0], lunarStrs[1], lunarStrs[2], notice, false);
                        isNeedNotice = true;
                        noticeContent = notice.toString();
                    }
                    cal.add(Calendar.DAY_OF_MONTH, -mContext.config.noticeAdvance_days);
                }


                // Labels are cut to three characters to fit a cell. An empty label becomes &nbsp;
                // so the fourth line still renders.
                if (birthdayFestival.length()>=3){
                    birthdayFestival=birthdayFestival.substring(0,3);
                }
                // Example: a two-character label is kept whole, a five-character label becomes its
                // first three characters, and an empty label becomes &nbsp; so the fourth line of
                // the cell still renders.
                if (birthdayFestival.equals("")){
                    birthdayFestival="&nbsp;";
                }
                //预定显示月份
                if (yearMonthDayStr[0].equals(year) && yearMonthDayStr[1].equals(month)) {
                    // The weekday name picks the column, with Sunday as column 0. The row is week,
                    // which starts at 0 and advances only after Saturday. A month starting on
                    // Saturday with 31 days therefore reaches row 5, the last of the six rows.
                    switch (weekStr) {
                        case "星期日":
                            calendar[week][0] = yearMonthDayStr[2] + "<br/>" + lunarYearMonth + "<br/>" + lunarDay + "<br/>" + birthdayFestival;
                            if (festivalName != null) {
                                color[week][0] = "festival";
                            }
                            if (birthdayName != null) {
                                color[week][0] = "birthday";
                            }
                            // Marks a cell only when the requested year, month and day all equal
                            // the current date and the row's day equals the requested day. Passing
                            // any other day leaves no cell marked "today".
                            if (year.equals(calYear) && month.equals(calMonth) && (day.equals(calDay)) &&day.equals(yearMonthDayStr[2])) {
                                color[week][0] = "today";
                            }
                            break;
                        case "星期一":
                            calendar[week][1] = yearMonthDayStr[2] + "<br/>" + lunarYearMonth + "<br/>" + lunarDay + "<br/>" + birthdayFestival;
                            if (festivalName != null) {
                                color[week][1] = "festival";
                            }
                            if (birthdayName != null) {
                                color[week][1] = "birthday";
                            }
                            if (year.equals(calYear) && month.equals(calMonth) && (day.equals(calDay)) &&day.equals(yearMonthDayStr[2])) {
                                color[week][1] = "today";
                            }
                            break;
                        case "星期二":
                            calendar[week][2] = yearMonthDayStr[2] + "<br/>" + lunarYearMonth + "<br/>" + lunarDay + "<br/>" + birthdayFestival;
                            if (festivalName != null) {
                                color[week][2] = "festival";
                            }
                            if (birthdayName != null) {
                                color[week][2] = "birthday";
                            }
                            if (year.equals(calYear) && month.equals(calMonth) && (day.equals(calDay))&&day.equals(yearMonthDayStr[2])) {
                                color[week][2] = "today";
                            }
                            break;
                        case "星期三":
                            calendar[week][3] = yearMonthDayStr[2] + "<br/>" + lunarYearMonth + "<br/>" + lunarDay + "<br/>" + birthdayFestival;
                            if (festivalName != null) {
                                color[week][3] = "festival";
                            }
                            if (birthdayName != null) {
                                color[week][3] = "birthday";
                            }
                            if (year.equals(calYear) && month.equals(calMonth) && (day.equals(calDay))&&day.equals(yearMonthDayStr[2])) {
                                color[week][3] = "today";
                            }
                            break;
                        case "星期四":
                            calendar[week][4] = yearMonthDayStr[2] + "<br/>" + lunarYearMonth + "<br/>" + lunarDay + "<br/>" + birthdayFestival;
                            if (festivalName != null) {
                                color[week][4] = "festival";
                            }
                            if (birthdayName != null) {
                                color[week][4] = "birthday";
                            }
                            if (year.equals(calYear) && month.equals(calMonth) && (day.equals(calDay))&&day.equals(yearMonthDayStr[2])) {
                                color[week][4] = "today";
                            }
                            break;
                        case "星期五":
                            calendar[week][5] = yearMonthDayStr[2] + "<br/>" + lunarYearMonth + "<br/>" + lunarDay + "<br/>" + birthdayFestival;
                            if (festivalName != null) {
                                color[week][5] = "festival";
                            }
                            if (birthdayName != null) {
                                color[week][5] = "birthday";
                            }
                            if (year.equals(calYear) && month.equals(calMonth) && (day.equals(calDay))&&day.equals(yearMonthDayStr[2])) {
                                color[week][5] = "today";
                            }
                            break;
                        case "星期六":
                            calendar[week][6] = yearMonthDayStr[2] + "<br/>" + lunarYearMonth + "<br/>" + lunarDay + "<br/>" + birthdayFestival;
                            if (festivalName != null) {
                                color[week][6] = "festival";
                            }
                            if (birthdayName != null) {
                                color[week][6] = "birthday";
                            }
                            if (year.equals(calYear) && month.equals(calMonth) && (day.equals(calDay))&&day.equals(yearMonthDayStr[2])) {
                                color[week][6] = "today";
                            }
                            // Saturday closes a grid row, so the next Sunday starts a new one.
                            week++;
                            break;
                        // An unrecognised weekday name writes an error marker into the current
                        // row's first cell and stops the run.
                        default:
                            calendar[week][0] = "错误!";
                            isFinished = true;
                            return false;
                    }
                }
            }

            isFinished = true;
            return true;

        } catch (Exception err) {
            err.printStackTrace();
            isFinished = true;
            return false;
        }finally {
            // When the table was already cached, in is still null. The NullPointerException from
            // close is caught and ignored here.
            try {
                in.close();
            } catch (Exception error) {
            }
        }
    }

    /**
     * Renders the current month with today's date, so today's cell gets the "today" style.
     */
    public boolean CalcThisMonth(){
        Calendar cal=Calendar.getInstance();
        String year=Integer.toString(cal.get(Calendar.YEAR));
        String month=Integer.toString(cal.get(Calendar.MONTH)+1);
        if (GetCalendar(year,month,Integer.toString(cal.get(Calendar.DAY_OF_MONTH)))){
            return true;
        }
        return false;
    }

    /**
     * Builds an HTML summary of one cell's date. dayId has at least three "_"-separated parts, and
     * the second and third are the 1-based row and column; for example x_2_3 reads calendar[1][2].
     * Returns "" for an empty cell. Each matching row needs at least nine fields.
     */
    public String GetDetail(String year,String month,String dayId){
        String[] days = dayId.split("_");
        int i = Integer.parseInt(days[1]);
        int j = Integer.parseInt(days[2]);

        // The day number is taken from the rendered cell, so the grid must hold the same month as
        // year and month. Otherwise the lookup can find a different day or nothing.
        String day =  calendar[i-1][j-1].split("<br/>")[0];
        if (day.equals("&nbsp;")){
            return "";
        }

        String rtnStr = "";

        int daysPassed = daysBetween("1920-1-1", year + "-" + month + "-1");
        // Unlike GetCalendar, this scans only the requested month. For month 12 the rollover gives
        // January 1 of the following year as the end.
        int daysPassedNext = daysBetween("1920-1-1", year + "-" + Integer.toString(Integer.parseInt(month) + 1) + "-1");

        for (int i2 = daysPassed, max = (daysPassedNext>lines.length?lines.length:daysPassedNext); i2 < max; i2++) {
            String[] dateStr = lines[i2].split(",");
            String[] yearMonthDayStr = dateStr[0].split("-");

            if (yearMonthDayStr[0].equals(year) && yearMonthDayStr[1].equals(month) && yearMonthDayStr[2].equals(day) ) {

                rtnStr += "公历："+dateStr[0]+"<br/>";
                rtnStr += "农历："+dateStr[1]+"<br/>";
                rtnStr += "星期："+dateStr[2]+"<br/>";
                rtnStr += "描述："+dateStr[3]+"<br/>";
                rtnStr += "干支："+dateStr[4]+"<br/>";
                rtnStr += "星座："+dateStr[5]+"<br/>";
                rtnStr += "节日："+dateStr[6]+"<br/>";
                rtnStr += "廿八星宿："+dateStr[7]+"<br/>";
                rtnStr += "甲子纳音："+dateStr[8]+"<br/>";

                String[] lunarStrs = dateStr[1].split("-");
                String[] jieQis = dateStr[3].split(" ");

                StringBuilder notice = new StringBuilder("");

                String holidayNameFestival = "";
                if (jieQis.length > 1) {
                    // A fresh builder is passed with true, so the text appended is the same kind
                    // GetCalendar records for a same-day notice.
                    holidayNameFestival = mContext.config.GetHolidayName(year, month, yearMonthDayStr[2],
                            lunarStrs[0], lunarStrs[1], lunarStrs[2], jieQis[1], notice, true);
                } else {
                    holidayNameFestival = mContext.config.GetHolidayName(year, month, yearMonthDayStr[2],
                            lunarStrs[0], lunarStrs[1], lunarStrs[2], null, notice, true);
                }
                if (holidayNameFestival != null) {
                    rtnStr += "提醒假日："+notice.toString();
                }

                String holidayNameBirthday = "";
                // A new builder keeps the birthday text separate from the holiday text already
                // appended.
                notice = new StringBuilder("");

                holidayNameBirthday = mContext.config.GetBirthdayName(year, month, yearMonthDayStr[2],
                        lunarStrs[0], lunarStrs[1], lunarStrs[2], notice, true);
                if (holidayNameBirthday != null) {
                    rtnStr += "提醒生日："+notice.toString();
                }

            }
        }

        // Converts CRLF line breaks in the notice text to HTML breaks so the summary renders as
        // separate lines.
        rtnStr = rtnStr.replace("\r\n","<br/>");
        return rtnStr;

    }

}
