/*
 * Builds a three-tab settings dialog (general, birthdays, holidays) over the host activity's
 * shared ConfigLN and writes changes back through SaveConfig. General settings save at once on
 * each checkbox or spinner change. The birthday and holiday tables are rows of editable cells made
 * by the two row builders, and only the save buttons read every row back into the config lists.
 * Add inserts a default row at index 1, under the header at index 0, and delete removes its own
 * row, so neither changes config until save is pressed. On dismiss a calendar flash message is
 * posted to the activity's handler.
 */
package com.priritra.lunar_notice;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsDialog extends DialogFragment {
    /**
     * Set in onCreateDialog and used by both row builders, so rows can only be built after the
     * dialog has been created.
     */
    private Context mContext;
    /**
     * Holds the same object as mContext, cast to the concrete activity so its handler and config
     * can be reached.
     */
    LunarNoticeActivity parentActivity;
    /**
     * Holds the activity's own ConfigLN reference, not a copy, so every edit below changes the
     * config the activity sees.
     */
    ConfigLN config;
    @Override
    public void onDismiss(DialogInterface dialog) {
        Message message = new Message();
        message.what = BootServiceCallbackIf.MSG_FLASH_CALENDAR;
        message.arg1 = 1;
        parentActivity.handler.sendMessage(message);
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //当前的线程睡眠100ms
        try {
            // Blocks the calling thread for 100 ms before the dialog is built; an interrupt is
            // only printed and the build goes on.
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        mContext = getActivity();
        // The hosting activity must be a LunarNoticeActivity, or this cast throws
        // ClassCastException.
        parentActivity = (LunarNoticeActivity) mContext;
        final Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 消除标题栏
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);// 键盘开始默认显示
        // The layout has to be set before the findViewById calls below, or they return null.
        dialog.setContentView(R.layout.dialog_setting);

        config = parentActivity.config;
        TabHost mTabHost = dialog.findViewById(R.id.tabhost);
        // A TabHost found by id rather than supplied by a TabActivity needs setup() before addTab,
        // or adding tabs throws.
        mTabHost.setup();
        // Each tab shows a view that already exists in the layout; tab 0, the general page, is
        // shown first.
        mTabHost.addTab(mTabHost.newTabSpec("tab_general").setIndicator("全局").setContent(R.id.general));
        mTabHost.addTab(mTabHost.newTabSpec("tab_birthday").setIndicator("生日").setContent(R.id.birthdayLinearlayout));
        mTabHost.addTab(mTabHost.newTabSpec("tab_holiday").setIndicator("节日").setContent(R.id.holidayLinearlayout));
        mTabHost.setCurrentTab(0);

        CheckBox needNotice_cb = dialog.findViewById(R.id.needNotice);
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not trigger a save.
        needNotice_cb.setChecked(config.noticeNeed);
        needNotice_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    config.noticeNeed = true;
                else
                    config.noticeNeed = false;

                // Each toggle is written out at once; there is no separate save step for this
                // page.
                config.SaveConfig();
            }
        });

        Spinner advanceDays_sp = dialog.findViewById(R.id.advance_days);
        String[] strs = parentActivity.getResources().getStringArray(R.array.advance_days);
        // Selects the entry whose text equals the stored number, so a stored 3 selects the entry
        // "3"; if none match, the spinner keeps its default position 0.
        for (int i = 0; i < strs.length; i++) {
            if (strs[i].equals(String.valueOf(config.noticeAdvance_days))) {
                advanceDays_sp.setSelection(i);
                break;
            }
        }
        // Android also reports the initial selection to this listener once the spinner is laid
        // out, so it runs and saves when the dialog first appears.
        advanceDays_sp.setOnItemSelectedListener(new ParametersListener(strs) {
            @Override
            public void onItemSelected(AdapterView<?> parents, View view,
                                       int position, long id) {
                // The position indexes strs, so the array must list the same entries in the same
                // order as the spinner, and each entry must parse as an int, or parseInt throws
                // NumberFormatException.
                config.noticeAdvance_days = Integer.parseInt(strings[position]);
                config.SaveConfig();
            }
        });

        Spinner noticeInterval_sp = dialog.findViewById(R.id.noticeInterval);
        String[] strs1 = parentActivity.getResources().getStringArray(R.array.notice_interval);
        for (int i = 0; i < strs1.length; i++) {
            if (strs1[i].equals(String.valueOf(config.noticeInterval))) {
                noticeInterval_sp.setSelection(i);
                break;
            }
        }
        noticeInterval_sp.setOnItemSelectedListener(new ParametersListener(strs1) {
            @Override
            public void onItemSelected(AdapterView<?> parents, View view,
                                       int position, long id) {
                // Follows the same rule as the advance-days spinner: the position is mapped
                // through strs1 and the entry must be an integer string.
                config.noticeInterval = Integer.parseInt(strings[position]);
                config.SaveConfig();
            }
        });

        TextView textViewAuthor = dialog.findViewById(R.id.textViewAuthor);
        textViewAuthor.setText("作者：Sample Author（author@mail.example）");

        TableLayout birthday_tl = dialog.findViewById(R.id.birthdayTable);
        // Header labels go in the name cell and the date cell, and the date label splits into
        // three parts just as a stored date does. isHeader puts a text cell where rows have the
        // lunar checkbox and leaves out the delete button.
        String[] birthdayString = {"名字", "年-月-日"};
        TableRow tr_new = ConstructRowForBirthdayTbl(birthday_tl, birthdayString, true, true);
        // The header is placed at index 0; every save loop starts at 1 to skip it.
        birthday_tl.addView(tr_new, 0);

        // Lunar entries come first, then solar ones. Each row's checkbox keeps its origin, so a
        // save sorts rows back into the two lists by checkbox state.
        for(int i = 0; i < config.lunar_birthday.size(); i++) {
            tr_new = ConstructRowForBirthdayTbl(birthday_tl, config.lunar_birthday.get(i), true, false);
            birthday_tl.addView(tr_new);
        }
        for(int i = 0; i < config.solar_birthday.size(); i++) {
            tr_new = ConstructRowForBirthdayTbl(birthday_tl, config.solar_birthday.get(i), false, false);
            birthday_tl.addView(tr_new);
        }
        Button btn = dialog.findViewById(R.id.buttonAddBirthday);
        // No row is passed, because add and save act on the whole table and only delete needs a
        // row.
        btn.setOnClickListener(new BtnParametersListener_Birthday(birthday_tl, null, config, BtnParametersListener_Birthday.TYPE_ADD));
        btn = dialog.findViewById(R.id.buttonSaveBirthday);
        btn.setOnClickListener(new BtnParametersListener_Birthday(birthday_tl, null, config, BtnParametersListener_Birthday.TYPE_SAVE));

        TableLayout holiday_tl = dialog.findViewById(R.id.holidayTable);
        // The five labels line up with the name, day, weekday, weeks and month cells of each
        // holiday row.
        String[] holidayString = {"名称", "day", "weekday", "weeks", "month"};
        TableRow tr_new_h = ConstructRowForHolidayTbl(holiday_tl, holidayString, true, true);
        holiday_tl.addView(tr_new_h, 0);

        for(int i = 0; i < config.lunar_holiday.size(); i++) {
            tr_new_h = ConstructRowForHolidayTbl(holiday_tl, config.lunar_holiday.get(i), true, false);
            holiday_tl.addView(tr_new_h);
        }
        for(int i = 0; i < config.solar_holiday.size(); i++) {
            tr_new_h = ConstructRowForHolidayTbl(holiday_tl, config.solar_holiday.get(i), false, false);
            holiday_tl.addView(tr_new_h);
        }
        btn = dialog.findViewById(R.id.buttonAddHoliday);
        btn.setOnClickListener(new BtnParametersListener_Holiday(holiday_tl, null, config, BtnParametersListener_Holiday.TYPE_ADD));
        btn = dialog.findViewById(R.id.buttonSaveHoliday);
        btn.setOnClickListener(new BtnParametersListener_Holiday(holiday_tl, null, config, BtnParametersListener_Holiday.TYPE_SAVE));

        return dialog;
    }

    // 构造节日表的一行：名称、农历、day、weekday、weeks、month，非表头时再加删除按钮
    public TableRow ConstructRowForHolidayTbl(TableLayout holiday_tl, String[] holidayString, boolean isLunar, boolean isHeader){
        // setHeight takes pixels and setTextSize(float) takes scaled pixels (sp).
        int height = 58;
        int textSize = 10;

        TableRow tr = new TableRow(mContext);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL |
                Gravity.CENTER_VERTICAL;
        tr.setLayoutParams(lp);
        tr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Starts at -1 so that each ++j places the next cell at the next index, starting at 0.
        int j = -1;

        EditText txt = new EditText(mContext);
        // holidayString needs at least five entries, indexes 0 to 4, or the reads here and below
        // throw.
        txt.setText(holidayString[0]);
        txt.setHeight(height);
        txt.setTextSize(textSize);
        txt.setPadding(5,0,5,0);
        txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txt.setBackgroundResource(R.drawable.table_cell_shape);
        tr.addView(txt, ++j);

        if(isHeader){
            txt = new EditText(mContext);
            txt.setText("农历？");
            txt.setHeight(height);
            txt.setTextSize(textSize);
            txt.setPadding(5,0,5,0);
            txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            txt.setBackgroundResource(R.drawable.table_cell_shape);
            tr.addView(txt, ++j);
        }else{
            // The save listener reads this checkbox at index 1 to pick the lunar or solar list. A
            // header row has an EditText there instead, which is why save never reads row 0.
            CheckBox cb = new CheckBox(mContext);
            cb.setText("农历");
            if(isLunar)
                cb.setChecked(true);
            else
                cb.setChecked(false);

            cb.setHeight(height);
            cb.setTextSize(textSize);
            cb.setPadding(5,0,5,0);
            cb.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            cb.setBackgroundResource(R.drawable.table_cell_shape);
            tr.addView(cb, ++j);
        }

        // Cells 2 to 5 hold day, weekday, weeks and month. The save listener reads them by
        // position, so adding or reordering cells here shifts what it stores.
        txt = new EditText(mContext);
        txt.setText(holidayString[1]);
        txt.setHeight(height);
        txt.setTextSize(textSize);
        txt.setPadding(5,0,5,0);
        txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txt.setBackgroundResource(R.drawable.table_cell_shape);
        tr.addView(txt, ++j);

        txt = new EditText(mContext);
        txt.setText(holidayString[2]);
        txt.setHeight(height);
        txt.setTextSize(textSize);
        txt.setPadding(5,0,5,0);
        txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txt.setBackgroundResource(R.drawable.table_cell_shape);
        tr.addView(txt, ++j);

        txt = new EditText(mContext);
        txt.setText(holidayString[3]);
        txt.setHeight(height);
        txt.setTextSize(textSize);
        txt.setPadding(5,0,5,0);
        txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txt.setBackgroundResource(R.drawable.table_cell_shape);
        tr.addView(txt, ++j);

        EditText txtMonth = new EditText(mContext);
        txtMonth.setText(holidayString[4]);
        txtMonth.setHeight(height);
        txtMonth.setTextSize(textSize);
        txtMonth.setPadding(5,0,5,0);
        txtMonth.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txtMonth.setBackgroundResource(R.drawable.table_cell_shape);
        tr.addView(txtMonth, ++j);

        if(!isHeader) {
            Button btn = new Button(mContext);
            btn.setText("删除");
            btn.setHeight(height);
            btn.setTextSize(textSize);
            btn.setPadding(5, 0, 5, 0);
            btn.setMaxHeight(height);
            btn.setTop(1);
            btn.setBottom(1);
            btn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // The listener keeps this row, so a click removes exactly the row the button sits in.
            btn.setOnClickListener(new BtnParametersListener_Holiday(holiday_tl, tr, config, BtnParametersListener_Holiday.TYPE_DELETE));
            tr.addView(btn, ++j);
        }
        return tr;
    }

    /**
     * Builds a birthday row whose cells are name at 0, the lunar cell at 1, year at 2, month at 3,
     * day at 4 and, for non-header rows, delete at 5. birthdayString needs at least two entries.
     */
    public TableRow ConstructRowForBirthdayTbl(TableLayout birthday_tl, String[] birthdayString, boolean isLunar, boolean isHeader){
        int height = 58;
        int textSize = 10;

        TableRow tr = new TableRow(mContext);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL |
                Gravity.CENTER_VERTICAL;
        tr.setLayoutParams(lp);
        tr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        int j = -1;

        EditText txt = new EditText(mContext);
        txt.setText(birthdayString[0]);
        txt.setHeight(height);
        txt.setTextSize(textSize);
        txt.setPadding(5,0,5,0);
        txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txt.setBackgroundResource(R.drawable.table_cell_shape);
        tr.addView(txt, ++j);

        if(isHeader){
            txt = new EditText(mContext);
            txt.setText("农历？");
            txt.setHeight(height);
            txt.setTextSize(textSize);
            txt.setPadding(5,0,5,0);
            txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            txt.setBackgroundResource(R.drawable.table_cell_shape);
            tr.addView(txt, ++j);
        }else{
            // As in the holiday row, only this checkbox decides which birthday list the row is
            // saved into.
            CheckBox cb = new CheckBox(mContext);
            cb.setText("农历");
            if(isLunar)
                cb.setChecked(true);
            else
                cb.setChecked(false);

            cb.setHeight(height);
            cb.setTextSize(textSize);
            cb.setPadding(5,0,5,0);
            cb.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            cb.setBackgroundResource(R.drawable.table_cell_shape);
            tr.addView(cb, ++j);
        }
        // The date must hold at least two hyphens, or the index reads below throw. Empty parts
        // are kept: "2000-闰1-1" gives "2000", "闰1", "1", "1990-5-" gives "1990", "5", "", and the
        // header "年-月-日" also gives three.
        String[] birthday_strs = birthdayString[1].split("-", -1);
        txt = new EditText(mContext);
        txt.setText(birthday_strs[0]);
        txt.setHeight(height);
        txt.setTextSize(textSize);
        txt.setPadding(5,0,5,0);
        txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txt.setBackgroundResource(R.drawable.table_cell_shape);
        tr.addView(txt, ++j);

        EditText txtMonth = new EditText(mContext);
        txtMonth.setText(birthday_strs[1]);
        txtMonth.setHeight(height);
        txtMonth.setTextSize(textSize);
        txtMonth.setPadding(5,0,5,0);
        txtMonth.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txtMonth.setBackgroundResource(R.drawable.table_cell_shape);
        tr.addView(txtMonth, ++j);

        EditText txtDay = new EditText(mContext);
        txtDay.setText(birthday_strs[2]);
        txtDay.setHeight(height);
        txtDay.setTextSize(textSize);
        txtDay.setPadding(5,0,5,0);
        txtDay.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txtDay.setBackgroundResource(R.drawable.table_cell_shape);
        tr.addView(txtDay, ++j);

        if(!isHeader){
            Button btn = new Button(mContext);
            btn.setText("删除");
            btn.setHeight(height);
            btn.setTextSize(textSize);
            btn.setPadding(5,0,5,0);
            btn.setMaxHeight(height);
            btn.setTop(1);
            btn.setBottom(1);
            btn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // Deleting only removes the row from the table; config keeps the entry until the save
            // button is pressed.
            btn.setOnClickListener(new BtnParametersListener_Birthday(birthday_tl, tr, config, BtnParametersListener_Birthday.TYPE_DELETE));

            tr.addView(btn, ++j);
        }
        return tr;
    }

    /**
     * Keeps the spinner's value array so anonymous subclasses can turn a selected position into a
     * stored value. Every callback here is empty; the dialog overrides only onItemSelected.
     */
    public class ParametersListener implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener {
        String[] strings = null;
        public ParametersListener(String[] strings){
            this.strings = strings;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parents, View view,
                                   int position, long id) {
        }
    }

    /**
     * One listener class serves the add, save and per-row delete buttons, with the action chosen
     * by type. tr is used only for delete; tbl is used by all three.
     */
    public class BtnParametersListener_Holiday implements View.OnClickListener {
        TableLayout tbl = null;
        TableRow tr = null;
        /**
         * Constant int fields are allowed in this inner class because they are compile-time
         * constants.
         */
        static final int TYPE_ADD = 1;
        static final int TYPE_DELETE = 2;
        static final int TYPE_SAVE = 3;
        ConfigLN config = null;
        int type = TYPE_ADD;

        public BtnParametersListener_Holiday(TableLayout tbl, TableRow tr, ConfigLN config, int type){
            this.tbl = tbl;
            this.tr = tr;
            this.config = config;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            TableRow tr_new = null;

            switch (type){
                case TYPE_ADD:
                    // A new row is named "X", has day "0" and weekday, weeks and month "1", and
                    // its lunar box is checked because isLunar is true.
                    String[] holidayString = {"X", "0", "1", "1", "1"};
                    tr_new = ConstructRowForHolidayTbl(tbl, holidayString , true, false);
                    // Index 1 places the new row just under the header, above the stored rows.
                    tbl.addView(tr_new, 1);
                    break;
                case TYPE_DELETE:
                    tbl.removeView(tr);
                    break;
                case TYPE_SAVE:
                    ArrayList<String[]> lunar_holiday = new ArrayList<String[]>();
                    ArrayList<String[]> solar_holiday = new ArrayList<String[]>();
                    // Every child after the header is cast to a TableRow and read by cell
                    // position, so the table may only hold rows built by
                    // ConstructRowForHolidayTbl.
                    for(int i = 1; i < tbl.getChildCount(); i++){
                        TableRow tr_save = (TableRow) tbl.getChildAt(i);
                        int j = 0;
                        EditText txt = (EditText) tr_save.getChildAt(j);
                        String name = txt.getText().toString();

                        CheckBox cb = (CheckBox) tr_save.getChildAt(++j);
                        boolean isLunar = cb.isChecked();

                        String day = ((EditText) tr_save.getChildAt(++j)).getText().toString();
                        String weekday = ((EditText) tr_save.getChildAt(++j)).getText().toString();
                        String weeks = ((EditText) tr_save.getChildAt(++j)).getText().toString();
                        String month = ((EditText) tr_save.getChildAt(++j)).getText().toString();

                        // The array follows the same order in which ConstructRowForHolidayTbl
                        // reads indexes 0 to 4, so a saved row is rebuilt with the same cells.
                        String[] stringArray = {name, day, weekday, weeks, month};
                        if(isLunar)
                            lunar_holiday.add(stringArray);
                        else
                            solar_holiday.add(stringArray);
                    }
                    // Both lists are replaced, not merged, so rows deleted from the table
                    // disappear from config. An empty table saves two empty lists.
                    config.lunar_holiday = lunar_holiday;
                    config.solar_holiday = solar_holiday;
                    config.SaveConfig();
                    break;
                default:
                    break;
            }
        }
    }

    public class BtnParametersListener_Birthday implements View.OnClickListener {
        TableLayout tbl = null;
        TableRow tr = null;
        static final int TYPE_ADD = 1;
        static final int TYPE_DELETE = 2;
        static final int TYPE_SAVE = 3;
        ConfigLN config = null;
        int type = TYPE_ADD;

        public BtnParametersListener_Birthday(TableLayout tbl, TableRow tr, ConfigLN config, int type){
            this.tbl = tbl;
            this.tr = tr;
            this.config = config;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            TableRow tr_new = null;

            switch (type){
                case TYPE_ADD:
                    // The default date splits into year "2000", month "闰1" and day "1"; the row
                    // starts marked lunar.
                    String[] birthdayString = {"X", "2000-闰1-1"};
                    tr_new = ConstructRowForBirthdayTbl(tbl, birthdayString , true, false);
                    tbl.addView(tr_new, 1);
                    break;
                case TYPE_DELETE:
                    tbl.removeView(tr);
                    break;
                case TYPE_SAVE:
                    ArrayList<String[]> lunar_birthday = new ArrayList<String[]>();
                    ArrayList<String[]> solar_birthday = new ArrayList<String[]>();
                    // Like the holiday save, this starts after the header and relies on the cell
                    // order set by ConstructRowForBirthdayTbl.
                    for(int i = 1; i < tbl.getChildCount(); i++){
                        TableRow tr_save = (TableRow) tbl.getChildAt(i);
                        int j = 0;
                        EditText txt = (EditText) tr_save.getChildAt(j);
                        String name = txt.getText().toString();

                        CheckBox cb = (CheckBox) tr_save.getChildAt(++j);
                        boolean isLunar = cb.isChecked();

                        String year = ((EditText) tr_save.getChildAt(++j)).getText().toString();
                        String month = ((EditText) tr_save.getChildAt(++j)).getText().toString();
                        String day = ((EditText) tr_save.getChildAt(++j)).getText().toString();

                        // The three cells are joined back with hyphens, so year "1990", month "5"
                        // and an empty day give "1990-5-", which splits back into three parts. A
                        // hyphen typed inside a cell adds a part: year "19-90" gives "19-90-5-1",
                        // which is rebuilt as year 19, month 90 and day 5.
                        String[] stringArray = {name, year+"-"+month+"-"+day};
                        if(isLunar)
                            lunar_birthday.add(stringArray);
                        else
                            solar_birthday.add(stringArray);
                    }
                    // Both birthday lists are replaced and then written out once, so the table's
                    // current rows become the whole stored set.
                    config.lunar_birthday = lunar_birthday;
                    config.solar_birthday = solar_birthday;
                    config.SaveConfig();
                    break;
                default:
                    break;
            }
        }
    }
}
