// 生成 assets/lunar_table.csv：1920-1-1 至 2100-12-31 每天一行，GB2312 编码，CRLF 换行，无表头
// 列：公历,农历,星期,描述(生肖年月日[ 节气]),干支,星座,节日,廿八星宿,甲子纳音
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes one CSV row per Gregorian day to the file path given as the first argument, walking
 * forward one day at a time from 1920-1-1.
 */
public class LunarTable {
    public static void main(String[] args) throws Exception {
        // The writer is opened with the GB2312 charset, and try-with-resources flushes and closes
        // it even if a row throws; running without an argument fails at args[0] before anything is
        // written.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(args[0]), Charset.forName("GB2312"))) {
            // next(1) advances one day, so the loop ends on the first day of 2101 and 2100-12-31
            // is the last row.
            for (Solar solar = Solar.fromYmd(1920, 1, 1); solar.getYear() <= 2100; solar = solar.next(1)) {
                Lunar lunar = solar.getLunar();
                // getMonth is negative for a leap month, so -4 becomes "闰4" in the second column
                // while ordinary months stay plain digits.
                int month = lunar.getMonth();
                // 闰月在月份前加“闰”，描述里去掉“月”字以保持7个字符：生肖 年 月名(2) 日名(3)
                String lunarMonth = month < 0 ? "闰" + (-month) : String.valueOf(month);
                String monthLabel = month < 0 ? lunar.getMonthInChinese() : lunar.getMonthInChinese() + "月";
                String description = lunar.getYearShengXiao() + "年" + monthLabel + lunar.getDayInChinese() + "日";
                // On days without a solar term getJieQi is empty and the description stays at
                // seven characters; otherwise the term name follows after one space.
                if (!lunar.getJieQi().isEmpty()) {
                    description += " " + lunar.getJieQi();
                }
                // Copying into a new ArrayList lets the lunar festivals be appended without
                // writing into the list returned by solar.getFestivals().
                List<String> festivals = new ArrayList<>(solar.getFestivals());
                festivals.addAll(lunar.getFestivals());
                // Commas inside festival names are replaced by spaces so that every row keeps
                // exactly nine comma-separated fields.
                String[] columns = {
                        solar.getYear() + "-" + solar.getMonth() + "-" + solar.getDay(),
                        lunar.getYear() + "-" + lunarMonth + "-" + lunar.getDay(),
                        "星期" + solar.getWeekInChinese(),
                        description,
                        lunar.getYearInGanZhi() + "年" + lunar.getMonthInGanZhi() + "月" + lunar.getDayInGanZhi() + "日",
                        solar.getXingZuo() + "座",
                        String.join(" ", festivals).replace(",", " "),
                        // 星宿的动物字不在 GB2312 中时（如“壁水貐”的“貐”）只写星宿名和五行
                        lunar.getXiu() + lunar.getZheng() + (Charset.forName("GB2312").newEncoder().canEncode(lunar.getAnimal()) ? lunar.getAnimal() : ""),
                        lunar.getDayNaYin()
                };
                out.write(String.join(",", columns) + "\r\n");
            }
        }
    }
}
