/*
 * Keeps the reminder settings, birthdays and holidays in an XML file under a lunar_notice folder
 * on external storage, and answers which of them fall on a given day. On first use the constructor
 * copies a bundled asset of the same name into place, then parses it into fields and four lists of
 * string arrays. GetBirthdayName and GetHolidayName compare day strings supplied by the caller
 * with those lists, append one notice line per match to a shared StringBuilder, and return a name.
 * SaveConfig writes the fields and lists back as a new file, except for the email password, which
 * goes to the app's shared preferences.
 */
package com.priritra.lunar_notice;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ConfigLN {

    /**
     * Used by InitConfig to open the bundled asset, which is skipped when this is null; LoadConfig
     * and SaveConfig call getSharedPreferences on it for the password.
     */
    Context mContext = null;

    String filePath;
    String fileName;
    Properties properties = new Properties();

    boolean noticeNeed = true;
    /**
     * Besides being loaded and saved, this count is used here only as the number printed at the
     * start of notice lines that are not for today.
     */
    int noticeAdvance_days = 1;
    int noticeInterval = 120; //minutes
    int noticeTime = 30; //seconds
    boolean todayContinueNoticeNeed = true;

    /**
     * These email values are defaults until LoadConfig finds an email element; attributes missing
     * from it come back as null strings or throw during parsing.
     */
    boolean emailNeed = true;
    String emailSmtpHost = "smtp.163.com";
    int emailSmtpPort = 25;
    boolean emailSmtpSsl = true;
    String emailUser = "";
    String emailPassword = "";
    String emailAddress = "";

    //声明一个String数组类型的ArrayList，并创建其对象
    ArrayList<String[]> lunar_birthday; //姓名、日期
    /**
     * Each person entry is a two-slot array: name, then birthday as year-month-day with a hyphen
     * between parts; lunar_birthday uses the same layout.
     */
    ArrayList<String[]> solar_birthday;
    ArrayList<String[]> lunar_holiday; //姓名、日、星期几、第几周、月
    /**
     * Solar holidays use all five slots; lunar holidays are matched only on slots 0, 1 and 4, and
     * only those three are saved for them.
     */
    ArrayList<String[]> solar_holiday;

    /**
     * Written as the leading XML comment each time SaveConfig runs, so that someone editing the
     * file by hand sees the meaning of each element and attribute.
     */
    final String xmlComment = "\r\n说明：\r\n" +
            "凡是农历下面的，其日期都是农历表示，包括生日、节假日。\r\n" +
            "global: 全局配置\r\n    notice：\r\n" +
            "        need: 是否需要提醒，值为True或者False。\r\n" +
            "        advance_days: 提前几天开始提醒，过了生日或节日当天之后就不再提醒，直到来年，0表示当天。\r\n" +
            "        interval：提醒间隔，分钟为单位，界面加一个“今天不要再提醒”按钮，点击都今天就不再提醒。\r\n" +
            "        time: 每次提醒显示多长时间，以秒为单位。\r\n" +
            "lunar_birthday：农历生日\r\n" +
            "solar_birthday：阳历生日\r\n" +
            "    person：\r\n" +
            "        birthday：农历格式：2010-闰5-16，阳历格式：2010-5-16\r\n" +
            "solar_holiday：农历节假日\r\n" +
            "solar_holiday：阳历节假日\r\n" +
            "    holiday:\r\n" +
            "        day：第几天，0表示这个节假日以星期表示（阳历）或这个节日是节气（阴历），它的0优先于weeks的0\r\n" +
            "        weekday: 星期几，0表示代表星期天\r\n" +
            "        weeks：这个月的第几个星期，比如weekday为3、weeks为2表示这个月第二个星期的星期3就是这个节日，0表示这个节假日以日期表示（这种方式表示的节日现在以节日名称来搜索，不管这个weekday和weeks）\r\n";

    /**
     * Creates the lists before loading, because LoadConfig appends to them and never creates them.
     */
    ConfigLN (Context ctxt) {
        mContext = ctxt;
        filePath = Environment.getExternalStorageDirectory().getPath() + "/lunar_notice/";
        fileName = "config.xml";
        lunar_birthday = new ArrayList<>();
        solar_birthday = new ArrayList<>();
        lunar_holiday = new ArrayList<>();
        solar_holiday = new ArrayList<>();

        // Must run before LoadConfig so that on first launch the asset copy exists before it is
        // parsed; if the copy fails, LoadConfig's open throws, is caught, and the defaults remain.
        InitConfig();
        LoadConfig();
    }

    /**
     * Month and day are compared as exact strings, so the caller must format them as the config
     * does; for example "05" never matches a stored "5". The solar and lunar year arguments are
     * not read.
     */
    public String GetBirthdayName(String solarYear, String solarMonth,
                                  String solarDay, String lunarYear,
                                  String lunarMonth, String lunarDay,
                                  StringBuilder notice, boolean isToday) {
        String birthday_name = null;

        for (int i = 0; i < lunar_birthday.size(); i++) {
            // The limit of -1 keeps empty trailing parts, so the array has three slots for a
            // well-formed birthday; a lunar leap month is kept as its own month string, and
            // lunarMonth must carry the same text to match.
            String[] strs = lunar_birthday.get(i)[1].split("-", -1);
            if (lunarMonth.equals(strs[1])
                        && lunarDay.equals(strs[2])) {
                // Age is the current calendar year minus the stored birth year, whatever day is
                // being checked, so a notice for a birthday days ahead near year end uses the
                // current year's count.
                int age = Calendar.getInstance().get(Calendar.YEAR)
                        - Integer.parseInt(strs[0]);

                if (isToday) {
                    notice.append("今日： " + lunar_birthday.get(i)[0] + "： 农历"
                            + lunar_birthday.get(i)[1] + "日生，今年"
                            + age + "岁。\r\n");
                } else {
                    notice.append(String.valueOf(noticeAdvance_days) + "日后： " + lunar_birthday.get(i)[0]
                            + "： 农历" + lunar_birthday.get(i)[1] + "日生，今年"
                            + age + "岁。\r\n");
                }

                // One match returns that person's name; a second or later match anywhere in either
                // list turns the result into "...", while every match still adds its line to
                // notice.
                if (birthday_name != null) {
                    birthday_name = "...";
                    continue;
                }
                birthday_name = lunar_birthday.get(i)[0];
            }
        }

        // Shares birthday_name with the lunar loop, so one lunar and one solar match together also
        // give "...".
        for (int i = 0; i < solar_birthday.size(); i++) {
            String[] strs = solar_birthday.get(i)[1].split("-", -1);
            if (solarMonth.equals(strs[1])
                        && solarDay.equals(strs[2])) {
                int age = Calendar.getInstance().get(Calendar.YEAR)
                        - Integer.parseInt(strs[0]);

                if (isToday) {
                    notice.append("今日： " + solar_birthday.get(i)[0] + "： 阳历"
                            + solar_birthday.get(i)[1] + "日生，今年"
                            + age + "岁。\r\n");
                } else {
                    notice.append(String.valueOf(noticeAdvance_days) + "日后： " + solar_birthday.get(i)[0]
                            + "： 阳历" + solar_birthday.get(i)[1] + "日生，今年"
                            + age + "岁。\r\n");
                }
                if (birthday_name != null) {
                    birthday_name = "...";
                    continue;
                }
                birthday_name = solar_birthday.get(i)[0];
            }
        }
        return birthday_name;
    }

    public String GetHolidayName(String solarYear, String solarMonth,
                                 String solarDay, String lunarYear,
                                 String lunarMonth, String lunarDay, String jieQi,
                                 StringBuilder notice, boolean isToday) {
        String holiday_name = null;

        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, so the
        // parsed strings are shifted to fit; non-numeric input throws NumberFormatException to the
        // caller.
        Date gDate = new Date(Integer.parseInt(solarYear) - 1900,
                Integer.parseInt(solarMonth) - 1,
                Integer.parseInt(solarDay));
        Calendar cal = Calendar.getInstance();//Calendar类不能直接new对象
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(gDate);
        // DAY_OF_WEEK_IN_MONTH counts which occurrence of that weekday this is within the month,
        // so days 1 to 7 give 1 and day 15 gives 3.
        String weeksOfMonth = String.valueOf(cal.get(Calendar.DAY_OF_WEEK_IN_MONTH));
        // Calendar numbers Sunday as 1, so subtracting one gives 0 for Sunday through 6 for
        // Saturday, the same scale as the weekday attribute.
        String dayOfWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1);


        for (int i = 0; i < lunar_holiday.size(); i++) {
            // Unlike GetBirthdayName, a later match simply replaces holiday_name, so the last
            // matching entry across both loops is returned.
            String day = lunar_holiday.get(i)[1];

            //节气搜索

            if ((jieQi != null) && day.equals("0") && (jieQi.matches(lunar_holiday.get(i)[0]))) {
                // The entry name is used as a regular expression and must match the whole jieQi
                // string, so only entries with day "0" whose name fits the solar term apply.
                holiday_name = jieQi;
                if (isToday) {
                    notice.append("今日：" + " " + jieQi + "： 农历" + lunarMonth + "月" + lunarDay + "日。\r\n");
                }
                else {
                    notice.append(String.valueOf(noticeAdvance_days) + "日后：" + " " + jieQi + "： 农历" + lunarMonth + "月" + lunarDay + "日。\r\n");
                }
            }

            // Each lunar entry needs a month value here, because equals is called on slot 4 and a
            // missing attribute would throw NullPointerException.
            if (day.equals(lunarDay) && lunar_holiday.get(i)[4].equals(lunarMonth)) {
                holiday_name = lunar_holiday.get(i)[0];
                if (isToday) {
                    notice.append("今日： " + holiday_name + "： 农历" + lunarMonth + "月" + lunarDay + "日。\r\n");
                }
                else {
                    notice.append(String.valueOf(noticeAdvance_days) + "日后： " + holiday_name + "： 农历" + lunarMonth + "月" + lunarDay + "日。\r\n");
                }
            }

        }

        for (int i = 0; i < solar_holiday.size(); i++) {
            String day = solar_holiday.get(i)[1];
            // A day of "0" selects the weekday rule. For example weekday 0, weeks 2 and month 5
            // match the second Sunday of month 5.
            if (day.equals("0") && dayOfWeek.equals(solar_holiday.get(i)[2])
                    && weeksOfMonth.equals(solar_holiday.get(i)[3])
                    && solarMonth.equals(solar_holiday.get(i)[4])) {
                holiday_name = solar_holiday.get(i)[0];
                if (isToday) {
                    notice.append("今日： " + holiday_name + "： 阳历" + solarMonth + "月"
                            + "第" + weeksOfMonth + "个星期的星期" + dayOfWeek
                            + "。\r\n");
                }
                else {
                    notice.append(String.valueOf(noticeAdvance_days) + "日后： " + holiday_name + "： 阳历"
                            + solarMonth + "月" + "第" + weeksOfMonth + "个星期的星期"
                            + dayOfWeek + "。\r\n");
                }

            }

            // Fixed-date rule; entries with day "0" never reach it unless solarDay itself is "0".
            if (day.equals(solarDay) && solarMonth.equals(solar_holiday.get(i)[4])) {
                holiday_name = solar_holiday.get(i)[0];
                if (isToday) {
                    notice.append("今日： " + holiday_name + "： 阳历" + solarMonth + "月"
                            + solarDay + "日。\r\n");
                } else {
                    notice.append(String.valueOf(noticeAdvance_days) + "日后： " + holiday_name
                            + "： 阳历" + solarMonth + "月" + solarDay + "日。\r\n");
                }
            }
        }

        return holiday_name;
    }

    /**
     * Any missing parent folders are not created, since mkdir makes only the last directory; an
     * existing file is left as it is, so the asset only seeds the first copy.
     */
    public void InitConfig() {
        try {
            File fileDir = new File(filePath);
            if (!fileDir.exists())
                fileDir.mkdir();
            File file = new File(fileDir, fileName);
            if (!file.exists() && mContext != null) {
                file.createNewFile();
                try {
                    FileOutputStream myOutput = new FileOutputStream(file);
                    InputStream myInput = mContext.getAssets().open(fileName);
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream, so the loop stops on any length that is
                    // not positive, copying at most 4096 bytes per pass.
                    int length = myInput.read(buffer);
                    while (length > 0) {
                        myOutput.write(buffer, 0, length);
                        length = myInput.read(buffer);
                    }
                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists are appended to and never cleared, so a second call adds every person and holiday
     * again. Any exception, such as a missing numeric attribute, stops parsing and keeps what was
     * read up to that point.
     */
    public void LoadConfig() {
        try (FileInputStream input = new FileInputStream(filePath + fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "utf-8");

            String[] strs = null;
            // Tracks which section the parser is in, so that the closing tag of a person or
            // holiday element can choose the list that receives the array.
            boolean isLunar = false;

            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        switch (parser.getName()) {
                            case "notice":
                                // parseBoolean treats anything but a case-insensitive "true",
                                // including a missing attribute, as false, while parseInt on a
                                // missing attribute throws and ends loading.
                                noticeNeed = Boolean.parseBoolean(parser.getAttributeValue(null, "need"));
                                noticeAdvance_days = Integer.parseInt(parser.getAttributeValue(null, "advance_days"));
                                noticeInterval = Integer.parseInt(parser.getAttributeValue(null, "interval"));
                                noticeTime = Integer.parseInt(parser.getAttributeValue(null, "time"));
                                break;
                            case "email":
                                emailNeed = Boolean.parseBoolean(parser.getAttributeValue(null, "need"));
                                emailSmtpHost = parser.getAttributeValue(null, "smtp_host");
                                emailSmtpPort = Integer.parseInt(parser.getAttributeValue(null, "smtp_port"));
                                emailSmtpSsl = Boolean.parseBoolean(parser.getAttributeValue(null, "smtp_ssl"));
                                emailUser = parser.getAttributeValue(null, "user");
                                // 密码存在应用私有存储里; 旧文件里写着的密码仍读入, 下次保存时移过去
                                emailPassword = parser.getAttributeValue(null, "password");
                                // A file without the attribute gets the value saved by SaveConfig,
                                // or an empty string if nothing was ever saved.
                                if (emailPassword == null)
                                    emailPassword = mContext.getSharedPreferences("lunar_notice", Context.MODE_PRIVATE).getString("email_password", "");
                                emailAddress = parser.getAttributeValue(null, "address");
                                break;
                            case "mind":
                                break;
                            case "today_continue_notice":
                                todayContinueNoticeNeed = Boolean.parseBoolean(parser.getAttributeValue(null, "need"));
                                break;
                            case "lunar_birthday":
                                isLunar = true;
                                break;
                            case "solar_birthday":
                                isLunar = false;
                                break;
                            case "person":
                                // The array is filled at the start tag and added only at the
                                // matching end tag, so each element gets a fresh array and no
                                // entry is shared between lists.
                                strs = new String[2];
                                strs[0] = parser.getAttributeValue(null, "name");
                                strs[1] = parser.getAttributeValue(null, "birthday");
                                break;
                            case "lunar_holiday":
                                isLunar = true;
                                break;
                            case "solar_holiday":
                                isLunar = false;
                                break;
                            case "holiday":
                                // Missing attributes leave null slots; lunar entries are saved
                                // without weekday and weeks, so after a save those two slots are
                                // null when reloaded.
                                strs = new String[5];
                                strs[0] = parser.getAttributeValue(null, "name");
                                strs[1] = parser.getAttributeValue(null, "day");
                                strs[2] = parser.getAttributeValue(null, "weekday");
                                strs[3] = parser.getAttributeValue(null, "weeks");
                                strs[4] = parser.getAttributeValue(null, "month");
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        switch (parser.getName()) {
                            case "lunar_birthday":
                                isLunar = false;
                                break;
                            case "solar_birthday":
                                isLunar = true;
                                break;
                            // The section flag set by the enclosing element decides the list; the
                            // same array object is stored, not a copy.
                            case "person":
                                if (isLunar)
                                    lunar_birthday.add(strs);
                                else
                                    solar_birthday.add(strs);
                                break;
                            case "lunar_holiday":
                                isLunar = false;
                                break;
                            case "solar_holiday":
                                isLunar = true;
                                break;
                            case "holiday":
                                if (isLunar)
                                    lunar_holiday.add(strs);
                                else
                                    solar_holiday.add(strs);
                                break;
                        }
                        break;
                }
                type = parser.next();
            }
        } catch (Exception e) {
            // Failures are only printed, so callers cannot tell a partial load from a complete
            // one.
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole file from the current fields and lists rather than editing it in place,
     * and returns false on any exception after printing it.
     */
    public boolean SaveConfig() {
        try {
            // Opening truncates the existing file, so an exception partway through leaves it
            // incomplete.
            FileOutputStream output = new FileOutputStream(filePath + fileName);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(output, "UTF-8");
            // Enables the XmlPull feature for indented output, so the file stays readable for
            // manual editing.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startDocument("UTF-8", true);
            serializer.comment(xmlComment);
            serializer.startTag("", "config");

            serializer.startTag("", "global");
            serializer.startTag("", "notice");
            serializer.attribute("", "need", String.valueOf(noticeNeed));
            serializer.attribute("", "advance_days", String.valueOf(noticeAdvance_days));
            serializer.attribute("", "interval", String.valueOf(noticeInterval));
            serializer.attribute("", "time", String.valueOf(noticeTime));
            serializer.endTag("", "notice");
            serializer.startTag("", "email");
            serializer.attribute("", "need", String.valueOf(emailNeed));
            serializer.attribute("", "smtp_host", String.valueOf(emailSmtpHost));
            serializer.attribute("", "smtp_port", String.valueOf(emailSmtpPort));
            serializer.attribute("", "smtp_ssl", String.valueOf(emailSmtpSsl));
            serializer.attribute("", "user", String.valueOf(emailUser));
            // 密码不写进外部存储上的config.xml, 其他应用读不到
            mContext.getSharedPreferences("lunar_notice", Context.MODE_PRIVATE).edit().putString("email_password", emailPassword).apply();
            serializer.attribute("", "address", String.valueOf(emailAddress));
            serializer.endTag("", "email");
            serializer.endTag("", "global");

            serializer.comment("农历生日\r\n");
            serializer.startTag("", "lunar_birthday");
            for (int i = 0; i < lunar_birthday.size(); i++) {
                serializer.startTag("", "person");
                serializer.attribute("", "name", String.valueOf(lunar_birthday.get(i)[0]));
                serializer.attribute("", "birthday", String.valueOf(lunar_birthday.get(i)[1]));
                serializer.endTag("", "person");
            }
            serializer.endTag("", "lunar_birthday");

            serializer.comment("阳历生日\r\n");
            serializer.startTag("", "solar_birthday");
            for (int i = 0; i < solar_birthday.size(); i++) {
                serializer.startTag("", "person");
                serializer.attribute("", "name", String.valueOf(solar_birthday.get(i)[0]));
                serializer.attribute("", "birthday", String.valueOf(solar_birthday.get(i)[1]));
                serializer.endTag("", "person");
            }
            serializer.endTag("", "solar_birthday");

            serializer.comment("农历节假日\r\n");
            serializer.startTag("", "lunar_holiday");
            // Only name, day and month are written for lunar holidays, the three slots
            // GetHolidayName reads for them.
            for (int i = 0; i < lunar_holiday.size(); i++) {
                serializer.startTag("", "holiday");
                serializer.attribute("", "name", String.valueOf(lunar_holiday.get(i)[0]));
                serializer.attribute("", "day", String.valueOf(lunar_holiday.get(i)[1]));
                serializer.attribute("", "month", String.valueOf(lunar_holiday.get(i)[4]));
                serializer.endTag("", "holiday");
            }
            serializer.endTag("", "lunar_holiday");

            serializer.comment("阳历节假日\r\n");
            serializer.startTag("", "solar_holiday");
            // Solar holidays need all five slots; String.valueOf turns a null slot into the text
            // "null", which is written to the file.
            for (int i = 0; i < solar_holiday.size(); i++) {
                serializer.startTag("", "holiday");
                serializer.attribute("", "name", String.valueOf(solar_holiday.get(i)[0]));
                serializer.attribute("", "day", String.valueOf(solar_holiday.get(i)[1]));
                serializer.attribute("", "weekday", String.valueOf(solar_holiday.get(i)[2]));
                serializer.attribute("", "weeks", String.valueOf(solar_holiday.get(i)[3]));
                serializer.attribute("", "month", String.valueOf(solar_holiday.get(i)[4]));
                serializer.endTag("", "holiday");
            }
            serializer.endTag("", "solar_holiday");

            // The today_continue_notice flag is nested in a mind element, which LoadConfig skips
            // and reads only the inner element.
            serializer.startTag("", "mind");
            serializer.startTag("", "today_continue_notice");
            serializer.attribute("", "need", String.valueOf(todayContinueNoticeNeed));
            serializer.endTag("", "today_continue_notice");
            serializer.endTag("", "mind");

            serializer.endTag("", "config");
            serializer.endDocument();

            // The stream is closed only on this success path, after endDocument has flushed the
            // serializer.
            output.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
